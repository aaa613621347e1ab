/*
 * Lets the signed-in account pick a birthday from a date dialog and submits it in seconds, then
 * reloads the profile or shows the error. show creates a one-off instance. showDialog caches the
 * account that onDateTimeSet later uses, so the dialog must be built before any date is set.
 */
package com.obvalia.teacher.settings;

import androidx.fragment.app.FragmentActivity;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.account.Account;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.Date;

/**
 * 修改生日util
 */

public class ModifyBirthdayUtil implements DateTimeDialog.DateTimeListener{
    private FragmentActivity activity;
    private Account account;

    private ModifyBirthdayUtil(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    private void onUpdateResult(boolean success, String msg) {
        XCProgressHUD.dismiss(this.activity);

        if (success) {
            // Success refreshes whichever profile singleton this build uses; failure only shows
            // the message.
            if (BaseApp.isParentBuild()) {
                ServerAccountProfile.getInstance().requestProfile();
            } else {
                CustomerAccountProfile.getInstance().requestProfile();
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
        }
    }

    public static void show(FragmentActivity fragmentActivity) {
        new ModifyBirthdayUtil(fragmentActivity).showDialog();
    }

    private void showDialog() {
        account = AccountHelper.INSTANCE.getAccount();
        // The birthday is held in seconds and 0 means unset, which leaves the dialog at the
        // current time; otherwise, for example, 86400 becomes 86400000 ms.
        long oldSeconds = account.getBirthday();
        Date oldDate = new Date();

        if (0 != oldSeconds) {
            oldDate.setTime(oldSeconds * 1000);
        }

        new DateTimeDialog.Builder(this.activity)
                .setDialogType(1)
                .setPickerOptions(new PickerOptions.Builder()
                        .setInitial(oldDate)
                        .setMaxDate(new Date())
                        .build())
                .setDateTimeListener(this).build();
    }

    @Override
    public void onDateTimeSet(Date date, String str) {
        XCProgressHUD.show(this.activity);
        // Milliseconds go back to seconds by integer division, dropping any remainder; the outcome
        // arrives in onUpdateResult.
        account.getAccountTask().fetchMemberInfo(date.getTime() / 1000, this::onUpdateResult);
    }
}
