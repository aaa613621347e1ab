/*
 * Binds one day's progress entry to a row whose child views are looked up by position once
 * inflation finishes. onFinishInflate caches those children, and setData then styles the date
 * circle from two facts: whether the entry's timestamp falls on today's calendar day and whether
 * it is a fee entry. setData also toggles the fee icon and writes the day and month labels.
 * setData relies on onFinishInflate having run first.
 */
package cn.obvalia.talk.module.interactive_pic_book.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvalia.talk.module.interactive_pic_book.model.PictureBookProgress;

import core.base.view.ViewHelper;
import core.talk.main.DrawableRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InteractivePictureBookProgressItemLayout extends RelativeLayout {
    private View dateCircle;
    private TextView dayText;
    private TextView monthText;
    private View feeIcon;
    public InteractivePictureBookProgressItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are read by fixed index: 0 is the circle, 2 and 3 are the day and month labels,
        // and 4 is the fee icon; index 1 is not used here. If the layout XML is reordered, the
        // casts fail.
        dateCircle = getChildAt(0);
        dayText = (TextView) getChildAt(2);
        monthText = (TextView) getChildAt(3);
        feeIcon = getChildAt(4);
    }

    /**
     * A null item leaves every view exactly as it was.
     */
    public void setData(PictureBookProgress.ProgressItem progressItem) {

        if (progressItem != null) {
            // Both dates are formatted to year-month-day in the default time zone, so entries are
            // compared by calendar day. For example, 09:00 and 23:30 on the same day give equal
            // strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = sdf.format(new Date(progressItem.timestamp));
            String todayDate = sdf.format(Calendar.getInstance().getTime());
            // Today's entry gets its own circle style
            if (TextUtils.equals(todayDate, date)) {
                // There are four cases. Today and fee gets a bordered fee circle. Today and not
                // fee gets a solid circle. An earlier fee entry gets a borderless fee circle.
                // Anything else gets no background.
                if (progressItem.isFee) {
                    dateCircle.setBackground(getResources().getDrawable(DrawableRes.bg_circle_fee967_with_border));
                } else {
                    dateCircle.setBackground(getResources().getDrawable(DrawableRes.bg_circle_ff775d_none_solid));
                }
            } else {
                if (progressItem.isFee) {
                    dateCircle.setBackground(getResources().getDrawable(DrawableRes.bg_circle_fee967_none_border));
                } else {
                    dateCircle.setBackground(null);
                }
            }
            ViewHelper.setVisible(progressItem.isFee, feeIcon);
            dayText.setText(String.valueOf(progressItem.day));
            // The month number is followed by the month suffix character.
            monthText.setText(progressItem.month + "月");
        }
    }
}
