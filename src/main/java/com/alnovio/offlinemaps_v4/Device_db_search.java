/*
 * Manages the device_db_searchable_items table through the database inherited from SearchDBAO:
 * bulk inserts of parsed search items, clearing, counting, and a name search that joins area,
 * item-type and category tables. Bulk loading can go through save, which wraps twenty inserts in
 * its own transaction, or through save2 calls placed between begin_import and end_import so many
 * single inserts commit together. searchCustomer hands back an open cursor already on its first
 * row, leaving the caller to read and close it.
 */
package com.alnovio.offlinemaps_v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Device_db_search extends SearchDBAO {
	private static final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.ENGLISH);
	
	public Device_db_search(Context context) {
		super(context);		
	}
	
	/**
	 * Must be paired with end_import; save2 calls made in between join this one transaction
	 * instead of each committing alone.
	 */
	public void begin_import(){
		database.beginTransaction(); // Prepare db for transaction
	}
	
	public void end_import(){
		// Marking success before ending is what commits; endTransaction alone would roll back
		// every insert since begin_import, and calling this with no open transaction throws
		// IllegalStateException.
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Maps each field to the column of the same name; a null item throws here on the first field
	 * access.
	 */
	private ContentValues parse_data(DB_Search_Item dbsearchitem){
		ContentValues values = new ContentValues();
		
		 values.put("ID", dbsearchitem.ID);
		 values.put("X", dbsearchitem.X);
		 values.put("Y", dbsearchitem.Y);
		 values.put("name", dbsearchitem.name);
		 values.put("area_6", dbsearchitem.area_6);
		 values.put("area_7", dbsearchitem.area_7);
		 values.put("area_8", dbsearchitem.area_8);
		 values.put("area_9", dbsearchitem.area_9);
		 values.put("area_10", dbsearchitem.area_10);
		 values.put("item_type", dbsearchitem.item_type);
		
		 return values;
	}	
	
	public long save(DB_Search_Item item1, DB_Search_Item item2, DB_Search_Item item3, DB_Search_Item item4, DB_Search_Item item5, DB_Search_Item item6, DB_Search_Item item7, DB_Search_Item item8, DB_Search_Item item9, DB_Search_Item item10, DB_Search_Item item11, DB_Search_Item item12, DB_Search_Item item13, DB_Search_Item item14, DB_Search_Item item15, DB_Search_Item item16, DB_Search_Item item17, DB_Search_Item item18, DB_Search_Item item19, DB_Search_Item item20) {
		long result = 0;
		
		ContentValues values1 = parse_data(item1);
		ContentValues values2 = parse_data(item2);
		ContentValues values3 = parse_data(item3);
		ContentValues values4 = parse_data(item4);
		ContentValues values5 = parse_data(item5);
		ContentValues values6 = parse_data(item6);
		ContentValues values7 = parse_data(item7);
		ContentValues values8 = parse_data(item8);
		ContentValues values9 = parse_data(item9);
		ContentValues values10 = parse_data(item10);
		
		ContentValues values11 = parse_data(item11);
		ContentValues values12 = parse_data(item12);
		ContentValues values13 = parse_data(item13);
		ContentValues values14 = parse_data(item14);
		ContentValues values15 = parse_data(item15);
		ContentValues values16 = parse_data(item16);
		ContentValues values17 = parse_data(item17);
		ContentValues values18 = parse_data(item18);
		ContentValues values19 = parse_data(item19);
		ContentValues values20 = parse_data(item20);
		
		// Every ContentValues is built before beginTransaction, so a null item throws before any
		// transaction is opened; the twenty rows then commit together.
		database.beginTransaction();
		database.insert("device_db_searchable_items", null, values1);
		database.insert("device_db_searchable_items", null, values2);
		database.insert("device_db_searchable_items", null, values3);
		database.insert("device_db_searchable_items", null, values4);
		database.insert("device_db_searchable_items", null, values5);
		database.insert("device_db_searchable_items", null, values6);
		database.insert("device_db_searchable_items", null, values7);
		database.insert("device_db_searchable_items", null, values8);
		database.insert("device_db_searchable_items", null, values9);
		database.insert("device_db_searchable_items", null, values10);
		
		database.insert("device_db_searchable_items", null, values11);
		database.insert("device_db_searchable_items", null, values12);
		database.insert("device_db_searchable_items", null, values13);
		database.insert("device_db_searchable_items", null, values14);
		database.insert("device_db_searchable_items", null, values15);
		database.insert("device_db_searchable_items", null, values16);
		database.insert("device_db_searchable_items", null, values17);
		database.insert("device_db_searchable_items", null, values18);
		database.insert("device_db_searchable_items", null, values19);
		database.insert("device_db_searchable_items", null, values20);
		
		// insert reports failure by returning -1 rather than throwing, so one rejected row does
		// not stop the others from committing.
		database.setTransactionSuccessful();
		database.endTransaction();
		return result;
	}
		
	public long save2(Integer ID, Double X, Double Y, String name, Integer area_6, Integer area_7, Integer area_8, Integer area_9, Integer area_10, Integer item_type) { 
	   long result = 0;
	 
	   ContentValues values = new ContentValues();
	   values.put("ID", ID);
	   values.put("X", X);
	   values.put("Y", Y);
	   values.put("name", name);
	   values.put("area_6", area_6);
	   values.put("area_7", area_7);
	   values.put("area_8", area_8);
	   values.put("area_9", area_9);
	   values.put("area_10", area_10);
	   values.put("item_type", item_type);

	   // Create new row
	   result = database.insert("device_db_searchable_items" , null , values);
	 
	   // Holds the new row ID from insert, or -1 when the insert failed.
	   return result;
	 }
	
	public void purge(){
		// Removes every row but keeps the table; inside begin_import and end_import it becomes
		// part of that transaction.
		database.execSQL("Delete from device_db_searchable_items ");
	}
	
	public int count_rows(){
		int rows = 0;
		String countQuery = "select count (*) from device_db_searchable_items";
		// count(*) always yields exactly one row, so moving to the first row and reading column 0
		// gives the total, 0 for an empty table.
		Cursor mCursor  = database.rawQuery(countQuery, null);
		if (mCursor != null) {
			mCursor.moveToFirst();				
			rows = mCursor.getInt(0);
			mCursor.close();
		}
		return rows;
	}
	
	public Cursor searchCustomer(String inputText, String selected_category) throws SQLException {
		Log.w("databases/searchdb", inputText);
		// Starts at 0, which also stands for Roads, so a label matching none of the tests falls
		// back to the unfiltered search; every test runs, so when several labels match the last
		// one listed wins, and 'Food and Drink' sets 8. A null category throws on contains.
		int selected_pos = 0;
		if (selected_category.contains("Roads")){selected_pos = 0;}
		if (selected_category.contains("Shops")){selected_pos = 1;}
		if (selected_category.contains("Goverment/Public Buildings")){selected_pos = 2;}
		if (selected_category.contains("Sports/Fitness")){selected_pos = 3;}
		if (selected_category.contains("Medical/Law/Fire")){selected_pos = 4;}
		if (selected_category.contains("Entertainment/Tourism Attractions")){selected_pos = 5;}
		if (selected_category.contains("Education/Reference")){selected_pos = 6;}
		if (selected_category.contains("Money/Finance")){selected_pos = 7;}
		if (selected_category.contains("Food and Drink")){selected_pos = 8;}
		if (selected_category.contains("Misc. Services")){selected_pos = 9;}
		if (selected_category.contains("Religous")){selected_pos = 10;}
		if (selected_category.contains("Historical")){selected_pos = 11;}
		if (selected_category.contains("Military")){selected_pos = 12;}
		if (selected_category.contains("Accomodation")){selected_pos = 14;}
		if (selected_category.contains("Rail + Other Transport")){selected_pos = 15;}
		
		
		// Position 0 picks the query with no category clause; any other value adds an IN subquery
		// limiting item types to that SearchCategory, with the integer concatenated into the SQL
		// while the search text stays bound. LEFT JOINs keep items whose area or type lookups find
		// nothing, those columns coming back NULL; since NULL || ',' is NULL, area_6_text is NULL
		// rather than ',' when area_6 has no match. The Id is aliased to _id, the column name
		// CursorAdapter requires.
		String query;
		// The search text is bound as a query argument
		if (selected_pos == 0){query = "SELECT device_db_searchable_items.Id as _id, "+ 
			  "device_db_searchable_items.name as name " +
			  ",area_6.Area_Text || ',' as area_6_text "+
			  ",area_7.Area_Text as area_7_text "+
			  ",area_8.Area_Text as area_8_text "+
			  ",area_9.Area_Text as area_9_text "+
			  ",area_10.Area_Text as area_10_text "+
			  ",device_db_searchable_items.X "+
			  ",device_db_searchable_items.Y "+
			  ",'(' || device_db_item_types.ItemType || ')' as ItemType "+
			  ",device_db_search_categories.SearchCategory"+
			  " FROM device_db_searchable_items"+
			  " LEFT JOIN device_db_area as area_6 ON device_db_searchable_items.area_6 = area_6.Id"+
			  " LEFT JOIN device_db_area as area_7 ON device_db_searchable_items.area_7 = area_7.Id"+
			  " LEFT JOIN device_db_area as area_8 ON device_db_searchable_items.area_8 = area_8.Id"+
			  " LEFT JOIN device_db_area as area_9 ON device_db_searchable_items.area_9 = area_9.Id"+
			  " LEFT JOIN device_db_area as area_10 ON device_db_searchable_items.area_10 = area_10.Id"+
			  " LEFT JOIN device_db_item_types ON device_db_item_types.Id =  device_db_searchable_items.item_type"+
			  " LEFT JOIN device_db_search_categories ON   device_db_item_types.SearchCategory =  device_db_search_categories.Id"+
			  " where name MATCH ?;";}
		else {query = "SELECT device_db_searchable_items.Id as _id, "+ 
									  "device_db_searchable_items.name as name " +
									  ",area_6.Area_Text || ',' as area_6_text "+
									  ",area_7.Area_Text as area_7_text "+
									  ",area_8.Area_Text as area_8_text "+
									  ",area_9.Area_Text as area_9_text "+
									  ",area_10.Area_Text as area_10_text "+
									  ",device_db_searchable_items.X "+
									  ",device_db_searchable_items.Y "+
									  ",'(' || device_db_item_types.ItemType || ')' as ItemType "+
									  ",device_db_search_categories.SearchCategory"+
									  " FROM device_db_searchable_items"+
									  " LEFT JOIN device_db_area as area_6 ON device_db_searchable_items.area_6 = area_6.Id"+
									  " LEFT JOIN device_db_area as area_7 ON device_db_searchable_items.area_7 = area_7.Id"+
									  " LEFT JOIN device_db_area as area_8 ON device_db_searchable_items.area_8 = area_8.Id"+
									  " LEFT JOIN device_db_area as area_9 ON device_db_searchable_items.area_9 = area_9.Id"+
									  " LEFT JOIN device_db_area as area_10 ON device_db_searchable_items.area_10 = area_10.Id"+
									  " LEFT JOIN device_db_item_types ON device_db_item_types.Id =  device_db_searchable_items.item_type"+
									  " LEFT JOIN device_db_search_categories ON   device_db_item_types.SearchCategory =  device_db_search_categories.Id"+
									  " where name MATCH ?"+
									  " and device_db_item_types.Id IN ( SELECT Id FROM device_db_item_types where SearchCategory="+selected_pos+");"; }
		
		Log.w("databases/searchdb", query);
		// inputText fills the single ? placeholder of the MATCH clause.
		Cursor mCursor = database.rawQuery(query , new String[] { inputText });
		// The cursor is moved to its first row before it is returned; the caller owns it and has
		// to close it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
