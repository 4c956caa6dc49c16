/*
 * Shows a help text in a title-less window with a transparent background and 90% of the screen
 * width. The text is chosen from the DESCRIPTION_TYPE string extra. Each of eight type keys maps
 * to one string resource. Any other key leaves the text view as the layout defines it.
 */
package com.renlelio.android.health;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlelio.android.R;

public class DescriptionActivity extends Activity {
	public static int DESCRIPTION_ACTIVITY = 16;
	
	private TextView mTvDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_description);
		
		WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowMgr.getDefaultDisplay();
		
		mTvDescription = (TextView) findViewById(R.id.txtDescription);
        // Width in pixels, e.g. 1080 * 0.9 = 972; the cast drops any fraction.
        int width = (int)(getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.9); //Display 사이즈의 90%
        
        getWindow().getAttributes().width = width;
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // The starting Intent must carry this extra. getExtras() returns null when there are no
        // extras, and a missing key leaves description_type null, so the equals calls below would
        // throw.
        String description_type = getIntent().getExtras().getString("DESCRIPTION_TYPE");
        
        // Keys match exactly and are case-sensitive.
        if(description_type.equals("SNACK"))
        	mTvDescription.setText(getString(R.string.snack_description));
        else if(description_type.equals("SLEEP"))
        	mTvDescription.setText(getString(R.string.record_sleep_description));
        else if(description_type.equals("DRINK"))
        	mTvDescription.setText(getString(R.string.record_drinking_water_description));
        else if(description_type.equals("EXERCISE"))
        	mTvDescription.setText(getString(R.string.record_exercise_description));
        else if(description_type.equals("SATIETY"))
        	mTvDescription.setText(getString(R.string.satiety_description));
        else if(description_type.equals("MEAL_RECORD"))
        	mTvDescription.setText(getString(R.string.meal_record_description));
        else if(description_type.equals("MEAL_PRINCIPLE"))
        	mTvDescription.setText(getString(R.string.meal_principle_observance_record_description));
        else if(description_type.equals("MEAL_TIME"))
        	mTvDescription.setText(getString(R.string.meal_time_description));
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
