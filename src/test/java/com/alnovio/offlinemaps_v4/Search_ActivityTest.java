/*
 * Checks Search_Activity and Device_db_search.searchCustomer under Robolectric. Typing in the
 * SearchView lists matching items, choosing a category in the Spinner narrows them and swaps the
 * list adapter, and clicking a row returns the place as the activity result. Each test starts from
 * emptied area and item tables.
 */
package com.alnovio.offlinemaps_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Search_ActivityTest {

	private Context context;
	private Device_db_search search;

	@Before
	public void emptySearchDatabase() {
		context = RuntimeEnvironment.getApplication();
		device_db_area areas = new device_db_area(context);
		areas.purge();
		search = new Device_db_search(context);
		search.purge();
	}

	private void seed() {
		device_db_area areas = new device_db_area(context);
		// Area row 1 is London and row 2 is Camden; items refer to them by row ID in their area_6
		// and area_7 columns.
		areas.save(1, "", 6, "London");
		areas.save(2, "", 8, "Camden");
		// Arguments are ID, X, Y, name, area_6 to area_10, and item_type; the three items differ
		// only in place and type (1000, 2, 3).
		search.save2(1, 51.5, -0.12, "Rose Street", 1, 2, 0, 0, 0, 1000);
		search.save2(2, 51.6, -0.13, "Rose Florist", 1, 2, 0, 0, 0, 2);
		search.save2(3, 51.7, -0.14, "Oak Courthouse", 1, 2, 0, 0, 0, 3);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void typingListsMatchesCategoryFiltersAndClickReturnsPlace() {
		seed();
		ActivityController<Search_Activity> controller = Robolectric.buildActivity(Search_Activity.class, new Intent()).setup();
		Search_Activity activity = controller.get();
		SearchView searchView = activity.findViewById(R.id.search);
		ListView list = activity.findViewById(R.id.list);

		// Setting the query without submitting is enough to run the search, which matches both
		// "Rose" names.
		searchView.setQuery("Ros", false);
		assertEquals(2, list.getAdapter().getCount());
		// Kept to check that the cursor is closed when the category change swaps the adapter.
		Cursor first = ((CursorAdapter) list.getAdapter()).getCursor();

		((Spinner) activity.findViewById(R.id.SearchCategory)).setSelection(2); // Shops
		// The spinner's selection listener runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter shops = list.getAdapter();
		assertTrue(first.isClosed());
		assertEquals(1, shops.getCount());
		View row = shops.getView(0, null, list);
		assertEquals("Rose Florist", text(row, R.id.sresultname));
		// area_6 = 1 shows as "London,", and area_7 = 2 as "Camden", with no comma.
		assertEquals("London,", text(row, R.id.sresultarea6));
		assertEquals("Camden", text(row, R.id.sresultarea7));
		// Item type 2 shows as "(florist)" under the Shops category.
		assertEquals("(florist)", text(row, R.id.ItemType));
		assertEquals("Shops", text(row, R.id.sresulttype));
		assertEquals("51.6", text(row, R.id.X));
		assertEquals("-0.13", text(row, R.id.Y));

		searchView.setQuery("Oa", false);
		// Under Shops a new query "Oa" leaves the adapter in place, so row 0 is still Rose
		// Florist.
		assertSame(shops, list.getAdapter());

		shadowOf(list).performItemClick(0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The result carries the row's X and Y as text in LAT and LON, and its name in Title.
		assertEquals("51.6", result.getStringExtra("LAT"));
		assertEquals("-0.13", result.getStringExtra("LON"));
		assertEquals("Rose Florist", result.getStringExtra("Title"));

		controller.pause().stop().destroy();
		// Closing the activity leaves all three items in the table.
		assertEquals(3, new Device_db_search(context).count_rows());
	}

	@Test
	public void emptyDatabaseShowsNoDataAndCloseReturnsOk() {
		Search_Activity activity = Robolectric.buildActivity(Search_Activity.class, new Intent()).setup().get();

		// With no items the search controls are hidden (INVISIBLE, not GONE) and the no-details
		// view is shown.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.search).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SearchCategory).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_no_details).getVisibility());
		activity.findViewById(R.id.search_close).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void categoryLabelFiltersOnlyWhenItNamesACategory() {
		seed();
		// "Roads" does not narrow the results here: all three items match the OR query.
		Cursor roads = search.searchCustomer("Rose* OR Oak*", "Roads");
		assertEquals(3, roads.getCount());
		// The label is spelled as the activity spells it; it keeps only item type 3.
		Cursor government = search.searchCustomer("Rose* OR Oak*", "Goverment/Public Buildings");
		assertEquals(1, government.getCount());
		assertEquals("Oak Courthouse", government.getString(government.getColumnIndexOrThrow("name")));
	}
}
