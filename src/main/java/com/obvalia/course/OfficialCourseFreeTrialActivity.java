/*
 * Lets a user book a free trial of a course by entering a phone number. start passes the course
 * id, a channel value and a referral value as extras and opens the screen for a result, and
 * initData reads them back, sets the country code to 86 and fills in the phone from the account.
 * The phone field's watcher and the region picker's result keep the phone and countryCode fields
 * current. The confirm button checks both fields before CourseOperation.applyFreeTrial sends the
 * request, and the screen finishes on success.
 */
package com.obvalia.course;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.course.databinding.ActivityOfficialCourseFreeTrialBinding;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.Locale;

public class OfficialCourseFreeTrialActivity
    extends BaseBindingActivity<RendaVelViewModel, ActivityOfficialCourseFreeTrialBinding>
    implements View.OnClickListener {

  private long refer;
  private long courseId;
  private Channel channel;
  private String countryCode;
  private String phone;

  /**
   * The channel is passed as its int value; initData turns it back into a Channel and uses
   * kUnKnown when the extra is absent.
   */
  public static void start(Activity activity, int requestCode, long courseId, int channel,
                           long refer) {
    Intent intent = new Intent(activity, OfficialCourseFreeTrialActivity.class);
    intent.putExtra("course_id", courseId);
    intent.putExtra("channel", channel);
    intent.putExtra("refer", refer);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.x;
  }

  @Override
  protected boolean initData() {
    // Missing course_id or refer extras fall back to 0.
    courseId = getIntent().getLongExtra("course_id", 0);
    channel = Channel.fromValue(getIntent().getIntExtra("channel",
        Channel.kUnKnown.value()));
    refer = getIntent().getLongExtra("refer", 0);
    this.countryCode = "86";
    // The account phone is only a starting value; the text watcher overwrites phone on every edit.
    this.phone = AccountImpl.getImpl().getPhone();

    return true;
  }

  @Override
  protected void initViews() {
    ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getString("free_trial_image_url"),
        mBindingView.ivFreeTrial);
    mBindingView.etPhone.setText(this.phone);
    refreshCountryCode();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    //选择地区页面返回的区号
    if (RESULT_OK == resultCode && requestCode == 1000) {
      countryCode = data.getStringExtra("CountryCode");
      refreshCountryCode();
    }
  }

  @Override
  public void onClick(View v) {
    if (R.id.i == v.getId()) {
      UMAnalyticsHelper.onEvent(this,
          "official_free_trial_appointment", "确认预约点击");

      submitApply();
    } else if (R.id.r1 == v.getId()) {
      // merge_china is always false here, and request_code is formatted as 1000 to match
      // onActivityResult.
      RouterConstants.INSTANCE.openWebPage(this,
          String.format(
              Locale.getDefault(),
              "/select/region?merge_china=%b&request_code=%d",
              false, 1000), new Param());
    }
  }

  @Override
  protected void registerListeners() {
    mBindingView.btnConfirm.setOnClickListener(this);

    mBindingView.tvCountryCode.setOnClickListener(this);

    mBindingView.etPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
          // Cleared text is stored as an empty string, so the isEmpty check in submitApply rejects
          // it.
          phone = "";
        } else {
          phone = s.toString();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void refreshCountryCode() {
    mBindingView.tvCountryCode.setText("+" + countryCode);
  }

  private void submitApply() {
    // A number is accepted only if it is non-empty, has no space and is exactly 11 characters
    // long. For example, a 10-digit entry shows the same R.string.d3 toast as an empty one and
    // sends nothing.
    if (TextUtils.isEmpty(phone) ||
        phone.contains(" ")) {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.d3));
      return;
    }

    if (phone.length() != 11) {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.d3));
      return;
    }

    // The screen closes only in onSuccess; on failure it stays open and shows the message passed
    // to onFailed, so the user can try again.
    CourseOperation.applyFreeTrial(this, courseId, countryCode, phone,
        channel, refer, new CourseOperation.OnFreeTrialApply() {
          @Override
          public void onFailed(String message) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
          }

          @Override
          public void onSuccess() {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.B2);
            finish();
          }
        });
  }
}
