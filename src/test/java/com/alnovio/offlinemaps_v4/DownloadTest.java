package com.alnovio.offlinemaps_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	private HttpServer server;
	private Context context;
	private Device_db_search search;

	@Before
	public void startServer() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// The Download activity is expected to name its zips from this id, as in "dev42_1.zip" for
		// slot 1.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		server = MapServer.start(serverFolder.getRoot());
		// Both search tables are emptied so that counts depend only on this test.
		new device_db_area(context).purge();
		search = new Device_db_search(context);
		search.purge();
		// One old row with ID 900: it is gone after a good import and is the only row left after a
		// failed one.
		search.save2(900, 1.0, 2.0, "Oldplace", 0, 0, 0, 0, 0, 1000);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * entries alternates entry name and entry text, so ("a.csv", "x") makes one entry named a.csv
	 * with content x.
	 */
	private void zip(String name, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverFolder.getRoot(), name)))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private void zipSearchData() throws IOException {
		StringBuilder items = new StringBuilder();
		// 24 street rows, with areas 1 and 2 and item type 1000, and IDs 1 to 24.
		for (int i = 1; i <= 24; i++)
			items.append("51.").append(i).append(";-0.1;Street").append(i).append(";1;2;N;N;N;1000;").append(i).append('\n');
		// Row 25 is the only item of type 2, so a Shops search finds exactly it.
		items.append("51.9;-0.2;Rose Florist;1;2;N;N;N;2;25\n");
		// Area ID 1 is London (area_id 6) and ID 2 is Camden (area_id 8), matching the area
		// columns 1 and 2 in the item rows.
		zip("dev42_1_db.zip", "device_db_area.csv", "London;6;1\nCamden;8;2\n",
				"device_db_searchable_items.csv", items.toString());
	}

	/**
	 * Polls the condition every 20 ms until millis run out, and returns false on timeout.
	 */
	private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// UI updates posted from background tasks only run when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void downloadsBothZipsImportsSearchDataAndClearsTheRequest() throws Exception {
		zip("dev42_1.zip", "tiles/0/0/0.png", "tile");
		zipSearchData();
		Download download = Robolectric.buildActivity(Download.class, new Intent()).setup().get();
		Button button = download.findViewById(R.id.download_button);

		// The button reads "Done" only after both downloads and the import finish.
		assertTrue(waitFor(() -> button.getText().toString().equals("Done"), 20000));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar_graph)).getProgress());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar_searchdoownload)).getProgress());
		search = new Device_db_search(context);
		// 25 rows: the 24 streets plus the florist; the old row 900 was replaced.
		assertEquals(25, search.count_rows());
		assertEquals(0, search.searchCustomer("Oldplace*", "All Categories").getCount());
		assertEquals(1, search.searchCustomer("Rose*", "Shops").getCount());
		// Column 2 is area 6 shown as text, "London" with a trailing comma.
		assertEquals("London,", search.searchCustomer("Street24", "All Categories").getString(2));
		// The tile zip gone from the server folder shows the activity made the request-clearing
		// call.
		assertFalse(new File(serverFolder.getRoot(), "dev42_1.zip").exists());
		// After a full success the activity leaves slot 1 with status 5.
		assertEquals(5, (int) new MMWWSQLiteHelper_Slots(context).get_slot(1).Status);

		button.performClick();
		assertTrue(download.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
	}

	@Test
	public void failedDownloadOrImportKeepsTheRequest() throws Exception {
		// Only the search-data zip exists, so the tile download gets HTTP 404.
		zipSearchData();
		Download download = Robolectric.buildActivity(Download.class, new Intent()).setup().get();
		ProgressBar searchBar = download.findViewById(R.id.progressBar_searchdoownload);
		Button button = download.findViewById(R.id.download_button);

		// The search download still finishes, but the button never turns to "Done" and only the
		// old row remains.
		assertTrue(waitFor(() -> searchBar.getProgress() == 100, 20000));
		assertFalse(waitFor(() -> button.getText().toString().equals("Done"), 2000));
		assertEquals(1, new Device_db_search(context).count_rows());

		zip("dev42_1.zip", "tiles/0/0/0.png", "tile");
		// The single item row has nine fields (no ID), so reading it fails as in ImportRulesTest.
		zip("dev42_1_db.zip", "device_db_area.csv", "London;6;1\n", "device_db_searchable_items.csv", "51.9;-0.2;Rose Florist;1;2;N;N;N;2\n");
		Download broken = Robolectric.buildActivity(Download.class, new Intent()).setup().get();
		ProgressBar csvBar = broken.findViewById(R.id.pg_read);
		Button brokenButton = broken.findViewById(R.id.download_button);
		assertTrue(waitFor(() -> csvBar.getProgress() == 6, 20000));
		assertFalse(waitFor(() -> brokenButton.getText().toString().equals("Done"), 2000));
		// After the failed import the request is not cleared, so the server still holds the tile
		// zip.
		assertTrue(new File(serverFolder.getRoot(), "dev42_1.zip").exists());
	}

	@Test
	public void pauseCancelsTheDownloadsAndResumeStartsThemAgain() {
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTasks are queued in tasks instead of running, so their state can be inspected.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<Download> controller = Robolectric.buildActivity(Download.class, new Intent()).setup();
		controller.pause();
		// Setup starts two tasks, and pause cancels both.
		assertEquals(2, tasks.size());
		assertTrue(((Future<?>) tasks.get(0)).isCancelled() && ((Future<?>) tasks.get(1)).isCancelled());
		controller.resume();
		// Resume queues two new tasks rather than reusing the cancelled ones.
		assertEquals(4, tasks.size());
	}

	@Test
	public void abortAsksWhetherToTryAgainLater() throws Exception {
		Download later = Robolectric.buildActivity(Download.class, new Intent()).setup().get();
		// The button offers to abort; the dialog's positive choice keeps the request for later.
		later.findViewById(R.id.download_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("held for 4 days"));
		assertTrue(later.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());

		// The negative choice instead finishes once the activity's own work is done, also setting
		// slot 1 to status 5.
		Download now = Robolectric.buildActivity(Download.class, new Intent()).setup().get();
		now.findViewById(R.id.download_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(now::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(now).getResultCode());
		assertEquals(5, (int) new MMWWSQLiteHelper_Slots(context).get_slot(1).Status);
	}
}
