/*
 * Keeps one shared SQLite helper for the offline search database and defines its schema as SQL
 * strings. getHelper hands out a single lazily built instance, and the platform calls onCreate or
 * onUpgrade when the file is missing or its stored version differs from DATABASE_VERSION. Both
 * paths build the same four tables, with the searchable items as an FTS3 virtual table, and then
 * call populate to seed the fixed category and item-type rows. An upgrade drops every table first,
 * so all stored area and item rows are lost and must be loaded again.
 */
package com.alnovio.offlinemaps_v4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Singleton SQLiteOpenHelper
public class SearchDB extends SQLiteOpenHelper {
	/**
	 * Changing this number makes the platform call onUpgrade on the next open, which wipes and
	 * rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 16;
	private static final String DATABASE_NAME = "searchdb";

	/**
	 * One row per named area, with its admin level and display text; device_db_area.save writes
	 * these columns by name.
	 */
	public static final String CREATE_DEVICE_DBAREA_TABLE = "CREATE TABLE device_db_area  ( Id INTEGER PRIMARY KEY, "
			+ "device_db_area TEXT NOT NULL, admin_level INTEGER NOT NULL, Area_Text TEXT NOT NULL);";
	
	/**
	 * Maps an item type name to the Id of a row in device_db_search_categories.
	 */
	public static final String CREATE_DEVICE_ITEMTYPES_TABLE = "CREATE TABLE device_db_item_types  ( Id INTEGER PRIMARY KEY, "
			+ "ItemType TEXT , SearchCategory INTEGER NOT NULL); ";
	
	/**
	 * Plain-table layout of the searchable items; onCreate and onUpgrade run the FTS3 variant
	 * below instead, and both share the same column list.
	 */
	public static final String CREATE_DEVICE_SEARCH_TABLE = "CREATE TABLE device_db_searchable_items  ( ID INTEGER PRIMARY KEY, X DOUBLE NOT NULL, Y DOUBLE NOT NULL,"
			+ " name TEXT , area_6 INTEGER NOT NULL, area_7 INTEGER NOT NULL, area_8 INTEGER NOT NULL, area_9 INTEGER NOT NULL, area_10 INTEGER NOT NULL, "
			+ "item_type INTEGER NOT NULL);";
	
	/**
	 * The searchable items are an FTS3 virtual table so the name column can be full-text matched;
	 * it holds one area_N column for each level from 6 to 10, plus the item type Id.
	 */
	public static final String CREATE_DEVICE_SEARCH_TABLE_FTS = "CREATE VIRTUAL TABLE device_db_searchable_items using fts3  ( ID INTEGER PRIMARY KEY, X DOUBLE NOT NULL, Y DOUBLE NOT NULL,"
			+ " name TEXT , area_6 INTEGER NOT NULL, area_7 INTEGER NOT NULL, area_8 INTEGER NOT NULL, area_9 INTEGER NOT NULL, area_10 INTEGER NOT NULL, "
			+ "item_type INTEGER NOT NULL);";


	public static final String CREATE_SEARCH_CATEGORIES = "CREATE TABLE device_db_search_categories  ( Id INTEGER PRIMARY KEY, "
			+ "SearchCategory INTEGER NOT NULL); ";

	/**
	 * Set by the first getHelper call and reused afterwards, so every caller shares one helper and
	 * one open database.
	 */
	private static SearchDB instance;

	/**
	 * Synchronized so two threads cannot both see null and build two helpers; later calls ignore
	 * their context and return the first instance.
	 */
	public static synchronized SearchDB getHelper(Context context) {
		if (instance == null)
			instance = new SearchDB(context);

		return instance;
	}

	private SearchDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE_DBAREA_TABLE);
		// The searchable-items table is built from the FTS3 string, not the plain one.
		db.execSQL(CREATE_DEVICE_SEARCH_TABLE_FTS);
		db.execSQL(CREATE_DEVICE_ITEMTYPES_TABLE);
		db.execSQL(CREATE_SEARCH_CATEGORIES);
		// Seeding must follow table creation, because populate inserts into the category and
		// item-type tables.
		populate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all four tables without checking their contents, so any version change discards
		// everything, then rebuilds them in the same order as onCreate.
		db.execSQL("Drop Table device_db_area");
		db.execSQL("Drop Table device_db_searchable_items");
		db.execSQL("Drop Table device_db_item_types");
		db.execSQL("Drop Table device_db_search_categories");
		
		db.execSQL(CREATE_DEVICE_DBAREA_TABLE);
		db.execSQL(CREATE_DEVICE_SEARCH_TABLE_FTS);
		db.execSQL(CREATE_DEVICE_ITEMTYPES_TABLE);
		db.execSQL(CREATE_SEARCH_CATEGORIES);		
		populate(db);

	}
	
	/**
	 * Inserts the fixed lookup rows with explicit Ids; it is only called straight after the tables
	 * are created, because a second run would hit the primary keys and make execSQL throw.
	 */
	void populate(SQLiteDatabase db){
		//insert base search types
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (0, 'Roads/Transportation');");
		// Category Ids run from 0 to 12, then 14; each item type below points at one of them
		// through its SearchCategory value.
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (1, 'Shops');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (2, 'Goverment/Public Buildings');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (3, 'Sport/Fitness');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (4, 'Medical/Law/Fire');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (5, 'Entertainment/Tourism Attractions');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (6, 'Education/Reference');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (7, 'Money/Finance');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (8, 'Food & Drink');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (9, 'Misc. Services');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (10, 'Religous');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (11, 'Historical');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (12, 'Military');");
		db.execSQL("INSERT INTO device_db_search_categories(Id,SearchCategory) VALUES (14, 'Accomodation');");
		
	
		// Road is given Id 1000, apart from the numbered point types. Example: taxi, Id 20, has
		// SearchCategory 9, which is the Misc. Services row above.
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (1000, 'road',0);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (1, 'music',1);"); 
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (2, 'florist',1);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (3, 'courthouse',2);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (4, 'sculpture',5);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (5, 'spa',5);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (6, 'crematorium',2);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (7, 'sauna',5);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (8, 'swimming_pool',3);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (9, 'betting_shop',1);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (10, 'register_office',2);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (11, 'hospice',4);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (12, 'therapists',4);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (13, 'community',2);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (14, 'public_building',2);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (15, 'dentists',4);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (16, 'post_office',9);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (17, 'estate_agent',1);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (18, 'doctors',4);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (19, 'massage_parlour',1);");
		db.execSQL("INSERT INTO device_db_item_types(Id,ItemType,SearchCategory) VALUES (20, 'taxi',9);");
	}
}
