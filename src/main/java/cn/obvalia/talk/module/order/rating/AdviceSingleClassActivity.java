/*
 * Shows the single-class rating screen, where the comment can be assembled from selectable words
 * and sentences instead of typed. On creation it loads the word lists for the course category,
 * then fetches a score for the order. A score above 5 marks the lesson late, which swaps the head
 * template and adds a late tip. Each selection change rebuilds the whole comment in buildAdvice,
 * and a text watcher tells the selector whether the teacher has edited it since. Confirm posts the
 * comment with the star change and may follow the teacher; a failed post only shows the error.
 */
package cn.obvalia.talk.module.order.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.order.ShareStarEvent;
import cn.obvalia.talk.module.order.api.AdviceWordsApi;
import cn.obvalia.talk.module.order.api.ReplyApi;
import cn.obvalia.talk.module.order.model.advice.template.AdviceTemplates;
import cn.obvalia.talk.module.order.model.order.Order;
import cn.obvalia.talk.module.order.widgets.AdviceWordsAndSentences;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import service.user.kit.relation.follow.RatingManager;

import talk.app.core.R;
import talk.app.core.stats.event.EventTracker;
import talk.base.time.DateFormatter;

import j.a.a.c;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class AdviceSingleClassActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout userInfoLayout;
    private ImageView avatarView;
    private TextView timeText;
    private TextView nameText;

    private View divider;

    private FrameLayout starContainer;
    private RatingStarView ratingStar;
    private EditText commentEdit;
    private CheckBox followCheckBox;
    private Button confirmButton;
    private AdviceWordsAndSentences wordsView;

    private Order order;
    private RatingManager followController;

    /**
     * Set by the score callback and read by buildAdvice to decide on the late tip.
     */
    private boolean isLate;
    /**
     * Holds the last text produced by buildAdvice, and the watcher compares the box against it. It
     * starts empty, so an empty box counts as unchanged.
     */
    private String advice = "";

    /**
     * Templates that buildAdvice joins. Only headTemplate is replaced when the score marks the
     * lesson late, and that affects only comments built after the swap.
     */
    private String headTemplate = AdviceTemplates.headTemplate();
    private String tailTemplate = AdviceTemplates.tailTemplate();
    private String classTemplate = AdviceTemplates.classTemplate();
    private String teacherTemplate = AdviceTemplates.teacherTemplate();
    private String contentTemplate = AdviceTemplates.contentTemplate();
    private String extraTemplate = AdviceTemplates.extraTemplate();

    /**
     * Follows the teacher only while the box is checked. On success the box is unchecked and
     * hidden and hideFollow is sent for the same id; a failure is ignored.
     */
    private void followIfChecked() {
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // order, wordsView and commentEdit are read here, so they must be set by the time
        // super.onCreate returns. The loading dialog stays up until the word fetch answers.
        LoadingDialogUtil.show(this);
        AdviceWordsApi.instance.fetchWordsAndSentences(order.getCourseCategoryId(), (words, sentences) -> {
            LoadingDialogUtil.dismiss(this);
            // The selector is hidden only when both lists come back empty.
            if (words.isEmpty() && sentences.isEmpty()) {
                wordsView.setVisibility(View.GONE);
            } else {
                wordsView.setVisibility(View.VISIBLE);
                wordsView.setWordsAndSentences(words, sentences);
            }

            // The score is fetched only after the word lists arrive, so wordsView's visibility is
            // already settled when it is checked below.
            AdviceWordsApi.instance.fetchScore(order.getOrderId(), order.getTeacher().getId(),
                    (Integer score) -> {
                        // Scores above 5 count as late: 6 is late, 5 is not.
                        isLate = score > 5;
                        if (isLate) {
                            headTemplate = AdviceTemplates.lateTemplate(true);
                        }

                        // The tip goes straight into the box only when no selector is shown and
                        // the box is editable. With the selector shown, buildAdvice adds the tip
                        // instead, and a saved read-only comment is left alone.
                        if (isLate && wordsView.getVisibility() != View.VISIBLE && commentEdit.isEnabled()) {
                            String tip = BaseApp.getApplication().getResources().getString(R.string.teacher_advice_sentence_late_tips);
                            commentEdit.setText(tip);
                        }
                    });
        });
    }

    /**
     * The row, divider and avatar are always toggled together.
     */
    private void hideUserInfo() {
        userInfoLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
    }

    private void showUserInfo() {
        userInfoLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);
    }


    private boolean isSingleOrOfficialClass() {
        return (order.getCourseCategory() == CourseCategory.kSingleClass)
                || (order.getCourseCategory() == CourseCategory.kOfficialClass);
    }

    /**
     * NEW_TASK is added only for a non-Activity context, because Android needs it to start an
     * activity from one.
     */
    public static void launch(Context context, Order order, String fromTab) {
        Intent intent = new Intent(context, AdviceSingleClassActivity.class);
        intent.putExtra("order", order);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        EventTracker.track(context, "rating_teacher", fromTab);
    }

    /**
     * Zero words returns silently. Under 20 words stops only single-class orders, with a toast
     * giving the shortfall: 15 words asks for 5 more. The post is asynchronous.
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
                        EventTracker.track(AdviceSingleClassActivity.this, "rating_teacher", "成功点评学生");
                        c.b().i(new EventMessage(ShareStarEvent.kCommit));
                        finish();
                    }

                    @Override
                    public void onFailure(String errorText) {
                        // A failure keeps the screen open and only shows the server text.
                        ToastUtil.show(errorText);
                    }
                });
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advice_single_class;
    }

    @Override
    protected void getViews() {
        userInfoLayout = (LinearLayout)findViewById(R.id.ll_user_info);
        avatarView = (ImageView)findViewById(R.id.img_avatar);
        timeText = (TextView)findViewById(R.id.text_time);
        nameText = (TextView)findViewById(R.id.text_name);

        divider = findViewById(R.id.view_divider);

        starContainer = (FrameLayout)findViewById(R.id.fl_star_container);
        ratingStar = (RatingStarView)findViewById(R.id.view_rating_star);
        commentEdit = (EditText)findViewById(R.id.edit_comment);
        followCheckBox = ((CheckBox)findViewById(R.id.check_follow));
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        wordsView = (AdviceWordsAndSentences)findViewById(R.id.advice_words_and_sentences);

    }

    @Override
    protected boolean initData() {
        // Returns false when the intent has no order; the rest of the screen assumes order is set.
        order = (Order) getIntent().getSerializableExtra("order");
        if (order == null) {
            return false;
        }
        followController = AppInstances.getRatingManager();
        return true;
    }

    @Override
    protected void initViews() {
        if (!TextUtils.isEmpty(order.getComment())) {
            commentEdit.setText(order.getComment());
            commentEdit.setEnabled(false);
        }

        // The star bar appears only for these categories. Its least count is raised to the saved
        // count when that count is larger, and the saved count becomes the initial star, so an
        // untouched bar sends a delta of 0.
        if (isSingleOrOfficialClass()) {
            starContainer.setVisibility(View.VISIBLE);
            if (order.getStarCount() > ratingStar.getLeastCount()) {
                ratingStar.setLeastCount(order.getStarCount());
            }
            ratingStar.setInitStar(order.getStarCount());
        }

        // The box is checked and shown only for a teacher who is not yet followed, so confirm then
        // follows that teacher.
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

        if (order.getTeacher() == null) {
            hideUserInfo();
        } else {
            showUserInfo();
            AppInstances.getImageLoader().load(order.getTeacher().getAvatarUrl(), avatarView, R.drawable.default_avatar);
            nameText.setText(order.getTeacher().getName());
            timeText.setText(DateFormatter.format(order.getStartTime()));
        }
    }

    @Override
    public void onBackPressed() {
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        } else {
            // Any text in the box, including a prefilled tip or a saved comment, brings up the
            // exit confirm. True finishes the screen; false only tracks the cancel.
            if (!TextUtils.isEmpty(commentEdit.getText())) {
                AlertDialogUtil.showConfirm(getString(R.string.activity_advice_score_prompt), this, b -> {
                    if (b) {
                        EventTracker.track(AdviceSingleClassActivity.this, "rating_teacher", "退出二次确认");
                        finish();
                    } else {
                        EventTracker.track(AdviceSingleClassActivity.this, "rating_teacher", "退出二次取消");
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
        if (R.id.btn_confirm == id) {
            EventTracker.track(this, "rating_teacher", "点击提交");
            // The delta is the bar's current count minus the saved count, so 5 against 3 sends 2;
            // other categories send 0.
            int starCountDelta = 0;
            if (isSingleOrOfficialClass()) {
                starCountDelta = (int)(ratingStar.getCurrentCount() - order.getStarCount());
            }
            submitComment(commentEdit.getText().toString(), starCountDelta);
            // Runs right after the submit call, whether or not the comment passed the word-count
            // check.
            followIfChecked();
        }
    }

    @Override
    protected void registerListeners() {
        confirmButton.setOnClickListener(this);
        // Each selection change passes four strings to buildAdvice, which rewrites the whole box.
        wordsView.setOnSelectionChange((words, sentences, combined, extra) -> buildAdvice(words, sentences, combined, extra));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reports whether the box differs from the last built advice. Both empty, or both
                // equal, gives false; an edit, or only one side empty, gives true. The setText in
                // buildAdvice itself fires this with equal text, so it reports false.
                if (TextUtils.isEmpty(advice) && TextUtils.isEmpty(s)) {
                    wordsView.setHasChangedByTeacherInput(false);
                } else if (!TextUtils.isEmpty(advice) && !TextUtils.isEmpty(s)) {
                    wordsView.setHasChangedByTeacherInput(!advice.equals(s.toString()));
                } else {
                    wordsView.setHasChangedByTeacherInput(true);
                }
            }
        });
    }

    private void buildAdvice(String wordsAdvice, String sentence, String combined, String extra) {
        // Focus is cleared before the box is overwritten.
        commentEdit.clearFocus();

        // Each non-empty part is formatted into its template with the default locale, in a fixed
        // order: head, class words, teacher sentence, content, extra, tail. Empty parts are left
        // out entirely.
        StringBuilder sb = new StringBuilder(headTemplate);
        if (!TextUtils.isEmpty(wordsAdvice)) {
            sb.append(String.format(Locale.getDefault(), classTemplate, wordsAdvice));
        }

        if (!TextUtils.isEmpty(sentence)) {
            sb.append(String.format(Locale.getDefault(), teacherTemplate, sentence));
        }

        if (!TextUtils.isEmpty(combined)) {
            sb.append(String.format(Locale.getDefault(), contentTemplate, combined));
        }

        if (!TextUtils.isEmpty(extra)) {
            sb.append(String.format(Locale.getDefault(), extraTemplate, extra));
        }

        advice = sb.append(tailTemplate).toString();
        String tip = BaseApp.getApplication().getResources().getString(R.string.teacher_advice_sentence_late_tips);

        // The late tip is appended at most once; contains stops a second copy when the built text
        // already holds it.
        if (isLate && !advice.contains(tip)) {
            advice += tip;
        }

        // Writing the box fires the watcher, which compares the box against the advice stored just
        // above.
        commentEdit.setText(advice);
    }

}
