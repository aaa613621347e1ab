/*
 * Shows one ScoreView row per item of the online config's "sepscores" array and posts the
 * student's scores, the order's ids and an optional comment to /comment/post. Each row is tagged
 * with its item's key, and that key becomes the JSON field name for the row's score. initData
 * takes the Order from the launching intent. getViews finds the container and comment box that
 * initViews fills and the submit path reads, so both must have run before the confirm button is
 * tapped. On success the page posts an order commit event and closes; on failure it toasts the
 * server's message and stays open.
 */
package com.rendavel.rating.student;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalia.account.profile.ScoreTeacher;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.rendavel.rating.Constants;
import com.rendavel.rating.R;
import com.rendavel.rating.model.Order;
import com.rendavel.rating.student.widgets.ScoreView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The student's rating of the teacher after a call: one score row per "sepscores" item of the
 * online config, and an optional comment.
 */
public class RatingActivity extends RendaVelBaseActivity {
    private LinearLayout scoreContainer;
    private EditText commentInput;
    private Order order;

    public static void start(Context context, Order order, String ratingFrom) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra("order", order);
        // NEW_TASK lets a context that is not an activity start the page; CLEAR_TOP clears any
        // activities above an existing copy of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        UMAnalyticsHelper.onEvent(context, Constants.EVENT_ID_RATING, ratingFrom);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rating;
    }

    @Override
    protected boolean initData() {
        Object object = getIntent().getSerializableExtra("order");
        // Returns false when the extra is absent or is not an Order; instanceof is false for null,
        // so no separate null check is needed.
        if (!(object instanceof Order)) {
            return false;
        }
        order = (Order) object;
        return true;
    }

    @Override
    protected void getViews() {
        scoreContainer = findViewById(R.id.rating_scores);
        commentInput = findViewById(R.id.rating_comment);
    }

    @Override
    protected void initViews() {
        // optJSONArray gives null when the config has no "sepscores" array, hence the null check
        // below; the list is raw, so each element is cast.
        ArrayList scores = ScoreTeacher.parseList(OnlineConfig.getInstance().getConfig().optJSONArray("sepscores"));
        // Clears rows from any earlier call so that rows are not added twice.
        scoreContainer.removeAllViews();
        if (scores != null) {
            for (Object score : scores) {
                ScoreView scoreView = new ScoreView(this);
                scoreView.bind((ScoreTeacher) score, true);
                // submitRating reads this tag back as the JSON field name for the row's score.
                scoreView.setTag(((ScoreTeacher) score).getKey());
                scoreContainer.addView(scoreView);
            }
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.rating_confirm).setOnClickListener(this::validateAndSubmit);
    }

    /**
     * The first row left at 0 gets a toast naming it, and nothing is sent.
     */
    private void validateAndSubmit(View v) {
        // Rows are checked in layout order and the loop stops at the first unscored one, so at
        // most one toast shows per tap.
        for (int i = 0; i < scoreContainer.getChildCount(); i++) {
            ScoreView scoreView = (ScoreView) scoreContainer.getChildAt(i);
            if (scoreView.getRating() == 0) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.rating_activity_tips_rating, scoreView.getTeacherName()));
                return;
            }
        }
        submitRating();
    }

    private void submitRating() {
        JSONObject json = new JSONObject();
        try {
            // A null userInfo sends receiver 0 instead of throwing.
            json.put("user_receiver", order.userInfo() == null ? 0 : order.userInfo().id());
            for (int i = 0; i < scoreContainer.getChildCount(); i++) {
                ScoreView scoreView = (ScoreView) scoreContainer.getChildAt(i);
                // Score fields are written before the fixed fields, so a row key equal to
                // "order_id", "kid" or "text" is replaced by them.
                json.put((String) scoreView.getTag(), scoreView.getRating());
            }
            json.put("order_id", order.id());
            json.put("kid", order.getCourseId());
            String comment = commentInput.getText().toString().trim();
            // A comment of only spaces trims to empty, and the "text" field is then left out.
            if (!TextUtils.isEmpty(comment)) {
                json.put("text", comment);
            }
        } catch (JSONException ignored) {
        }

        new HttpTaskBuilder("/comment/post")
                .setParams(json)
                .setLifecycleOwner(this)
                .setListener(task -> {
                    if (task.result.success) {
                        UMAnalyticsHelper.onEvent(this, Constants.EVENT_ID_RATING, "评分成功");
                        // Tells listeners on the default EventBus that the rating was committed,
                        // before the page closes.
                        EventBus.getDefault().post(new Event(OrderEventType.kCommit));
                        finish();
                    } else {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errMsg());
                    }
                }).execute();
    }
}
