/*
 * Adapts the classifier results to RecognizerResultItem rows and keeps a single selection. Each
 * bind re-runs init with this adapter as the click listener, so a tap on a row or its input
 * reaches onClick, which hides the keyboard and calls select to move the highlight. Recognized
 * entries show a rank, a title and a percentage. The invisible entry shows a text input, exposed
 * in etFoodName so the activity can hide the keyboard from it.
 */
package com.renlelio.android.health.classify;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.renlelio.android.R;

import java.util.ArrayList;
import java.util.List;

public class RecognizerResultListAdapter extends ArrayAdapter<Classifier.Recognition> implements View.OnClickListener{
	private RecognizerResultListActivity activity;
	private int mResourceId;
	private LayoutInflater mInflater;
	private ArrayList<Classifier.Recognition> resultList;
	/**
	 * The highlighted row; its index mirrors selectedIndex, which starts at 0, so the first row
	 * begins selected.
	 */
	public RecognizerResultItem selectedView;
	public int selectedIndex;
	public EditText etFoodName;
	
	private List<RecognizerResultItem> viewList = new ArrayList<>();
	
	public RecognizerResultListAdapter(Activity context, ArrayList<Classifier.Recognition> resultList) {
		this(context, R.layout.item_recognizer_result, resultList);
		
		this.activity = (RecognizerResultListActivity) context;
	}
		
	public RecognizerResultListAdapter(Activity context, int resource,ArrayList<Classifier.Recognition> resultList) {
		super(context, resource, resultList);
		
		this.activity = (RecognizerResultListActivity) context;
		this.mResourceId = resource;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultList = resultList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Classifier.Recognition result = resultList.get(position);
		
		RecognizerResultItem view;
		
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			// init runs on fresh and recycled rows alike, finding the children again and
			// re-attaching listeners.
			viewList.add((view = ((RecognizerResultItem) convertView).init(activity, this)));
		}
		else {
			 view = ((RecognizerResultItem) convertView).init(activity, this);
		}
		
		/* 눌렸을 때의 대상을 구하기 위해 */
		view.index = position;

		if(result.isVisible()){
			view.tvResultItemName.setText((position + 1) + ". " + result.getTitle());
			// Weight is shown as a truncated whole percent: 0.8765 scales to 876, then integer
			// division by 10 gives 87, so the label reads "87%".
			view.tvResultItemValue.setText(((((int)((result.weight) * 1000))) / 10 + "%"));
			
			view.etFoodName.setVisibility(View.GONE);
		}else{
			view.tvResultItemName.setText("");
			view.tvResultItemValue.setText("");
			
			view.etFoodName.setVisibility(View.VISIBLE);
			etFoodName = view.etFoodName;
		}
		
		// Selection is tracked by position, so a recycled view is highlighted only when it is
		// bound to selectedIndex.
		if(position == selectedIndex){
			/* 선택한 상태 */
			selectedView = view;
			view.tvResultItemName.setTextColor(0xFFF34C4C);
			view.etFoodName.setTextColor(0xFFF34C4C);
		}else{
			view.tvResultItemName.setTextColor(0xFF745E56);
			view.etFoodName.setTextColor(0xFF745E56);
			view.etFoodName.clearFocus();
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
		RecognizerResultItem recognizerResultItem = (RecognizerResultItem)view;
		
		// Tapping the selected row again does nothing, so its typed text is not cleared.
		if(recognizerResultItem == selectedView) return;
		
		/* 다른 텍스트를 눌렀을 때 숨김 */
		View focused = activity.getCurrentFocus();
		if(focused != null) {
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		
		select((RecognizerResultItem) view);
	}

	/**
	 * The previous row loses its highlight and typed text, and its input stops taking focus. Only
	 * the newly selected input row can be focused, which ties typing to the selection.
	 */
	public void select(RecognizerResultItem view) {
		if(selectedView != null){
			selectedView.tvResultItemName.setTextColor(0xFF745E56);
			selectedView.etFoodName.setTextColor(0xFF745E56);
			selectedView.etFoodName.setText("");
			
			if(selectedView.etFoodName.getVisibility() == View.VISIBLE){
				selectedView.etFoodName.setFocusableInTouchMode(false);
				selectedView.etFoodName.setFocusable(false);
			}
		}

		selectedView = view;
		selectedIndex = selectedView.index;
		
		selectedView.tvResultItemName.setTextColor(0xFFF34C4C);
		selectedView.etFoodName.setTextColor(0xFFF34C4C);

		if(selectedView.etFoodName.getVisibility() == View.VISIBLE) {
			selectedView.etFoodName.setFocusableInTouchMode(true);
			selectedView.etFoodName.setFocusable(true);
		}
	}
}
