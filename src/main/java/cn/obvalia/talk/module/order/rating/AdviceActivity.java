/*
 * Shows a rating-and-comment screen for one lesson order carried in the launch intent. It fills
 * price, discount, teacher row, an optional star bar and a follow checkbox from that Order, then
 * on confirm posts the comment with the change in stars. initData must load the order before
 * initViews or onClick read it, and getViews must bind the views first. A failed post falls back
 * to sending the comment as an IM text and opening the chat with the teacher.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.order.ShareStarEvent;
import cn.obvalia.talk.module.order.api.ReplyApi;
import cn.obvalia.talk.module.order.model.order.Order;
import cn.obvalia.talk.module.web.WebViewActivity;

import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import service.user.kit.config.link.WebUrlType;
import service.user.kit.relation.follow.RatingManager;

import talk.app.core.R;
import talk.app.core.stats.event.EventTracker;
import talk.base.time.DateFormatter;
import talk.chat.im.session.ImManager;
import talk.chat.im.session.RatingScoreView;

import j.a.a.c;

import java.util.Locale;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
    private Order order;
    private TextView discountText;
    private TextView paymentText;
    private TextView ratingIntroText;
    private RatingStarView ratingStar;
    private CheckBox followCheckBox;
    private EditText commentEdit;
    private TextView starDescText;
    private Button confirmButton;
    private ImManager imManager;
    private RatingManager followController;
    private View userInfoView;
    private View divider;
    private ImageView avatarView;
    private TextView timeText;
    private TextView nameText;

    /**
     * Calls follow on the teacher's id only while the box is checked. On success the box is
     * unchecked and hidden, so a second confirm does not follow again, and hideFollow is sent for
     * the same id. A failure leaves the box as it was.
     */
    private void cancelFollow() {
        if (followCheckBox.isChecked()) {
            followController.follow(order.getTeacher().getId(), new RatingManager.Callback() {
                @Override
                public void onSuccess(long identify, boolean follow) {
                    followCheckBox.setChecked(false);
                    followCheckBox.setVisibility(View.GONE);
                    followController.hideFollow(order.getTeacher().getId());
                }

                @Override
                public void onFailure(long identify, boolean follow, String tips) {
                }
            });
        }
    }

    /**
     * Only these two categories show the star bar and can send a non-zero star change.
     */
    private boolean isSingleOrOfficialClass() {
        return (order.getCourseCategory() == CourseCategory.kSingleClass)
                || (order.getCourseCategory() == CourseCategory.kOfficialClass);
    }

    /**
     * setFlags replaces any flags already on the intent. NEW_TASK lets a non-Activity context
     * start the screen, and CLEAR_TOP closes activities above an existing instance in the task.
     * fromTab is logged as the event label after the start.
     */
    public static void launch(Context context, Order order, String fromTab) {
        Intent intent = new Intent(context, AdviceActivity.class);
        intent.putExtra("order", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        EventTracker.track(context, "rating_teacher", fromTab);
    }

    /**
     * Word count gates the post. Zero words returns silently. Under 20 words stops only
     * single-class orders, with a toast giving the shortfall: 12 words shows 8. Other categories
     * post any non-empty comment. The post is asynchronous, so this returns before either callback
     * runs.
     */
    private void submitComment(String comment, int starDelta) {
        int commentCount = TimeFormatter.countWords(comment);
        if (commentCount == 0) {
            return;
        } else if (commentCount < 20) {
            if (order.getCourseCategory() == CourseCategory.kSingleClass) {
                ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip, 20 - commentCount));
                return;
            }
        }

        ReplyApi.postComment(order.getOrderId(), comment, starDelta, order.getLessonId(),
                order.getTeacher().getId(), new ReplyApi.ReplyCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the screen closes after tracking and building a
                        // ShareStarEvent.kCommit message.
                        EventTracker.track(AdviceActivity.this, "rating_teacher", "成功点评学生");
                        c.b().i(new EventMessage(ShareStarEvent.kCommit));
                        finish();
                    }

                    @Override
                    public void onFailure(String errorText) {
                        // Fall back to sending the comment as a chat message
                        if (!imManager.sendTextMessage(comment, 1)) {
                            // If the chat send also fails, the server's error text is shown and
                            // the screen stays open.
                            ToastUtil.show(errorText);
                            return;
                        }

                        // The fallback path tracks the same success label but builds no commit
                        // message, and it opens the chat with the teacher instead.
                        EventTracker.track(AdviceActivity.this, "rating_teacher", "成功点评学生");
                        ChatActivity.startWithUser(AdviceActivity.this, order.getTeacher());
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advice;
    }

    @Override
    protected void getViews() {
        followCheckBox = ((CheckBox)findViewById(R.id.checkBox));
        discountText = ((TextView)findViewById(R.id.tvDiscount));
        paymentText = ((TextView)findViewById(R.id.tvPayment));
        ratingIntroText = ((TextView)findViewById(R.id.tvRatingIntro));
        commentEdit = ((EditText)findViewById(R.id.etComment));
        ratingStar = ((RatingStarView)findViewById(R.id.vRatingView));
        starDescText = ((TextView)findViewById(R.id.tvStarDesc));
        confirmButton = ((Button)findViewById(R.id.bnConfirm));
        // LinkMovementMethod is what makes the clickable span appended in initViews respond to
        // taps.
        ratingIntroText.setMovementMethod(LinkMovementMethod.getInstance());

        userInfoView = (findViewById(R.id.vgUserInfo));
        divider = (findViewById(R.id.divider));
        avatarView = ((ImageView)findViewById(R.id.pvAvatar));
        timeText = ((TextView)findViewById(R.id.tvTime));
        nameText = (TextView)findViewById(R.id.tvName);
    }

    @Override
    protected boolean initData() {
        // Returns false when the intent has no order; view setup and click handling below assume
        // order is non-null.
        order = (Order) getIntent().getSerializableExtra("order");
        if (order == null) {
            return false;
        }
        // The IM manager comes from a RatingScoreView built for the teacher; submitComment uses it
        // only for the fallback send.
        RatingScoreView ratingScoreView = AppInstances.instance().getRatingScoreView(order.getTeacher());
        imManager = AppInstances.instance().getImManager(ratingScoreView);
        followController = AppInstances.getRatingManager();
        return true;
    }

    @Override
    protected void initViews() {
        // The price gets two decimals after the ￥ sign, so 12.5 shows as ￥12.50.
        paymentText.setText(String.format(Locale.getDefault(), "￥%.2f", order.getPrice()));
        if (!TextUtils.isEmpty(order.getDiscount())) {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText(order.getDiscount());
        } else {
            discountText.setVisibility(View.GONE);
        }

        // A comment already saved on the order is shown and the box is disabled, but confirm still
        // submits the box's text.
        if (!TextUtils.isEmpty(order.getComment())) {
            commentEdit.setText(order.getComment());
            commentEdit.setEnabled(false);
        }

        if (isSingleOrOfficialClass()) {
            starDescText.setVisibility(View.VISIBLE);
            ratingStar.setVisibility(View.VISIBLE);
            // The least count is raised to the saved star count when that count is larger, and the
            // saved count becomes the initial star, so an untouched bar sends a delta of 0. A
            // saved 4 moved to 5 sends 1.
            if (order.getStarCount() > ratingStar.getLeastCount()) {
                ratingStar.setLeastCount(order.getStarCount());
            }
            ratingStar.setInitStar(order.getStarCount());
        }

        // The box starts checked only when the teacher is not yet followed. That means a submit
        // follows the teacher.
        if (order.getTeacher() == null) {
            followCheckBox.setChecked(false);
            followCheckBox.setVisibility(View.GONE);
        } else if (order.isFollowed()) {
            followCheckBox.setChecked(false);
            followCheckBox.setVisibility(View.GONE);
            followController.hideFollow(order.getTeacher().getId());
        } else {
            followCheckBox.setChecked(true);
            followCheckBox.setVisibility(View.VISIBLE);
            followController.showFollow(order.getTeacher().getId());
        }

        // The intro is the prompt, a separator, then the scoring-standard text as a clickable span
        // over its full length that opens the student score rule page.
        String ratingIntro = getString(R.string.activity_advice_prompt2);
        String standard = getString(R.string.activity_advice_standard);
        ratingIntroText.setText(ratingIntro);
        ratingIntroText.append(" | ");
        ratingIntroText.append(SpanStyler.createClickableSpan(0, standard.length(),
                standard, getResources().getColor(R.color.text_color_clickable), false,  view -> {
                    WebViewActivity.open(this, WebUrlType.kStudentScoreRule.url());
                    EventTracker.track(this, "rating_teacher", "点击评分标准");
                }));

        // The teacher row and divider hide together when there is no teacher. Otherwise the avatar
        // (with a default image), the name and the formatted start time fill the row.
        if (order.getTeacher() == null) {
            userInfoView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            userInfoView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            AppInstances.getImageLoader().load(order.getTeacher().getAvatarUrl(), avatarView, R.drawable.default_avatar);
            nameText.setText(order.getTeacher().getName());
            timeText.setText(DateFormatter.format(order.getStartTime()));
        }
    }

    @Override
    public void onBackPressed() {
        // An open dialog is closed first, and that uses up the press.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        } else {
            // Any text in the box, including a prefilled read-only comment, brings up the exit
            // confirm. True finishes the screen; false only tracks the cancel.
            if (!TextUtils.isEmpty(commentEdit.getText())) {
                AlertDialogUtil.showConfirm(getString(R.string.activity_advice_score_prompt), this, b -> {
                    if (b) {
                        EventTracker.track(AdviceActivity.this, "rating_teacher", "退出二次确认");
                        finish();
                    } else {
                        EventTracker.track(AdviceActivity.this, "rating_teacher", "退出二次取消");
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }


    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (R.id.bnConfirm == id) {
            EventTracker.track(this, "rating_teacher", "点击提交");
            // The delta stays 0 for categories without the star bar. A bar at 5 with a saved 3
            // sends 2.
            int starCountDelta = 0;
            if (isSingleOrOfficialClass()) {
                starCountDelta = (int)(ratingStar.getCurrentCount() - order.getStarCount());
            }
            submitComment(commentEdit.getText().toString(), starCountDelta);
            // The follow step runs right after the submit call, whether the comment was posted or
            // stopped by the word count.
            cancelFollow();
        } else if (R.id.imvKnowFee == id) {
            WebViewActivity.open(this, WebUrlType.kKnowAboutRoyalty.url());
        }
    }

    @Override
    protected void registerListeners() {
        // Both views route to onClick, which tells them apart by id.
        confirmButton.setOnClickListener(this);
        findViewById(R.id.imvKnowFee).setOnClickListener(this);
    }
}
