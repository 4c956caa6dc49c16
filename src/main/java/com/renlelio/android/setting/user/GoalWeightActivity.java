/*
 * Lets the user view and edit a weight goal: start weight and date, goal weight and date, a weekly
 * lose/keep/gain rate, and an on/off switch. initViews wires each row to a picker dialog, reads
 * the current weight from the WEIGHT intent extra, then calls setValues to fill the text views
 * (shown in lb when that is the weight unit) and enable to style the rows. The dialogs write both
 * the visible text and a cloned GoalWeightInfo, and confirming a goal weight chains into the
 * goal-date and weekly-rate dialogs. save reads the displayed texts back, converts lb values,
 * stores the goal locally, posts it to the server when online and closes the screen.
 */
package com.renlelio.android.setting.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.GoalWeight;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * The text views are the working state: save parses the weights, dates and weekly-way label back
 * out of them, so every handler that changes a value must also update its text view.
 */
public class GoalWeightActivity extends BasicActivity {
	private static final String TAG = "GoalWeightActivity";
	/**
	 * Compared as strings against SettingInfo.getYjYeobu() to choose the coaching banner
	 * background.
	 */
	public static final int YJ_ENABLES = 1;
	public static final int YJ_DISABLES = 0;
	/**
	 * A progress week equal to this value, as a string, means no coaching banner text is set.
	 */
	public static final int NO_PROGRESS_WEEK = 0;
	private UserInfo mUserInfo;
	private SettingInfo mSettingInfo;
	/**
	 * Holds the value returned by clone() on the application's goal; edits go here, and save hands
	 * it to bindGoalWeightInfo.
	 */
	private GoalWeightInfo mGoalWeightInfo;
	/**
	 * Order matters: enable gives the last entry the end background and every earlier one the
	 * middle background.
	 */
	private LinearLayout[] mLlArr;
	private ImageButton mBtnEnable;
	private LinearLayout mLlStartWeight, mLlStartDate, mLlGoalWeight,
			mLlGoalDate,mLlGoalWeek;
	private TextView mTvStartWeight, mTvStartUnit, mTvStartDate,
			mTvGoalWeight, mTvGoalUnit, mTvGoalDate, mTvWeekWay, mTvWeek,
			mTvWeekUnit;
	private RelativeLayout mRlGoalWeight;
	private TextView mTvProgressWeek;
	/**
	 * Set by setValues in the display unit, lb or kg, not necessarily the stored unit.
	 */
	private float mStartWeight;
	/**
	 * Set when the goal-weight row is tapped; tells the goal-date callback to derive the weekly
	 * way and rate and open the week dialog, then cleared in that callback.
	 */
	private boolean mAuto;
	/**
	 * Comes from the WEIGHT intent extra; setValues converts it in place to lb when that unit is
	 * selected and uses it as the fallback start and goal weight.
	 */
	private float mLastWeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goalweight);
		initViews();
		// When the application has no email, the stored EMAIL preference is used, with a "#"
		// appended if it lacks one.
		String userId = getSEApplication().getUserInfo().getEmail();
		if (userId == null) {
			userId = Preferences.getString(this, "EMAIL");
			if (!userId.contains("#")) {
				userId = userId + "#";
			}
		}
		// The cursor is closed right after the first row is checked, so nothing read from it stays
		// available.
		Cursor data = DBHelper.useData(this).selectLastData("WEIGHT", userId);
		if (data.getCount() > 0) {
			data.moveToFirst();
			data.getFloat(0);
		}
		data.close();
	}

	private void initViews() {

		mUserInfo = getSEApplication().getUserInfo();
		// initViews also reads the WEIGHT extra and calls setValues and enable at its end, so all
		// views and listeners must be bound before that point.
		mGoalWeightInfo = getSEApplication().getGoalWeightInfo().clone();
		mSettingInfo = getSEApplication().getSettingInfo();
		log(TAG, mGoalWeightInfo.toString());
		log(TAG, mUserInfo.toString());
		mBtnEnable = (ImageButton) findViewById(R.id.btnEnable);
		mTvStartWeight = (TextView) findViewById(R.id.textStartWeight);
		mTvStartUnit = (TextView) findViewById(R.id.textStartUnit);
		mTvStartDate = (TextView) findViewById(R.id.textStartDate);
		mTvGoalWeight = (TextView) findViewById(R.id.textGoalWeight);
		mTvGoalUnit = (TextView) findViewById(R.id.textGoalUnit);
		mTvGoalDate = (TextView) findViewById(R.id.textGoalDate);
		mTvWeekWay = (TextView) findViewById(R.id.textWeekWay);
		mTvWeek = (TextView) findViewById(R.id.textWeek);
		mTvWeekUnit = (TextView) findViewById(R.id.textWeekUnit);
		mLlStartWeight = (LinearLayout) findViewById(R.id.llStartWeight);
		mLlStartDate = (LinearLayout) findViewById(R.id.llStartDate);
		mLlGoalWeight = (LinearLayout) findViewById(R.id.llGoalWeight);
		mLlGoalDate = (LinearLayout) findViewById(R.id.llGoalDate);
		mLlGoalWeek = (LinearLayout) findViewById(R.id.llGoalWeek);
		mRlGoalWeight = (RelativeLayout) findViewById(R.id.rlGoalWeight);

		mLlArr = new LinearLayout[] { mLlStartWeight, mLlStartDate,
				mLlGoalWeight, mLlGoalDate, mLlGoalWeek };
		// 체중목표 제목 소개
		mTvProgressWeek = (TextView) findViewById(R.id.tvProgressWeek);
		// 요양여부에 따라 진행주차 배너 표시
		if (getSEApplication().getSettingInfo().getYjYeobu() != null
				&& getSEApplication().getSettingInfo().getProgressWeek() != null) {
			// Both branches need a progress week other than "0"; a yjYeobu of "0" picks the false
			// banner, "1" the true banner, and any other value leaves the default background and
			// text.
			if (getSEApplication().getSettingInfo().getYjYeobu()
					.equals(String.valueOf(YJ_DISABLES))
					&& !getSEApplication().getSettingInfo().getProgressWeek()
							.equals(String.valueOf(NO_PROGRESS_WEEK))) {
				mRlGoalWeight.setBackgroundResource(R.drawable.banner_tok_yj_false);
				mTvProgressWeek.setText("12주중 "
						+ getSEApplication().getSettingInfo().getProgressWeek()
						+ "주차" + "\n" + "건강코칭 서비스 진행중입니다.");
			} else if (getSEApplication().getSettingInfo().getYjYeobu()
					.equals(String.valueOf(YJ_ENABLES))
					&& !getSEApplication().getSettingInfo().getProgressWeek()
							.equals(String.valueOf(NO_PROGRESS_WEEK))) {
				mRlGoalWeight.setBackgroundResource(R.drawable.banner_tok_yj_true);
				mTvProgressWeek.setText("12주중 "
						+ getSEApplication().getSettingInfo().getProgressWeek()
						+ "주차" + "\n" + "건강코칭 서비스 진행중입니다.");
			}
		}
		mRlGoalWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests get a login alert and non-ONLINE users an online-only alert; only
				// logged-in online users reach PayWebActivity.
				if (getSEApplication().getUserInfo().getEmail().equals("guest")) {
					alert(getString(R.string.app_name), getString(R.string.login_required));
				} else if (getSEApplication().getUserInfo().getUserType() != UserType.ONLINE) {
					alert(getString(R.string.app_name), getString(R.string.online_user_required));
				} else {
					startActivity(PayWebActivity.class);
				}

			}
		});

		mBtnEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the current enable flag, so each tap flips it.
				enable(!v.isSelected());
			}
		});

		mLlStartWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG,
						"mTvStartWeight = "
								+ mTvStartWeight.getText().toString());
				// Splits the displayed weight into whole and tenths parts, for example "72.5"
				// gives 72 and 5; a comma decimal separator from String.format is first turned
				// into a dot, and the text must contain a fractional part, which the "%.1f"
				// formatting always provides.
				String[] weight = mTvStartWeight.getText().toString()
						.replace(",", ".").split("[.]");
				final RelativeLayout layout = CommonUtils.getViewForUnit(
						GoalWeightActivity.this, mSettingInfo.getWeightUnit(),
						Integer.parseInt(weight[0]),
						Integer.parseInt(weight[1]));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GoalWeightActivity.this);

				builder.setTitle(R.string.weight)
						.setView(layout)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NumberPicker numLeft = (NumberPicker) layout
												.findViewById(R.id.numLeft);
										NumberPicker numRight = (NumberPicker) layout
												.findViewById(R.id.numRight);
										// Rebuilds the weight from the two pickers: left 72 and
										// right 5 give 72 + 5/10 = 72.5.
										float weight = (float) (numLeft
												.getValue() + numRight
												.getValue() / 10f);
										// The text view keeps the value in the display unit, while
										// the goal object receives the lbToKg result when the unit
										// is lb.
										if (mSettingInfo.getWeightUnit().equals(
												"lb")) {
											mGoalWeightInfo
													.setStartWeight(CommonUtils
															.lbToKg(weight));
										} else {
											mGoalWeightInfo
													.setStartWeight(weight);
										}
										mTvStartWeight.setText(String.format(
												"%.1f", weight));
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
			}
		});

		mLlStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expects the start date text in year-month-day form; the DatePicker month is
				// zero-based, hence the minus one below.
				String[] date = mTvStartDate.getText().toString().split("-");
				DatePickerDialog dpd = new DatePickerDialog(
						GoalWeightActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int monthOfYear, int dayOfMonth) {
								// The date is applied only while the picker is on screen.
								if (datePicker.isShown()) {
									final NumberFormat numberFormat = new DecimalFormat(
											"00");
									// Adds one to the zero-based month and pads month and day to
									// two digits, so month index 2 and day 7 become "03" and "07".
									String date = "" + year + "-"
											+ numberFormat.format(monthOfYear + 1) + "-" + numberFormat.format(dayOfMonth);
									mTvStartDate.setText(date);
									mGoalWeightInfo.setStartDate(date);
								}
							}

						}, Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer
								.parseInt(date[2]));
				try {
					// Start dates are capped at now; if that call throws, the cap is moved one day
					// ahead instead.
					dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
				} catch (Exception e) {
					dpd.getDatePicker().setMaxDate(
							System.currentTimeMillis() + 86400000);
				}
				dpd.show();
			}
		});

		mLlGoalWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this edit so that confirming the weight runs the goal-date and weekly-rate
				// steps automatically.
				mAuto = true;
				String[] weight = mTvGoalWeight.getText().toString()
						.replace(",", ".").split("[.]");
				final RelativeLayout layout = CommonUtils.getViewForUnit(
						GoalWeightActivity.this, mSettingInfo.getWeightUnit(),
						Integer.parseInt(weight[0]),
						Integer.parseInt(weight[1]));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GoalWeightActivity.this);

				builder.setTitle(R.string.weight)
						.setView(layout)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NumberPicker numLeft = (NumberPicker) layout
												.findViewById(R.id.numLeft);
										NumberPicker numRight = (NumberPicker) layout
												.findViewById(R.id.numRight);
										float weight = (float) (numLeft
												.getValue() + numRight
												.getValue() / 10f);
										if (mSettingInfo.getWeightUnit().equals(
												"lb")) {
											mGoalWeightInfo
													.setGoalWeight(CommonUtils
															.lbToKg(weight));
										} else {
											mGoalWeightInfo
													.setGoalWeight(weight);
										}

										mTvGoalWeight.setText(String.format(
												"%.1f", weight));
										// Opens the goal-date dialog right away; its callback sees
										// mAuto and then opens the week dialog, so one goal-weight
										// edit walks through all three pickers.
										mLlGoalDate.performClick();

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
			}
		});

		mLlGoalDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts on today unless the current goal date parses and is not in the
				// past; on a parse error the today value is kept.
				String[] date = CommonUtils.convertDateStr(
						System.currentTimeMillis()).split("-");
				String _date = mTvGoalDate.getText().toString();
				try {
					long d = FastDateFormat.getInstance("yyyy-MM-dd")
							.parse(_date).getTime();
					if (d < System.currentTimeMillis()) {
						date = CommonUtils.convertDateStr(
								System.currentTimeMillis()).split("-");
					} else {
						date = mTvGoalDate.getText().toString().split("-");
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				DatePickerDialog dpd = new DatePickerDialog(
						GoalWeightActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int monthOfYear, int dayOfMonth) {
								if (datePicker.isShown()) {
									final NumberFormat numberFormat = new DecimalFormat(
											"00");
									String date = "" + year + "-"
											+ numberFormat.format(monthOfYear + 1) + "-" + numberFormat.format(dayOfMonth);
									mTvGoalDate.setText(date);
									mGoalWeightInfo.setGoalDate(date);
									// dif is goal minus start in display units: 70.0 goal against
									// 72.5 start gives -2.5, which selects lose; zero selects
									// stable and hides the rate views.
									if (mAuto) {
										final float dif = Float.parseFloat(mTvGoalWeight
												.getText().toString().replace(",", "."))
												- Float.parseFloat(mTvStartWeight
														.getText().toString()
														.replace(",", "."));
										log("dif", dif + "");

										if (dif > 0) {
											mTvWeekWay
													.setText(getString(R.string.gain));
											mTvWeek.setVisibility(View.VISIBLE);
											mTvWeekUnit
													.setVisibility(View.VISIBLE);
										} else if (dif == 0) {
											mTvWeekWay
													.setText(getString(R.string.remain_stable));
											mTvWeek.setVisibility(View.GONE);
											mTvWeekUnit.setVisibility(View.GONE);
										} else {
											mTvWeekWay
													.setText(getString(R.string.lose));
											mTvWeek.setVisibility(View.VISIBLE);
											mTvWeekUnit
													.setVisibility(View.VISIBLE);
										}

										// The default weekly rate is reset on every automatic
										// pass: 0.4 for lb, 0.2 otherwise, before the week dialog
										// opens on top.
										if (mSettingInfo.getWeightUnit()
												.equals("lb")) {
											mTvWeek.setText("0.4");
										} else {
											mTvWeek.setText("0.2");
										}

										mLlGoalWeek.performClick();
									}
								}
								// Cleared whatever the branch, so later manual goal-date picks do
								// not change the weekly way or rate.
								mAuto = false;
							}

						}, Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer
								.parseInt(date[2]));
				try {
					// Goal dates cannot be earlier than now; if that call throws, the minimum
					// becomes one day ahead.
					dpd.getDatePicker().setMinDate(
							System.currentTimeMillis());
				} catch (Exception e) {
					dpd.getDatePicker().setMinDate(
							System.currentTimeMillis() + 86400000);
				}
				dpd.show();
			}
		});

		mLlGoalWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeekDialog();
			}
		});

		findViewById(R.id.btnConfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Any exception from save, such as a number parse failure on a weight
							// text, is caught here and shown as a warning toast instead of closing
							// the screen.
							save();
						} catch (Exception e) {
							e.printStackTrace();
							customToast.show("저장 과정에 문제가 발생했습니다.",
									Toast.LENGTH_LONG, "warning");
						}
					}
				});

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// The caller must supply a WEIGHT string extra; it is read before setValues because
		// setValues falls back to it for empty weights.
		mLastWeight = Float.parseFloat(getIntent().getStringExtra("WEIGHT")
				.replace(",", "."));
		setValues();
		// Runs after setValues so the styling covers the values just filled in.
		enable(mGoalWeightInfo.isEnable());
	}

	/**
	 * Returns whole days from now until midnight of setDate, truncated toward zero: at noon,
	 * tomorrow's date is 12 hours away and gives 0, the day after gives 1; a parse failure returns
	 * 0.
	 */
	private int calcDiffDate(final String setDate) {
		long difDate = 0;
		try {
			Calendar setCal = Calendar.getInstance();
			final Date _setDate = FastDateFormat.getInstance("yyyy-MM-dd")
					.parse(setDate);
			setCal.setTime(_setDate);
			final long time = setCal.getTimeInMillis();
			final long now = System.currentTimeMillis();

			difDate = (time - now) / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) difDate;
	}

	private void showWeekDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_goalweek, null);
		final Spinner spinWay = (Spinner) layout.findViewById(R.id.spinWay);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.spin_week_way, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWay.setAdapter(adapter);
		// Preselects the way spinner by matching the label against these literal texts; if none
		// matches, the spinner keeps its default first item.
		String way = mTvWeekWay.getText().toString();
		if (way.equals("감소")) {
			spinWay.setSelection(0);
		} else if (way.equals("유지")) {
			spinWay.setSelection(1);
		} else if (way.equals("증가")) {
			spinWay.setSelection(2);
		}

		final Spinner spinWeight = (Spinner) layout
				.findViewById(R.id.spinWeight);
		if (mSettingInfo.getWeightUnit().equals("lb")) {
			adapter = ArrayAdapter.createFromResource(this, R.array.spin_week_lb,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinWeight.setAdapter(adapter);
			// For lb the index is the rate divided by 0.43, truncated, then one less when above
			// zero: "0.4" gives 0.93, so index 0, and "0.9" gives 2, so index 1.
			int select = (int) (Float.parseFloat(mTvWeek.getText().toString()
					.replace(",", ".")) / 0.43f);
			spinWeight.setSelection(select > 0 ? select - 1 : select);
		} else {
			adapter = ArrayAdapter.createFromResource(this, R.array.spin_week_kg,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinWeight.setAdapter(adapter);
			// For kg, "0.2" divided by 0.2 gives 1, so index 0, and "0.4" gives 2, so index 1; the
			// result assumes the array steps by 0.2.
			int select = (int) (Float.parseFloat(mTvWeek.getText().toString()
					.replace(",", ".")) / 0.2f);
			spinWeight.setSelection(select > 0 ? select - 1 : select);
		}

		spinWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 is the stable choice, which has no weekly amount, so the amount
				// spinner is hidden but keeps its space.
				if (position == 1) {
					spinWeight.setVisibility(View.INVISIBLE);
				} else {
					spinWeight.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.this_week))
				.setView(layout)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Spinner position plus one gives the stored weekWay codes 1 lose,
								// 2 stable, 3 gain, which setValues and save also use.
								mGoalWeightInfo.setWeekWay(spinWay
										.getSelectedItemPosition() + 1);
								mTvWeekWay.setText((String) spinWay
										.getSelectedItem());
								// The rate views are hidden for stable and shown otherwise,
								// matching what setValues does for way 2.
								if (spinWay.getSelectedItemPosition() == 1) {
									mTvWeek.setVisibility(View.GONE);
									mTvWeekUnit.setVisibility(View.GONE);
								} else {
									mTvWeek.setVisibility(View.VISIBLE);
									mTvWeekUnit.setVisibility(View.VISIBLE);
								}
								String weight = (String) spinWeight
										.getSelectedItem();
								// Keeps only the text before the first space of the selected item
								// as the rate, so the display unit text is dropped.
								weight = weight.split(" ")[0];
								mTvWeek.setText(weight);

							}
						}).create().show();
	}

	/**
	 * Fills every text view from mGoalWeightInfo, replacing missing values with defaults: the last
	 * weight for weights of zero or less and today for null dates.
	 */
	private void setValues() {
		mStartWeight = mGoalWeightInfo.getStartWeight();
		String startDate = mGoalWeightInfo.getStartDate();
		float goalWeight = mGoalWeightInfo.getGoalWeight();
		String goalDate = mGoalWeightInfo.getGoalDate();
		int weekWay = mGoalWeightInfo.getWeekWay();
		float weekWeight = mGoalWeightInfo.getWeekWeight();

		if (mSettingInfo.getWeightUnit().equals("lb")) {
			mStartWeight = CommonUtils.kgToLb(mStartWeight);
			goalWeight = CommonUtils.kgToLb(goalWeight);
			// mLastWeight itself is overwritten with the converted value, so after this call it is
			// in the display unit.
			mLastWeight = CommonUtils.kgToLb(mLastWeight);
			weekWeight = CommonUtils.kgToLb(weekWeight);
		}
		// A start weight of zero or less counts as unset and shows the current weight instead.
		if (mStartWeight <= 0) {
			mStartWeight = mLastWeight;
		}
		mTvStartWeight.setText(String.format("%.1f", mStartWeight));
		if (goalWeight > 0) {
			mTvGoalWeight.setText(String.format("%.1f", goalWeight));
		} else {
			mTvGoalWeight.setText(String.format("%.1f", mLastWeight));
		}
		mTvStartUnit.setText(mSettingInfo.getWeightUnit());
		mTvGoalUnit.setText(mSettingInfo.getWeightUnit());
		if (startDate != null) {
			mTvStartDate.setText(startDate);
		} else {
			mTvStartDate.setText(CommonUtils
					.convertDateStr(System.currentTimeMillis()));
		}
		if (goalDate != null) {
			mTvGoalDate.setText(goalDate);
		} else {
			mTvGoalDate.setText(CommonUtils
					.convertDateStr(System.currentTimeMillis()));
		}

		// Way 0 or 2 shows stable and hides the rate views; ways 1 and 3 only change the label and
		// leave visibility as it is.
		switch (weekWay) {
		case 0: // 기록 없을 때
		case 2: // 유지
			mTvWeekWay.setText(getString(R.string.remain_stable));
			mTvWeek.setVisibility(View.GONE);
			mTvWeekUnit.setVisibility(View.GONE);
			break;

		case 1:
			mTvWeekWay.setText(getString(R.string.lose));
			break;

		case 3:
			mTvWeekWay.setText(getString(R.string.gain));
			break;
		}
		// The rate is written even when hidden, so save can always parse a number from it.
		mTvWeek.setText(String.format("%.1f", weekWeight));
		mTvWeekUnit.setText(mSettingInfo.getWeightUnit());
	}

	/**
	 * Takes every value from the text views rather than the dialog results, so display state and
	 * saved state match; a weekly-way label that matches none of the three strings keeps the
	 * earlier weekWay.
	 */
	private void save() throws Exception {
		mGoalWeightInfo.setEmail(mUserInfo.getEmail());
		final String way = mTvWeekWay.getText().toString();
		if (way.equals(getString(R.string.lose))) {
			mGoalWeightInfo.setWeekWay(1);
		} else if (way.equals(getString(R.string.remain_stable))) {
			mGoalWeightInfo.setWeekWay(2);
		} else if (way.equals(getString(R.string.gain))) {
			mGoalWeightInfo.setWeekWay(3);
		}

		// Display values in lb are converted with lbToKg so both branches store the same unit the
		// dialogs use.
		if (mSettingInfo.getWeightUnit().equals("lb")) {
			mGoalWeightInfo.setStartWeight(CommonUtils.lbToKg(Float
					.valueOf(mTvStartWeight.getText().toString()
							.replace(",", "."))));
			mGoalWeightInfo.setGoalWeight(CommonUtils.lbToKg(Float
					.parseFloat(mTvGoalWeight.getText().toString()
							.replace(",", "."))));
			mGoalWeightInfo.setWeekWeight(CommonUtils.lbToKg(Float
					.parseFloat(mTvWeek.getText().toString()
							.replace(",", "."))));
		} else {
			mGoalWeightInfo.setStartWeight(Float.valueOf(mTvStartWeight
					.getText().toString().replace(",", ".")));
			mGoalWeightInfo
					.setGoalWeight(Float.parseFloat(mTvGoalWeight.getText()
							.toString().replace(",", ".")));
			mGoalWeightInfo.setWeekWeight(Float.parseFloat(mTvWeek.getText()
					.toString().replace(",", ".")));
		}

		mGoalWeightInfo.setStartDate(mTvStartDate.getText().toString());
		mGoalWeightInfo.setGoalDate(mTvGoalDate.getText().toString());
		// Stamps the moment of saving with date and time, unlike the start and goal dates, which
		// stay date-only.
		mGoalWeightInfo.setSetDate(CommonUtils
				.convertDateTimeStr(System.currentTimeMillis()));

		// insert GoalWeightInfo
		DBHelper.useGoal(this).insertGoalWeight(mGoalWeightInfo);
		// The goal is written to the database and bound to the application before any network
		// call, so it is kept locally whatever the server reply.
		getSEApplication().bindGoalWeightInfo(mGoalWeightInfo);

		// goal
		if (getSEApplication().getSettingInfo().isOnline()) {
			// The server copy uses the email with its "#" marker removed via removeSharp and the
			// same fields saved locally.
			GoalWeight goal = new GoalWeight();
			goal.setEmail(CommonUtils.removeSharp(mGoalWeightInfo.getEmail()));
			goal.setEnable(mGoalWeightInfo.getEnable());
			goal.setGoalDate(mGoalWeightInfo.getGoalDate());
			goal.setGoalWeight(mGoalWeightInfo.getGoalWeight());
			goal.setSetDate(mGoalWeightInfo.getSetDate());
			goal.setStartDate(mGoalWeightInfo.getStartDate());
			goal.setStartWeight(mGoalWeightInfo.getStartWeight());
			goal.setWeekWay(mGoalWeightInfo.getWeekWay());
			goal.setWeekWeight(mGoalWeightInfo.getWeekWeight());

			HttpClient client = new HttpClient(this);
			// The callback ignores the result and the screen finishes right after the request is
			// started, so an upload failure is not reported to the user.
			client.goal(goal, new HttpClient.HttpCallback() {
				@Override
				public void onResult(int result) {

				}
			});

		}
		finish();
	}

	/**
	 * Sets the switch state and the goal's enable flag to 1 or 0, then restyles the rows; disabled
	 * rows also stop taking clicks, which blocks every edit dialog.
	 */
	private void enable(final boolean enable) {
		mBtnEnable.setSelected(enable);
		if (enable) {
			mGoalWeightInfo.setEnable(1);
		} else {
			mGoalWeightInfo.setEnable(0);
		}
		log("ENAB SEWELL", getSEApplication().getGoalWeightInfo().getEnable()
				+ "");
		log("ENAB GOAL", mGoalWeightInfo.getEnable() + "");

		// Defaults are the disabled look; the enabled look replaces them only when enable is true.
		int bg_middle = R.drawable.textbox_bg_middle_disabled;
		int bg_end = R.drawable.textbox_bg_end_disabled;
		int fontColor = R.color.font_gray_30;

		if (enable) {
			bg_middle = R.drawable.textbox_bg_middle;
			bg_end = R.drawable.textbox_bg_end;
			fontColor = R.color.font_gray;
		}
		for (int i = 0; i < mLlArr.length; i++) {
			LinearLayout ll = mLlArr[i];
			ll.setClickable(enable);
			// Only the last row, the weekly rate, gets the end background.
			if (i == (mLlArr.length - 1)) {
				ll.setBackgroundResource(bg_end);
			} else {
				ll.setBackgroundResource(bg_middle);
			}
			// Recolours direct TextView children and the children of nested LinearLayouts; every
			// child of a nested LinearLayout must be a TextView or the cast below throws.
			for (int j = 0; j < ll.getChildCount(); j++) {
				if (ll.getChildAt(j) instanceof TextView) {
					TextView tv = (TextView) ll.getChildAt(j);
					tv.setTextColor(getResources().getColor(fontColor));
					tv.setHintTextColor(getResources().getColor(fontColor));
				} else if (ll.getChildAt(j) instanceof LinearLayout) {
					LinearLayout vg = (LinearLayout) ll.getChildAt(j);
					for (int k = 0; k < vg.getChildCount(); k++) {
						TextView tv = (TextView) vg.getChildAt(k);
						tv.setTextColor(getResources().getColor(fontColor));
						tv.setHintTextColor(getResources().getColor(fontColor));
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hitScreen("GoalWeight");
		// Binds BleManager on each resume, along with recording the GoalWeight screen hit.
		BleManager.get().bind(this);
	}
}
