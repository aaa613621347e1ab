/*
 * Lets a teacher write and submit an after-class remark for the student of the order that ARouter
 * injects as mOrder. onCreate starts two loads through AdviceOperation. The word and sentence
 * callback shows or hides b and then requests the student's late time. The template callback
 * stores the prefix, the suffix and four item formats. Each selection change on b calls
 * updateRemarkText, which builds the remark from the stored template and the late flag and writes
 * it into f, while a text watcher on f tells b whether the teacher has edited that text.
 * Submitting sends f's text and a star delta, then follows the student if d is checked.
 */
package com.rendavel.rating.teacher;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.util.GeneralTimeUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityAdviceSingleClassBinding;
import com.rendavel.rating.model.Order;
import com.rendavel.rating.teacher.operation.AdviceOperation;
import com.rendavel.rating.teacher.operation.OrderOperation;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 给学生课程的点评页面
 */
@Route(name = "少儿官方课课后点评", path = "/rating/official/student")
public class AdviceSingleClassActivity extends BaseBindingActivity<RendaVelViewModel, ActivityAdviceSingleClassBinding> implements View.OnClickListener, FollowManager.OnFollowChangedListener {

    /**
     * Filled from the route extra "order" by ARouter.inject in initData, and initData returns
     * false when it is still null.
     */
    @Autowired(name = "order")
    Order mOrder;

    /**
     * 生成的点评, 用作对比依据
     */
    private String remarkText = "";
    /**
     * The template pieces are set only by onCommentTemplateLoaded and stay null until then, so
     * updateRemarkText must not run before that callback has arrived.
     */
    private String prefix;
    private String suffix;
    private String firstItemFormat;
    private String secondItemFormat;
    private String thirdItemFormat;
    private String fourthItemFormat;
    /**
     * Set by onLateTimeLoaded when the late time is above 5; updateRemarkText then adds string R
     * to the generated remark.
     */
    private boolean lateTimeExceeded;

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
    }

    @Override
    protected boolean initData() {
        // The return value reports whether an order came through the route.
        ARouter.getInstance().inject(this);
        return mOrder != null;
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
        // A stored remark is shown and f is disabled, which also stops onLateTimeLoaded from
        // writing its late notice over it.
        if (!TextUtils.isEmpty(mOrder.getRemark())) {
            mBindingView.f.setText(mOrder.getRemark());
            mBindingView.f.setEnabled(false);
        }

        // The least count is raised first so it is never above the starting stars: a least count
        // of 3 with an order start count of 4 makes both 4, while a start count of 2 leaves the
        // least count at 3 and starts n at 2.
        if (isSingleOrOfficialClass()) {
                mBindingView.g.setVisibility(View.VISIBLE);
                if (mOrder.getStartCount() > mBindingView.n.getLeastCount()) {
                    mBindingView.n.setLeastCount(mOrder.getStartCount());
                }
                mBindingView.n.setInitStar(mOrder.getStartCount());
        }

        // Without student info, d and the three follow views are hidden.
        if (mOrder.userInfo() == null) {
            mBindingView.d.setVisibility(View.GONE);
            hideFollowViews();
        } else {
            // d starts checked only for a student who is not followed yet, so a submit follows by
            // default; for an already followed student it is unchecked and hidden.
            if (FollowManager.getInstance().isFollowed(mOrder.userInfo().id())) {
                mBindingView.d.setChecked(false);
                mBindingView.d.setVisibility(View.GONE);
            } else {
                mBindingView.d.setChecked(true);
                mBindingView.d.setVisibility(View.VISIBLE);
            }

            showFollowViews();
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(
                    mOrder.userInfo().avatarUrl(),
                    mBindingView.h,
                    R.drawable.i
            );
            mBindingView.k.setText(mOrder.userInfo().getNick());
            mBindingView.l.setText(GeneralTimeUtil.formatTime(mOrder.startTime()));
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.c.setOnClickListener(this);
        mBindingView.h.setOnClickListener(this::openProfile);
        // Every selection change on b regenerates the whole remark through updateRemarkText.
        mBindingView.b.setOnSelectionChange(this::updateRemarkText);
        mBindingView.f.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares f with the last generated remark: both empty means untouched, both
                // non-empty compares the exact text, and exactly one empty counts as a teacher
                // edit.
                if (TextUtils.isEmpty(remarkText) && TextUtils.isEmpty(editable)){
                    //没有改变过点评时不把点评转为老师自己维护
                    mBindingView.b.setHasChangedByTeacherInput(false);
                    return;
                }

                if (!TextUtils.isEmpty(remarkText) && !TextUtils.isEmpty(editable)){
                    //点评与生成的内容不同时，视为老师自己修改过
                    mBindingView.b.setHasChangedByTeacherInput(!remarkText.equals(editable.toString()));
                }else {
                    mBindingView.b.setHasChangedByTeacherInput(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.c) {
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "点击提交");
            // The star delta is the selected count minus the order's start count, so 5 selected
            // over a start of 3 sends 2; other course types always send 0.
            int score = 0;
            if (isSingleOrOfficialClass()) {
                score = (int) (this.mBindingView.n.getCurrentCount() - mOrder.getStartCount());
            }
            submitRemark(this.mBindingView.f.getText().toString(), score);
            // Runs straight after submitRemark, without waiting for its result, and also when
            // submitRemark returned early on a short or empty remark.
            followIfChecked();
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // When SDAlertDlg.handleBackPressed returns true, this back press is consumed and nothing
        // else is checked.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }

        //输入过点评后, 返回时弹出提示框
        if (!TextUtils.isEmpty(mBindingView.f.getText())) {
            // Returning true keeps the page open; onExitDialogResult finishes it only when the
            // dialog is confirmed.
            SDAlertDlg.showAlert(getString(R.string.b), this, this::onExitDialogResult);
            return true;
        }
        return false;
    }

    /**
     * 退出二次确认弹窗的回调
     *
     * @param isConfirm 是否确认
     */
    private void onExitDialogResult(boolean isConfirm) {
        if (isConfirm) {
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "退出二次确认");
            finish();
        } else {
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "退出二次取消");
        }
    }

    @Override
    public void onFollowChanged(long uid, boolean isFollow) {
        // Reacts only to the order's own student and re-reads the state from FollowManager. Unlike
        // initViews, it leaves d unchecked when showing it again, so an unfollow made elsewhere
        // does not turn auto-follow back on.
        if (mOrder != null
                && mOrder.userInfo() != null
                && (uid == mOrder.userInfo().id())) {
            if (FollowManager.getInstance().isFollowed(mOrder.userInfo().id())) {
                mBindingView.d.setChecked(false);
                mBindingView.d.setVisibility(View.GONE);
            } else {
                mBindingView.d.setChecked(false);
                mBindingView.d.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取课件词句和点评模板
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(this, "rating_teacher", "页面进入");
        // Paired with removeListener in onDestroy.
        FollowManager.getInstance().addListener(this);
        AdviceOperation operation = AdviceOperation.INSTANCE;
        // The two loads run independently; the progress HUD shown next is dismissed only by the
        // template callback.
        operation.getWordsAndSentences(this, mOrder.getCourseWareId(), ((words, sentences) -> {
            onWordsLoaded(words, sentences);
        }));
        XCProgressHUD.show(this);
        // The callback gives the third format before the second, and the same order is passed on,
        // so each value still reaches its matching field.
        operation.getCommentTemplate(this, mOrder.getLessonId(), (prefix, suffix, firstItemFormat,
                                                                  thirdItemFormat, secondItemFormat, fourthItemFormat) -> {
            onCommentTemplateLoaded(prefix, suffix, firstItemFormat, thirdItemFormat,
                    secondItemFormat, fourthItemFormat);
        });
    }

    /**
     * 保存点评模板信息, 缺少前缀或后缀时关闭页面
     *
     * @param prefix           点评前缀
     * @param suffix           点评后缀
     * @param firstItemFormat  第一项的格式
     * @param thirdItemFormat  第三项的格式
     * @param secondItemFormat 第二项的格式
     * @param fourthItemFormat 第四项的格式
     */
    private void onCommentTemplateLoaded(String prefix, String suffix, String firstItemFormat,
                                         String thirdItemFormat, String secondItemFormat, String fourthItemFormat) {
        XCProgressHUD.dismiss(this);
        this.prefix = prefix;
        this.suffix = suffix;
        this.firstItemFormat = firstItemFormat;
        this.thirdItemFormat = thirdItemFormat;
        this.secondItemFormat = secondItemFormat;
        this.fourthItemFormat = fourthItemFormat;
        // The fields are stored first, and a template missing its prefix or its suffix then closes
        // the page.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            finish();
        }
    }

    /**
     * 保存点评选词数据
     *
     * @param wordsAndSentences 课件词句
     */
    private void onWordsLoaded(ArrayList wordsAndSentences, ArrayList words) {
        // b is hidden only when both lists are empty.
        if (wordsAndSentences.isEmpty() && words.isEmpty()) {
            mBindingView.b.setVisibility(View.GONE);
        } else {
            mBindingView.b.setVisibility(View.VISIBLE);
            mBindingView.b.setData(wordsAndSentences, words);
        }

        // The late time is requested only when student info exists, so otherwise lateTimeExceeded
        // stays false.
        if (mOrder.userInfo() != null) {
            AdviceOperation.INSTANCE.getStudentLateTime(
                    this,
                    mOrder.getRoomId(),
                    mOrder.userInfo().id(),
                    this::onLateTimeLoaded);
        }
    }

    /**
     * 获取学生迟到时长的回调
     *
     * @param lateTime 迟到时长
     */
    private void onLateTimeLoaded(Integer lateTime) {
        // Late means more than 5: a value of 6 sets the flag and 5 clears it.
        if (lateTime > 5) {
            lateTimeExceeded = true;
            // With the selector hidden no remark will be generated, so the late notice is written
            // directly, unless a stored remark is shown locked. Otherwise updateRemarkText
            // appends it.
            if (mBindingView.b.getVisibility() != View.VISIBLE
                    && mBindingView.f.isEnabled()) {
                String msg = getString(R.string.R);
                mBindingView.f.setText(msg);
            }
        } else {
            lateTimeExceeded = false;
        }
    }

    /**
     * 生成点评
     */
    private void updateRemarkText(String firstItem, String secondItem, String thirdItem, String fourthItem) {
        this.mBindingView.f.clearFocus();
        // The remark is the prefix, then each non-empty item in first, second, third, fourth order
        // formatted with its own template, then the suffix; empty items add nothing.
        StringBuilder sb = new StringBuilder(prefix);
        if (!TextUtils.isEmpty(firstItem)) {
            sb.append(String.format(Locale.getDefault(), firstItemFormat, firstItem));
        }

        if (!TextUtils.isEmpty(secondItem)) {
            sb.append(String.format(Locale.getDefault(), secondItemFormat, secondItem));
        }

        if (!TextUtils.isEmpty(thirdItem)) {
            sb.append(String.format(Locale.getDefault(), thirdItemFormat, thirdItem));
        }

        if (!TextUtils.isEmpty(fourthItem)) {
            sb.append(String.format(Locale.getDefault(), fourthItemFormat, fourthItem));
        }
        sb.append(suffix);
        remarkText = sb.toString();
        String ratingLate = getString(R.string.R);
        // String R is added only when it is not already in the generated text, so a template that
        // contains it does not get it twice.
        if (lateTimeExceeded && !remarkText.contains(ratingLate)) {
            remarkText = remarkText + ratingLate;
        }
        // This setText fires the watcher on f, which then finds the text equal to remarkText and
        // reports no teacher edit.
        this.mBindingView.f.setText(remarkText);
    }

    /**
     * 提交点评
     *
     * @param remark 点评内容
     * @param star   补充的星级
     */
    private void submitRemark(String remark, int star) {
        // A remark with zero counted words returns silently, before any check or request.
        int count = FormatUtils.countWords(remark);
        if (count == 0) {
            return;
        }

        //筛选点评字数
        if (count < 20 && mOrder.getCourseType() == CourseType.kSingleClass) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.e, 20 - count));
            return;
        }

        // A student id of 0 is sent when there is no student info. Success posts a kCommit event
        // and closes the page, while failure only shows the message.
        OrderOperation.remark(this, mOrder.id(), remark, star, mOrder.getRoomId(),
                mOrder.userInfo() == null ? 0 : mOrder.userInfo().id(),
                new OrderOperation.OnRemark() {
            @Override
            public void onRemarkFailed(String s) {
                //点评失败
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(s);
            }

            @Override
            public void onRemarkSucceeded() {
                //点评成功
                UMAnalyticsHelper.onEvent(AdviceSingleClassActivity.this, "rating_teacher", "成功点评学生");
                EventBus.getDefault().post(new Event(OrderEventType.kCommit));
                finish();
            }
        });
    }

    /**
     * 打开学生个人档案
     */
    private void openProfile(View view) {
        // The profile service is resolved by route path, and nothing happens when it is not found.
        ProfileService service = (ProfileService) ARouter
                .getInstance()
                .build("/app_common/service/profile")
                .navigation();
        if (null != service) {
            service.openProfile(AdviceSingleClassActivity.this, mOrder.userInfo());
        }
    }

    private void followIfChecked() {
        // The follow state is checked first because toggleFollow would otherwise unfollow a
        // student who is already followed.
        if (mBindingView.d.isChecked() && !FollowManager.getInstance().isFollowed(mOrder.userInfo().id())) {
            FollowManager.getInstance().toggleFollow(this, mOrder.userInfo().id(), null);
        }
    }

    private void showFollowViews() {
        mBindingView.i.setVisibility(View.VISIBLE);
        mBindingView.m.setVisibility(View.VISIBLE);
        mBindingView.h.setVisibility(View.VISIBLE);
    }

    private void hideFollowViews() {
        mBindingView.i.setVisibility(View.GONE);
        mBindingView.m.setVisibility(View.GONE);
        mBindingView.h.setVisibility(View.GONE);
    }

    /**
     * Used by both initViews and onClick, so the star view and the star delta cover the same
     * course types.
     */
    private boolean isSingleOrOfficialClass() {
        return mOrder.getCourseType() == CourseType.kSingleClass || mOrder.getCourseType() == CourseType.kOfficialClass;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance().removeListener(this);
    }
}
