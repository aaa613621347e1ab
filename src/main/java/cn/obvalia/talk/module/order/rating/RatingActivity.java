/*
 * Lets the user score a finished order by category and leave an optional comment. initData reads
 * the Order extra and the score definitions from the config's "sepscores" array. initViews builds
 * one RatingScoreView per definition and shows the duration, payment and check-in rows according
 * to the order type. On confirm, validateAndSubmit posts the scores to "/comment/post" once every
 * score is nonzero, and shareCheckIn runs right after it. A successful post saves the averaged
 * score and closes the screen. onDestroy may then open CheckInShareSuccessActivity.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.g0.CourseCategory;
import cn.obvalia.talk.module.order.ShareStarEvent;
import cn.obvalia.talk.module.order.j0.b.Order;
import cn.obvalia.talk.module.order.widgets.RatingScoreView;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.n0.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.g0.ToastUtil;

import h.e.e.ColorRes2;
import h.e.e.IdRes;
import h.e.e.LayoutRes;
import h.e.e.StringRes;
import h.e.e.q.h.EventTracker;

import i.u.k.d.c.RatingManager;
import i.u.k.d.f.RatingScore;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

    private TextView messageView;
    private TextView durationView;
    private TextView paymentView;
    private EditText commentInput;
    private CheckBox checkBox;

    private LinearLayout scoreContainer;

    private ArrayList<RatingScore> scores;
    private RatingManager ratingManager;
    private Order order;

    public static void start(Context context, Order order, String ratingFrom) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra("order", order);
        // NEW_TASK lets a non-activity context start this screen. CLEAR_TOP removes any activities
        // stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The tracking label is whatever source string the caller passed.
        EventTracker.track(context, "rating", ratingFrom);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_rating;
    }

    @Override
    protected void getViews() {
        messageView = findViewById(IdRes.tvMessage);
        durationView = findViewById(IdRes.tvDuration);
        paymentView = findViewById(IdRes.tvPayment);
        commentInput = findViewById(IdRes.etComment);
        checkBox = findViewById(IdRes.checkBox);
        scoreContainer = findViewById(IdRes.vgScores);
    }

    @Override
    protected boolean initData() {
        Object object = getIntent().getSerializableExtra("order");
        // A missing or non-Order extra returns false and leaves order null, and onDestroy checks
        // for that null.
        if (!(object instanceof Order)) {
            return false;
        }
        order = (Order) object;

        // The list may be null; initViews skips building score rows in that case.
        scores = RatingScore.fromJsonArray(AppInstances.getConfigManager()
                .getConfig()
                .optJSONArray("sepscores"));

        ratingManager = AppInstances.getRatingManager();
        return true;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            // The order count is appended in parentheses. For example, a count of 3 gives the
            // rating string followed by "(3)".
            getMNavBar().setLeftText(getString(StringRes.rating) + '(' + order.getCount() + ')');
        }

        String durationText = getString(StringRes.talk_time) + "  " + TimeFormatter.format(order.getDuration());
        durationView.setText(durationText);

        if (order.isLesson()) {
            paymentView.setVisibility(View.GONE);
            // Ordinary and official classes also hide the duration and show the classroom comment
            // tip. Other lesson categories keep the duration visible.
            if (order.getCourseCategory() == CourseCategory.kOrdinaryClass
                    || order.getCourseCategory() == CourseCategory.kOfficialClass) {
                durationView.setVisibility(View.GONE);
                messageView.setText(getString(StringRes.class_room_comment_tip));
            }
        } else {
            paymentView.setVisibility(View.VISIBLE);
            // Amounts are converted by toYuan and shown with two decimals. For example, 12.5
            // becomes "￥12.50". The default locale decides the decimal separator.
            String price = String.format(Locale.getDefault(), "￥%.2f", TimeFormatter.toYuan(order.getPrice()));
            String discount = String.format(Locale.getDefault(), "￥%.2f", TimeFormatter.toYuan(order.getDiscountPrice()));

            String payment = getString(StringRes.free_talk_payment, price, discount);
            // highlight the last occurrence of the discounted amount
            SpannableString span = SpanStyler.applyColor(payment.lastIndexOf(discount), discount.length(), payment, getResources().getColor(ColorRes2.main_yellow));
            paymentView.setText(span);
        }

        if (scores != null) {
            // Existing rows are cleared first so the container holds exactly one view per score
            // definition.
            scoreContainer.removeAllViews();
            for (RatingScore score : scores) {
                RatingScoreView scoreView = createScoreView(score);
                scoreContainer.addView(scoreView);
            }
        }

        // An already checked-in order hides the check-in box and unchecks it, so shareCheckIn does
        // nothing. Otherwise the box is pre-checked and visible. Either way the rating manager is
        // told which peer's check-in to hide or show.
        if (order.isCheckedIn()) {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            ratingManager.hideCheckIn(order.getPeer().getUserId());
        } else {
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
            ratingManager.showCheckIn(order.getPeer().getUserId());
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (IdRes.bnConfirm == id) {
            // shareCheckIn is called after validateAndSubmit whether or not validation passed,
            // because validateAndSubmit's early return only leaves that method.
            validateAndSubmit();
            shareCheckIn();
        }
    }

    private void shareCheckIn() {
        // Sharing happens only while the box is checked. A successful share unchecks and hides the
        // box, so later confirm taps do not share again. A failure leaves the box checked, so the
        // next confirm tries again.
        if (this.checkBox.isChecked()) {
            this.ratingManager.checkInShare(order.getPeer().getUserId(), new RatingManager.RatingCallback() {
                @Override
                public void onSuccess(long taskId, boolean rated) {
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.GONE);
                    ratingManager.hideCheckIn(order.getPeer().getUserId());
                }

                @Override
                public void onFailure(long taskId, boolean rated, String message) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // customers whose order allows it are taken to the check-in share page
        if (BaseApp.isCustomer() && this.order != null && this.order.canShareCheckIn()) {
            CheckInShareSuccessActivity.start(this);
        }
        super.onDestroy();
    }

    @Override
    protected void registerListeners() {
        findViewById(IdRes.bnConfirm).setOnClickListener(this);
    }

    private RatingScoreView createScoreView(RatingScore score) {
        RatingScoreView scoreView = new RatingScoreView(this);

        // Looks up the score this order already holds for the same category, if it has one.
        RatingScore dscore = this.order.findScore(score);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AndroidVersion.dpToPx(5.0F, this));
        scoreView.setLayoutParams(params);

        // The second argument is true when there is no earlier score or the earlier score is 0. It
        // is false only for a nonzero earlier score.
        if (dscore == null) {
            scoreView.setScore(score, true);
        } else {
            scoreView.setScore(dscore, dscore.getScore() == 0);
        }

        return scoreView;
    }

    private void submitRating() {
        LoadingDialogUtil.show(this);

        JSONObject json = new JSONObject();
        double score = 0;
        try {
            json.put("user_receiver", order.getPeer().getUserId());

            // Every child is a RatingScoreView, because initViews adds only those. Each view's key
            // becomes a JSON field holding its score.
            for (int i = 0; i < scoreContainer.getChildCount(); i++) {
                RatingScoreView scoreView = (RatingScoreView) scoreContainer.getChildAt(i);
                score += scoreView.getScore();
                json.put(scoreView.getKey(), scoreView.getScore());
            }

            json.put("order_id", order.getOrderId());
            json.put("kid", order.getKid());
            String comment = commentInput.getText().toString().trim();
            if (!TextUtils.isEmpty(comment)) {
                json.put("text", comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This gives the mean across all score rows. For example, scores of 4, 4 and 5 give 13 / 3
        // ≈ 4.33. With no rows, the double division yields NaN.
        score = score / scoreContainer.getChildCount();
        final double finalScroe = score;
        // The loading dialog opened above is dismissed in both the success and the error branch.
        HttpRequester.post(this, "/comment/post", json, response -> {
            if (response.result.success) {
                LoadingDialogUtil.dismiss(this);
                EventTracker.track(this, "rating" , "评分成功");
                // The int cast truncates the mean, so 4.33 is stored as 4 and NaN as 0.
                AppInstances.getOrderManager().setOrderScore(order.getOrderId(), (int) finalScroe);
                // An EventMessage carrying ShareStarEvent.kCommit is passed on before the screen
                // closes.
                j.a.a.c.b().i(new EventMessage(ShareStarEvent.kCommit));
                finish();
            } else {
                LoadingDialogUtil.dismiss(this);
                ToastUtil.show(response.result.getErrorMsg());
            }
        });
    }

    private void validateAndSubmit() {
        for (int i = 0; i < scoreContainer.getChildCount(); i++) {
            RatingScoreView scoreView = (RatingScoreView) scoreContainer.getChildAt(i);
            // The first row with a zero score stops the loop. A toast names that row's title, and
            // no request is sent.
            if (scoreView.getScore() == 0) {
                String message = getString(StringRes.rating_activity_tips_rating, scoreView.getTitle());
                ToastUtil.show(message);
                return;
            }
        }
        submitRating();
    }

}
