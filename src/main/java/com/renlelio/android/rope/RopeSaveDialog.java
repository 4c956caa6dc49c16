/*
 * Shows a finished jump rope session's time, count and calories and lets the user add a short
 * comment before saving. Saving writes the record through DBHelper and marks the fragment saved.
 * Depending on the user's settings, it then starts a server sync and inserts a Google Fit session
 * on a background task. Finally it clears the fragment and closes. The close button dismisses
 * without touching the fragment.
 */
package com.renlelio.android.rope;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class RopeSaveDialog extends Dialog implements View.OnClickListener {

	RopeFragment fragment;

	/**
	 * Elapsed time in milliseconds, as the divisions in onCreate and the save path treat it.
	 */
	long time;
	int count;
	int kcal;
	String email;

	View btnClose;
	View btnSave;

	CustomToast customToast ;

	TextView textTime;
	TextView textCount;
	TextView textKcal;
	EditText editComment;

	public RopeSaveDialog() {
		super(null);
	}

	public RopeSaveDialog(RopeFragment fragment, long time, int count, int kcal, String email) {
		super(fragment.getContext(), android.R.style.Theme);

		this.fragment = fragment;
		this.time = time;
		this.count = count;
		this.kcal = kcal;
		this.email = email;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rope_save_dialog);

		// ms holds the seconds part, s the minutes part and h the whole hours; for example
		// 3,725,000 gives h 1, s 2 and ms 5, shown as 01:02:05, while under an hour only minutes
		// and seconds appear.
		final int ms = (int) (time / 1000) % 60;
		final int s = (int) (time / (1000 * 60)) % 60;
		final int h = (int) (time / (1000 * 60 * 60));
		final String c = count + "";
		final String k = kcal + "";

		String strTime = "";

		textTime = (TextView)findViewById(R.id.textTime);
		textCount = (TextView)findViewById(R.id.textCount);
		textKcal = (TextView)findViewById(R.id.textKcal);

		if (h > 0) {
			strTime += (h < 10 ? "0" : "") + h + ":";
		}
		strTime += (s < 10 ? "0" : "") + s + ":";
		strTime += (ms < 10 ? "0" : "") + ms;
		textTime.setText(strTime);

		// Values of 1000 or more get a comma before the last three digits, so 12345 shows as
		// 12,345.
		textCount.setText(count >= 1000 ? (count / 1000) + "," + c.substring(c.length() - 3, c.length()) : c);
		textKcal.setText(kcal >= 1000 ? (kcal / 1000) + "," + k.substring(k.length() - 3, k.length()) : k);

		editComment = (EditText)findViewById(R.id.editComment);

		//길이 제한, 이모지 입력 차단 필터
		editComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34), filterNotImoticon});



		btnClose = findViewById(R.id.btnClose);
		btnSave = findViewById(R.id.btnSave);

		btnClose.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		customToast = new CustomToast(getContext());

		// The background has no case in onClick, so tapping it leaves the dialog open.
		findViewById(R.id.dialogBackground).setOnClickListener(this);
	}

	/**
	 * Runs after the 34-character length filter. If any character in the typed chunk is a UTF-16
	 * surrogate, as emoji outside the basic plane are, the whole chunk is replaced with nothing;
	 * otherwise it is kept unchanged.
	 */
	public InputFilter filterNotImoticon  = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern.compile("^[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힣/~!@#$%^&*()-_=+<>,.;:{}]+$");
			char[] chars = source.toString().toCharArray();
			// 서로게이트 문자(이모지 등)가 있으면 입력 거부
			for(char c : chars) {
				if(c >= 0xD800 && c <= 0xDBFF || c >= 0xDC00 && c <= 0xDFFF)
					return "";
			}
			return source;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				dismiss();
				break;
			case R.id.btnSave:
				// The record is stored with time in seconds as a double, so 3,725,000 ms becomes
				// 3725.0.
				DBHelper.useData(getContext()).insertMeasureRope((double) time / 1000, count, kcal, editComment.getText().toString(), email);
				fragment.isSaved = true;

				customToast.show(getContext().getString(R.string.save_success), Toast.LENGTH_SHORT, "warning");

				if (fragment.getSEApplication().getSettingInfo().isOnline()) {
					DataSyncService.getInstance().start(MainActivity.getInstance(), fragment.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
						@Override
						public void onResult(boolean isSuccess) {
							Log.e("RopeSaveDialog", "줄넘기 데이터 저장 동기화 isSuccess = " + isSuccess);
						}
					});
				}
				if (fragment.getSEApplication().getSettingInfo().isGoogleFit())
					new InsertAndVerifySessionTask().execute((int) time / 1000, count, (float) kcal);
				// The task was already handed the dialog's own values, so clearing the fragment
				// here does not change what is sent to Google Fit.
				fragment.clear();
				dismiss();
				break;
		}
	}


	/**
	 * Expects params as Integer seconds, Integer count and Float calories, in that order; it waits
	 * up to one minute for the insert on the worker thread and only logs the outcome.
	 */
	public class InsertAndVerifySessionTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Call the API to insert the session
			SessionInsertRequest insertRequest = MainActivity.getInstance().getGoogleFit().insertJumpRope((Integer) params[0], (Integer) params[1], (Float) params[2]);

			com.google.android.gms.common.api.Status insertStatus =
					Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), insertRequest)
							.await(1, TimeUnit.MINUTES);

			// Verify that the session was inserted
			if (!insertStatus.isSuccess()) {
				Log.i("InsertTask", "There was a problem inserting the session: " +
						insertStatus.getStatusMessage());
				return null;
			}

			Log.i("InsertTask", "Session insert was successful!");
			return null;
		}
	}

}
