/*
 * Contract for styling one day cell: setMonth names the shown month, then decorate colors the
 * cell's text.
 */
package com.renlelio.android.runningmode;

import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;

public interface DayDecorator {

	void setMonth(int month);

	void decorate(View mProgress, TextView textView, DateTime date, DateTime viewFirstDay, DateTime mSelectedDate);
}
