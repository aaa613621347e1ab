/*
 * View holder for the tablet ad image: it displays the ad image as a GIF and, on click, opens the
 * ad route, dismisses the dialog and reports a positive choice. The advertise, activity and click
 * fields must be assigned before onGetView runs, because the advertise field is read without a
 * check.
 */
package com.obvalia.baselogic.advertise;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obvalia.baselogic.advertise.model.Advertise;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;

class AdvertisePopUpPadDlg$1 extends RendaVelDialog.Companion.ViewHolder<ImageView> {
    Advertise advertise;
    Activity activity;
    AdvertisePopUpPadDlg.OnAdvertiseClick click;

    @Override
    public void onGetView(RendaVelDialog dlg, ImageView view) {
        // Copies the fields into locals, so the click handler uses the values present when the
        // view was bound.
        Advertise advertise = this.advertise;
        Activity activity = this.activity;
        AdvertisePopUpPadDlg.OnAdvertiseClick click = this.click;
        view.setOnClickListener(v -> {
            boolean isOpen = false;
            // The route is opened only when non-empty. The dialog is dismissed with false when it
            // opened and with true otherwise.
            if (!TextUtils.isEmpty(advertise.getRoute())) {
                isOpen = RouterConstants.INSTANCE.openUrl(activity, advertise.getRoute(), new Param()).getResult();
            }

            if (dlg != null) {
                dlg.dismiss(!isOpen);
            }

            if (click != null) {
                click.onAdvertiseChosen(true);
            }
            // The analytics event is sent after the callback, on every click.
            UMAnalyticsHelper.onEvent(activity, "Pad", "pad-首页弹框点击");
        });
        ImageLoadUtil.INSTANCE.getInstance().diplayGifImage(this.advertise.getImageUrl(), view);
    }

    protected AdvertisePopUpPadDlg$1() {
        super(0);
    }
}
