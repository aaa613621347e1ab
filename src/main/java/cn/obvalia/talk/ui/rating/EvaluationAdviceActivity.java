/*
 * Collects a score for each evaluation criterion plus a written comment for one order, and posts
 * them to the server. The order arrives either as a LessonOrder or as an EvaluationOrder.
 * Whichever one is present supplies the title, price, order id and draft file name, and the
 * EvaluationOrder wins in the id lookups. Each criterion becomes a ScoreRatingBar inside
 * scoresLayout, and both validation and submission read the ratings back from those child views.
 * The comment text is saved to a per-order draft file on each pause and reloaded on each resume,
 * so an unfinished comment survives leaving the screen.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.SystemUtil;
import cn.cydevex.util.file.JsonFileUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.evaluation.EvaluationOrder;
import cn.obvalia.talk.model.evaluation.LessonOrder;
import cn.obvalia.talk.model.evaluation.ScoreCriterion;
import cn.obvalia.talk.model.util.ServerHelper;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.ScoreRatingBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationAdviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView priceView;
    private ArrayList<?> criteriaList;
    private LinearLayout scoresLayout;
    private EditText commentEdit;
    LessonOrder lessonOrder;
    private EvaluationOrder orderItem;

    /**
     * Each bar fills the row width and gets a 5 dp bottom margin, converted to pixels for this
     * screen's density.
     */
    private ScoreRatingBar createScoreView(ScoreCriterion criteria) {
        ScoreRatingBar view = new ScoreRatingBar(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, SystemUtil.dpToPx(5.0F, this));
        view.setLayoutParams(layoutParams);
        view.setScore(criteria);

        return view;
    }

    /**
     * Stops at the first bar still at rating 0 and names its title in the toast. For three
     * criteria where only the second is unrated, the toast names the second and nothing is sent.
     */
    private void validateAndSubmit() {
        for (int i = 0; i < scoresLayout.getChildCount(); i++) {
            ScoreRatingBar view = (ScoreRatingBar) scoresLayout.getChildAt(i);
            if (view.getRating() == 0) {
                ToastUtil.showMessage(getString(R.string.rating_activity_tips_rating, view.getTitle()));
                return;
            }
        }

        // A comment of only spaces fails this check as well, the same as an empty one.
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            ToastUtil.showTip(SystemUtil.isChinese() ? "请输入评语" : "Please enter evaluation");
            return;
        }

        submitEvaluation();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity; both
     * overloads store the order under the same "data" key that initData inspects.
     */
    public static void start(Context context, LessonOrder order) {
        Intent intent = new Intent(context, EvaluationAdviceActivity.class);
        intent.putExtra("data", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, EvaluationOrder order) {
        Intent intent = new Intent(context, EvaluationAdviceActivity.class);
        intent.putExtra("data", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds one JSON field per rating bar, keyed by the bar's key, plus the order id and the
     * trimmed comment, then posts them to "/comment/evalu". A JSONException is only printed, so
     * the request still goes out with whatever fields were added before it.
     */
    private void submitEvaluation() {
        ProgressHud.showLoading(this);

        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < scoresLayout.getChildCount(); i++) {
                ScoreRatingBar view = (ScoreRatingBar) scoresLayout.getChildAt(i);
                data.put(view.getKey(), view.getRating());
            }
            data.put("orderid", orderItem == null ? lessonOrder.getOrderId() : orderItem.getOrderId());
            String comment = commentEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(comment)) {
                data.put("text", comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerHelper.post(this, "/comment/evalu", data, new SubmitEvaluationListener(this));
    }

    // Local file holding the unsent comment of this order
    private String draftFilePath() {
        // The order id is joined directly to "evaluation.bat" with no separator, so order 42 maps
        // to the data dir followed by "42evaluation.bat".
        return AppInstance.pathManager().dataDir()
                + (orderItem == null ? lessonOrder.getOrderId() : orderItem.getOrderId()) + "evaluation.bat";
    }

    /**
     * An empty comment writes nothing and deletes any older draft on disk.
     */
    private void saveDraft() {
        if (!TextUtils.isEmpty(commentEdit.getText())) {
            JSONObject json = new JSONObject();
            try {
                json.put("evaluation", commentEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The draft is written in GBK and loadDraft reads it with the same charset; changing
            // one without the other would garble stored drafts.
            JsonFileUtil.writeJson(json, new File(draftFilePath()), "GBK");
        } else {
            deleteDraft();
        }
    }

    private void loadDraft() {
        // When readJson returns null or the "evaluation" key is absent, the edit text is left
        // unchanged.
        JSONObject json = JsonFileUtil.readJson(new File(draftFilePath()), "GBK");
        if (json != null && json.has("evaluation")) {
            commentEdit.setText(json.optString("evaluation"));
        }
    }

    /**
     * Package-private, so other classes in this package can remove the draft; if the file does not
     * exist, nothing happens.
     */
    final void deleteDraft() {
        File file = new File(draftFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evaluation_advice;
    }

    @Override
    protected void getViews() {
        priceView = (TextView) findViewById(R.id.tvPayment);
        commentEdit = (EditText) findViewById(R.id.etComment);
        scoresLayout = (LinearLayout) findViewById(R.id.vgScores);
    }

    @Override
    protected boolean initData() {
        // A null extra or any other type fails both instanceof checks and makes initData return
        // false; criteria are fetched only for a recognized order.
        Object data = getIntent().getSerializableExtra("data");
        boolean result = true;

        if (data instanceof LessonOrder) {
            lessonOrder = (LessonOrder) data;
        } else if (data instanceof EvaluationOrder) {
            orderItem = (EvaluationOrder) data;
        } else {
            result = false;
        }

        if (result) {
            criteriaList = AppInstance.evaluationManager().criteria();
        }

        return result;
    }

    @Override
    protected void initViews() {
        // The nav bar title and price come from whichever order initData stored.
        if (lessonOrder != null) {
            mNavBar.setLeftText(getString(R.string.rating_activity_evaluation) + "("
                    + lessonOrder.getServicer().getShowName() + ")");
            priceView.setText("￥" + lessonOrder.getPayment().getAmount());
        } else if (orderItem != null) {
            mNavBar.setLeftText(getString(R.string.rating_activity_evaluation) + "(" + orderItem.getName() + ")");
            priceView.setText("￥" + orderItem.getPrice());
        }

        if (criteriaList != null) {
            // Clearing first keeps repeated calls from stacking a second set of bars; the
            // unchecked cast needs the manager's criteria to be ScoreCriterion objects.
            scoresLayout.removeAllViews();
            for (ScoreCriterion obj : (ArrayList<ScoreCriterion>) criteriaList) {
                scoresLayout.addView(createScoreView(obj));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.bnConfirm == viewId) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.onEvent(AppConfig.getAppContext(), "evaluation", "评测页面展示");

        // This event depends on lessonOrder already being set, which holds only if initData ran
        // inside super.onCreate with a LessonOrder extra.
        if (lessonOrder != null) {
            EventTracker.onEvent(AppConfig.getAppContext(), "evaluation", "\"未完成评测\"页面点击进入评测页面");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause pairs with loadDraft in onResume, so the comment is back in the
        // field when the user returns.
        saveDraft();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadDraft();
    }

    @Override
    protected void registerListeners() {
        // Only the confirm button is wired here, and onClick ignores any other id.
        findViewById(R.id.bnConfirm).setOnClickListener(this);
    }
}
