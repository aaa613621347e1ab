/*
 * Customer version of the account screen, which adds tags, birthday and English name rows filled
 * from the customer profile. initData only succeeds when that profile exists, so later methods use
 * it without checks. The activity listens to the profile from registerListeners until onDestroy,
 * and each update redraws the birthday and English name.
 */
package cn.obvalia.talk.module.my.accountinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.util.TimeUtils;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.my.accountsettings.ModifyBirthdayActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyCustomerTagsActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyEnglishNameActivity;
import cn.obvalia.talk.module.profile.model.CustomerProfile;
import cn.obvalia.talk.module.profile.model.UserProfile;

public class CustomerAccountInfoActivity extends AccountInfoActivity implements UserProfile.ProfileListener {
    private CustomerProfile customer;
    private TextView englishName;
    private TextView birthday;

    public static void open2(Context context) {
        Intent intent = new Intent(context, CustomerAccountInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        if (!super.initData()) {
            return false;
        }

        customer = AppInstances.getCustomerProfile();
        // A null profile makes initData report failure; refreshEnglishName relies on this and has
        // no null check of its own.
        return null != customer;
    }

    @Override
    protected void getViews() {
        super.getViews();

        englishName = (TextView) findViewById(R.id.tvEnglishName);
        birthday = (TextView) findViewById(R.id.tvBirthDay);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tagsGroup.setVisibility(View.VISIBLE);
        birthdayGroup.setVisibility(View.VISIBLE);
        refreshBirthday();
        refreshEnglishName();
    }

    private void refreshBirthday() {
        if (customer == null) {
            return;
        }

        // The stored birthday is in seconds and is scaled to milliseconds before formatting, so
        // 86400 becomes 86400000; zero or a negative value means unset and clears the text.
        long birthdayTimeStamp = customer.getBirthday();
        if (birthdayTimeStamp > 0) {
            birthday.setText(TimeUtils.formatDate(birthdayTimeStamp * 1000, "-"));
        } else {
            birthday.setText("");
        }
    }

    private void refreshEnglishName() {
        englishName.setText(customer.getEnglishName());
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        tagsGroup.setOnClickListener(this);
        englishNameGroup.setOnClickListener(this);
        birthdayGroup.setOnClickListener(this);

        if (null != customer) {
            // Paired with removeListener in onDestroy, so that profile updates stop calling back
            // into a destroyed screen.
            customer.addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != customer) {
            customer.removeListener(this);
        }
    }

    @Override
    public void onProfileUpdate() {
        refreshBirthday();
        refreshEnglishName();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three customer rows are handled here; any other id, including every base row,
        // falls through to the base handler.
        if (R.id.vgTags == id) {
            ModifyCustomerTagsActivity.start(this);

        } else if (R.id.vgEnglishName == id) {
            ModifyEnglishNameActivity.start(this, account.getEnglishName(), englishNameRequestCode);

        } else if (R.id.vgBirthday == id) {
            ModifyBirthdayActivity.start(this);

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK English name result asks my profile to refresh instead of setting the text
        // directly. Every other code, including nickname, sign, gender and avatar results, goes to
        // the base.
        if (requestCode == englishNameRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AppInstances.getMyProfile().refresh();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
