/*
 * Shows a toast with a custom layout, message text plus a check or warning icon, placed at the
 * bottom of the screen.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.R;

public class CustomToast extends Toast {
	Context mContext;
	/**
	 * Built once on the first show and reused, so each later show swaps the view of the same
	 * Toast.
	 */
	private Toast toast;

	public static final String CHECK = "check";
	public static final String WARNING = "warning";
	public CustomToast(Context context) {
		super(context);
		mContext = context;
	}

	public void show(String msg, int duration, String iconType) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.custom_toast,null);
		TextView toastText =(TextView)layout.findViewById(R.id.toastText);
		toastText.setText(msg);
		ImageView checkImg = (ImageView) layout.findViewById(R.id.checkImg);

		// iconType must not be null, because a switch on a null String throws. Any other value
		// leaves the image view unchanged.
		switch (iconType) {
			case CHECK:
				checkImg.setImageResource(R.drawable.check_icon_01);
				break;
			case WARNING:
				checkImg.setImageResource(R.drawable.warning_icon_01);
				break;
		}

		if (toast == null) {
			toast = new Toast(mContext.getApplicationContext());
		}

		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
}
