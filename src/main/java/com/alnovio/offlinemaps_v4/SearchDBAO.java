package com.alnovio.offlinemaps_v4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the search database access classes: opens the shared SearchDB for writing.
 */
public class SearchDBAO {
	protected SQLiteDatabase database;
	private SearchDB dbHelper;

	public SearchDBAO(Context context) {
		dbHelper = SearchDB.getHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
		database = null;
	}
}
