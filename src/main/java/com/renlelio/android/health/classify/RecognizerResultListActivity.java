/*
 * Shows the cropped image held by the Recognizer singleton, classifies it in the background and
 * lists the guesses so the user can pick one or type a food name. onCreate sends PROGRESS_START.
 * progress runs the classifier on a worker thread, refills results on the UI thread with an extra
 * empty entry that becomes the typing row, and sends PROGRESS_END; afterProgress then refreshes
 * the list and releases the classifier. Saving asks for confirmation and may wait on storage
 * permissions, then stores the name in lastResult, sets RESULT_OK and finishes.
 */
package com.renlelio.android.health.classify;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.health.ProgressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognizerResultListActivity extends ProgressActivity implements View.OnClickListener {

	Recognizer recognizer;
	
	TextView tvNoData;
	ListView listResult;
	/**
	 * Shared with the adapter and changed only on the UI thread.
	 */
	ArrayList<Classifier.Recognition> results = new ArrayList<>();
	RecognizerResultListAdapter listResultAdapter;
	/**
	 * Character class matching any one of colon, backslash, slash, percent, asterisk, question
	 * mark, pipe, double quote, less-than or greater-than.
	 */
	static final String ILLEGAL_EXP = "[:\\\\/%*?|\"<>]";
	/**
	 * The chosen name is handed back through this static field rather than the result intent;
	 * callers read it after RESULT_OK.
	 */
	public static String lastResult = "";
	
	SharedPreferences preferences;
	
	Bitmap croppedBitmap;
	int saveFoodType;
	String saveFoodName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognizer_result_list);
		
		recognizer = Recognizer.getInstance();
		preferences = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		((ImageView)findViewById(R.id.ivPreview)).setImageBitmap(recognizer.croppedBitmap);
		
		listResult = (ListView)findViewById(R.id.listResult);
		listResultAdapter = new RecognizerResultListAdapter(this, results);
		listResult.setAdapter(listResultAdapter);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		
		croppedBitmap = recognizer.croppedBitmap;
		
		progressHandler.sendEmptyMessage(PROGRESS_START);
	}
	
	/*
	 * to reduce memory load
	 */
	Classifier classifier;
	
	@Override
	public void progress(Message msg) {
		// This catch covers only the current thread: creating the classifier and starting the
		// worker, not errors inside recognizeImage.
		try{
			if(classifier == null){
				// Created lazily on the UI thread and closed in afterProgress, so each run loads a
				// fresh classifier.
				classifier = TensorFlowImageClassifier.create();
			}
			
			// Classification runs off the UI thread. The adapter's list is changed on the UI
			// thread, and the adapter is notified when PROGRESS_END reaches the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Classifier.Recognition> found = classifier.recognizeImage(croppedBitmap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							results.clear();
							results.addAll(found);
							// This trailing Recognition is not visible, and the adapter renders it
							// as the input row for a custom name.
							results.add(new Classifier.Recognition());
							progressHandler.sendEmptyMessage(PROGRESS_END);
						}
					});
				}
			}).start();
		} catch(OutOfMemoryError e) {
			Toast.makeText(this, "메모리가 부족합니다", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}
	
	@Override
	public void afterProgress(Message msg) {
		listResultAdapter.notifyDataSetChanged();
		
		if(results.size() == 0){
			tvNoData.setVisibility(View.VISIBLE);
		}
		
		// Released after each run; progress recreates it the next time.
		classifier.close();
		classifier = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(null, 0);
	}
	
	/**
	 * On API 24 and above without both storage permissions, type and name are kept in fields and
	 * the save resumes in onRequestPermissionsResult; otherwise it completes at once.
	 */
	private void save(final int type, final String name) {
		if(Build.VERSION.SDK_INT >= 24){
			String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			if(!Recognizer.hasPermissions(this, permissions)){
				saveFoodType = type;
				saveFoodName = name;
				ActivityCompat.requestPermissions(this, permissions, 1);
				return;
			}
		}
		setAndReturn(name);
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults
	) {
		// Completes with the name kept by save, whatever the request code and grant results.
		setAndReturn(saveFoodName);
	}
	
	private void setAndReturn(String result) {
		lastResult = result;
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(null, 0);
		
		switch(v.getId()){
			case R.id.btnBack:
				if(listResultAdapter.etFoodName != null){
					((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(listResultAdapter.etFoodName.getWindowToken(), 0);
				}
				finish();
				break;
				
			case R.id.btnSave:
				// selectedIndex starts at 0, so if the user taps nothing the first result is
				// saved.
				final int type = listResultAdapter.selectedIndex;
				Classifier.Recognition result = results.get(type);
				// A recognized row saves its title; the invisible trailing row saves the text
				// typed into its input.
				if(result.isVisible()) {
					final String name = result.getTitle();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name))
							.setMessage(name + Recognizer.josa로(name) + " " + "기록하시겠습니까?")
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									preferences.edit().apply();
									save(type, name);
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.create().show();
				}
				else {
					final String name = listResultAdapter.selectedView.etFoodName.getText().toString();
					// Input such as three spaces passes this length check, but isValidFileName
					// trims it and rejects it, showing the illegal-character message.
					if(name.length() > 0){
						if(isValidFileName(name)) {
							if(listResultAdapter.etFoodName != null) {
								((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(listResultAdapter.etFoodName.getWindowToken(), 0);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.app_name))
									.setMessage(name + Recognizer.josa로(name) + " " + "기록하시겠습니까?")
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											preferences.edit().apply();
											save(-1, name);
										}
									})
									.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									})
									.create().show();
						}else{
							Toast.makeText(this, "사용하실 수 없는 문자가 있습니다.", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, "음식 이름을 입력해주세요.", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}
	
	
	/**
	 * Null or whitespace-only names fail; otherwise a name is valid only if no character from
	 * ILLEGAL_EXP occurs: "kimchi" passes, "rice/soup" fails.
	 */
	public static boolean isValidFileName(String fileName) {
		if(fileName == null || fileName.trim().length() <= 0) return false;
		
		Pattern pattern = Pattern.compile(ILLEGAL_EXP);
		Matcher m = pattern.matcher(fileName);
		return !m.find();
	}
}
