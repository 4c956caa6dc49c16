package com.renlelio.android.history;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog of the chart screens.
 */
public class DateDialog extends DatePickerDialog {

    public DateDialog(Context context) {
        super(context);
    }

    /** The picked date as "y-m-d" without padding, e.g. "2019-3-5". */
    public String getDate() {
        DatePicker picker = getDatePicker();
        return picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
    }
}
