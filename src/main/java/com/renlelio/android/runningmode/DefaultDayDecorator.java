/*
 * Colors a day's text by month and weekday, highlights the selected date, and sets the text size.
 */
package com.renlelio.android.runningmode;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renlelio.android.R;

import org.joda.time.DateTime;

public class DefaultDayDecorator implements DayDecorator {

	private Context context;

	/**
	 * Compared with Joda month-of-year values 1 to 12, so until setMonth runs every day is drawn
	 * gray.
	 */
	private int month;
	private int textColor;
	private float textSize;

	private final int selectedDateColor;

	public DefaultDayDecorator(Context context, @ColorInt int selectedDateColor, @ColorInt int textColor, float textSize) {
		this.context = context;
		this.selectedDateColor = selectedDateColor;
		this.textColor = textColor;
		this.textSize = textSize;
	}

	@Override
	public void setMonth(int month) {
		this.month = month;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void decorate(View mProgress, TextView textView, DateTime date,
						 DateTime viewFirstDay, DateTime selectedDate) {


		if(month != date.getMonthOfYear()) {
			textView.setTextColor(Color.GRAY);
		} else {
			// Joda numbers days from Monday as 1, so 7 is Sunday and 6 is Saturday.
			if(date.getDayOfWeek() == 7 ) {
				textView.setTextColor(Color.RED);
			} else if(date.getDayOfWeek() == 6 ) {
				textView.setTextColor(Color.BLUE);
			} else {
				textView.setTextColor(textColor);
			}

		}


		// With no selection the background is left as it was; the selected color is set after the
		// weekday colors, so it takes precedence.
		if (selectedDate != null) {
			if (selectedDate.toLocalDate().equals(date.toLocalDate())
					&& selectedDate.getMonthOfYear() == month) {

				textView.setBackgroundResource(R.drawable.date_select_bg_01);

				textView.setTextColor(selectedDateColor);

			}
			else {
				textView.setBackground(null);
			}
		}

		float size = textSize;
		// A textSize of -1 keeps the view's current size.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size == -1f ? textView.getTextSize() : size));
	}
}
