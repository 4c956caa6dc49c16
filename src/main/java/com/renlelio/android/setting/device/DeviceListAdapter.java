/*
 * Binds the user's registered devices to list rows and handles deleting a device and editing its
 * comment. getView picks an icon, a display name, a serial or MAC line and a last-use date from
 * each DeviceInfo. It then attaches click handlers that capture that row's info and position. A
 * delete first asks for confirmation, removes the database record, then clears per-type settings,
 * running services and saved preferences before dropping the row. The single dialog field is
 * shared by all rows, so only one delete prompt can be open at a time.
 */
package com.renlelio.android.setting.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.component.QNBleComponent;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DeviceListAdapter extends ArrayAdapter<DeviceInfo> {

	private LayoutInflater mInflater;
	private ArrayList<DeviceInfo> mDeviceList;
	private int mResourceId;
	private BasicActivity mActivity;

	/**
	 * Static, so each new adapter replaces the instance for every user of this field; it is built
	 * on the application context rather than the activity.
	 */
	public  static CustomToast customToast;
	/**
	 * The open delete-confirmation dialog, or null when none is showing; the delete handler checks
	 * it to refuse a second prompt.
	 */
	private AlertDialog dialog;

	private final String TAG = "DeviceListAdapter";
	private Logger mLogger = Logger.getLogger(DeviceListAdapter.class);

	public DeviceListAdapter(BasicActivity activity, int resourceId, ArrayList<DeviceInfo> deviceList) {
		super(activity, resourceId, deviceList);

		mActivity = activity;
		mResourceId = resourceId;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDeviceList = deviceList;
		// Uses the application context so the toast does not hold on to the activity.
		customToast = new CustomToast(getContext().getApplicationContext());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The row's DeviceInfo is read before the view is inflated; a null entry leaves the row
		// view unfilled.
		final DeviceInfo info = mDeviceList.get(position);

		if (convertView == null) {
			// A recycled convertView is reused as is, so every field below must be set again for
			// the new row.
			convertView = mInflater.inflate(mResourceId, null);			
		}
		 
		if (info != null) {
			TextView textDevice = (TextView) convertView.findViewById(R.id.textName);
			ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
			TextView textModelSN = (TextView) convertView.findViewById(R.id.textSN);
			ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
			TextView textComment = (TextView) convertView.findViewById(R.id.textComment);
			
			String deviceName = "Unknown";

			// The branches are tried in order and the first match wins: a type "10" row named
			// "12571" still gets the rope icon. A row that matches no branch keeps the name
			// "Unknown".
			if (info.getDeviceType().equals("10")) {
				imageIcon.setImageResource(R.drawable.device_icon_rope);
				deviceName = info.getDeviceName();
			} else if (info.getDeviceName().equals("12571")) { // impedance scale
				imageIcon.setImageResource(R.drawable.device_icon_scale_1317b);
				deviceName = "GBF-1317B";
			} else if (info.getDeviceName().equals("13170")) { // bmi scale
				imageIcon.setImageResource(R.drawable.device_icon_scale_1317b_bs);
				deviceName = "GBF-1317B-2BS";
			} else if (info.getDeviceName().equals("14062") || info.getDeviceName().equals("14063")) { // smart scale
				imageIcon.setImageResource(R.drawable.device_icon_scale_14062);
				deviceName = "GBF-1406B";
			} else if (info.getDeviceType().equals("20")) {
				imageIcon.setImageResource(R.drawable.device_icon_band);
				deviceName = info.getDeviceName();
			} else if (info.getDeviceType().equals("30")) {
				imageIcon.setImageResource(R.drawable.device_icon_ziva);
				deviceName = info.getDeviceName();
			} else if (info.getDeviceType().equals("40")) { // smart scale
				// Only the exact id "CS20C1" gets this icon; any other type "40" id, such as
				// "CS20M2", gets the cs20m icon.
				if (info.getDeviceId().equals("CS20C1")) {
					imageIcon.setImageResource(R.drawable.device_icon_yoranda_scale);
				} else {
					imageIcon.setImageResource(R.drawable.device_icon_yoranda_cs20m);
				}
				// Type "40" rows show the device id as their name, not the device name.
				deviceName = info.getDeviceId();
			}


		
			textDevice.setText(deviceName);
		
			String strSN = info.getDeviceSn();
			// A null serial, or a type "10" row, leaves the line empty. Types "20" and "40" are
			// labelled "Mac : ", and type "40" shows its broadcast id instead of the serial. Type
			// "30" shows the raw serial, and any other type has its serial passed through
			// insertionDash.
			if (strSN == null || info.getDeviceType().equals("10")) {
				strSN = "";
			} else {
				if (info.getDeviceType().equals("20") || info.getDeviceType().equals("10")) {
					strSN = "Mac : " + info.getDeviceSn();
				} else if(info.getDeviceType().equals("30")){
					strSN = "SN : " + info.getDeviceSn();
				} else if(info.getDeviceType().equals("40")){
					strSN = "Mac : " + info.getBroadcastId();
				} else{
					strSN = "SN : " + CommonUtils.insertionDash(info.getDeviceSn());
				}
			}

			textModelSN.setText(strSN);
		

			String date = info.getUseDate();
			// A null or empty use date shows the localized "none" string; any other value is
			// reformatted to "yyyy-MM-dd HH:mm".
			if (date != null && !date.equals("")) {
				date = CommonUtils.convertDateTimeToPattern(info.getUseDate(), "yyyy-MM-dd HH:mm");
			} else {
				date = mActivity.getString(R.string.none);
			}

			textDate.setText(date);

			// Captured when the row is bound, so the edit dialog opens with the comment as it was
			// at that moment.
			final String comment = info.getComment();

			textComment.setText(info.getComment());

			// Listeners are set again on every bind, so a recycled view always acts on its current
			// row's info and position.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Ignores taps while a confirmation is already open; onDismiss below clears
					// the field again.
					if(dialog != null) return;

					dialog = new AlertDialog.Builder(mActivity)
							.setTitle(mActivity.getString(R.string.app_name))
							.setMessage(mActivity.getString(R.string.msg_delete))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									com.renlelio.android.component.Logger.test("기기 삭제할떄 info = "+info);

									// The record is matched by the signed-in user's email, the
									// device serial and the broadcast id. Cleanup only runs when
									// at least one row was deleted.
									long result = DBHelper.useDevice(mActivity).deleteDevice(mActivity.getSEApplication().getUserInfo().getEmail(), info.getDeviceSn(),
											info.getBroadcastId());

									com.renlelio.android.component.Logger.test("기기 삭제했을떄 결과 result = "+result);

									if (result > 0) {

										if (info.getDeviceType().equals("20")) {
											DBHelper.useBandSetting(mActivity).deleteBandSetting(info.getBroadcastId());
											DBHelper.useBandSetting(mActivity).deleteHeartBurningSetting(info.getBroadcastId());
											// Replaces the band service's user profile with one
											// whose setting switch is off.
											deleteUserSetting(info.getBroadcastId());

											if (MainActivity.getInstance().getmServiceConn() != null) {
												// The service is stopped only if its connection
												// exists. The saved ADDRESS and DEVICE_TYPE
												// preferences are cleared along with it.
												MainActivity.getInstance().stopBandService(true);

												Preferences.setValue(getContext(), "ADDRESS", null);
												Preferences.setValue(getContext(), "DEVICE_TYPE", null);
											}

										} else if (info.getDeviceType().equals("30")) {
											com.renlelio.android.component.Logger.test("DeviceListAdapter", "Ziva device 삭제");
											DBHelper.useZivaBandSetting(mActivity).deleteZivaBandSetting(info.getBroadcastId());

											if (MainActivity.getInstance().getmZivaServiceConn() != null) {
												// The stopping flag is set on the Ziva service
												// before it is stopped.
												MainActivity.getInstance().getZivaBandService().setmIsStopping(true);
												MainActivity.getInstance().stopZivaBandService(true);
												Preferences.setValue(getContext(), "ADDRESS", null);
												Preferences.setValue(getContext(), "DEVICE_TYPE", null);
											}
										}

										// The row is removed only after a successful database
										// delete. notifyDataSetChanged then redraws the list
										// without it.
										mDeviceList.remove(position);
										notifyDataSetChanged();

										if(info.getDeviceType().equals("10")){

											// Once the user has no rope left in the database, the
											// priority menu falls back to the dashboard.
											if(DBHelper.useDevice(getContext()).existRope(mActivity.getSEApplication().getUserInfo().getEmail())==null){
												mActivity.getSEApplication().setPriorityMenu(R.id.llMenuDashboard);
											}
										}
										if(info.getDeviceType().equals("02")){
											BTCentralManager.getInstance().deleteWeightMeasure(info.getBroadcastId());
										}

										if (info.getDeviceType().equals("40")) {
											QNBleComponent.getInstance().removeDevice(info.getMacAddress());
										}
									}

								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
					// Cancel, OK and back all dismiss the dialog. Resetting the field here lets
					// the next delete tap open a new prompt.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							dialog = null;
						}
					});
					dialog.show();
				}
			});

			textComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final EditText input = new EditText(mActivity);
					// Limits the comment to 40 characters.
					input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
					input.setText(comment);

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle(mActivity.getString(R.string.write_comment));
					builder.setView(input);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					final AlertDialog dialog = builder.create();
					// The dialog is shown before getButton is called, because AlertDialog creates
					// its buttons only when shown.
					dialog.show();
					// Replaces the default handler so the dialog closes only after the comment is saved
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							String text = input.getText().toString();

							// The comment is stored by user email and broadcast id. The in-memory
							// row changes only if the database update touched a row.
							long result = DBHelper.useDevice(mActivity).updateDeviceComment(mActivity.getSEApplication().getUserInfo().getEmail(), info.getBroadcastId(), text);

							if (result > 0) {
								mDeviceList.get(position).setComment(text);
								notifyDataSetChanged();
							}

							// The dialog closes whether or not the save succeeded.
							dialog.dismiss();
						}
					});
				}
			});
		}		

		return convertView;
	}

	/**
	 * Builds a reset profile for the band service. It uses the user's height, turns the setting
	 * switch off, and takes the weight from the user's latest stored record, or 65.0 when there is
	 * none.
	 */
	private void deleteUserSetting(String address) {

		UserSetting userInfomation = new UserSetting();
		userInfomation.setHeight(mActivity.getSEApplication().getUserInfo().getHeight());
		userInfomation.setUserSettingSwitch(false);

		Cursor cursor = DBHelper.useData(mActivity).selectLastDataFromEmail(mActivity.getSEApplication().getUserInfo().getEmail());
		// An empty cursor means no measurement exists yet, so the 65.0f default is used instead.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			userInfomation.setWeight(cursor.getFloat(cursor.getColumnIndex("WEIGHT")));
		}else{
			userInfomation.setWeight(65.0f);
		}
		// The cursor is closed on both branches before the profile is handed to the band service.
		cursor.close();

		// If no band service is running, the profile is built but never used.
		if(MainActivity.getInstance().getBandService()!=null) MainActivity.getInstance().getBandService().setUserInfomation(userInfomation);

	}

	@Override
	public DeviceInfo getItem(int position) {
		return mDeviceList.get(position);
	}

	private void deleteZivaAlarm(String address) {

		List<PedometerAlarmClock> alarmClocks = new ArrayList<PedometerAlarmClock>();
		PedometerAlarmClock alarmClock = new PedometerAlarmClock();
		alarmClocks.add(alarmClock);

		final String macAddress = address;
		LsBleManager.getInstance().updatePedometerAlarmClock(address, false, alarmClocks, new OnSettingListener() {

			@Override
			public void onSuccess(String sn) {
				com.renlelio.android.component.Logger.test("DeviceListAdapter", "delete ziva alarm setting success");

				deleteZivaSedentaryAlarm(macAddress);
				super.onSuccess(sn);
			}

			@Override
			public void onFailure(int code) {
				com.renlelio.android.component.Logger.test("DeviceListAdapter", "delete ziva alarm setting failure");

				deleteZivaSedentaryAlarm(macAddress);
				super.onFailure(code);
			}
		});

	}

	/**
	 * Sends one sedentary entry with the reminder turned off, zero time, duration and intensities,
	 * Sunday as the repeat day, and the default start and end time. The Ziva service is then shut
	 * down whatever the device replies.
	 */
	public void deleteZivaSedentaryAlarm(String address) {

		PedometerSedentaryInfo sedentaryInfo = new PedometerSedentaryInfo();
		List<WeekDay> list = new ArrayList<>();
		list.add(WeekDay.SUNDAY);
		sedentaryInfo.setRepeatDay(list);
		sedentaryInfo.setReminderStartTime(mActivity.getString(R.string.default_time));
		sedentaryInfo.setReminderEndTime(mActivity.getString(R.string.default_time));
		sedentaryInfo.setEnableSedentaryReminder(false);
		sedentaryInfo.setEnableSedentaryTime(0);
		sedentaryInfo.setVibrationDuration(0);
		sedentaryInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
		sedentaryInfo.setVibrationIntensity1(0);
		sedentaryInfo.setVibrationIntensity2(0);

		List<PedometerSedentaryInfo> sedentaryList = new ArrayList<>();
		sedentaryList.add(sedentaryInfo);

		LsBleManager.getInstance().updatePedometerSedentary(address, false, sedentaryList, new OnSettingListener() {
			@Override
			public void onSuccess(String sn) {
				com.renlelio.android.component.Logger.test("DeviceListAdapter", "delete ziva sedentary setting success");
				super.onSuccess(sn);

				// Success and failure end the same way: if the Ziva service is connected, it is
				// stopped and ADDRESS and DEVICE_TYPE are cleared.
				if (MainActivity.getInstance().getmZivaServiceConn() != null) {
					com.renlelio.android.component.Logger.test("DeviceListAdapter", "Ziva device 삭제 시 서비스 종료 처리 ");
					MainActivity.getInstance().stopZivaBandService(true);
					Preferences.setValue(getContext(), "ADDRESS", null);
					Preferences.setValue(getContext(), "DEVICE_TYPE", null);
				}
			}

			@Override
			public void onFailure(int failed) {
				com.renlelio.android.component.Logger.test("DeviceListAdapter", "delete ziva sedentary setting Failure");
				super.onFailure(failed);

				if (MainActivity.getInstance().getmZivaServiceConn() != null) {
					com.renlelio.android.component.Logger.test("DeviceListAdapter", "Ziva device 삭제 시 서비스 종료 처리 ");
					MainActivity.getInstance().stopZivaBandService(true);
					Preferences.setValue(getContext(), "ADDRESS", null);
					Preferences.setValue(getContext(), "DEVICE_TYPE", null);
				}
			}
		});
	}

	/**
	 * An input filter that rejects any inserted text containing a surrogate character.
	 */
	public InputFilter filterNotImoticon = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {		
			
			Pattern ps = Pattern
					.compile("^[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힣/~!@#$%^&*()-_=+<>,.;:{}]+$");
			
			// Rejects surrogate pairs (emoji and other supplementary characters)
			char[] sourceText = source.toString().toCharArray();
			for (char ch : sourceText)  {  
	            if( (ch >= 0xD800 &&  ch <=0xDBFF)  
	             || (ch >= 0xDC00 &&  ch <=0xDFFF)  
	             ) {  
	            	// Returning "" drops the whole inserted chunk, not only the surrogate. Pasting
	            	// "a" followed by an emoji inserts nothing.
	            	return "";
	            }
	        }
			// Returning source unchanged accepts the text as typed.
			return source;
		}
	};
}
