/*
 * Shows a user's running records by date: a week strip and a month grid pick a day, and the list
 * below is refilled from the local database with that day's runs, each opening a detail screen.
 * onCreateView binds the views and listeners, then initCurrentYearMonth selects today, loads its
 * runs and builds the current month's grid through setCalendar. currYear and currMonth hold the
 * month of the week view, while mCalendar holds the month shown in the grid and is read when a
 * grid cell is tapped. Each view has its own year/month dialog that moves it to another month. A
 * notice ticker and an advice count badge are refreshed on every resume.
 */
package com.renlelio.android.runningmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.IWithNotice;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.dashboard.AdviceListActivity;
import com.renlelio.android.dashboard.NoticeListActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class RunningModeMainFragment extends BasicFragment implements IWithNotice {
	private String TAG = RunningModeMainFragment.class.getSimpleName();
	private OnFragmentInteractionListener mListener;
	private TextView mTvTitleText, mTvBandNotice, mTvBandAdviceNum,
			mTvCurrentYearMonth, mTvCalendarCurrentMonthYear;
	private LinearLayout mLlBandAdviceNum, mLlCurrentYearMonth,
			mLlMonthCalendar, mLlWeekCalendar;
	private GridView mGvMonthCalendar;
	private ImageButton mBtnPrevMonth, mBtnNextMonth, mBtnCalendar;
	private Calendar mCalendar;
	private WeekCalendar mWeekCalendar;
	private ListView mLvRunningData;
	/**
	 * Year and 1-based month of the week view; the week strip only reacts to taps on days of
	 * currMonth, and both dialogs open on these values.
	 */
	private int currYear;
	private int currMonth;
	private CalendarAdapter calendarAdapter;
	/**
	 * Cells of the month grid: seven weekday label Strings followed by 42 DayInfo cells, so the
	 * raw list mixes element types and cells are cast by position.
	 */
	private ArrayList dateList;
	private NumberPicker numberYear, numberMonth;
	/**
	 * Last chosen date as yyyy-MM-dd; setCalendar resets it to the first of the month it shows.
	 */
	private String strSelectDate = "";
	private ListRunningAdapter mRunningAdapter;
	private ArrayList<RunningData> mRunningList;
	/**
	 * Days that have running data for this user and device address, reloaded by
	 * updateMonthCalendar.
	 */
	private ArrayList<String> existDayList;
	private OnDateClickListener mDateListener;
	/**
	 * Day last picked in the week view; the week-view dialog reads its day of month, so it has to
	 * be set first, which initCurrentYearMonth does.
	 */
	private DateTime seletedDate;
	/**
	 * Fragment whose view was created last; getInstance returns null until onCreateView has run
	 * once.
	 */
	private static RunningModeMainFragment mInstance;

	public RunningModeMainFragment() {
	}

	public static RunningModeMainFragment newInstance() {
		RunningModeMainFragment fragment = new RunningModeMainFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_running_mode_main,
				container, false);

		// Asks the host activity to rebuild its options menu for this screen.
		getActivity().invalidateOptionsMenu();

		mTvBandNotice = (TextView) view.findViewById(R.id.textNotice);
		mTvBandAdviceNum = (TextView) view.findViewById(R.id.textAdviceNum);
		mLlBandAdviceNum = (LinearLayout) view.findViewById(R.id.llAdviceNum);
		mTvCurrentYearMonth = (TextView) view
				.findViewById(R.id.tvCurrentYearMonth);
		mLlCurrentYearMonth = (LinearLayout) view
				.findViewById(R.id.llCurrentYearMonth);
		mBtnCalendar = (ImageButton) view.findViewById(R.id.btnCalendar);
		mWeekCalendar = (WeekCalendar) view.findViewById(R.id.weekCalendar);
		mLvRunningData = (ListView) view.findViewById(R.id.lvRunningData);
		mLlWeekCalendar = (LinearLayout) view.findViewById(R.id.llWeekCalendar);
		mLlMonthCalendar = (LinearLayout) view
				.findViewById(R.id.llMonthCalendar);

		mTvCalendarCurrentMonthYear = (TextView) view
				.findViewById(R.id.tvCalendarCurrentMonthYear);
		mCalendar = Calendar.getInstance();

		mTvTitleText = (TextView) view.findViewById(R.id.titleText);
		mBtnPrevMonth = (ImageButton) view.findViewById(R.id.prevBtn);
		mBtnNextMonth = (ImageButton) view.findViewById(R.id.nextBtn);
		mGvMonthCalendar = (GridView) view.findViewById(R.id.runningCalendarView);

		mInstance = this;
		

		mDateListener = new OnDateClickListener() {
			@Override
			public void onDateClick(DateTime dateTime) {
				// Taps on days outside the week view's month are ignored, so the list keeps its
				// date. Day 5 of month 3 yields year-03-05 with zero-padded month and day, the
				// form changeWeekDate splits and converts.
				if (dateTime.getMonthOfYear() == currMonth) {

					seletedDate = dateTime;

					String str =
							dateTime.get(DateTimeFieldType.year()) + "-"
							+
							// Month converted to 1-12 value
							CommonUtils.appendNumZeroFitTwoSize(dateTime
									.get(DateTimeFieldType.monthOfYear()))
							+ "-"
							+ CommonUtils.appendNumZeroFitTwoSize(dateTime
									.get(DateTimeFieldType.dayOfMonth()));
					strSelectDate = str;

					changeWeekDate(str);
				}
			}
		}
		;

		mWeekCalendar.setOnDateClickListener(mDateListener);

		mTvBandNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NoticeListActivity.class, "category", String
						.valueOf(0));

			}
		});

		mLlBandAdviceNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AdviceListActivity.class, "", null);
			}
		});

		NumberPicker.OnValueChangeListener yearChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (oldVal != newVal) {
					Calendar currentMonth = Calendar.getInstance();
					// Limits the month picker to the current month when the chosen year is this
					// year, otherwise to all 12. Calendar.MONTH counts from 0, so in the fourth
					// month it returns 3 and the maximum becomes 4.
					int maxMonth = currentMonth.get(Calendar.MONTH);

					if ((currentMonth.get(Calendar.YEAR)) == numberYear.getValue()) {
						numberMonth.setMaxValue(maxMonth + 1);
					} else {
						numberMonth.setMaxValue(12);
					}
				}
			}
		};

		mLlCurrentYearMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final RelativeLayout layoutYearMonth = CommonUtils.getViewForYearMonthDigit(
						getActivity(), new int[] { 1, 5, 0, 0 });
				final NumberPicker pickerYear = (NumberPicker) layoutYearMonth
						.findViewById(R.id.digit_year);
				final NumberPicker pickerMonth = (NumberPicker) layoutYearMonth
						.findViewById(R.id.digit_month);

				// The pickers are kept in fields so yearChangeListener, shared by both dialogs,
				// adjusts the month picker of whichever dialog is open.
				numberYear = pickerYear;
				numberMonth = pickerMonth;

				// The listener only acts on later year changes, so the starting limit is computed
				// here from currYear.
				Calendar currentMonth = Calendar.getInstance();
				int maxMonth = currentMonth.get(Calendar.MONTH);

				if ((currentMonth.get(Calendar.YEAR)) == currYear) {
					numberMonth.setMaxValue(maxMonth + 1);
				} else {
					numberMonth.setMaxValue(12);
				}

				numberYear.setOnValueChangedListener(yearChangeListener);
				numberYear.setValue(currYear);
				numberMonth.setValue(currMonth);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				builder.setView(layoutYearMonth);
				builder.setTitle(R.string.select_month);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								numberYear = pickerYear;
								numberMonth = pickerMonth;

								// The picked values become currYear and currMonth, so later week
								// taps inside that month are accepted.
								currYear = pickerYear.getValue();
								currMonth = pickerMonth.getValue();

								mTvCurrentYearMonth.setText(numberYear.getValue() + getString(R.string.year) + " "
										+ CommonUtils.appendNumZeroFitTwoSize(numberMonth.getValue()) + getString(R.string.month));

								mWeekCalendar.init(null, false);

								mWeekCalendar.getDayDecorator().setMonth(
										numberMonth.getValue());

								// The last day of the picked month bounds the previously selected
								// day: day 31 moved into a 30-day month becomes day 30, since Joda
								// would reject a day past the month's end when building the
								// DateTime.
								Calendar c = Calendar.getInstance();
								c.set(Calendar.YEAR, numberYear.getValue());
								c.set(Calendar.MONTH, numberMonth.getValue() - 1);
								c.set(Calendar.DATE, 1);

								int lastDate = c
										.getActualMaximum(Calendar.DATE);
								// Reads seletedDate, which must already hold a value or this call
								// throws.
								int selectedDate = seletedDate.getDayOfMonth();
								int resultDate = selectedDate;

								if (selectedDate > lastDate) {
									resultDate = lastDate;
								} else {
									resultDate = selectedDate;
								}

								// The new selection is at 00:01 on the clamped day of the picked
								// month.
								DateTime dateTime = new DateTime(
										numberYear.getValue(), numberMonth.getValue(),
										resultDate, 0, 1);
								mWeekCalendar.setSelectedDate(dateTime);

							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// Same dialog as the week view's, but confirming rebuilds the month grid for the picked
		// month instead of moving the week strip.
		mTvCalendarCurrentMonthYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final RelativeLayout layoutYearMonth = CommonUtils.getViewForYearMonthDigit(
						getActivity(), new int[] { 1, 5, 0, 0 });
				final NumberPicker pickerYear = (NumberPicker) layoutYearMonth
						.findViewById(R.id.digit_year);
				final NumberPicker pickerMonth = (NumberPicker) layoutYearMonth
						.findViewById(R.id.digit_month);

				numberYear = pickerYear;
				numberMonth = pickerMonth;

				Calendar currentMonth = Calendar.getInstance();
				int maxMonth = currentMonth.get(Calendar.MONTH);

				if ((currentMonth.get(Calendar.YEAR)) == currYear) {
					numberMonth.setMaxValue(maxMonth + 1);
				} else {
					numberMonth.setMaxValue(12);
				}

				numberYear.setOnValueChangedListener(yearChangeListener);
				numberYear.setValue(currYear);
				numberMonth.setValue(currMonth);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				builder.setView(layoutYearMonth);
				builder.setTitle(R.string.select_month);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								numberYear = pickerYear;
								numberMonth = pickerMonth;

								// The picked month also becomes currYear and currMonth, which the
								// week view shares.
								currYear = pickerYear.getValue();
								currMonth = pickerMonth.getValue();

								mTvCalendarCurrentMonthYear.setText(numberYear.getValue()
										+ getString(R.string.year) + " "
										+ CommonUtils.appendNumZeroFitTwoSize(numberMonth.getValue())
										+ getString(R.string.month));

								// setCalendar needs the calendar on day 1, since it reads the
								// weekday the month starts on from it.
								mCalendar = Calendar.getInstance();
								mCalendar.set(mCalendar.YEAR, numberYear.getValue());
								mCalendar.set(mCalendar.MONTH,
										numberMonth.getValue() - 1);
								mCalendar.set(mCalendar.DATE, 1);

								setCalendar(mCalendar);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// 달력의 연월 제목을 누르면 한 달 달력 화면을 연다
		mTvTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(CalendarActivity.class);
			}
		});

		// Swaps the week view for the month grid; a tap on an in-month grid cell swaps back.
		mBtnCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLlWeekCalendar.setVisibility(View.GONE);
				mLlMonthCalendar.setVisibility(View.VISIBLE);
			}
		});

		dateList = new ArrayList();
		// Days with runs are keyed by the signed-in user's email and the ADDRESS preference, the
		// same pair the running-data list query uses.
		existDayList = DBHelper.useRunningStatus(getActivity())
				.selectExistDayList(getSEApplication().getUserInfo().getEmail(), Preferences.getString(getActivity(), "ADDRESS"));
		// Has to run after the views are bound and dateList exists, because it fills the list and
		// builds the grid.
		initCurrentYearMonth();

		AdapterView.OnItemClickListener mDataListListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight onto mRunningList, the same list changeWeekDate and
				// initCurrentYearMonth hand to the adapter.
				RunningData data = (RunningData) mRunningList.get(position);

				Intent intent = new Intent(getActivity(),
						DetailRunningViewActivity.class);

				intent.putExtra("EMAIL", getSEApplication().getUserInfo().getEmail());
				intent.putExtra("MEASURE_TIME", data.getMeasureTime());
				intent.putExtra("START_UTC", data.getStartUtc());
				intent.putExtra("END_UTC", data.getEndUtc());
				intent.putExtra("TOTAL_STEP", data.getTotalSteps());
				intent.putExtra("MAX_CALORIES", data.getCalories());
				intent.putExtra("MAX_HEARTRATE", data.getMaxHeartrate());
				intent.putExtra("AVG_HEARTRATE", data.getAvgHeartrate());
				intent.putExtra("MAX_PITCH", data.getMaxPitch());
				intent.putExtra("AVG_PITCH", data.getAvgPitch());
				// EXERCISE_TIME is the run's length, END_UTC minus START_UTC, in the units those
				// values use.
				intent.putExtra("EXERCISE_TIME",
						data.getEndUtc() - data.getStartUtc());
				startActivity(intent);
			}
		};

		mLvRunningData.setOnItemClickListener(mDataListListener);

		// Registers with MainActivity: sets the running-mode action bar, passes the band menu id
		// to setPriorityMenu when the application object exists, and hands over this fragment.
		MainActivity.getInstance().onSectionAttached(
				R.layout.actionbar_running_mode);
		
		if(MainActivity.getInstance().getSEApplication() != null){
			MainActivity.getInstance().getSEApplication().setPriorityMenu(R.id.llMenuBand);
        }
		
		MainActivity.getInstance().setmRunningModeFragment(this);

		return view;
	}
	
	public static RunningModeMainFragment getInstance(){
		return mInstance;
	}

	/**
	 * Builds year, unpadded month and a trailing dash from mCalendar, so month index 2 gives
	 * YYYY-3- ready for a day to be appended.
	 */
	public String getYearMonth() {
		String month = String.valueOf(this.mCalendar.get(Calendar.MONTH) + 1);
		String strYearMonth = String.valueOf(this.mCalendar
				.get(Calendar.YEAR)) + "-" + month + "-";
		return strYearMonth;
	}

	/**
	 * Pads the month to two digits, giving YYYY-03-, so appending a two-digit day yields the
	 * yyyy-MM-dd form DateTime.parse accepts.
	 */
	public String getYearMonthConcatZeroMonth() {
		String month = String.valueOf(this.mCalendar.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0".concat(month);
		}
		String strYearMonth = String.valueOf(this.mCalendar
				.get(Calendar.YEAR)) + "-" + month + "-";
		return strYearMonth;
	}

	/**
	 * Rebuilds the 7 by 7 grid for the month of calendar: a row of weekday labels, then six weeks
	 * of DayInfo cells starting with the tail of the previous month and ending with the head of
	 * the next. Callers pass a calendar on day 1, so going back a month and forward again returns
	 * to the same day, and DAY_OF_WEEK then gives the weekday the month starts on. It also resets
	 * strSelectDate and attaches a new click handler bound to this layout.
	 */
	private void setCalendar(Calendar calendar) {
		int prevMonthFirstDayOfWeek;
		int lastMonthStartDay;
		int lastDayOfMonth;
		int thisMonthLastDay;
		int nextMonthStartDay;

		mTvCalendarCurrentMonthYear.setText(calendar
				.get(calendar.YEAR)
				+ getString(R.string.year)
				+ " "
				+ CommonUtils.appendNumZeroFitTwoSize(calendar.get(calendar.MONTH) + 1)
				+ getString(R.string.month));

		strSelectDate = calendar.get(calendar.YEAR) + "-"
				+ CommonUtils.appendNumZeroFitTwoSize(calendar.get(calendar.MONTH) + 1)
				+ "-01";

		dateList.clear();

		calendar.add(Calendar.MONTH, -1);
		lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		calendar.add(Calendar.MONTH, 1);
		thisMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		prevMonthFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and the grid starts on Sunday;
		// turning 1 into 8 gives a Sunday start a full leading row, so there are always 1 to 7
		// leading cells.
		if (prevMonthFirstDayOfWeek == 1) {
			prevMonthFirstDayOfWeek += 7;
		}

		// First previous-month day shown: after a 30-day month, a Wednesday start (4) gives 30 - 2
		// = 28, so the leading cells read 28, 29, 30.
		lastMonthStartDay = lastDayOfMonth - (prevMonthFirstDayOfWeek - 2);

		// Weekday labels Sunday to Saturday fill positions 0 to 6.
		dateList.add("일");
		dateList.add("월");
		dateList.add("화");
		dateList.add("수");
		dateList.add("목");
		dateList.add("금");
		dateList.add("토");

		for (int i = 0; i < prevMonthFirstDayOfWeek - 1; i++) {
			DayInfo dayInfo = new DayInfo();
			dayInfo.setDay(Integer.toString(lastMonthStartDay + i));
			dayInfo.setInMonth(false);

			dateList.add(dayInfo);
		}

		for (int i = 1; i < thisMonthLastDay + 1; i++) {
			DayInfo dayInfo = new DayInfo();

			dayInfo.setDay(Integer.toString(i));
			dayInfo.setInMonth(true);

			dateList.add(dayInfo);
		}

		// Trailing cells pad the days to 42: a 31-day month after 3 leading cells gets 42 - 34 = 8
		// cells numbered 1 to 8.
		nextMonthStartDay = 1;
		for (int i = 0; i < (42 - (thisMonthLastDay + prevMonthFirstDayOfWeek
				- 1)); i++) {
			DayInfo dayInfo = new DayInfo();
			dayInfo.setDay(Integer.toString(nextMonthStartDay + i));
			dayInfo.setInMonth(false);

			dateList.add(dayInfo);
		}

		calendarAdapter = new CalendarAdapter(getActivity(), dateList);
		// Grid positions of the first and one past the last day of the shown month.
		final int firstInMonthPos = 7 + prevMonthFirstDayOfWeek - 1;
		// With 3 leading cells the first day sits at 7 + 3 = 10, and a 31-day month ends just
		// before 41.
		final int endInMonthPos = firstInMonthPos + thisMonthLastDay;

		mGvMonthCalendar.setAdapter(calendarAdapter);

		mGvMonthCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Weekday headers and days outside the shown month are ignored.
				if (position < firstInMonthPos || position >= endInMonthPos) {
					return;
				}

				DayInfo dayInfo = (DayInfo) dateList.get(position);
				// Day numbers are stored unpadded, so 5 becomes 05; year and month come from
				// mCalendar, which both callers pass in as the shown month.
				String strDayInfo = dayInfo.getDay();

				if (strDayInfo.length() == 1) {
					strDayInfo = "0".concat(strDayInfo);
				}

				String strSelectedDate = getYearMonthConcatZeroMonth() + strDayInfo;
				mLlWeekCalendar.setVisibility(View.VISIBLE);
				mLlMonthCalendar.setVisibility(View.GONE);

				// The month part, for example 03 read as 3, goes to the week decorator before the
				// week strip selects the day.
				String[] arySplit = strSelectedDate.split("-");
				String month = arySplit[1];

				mWeekCalendar.getDayDecorator().setMonth(Integer.parseInt(month));

				DateTime dt = DateTime.parse(strSelectedDate);
				mWeekCalendar.setSelectedDate(dt);
				changeWeekDate(strSelectedDate);
			}
		});
	}

	/**
	 * Forwards only when a listener is set; onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume asks the server for the latest notices, passing this fragment as its
		// IWithNotice, the interface that declares updateNoticeView, and rereads the advice count
		// from the database.
		HttpClient httpClient = new HttpClient(MainActivity.getInstance());
		httpClient.requestLatestNoticeThreeList(this);

		updateAdviceNum();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be MainActivity.
		super.onAttach(activity);

		((MainActivity) activity)
				.onSectionAttached(R.layout.actionbar_running_mode);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	@Override
	public void updateNoticeView(List<Notice> list, int resultState) {
		// resultState 0 means success; any other value, or an empty list, shows the fallback text.
		// Every subject except the first gets a run of spaces before it, since i != 0 already
		// implies more than one item, so A and B give A, spaces, B.
		String noticeText = "";
		if (resultState == 0) {
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Notice notice = list.get(i);
					StringBuilder temp = new StringBuilder();

					if (i != 0 && list.size() != 1) {
						noticeText = noticeText.concat(temp.append(
								"                    ").append(
								notice.getSubject()).toString());
					} else {
						noticeText = noticeText.concat(notice.getSubject());
					}
				}
			} else {
				noticeText = getString(R.string.cant_receive_latest_notice_data);
			}

			mTvBandNotice.setText(noticeText);
			// A TextView only runs a marquee while selected, so this lets the joined subjects
			// scroll when the layout sets marquee ellipsizing.
			mTvBandNotice.setSelected(true);

		} else {
			mTvBandNotice.setText(getString(R.string.cant_receive_latest_notice_data));
		}
	}

	@Override
	public void updateAdviceNum() {
		// Counts advice rows for the signed-in user by email; counts above 99 show as 99+, and any
		// count above zero switches the badge to its highlighted background.
		int adviceNum = DBHelper.useAdviceMsg(getActivity())
				.selectConfirmNoAdvice(getSEApplication().getUserInfo().getEmail());

		if (adviceNum > 99) {
			mTvBandAdviceNum.setText("99+");
		} else {
			mTvBandAdviceNum.setText(String.valueOf(adviceNum));
		}

		if (adviceNum > 0) {
			mLlBandAdviceNum.setBackgroundResource(R.drawable.bg_memo_on);
		} else {
			mLlBandAdviceNum.setBackgroundResource(R.drawable.bg_memo);
		}
	}

	/**
	 * Expects date as yyyy-MM-dd: CommonUtils.dateToUtc converts it for the running-data query,
	 * and its first two parts set the year-month header. A new adapter replaces the old one on
	 * every call.
	 */
	public void changeWeekDate(String date) {
		/** 날짜에 해당하는 런닝데이터 업데이트 */
		mRunningList = DBHelper.useRunningStatus(getActivity())
				.selectSummaryRunningData(CommonUtils.dateToUtc(date), getSEApplication().getUserInfo().getEmail(), Preferences.getString(getActivity(), "ADDRESS"));

		Logger.test("running", "running days = " + date + " mRunningList = "
				+ mRunningList);
		mRunningAdapter = new ListRunningAdapter(getActivity(),
				R.layout.list_running_measure, mRunningList);
		mLvRunningData.setAdapter(mRunningAdapter);
		mRunningAdapter.notifyDataSetChanged();

		String[] strSplit = date.split("-");

		mTvCurrentYearMonth.setText(strSplit[0]
				+ getString(R.string.year) + " "
				+ CommonUtils.appendNumZeroFitTwoSize(Integer.parseInt(strSplit[1]))
				+ getString(R.string.month));
	}

	public void initCurrentYearMonth() {
		// Returns early when the fragment has no activity, since every later step needs it.
		if (getActivity() == null){
			return;
		}
		// Reloads the days with runs, so that a run received since is marked as well.
		updateMonthCalendar();
		
		// The string from CommonUtils.getToday is split on dashes, so its first two parts must be
		// year and month.
		String currDate = CommonUtils.getToday();
		String[] arrDate = currDate.split("-");
		currYear = Integer.parseInt(arrDate[0]);
		currMonth = Integer.parseInt(arrDate[1]);
		mTvCurrentYearMonth.setText(arrDate[0]
				+ getString(R.string.year) + " "
				+ CommonUtils.appendNumZeroFitTwoSize(Integer.parseInt(arrDate[1]))
				+ getString(R.string.month));

		mWeekCalendar.getDayDecorator().setMonth(Integer.parseInt(arrDate[1]));
		// Selects today in both the week strip and seletedDate, so the week-view dialog always has
		// a day to clamp.
		mWeekCalendar.setSelectedDate(DateTime.now());
		seletedDate = DateTime.now();

		/** 날짜에 해당하는 런닝데이터 업데이트 */
		mRunningList = DBHelper.useRunningStatus(getActivity())
				.selectSummaryRunningData(CommonUtils.dateToUtc(currDate), getSEApplication().getUserInfo().getEmail(), Preferences.getString(getActivity(), "ADDRESS"));

		mRunningAdapter = new ListRunningAdapter(getActivity(),
				R.layout.list_running_measure, mRunningList);

		mLvRunningData.setAdapter(mRunningAdapter);

		/* Initialize the data for the calendar. It will display "this month" as default. */
		mCalendar = Calendar.getInstance();
		// Day 1, as setCalendar requires.
		mCalendar.set(mCalendar.DAY_OF_MONTH, 1);
		setCalendar(mCalendar);
	}

	public void updateMonthCalendar() {
		existDayList = DBHelper.useRunningStatus(getActivity())
				.selectExistDayList(getSEApplication().getUserInfo().getEmail(), Preferences.getString(getActivity(), "ADDRESS"));
	}

	/**
	 * Posts to the UI thread through MainActivity, so it may be called from any thread; it
	 * refreshes the week strip, then reloads the days with runs and resets the screen to today.
	 */
	public void updateUI() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	mWeekCalendar.updateUi();
				initCurrentYearMonth();
		    }
		});
		
	}

	/**
	 * Joins the parts with dashes and parses them as yyyy-MM-dd; returns null, after logging, when
	 * parsing fails.
	 */
	private Date getDate(String year, String month, String date) {
		Date resultDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			resultDate = formatter.parse(year + "-" + month + "-" + date);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return resultDate;
	}

	public ArrayList<String> getExistDayList() {
		return existDayList;
	}

	public void setExistDayList(ArrayList<String> existDayList) {
		this.existDayList = existDayList;
	}

}
