/*
 * Shows a teacher profile screen built from a ServicerProfile passed in the fragment arguments,
 * with a header holder above a list of the teacher's moments. initData validates the arguments and
 * creates the view model, share helper and header holder. initViews subscribes to the view model's
 * data, binds the moment list (or an empty adapter when no moment service is found) and registers
 * listeners. loadData then starts the requests whose results arrive through those observers. The
 * profile field is shared by every handler: it is replaced on each profile load and changed in
 * place by the favorite and blacklist results, while officialStudent decides how the booking
 * button looks and where it leads.
 */
package com.rendavel.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.blacklist.SetBlackActivity;
import com.rendavel.profile.databinding.FragmentServicerProfileJuniorBinding;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.model.ClassroomInfo;
import com.rendavel.profile.model.TeacherComment;
import com.rendavel.profile.operation.BlackListOperation;
import com.rendavel.profile.remark.RemarkUserActivity;
import com.rendavel.profile.utils.OnListScrollListener;
import com.rendavel.profile.viewmodel.TeacherProfileViewModel;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.FreeTrialUrlProvider;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.MomentService;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Util;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.Serializable;
import java.util.List;

import kotlin.Unit;

/**
 * 老师详情页（少儿英语版）。
 */
@Route(group = "profile", name = "老师详情页fragment：少儿英语版", path = "/profile/fragment/teachernew")
public class ServicerProfileJuniorFragment extends BaseFragment<FragmentServicerProfileJuniorBinding> implements
        View.OnClickListener, BaseList.OnListUpdateListener {
    /**
     * Set from the arguments in initData, replaced by each result in onProfileLoaded, and changed
     * in place by favorite and blacklist results; initViews, loadData and the click handlers
     * assume it is non-null.
     */
    private ServicerProfile profile;
    /**
     * Stays false until onOfficialStudentChanged runs; refreshBookButton and onAppointmentClick
     * both branch on it.
     */
    private boolean officialStudent;
    private TeacherProfileViewModel viewModel;

    /**
     * Holds the popup from the latest "more" tap so its item handlers can dismiss it;
     * onPopupDismiss clears it when the popup closes.
     */
    private PopupWindow morePopup = null;
    private ViewModuleShare share;

    /**
     * Set in onResume and subtracted in onPause to report time on screen, e.g. resumed at 10,000
     * ms and paused at 13,500 ms reports 3,500.
     */
    private Long resumeTimeMillis = 0l;
    /**
     * Created in initData, added as the list header in initViews, registered with FollowManager in
     * registerListeners and removed from it in onDestroyView.
     */
    private ServicerProfileJuniorHeaderHolder headerHolder;
    /**
     * Null when the "refer_url" argument is absent; it is passed as-is into the resume and
     * button-click tracking maps.
     */
    private String referUrl;
    /**
     * Created only while null, so rebuilding the view reuses the same list; stays null when no
     * moment service is found.
     */
    private XCQueryList momentList;

    @Override
    protected int getLayoutResId() {
        return R.layout.p;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.b;
    }

    @Override
    protected boolean initData() {
        // Returning false signals that setup failed; both early returns happen before the view
        // model or header holder exist, so the later lifecycle methods must not run in that case.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }

        // Bundle.getString returns null when the key is missing.
        referUrl = bundle.getString("refer_url");

        // The entry event is reported before the profile is validated, so it is also sent when
        // setup fails below.
        UMAnalyticsHelper.reportEvent(getMActivity(), "teacher_profile", "页面进入");
        // Binding views c and f are switched here; hideLoading later switches them back the other
        // way.
        dataBindingView.c.setVisibility(View.VISIBLE);
        if (dataBindingView.f.getVisibility() != View.GONE){
            dataBindingView.f.setVisibility(View.GONE);
        }

        Serializable serializable = bundle.getSerializable("profile");
        // The instanceof test also rejects a missing (null) "profile" entry.
        if (!(serializable instanceof ServicerProfile)) {
            return false;
        }

        // Stores the course channel under a shared key, defaulting to Channel.kServicerProfile's
        // value when the "channel" argument is absent.
        AppKeyValueStore.putInt("server_profile_course_channel",
                bundle.getInt("channel", Channel.kServicerProfile.value()));

        profile = (ServicerProfile) serializable;

        // The view model comes from the RendaVelViewModel factory, which takes the application,
        // this fragment and the activity.
        viewModel = RendaVelViewModel.Companion.instance(getMActivity()
                .getApplication(), this, TeacherProfileViewModel.class,
                getActivity());

        share = new ViewModuleShare(getMActivity());
        // The header starts from the argument profile, so it has data before any network result
        // arrives.
        headerHolder = new ServicerProfileJuniorHeaderHolder(getMActivity(),
                profile);
        // Clicks inside the header are routed to this fragment's onClick.
        headerHolder.setHalfClickListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        // Each observer is tied to the view lifecycle, so callbacks stop once the view is
        // destroyed and are added again when initViews runs for a new view.
        viewModel.getTeacherProfile().observe(getViewLifecycleOwner(), this::onProfileLoaded);

        viewModel.getTeacherProfileLoadSuccess().observe(getViewLifecycleOwner(), this::onProfileLoadSuccess);

        viewModel.getOfficialStudent().observe(getViewLifecycleOwner(), this::onOfficialStudentChanged);

        viewModel.getTeacherComment().observe(getViewLifecycleOwner(), this::onCommentLoaded);

        viewModel.getTeacherWorkExperience().observe(getViewLifecycleOwner(), this::onWorkExperienceLoaded);

        viewModel.getTeacherEducation().observe(getViewLifecycleOwner(), this::onEducationLoaded);

        viewModel.getTeacherBadge().observe(getViewLifecycleOwner(), this::onBadgesLoaded);

        viewModel.getTeacherCertification().observe(getViewLifecycleOwner(), this::onCertificationsLoaded);

        viewModel.getTeacherLabels().observe(getViewLifecycleOwner(), this::onLabelsLoaded);

        viewModel.getClassroomInfo().observe(getViewLifecycleOwner(), this::onClassroomInfoLoaded);

        // The header is attached after setUp and before any adapter is bound below.
        dataBindingView.e.setUp();
        dataBindingView.e.getRefreshableView().addHeaderView(headerHolder.getRootView());

        // The moment feature is looked up by ARouter path; the null check below covers the case
        // where no provider answers.
        MomentService momentService = (MomentService) ARouter.getInstance()
                .build("/moments/service/moment")
                .navigation();

        if (momentService != null) {
            if (momentList == null) {
                momentList = momentService.getMomentList(profile.getId());
            }
            // Loads the next page when the last row becomes visible.
            dataBindingView.e.setLoadMoreOnLastItemVisible(true);
            dataBindingView.e.bindQueryList(momentList, momentService.createMomentAdapter(
                    getActivity(), false, momentList, true, false, false
            ));
            // Starts the first load; later updates reach onListUpdate through the listener added
            // in registerListeners.
            momentList.refresh();
        } else {
            // Without the moment service, an adapter with zero rows is used and the header's
            // section is hidden.
            dataBindingView.e.setAdapter(new SimpleAdapter());
            if (headerHolder != null) {
                headerHolder.setSectionVisible(false);
            }
        }

        // Runs after momentList is assigned, so the list update listener is registered only when a
        // list exists.
        registerListeners();
    }

    @Override
    protected void loadData() {
        // Starts six requests. Comments and labels are not requested here; onProfileLoaded
        // requests them because they depend on the loaded profile.
        viewModel.updateProfile(profile.getId());
        viewModel.getTeacherEducation(profile.getId());
        viewModel.getTeacherWorkExperience(profile.getId());
        viewModel.getTeacherCertification(profile.getId());
        viewModel.getTeacherBadge(profile.getId());
        viewModel.getClassroomInfo(profile.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code passed to SetBlackActivity.start and 102 the one passed to
        // RemarkUserActivity.launch; any result other than RESULT_OK is ignored.
        if (103 == requestCode
                && Activity.RESULT_OK == resultCode) {
            UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "拉黑成功");
            // Only the local flag changes, so the next popup shows the opposite blacklist label.
            profile.setBlack(true);
        } else if (102 == requestCode
                && Activity.RESULT_OK == resultCode) {
            //更新老师资料
            viewModel.updateProfile(profile.getId());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Binding view h (registered in registerListeners) and the header holder (set in initData)
        // both deliver clicks here.
        if (R.id.B == id) {
            onNavBarRightViewClick();
        } else if (R.id.U0 == id) {
            onAppointmentClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the retained list from calling back into a fragment whose view is
        // gone; removing headerHolder pairs with the addListener in registerListeners.
        if (momentList != null) {
            momentList.unregisterOnListUpdateListener(this);
        }

        FollowManager.getInstance().removeListener(headerHolder);

        AdvertiseService advertise = (AdvertiseService) ARouter.getInstance()
                .build("/advertise/service/getposter").navigation();
        // When the advertise service decides to show a trial prompt, it opens the route through
        // openRouteUrl.
        advertise.isShowTrialPop("return_from_teacher_page", this::openRouteUrl);
    }

    @Override
    public void onListUpdate() {
        if (headerHolder != null) {
            // The header section shows only when the list has rows, e.g. itemCount 0 hides it and
            // 3 shows it.
            headerHolder.setSectionVisible(momentList != null && momentList.itemCount() != 0);
        }
    }

    /**
     * Used only when no moment service is found; with a count of 0 the list never asks it for a
     * row view.
     */
    private static class SimpleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Returns RESULT_OK through the fragment transactor when there is one, and otherwise falls
     * back to the activity's back press.
     */
    private void onBackClick(View view){
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(Activity.RESULT_OK, null);
        } else {
            if (getMActivity() != null) {
                getMActivity().onBackPressed();
            }
        }
    }

    /**
     * Wired in registerListeners as one of binding view b's image callbacks; it opens the same
     * menu as onClick.
     */
    private void onRightImageClick(View view){
        onNavBarRightViewClick();
    }

    /**
     * Wired in registerListeners as binding view b's other image callback; it starts sharing.
     */
    private void onRightLeftImageClick(View view){
        onShareClick();
    }

    private void onRemarkClick(View view){
        // The popup is dismissed first; request code 102 brings the result back to
        // onActivityResult, which reloads the profile.
        morePopup.dismiss();
        RemarkUserActivity.launch(getActivity(), profile, 102);
    }

    private void onCancelOnlineNoticeClick(View view){
        morePopup.dismiss();
        UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "点击取消上线通知");
        // Asks for the opposite of the current state, e.g. isFavorite true sends relation 2
        // (cancel).
        setFavorite(!profile.isFavorite());
    }

    private void onPopupDismiss(){
        // Dropping the reference after dismissal lets the next menu tap build a new popup.
        if (morePopup != null) {
            morePopup = null;
        }
    }

    private void onBlackListClick(View view){
        // If the teacher is already blacklisted, this removes them. Otherwise it either opens
        // SetBlackActivity when a reason is required (its result returns as request 103) or
        // blacklists directly with an empty reason.
        morePopup.dismiss();
        if (profile.isBlack()) {
            BlackListOperation.removeFromBlackList(getActivity(), profile.getId(),
                    this::onUnblockResult);
        } else {
            if (BaseApp.needBlackReason()) {
                SetBlackActivity.start(getActivity(), profile,
                        103);
            } else {
                BlackListOperation.addToBlackList(getActivity(), profile, "",
                        this::onBlockResult);
            }
        }
    }

    private void onReportClick(View view){
        // The report page gets the teacher id under "uId" and is opened with a null context.
        Param param = new Param();
        param.put("uId", profile.getId());

        RouterConstants.INSTANCE.openUrl(null, "/report/activity/illegality", param);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time since the last onResume along with a fixed "refer_url" value.
        UMAnalyticsHelper.reportTrack(getMActivity(), false, 7, Util.buildMap(
                "refer_url", "unknown",
                "client_ts", System.currentTimeMillis() - resumeTimeMillis
        ), "1.2_A514327_page.2_Default_area.2_A608752_ele");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the start time used by onPause.
        resumeTimeMillis = System.currentTimeMillis();
        UMAnalyticsHelper.reportTrack(getMActivity(), false, 1,  Util.buildMap("refer_url", referUrl),
                "1.2_A514327_page.2_Default_area.2_A514328_ele");
    }

    /**
     * Replaces the stored profile, so handlers that run later read the loaded data rather than the
     * argument copy.
     */
    private void onProfileLoaded(ServicerProfile profile) {
        this.profile = profile;
        headerHolder.updateProfile(profile);
        dataBindingView.b.setTitle(this.profile.getName());
        // Non-fixed teachers and privileged users get a zero-score comment placeholder with no
        // request; only fixed teachers seen by other users trigger a comment fetch.
        if (!this.profile.isFixedTeacher() || isPrivilegedUser()) {
            headerHolder.bindComment(new TeacherComment(0.0, 0));
        } else {
            viewModel.getTeacherComment(this.profile.getId());
        }
        // Labels are requested on each profile load, so a reload from onActivityResult refreshes
        // them as well.
        viewModel.getTeacherLabels(this.profile.getId());
        // Keeps the shared follow state in line with the server flag; headerHolder, registered as
        // a FollowManager listener, can react to it.
        FollowManager.getInstance().setFollowed(this.profile.getId(), this.profile.isFollowedByMe());
    }

    private void onProfileLoadSuccess(Boolean success) {
        // On failure the loading view is hidden and binding view g stays hidden; on success
        // nothing happens here, because loading ends in onOfficialStudentChanged.
        if (!success) {
            hideLoading();
            dataBindingView.g.setVisibility(View.GONE);
        }
    }

    private void onOfficialStudentChanged(Boolean officialStudent) {
        // This result shows binding view g and ends loading, so the booking button is revealed
        // only after its style is set.
        this.officialStudent = officialStudent;
        dataBindingView.g.setVisibility(View.VISIBLE);
        refreshBookButton();
        hideLoading();
    }

    private void onCommentLoaded(TeacherComment comment) {
        headerHolder.bindComment(comment);
    }

    private void onWorkExperienceLoaded(String work) {
        headerHolder.setExtraIntroSecond(work);
    }

    private void onEducationLoaded(String edu) {
        headerHolder.setExtraIntro(edu);
    }

    private void onBadgesLoaded(List badges) {
        headerHolder.setAchievements(badges);
    }

    private void onCertificationsLoaded(List certifications) {
        headerHolder.setCertifications(certifications);
    }

    private void onLabelsLoaded(List labels) {
        // An empty server label list falls back to the labels carried in the profile.
        headerHolder.setLabels(labels.isEmpty() ? profile.getUserLabels() : labels);
    }

    private void onClassroomInfoLoaded(ClassroomInfo classroomInfo) {
        headerHolder.bindClassroom(classroomInfo);
    }

    /**
     * Returns Kotlin's Unit type to match the callback signature of isShowTrialPop, and opens the
     * route with an empty Param.
     */
    private Unit openRouteUrl(String routeUrl) {
        Param param = new Param();
        RouterConstants.INSTANCE.openUrl(getMActivity(), routeUrl, param);
        return null;
    }

    /**
     * A new popup view is inflated on every tap, so its labels reflect the current favorite and
     * blacklist state.
     */
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "点击右上角“更多”");
        View view = LayoutInflater.from(getMActivity()).inflate(R.layout.s, null);

        View layMoreRemark = view.findViewById(R.id.H2);
        layMoreRemark.setVisibility(View.VISIBLE);

        TextView tvNotice = view.findViewById(R.id.j1);
        TextView tvRemark = view.findViewById(R.id.P1);
        TextView tvBlack = view.findViewById(R.id.i1);
        TextView tvReport = view.findViewById(R.id.Q1);
        View divRemark = view.findViewById(R.id.T);
        View divBlack = view.findViewById(R.id.U);

        // 设置文字，是否拉黑
        String notice;
        // The notice label is one of two strings chosen by isFavorite; the same flag decides the
        // request in onCancelOnlineNoticeClick.
        if (profile.isFavorite()) {
            notice = getString(R.string.i0);
        } else {
            notice = getString(R.string.q0);
        }
        tvNotice.setText(notice);

        String blackString;
        if (profile.isBlack()) {
            blackString = getString(R.string.I0);
        } else {
            blackString = getString(R.string.n);
        }

        // When the profile id equals the signed-in user's id, the remark and blacklist items and
        // their dividers are hidden; the notice and report items stay visible.
        if (AccountImpl.getImpl().getUserId() != profile.getId()) {//老师和自己,不显示取消拉黑菜单
            tvRemark.setVisibility(View.VISIBLE);
            tvBlack.setVisibility(View.VISIBLE);
            divRemark.setVisibility(View.VISIBLE);
            divBlack.setVisibility(View.VISIBLE);

            tvRemark.setText(R.string.y0);
            tvBlack.setText(blackString);
        } else {
            tvRemark.setVisibility(View.GONE);
            tvBlack.setVisibility(View.GONE);
            divRemark.setVisibility(View.GONE);
            divBlack.setVisibility(View.GONE);
        }

        tvNotice.setOnClickListener(this::onCancelOnlineNoticeClick);
        tvRemark.setOnClickListener(this::onRemarkClick);
        tvBlack.setOnClickListener(this::onBlackListClick);
        tvReport.setOnClickListener(this::onReportClick);

        // Outside-touchable plus focusable lets a tap outside or a back press close the popup.
        morePopup = new PopupWindow(getMActivity());
        morePopup.setContentView(view);
        morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        morePopup.setBackgroundDrawable(null);

        if (morePopup.isShowing()) {
            morePopup.dismiss();
        } else {
            // Anchored below binding view b's right view.
            morePopup.showAsDropDown(dataBindingView.b.getRightView());
        }

        // Clears morePopup after any dismissal, whether from an item handler or an outside tap.
        morePopup.setOnDismissListener(this::onPopupDismiss);
    }

    /**
     * 设置是否为老师收藏或取消收藏
     */
    private void setFavorite(boolean favorite) {
        // The progress HUD stays up until handleFavoriteResult dismisses it.
        XCProgressHUD.show(getMActivity(), true);

        // relation is 1 to favorite and 2 to cancel; the request is tied to the activity's
        // lifecycle owner.
        new HttpTaskBuilder("/favorite/favorite/v2")
                .addParam("teacher_id", profile.getId())
                .addParam("relation", favorite ? 1 : 2)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(getActivity()))
                .setListener((task) -> {
                    final String JSON_PARAM_KEY_RELATION = "relation";
                    handleFavoriteResult(JSON_PARAM_KEY_RELATION, task);
                }).execute();
    }

    /**
     * Always dismisses the HUD first. A successful response without the given key leaves the
     * profile unchanged and shows no toast; a failed response shows the server's error message.
     */
    private void handleFavoriteResult(final String JSON_PARAM_KEY, HttpTask task) {
        XCProgressHUD.dismiss(getActivity());

        HttpEngine.Result result = task.result;
        if (result.success) {
            if (result.data != null && result.data.has(JSON_PARAM_KEY)) {
                // 更新已收藏字段
                profile.setFavorite(task.result.data.optInt(JSON_PARAM_KEY));
                if (profile.isFavorite()) {
                    // The toast text is picked by locale, with Chinese or English wording.
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(AndroidPlatformUtil.isChineseLocale() ? "老师上线后会通知你" : "You will get notice when teacher is online");
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLocale() ? "取消通知成功" : "Canceled the notice");
                }
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    private void onUnblockResult(HttpTask task) {
        // Skips all UI work when the fragment has been destroyed before the callback arrives.
        if (isDestroy()) {
            return;
        }

        XCProgressHUD.dismiss(getActivity());
        HttpEngine.Result result = task.result;
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.J0));
            UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "取消拉黑成功");
            // Only the local flag changes; the next popup shows the label for a teacher who is not
            // blacklisted.
            profile.setBlack(false);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    private void onBlockResult(HttpTask task) {
        // Same destroyed-fragment guard as onUnblockResult.
        if (isDestroy()) {
            return;
        }

        XCProgressHUD.dismiss(getActivity());

        HttpEngine.Result result = task.result;
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.q));
            UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "拉黑成功");
            profile.setBlack(true);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    private void onShareClick() {
        UMAnalyticsHelper.reportTrack(getMActivity(), false, 2, Util.buildMap(
                "refer_url", ""
        ), "1.2_A514327_page.2_Default_area.2_A514353_ele");

        UMAnalyticsHelper.reportEvent(getActivity(), "teacher_profile", "点击分享");
        // Shares as a web page and clears both listeners, so leftover callbacks from an earlier
        // share are not reused.
        share.setMediaType(ViewModuleShare.WXMediaType.kWebPage);
        share.setReturnListener(null);
        share.setRendaVelListener(null);

        // The avatar is loaded at 200 by 200 and delivered to shareTeacherPoster, which opens the
        // dialog only once the image is ready.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(profile.getAvatarUrl(), 200, 200, this::shareTeacherPoster);
    }

    private void shareTeacherPoster(boolean isReady, Bitmap bitmap, String url) {
        // If the image is not ready, no dialog is shown.
        if (!isReady) {
            return;
        }
        String title = "推荐老师";
        String description = ViewModuleShare.getShareTeacherText(profile.getName());
        // The URL template is filled with the teacher id, then the signed-in user id twice.
        String webUrl = String.format(
                RendaVelShareUrlSuffix.kTeacherShareBaseUrl.value(),
                profile.getId(), AccountImpl.getImpl().getUserId(), AccountImpl.getImpl().getUserId()
        );
        share.setShareInfo(title, description, webUrl, bitmap, profile.getAvatarUrl(), false);
        // The in-app share payload carries the whole profile serialized as JSON.
        share.setRendaVelShareContent(new RendaVelShareContent(ChatMessageType.kShareTeacher, profile.toJson().toString()));
        share.showShareDialog(getString(R.string.z0), true);
    }

    private void onAppointmentClick() {
        // Official students go to the appointment route with the profile, and the extra tracking
        // fires only for fixed-course teachers. Everyone else opens the junior free-trial web page
        // built with argument 1.
        if (officialStudent) {
            if (isFixedCourseTeacher()) {
                UMAnalyticsHelper.reportEvent(getMActivity(), "teacher_profile", "官方课用户点击预约");
                UMAnalyticsHelper.reportTrack(getMActivity(), false, 2, Util.buildMap(
                        "teacher_id", profile.getId(),
                        "refer_url", referUrl
                ), "1.2_A670012_page.2_Default_area.2_A670014_ele");
            }

            Param param = new Param();
            param.put("method", "fixedTeacherAppointment");
            param.put("profile", profile);
            RouterConstants.INSTANCE.openUrl(
                    getMActivity(),
                    "/junior_appointment/service/appointment/course",
                    param);
        } else {
            UMAnalyticsHelper.reportEvent(getMActivity(), "teacher_profile", "申请试听课点击");
            UMAnalyticsHelper.reportTrack(getMActivity(), false, 2, Util.buildMap(
                    "refer_url", referUrl
                    ), "1.2_A514327_page.2_Default_area.2_A514358_ele");
            ARouter.getInstance()
                    .build("/webview/web/webview")
                    .withString("url", FreeTrialUrlProvider.INSTANCE.getFreeTrialJuniorUrl(1))
                    .navigation();
        }
    }

    private boolean isFixedCourseTeacher() {
        return profile.isFixedTeacher();
    }

    private void refreshBookButton() {
        // Produces three button styles: official student with a fixed teacher, official student
        // with any other teacher, and non-official student.
        if (officialStudent){
            if (isFixedCourseTeacher()) {
                dataBindingView.h.setTextColor(ResourcesUtils.getColor(getMActivity(), R.color.e));
                dataBindingView.h.setBackgroundResource(R.drawable.g);
                dataBindingView.h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dataBindingView.h.setText(R.string.r0);
            } else {
                dataBindingView.h.setTextColor(ResourcesUtils.getColor(getMActivity(), R.color.k));
                dataBindingView.h.setBackgroundResource(R.drawable.h);
                dataBindingView.h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // The highlight is placed by searching for string e0 inside the formatted text,
                // e.g. text "Book ab now" with "ab" gives start 5 and length 2 for the size span.
                String text = getString(R.string.f0, getString(R.string.e0));
                String highlightText = getString(R.string.e0);
                dataBindingView.h.setText(SpanUtils.setSizeSpan(text.indexOf(highlightText), highlightText.length(), text, (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.d)));
            }
        }
        else {//售前老师
            dataBindingView.h.setTextColor(ResourcesUtils.getColor(getMActivity(), R.color.e));
            dataBindingView.h.setBackgroundResource(R.drawable.g);
            dataBindingView.h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dataBindingView.h.setText(R.string.d0);
        }
    }

    /**
     * Reverses the loading state set in initData: hides view c, stops view d's animation and shows
     * view f.
     */
    private void hideLoading() {
        dataBindingView.c.setVisibility(View.GONE);
        dataBindingView.d.stopAnimation();
        if (dataBindingView.f.getVisibility() != View.VISIBLE) {
            dataBindingView.f.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPrivilegedUser() {
        // Both the instance flag and the app-level flag must be true.
        return AppInstanceHelper.getInstance().isPrivileged() && BaseApp.isPrivilegedApp();
    }

    /**
     * Must run after initViews has created momentList and attached the header, because it
     * registers listeners on both.
     */
    private void registerListeners() {
        FollowManager.getInstance().addListener(headerHolder);
        dataBindingView.h.setOnClickListener(this);

        dataBindingView.b.setOnRightImageClick(this::onRightImageClick);
        dataBindingView.b.setOnRightLeftImageClick(this::onRightLeftImageClick);
        dataBindingView.b.setBackViewClickListener(this::onBackClick);

        if (momentList != null) {
            momentList.registerOnListUpdateListener(this);
        }

        dataBindingView.e.getRefreshableView().setOnScrollListener(new OnListScrollListener() {
            @Override
            public void onScrollY(int scrollY) {
                // Fades binding view b in over its own height, e.g. height 100 and scrollY 40 give
                // 102, and scrollY 200 gives 510, capped at 255.
                float scale = Math.min(255f, scrollY * 255f / dataBindingView.b.getHeight());
                // A scale above 0 applies the alpha-tinted style; a scale of 0 (no scroll)
                // restores the transparent style below.
                if (scale > 0) {
                    dataBindingView.b.setTitle(profile.getName());
                    dataBindingView.b.setBackgroundResource(R.color.k);
                    dataBindingView.b.setBackgroundColor(Color.argb((int) scale, 0xFF, 0xFF, 0xFF));
                    dataBindingView.b.setTitleTextColor(Color.argb((int) scale, 0x33, 0x33, 0x33));
                    Drawable drawable = ResourcesUtils.getDrawable(getContext(), R.drawable.b);
                    //自定义一个方法，根据ARGB进行图片颜色处理，只将颜色调整
                    Drawable backDrawable = BitmapUtil.tintDrawable(drawable.mutate(), Color.argb((int) scale, 0x33, 0x33, 0x33));
                    dataBindingView.b.setBackImageDrawable(backDrawable);
                    dataBindingView.b.setRightImageResource(R.mipmap.b, getString(R.string.action_more));
                    dataBindingView.b.setRightLeftImageResource(R.mipmap.d, getString(R.string.share));
                } else {
                    // Resets the title, background and images to their unscrolled state.
                    dataBindingView.b.setTitle("");
                    dataBindingView.b.setBackgroundResource(R.color.j);
                    dataBindingView.b.setBackImageResource(R.drawable.c);
                    dataBindingView.b.setRightImageResource(R.mipmap.c, getString(R.string.action_more));
                    dataBindingView.b.setRightLeftImageResource(R.drawable.d, getString(R.string.share));
                }
            }
        });
    }
}
