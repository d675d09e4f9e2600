/*
 * Feeds bookmark rows to a list view: getCount and getItem read straight from the supplied list,
 * and getView fills one row per position, reusing a recycled row when one is offered. The list is
 * held by reference, not copied, so changes to it show once the view is refreshed.
 */
package com.alnovio.offlinemaps_v4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BookMark_ListItem_Adapter extends BaseAdapter{
	List<Bookmark_List_Item> BookMarkData;
	Activity activity;
	int ActivityListItem;
	
	public BookMark_ListItem_Adapter(Activity inActivity, int inActivityListItem , List<Bookmark_List_Item> inBookMarkData){		
		BookMarkData = inBookMarkData;
		activity = inActivity;
		ActivityListItem = inActivityListItem;
	}
	

	@Override
	public int getCount() {
		return BookMarkData.size();
	}

	@Override
	public Object getItem(int position) {
		return BookMarkData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the bookmark's ID; the real ID is carried in each row's hidden
		// BM_ID view.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a reused row keeps its views, and the
		// texts below overwrite whatever it showed before.
		if (convertView == null) {
	      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	      convertView = inflater.inflate(R.layout.bookmark_list_item, parent, false);	      
	    }
		
		TextView Location = convertView.findViewById(R.id.BMitem_Location);
		TextView Description = convertView.findViewById(R.id.BMitem_Description);
		TextView ID = convertView.findViewById(R.id.BM_ID);
		Bookmark_List_Item BMI = BookMarkData.get(position);
		
		Location.setText(BMI.Location);
		Description.setText("Description : " + BMI.Title);
		// A bookmark whose ID is null throws here on toString.
		ID.setText(BMI.ID.toString());
		// The ID stays in the row but hidden, so code holding the row view can still read it.
		ID.setVisibility(View.GONE);
		return convertView;
	}

}
