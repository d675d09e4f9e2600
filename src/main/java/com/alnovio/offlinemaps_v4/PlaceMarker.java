package com.alnovio.offlinemaps_v4;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

// marker that remembers the id of its bookmark
public class PlaceMarker extends Marker {
	
    private int bookmarkid;
	public PlaceMarker(MapView mapView) {
		super(mapView);
	}
	
	public int getBookmarkid() {
		return bookmarkid;
	}
	public void setBookmarkid(int bookmarkid) {
		this.bookmarkid = bookmarkid;
	}


}
