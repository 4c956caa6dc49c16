/*
 * One row of the recognition result list, with a name label, a value label and an input for a
 * custom food name. init binds the children and routes row clicks, input clicks and input focus to
 * the same listener, which the adapter uses to select the row.
 */
package com.renlelio.android.health.classify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;

public class RecognizerResultItem extends RelativeLayout{
	
	TextView tvResultItemName;
	TextView tvResultItemValue;
	RelativeLayout rlBack;
	EditText etFoodName;
	/**
	 * Row position, set by the adapter on each bind, so the shared click listener knows which
	 * entry was tapped.
	 */
	public int index;

	public RecognizerResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Call only after inflation, since it looks up children; the adapter calls it on every bind,
	 * which replaces the earlier listeners.
	 */
	public RecognizerResultItem init(
			final RecognizerResultListActivity context,
			OnClickListener onClickListener
	) {
		tvResultItemName = (TextView)findViewById(R.id.tvResultItemName);
		tvResultItemValue = (TextView)findViewById(R.id.tvResultItemValue);
		etFoodName = (EditText)findViewById(R.id.etFoodName);
		rlBack = (RelativeLayout)findViewById(R.id.rlBack);
		setOnClickListener(onClickListener);
		etFoodName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Gaining focus selects this row before the keyboard is forced up for the
					// focused view.
					callOnClick();
					
					/* 키보드 올리기 */
    				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(context.getCurrentFocus(),InputMethodManager.SHOW_FORCED);
				}
			}
		});
		etFoodName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callOnClick();
			}
		});
		return this;
	}
	
}
