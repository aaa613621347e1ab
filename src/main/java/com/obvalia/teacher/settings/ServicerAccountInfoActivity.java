/*
 * Shows a teacher's account profile, lets the user open an editor or web page for each field, and
 * tracks whether the required onboarding items are complete. Each onResume starts a set of
 * asynchronous loads. Seven of their callbacks store a completion flag, repaint a status row and
 * count down a shared counter through tryShowRequiredAlert. When that counter reaches zero, the
 * stored flags go through checkAllRequirements, and a blocking dialog appears if anything is
 * missing. The profile listener added in registerListeners feeds onProfileUpdate until onDestroy
 * removes it, and results from the nickname, intro, gender and country screens come back through
 * onActivityResult.
 */
package com.obvalia.teacher.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.account.profile.Privilege;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.utils.AvatarSetUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.activity.InputVerifyCodeActivity;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.teacher.login.viewmodel.GetVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.teacher.settings.databinding.TeacherSettingsActivityAccountInfoServicerBinding;
import com.obvalia.teacher.settings.model.TeacherCertification;
import com.obvalia.teacher.settings.model.TeacherCertificationStatus;
import com.obvalia.teacher.settings.operation.AccountOperation;
import com.obvalia.teacher.settings.operation.TeacherAccountDataCheckOperation;
import com.obvalia.teacher.settings.video.model.VideoIntro;
import com.obvalia.teacher.settings.video.operation.VideoIntroOperation;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

/**
 * Registered with ARouter under this path. It implements four callback interfaces, and each of
 * them is delivered to this same instance, so click, avatar, date-picker and profile events all
 * update the same fields and views.
 */
@Route(path = "/teacher_setting/teacher/account/info", name = "老师用户信息")
public class ServicerAccountInfoActivity extends BaseBindingActivity<LoginViewModel, TeacherSettingsActivityAccountInfoServicerBinding> implements IAccountProfile.OnProfileUpdateListener, View.OnClickListener, AvatarSetUtil.AvatarSetListener, DateTimeDialog.DateTimeListener {

    /**
     * Completion flags, each set only by its own load callback. Once a flag is true, its load
     * method just repaints the completed state on later resumes and skips the request. Nothing
     * here sets hasCertifications back to false.
     */
    private boolean hasDetailedIntro;          // 是否填写了详细介绍
    private boolean hasSalaryAccount;         // 是否已设置收款账户
    private boolean hasTeachTime;
    private boolean hasSelfIntro;              // 是否已填写个人介绍
    private boolean hasVerifiedIdentity;       // 是否已完成证件验证
    private boolean hasCertifications;         // 是否已添加证书
    /**
     * Start-of-teaching time in seconds, where 0 means not set. It is read from the profile and
     * also updated directly after a successful save in onDateTimeSet.
     */
    private long teachStartTime = 0;
    private ServerAccountProfile accountProfile;
    private Account account;

    //选择国家和地区标记
    protected final int requestCodeCountry = 1007;
    /**
     * Request codes matched in onActivityResult. Any other code falls through to the avatar
     * helper.
     */
    private final int requestCodeNickName = 1003;//修改昵称
    private final int requestCodeTextIntro = 1004;//详细介绍
    private final int requestCodeGender = 1005;//修改性别

    /**
     * Counts the callbacks still expected before the requirement check runs. It starts at 7, one
     * for each call site of tryShowRequiredAlert, and is never reset. Later callbacks push it
     * below zero, and each of them then re-runs the check.
     */
    private volatile int pendingChecks = 7;    // 剩余待返回的检查回调数，减到 0 时校验
    /**
     * Set just before the required-info dialog would be shown. It then stops all further countdown
     * and checking.
     */
    private volatile boolean alertShown = false;
    private AvatarSetUtil avatarSetUtil;
    /**
     * Filled by loadGuestMode. While it is true, several requirements are skipped and several
     * empty-state hints stay hidden.
     */
    private boolean isGuest = false;

    protected int getLayoutResId() {
        return R.layout.o;
    }

    @Override
    protected boolean initData() {
        // Returns false without registering the verify-code observer when no ServerAccountProfile
        // instance exists. Later methods such as registerListeners use accountProfile without a
        // null check.
        account = AccountHelper.INSTANCE.getAccount();
        accountProfile = ServerAccountProfile.getInstance();

        if (accountProfile == null) {
            return false;
        }
        teachStartTime = accountProfile.getStartTeachTime();
        // Registered here so that the request sent from the R.id.c0 click lands in
        // onVerifyCodeResult.
        mViewModel.getVerifyCodeResult().observe(this, this::onVerifyCodeResult);
        return true;
    }

    @Override
    protected void initViews() {
        avatarSetUtil = new AvatarSetUtil(this, this);
        avatarSetUtil.setAvatarView(mBindingView.o);
        mBindingView.X.setVisibility(View.GONE);
        refreshProfileViews();
        updateBirthdayView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result code returns without reaching the avatar
        // helper or super.
        if (resultCode == RESULT_OK) {
            if (requestCodeCountry == requestCode) {
                if (accountProfile != null) {
                    accountProfile.reload();
                }
                return;
            } else if (requestCodeNickName == requestCode) {// 修改昵称成功的回调
                // The editor screens return no data. The new nickname and intro text are read back
                // from the shared Account object.
                mBindingView.tvNickName.setText(account.getName());
                return;
            } else if (requestCodeTextIntro == requestCode) {// 修改个人详细介绍文本成功的回调
                final String introduction = account.getSign();
                mBindingView.W.setText(introduction);
                mBindingView.X.setVisibility(View.GONE);

                return;
            } else if (requestCodeGender == requestCode) {
                updateGenderText();
                return;
            } else {
                // super only runs when there is no avatar helper or when the helper's
                // onActivityResult returns true.
                if (avatarSetUtil == null
                        || avatarSetUtil.onActivityResult(
                        requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A single dispatch on view id for every row registered in registerListeners. Most rows
        // open a route or web page. Rows whose result matters use navigation with a request code
        // so that onActivityResult can refresh them.
        if (R.id.K0 == id) {
            RouterConstants.INSTANCE.openUrl(this, "/teacher_setting/setting/modify/tags", new Param());
        } else if (R.id.Y == id) {
            RouterConstants.INSTANCE.openUrl(this, "/teacher_setting/setting/modify/certification", new Param());
        } else if (R.id.a0 == id) {
            ARouter.getInstance()
                    .build("/teacher_setting/setting/modify/country")
                    .navigation(this, requestCodeCountry);
        } else if (R.id.W == id || R.id.J == id) {
            // Both ids open the audio recorder, but auto_radio is true only for R.id.W.
            ARouter.getInstance()
                    .build("/teacher_setting/setting/audio/record")
                    .withBoolean("auto_radio", R.id.W == id).navigation();

        } else if (R.id.E0 == id) {
            RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kKnowAboutSalary.value(), new Param());
        } else if (R.id.g == id) {
            // Two stages. The local flags are checked first and a toast shows the first missing
            // item. Only when everything passes is the server-side check in
            // checkAccountDataAndAlert requested.
            if (checkAllRequirements(true)) {
                checkAccountDataAndAlert();
            }
        } else if (id == R.id.N) {
            //修改昵称
            ARouter.getInstance()
                    .build("/teacher_setting/setting/nick/name")
                    .withString("keyName", account.getName())
                    .navigation(this, requestCodeNickName);
        }
        else if (id == R.id.c0) {
            // Asks for a security_check verification code for the current account's area and
            // phone. The result arrives asynchronously through the observer registered in
            // initData.
            mViewModel.getVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(), "security_check", AccountHelper.INSTANCE.getAccount().getPhone(), 0L, "");
        }
        else if (id == R.id.O) {
            RouterConstants.INSTANCE.openUrl(this, "/teacher_setting/setting/password", new Param());
        }
        else if (id == R.id.d0) {//编辑个人详细介绍
            // letterCountCheck is passed as true for everyone except guests.
            ARouter.getInstance()
                    .build("/teacher_setting/setting/text/intro")
                    .withBoolean("letterCountCheck", !isGuest)
                    .navigation(this, requestCodeTextIntro);
        }
        else if (id == R.id.M) {//修改性别
            ARouter.getInstance()
                    .build("/teacher_setting/setting/gender")
                    .withInt("keyGender", account.getGender())
                    .navigation(this, requestCodeGender);
        }
        else if (id == R.id.e0) {
            // The picker starts at now, hides the day wheel and caps the selectable date at now.
            // The chosen date comes back through onDateTimeSet because this activity is the
            // listener.
            Date initialDate = new Date();
            new DateTimeDialog.Builder(this)
                    .setDialogType(1)
                    .setPickerOptions(new PickerOptions.Builder()
                            .setInitial(initialDate)
                            .showDayWheel(false)
                            .setMaxDate(new Date())
                            .build())
                    .setDateTimeListener(this)
                    .build();
        }
        else if (R.id.L == id) {
            // Each of these three rows opens the same info-collection page, differing only by type
            // string, in the current language.
            openInfoCollection(getLanguageCode(), "name");
        }
        else if (R.id.b0 == id) {
            openInfoCollection(getLanguageCode(), "education");
        }
        else if (R.id.g0 == id) {
            openInfoCollection(getLanguageCode(), "experience");
        }
        else if (R.id.V == id) {
            RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kTeacherAddress.value(), new Param());
        }
        else if (R.id.l0 == id) {
            ModifyBirthdayUtil.show(this);
        }
        else if (R.id.U == id) {
            RouterConstants.INSTANCE.openUrl(this, "/teacher_setting/setting/email", new Param());
        }
    }

    @Override
    public void onDateTimeSet(Date date, String setInfo) {

        // Asks for confirmation before saving, because the message states the value cannot be
        // changed once saved. Cancelling does nothing.
        new SimpleAlert.Builder(this)
                .setMessage("Unable to modify once the information is saved. Are you sure you want to save?")
                .setOnAlertListener(status -> {
                    if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                        // The server takes seconds. For example, 90,500 ms becomes 90 because
                        // integer division drops the remainder.
                        long time = date.getTime() / 1000;
                        AccountOperation.setStartTeachTime(getActivity(),
                                time, new AccountOperation.OnSetStartTeachTime() {
                                    @Override
                                    public void onFailed(String error) {
                                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The field is updated on success so that
                                        // checkAllRequirements sees the new value without waiting
                                        // for a profile reload.
                                        teachStartTime = time;
                                        mBindingView.Z.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this, R.color.f));
                                        mBindingView.Z.setText(TimeUtil.formatTime(date.getTime(), "yyyy-MM"));
                                    }
                                });
                    }
                })
                .setConfirmText("Save")
                .setCancelText("Cancel")
                .show();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call in registerListeners, so the shared profile stops calling
        // back into a destroyed activity.
        if (null != accountProfile) {
            accountProfile.removeListener(this);
        }
    }

    @Override
    public void onProfileUpdate() {
        // Re-reads the start time so the cached field matches the profile before the views are
        // rebuilt.
        teachStartTime = accountProfile.getStartTeachTime();
        refreshProfileViews();
        updateBirthdayView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every load runs on each resume. Seven of them report to tryShowRequiredAlert when their
        // callback fires. Loads that return early because their flag is already true do not
        // decrement the counter.
        refreshAccountInfo();
        loadVideoIntro();
        loadDetailedIntro();
        loadSalaryAccountState();
        loadTeachTime();
        loadVerifiedIdentity();
        loadSelfIntro();
        loadCertificationStatus();
        loadSalaryAccountInfo();
        loadCertificationCount();
        loadGuestMode();

    }

    @Override
    public void onSelectAvatar() {
        //选中头像回调
    }

    @Override
    public void onSetAvatarFinished(boolean result, String url) {
        // On failure, the url argument is shown as the toast text. On success, the locally
        // selected bitmap is drawn as a circle instead of reloading from the server.
        if (!result) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(url);
        } else {
            if (avatarSetUtil != null) {
                Bitmap bitmap = avatarSetUtil.getSelectedImage();
                if (bitmap != null) {
                    mBindingView.d.setImageBitmap(BitmapUtil.getCircleBitmap(bitmap, false));
                }
            }
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.j.setOnClickListener(this);
        mBindingView.i.setOnClickListener(this);
        mBindingView.k.setOnClickListener(this);
        mBindingView.u.setOnClickListener(this);
        mBindingView.t.setOnClickListener(this);
        mBindingView.m.setOnClickListener(this);
        mBindingView.g.setOnClickListener(this);
        mBindingView.r.setOnClickListener(this);
        mBindingView.p.setOnClickListener(this);
        mBindingView.y.setOnClickListener(this);
        mBindingView.s.setOnClickListener(this);
        mBindingView.n.setOnClickListener(this);
        mBindingView.v.setOnClickListener(this);
        mBindingView.h.setOnClickListener(this);
        mBindingView.b0.setOnClickListener(this);
        mBindingView.w.setOnClickListener(this);
        mBindingView.D.setOnClickListener(this);
        mBindingView.V.setOnClickListener(this);
        mBindingView.b.setOnClickListener(this);
        // The listener is added before requestProfile, so the response that follows reaches
        // onProfileUpdate.
        accountProfile.addListener(this);
        accountProfile.requestProfile();

    }
    protected void refreshAccountInfo() {

        // Repaints every field that comes from the Account object. It runs on every resume, so
        // edits made on other screens show up when the user comes back.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(account.getAvatar(), mBindingView.d, R.drawable.c);
        mBindingView.tvNickName.setText(account.getName());
        // Without a phone number, a placeholder string in the muted color is shown and view k is
        // hidden.
        if (TextUtils.isEmpty(account.getPhone())) {
            mBindingView.S.setText(getString(R.string.I));
            mBindingView.S.setTextColor(getResources().getColor(R.color.c));
            mBindingView.k.setVisibility(View.GONE);
        } else {
            mBindingView.S.setText(PhoneNumberUtil.Companion.getPhoneWithAsterisk(account.getPhone()));
            mBindingView.S.setTextColor(getResources().getColor(R.color.f));
            mBindingView.k.setVisibility(View.VISIBLE);
        }
        mBindingView.W.setText(account.getSign());
        updateGenderText();

        // The audio player is shown only when an audio brief URL exists. Otherwise it is hidden
        // and refreshEmptyHint decides whether to show the hint.
        if (TextUtils.isEmpty(account.getAudioBrief())) {
            mBindingView.j0.setVisibility(View.GONE);
            refreshEmptyHint();
        } else {
            mBindingView.j0.setVisibility(View.VISIBLE);
            mBindingView.T.setVisibility(View.GONE);
            mBindingView.j0.setAudio(account.getAudioBrief(),account.getAudioLength());
        }
        // An empty sign still updates the text, then refreshBioHint decides on the hint, which
        // stays hidden for guests.
        if (TextUtils.isEmpty(account.getSign())) {
            mBindingView.W.setText(account.getSign());
            refreshBioHint();
        }
    }
    private void updateGenderText() {
        // Gender codes 1 and 2 each map to their own string. Any other value, including 0, uses
        // R.string.U.
        if (account.getGender() == 1) {
            mBindingView.Q.setText(getString(R.string.T));
        } else if(account.getGender() == 2) {
            mBindingView.Q.setText(getString(R.string.S));
        }else{
            mBindingView.Q.setText(getString(R.string.U));
        }
    }

    private void refreshProfileViews() {
        refreshCountryView();
        // 1. 刷新自动回复语
        ServerAccountProfile.AutoReplyRadio autoReplyRadio = accountProfile.getAutoReply();
        // The auto-reply player is shown only when the profile has a reply with a URL. Otherwise
        // view B is shown in its place.
        if (autoReplyRadio != null && autoReplyRadio.hasUrl()) {
            mBindingView.k0.setVisibility(View.VISIBLE);
            mBindingView.B.setVisibility(View.GONE);
            mBindingView.k0.setAudio(autoReplyRadio.getUrl(), autoReplyRadio.getDuration());
        } else {
            mBindingView.k0.setVisibility(View.GONE);
            mBindingView.B.setVisibility(View.VISIBLE);
        }
        // View b is hidden only for Privilege.kAuditThrough and shown for every other privilege.
        if (accountProfile.getPrivilege() == Privilege.kAuditThrough) {
            mBindingView.b.setVisibility(View.GONE);
        }
        else{
            mBindingView.b.setVisibility(View.VISIBLE);
        }
        // 2. 刷新时间
        if (accountProfile.getStartTeachTime() == 0) {
            mBindingView.Z.setTextColor(ResourcesUtils.getColor(this, R.color.c));
            mBindingView.Z.setText(R.string.n);
        } else {
            mBindingView.Z.setTextColor( ResourcesUtils.getColor(this, R.color.f));
            // The profile stores seconds and formatting takes milliseconds, so the value is
            // multiplied by 1000L. For example, 60 becomes 60,000 ms.
            mBindingView.Z.setText(TimeUtil.formatTime(accountProfile.getStartTeachTime() * 1000L, "yyyy-MM"));
        }
    }

    /**
     * 点击打开对应的 H5 信息收集页
     * @param languageCode 当前语言类型，"zh" 或 "en"
     * @param infoType     信息类型，如 name / education / experience
     */
    private void openInfoCollection(@Language String languageCode, @TeacherInfoType String infoType) {
        // The URL suffix is a format template that receives infoType first and languageCode
        // second.
        RouterConstants.INSTANCE.openWebPage(this,
                String.format(Locale.getDefault(),
                        RendaVelAppUrlSuffix.kTeacherInfoCollection.value(), infoType, languageCode),
                new Param());
    }

    private void updateBirthdayView() {
        long birthday = 0;
        if (null != accountProfile) {
            birthday = accountProfile.getBirthday();
        }

        // A missing profile and a zero birthday both show the not-set string in the muted color.
        if (birthday == 0) {
            mBindingView.D.setTextColor(ResourcesUtils.getColor(this, R.color.c));
            mBindingView.D.setText(R.string.n);
        } else {
            mBindingView.D.setTextColor( ResourcesUtils.getColor(this, R.color.f));
            // The birthday is stored in seconds and converted to milliseconds before formatting
            // with "-" as the separator.
            mBindingView.D.setText(TimeUtil.formatDate(birthday * 1000L, "-"));
        }
    }

    /**
     * The common two-state painter for status rows: R.string.h in color f when complete, otherwise
     * R.string.n in color c.
     */
    private void setCompletedStatus( boolean complete,TextView textView) {
        if (complete) {
            textView.setText(R.string.h);
            textView.setTextColor(ResourcesUtils.getColor(this, R.color.f));
        } else {
            textView.setText(R.string.n);
            textView.setTextColor(ResourcesUtils.getColor(this, R.color.c));
        }
    }

    private void loadDetailedIntro() {
        // Once the flag is true, this returns without calling tryShowRequiredAlert, so the counter
        // does not drop on this path.
        if (hasDetailedIntro) {
            setCompletedStatus(true, mBindingView.P);
            return;
        }

        // Uses the passed value from getAccountState as the flag. Returning null supplies the
        // Kotlin Unit result the callback type expects.
        AccountOperation.getAccountState(getActivity(),
                (passed, status) -> {
                    hasDetailedIntro = passed;
                    setCompletedStatus(hasDetailedIntro, mBindingView.P);
                    tryShowRequiredAlert();
                    return null;
                });
    }

    private void loadSalaryAccountState() {
        if (hasSalaryAccount) {
            setCompletedStatus(true, mBindingView.g0);
            return;
        }

        // Uses the same getAccountState call as loadDetailedIntro, but applySalaryAccount ignores
        // passed and only tests whether value is empty.
        AccountOperation.getAccountState(getActivity(), (passed, value) -> applySalaryAccount(passed, value));
    }

    private void loadTeachTime() {
        if (hasTeachTime) {
            setCompletedStatus(true, mBindingView.N);
            return;
        }
        // The callback passes a progress count, and any count above zero marks this item complete.
        AccountOperation.getTeachTimeCount(getActivity(), 0L, progress -> applyTeachTime(progress));
    }

    private void loadVerifiedIdentity() {
        if (hasVerifiedIdentity) {
            setCompletedStatus(true, mBindingView.h0);
            return;
        }

        // Looks the account up by profile id. The boolean result goes to applyVerifiedIdentity.
        AccountOperation.checkIdentityVerified(getActivity(), accountProfile.getId(), this::applyVerifiedIdentity);
    }

    private void applyVerifiedIdentity(boolean hasVerifiedIdentity) {
        this.hasVerifiedIdentity = hasVerifiedIdentity;
        refreshIdentityStatus();
        tryShowRequiredAlert();
    }

    private void loadSelfIntro() {
        if (hasSelfIntro) {
            setCompletedStatus(true, mBindingView.e0);
            return;
        }
        AccountOperation.getSelfIntro(getActivity(), 0L, (ava, work) -> applySelfIntro(ava, work));
    }

    private void applySelfIntro(String   ava, String   work) {
        // One non-empty field is enough. For example, ava "x" with work "" counts as complete.
        hasSelfIntro = !TextUtils.isEmpty(ava) || !TextUtils.isEmpty(work) ;
        refreshSelfIntroView();
        tryShowRequiredAlert();
    }

    private void loadCertificationStatus() {
        // Runs on every resume with no cached short-circuit. It reports to tryShowRequiredAlert
        // only from onSuccess.
        AccountOperation.getCertifications(getActivity(), new AccountOperation.OnGetCertification() {
            @Override
            public void onFailure(String error) {
                // On failure, the empty state is shown and the status text is cleared, while
                // hasCertifications keeps its previous value.
                mBindingView.E.setVisibility(View.VISIBLE);
                mBindingView.F.setText("");
            }

            @Override
            public void onSuccess(ArrayList certifications) {
                if (!certifications.isEmpty()) {
                    // 只要有证书记录就已满足"至少添加一个证书"条件
                    hasCertifications = true;
                    // Combined status rule: SUCCESS on any certificate wins at once, FAILED beats
                    // PADDING, and PADDING is the default. For example, [PADDING, FAILED] gives
                    // FAILED and [FAILED, SUCCESS] gives SUCCESS.
                    TeacherCertificationStatus certificationsStatus = com.obvalia.teacher.settings.model.TeacherCertificationStatus.PADDING;
                    // The callback delivers a raw ArrayList, so it is cast to its element type
                    // here.
                    for (TeacherCertification tc : (ArrayList<TeacherCertification>) certifications) {
                        if (tc.getStatus() == com.obvalia.teacher.settings.model.TeacherCertificationStatus.SUCCESS) {
                            certificationsStatus = tc.getStatus();
                            break;
                        }
                        if (tc.getStatus() == TeacherCertificationStatus.FAILED && certificationsStatus != TeacherCertificationStatus.SUCCESS) {
                            certificationsStatus = tc.getStatus();
                        }
                    }

                    // Each of the three statuses sets its own string and hides view E. The switch
                    // has no default branch.
                    switch (certificationsStatus) {
                        case FAILED: {
                            mBindingView.F.setText(R.string.n0);
                            mBindingView.E.setVisibility(View.GONE);
                            break;
                        }
                        case PADDING: {
                            mBindingView.F.setText(R.string.m0);
                            mBindingView.E.setVisibility(View.GONE);
                            break;
                        }
                        case SUCCESS: {
                            mBindingView.F.setText(R.string.l0);
                            mBindingView.E.setVisibility(View.GONE);
                            break;
                        }
                    }
                } else {
                    // 未添加证书：hasCertifications 保持 false
                    mBindingView.E.setVisibility(View.VISIBLE);
                    mBindingView.F.setText("");
                }
                tryShowRequiredAlert();
            }
        });
    }

    private void loadSalaryAccountInfo() {
        // The masked value and account name are painted by showSalaryAccount, which also sets the
        // click target.
        AccountOperation.getSalaryAccount(getActivity(), (account, accountName) -> showSalaryAccount(account, accountName));

    }

    private void loadCertificationCount() {
        // The certification-count row exists only for formal teachers. For others it is hidden and
        // no request is made.
        if (accountProfile.isFormalTeacher()) {
            mBindingView.q.setVisibility(View.VISIBLE);
            AccountOperation.getCertificationCount(this, (count, route) -> applyCertificationCount(count, route));
        } else {
            mBindingView.q.setVisibility(View.GONE);
        }
    }

    private void applyCertificationCount(int count, String route) {
        // A count of 0 shows view I. Otherwise view H shows the count through the R.string.t0
        // format, for example 3.
        if (count == 0) {
            mBindingView.H.setVisibility(View.GONE);
            mBindingView.I.setVisibility(View.VISIBLE);
        } else {
            mBindingView.H.setVisibility(View.VISIBLE);
            mBindingView.I.setVisibility(View.GONE);
            mBindingView.H.setText(String.format(getString(R.string.t0), count));
        }

        // The click listener is installed only once the route is known, so the row does nothing
        // until the count callback arrives.
        mBindingView.q.setOnClickListener(v -> onCertificationCountClick(route, v));
    }

    private void onCertificationCountClick(String route, View v) {
        // An empty route makes the click a no-op.
        if (TextUtils.isEmpty(route)) {
            return;
        }
        RouterConstants.INSTANCE.openUrl(this, route, new Param());
    }

    private void loadGuestMode() {
        // The guest result affects several rows, so applyGuestMode repaints all of them.
        AccountOperation.checkGuestMode(this, guest -> applyGuestMode(guest));
    }
    private void applyGuestMode(boolean guest) {
        // Repaints every row whose look depends on isGuest, then reports its own count to
        // tryShowRequiredAlert.
        isGuest = guest;
        refreshCountryView();
        refreshIdentityStatus();
        refreshSelfIntroView();
        refreshEmptyHint();
        refreshBioHint();
        tryShowRequiredAlert();
    }
    private void refreshIdentityStatus() {
        // A guest without verification sees a blank status instead of the not-completed text.
        if (isGuest && !hasVerifiedIdentity) {
            mBindingView.h0.setText("");
        } else {
            setCompletedStatus(hasVerifiedIdentity, mBindingView.h0);
        }
    }
    private void refreshCountryView() {
        // The country row is shown only for accounts that are not at kAuditThrough and are not
        // guests.
        if (accountProfile.getPrivilege() != Privilege.kAuditThrough && !isGuest) {
            mBindingView.r.setVisibility(View.VISIBLE);
        } else {
            mBindingView.r.setVisibility(View.GONE);
        }
        // The country name is filled only when the region is non-empty and the country code
        // resolves to a country with a name. Otherwise the views keep their current state.
        if (!accountProfile.getRegion().isEmpty() && !TextUtils.isEmpty(accountProfile.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(accountProfile.getCountryCode());
            if (null != country && !TextUtils.isEmpty(country.country())) {
                mBindingView.L.setVisibility(View.GONE);
                mBindingView.K.setText(country.country());
            }
        }
    }
    private void refreshSelfIntroView() {
        // For a non-guest without an intro, nothing is changed here.
        if (isGuest && !hasSelfIntro) {
            mBindingView.e0.setText("");
        } else if (hasSelfIntro) {
            setCompletedStatus(true, mBindingView.e0);
        }
    }
    private void refreshEmptyHint() {
        // The audio hint is shown only to non-guests who have no audio brief.
        if (isGuest || !TextUtils.isEmpty(account.getAudioBrief())) {
            mBindingView.T.setVisibility(View.GONE);
        } else {
            mBindingView.T.setVisibility(View.VISIBLE);
        }
    }
    private void refreshBioHint() {
        // The bio hint is shown only to non-guests whose sign is empty.
        if (isGuest || !TextUtils.isEmpty(account.getSign())) {
            mBindingView.X.setVisibility(View.GONE);
        } else {
            mBindingView.X.setVisibility(View.VISIBLE);
        }
    }


    private void loadVideoIntro() {
        // The video intro row is shown only for formal teachers whose privilege is kAuditThrough.
        // Everyone else has it hidden with no request.
        if(accountProfile.getPrivilege() != Privilege.kAuditThrough || !accountProfile.isFormalTeacher()){
            mBindingView.x.setVisibility(View.GONE);
            return;
        }
        VideoIntroOperation.INSTANCE.videoIntroGet(this,accountProfile.getId(),new VideoIntroOperation.OnVideoIntroGet() {

            private void openVideoIntro(View v){
                RouterConstants.INSTANCE.openUrl(ServicerAccountInfoActivity.this, "/teacher_setting/video/intro" , new Param());
            }
            @Override
            public void onVideoIntroGet(VideoIntro videoIntro) {

                // The row becomes visible and clickable only after a successful fetch, whatever
                // status is returned.
                mBindingView.x.setVisibility(View.VISIBLE);
                mBindingView.c0.setOnClickListener(v -> openVideoIntro(v));
                // A null intro is treated as not uploaded. Approved and Failed each get their own
                // string, and any other status falls to R.string.M0.
                if (null == videoIntro) {
                    mBindingView.c0.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this,R.color.c));
                    mBindingView.c0.setText(R.string.R0);
                    return;
                }
                else if(videoIntro.getStatus() == VideoIntro.VideoIntroStatus.Approved){
                    mBindingView.c0.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this,R.color.f));
                    mBindingView.c0.setText(R.string.K0);
                } else if (videoIntro.getStatus() == VideoIntro.VideoIntroStatus.Failed) {
                    mBindingView.c0.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this,R.color.c));
                    mBindingView.c0.setText(R.string.L0);
                } else {
                    mBindingView.c0.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this,R.color.f));
                    mBindingView.c0.setText(R.string.M0);
                }
            }

            @Override
            public void onVideoIntroGetFailed(String error) {
                // The failure path only sets the text and does not change the row's visibility.
                mBindingView.c0.setTextColor(ResourcesUtils.getColor(ServicerAccountInfoActivity.this,R.color.c));
                mBindingView.c0.setText(R.string.R0);

            }
        });
    }

    /**
     * 老师信息收集类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    private @interface TeacherInfoType {}

    /**
     * 检查回调计数归零后校验，未完成则弹框
     */
    private synchronized void tryShowRequiredAlert() {
        // Synchronized together with the volatile fields, so concurrent callbacks cannot both pass
        // the zero test with stale counts.
        if (alertShown) {
            return;
        }

        // Each callback removes one pending check. The full check runs only from the call that
        // brings the counter to zero, and from every call after that.
        pendingChecks--;
        if (pendingChecks > 0) {
            return;
        }

        boolean allCompleted = checkAllRequirements(false);
        if (!allCompleted) {
            // The flag is set before the config string is read. If that string is empty, no dialog
            // appears and no later callback retries.
            alertShown = true;

            String teacherInformationRequired;
            if (AndroidPlatformUtil.isChineseLanguage()) {
                // The dialog message comes from online config, using a separate key for Chinese.
                teacherInformationRequired = OnlineConfig.getInstance().getString("teacher_information_required_chinese");
            } else {
                teacherInformationRequired = OnlineConfig.getInstance().getString("teacher_information_required");
            }
            if (TextUtils.isEmpty(teacherInformationRequired)) {
                return;
            }

            SDAlertDlg dlg = SDAlertDlg.showDlg(getString(R.string.j),
                    teacherInformationRequired, this,
                    null);
            // Hiding cancel and disabling back-cancel leaves confirm as the only way out of the
            // dialog.
            if (null != dlg) {
                dlg.setCancelVisible(false);
                dlg.setCancelable(false);
                dlg.setConfirmText(getString(R.string.g0));
                dlg.setConfirmTextColor(R.color.b);
            }
            return;
        }
    }

    /**
     * Checks the items in a fixed order and returns false at the first one missing, so at most one
     * toast is shown per call. Guests skip the sign, audio, region and identity checks.
     * hasSalaryAccount and hasSelfIntro are not consulted here.
     */
    private boolean checkAllRequirements(boolean showToast) {
        // 1. 检查是否填写详细介绍
        if (!hasDetailedIntro) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.A);
            }
            return false;
        }

        // 2. 检查生日
        if (accountProfile == null || accountProfile.getBirthday() == 0) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.w);
            }
            return false;
        }
        // Sign and audio brief are read live from Account rather than from cached flags.
        if (!isGuest && TextUtils.isEmpty(account.getSign())) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.D);
            }
            return false;
        }
        if (!isGuest && TextUtils.isEmpty(account.getAudioBrief())) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.v);
            }
            return false;
        }

        // 3. 检查国家地区（游客模式下跳过）
        if (!isGuest && accountProfile.getRegion().isEmpty()) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.B);
            }
            return false;
        }

        // 4. 检查开始教学时间
        if (teachStartTime == 0) {
            // This reads the field rather than the profile, so a date saved in onDateTimeSet
            // counts immediately.
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.s0);
            }
            return false;
        }

        // 5. 检查证件验证（游客模式下跳过）
        if (!isGuest && !hasVerifiedIdentity) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.C);
            }
            return false;
        }

        // 6. 检查证书（至少添加一个）
        if (!hasCertifications) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.E);
            }
            return false;
        }

        // The separate teach-time count from loadTeachTime must also be above zero, on top of the
        // start date.
        if (!hasTeachTime) {
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.x);
            }
            return false;
        }

        // Reached only when every applicable item is present.
        return true;
    }

    private void checkAccountDataAndAlert() {
        // Server-side validation that runs after the local check passes. Failure shows the
        // server's error text.
        TeacherAccountDataCheckOperation.INSTANCE.checkTeacherAccountData(ServicerAccountInfoActivity.this, new TeacherAccountDataCheckOperation.TeacherAccountDataCheck() {

            @Override
            public void checkFailure(String error) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
            }

            @Override
            public void checkSuccess() {
                // The response can arrive after the activity is gone, so no alert is built in that
                // case.
                if (isDestroy()) {
                    return;
                }

                new SimpleAlert.Builder(ServicerAccountInfoActivity.this)
                        .setMessage(getString(R.string.z))
                        .setCanceledOnTouchOutside(false)
                        .setConfirmText(getString(R.string.J))
                        .show();
            }
        });
    }

    /**
     * Masks a salary contact for display by keeping only a short tail before the domain or the end
     * of the string. Empty input gives "".
     */
    private String maskContact(String contact) {
        if (TextUtils.isEmpty(contact)) {
            return "";
        }
        int atIndex = contact.indexOf("@");
        // Without "@", or with "@" at index 0, at most 3 characters are kept. For example,
        // "12345678" has length 8, so min(4, 3) = 3 and "678" follows three masked positions.
        if (atIndex <= 0) {
            int maskCount = Math.min(contact.length() / 2, 3);
            String suffix = contact.substring(contact.length() - maskCount);
            return String.format(Locale.getDefault(), "%s%s",
                    PhoneNumberUtil.Companion.getAsterisk(maskCount), suffix);
        }

        String domain = contact.substring(atIndex);
        int maskCount = Math.min(contact.length() / 2, 5);
        String username = contact.substring(Math.max(0, atIndex - maskCount), atIndex);
        return String.format(Locale.getDefault(), "%s%s%s",
                PhoneNumberUtil.Companion.getAsterisk(maskCount), username, domain);
    }

    /**
     * Produces "zh" for Chinese and "en" for everything else, for the info-collection URLs.
     */
    private String getLanguageCode() {
        if (AndroidPlatformUtil.isChinese()) {
            return "zh";
        } else {
            return "en";
        }
    }

    /**
     * Completion depends only on a non-empty value; passed is ignored. The row is repainted only
     * when the flag is true.
     */
    private Unit applySalaryAccount(Boolean passed, String value) {
        this.hasSalaryAccount = !TextUtils.isEmpty(value);
        if (this.hasSalaryAccount) {
            setCompletedStatus(true, mBindingView.g0);
        }
        tryShowRequiredAlert();
        // null stands in for the Kotlin Unit return that the callback's function type requires.
        return null;
    }

    /**
     * A count of 0 marks the row incomplete and any positive count marks it complete. For example,
     * 0 gives false and 2 gives true.
     */
    private void applyTeachTime(int hasT) {
        hasTeachTime = hasT > 0;
        setCompletedStatus(hasTeachTime, mBindingView.N);
        tryShowRequiredAlert();
    }

    private void showSalaryAccount(String value, String accountName) {
        // An empty value shows the add-account strings. Otherwise the account name and masked
        // contact are formatted into R.string.c0.
        if (TextUtils.isEmpty(value)) {
            mBindingView.A.setText(getString(R.string.e0));
            mBindingView.c.setText(getString(R.string.d0));
        } else {
            mBindingView.A.setText(getString(R.string.c0, accountName, maskContact(value)));
            mBindingView.c.setText(getString(R.string.r0));
        }

        // The value is captured in the listener, so each repaint rebinds the click to the latest
        // state.
        mBindingView.c.setOnClickListener(v -> onSalaryAccountClick(value, v));
    }

    private void onSalaryAccountClick(String value, View v) {
        // An empty value opens the edit page and anything else opens the view page, each with its
        // own analytics event.
        if (TextUtils.isEmpty(value)) {
            UMAnalyticsHelper.reportEvent("Account_info", "点击添加收款账户");
            RouterConstants.INSTANCE.openUrl(this, "/wallet/salary/account/edit", new Param());
        } else {
            UMAnalyticsHelper.reportEvent("Account_info", "点击查看收款账户");
            RouterConstants.INSTANCE.openUrl(this, "/wallet/salary/account/view", new Param());
        }
    }

    /**
     * On success, builds the options from the current account and the picture-code details in the
     * result, then opens the code entry screen with the same security_check type as the request.
     */
    private void onVerifyCodeResult(GetVerifyCodeTaskResult result) {
        if (result.getRes()) {
            VerifyCodeOptions options = new VerifyCodeOptions(
                    account.getArea(), account.getPhone(),
                    account.getPassword(),
                    null);

            options.setPictureCode(
                    result.getNeedPictureCode(),
                    result.getPictureCodeId(), result.getPictureUrl()
            );
            options.setSecurityCodeType("security_check");

            InputVerifyCodeActivity.start(this,
                    options, 0);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.getErrorMessage());
        }
    }

    /**
     * A source-only marker for language-code parameters. It declares no allowed values, so it
     * documents the parameter without enforcing anything.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.METHOD})
    private @interface Language {}

}
