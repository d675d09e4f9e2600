/*
 * Shows a title and message passed in the launching Intent as a small popup window and closes with
 * RESULT_OK. onCreate sizes the window to a fraction of the screen by screen-size class, reads the
 * KEY_MESSAGE and KEY_TITLE extras, and wires the close button to finish.
 */
package com.alnovio.offlinemaps_v4;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Dialogue extends Activity {

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    private TextView title;
    private String title_text;
    private TextView message;
    private String message_text;
    private Button dialogue_close;
    private View root;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = getLayoutInflater().inflate(R.layout.dialogue, null);
        setContentView(root);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        
        // Width is always 75% of the screen and height shrinks for larger size classes, so a
        // normal 1080x1920 screen gives an 810x864 window; a screen outside these four classes
        // keeps the layout's own size.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
        	getWindow().setLayout((int) (width * 0.75), (int) (height * 0.55));
            }
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
        	getWindow().setLayout((int) (width * 0.75), (int) (height * 0.45));
            }
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
        	getWindow().setLayout((int) (width * 0.75), (int) (height * 0.25));
            }
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
        	getWindow().setLayout((int) (width * 0.75), (int) (height * 0.25));
            }
        
        message = root.findViewById(R.id.dialouge_message); 
        title = root.findViewById(R.id.dialogue_title);
        
        // The title is read only when a message is present; without a message the activity
        // finishes at once, but finish() does not return, so the texts below are still set, to
        // null.
        if(getIntent().hasExtra(KEY_MESSAGE)){
        	message_text = getIntent().getStringExtra(KEY_MESSAGE);
        	title_text = getIntent().getStringExtra(KEY_TITLE);
        }else{
        	Intent output = new Intent();
        	setResult(RESULT_OK, output);
        	finish();
        }
        message.setText(message_text);
        title.setText(title_text);
        
        dialogue_close = root.findViewById(R.id.dialogue_close);
        // Closing always reports RESULT_OK with an empty Intent, the same result as a missing
        // message.
        dialogue_close.setOnClickListener(new View.OnClickListener()
		{
        	@Override
			public void onClick(View v) {
				Intent output = new Intent();				
				setResult(RESULT_OK, output);
				finish();
			}				
		});
    }
}
