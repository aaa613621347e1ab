/*
 * Lets the signed-in account pick a new birthday. onCreate turns the account's stored birthday
 * into a Date, using the current time when none is set. It then passes that Date through the
 * `e.a_2` builder chain on the support fragment manager, with this activity as the `d`
 * implementation. `a(Date, String)` saves the date through the account's profile updater behind a
 * loading dialog, and `a()` closes without saving.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.cydevex.module.account.Account;
import cn.cydevex.module.account.BirthdayUpdate;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;

import com.github.jjobes.slidedatetimepicker.d;
import com.github.jjobes.slidedatetimepicker.e;

import java.util.Date;

/**
 * 修改生日
 */
public class ModifyBirthdayActivity extends FragmentActivity implements d {

    protected Account account;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ModifyBirthdayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = AppInstances.getAccount();
        long birthday = account.getBirthday();
        Date date = new Date();
        if (birthday > 0) {
            // A birthday of 0 or less counts as unset and keeps the current time. Stored values
            // are seconds, so 1000 becomes 1,000,000 ms.
            date.setTime(birthday * 1000);
        }
        new e.a_2(getSupportFragmentManager())
                .a(this)
                .a(date)
                .c(new Date())
                .a(false)
                .a(getResources().getColor(AppResources.ColorRes.main_green))
                .a(com.github.jjobes.slidedatetimepicker.c_2.a_2.kDateOnly)
                .a()
                .a();
    }

    @Override
    public void a(Date date, String tag) {
        LoadingDialog.show(this);
        // Dividing by 1000 turns milliseconds back into the seconds the account stores and drops
        // any leftover milliseconds, so 1,500,999 ms becomes 1500.
        account.getProfileUpdater().updateBirthday(date.getTime() / 1000, new BirthdayUpdate.Callback() {
            @Override
            public void onResult(boolean success, String msg) {
                LoadingDialog.dismiss(ModifyBirthdayActivity.this);
                if (success) {
                    AppInstances.getSession().refresh();
                } else {
                    ToastUtil.show(msg);
                }
                // The screen closes after either outcome, so after a failure the user sees the
                // message and must reopen the screen to retry.
                ModifyBirthdayActivity.this.finish();
            }
        });
    }

    @Override
    public void a() {
        ModifyBirthdayActivity.this.finish();
    }

}
