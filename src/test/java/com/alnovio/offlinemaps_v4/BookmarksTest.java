/*
 * Checks the bookmark and slot stores and the bookmark list adapter under Robolectric, all against
 * the application context. Bookmarks are added, listed, shown as rows and deleted through
 * MMWWSQLiteHelper, and slots are read and updated through MMWWSQLiteHelper_Slots. A PlaceMarker
 * is built on a MapView to check that it keeps its bookmark id.
 */
package com.alnovio.offlinemaps_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds an unsaved bookmark from text fields; ID and Location are left for the helper to fill
	 * when it reads rows back.
	 */
	private static Bookmark_List_Item bookmark(String title, String lat, String lon) {
		Bookmark_List_Item item = new Bookmark_List_Item();
		item.Title = title;
		item.Lat = lat;
		item.Long = lon;
		return item;
	}

	@Test
	public void bookmarksAreAddedListedAndDeleted() {
		MMWWSQLiteHelper helper = new MMWWSQLiteHelper(context);
		helper.addBookMark(bookmark("Home", "51.5", "-0.12"));
		helper.addBookMark(bookmark("Work", "48.85", "2.35"));

		// The list comes back in the order the bookmarks were added, so index 1 is "Work".
		List<Bookmark_List_Item> all = helper.getAllBooksMarks();
		assertEquals(2, all.size());
		Bookmark_List_Item work = all.get(1);
		assertEquals("Work", work.Title);
		assertEquals("48.85", work.Lat);
		assertEquals("2.35", work.Long);
		// Location is derived from Lat and Long joined by ", ": "48.85" and "2.35" give "48.85,
		// 2.35".
		assertEquals("48.85, 2.35", work.Location);

		// Deletion is by the ID the helper assigned on reading, and it leaves the other row in
		// place.
		helper.deleteBookmark(work.ID);
		all = helper.getAllBooksMarks();
		assertEquals(1, all.size());
		assertEquals("Home", all.get(0).Title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void adapterMakesARowForEachBookmark() {
		MMWWSQLiteHelper helper = new MMWWSQLiteHelper(context);
		helper.addBookMark(bookmark("Home", "51.5", "-0.12"));
		// Copied into an ArrayList because the test later appends to the same list the adapter
		// holds.
		List<Bookmark_List_Item> bookmarks = new ArrayList<>(helper.getAllBooksMarks());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		BookMark_ListItem_Adapter adapter = new BookMark_ListItem_Adapter(activity, R.layout.bookmark_list_item, bookmarks);
		list.setAdapter(adapter);
		// The ListView lays out its rows on the main looper, so it is run until idle before any
		// child exists.
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(0);
		assertEquals("51.5, -0.12", text(row, R.id.BMitem_Location));
		assertEquals("Description : Home", text(row, R.id.BMitem_Description));
		assertEquals(String.valueOf(bookmarks.get(0).ID), text(row, R.id.BM_ID));
		// The row holds the bookmark's database ID in a hidden view.
		assertEquals(View.GONE, row.findViewById(R.id.BM_ID).getVisibility());

		Bookmark_List_Item work = bookmark("Work", "48.85", "2.35");
		// This bookmark is only appended to the adapter's list and never saved, so its ID is set
		// by hand.
		work.ID = 9;
		bookmarks.add(work);
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// notifyDataSetChanged plus another idle pass turns the appended item into a second row.
		assertEquals(2, list.getChildCount());
		assertEquals("Description : Work", text(list.getChildAt(1), R.id.BMitem_Description));
	}

	@Test
	public void slotsStartEmptyAndKeepUpdates() {
		MMWWSQLiteHelper_Slots slots = new MMWWSQLiteHelper_Slots(context);
		// Slots 1 to 5 exist before anything is written, each with title "Empty", size -1 and
		// status 0.
		for (int n = 1; n <= 5; n++) {
			Slot_Item slot = slots.get_slot(n);
			assertEquals("Empty", slot.Title);
			assertEquals(-1, (int) slot.Size);
			assertEquals(0, (int) slot.Status);
		}
		Slot_Item slot = slots.get_slot(3);
		slot.Title = "London";
		slot.Size = 1200;
		slot.Status = 2;
		// Writes back the slot read above with three changed fields; slot 3 is the one that must
		// change.
		slots.update_slot(slot);

		Slot_Item read = slots.get_slot(3);
		assertEquals("London", read.Title);
		assertEquals(1200, (int) read.Size);
		assertEquals(2, (int) read.Status);
		// Slot 4 still reads "Empty", so the update touched slot 3 only.
		assertEquals("Empty", slots.get_slot(4).Title);
	}

	@Test
	public void placeMarkerKeepsItsBookmarkId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlaceMarker marker = new PlaceMarker(new MapView(activity));
		marker.setBookmarkid(7);

		assertEquals(7, marker.getBookmarkid());
		// The marker gets an icon without one being set.
		assertNotNull(marker.getIcon());
	}
}
