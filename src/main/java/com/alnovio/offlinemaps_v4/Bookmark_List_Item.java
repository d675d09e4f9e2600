/*
 * Holds one bookmark row; the adapter shows Location, Title and ID.
 */
package com.alnovio.offlinemaps_v4;

public class Bookmark_List_Item {
	String Location;
	String Lat;
	String Long;
	String Title;
	Integer ID;
}
