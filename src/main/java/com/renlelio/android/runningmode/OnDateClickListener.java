/*
 * Callback that receives the Joda DateTime of a clicked date.
 */
package com.renlelio.android.runningmode;

import org.joda.time.DateTime;

public interface OnDateClickListener {
	void onDateClick(DateTime date);
}
