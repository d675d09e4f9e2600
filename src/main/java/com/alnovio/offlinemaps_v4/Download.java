/*
 * Activity that downloads two zip archives for download slot 1, a map archive and a search-data
 * archive, shows their progress, then loads the search data into the local search databases.
 * onResume starts both DownloadTask runs. Each run's onPostExecute sets its completion flag, and
 * whichever run finishes second, with both flags true, starts CreateSearchDatabase. That task
 * unpacks the search zip, reads two CSV files and saves their rows; on success ClearRequest tells
 * the server and updates slot 1 in the slots database. The single button either aborts, after a
 * confirmation dialog, or closes the activity once it reads "Done".
 */
package com.alnovio.offlinemaps_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.osmdroid.tileprovider.util.StorageUtils;

public class Download extends Activity {

	private ProgressBar graphics_download_bar;
	private ProgressBar search_download_bar;
	private ProgressBar database_create_bar;
	private ProgressBar csv_read;
	/**
	 * Fetches the map archive into slotfilename; a new task replaces it on every onResume.
	 */
	private DownloadTask downloadTask;
	/**
	 * Second DownloadTask, fetching the search archive into slotsearchfilename; both tasks share
	 * one inner class and tell themselves apart by file name.
	 */
	private DownloadTask downloadSearchDBTask;
	private CreateSearchDatabase CSD;
	private Button mbutton;
	/**
	 * Set by a DownloadTask's onPostExecute; populating the search database starts only when this
	 * flag and graphic_download_complete are both true.
	 */
	private boolean database_download_complete;
	private boolean graphic_download_complete;
	private Context context;

	private device_db_area device_db_area;
	private Device_db_search device_db_search;

	/**
	 * Set when the user declines to retry, so ClearRequest's onPostExecute closes the activity
	 * once the server call ends.
	 */
	private boolean exiting= false;
	
	/**
	 * Latest percentages, 0 to 100, of the two downloads; kept here because each task redraws both
	 * bars from these shared values.
	 */
	private float download_progress_graphics = 0;
	private float download_progress_database = 0;
	private float database_create = 0;
	/**
	 * Both archives go in the osmdroid folder under osmdroid's storage root; the search file's
	 * name ends in "_db.zip", which DownloadTask checks.
	 */
	File slotdirectory;
	File slotsearchdirectory;
	File slotfilename;
	File slotsearchfilename;

	MMWWSQLiteHelper_Slots slot_database ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download2);
		// Display size in pixels, used below to shrink the window to a dialog-like box.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// this code fits it to size
		graphics_download_bar = findViewById(R.id.progressBar_graph);
		search_download_bar = findViewById(R.id.progressBar_searchdoownload);
		database_create_bar = findViewById(R.id.progressBar_databasecreate);
		csv_read = findViewById(R.id.pg_read);

		mbutton = findViewById(R.id.download_button);
		mbutton.setText("Abort");
		mbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button_press();
			}

		});

		device_db_area = new device_db_area(this);
		device_db_search = new Device_db_search(this);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The window is 75% of screen width, and its height depends on the screen size class: 55%
		// for small, 45% for normal, 25% for large and xlarge. For example, a 1080 by 1920 normal
		// screen gives 810 by 864.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)  {
			getWindow().setLayout((int) (width * .75), (int) (height * .55));
		}
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			getWindow().setLayout((int) (width * .75), (int) (height * .45));
		}
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)  {
			getWindow().setLayout((int) (width * .75), (int) (height * .25));
		}
		

		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			getWindow().setLayout((int) (width * .75), (int) (height * .25));
		}

		//
		// create/open claasses sqlite databases
		//
		slot_database = new MMWWSQLiteHelper_Slots(this);

		// Kept for the inner tasks and the dialog builder, which need a Context outside onCreate.
		context = this;
		slotdirectory = new File(StorageUtils.getStorage().getAbsolutePath(),
				"osmdroid");
		// Creates the target folder before any download writes into it.
		slotdirectory.mkdirs();
		slotfilename = new File(StorageUtils.getStorage().getAbsolutePath(),
				"osmdroid/offline.zip");
		slotsearchdirectory = new File(StorageUtils.getStorage()
				.getAbsolutePath(), "osmdroid");
		slotsearchfilename = new File(StorageUtils.getStorage()
				.getAbsolutePath(), "osmdroid/offline_db.zip");

	}

	/**
	 * Cancels every task that has been started, then returns RESULT_OK with an empty Intent and
	 * finishes; cancel(true) also interrupts a running background thread.
	 */
	void exit_activity() {

	        if(downloadSearchDBTask != null)
        		downloadSearchDBTask.cancel(true);
	        if(downloadTask != null)
        		downloadTask.cancel(true);
	        if(CSD != null)        	
        		CSD.cancel(true);

			Intent output = new Intent();
			this.setResult(RESULT_OK,output);
			finish();	
	}
	/**
	 * Chooses by button text: while it reads "Abort", a Yes/No dialog asks about retrying later;
	 * after ClearRequest sets it to "Done", a press just exits.
	 */
	void button_press(){
	
		if(  mbutton.getText().toString().contains("Abort") ){
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// Yes leaves the server request in place and closes at once.
			        	Toast.makeText(getApplicationContext(), "You map will be held for 4 days,  press the download button to get it ",Toast.LENGTH_LONG).show();
			        	exit_activity();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			        	clear_request();
			        	exiting = true;
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Aborting Download/Creation . Would you like to try again later?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
		}else 
		{
			exit_activity();
		}

		
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume starts both downloads afresh, so the running ones stop here
		if(downloadSearchDBTask != null)
			downloadSearchDBTask.cancel(true);
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		{
			// Reset before new tasks start, so a previous run's completion flags cannot trigger
			// the database import early.
			graphic_download_complete = false;
			database_download_complete = false;
			download_progress_graphics = 0;
			download_progress_database = 0;
			database_create = 0;
			downloadTask = new DownloadTask(context, slotfilename);
			// The device's ANDROID_ID names this device's archives on the server.
			String android_id = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			
			// Map archive URL: the base path plus <android_id>_1.zip, where 1 is the download
			// slot.
			String URL = "http://offlinemaps.example:9001/zips/";
			URL = URL + android_id + "_";
			URL += "1";
			URL += ".zip";
			
			downloadTask.execute(URL);

			// now set the database stuff up
			downloadSearchDBTask = new DownloadTask(context,
					slotsearchfilename);
			
			// The search archive URL follows the same pattern, ending in _1_db.zip.
			URL = "http://offlinemaps.example:9001/zips/";
			URL = URL + android_id + "_";
			URL += "1_db";
			URL += ".zip";
			
			// The two downloads may finish in either order, because each onPostExecute checks both
			// flags.
			downloadSearchDBTask.execute(URL);


		}

	}

	/**
	 * Sends Request=3 for this device and slot 1 through ClearRequest, whose onPostExecute then
	 * updates the local slot row.
	 */
	private void clear_request() {

		ClearRequest CR = new ClearRequest(context);

		String android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String URL = "http://offlinemaps.example:9001/New_Download.php?Request=3&Device=" + android_id ;
		URL += "&Download_Slot="+"1";
		
		CR.execute(URL);

	}
	/**
	 * Called from DownloadTask.onPostExecute once both archives are in place; doInBackground never
	 * reads the empty-string argument.
	 */
	void populate_search_db() {

		CSD = new CreateSearchDatabase(context);
		CSD.execute("");
	}

	/**
	 * Imports the search archive in the background: purge both tables, unzip, load the areas, then
	 * load the searchable items. Returns "0" on success and "-1" on any failure.
	 */
	private class CreateSearchDatabase extends
			AsyncTask<String, Integer, String> {

		private Context context;
		private File highlevelmapfile;
		private boolean complete = false;
		/**
		 * Chooses which bar onProgressUpdate drives: true sends phase steps to csv_read, and false
		 * sends row counts to database_create_bar.
		 */
		private boolean reading_csv = false;

		public CreateSearchDatabase(Context context) {
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if i report the 0 to max there really is no way to show this
			// incramting progress so i set it to the phasses

			if (reading_csv == false) {
				// progress[0] is the current value and progress[1] the maximum; during CSV reading
				// that is a phase number out of 6.
				database_create_bar.setMax(progress[1]);
				database_create_bar.setProgress(progress[0]);

				database_create_bar.setIndeterminate(false);

				database_create_bar.invalidate();
			} else {
				csv_read.setMax(progress[1]);
				csv_read.setProgress(progress[0]);

				csv_read.setIndeterminate(false);

				csv_read.invalidate();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// Only a full import ("0") clears the server request; on "-1" nothing further happens
			// and the button still reads "Abort".
			if (Integer.parseInt(result) == 0) {
				clear_request();
			}
		}

		@Override
		protected String doInBackground(String... sUrl) {

			reading_csv = true;
			// set the total CSV read phases maxium to 
			int phases = 6;

			// clear the old search data
			device_db_area.purge();
			device_db_search.purge();


			publishProgress(1, phases);

			// unzip the downloaded search database
			String in_filename = slotsearchfilename.getAbsoluteFile()
					.toString();
			// The archive is unpacked next to itself in the osmdroid folder, where the two CSV
			// files are then looked for.
			String out_filename = slotsearchfilename.getParent();
			out_filename += "/";

			new Decompress(in_filename, out_filename).unzip();

			// The zip is removed once unpacked, so a later run needs a fresh download.
			slotsearchfilename.delete();

			publishProgress(2, phases);

			// read device_db_area.csv for a list of areas to create
			try {
				out_filename += "/device_db_area.csv";
				InputStream inputStream = new FileInputStream(out_filename);
				CSVFile csvFile = new CSVFile(inputStream);
				publishProgress(3, phases);
				// read_db_area parses the whole file into memory before any row is saved.
				List<DB_Area> areas = csvFile.read_db_area();
				publishProgress(4, phases);

				// add these areas to our database

				for (int i = 0; i < areas.size(); i++) {

					DB_Area item = areas.get(i);

					// Each area row is saved with an empty second field; a -1 return aborts the
					// import with "-1".
					long size = device_db_area.save(item.ID, "", item.area_id,item.Area_Text);
					if (size == -1)
						return "-1";
				}

			} catch (Exception e1) {
				// Any exception, such as a missing CSV file, ends the import with "-1".
				e1.printStackTrace();
				return "-1";
			}

			publishProgress(5, phases);

			// read device_db_searchable_items.csv for the searchable items
			try {

				out_filename = slotsearchfilename.getParent();
				out_filename += "/";
				out_filename += "/device_db_searchable_items.csv";
				InputStream inputStream = new FileInputStream(out_filename);
				CSVFile csvFile = new CSVFile(inputStream);
				publishProgress(6, phases);
				List<DB_Search_Item> search_items = csvFile.read_db_search();
				publishProgress(7, phases);
				// When at least 20 items remain from i, items i to i+19 go in one save call, and i
				// jumps to that batch's last index so the loop's i++ lands on the next batch.
				// Otherwise one item is saved per pass. With 45 items: batches 0-19 and 20-39,
				// then items 40-44 one at a time.
				int buffersize = 20;
				// From here on, progress goes to database_create_bar as rows saved out of the
				// total.
				reading_csv = false;
				// add the items in batches of 20, the tail one by one
				long size = 0;
				for (int i = 0; i < search_items.size(); i++) {

					if (i + buffersize - 1 >= search_items.size()) {
						DB_Search_Item item = search_items.get(i);
						size = device_db_search.save2(item.ID,
								item.X, item.Y, item.name,
								item.area_6, item.area_7, item.area_8,
								item.area_9, item.area_10, item.item_type);
					} else {

						DB_Search_Item item = search_items.get(i);
						DB_Search_Item item2 = search_items.get(i + 1);
						DB_Search_Item item3 = search_items.get(i + 2);
						DB_Search_Item item4 = search_items.get(i + 3);
						DB_Search_Item item5 = search_items.get(i + 4);
						DB_Search_Item item6 = search_items.get(i + 5);
						DB_Search_Item item7 = search_items.get(i + 6);
						DB_Search_Item item8 = search_items.get(i + 7);
						DB_Search_Item item9 = search_items.get(i + 8);
						DB_Search_Item item10 = search_items.get(i + 9);
						DB_Search_Item item11 = search_items.get(i + 10);
						DB_Search_Item item12 = search_items.get(i + 11);
						DB_Search_Item item13 = search_items.get(i + 12);
						DB_Search_Item item14 = search_items.get(i + 13);
						DB_Search_Item item15 = search_items.get(i + 14);
						DB_Search_Item item16 = search_items.get(i + 15);
						DB_Search_Item item17 = search_items.get(i + 16);
						DB_Search_Item item18 = search_items.get(i + 17);
						DB_Search_Item item19 = search_items.get(i + 18);
						DB_Search_Item item20 = search_items.get(i + 19);

						i += buffersize - 1;
						size = device_db_search.save(item, item2, item3,
								item4, item5, item6, item7, item8, item9,
								item10, item11, item12, item13, item14,
								item15, item16, item17, item18, item19,
								item20);
					}
					// i is the last index saved, so the bar shows that index against the item
					// count.
					publishProgress(i, search_items.size());
					if (size == -1)
						return "-1";
				}

				// test reading
				device_db_search.searchCustomer("test", "All Categories").close();

			} catch (Exception e1) {
				e1.printStackTrace();
				return "-1";
			}
			
			// Reached only when both files loaded with no save returning -1.
			return "0";
		}
	}


	/**
	 * Streams one URL into one file; the file's name decides which progress value and completion
	 * flag it updates.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private File highlevelmapfile;

		/**
		 * Set only after the whole body has been written; onPostExecute reads this flag instead of
		 * the returned string.
		 */
		private boolean complete = false;

		public DownloadTask(Context context, File highlevelmapfile) {
			this.context = context;
			this.highlevelmapfile = highlevelmapfile;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Removes any leftover file from a previous attempt before downloading.
			highlevelmapfile.delete();
			// Resets both shared values, so starting one task also zeroes the other's displayed
			// progress.
			download_progress_graphics = 0;
			download_progress_database = 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Files whose name contains "_db.zip" are the search archive, and any other file
			// counts as the map archive; both bars are redrawn on every update.
			if (highlevelmapfile.toString().contains("_db.zip"))
				download_progress_database = progress[0];
			else
				download_progress_graphics = progress[0];

			graphics_download_bar.setMax(100);
			search_download_bar.setMax(100);

			graphics_download_bar.setProgress((int) download_progress_graphics);
			search_download_bar.setProgress((int) download_progress_database);

			graphics_download_bar.setIndeterminate(false);
			graphics_download_bar.invalidate();
			search_download_bar.setIndeterminate(false);
			search_download_bar.invalidate();

		}

		@Override
		protected void onPostExecute(String result) {

			if (highlevelmapfile.toString().contains("_db.zip"))
				database_download_complete = complete;
			else
				graphic_download_complete = complete;

			// An incomplete file is deleted. A complete one counts toward the pair, and the task
			// that finishes second starts the import.
			if (complete == false)
				highlevelmapfile.delete();
			else {
				// if we get both the database and the graphics populate the
				// databases
				if (database_download_complete == true
						&& graphic_download_complete == true)
					populate_search_db();
			}

		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);

				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// Error text is returned while complete stays false, so onPostExecute deletes
					// the file.
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();

				if (!highlevelmapfile.getAbsoluteFile().exists())
					highlevelmapfile.getAbsoluteFile().createNewFile();

				output = new FileOutputStream(
						highlevelmapfile.getAbsoluteFile());

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// stop when the task was cancelled
					if (isCancelled()) {
						input.close();
						// Returns before complete is set, so a cancelled download never counts as
						// finished.
						return "";
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);

				}
				complete = true;
			} catch (Exception e) {
				// Any exception, such as a bad URL, a lost network or a write failure, becomes its
				// text, and complete stays false.
				return e.toString();
			} finally {
				// Streams are closed and the connection dropped on every path, including the early
				// returns.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return "";
		}

	}

	/**
	 * Sends one GET to the server and returns the body as text, or null on failure; on the UI
	 * thread it then records the result in slot 1 of the slots database.
	 */
	private class ClearRequest extends AsyncTask<String, Integer, String> {

		private Context context;
		private String final_result;

		public ClearRequest(Context context) {
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs whether or not the request succeeded: slot 1 gets status 5 and
			// the button turns to "Done", so the next press exits without a dialog.
			Slot_Item SI = slot_database.get_slot( 1);


			SI.Status = 5;
			slot_database.update_slot(SI);

			mbutton.setText("Done");

			// If the user chose No in the abort dialog, the activity closes now that the server
			// call is done.
			if(exiting)
				exit_activity();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {

				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();

				InputStream in = urlConnection.getInputStream();

				InputStreamReader isw = new InputStreamReader(in);

				// Reads the reply one character at a time until the end of the stream.
				int data = isw.read();
				String result = "";
				while (data != -1) {
					char current = (char) data;
					result += current;
					data = isw.read();
				}

				return result;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return null;
		}

	}

}
