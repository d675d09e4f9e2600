/*
 * Stores map bookmarks (title, latitude, longitude) in a one-table SQLite database and adds,
 * deletes and lists them, opening the database through SQLiteOpenHelper in each method.
 */
package com.alnovio.offlinemaps_v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class MMWWSQLiteHelper extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 2;
	// Database Name
	private static final String DATABASE_NAME = "BookMarks";
	/**
	 * getAllBooksMarks reads by index, so it relies on the column order id, title, lat, long.
	 */
	private static final String DATABASE_CREATE = "create table bookmarks( id integer primary key autoincrement ,title text , lat double, long double);";

	public MMWWSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	// Upgrating database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade drops the table, so saved bookmarks are lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS bookmarks");
		// Create tables again
		onCreate(db);
	}

	public void addBookMark(Bookmark_List_Item bookmark) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("title", bookmark.Title);
		// Lat and Long are strings on the item; a non-numeric value throws NumberFormatException
		// before the insert.
		values.put("lat", Double.parseDouble(bookmark.Lat));
		values.put("long", Double.parseDouble(bookmark.Long));

		// Inserting Row
		db.insert("bookmarks", null, values);
		db.close(); // Closing database connection
	}

	public void deleteBookmark(int bookmark_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("bookmarks", "id = ?",
				new String[] { String.valueOf(bookmark_id) });
		db.close();
	}

	public List<Bookmark_List_Item> getAllBooksMarks() {
		List<Bookmark_List_Item> bookmark_list = new LinkedList<Bookmark_List_Item>();

		// 1. build the query
		String query = "SELECT  * FROM bookmarks";

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build a bookmark and add it to list
		if (cursor.moveToFirst()) {
			do {
				Bookmark_List_Item bookmark = new Bookmark_List_Item();
				// id is read as text and parsed; title, lat and long follow at indexes 1 to 3.
				bookmark.ID = Integer.parseInt(cursor.getString(0));

				bookmark.Title = cursor.getString(1);
				bookmark.Lat = String.valueOf(cursor.getDouble(2));
				bookmark.Long = String.valueOf(cursor.getDouble(3));
				// Location joins the two as text: for example, lat 51.5 and long -0.12 give "51.5,
				// -0.12".
				bookmark.Location = bookmark.Lat + ", " + bookmark.Long;
				// Add bookmark to list
				bookmark_list.add(bookmark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return bookmark_list;
	}

}
