/*
 * Books a free trial of an official course by submitting a country code and phone number. start
 * passes the course id, channel and refer as extras. initData sets the country code to 86 and
 * takes the phone number from the account. A text watcher copies the input into phoneNumber, and
 * submitFreeTrial validates that field before calling the API, closing the screen on success.
 * Tapping the country code opens a region picker, whose result returns under request code 1000.
 */
package cn.obvalia.talk.module.course;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.api.CourseApi;

import com.obvalia.utils.toast.ToastUtil;

import talk.app.core.R;
import talk.app.core.stat.event.EventTracker;

import talk.lib.route.RouteManager;

import java.util.Locale;

/**
 * 官方课程免费试听预约界面
 */
public class OfficialCourseFreeTrialActivity extends BaseActivity implements View.OnClickListener {

    private long courseId;
    private long refer;
    private CourseChannel channel;
    private String phoneNumber;
    private String countryCode;

    private ImageView backButton;
    private TextView countryCodeView;
    private Button freeTrialButton;
    private EditText phoneInput;

    private void submitFreeTrial() {
        // Rejects an empty number or one that contains spaces; for example "123 456" fails here
        // before the length check.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.contains(" ")) {
            ToastUtil.showTip(getString(R.string.tips_phone_invalid));
            return;
        }

        // Exactly 11 characters are required whatever the country code; for example, "12345" has 5
        // characters and is rejected.
        if (phoneNumber.length() != 11) {
            ToastUtil.showTip(getString(R.string.tips_phone_invalid));
            return;
        }

        // On success a confirmation toast is shown and the activity finishes; on failure the
        // server message is shown and the user can try again.
        CourseApi.applyFreeTrial(courseId, countryCode, phoneNumber, channel, refer, new CourseApi.Callback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(R.string.official_course_free_trial_success);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showError(msg);
            }
        });
    }

    private void updateCountryCode() {
        // Adds the plus sign for display, so "86" becomes "+86".
        countryCodeView.setText(String.format("+%s", countryCode));
    }

    /**
     * The caller chooses the request code; channel travels as an int and becomes a CourseChannel
     * in initData.
     */
    public static void start(Activity activity, int requestCode, long courseId, int channel, long refer) {
        Intent intent = new Intent(activity, OfficialCourseFreeTrialActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("channel", channel);
        intent.putExtra("refer", refer);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_free_trial;
    }

    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.imvBack);
        countryCodeView = (TextView) findViewById(R.id.tvCountryCode);
        freeTrialButton = (Button) findViewById(R.id.btnFreeTrial);
        phoneInput = (EditText) findViewById(R.id.etPhoneNumber);
    }

    @Override
    protected boolean initData() {
        courseId = getIntent().getLongExtra("course_id", 0);
        // A missing channel extra falls back to kUnKnown's value, which then maps back to
        // kUnKnown.
        channel = CourseChannel.fromValue(getIntent().getIntExtra("channel",
                CourseChannel.kUnKnown.value()));
        refer = getIntent().getLongExtra("refer", 0);
        countryCode = "86";
        // Seeds phoneNumber from the account so a prefilled number can be submitted without
        // editing the field.
        phoneNumber = AppInstances.getAccount().getPhone();
        return true;
    }

    @Override
    protected void initViews() {
        AppInstances.getImageLoader().loadImage(AppInstances.getConfig().getBackImageUrl(), backButton);
        phoneInput.setText(phoneNumber);
        updateCountryCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == 1000) {
                // Matches the request_code of 1000 sent in the region URL from onClick; the picker
                // returns the code in the "CountryCode" extra.
                countryCode = data.getStringExtra("CountryCode");
                updateCountryCode();
            }
        }
    }

    @Override
    protected void registerListeners() {
        freeTrialButton.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared text is stored as an empty string, so submitFreeTrial's emptiness check
                // rejects it.
                if (TextUtils.isEmpty(s)) {
                    phoneNumber = "";
                } else {
                    phoneNumber = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (R.id.btnFreeTrial == id) {
            EventTracker.onEvent(this, "official_free_trial_appointment", "确认预约点击");
            submitFreeTrial();
        } else if (R.id.tvCountryCode == id) {
            // Produces "/select/region?merge_china=false&request_code=1000", and the picker's
            // result comes back under that code.
            RouteManager.getInstance().openUrl(this, String.format(Locale.getDefault(),
                    "/select/region?merge_china=%b&request_code=%d", false, 1000));
        }
    }
}
