/*
 * Callback that receives a Joda DateTime and a boolean flag when the week changes.
 */
package com.renlelio.android.runningmode;

import org.joda.time.DateTime;

public interface OnWeekChangeListener {
	void onWeekChange(DateTime date, boolean active);
}
