/*
 * Parses semicolon-separated text from one input stream into area or search-item objects, one
 * object per line. Each read method wraps the stream, fills its field list and closes the stream
 * in finally, so an instance serves a single read. The returned list is the field itself, cleared
 * at the start of every call. I/O errors become RuntimeException, while a short row or non-numeric
 * field escapes as the parser's own unchecked exception.
 */
package com.alnovio.offlinemaps_v4;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile {
  InputStream inputStream;
  List<DB_Area> db_area_list = new ArrayList<DB_Area>();
  List<DB_Search_Item> db_search_list = new ArrayList<DB_Search_Item>();
 
  public CSVFile(InputStream inputStream){
    this.inputStream = inputStream;
  }
 
  public List<DB_Area> read_db_area(){
    String csvLine;
    db_area_list.clear();
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
 
    try {
      while ((csvLine = br.readLine()) != null) {
        // split drops trailing empty fields, so a line ending in ';' can come back with fewer than
        // three entries and fail on the index below.
        String[] row = csvLine.split(";");
        DB_Area db_area_item = new DB_Area();
        
        // Column order is text;area_id;ID, so a line 'Centre;4;17' gives Area_Text Centre, area_id
        // 4 and ID 17.
        db_area_item.ID = Integer.parseInt(row[2]);
        db_area_item.Area_Text = row[0];
        db_area_item.area_id = Integer.parseInt(row[1]);
        
        db_area_list.add(db_area_item);
      }
    }catch (IOException ex) {
      throw new RuntimeException("Error in reading CSV file: "+ex);
    }finally {
      // Closing runs on success and failure alike; a close failure thrown here replaces any
      // exception from the loop.
      try {
        inputStream.close();
      }catch (IOException e) {
        throw new RuntimeException("Error while closing input stream: "+e);
      }
    }
    return (db_area_list);
  }
  
  public List<DB_Search_Item> read_db_search(){
	    String csvLine;
	    db_search_list.clear();
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	 
	    try {
	      while ((csvLine = br.readLine()) != null) {
	        String[] row = csvLine.split(";");	        
	        DB_Search_Item searchitem = new DB_Search_Item();
	        
	        // Columns: x;y;name;area_6;area_7;area_8;area_9;area_10;item_type;id
	        searchitem.ID = Integer.parseInt(row[9]);
	        searchitem.X = Double.parseDouble(row[0]);
	        searchitem.Y = Double.parseDouble(row[1]);
	        
	        searchitem.name = row[2];
	        
	        // Any area or type column containing an N anywhere, such as 'NULL', becomes 0 so
	        // parseInt succeeds; area columns '12;N;3' give area_6 12, area_7 0 and area_8 3.
	        if (row[3].contains("N")){row[3] = "0";}
	        if (row[4].contains("N")){row[4] = "0";}
	        if (row[5].contains("N")){row[5] = "0";}
	        if (row[6].contains("N")){row[6] = "0";}
	        if (row[7].contains("N")){row[7] = "0";}
	        if (row[8].contains("N")){row[8] = "0";}	        
	        	        
	        searchitem.area_6 = Integer.parseInt(row[3]);
	        searchitem.area_7 = Integer.parseInt(row[4]);
	        searchitem.area_8 = Integer.parseInt(row[5]);
	        searchitem.area_9 = Integer.parseInt(row[6]);
	        searchitem.area_10 = Integer.parseInt(row[7]);
	        searchitem.item_type = Integer.parseInt(row[8]);	        
	        
	        db_search_list.add(searchitem);
	      }
	    }catch (IOException ex) {
	      throw new RuntimeException("Error in reading CSV file: "+ex);
	    }finally {
	      try {
	        inputStream.close();
	      }catch (IOException e) {
	        throw new RuntimeException("Error while closing input stream: "+e);
	      }
	    }
	    return (db_search_list);
	  }
}
