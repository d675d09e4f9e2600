/*
 * One searchable place, parsed by CSVFile.read_db_search and written by Device_db_search into
 * device_db_searchable_items.
 */
package com.alnovio.offlinemaps_v4;

public class DB_Search_Item{
		public Double X;
	    public Double Y;
	    public String name;
	    
	    public Integer ID;
	    public Integer area_6;
	    public Integer area_7;
	    public Integer area_8;
	    public Integer area_9;
	    public Integer area_10;
	    public Integer item_type;
	    }
