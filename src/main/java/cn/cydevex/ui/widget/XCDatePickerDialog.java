package cn.cydevex.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker dialog that opens on the given date (month counted from 0) and reports the picked
 * date with its start-of-day time in milliseconds.
 */
public class XCDatePickerDialog extends DatePickerDialog {

    public interface OnDatePickedListener {
        void onDatePicked(int year, int month, int day, long timeInMillis);
    }

    public XCDatePickerDialog(Context context, int year, int month, int day, OnDatePickedListener listener) {
        super(context, (view, y, m, d) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(y, m, d);
            if (listener != null) {
                listener.onDatePicked(y, m, d, calendar.getTimeInMillis());
            }
        }, year, month, day);
    }
}
