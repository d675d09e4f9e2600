/*
 * Shows a search box, a category spinner and a result list, and returns a chosen result's
 * coordinates to the calling activity. Typing more than two characters, submitting, or changing
 * the category runs showResults, which asks Device_db_search for a cursor and binds its columns to
 * the list rows. onResume opens a new Device_db_search and swaps the layout to a message and close
 * button when it reports no rows. Each new result cursor replaces the previous one, whose cursor
 * is then closed. Clicking a row, or the close button, sets RESULT_OK and finishes the activity.
 */
package com.alnovio.offlinemaps_v4;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class Search_Activity extends Activity implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {

	private ListView mListView;
	private SearchView searchView;
	private Button close_button;
	private TextView search_no_db_info;
	/**
	 * Reopened in every onResume and closed in onDestroy; showResults depends on it being set.
	 */
	private Device_db_search device_db_search;

	/**
	 * Its selected text is sent with each query as the category filter.
	 */
	Spinner searchwhat_spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Sizes the window to a share of the screen based on its size class. Example: on a normal
		// screen of 1080 by 1920 pixels the window becomes 810 by 1632 (0.75 and 0.85).
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			getWindow().setLayout((int) (width * 0.75), (int) (height * 0.90));
		}
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			getWindow().setLayout((int) (width * 0.75), (int) (height * 0.85));
		}
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			getWindow().setLayout((int) (width * 0.75), (int) (height * 0.75));
		}
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			getWindow().setLayout((int) (width * 0.75), (int) (height * 0.75));

		}
		searchwhat_spinner = findViewById(R.id.SearchCategory);
		close_button = findViewById(R.id.search_close);
		search_no_db_info = findViewById(R.id.search_no_details);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.search_categories,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		searchView = findViewById(R.id.search);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		searchwhat_spinner.setAdapter(adapter);
		searchwhat_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// re-run the current search for the new category
						if (searchView.getQuery().toString().length() > 2) {
							showResults(searchView.getQuery().toString() + "*");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		mListView = findViewById(R.id.list);

		// make search view visible
		searchView.setVisibility(View.VISIBLE);
		searchwhat_spinner.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		// The close button and the no-data text stay hidden unless onResume finds the search data
		// empty.
		close_button.setVisibility(View.INVISIBLE);
		search_no_db_info.setVisibility(View.INVISIBLE);
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent output = new Intent();
				setResult(RESULT_OK, output);
				finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		device_db_search = new Device_db_search(Search_Activity.this);
		// With fewer than one row there is nothing to search, so the search controls are hidden
		// and only the message and close button stay.
		if (device_db_search.count_rows() < 1) {
			searchView.setVisibility(View.INVISIBLE);
			searchwhat_spinner.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			close_button.setVisibility(View.VISIBLE);
			search_no_db_info.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		device_db_search.close();
		super.onDestroy();

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Searches start only once the text has at least three characters; shorter text leaves the
		// current results on screen.
		if (newText.length() > 2) {
			showResults(newText + "*");
		}
		// Returning false leaves the default SearchView handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submit searches whatever length was typed, with the same trailing * as typing.
		showResults(query + "*");
		return false;
	}

	@Override
	public boolean onClose() {
		// Closing the search view passes an empty query with no trailing *.
		showResults("");
		return false;
	}

	private void showResults(String query) {

		// The spinner's label text, not its position, is passed on as the category.
		String selected_text = searchwhat_spinner.getSelectedItem().toString();

		Cursor cursor = device_db_search
				.searchCustomer(query != null ? query : "@@@@",
						selected_text);

		if (cursor != null) {

			// Column names must match the cursor built by searchCustomer; each one is bound, by
			// position, to the view Id at the same place in the array below.
			String[] from = new String[] { "name",
					"area_6_text",
					"area_7_text",
					"area_8_text",
					"area_9_text",
					"area_10_text",
					"X", "Y",
					"SearchCategory",
					"ItemType" };
			int[] to = new int[] { R.id.sresultname, R.id.sresultarea6,
					R.id.sresultarea7, R.id.sresultarea8, R.id.sresultarea9,
					R.id.sresultarea10, R.id.X, R.id.Y, R.id.sresulttype,
					R.id.ItemType };
			SimpleCursorAdapter results = new SimpleCursorAdapter(this,
					R.layout.searchresult, cursor, from, to);
			// the previous results' cursor is closed once the new adapter replaces it
			CursorAdapter previous = (CursorAdapter) mListView.getAdapter();
			// The new adapter is set before the old cursor is closed, so the list never shows a
			// closed cursor; on the first search the previous adapter is null.
			mListView.setAdapter(results);
			if (previous != null)
				previous.getCursor().close();

			// OnCLickListener For List Items - return list item
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The list item is the result cursor moved to the clicked row, so the
							// columns are read from that row.
							Cursor cursor = (Cursor) mListView
									.getItemAtPosition(position);
							String X = cursor.getString(cursor
									.getColumnIndexOrThrow("X"));
							String Y = cursor.getString(cursor
									.getColumnIndexOrThrow("Y"));
							String description = cursor.getString(cursor
									.getColumnIndexOrThrow("name"));

							// send the coords of the clicked item back to the
							// map
							Intent output = new Intent();
							Log.w("Search Activity: ",
									"Click acknowledged, going to move map to ("
											+ X + "," + Y + ")");
							// The X column is returned as LAT and Y as LON, both as strings, with
							// the name as Title.
							output.putExtra("LAT", X);
							output.putExtra("LON", Y);
							output.putExtra("Title", description);
							setResult(RESULT_OK, output);
							finish();
						}

					});

		}

	}
}
