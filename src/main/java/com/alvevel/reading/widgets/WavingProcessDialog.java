package com.alvevel.reading.widgets;

import android.app.Activity;
import android.widget.TextView;

import com.alvevel.reading.R;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;

/**
 * A waiting dialog with a line of text (e.g. while a recording is scored). It can't be closed by
 * the reader; the caller dismisses it.
 */
public final class WavingProcessDialog {
    private WavingProcessDialog() {
    }

    public static RendaVelDialog showDialog(Activity activity, final String text) {
        RendaVelDialog dialog = new RendaVelDialog(activity, R.layout.reading_dialog_waving_process) {
        };
        dialog.addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.reading_waving_text) {
            @Override
            public void onGetView(RendaVelDialog d, TextView view) {
                view.setText(text);
            }
        });
        dialog.setCancelAble(false).setCancelableOutSide(false);
        dialog.show();
        return dialog;
    }
}
