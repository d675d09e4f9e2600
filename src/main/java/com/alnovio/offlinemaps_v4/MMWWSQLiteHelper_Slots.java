/*
 * Keeps the state of five download slots in an SQLite table. onCreate seeds one row per slot,
 * get_slot reads a row by slot number, and update_slot writes status, size and title back to that
 * row.
 */
package com.alnovio.offlinemaps_v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MMWWSQLiteHelper_Slots extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 4;
	// Database Name
	private static final String DATABASE_NAME = "Slots";
	/**
	 * Columns by index are 0 id, 1 slot, 2 title, 3 status, 4 size; get_slot reads indexes 2 to 4
	 * by these positions.
	 */
	private static final String DATABASE_CREATE = "create table slots( id integer primary key autoincrement , slot int, title text , status int, size int);";

	public MMWWSQLiteHelper_Slots(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each new or upgraded database starts with slots 1 to 5 titled "Empty", with size -1 and
		// status 0, so any earlier slot state is lost on upgrade.
		database.execSQL(DATABASE_CREATE);
		
		// create a few default slots
		//
		ContentValues values = new ContentValues();
		values.put("title", "Empty");
		values.put("slot", 1);
		values.put("size", -1);
		values.put("status", 0);
		database.insert("slots", null, values);
		
		ContentValues values2 = new ContentValues();
		values2.put("title", "Empty");
		values2.put("slot", 2);
		values2.put("size", -1);
		values2.put("status", 0);
		database.insert("slots", null, values2);
		
		ContentValues values3 = new ContentValues();
		values3.put("title", "Empty");
		values3.put("slot", 3);
		values3.put("size", -1);
		values3.put("status", 0);
		database.insert("slots", null, values3);
		
		ContentValues values4 = new ContentValues();
		values4.put("title", "Empty");
		values4.put("slot", 4);
		values4.put("size", -1);
		values4.put("status", 0);
		database.insert("slots", null, values4);
		
		ContentValues values5 = new ContentValues();
		values5.put("title", "Empty");
		values5.put("slot", 5);
		values5.put("size", -1);
		values5.put("status", 0);
		database.insert("slots", null, values5);
	}

	// Upgrating database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS slots");
		// Create tables again
		onCreate(db);
	}
	
	/**
	 * Returns null when no row has that slot number.
	 */
	public Slot_Item get_slot( int slot) {

		// 1. build the query
		String query = "SELECT  * FROM slots WHERE slot=" + String.valueOf(slot);

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		Slot_Item SI = null;
		
		if (cursor.moveToFirst()) {
			do {
				// the last matching row wins
				 SI = new Slot_Item();
				 // The slot number comes from the argument, not from the row.
				 SI.Slot = slot;
				 SI.Title = cursor.getString(2);
				 SI.Status = cursor.getInt(3);
				 SI.Size = cursor.getInt(4);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return SI;
	}
	
	public void update_slot( Slot_Item SI){
		// Matches rows by slot number rather than id; a null Title is written as the text "null"
		// because of String.valueOf.
		String query = "UPDATE slots set status=?,size=?,title=? WHERE slot=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(query, new Object[] { SI.Status, SI.Size, String.valueOf(SI.Title), SI.Slot });
	}

}
