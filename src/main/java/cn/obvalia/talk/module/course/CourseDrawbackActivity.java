/*
 * Lets the user ask for a refund on one purchase and explain why. The purchase id comes in as the
 * "purchase_id" extra, and 0 counts as missing. initViews asks CourseLevelRequest for refund info,
 * builds a multi-part tip in tipView and fills in the last reason given. The confirm listener
 * checks the reason before it calls applyRefund. getViews must run before initViews and
 * registerListeners, because both use the views it looks up.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.web.WebViewActivity;

import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import core.app.talk.R;
import core.app.talk.net.course.api.CourseLevelRequest;

import lib.common.kit.config.url.WebUrlType;

public class CourseDrawbackActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The purchase being refunded. 0 means the extra was absent, and initData then returns false.
   */
  private long purchaseId;
  private EditText reasonEdit;
  private Button confirmButton;
  private TextView tipView;

  public static void open(Context context, long id) {
    Intent intent = new Intent(context, CourseDrawbackActivity.class);
    intent.putExtra("purchase_id", id);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_course_drawback;
  }

  @Override
  protected void getViews() {
    reasonEdit = (EditText) findViewById(R.id.etComment);
    confirmButton = (Button) findViewById(R.id.bnConfirm);
    tipView = (TextView) findViewById(R.id.tvRefundTip);
  }

  @Override
  protected boolean initData() {
    // Defaults to 0 when the extra is missing, so a launch that skips open() fails initData.
    purchaseId = getIntent().getLongExtra("purchase_id", 0);
    return (purchaseId != 0);
  }

  @Override
  protected void initViews() {

    // Without a movement method, the clickable span set in onSuccess would not react to taps.
    tipView.setMovementMethod(LinkMovementMethod.getInstance());

    CourseLevelRequest.getRefundInfo(purchaseId, new CourseLevelRequest.Callback() {
      @Override
      public void onSuccess(int price, int refundPrice, String lastComment) {

        String name = getString(R.string.cancel_lesson_tip_1);
        String tip;
        // The link text is formatted into tip_2. indexOf finds where it lands, so the span covers
        // exactly that substring and opens the refund rules page.
        tip = getString(R.string.cancel_lesson_tip_2, name);
        tipView.setText(SpanStyler.clickableSpan(tip.indexOf(name),
            name.length(), tip,
            getResources().getColor(R.color.text_color_clickable), true,
            view -> WebViewActivity.open(CourseDrawbackActivity.this,
                WebUrlType.kRefundRoleUrl.value())));


        // name and tip are reused for the price line. append adds it after the first setText, so
        // the lines build up in order.
        name = getString(R.string.money_unit, TimeFormatter.formatMoney(price));
        tip = getString(R.string.cancel_lesson_tip_3, name);
        tipView.append(SpanStyler.colorSpan(tip.indexOf(name),
            name.length(), tip,
            getResources().getColor(R.color.main_yellow)));

        // A refund amount of 0 or less leaves out the fourth tip line entirely.
        if (refundPrice > 0) {
          name = getString(R.string.money_unit, TimeFormatter.formatMoney(refundPrice));
          tip = getString(R.string.cancel_lesson_tip_4, name);
          tipView.append(SpanStyler.colorSpan(tip.indexOf(name),
              name.length(), tip,
              getResources().getColor(R.color.main_yellow)));
        }

        // Prefills the previous comment and moves the cursor to its end so the user can keep
        // typing.
        if (!TextUtils.isEmpty(lastComment)) {
          reasonEdit.setText(lastComment);
          reasonEdit.setSelection(lastComment.length());
        }
      }

      @Override
      public void onFailure(String errMsg) {
        // On failure only a toast shows, and tipView stays empty.
        ToastUtil.show(errMsg);
      }
    });
  }

  @Override
  protected void registerListeners() {
    confirmButton.setOnClickListener(v -> {
      if (TextUtils.isEmpty(reasonEdit.getText())) {
        ToastUtil.show(getString(R.string.cancel_lesson_reason_hint));
      } else {
        // The length comes from TimeFormatter.getTextLength, not from String.length. At least 15
        // is required: a length of 9 shows the count tip with 6.
        int length = TimeFormatter.getTextLength(reasonEdit.getText());
        if (length < 15) {
          ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip,
              15 - length));
        } else {
          // Hides the keyboard before sending. The result is handled by DrawbackApplyListener.
          AndroidVersion.hideSoftInput(CourseDrawbackActivity.this);
          CourseLevelRequest.applyRefund(purchaseId, reasonEdit.getText().toString(),
              new DrawbackApplyListener(CourseDrawbackActivity.this));
        }
      }
    });
  }

  /**
   * Only records the click through ClickTracker; confirmButton has its own lambda listener.
   */
  @Override
  @AutoClick
  public void onClick(View v) {
    ClickTracker.trackClick(v);
  }
}
