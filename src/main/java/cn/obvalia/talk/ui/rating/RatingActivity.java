/*
 * Lets a user score a finished lesson order against a list of score templates, add an optional
 * comment and optionally follow the teacher. The order arrives as an intent extra. initData loads
 * it along with the templates and the follow manager. initViews builds one ScoreView per template,
 * prefilled from any score the order already holds, and sets up the price, duration and follow
 * checkbox. Confirming checks that every row has a nonzero score, posts the scores and comment as
 * JSON, and separately follows the teacher if the box is ticked. A successful post stores the
 * truncated average on the order and closes the screen.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import a.a.a.c_2;
import cn.cydevex.EventMessage;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.course.ClassType;
import cn.obvalia.talk.model.order.LessonOrder;
import cn.obvalia.talk.model.order.OrderScore;
import cn.obvalia.talk.model.follow.FollowManager;
import cn.obvalia.talk.model.http.CommonParams;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.my.order.OrderEvent;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.span.SpanUtils;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.widget.ScoreView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分
 */
public class RatingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order being rated. It stays null when the intent extra is not a LessonOrder, which
     * onDestroy checks for.
     */
    private LessonOrder order;
    private TextView messageView;
    private TextView durationView;
    private TextView paymentView;
    /**
     * Score templates from the rating manager. Each becomes one ScoreView row, and a null list
     * leaves the rows empty.
     */
    private ArrayList<OrderScore> scores;

    /**
     * Ticked means the teacher is followed on confirm. It is hidden and unticked once the teacher
     * is already followed.
     */
    private CheckBox shareCheckBox;
    private EditText commentInput;
    private LinearLayout scoresLayout;

    private FollowManager followManager;

    /**
     * @param aContext 用于发起跳转的Context对象
     * @param aOrder 要评价的订单
     * @param eventClickWay 统计事件的入口描述
     */
    public static void launch(Context aContext, LessonOrder aOrder, String eventClickWay) {
        // NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP clears activities
        // stacked above an existing instance in the task. The tracking event below is sent after
        // the start request with the caller's entry description.
        Intent i = new Intent(aContext, RatingActivity.class);
        i.putExtra("order", aOrder);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aContext.startActivity(i);
        //评价 入口点击 || 进入 事件
        EventTracker.trackEvent(aContext, "rating",
                eventClickWay);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_rating;
    }

    @Override
    protected boolean initData() {
        // Anything other than a LessonOrder, including a missing extra, makes initData return
        // false and leaves order null.
        Serializable s = getIntent().getSerializableExtra("order");

        if (s instanceof LessonOrder) {
            order = (LessonOrder) s;
            scores = AppContext.getRatingManager().getScoreTemplates();
            followManager = AppContext.getFollowManager();
            return true;
        }

        return false;
    }

    @Override
    protected void getViews() {
        messageView = (TextView) findViewById(AppResources.Id.tvMessage);
        durationView = (TextView) findViewById(AppResources.Id.tvDuration);
        paymentView = (TextView) findViewById(AppResources.Id.tvPayment);
        commentInput = (EditText) findViewById(AppResources.Id.etComment);
        shareCheckBox = (CheckBox) findViewById(AppResources.Id.checkBox);
        scoresLayout = (LinearLayout) findViewById(AppResources.Id.vgScores);
    }

    @Override
    protected void initViews() {
        // The nav title shows the order's score count in parentheses; for example, a count of 3
        // gives the rating string followed by (3).
        getMNavBar().setLeftText(getString(AppResources.StringRes.rating)
                + "(" + order.getScoreCount() + ")");

        String duration = getString(AppResources.StringRes.talk_time) + "  "
                + StringUtils.formatDuration(order.getDuration());
        durationView.setText(duration);

        // Free orders hide the price line. For ordinary, joint and official class types the
        // duration is hidden too, and the message switches to the classroom tip.
        if (order.isFree()) {
            paymentView.setVisibility(View.GONE);
            if (order.getClassType() == ClassType.kOrdinaryClass
                    || order.getClassType() == ClassType.kJointClass
                    || order.getClassType() == ClassType.kOfficialClass) {
                durationView.setVisibility(View.GONE);
                messageView.setText(getString(AppResources.StringRes.class_room_comment_tip));
            }
        } else {
            paymentView.setVisibility(View.VISIBLE);

            // Both prices go through toYuan and print with two decimals; for example, 12.5 becomes
            // ￥12.50.
            String origin = String.format("￥%.2f", StringUtils.toYuan(order.getOriginalPrice()));
            String tuitionFee = String.format("￥%.2f", StringUtils.toYuan(order.getDiscountPrice()));

            // lessonInfo is the template filled with the original and paid prices. The highlight
            // is placed at lastIndexOf the paid text, so when both prices print identically it
            // lands on the later occurrence.
            String lessonInfo = getString(AppResources.StringRes.free_talk_payment, origin, tuitionFee);
            // 实际支付金额高亮显示
            paymentView.setText(SpanUtils.createColorSpan(lessonInfo.lastIndexOf(tuitionFee), tuitionFee.length(),
                    lessonInfo, getResources().getColor(AppResources.ColorRes.main_yellow)));
        }

        if (null != scores) {
            // Clearing first keeps a repeated initViews from stacking duplicate rows.
            scoresLayout.removeAllViews();
            for (OrderScore score : scores) {
                ScoreView scoreView = createScoreView(score);
                scoresLayout.addView(scoreView);
            }
        }

        // The checkbox and the follow manager are synced to the order's follow flag. Followed
        // teachers get no checkbox; others start ticked, so confirming follows them by default.
        if (order.isFollowed()) {
            shareCheckBox.setChecked(false);
            shareCheckBox.setVisibility(View.GONE);
            followManager.markFollowed(order.getTeacher().getUserId());
        } else {
            shareCheckBox.setChecked(true);
            shareCheckBox.setVisibility(View.VISIBLE);
            followManager.markUnfollowed(order.getTeacher().getUserId());
        }

    }

    /**
     * Builds one full-width row with a 5dp bottom margin. If the order already holds a score for
     * this template, that saved score is shown instead of the template. The second setData
     * argument is true when there is no saved score or the saved score is zero, and false for a
     * nonzero saved score.
     */
    private ScoreView createScoreView(OrderScore aScore) {
        ScoreView scoreView = new ScoreView(RatingActivity.this);
        OrderScore findScore = order.findScore(aScore);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, LocaleUtil.dpToPx(5f, RatingActivity.this));
        scoreView.setLayoutParams(lp);
        if (null == findScore) {
            scoreView.setData(aScore, true);
        } else {
            scoreView.setData(findScore, !(findScore.getScore() != 0.0f));
        }

        return scoreView;
    }

    @Override
    protected void registerListeners() {
        findViewById(AppResources.Id.bnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id  = v.getId();
        // followTeacher runs whether or not validation passed, because validateScores only returns
        // early from itself.
        if (AppResources.Id.bnConfirm == id) {
            validateScores();
            followTeacher();
        }
    }

    private void validateScores() {
        // Stops at the first row scored 0 and toasts its title, so only a fully scored form
        // reaches submitComment.
        for (int i = 0; i < scoresLayout.getChildCount(); i++) {
            ScoreView child = (ScoreView) scoresLayout.getChildAt(i);
            if (child.getScore() == 0.0) {
                String mes = getString(AppResources.StringRes.rating_activity_tips_rating, child.getTitle());
                ToastUtil.show(mes);
                return;
            }
        }
        submitComment();
    }

    private void submitComment() {
        // The progress dialog opens before the request and is dismissed in both branches of the
        // callback.
        DialogUtil.showProgressDialog(this);
        double totalScore = 0.0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_receiver", order.getTeacher().getUserId());
            // Each row adds its score under its own key, and also to the running total used for
            // the average.
            for (int i = 0; i < scoresLayout.getChildCount(); i++) {
                ScoreView child = (ScoreView) scoresLayout.getChildAt(i);
                totalScore += child.getScore();
                jsonObject.put(child.getKey(), child.getScore());
            }
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("kid", order.getKid());
            String comment = commentInput.getText().toString().trim();
            // The comment is trimmed and sent only when something is left.
            if (!TextUtils.isEmpty(comment)) {
                jsonObject.put("text", comment);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the post below still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        // This is the average of all rows. For example, scores 5, 4 and 4 give 13 / 3 = 4.33,
        // which the success branch truncates to 4 before storing it on the order.
        final double finalScore = totalScore / scoresLayout.getChildCount();
        CommonParams.post(this, "/comment/post", jsonObject, new HttpTask.Callback() {
            @Override
            public void onTaskFinish(HttpTask task) {
                // On success the order's score is updated locally and the screen closes. On
                // failure the server message is toasted and the form stays open for another try.
                if (task.result.success) {
                    DialogUtil.dismissProgressDialog(RatingActivity.this);
                    //评分成功
                    EventTracker.trackEvent(RatingActivity.this, "rating", "评分成功");
                    AppContext.getOrderManager().updateScore(order.getOrderId(), (int) finalScore);
                    c_2.a().d(new EventMessage(OrderEvent.kCommit));
                    finish();
                } else {
                    DialogUtil.dismissProgressDialog(RatingActivity.this);
                    ToastUtil.show(task.result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // As the screen is destroyed, share mode 1 combined with a loaded order that needs a
        // check-in share starts the check-in success screen. The null check covers an order that
        // initData never set.
        int shareMode = AppConfig.getCheckInShareMode();
        if (shareMode == 1) {
            if (null != order) {
                if (order.needsCheckInShare()) {
                    CheckInShareSuccessActivity.start(this);
                }
            }
        }
        super.onDestroy();
    }

    private void followTeacher() {
        // Nothing happens when the box is unticked. On success the box is hidden and the teacher
        // is marked followed; a failure leaves everything unchanged.
        if (shareCheckBox.isChecked()) {
            followManager.follow(order.getTeacher().getUserId(), new FollowManager.FollowCallback() {
                @Override
                public void onFollowSuccess(long aServicerId, boolean aFollowed) {
                    shareCheckBox.setChecked(false);
                    shareCheckBox.setVisibility(View.GONE);
                    followManager.markFollowed(order.getTeacher().getUserId());
                }

                @Override
                public void onFollowFailure(long aServicerId, boolean aFollowed, String aMessage) {

                }
            });
        }
    }

}
