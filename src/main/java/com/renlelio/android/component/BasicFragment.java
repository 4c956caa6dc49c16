/*
 * Base fragment that mirrors the activity base's helpers for analytics hits, alerts, toasts and
 * starting activities with the clear-top and single-top flags. It caches the activity it is
 * attached to in onAttach. getAttachedActivity falls back on that cache when getActivity returns
 * null, which lets onCreate and getSEApplication reach the application even after detach. onCreate
 * takes the tracker from the application and renews a static toast shared by all fragments.
 * shareUri turns a file path into a Uri that other apps can open.
 */
package com.renlelio.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;

import java.io.File;
import java.io.Serializable;

public class BasicFragment extends Fragment {
	public Tracker mTracker;
	public static CustomToast customToast;
	/**
	 * Set in onAttach only when the context is an Activity, and it keeps its last value after
	 * detach.
	 */
	private Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			this.activity =(Activity) context;
		}
	}
	public Activity getAttachedActivity() {
		Activity activity = getActivity();
		if (activity == null) {
			activity = this.activity;
		}
		return activity;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so the cached activity is already available to
		// getAttachedActivity here.
		mTracker = ((RenleLio)getAttachedActivity().getApplication()).getTracker();
		customToast = new CustomToast(getContext().getApplicationContext());
	}

	/**
	 * A Uri that another app may read for the file at path: the FileProvider's from Android N on,
	 * a file Uri before.
	 */
	public Uri shareUri(String path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority is the package name plus ".provider", so a FileProvider with exactly
			// that authority must be declared, or getUriForFile throws.
			return FileProvider.getUriForFile(getActivity(), getSEApplication().getPackageName() + ".provider", new File(path));
		}
		return Uri.fromFile(new File(path));
	}

	public RenleLio getSEApplication() {
		return (RenleLio) getAttachedActivity().getApplication();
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
	 * @param cls
	 */
	public Intent getActivityIntent(Class<?> cls) {
		// Needs the fragment to be attached, since the Intent is built from getActivity rather
		// than from the cached activity.
		Intent intent = new Intent(getActivity(), cls);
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
		Intent intent = new Intent(getActivity(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same typing as the activity version: String, Integer and Boolean go through their own
		// putExtra, and everything else, null included, is cast to Serializable.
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
	 * @param title
	 * @param msg
	 */
	public void alert(String title, String msg)
	{
		new AlertDialog.Builder(getActivity())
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
	/**
	 * @param msg
	 */
	public void toast(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param cls
	 */
	public void startActivity(Class<?> cls)
	{
		Intent i = new Intent(getActivity(), cls);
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

		Intent intent = new Intent(getActivity(), cls);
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
	 * Like the three-argument form, but strDate is also added under the mDate key alongside the
	 * typed value.
	 */
	public void startActivity(Class<?> cls, String key, Object value, String strDate)
	{
		Intent intent = new Intent(getActivity(), cls);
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
		intent.putExtra("mDate", strDate);
		startActivity(intent);
	}

	public boolean isGuestLogin() {
		// Unlike the activity version there is no null check, so user info must already be loaded.
		return getSEApplication().getUserInfo().getOriginEmail().equals("guest");
	}

	/**
	 * Does nothing, so logging through this method is silent, while tempLog still writes.
	 */
	public void log(String tag, String msg) {

	}

	public void tempLog(String msg) {
		Logger.test("SEVTEST", msg);
	}
}
