/*
 * Shows a one-off dialog built from view holders; each holder fills or wires one view of the red
 * paper layout when the dialog hands it that view. The title and message are set as given, and the
 * tip is shown only when getRedPaper is true. The detail and close views both dismiss the dialog
 * before telling the listener which of the two was tapped.
 */
package com.rendavel.chat.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;

/**
 * 签到红包弹窗: a check-in red paper's result. When the red paper was got, message is the amount
 * and a tip leads to the coupons; otherwise message is shown as it is.
 */
public class CheckInRedPaperDialog {

    /**
     * Close reports false, detail reports true. The tip only opens the coupon page and leaves the
     * dialog showing.
     */
    public static void show(String title, String message, boolean getRedPaper, Activity activity,
                            OnAlertDlgClickListener listener) {
        // The empty braces make an anonymous subclass of RendaVelDialog for this layout.
        new RendaVelDialog(activity, R.layout.chat_dialog_check_in_red_paper) {
        }
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.chat_red_paper_title) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, TextView view) {
                        view.setText(title);
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.chat_red_paper_message) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, TextView view) {
                        view.setText(message);
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_red_paper_tip) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        // GONE rather than INVISIBLE, so a dialog without a red paper gives the
                        // tip no space.
                        view.setVisibility(getRedPaper ? View.VISIBLE : View.GONE);
                        // The route string goes to ARouter, which resolves it to the page
                        // registered under that path.
                        view.setOnClickListener(v -> ARouter.getInstance().build("/pay/coupon/mycoupon").navigation());
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_red_paper_detail) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        view.setOnClickListener(v -> {
                            // Dismissing comes before the callback, so the listener runs while the
                            // dialog is already closing; with a null listener the dialog still
                            // closes.
                            dialog.dismiss(true);
                            if (listener != null) {
                                listener.onAlertDlgClicked(true);
                            }
                        });
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_red_paper_close) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        view.setOnClickListener(v -> {
                            // Same order as the detail view, but reports false.
                            dialog.dismiss(true);
                            if (listener != null) {
                                listener.onAlertDlgClicked(false);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * more is true only when the detail view was clicked.
     */
    public interface OnAlertDlgClickListener {
        void onAlertDlgClicked(boolean more);
    }
}
