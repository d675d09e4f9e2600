/*
 * Writes rows into device_db_area and clears the table, using the database handle from SearchDBAO.
 */
package com.alnovio.offlinemaps_v4;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class device_db_area extends SearchDBAO {

	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Default DB access
	 * 
	 * @param context
	 */
	public device_db_area(Context context) {
		super(context);
	}

	/**
	 * Inserts one area row under the given Id and returns the row id from SQLiteDatabase.insert,
	 * which is -1 when the insert fails, for example on a duplicate Id.
	 */
	public long save(Integer ID, String db_area, Integer admin_level, String Area_Text) {

		ContentValues values = new ContentValues();
		values.put("Id", ID);
		values.put("device_db_area", db_area);
		values.put("admin_level", admin_level);
		values.put("Area_Text", Area_Text);
		return database.insert("device_db_area", null, values);
	}

	public void purge() {
		// Deletes every area row but keeps the table.
		database.execSQL("Delete from device_db_area ");
	}

}
