/*
 * Base screen that the app's activities extend for shared setup and helpers. On create it records
 * itself as the static instance, prepares two wait dialogs and an analytics tracker, and renews
 * the shared toast. On resume it registers as the receiver of DataSyncService callbacks, and it
 * sends the user to login when no user info is loaded. On destroy it drops that registration only
 * if it still owns it. The remaining methods are helpers for alerts, analytics hits, toasts,
 * logging and starting activities with extras, and the intent helpers all set the same clear-top
 * and single-top flags.
 */
package com.renlelio.android.component;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calrovia.ble.weight.bean.SexType;
import com.calrovia.ble.weight.bean.UnitType;
import com.calrovia.ble.weight.bean.WeightUserInfo;
import com.renlelio.android.LoginActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.service.DataSyncService;

import java.io.Serializable;
import java.util.List;

public class BasicActivity extends FragmentActivity {
	/**
	 * Set to each activity as it is created and never reset, so getInstance returns the most
	 * recently created screen, which need not be the one in front.
	 */
	private static BasicActivity mInstance;
	/**
	 * The screen currently registered with DataSyncService. onDestroy compares against it so that
	 * a screen destroyed late does not clear a newer screen's registration.
	 */
	private static BasicActivity mCallbackActivity;

    public static final String UPDTYPE_SCALE = "scale";
    public static final String UPDTYPE_BAND = "band";
    public static final String UPDTYPE_SCALE_AND_ROPE = "scale_rope";
  	public boolean needLoginCheck = true;
	public ProgressDialog mProgress;
	/**
	 * Horizontal-style dialog for work that reports a progress value, unlike mProgress, which only
	 * shows the wait message.
	 */
	public ProgressDialog mValueProgress;
	public Tracker mTracker;
	public static CustomToast customToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInstance = this;
		mProgress = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		mProgress.setMessage(getString(R.string.msg_wait));
		mValueProgress = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		mValueProgress.setMessage(getString(R.string.msg_wait));
		mValueProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mTracker = getSEApplication().getTracker();
		// Replaced on every onCreate with one built on the application context, so all screens
		// share the newest instance.
		customToast = new CustomToast(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	public enum Alert
	{
		SYNC_SUCCESS,
		SYNC_FAILURE
	}

	/**
	 * Overridden method
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on every resume, so the last resumed screen receives sync callbacks.
		// onDestroy clears the registration with null only while this screen is still registered.
		DataSyncService.getInstance().setCallbackActivity(this);
		mCallbackActivity = this;

		// A subclass sets needLoginCheck to false to skip this. Otherwise a missing user starts
		// the login screen first, then finishes this screen, then clears the app's stored state.
		if(needLoginCheck && getSEApplication().getUserInfo() == null) {
			startActivity(LoginActivity.class);
			finish();
			getSEApplication().clear();
		}
	}

	public RenleLio getSEApplication() {
		return (RenleLio) getApplication();
	}

	public void hitScreen(String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void hitEvent(String category, String action) {
		mTracker.send(new HitBuilders.EventBuilder().
			setCategory(category).setAction(action).build());
	}

	/**
	 * Overridden method
	 */
	@Override protected void onDestroy()
	{
		if (mCallbackActivity == this) {
			DataSyncService.getInstance().setCallbackActivity(null);
			mCallbackActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * @param title
	 * @param msg
	 */
	public void alert(String title, String msg)
	{
		// No dialog is built for a screen that is finishing, since it would attach to a closing
		// window.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						/**
						 * Overridden method
						 */
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create().show();
		}
	}

	/**
	 * Does nothing here; subclasses override it to react to a change type.
	 */
	public void updateUI(String changeType) {

	}

    /**
     * Makes the view visible, plays push_top_in on it and sets it to GONE when the animation ends,
     * so the text shows only for the length of the animation.
     */
    public void showAlert(final TextView textView) {
		textView.setVisibility(View.VISIBLE);
        Animation down = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        textView.startAnimation(down);
        down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

	/**
	 * @param cls
	 */
	public Intent getActivityIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// With CLEAR_TOP plus SINGLE_TOP, an instance of cls already in the task is brought
		// forward and the activities above it are cleared, instead of a new instance being
		// stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * @param cls
	 * @param key
	 * @param value
	 */
	public Intent getActivityIntent(Class<?> cls, String key, Object value) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// String, Integer and Boolean each get their own putExtra. Anything else, null included,
		// goes through the Serializable cast, so any other type must implement Serializable or the
		// cast throws.
		if (value instanceof String) {
			intent.putExtra(key, (String)value);
		} else if (value instanceof Integer) {
			intent.putExtra(key, (Integer)value);
		} else if (value instanceof Boolean) {
			intent.putExtra(key, (Boolean)value);
		} else {
			intent.putExtra(key, (Serializable)value);
		}

		return intent;
	}

	/**
	 * @param cls
	 */
	public void startActivity(Class<?> cls)
	{
		Intent i = new Intent(this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * @param cls
	 * @param key
	 * @param value
	 */
	public void startActivity(Class<?> cls, String key, Object value)
	{

		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (value instanceof String)
		{
			intent.putExtra(key, (String)value);
		}
		else if (value instanceof Integer)
		{
			intent.putExtra(key, (Integer)value);
		}
		else if (value instanceof Boolean)
		{
			intent.putExtra(key, (Boolean)value);
		}
		else
		{
			intent.putExtra(key, (Serializable)value);
		}
		startActivity(intent);
	}

	/**
	 * Pairs keys[i] with values[i]. values needs at least as many entries as keys, and any extra
	 * values are ignored.
	 */
	public void startActivity(Class<?>cls, String[] keys, String[] values)
    {
        Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int index = 0;
        for (String value: keys)
        {
            intent.putExtra(value, values[index]);
            index++;
        }
        startActivity(intent);
    }

    public boolean isGuestLogin() {
		// False when no user info is loaded; otherwise true only if the stored origin email is
		// exactly "guest".
		return getSEApplication().getUserInfo() != null ?
				getSEApplication().getUserInfo().getOriginEmail().equals("guest"): false;
	}


	/**
	 * @param stag
	 * @param msg
	 */
	public void log(String stag, String msg)
	{
		Logger.test(stag, msg);
	}

	/**
	 * @param msg
	 */
	public void toast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns WeightUserInfo
	 * @return WeightUserInfo
	 */
	public WeightUserInfo test_getWeightUserInfo()
    {
        // Returns a fixed sample profile, built fresh on each call, that does not depend on the
        // logged-in user.
        WeightUserInfo info = new WeightUserInfo();
        info.setAge(60);
        info.setAthleteActivityLevel(2);
        info.setHeight(1.95f);
        info.setSex(SexType.FEMALE);
        info.setAthlete(true);
        info.setProductUserNumber(2);
        info.setUnit(UnitType.UNIT_KG);
        info.setGoalWeight(88f);
        info.setWaistline(68f);
		info.setDeviceId("84FF3E04A578");
        return info;
    }

	public static BasicActivity getInstance() {
		return mInstance;
	}

	public Boolean isServiceRunning(String serviceClassName){
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lifts the limit on how many running services are listed. The match is
		// on the full class name, so a simple name never matches.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	public void tempLog(String msg) {
		// Same as log, with the tag fixed to SEVTEST.
		Logger.test("SEVTEST", msg);
	}
}
