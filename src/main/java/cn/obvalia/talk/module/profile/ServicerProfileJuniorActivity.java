/*
 * Shows a teacher's profile with their moments feed and a booking button, for the junior English
 * product. start wraps a MemberInfo in a RatingOwner and passes it in, and initData rejects any
 * other extra. initViews builds the moments list with the profile header on top, then onCreate
 * fetches the full profile. A successful fetch triggers an official-course check that decides the
 * booking button's look and target. The "more" menu offers share, online notice, alias and block;
 * alias and servicer-side block results come back through onActivityResult. A purchased-course
 * list keeps the latest order in currentCourse, which onEventMainThread uses when a
 * teacher-selection event arrives.
 */
package cn.obvalia.talk.module.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.adapter.MomentsAdapter;
import cn.obvalia.moments.api.PodcastApi;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastCache;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseSelectTeacherActivity;
import cn.obvalia.talk.module.course.detail.single.official.TeacherSelection;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEventType;
import cn.obvalia.talk.module.course.model.CourseOrderInfo;
import cn.obvalia.talk.module.course.model.CourseSubject;
import cn.obvalia.talk.module.course.model.purchase.PurchasedCourseData;
import cn.obvalia.talk.module.profile.api.BlockUserApi;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;
import cn.obvalia.talk.utils.share.MomentShareUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.profile.account.AuditStatus;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import framework.common.app.data.EventType;
import framework.common.app.data.ServerTimeManager;
import framework.talk.app.ColorRes;
import framework.talk.app.DimenRes;
import framework.talk.app.DrawableRes;
import framework.talk.app.IdRes;
import framework.talk.app.LayoutRes;
import framework.talk.app.MipmapRes;
import framework.talk.app.StringRes;
import framework.talk.app.common.analytics.EventTracker;
import framework.talk.app.common.listener.ScrollListener;
import framework.talk.app.course.level.api.CourseLevelRequest;
import framework.ui.ResourceUtils;
import framework.ui.data.list.ListUpdateSource;
import framework.ui.image.drawable.DrawableUtils;

import platform.core.kit.course.util.CourseValidator;
import platform.core.kit.profile.model.RatingOwner;
import platform.core.kit.service.share.ShareContent;
import platform.core.kit.service.share.ShareDialog;
import platform.core.kit.service.url.ShareUrlType;
import platform.core.kit.service.url.WebUrlType;
import platform.core.user.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务商信息、少儿英语版
 */
@Route(path = "/talk/profile/teachernew", name = "老师详情页：少儿英语版")
public class ServicerProfileJuniorActivity extends BaseActivity implements View.OnClickListener,
      ListUpdateSource.OnListUpdateListener {
	/**
	 * Profile shown on this page. loadTeacher refreshes it in place, and favourite, block and
	 * remark actions change it, so the title, header and menu always read its current state.
	 */
	private RatingOwner teacher;
	private QueryListView momentsList;
	private ProfileHeader profileHeader;
	/**
	 * Paged moments of this teacher, keyed by the teacher's user id. It is assigned only in
	 * initViews, and its updates reach onListUpdate.
	 */
	private PodcastCache momentsAdapter;
	private ShareDialog shareHelper;
	private NavigationBarNew navBar;
    private RelativeLayout scheduleLayout;
	private TextView scheduleText;
	/**
	 * Result of CourseLevelRequest.checkOfficialCourse. It stays false until that check returns,
	 * which selects the free-trial state of the booking button.
	 */
	private boolean officialCourse;
	/**
	 * The current user's purchased courses, loaded automatically with a limit of 1. Its first item
	 * is copied into currentCourse on each update.
	 */
	private PurchasedCourseData courseList;
	private CourseOrderInfo currentCourse;

	/**
	 * Server time taken when the page's data is set up, passed on to the schedule screen as
	 * enterTime.
	 */
	private long enterTime = 0;

    /**
     * Makes the booking area visible and picks one of three looks. Without an official course it
     * shows the free-trial label. With an official course and a teacher who has one, it shows the
     * reserve label. Otherwise it shows the other-teacher text, where the sub-phrase is found with
     * indexOf and drawn at the text_size_12 size.
     */
    private void updateScheduleButton() { //更新预约按钮的状态
        scheduleLayout.setVisibility(View.VISIBLE);
        if (officialCourse) {
            if (teacher.hasOfficialCourse()) {
                scheduleText.setTextColor(ResourceUtils.getColor(this, ColorRes.c_fefefe));
                scheduleText.setBackgroundResource(DrawableRes.bg_corner_32d2ff_24);
                scheduleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                scheduleText.setText(StringRes.servicer_profile_reserve);
            } else {
                scheduleText.setTextColor(ResourceUtils.getColor(this, ColorRes.white));
                scheduleText.setBackgroundResource(DrawableRes.bg_corner_5a73ff_24);
                scheduleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                String subContent = getString(StringRes.servicer_profile_appointment_other_small_text);
                String allContent = getString(StringRes.servicer_profile_appointment_other_text, subContent);
                scheduleText.setText(SpanStyler.highlight(allContent.indexOf(subContent), subContent.length(), allContent,
                        (int) ResourceUtils.getDimension(this, DimenRes.text_size_12)));
            }
        } else {
            scheduleText.setTextColor(ResourceUtils.getColor(this, ColorRes.c_fefefe));
            scheduleText.setBackgroundResource(DrawableRes.bg_corner_32d2ff_24);
            scheduleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            scheduleText.setText(StringRes.servicer_profile_appointment_free_trial);
        }
    }

	/**
	 * Called after any change to teacher so the nav title, which uses the remark, and the header
	 * stay in step.
	 */
	private void refreshTitle() {
		navBar.setTitle(teacher.getRemark());
		profileHeader.bind(teacher);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the given context need not be an Activity.
	 */
	public static void start(Context context, MemberInfo memberInfo, CourseChannel channel) {
		RatingOwner teacher = new RatingOwner(memberInfo);
		Intent intent = new Intent(context, ServicerProfileJuniorActivity.class);
		intent.putExtra("profile", teacher);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The course channel goes into shared preferences rather than the intent; a null channel
		// falls back to kServicerProfile.
		if (null != channel) {
			AppInstances.getPreferences().edit().putInt("server_profile_course_channel",
                    channel.getValue()).apply();
		} else {
			AppInstances.getPreferences().edit().putInt("server_profile_course_channel",
                    CourseChannel.kServicerProfile.getValue()).apply();
		}
		EventTracker.track(context, "teacher_profile", "页面进入");
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.activity_servicer_profile_junior;
	}

	@Override
	protected void getViews() {
		// One share dialog is reused for moments and for the teacher share, so each use first
		// resets its type, content and listeners.
		shareHelper = new ShareDialog(this);
		momentsList = findViewById(IdRes.qv_moments);
		navBar = findViewById(IdRes.cl_nav_bar);
		scheduleLayout = findViewById(IdRes.rl_schedule);
		scheduleText = findViewById(IdRes.text_schedule);
	}

	@Override
	protected boolean initData() {
		// instanceof is also false for null, so a missing or wrong extra makes initData return
		// false before any field is set.
		Serializable data = getIntent().getSerializableExtra("profile");
		if (!(data instanceof RatingOwner)) {
			return false;
		}
		teacher = (RatingOwner) data;
		// The header is built here, before initViews attaches its view to the list.
		profileHeader = new ProfileHeader(this, teacher);
		enterTime = ServerTimeManager.getInstance().getServerTime();
		courseList = new PurchasedCourseData(AppInstances.getAccount().getUserId(), 1);
		courseList.setAutoLoad(true);
		courseList.setLimit(1);

		return true;
	}

	@Override
	protected void initViews() {
		// The header is added before setLoaderAdapter below, because older ListView versions
		// reject headers added after an adapter is set.
		momentsList.setup();
		((ListView) momentsList.getRefreshableView()).addHeaderView(profileHeader.getView());

		momentsAdapter = new PodcastCache(teacher.getUserId());

		final MomentsAdapter.Builder builder = new MomentsAdapter.Builder(
                this, momentsAdapter);
		MomentsAdapter.Options options = new MomentsAdapter.Options();
        // Each moment shows the avatar and share control; comments and likes are hidden.
        options.setShowAvatar(true);
        options.setShowComment(false);
        options.setShowLike(false);
		options.setShowShare(true);
		builder.setOptions(options);

		final MomentsAdapter adapter = builder.build();

		// An item click prepares shareHelper for the clicked podcast. A video maps to the video
		// share type, audio to music, and anything else to a web page.
		adapter.setOnItemClickListener(podcast -> {
            if (podcast == null) {
                return;
            }
            //根据Moment类型，设置弹出的分享类型
            if (podcast.getType() == Podcast.PodcastType.kVideo) {
                shareHelper.setShareType(ShareDialog.ShareDialogListener.kVideo);
            } else if (podcast.getType() == Podcast.PodcastType.kAudio) {
                shareHelper.setShareType(ShareDialog.ShareDialogListener.kMusic);
            } else {
                shareHelper.setShareType(ShareDialog.ShareDialogListener.kWebPage);
            }
            MomentShareUtil.setContent(shareHelper, getString(StringRes.my_news_share), podcast);
            // When the dialog closes, the podcast is marked viewed and the list is redrawn to show
            // it.
            shareHelper.setOnDismiss(() -> {
                podcast.markViewed();
                adapter.notifyDataSetChanged();
            });
            shareHelper.setOnShareListener(new MomentShareListener(this, podcast, adapter));
        });
		adapter.setOnAudioPlayListener(() -> EventTracker.track(
                BaseApp.getApplication(), "teacher_profile", "点击语音播客播放"));
		adapter.setOnDetailClickListener(()-> EventTracker.track(
        BaseApp.getApplication(),
        "teacher_profile", "点击动态进入详情"));

		// Reaching the last visible item loads the next page; refresh below starts the first load.
		momentsList.setLoadMoreOnLastItemVisible(true);
		momentsList.setLoaderAdapter(momentsAdapter, adapter);
		momentsAdapter.refresh();

		refreshTitle();
	}

	/**
	 * Builds schedule options for the given member and opens the other-teacher schedule. Both
	 * callers in this class pass 0 as teacherId and an empty source.
	 */
	private void openSchedule(CourseCategory courseCategory,
                              long serviceId,
                              long teacherId,
                              MemberInfo memberInfo,
                              String source,
                              long enterTime) {
		ScheduleOption option = new ScheduleOption(memberInfo);
		option.serviceId = serviceId;
		option.teacherId = teacherId;
		option.courseCategory = courseCategory;
		option.enterTime = enterTime;
		option.source = source;
		OtherScheduleTableActivity.start(this, option);
	}

	/**
	 * Follows the same three states as updateScheduleButton, so the click matches the label shown.
	 */
	private void onScheduleClick() {
		if (officialCourse) {
			if (teacher.hasOfficialCourse()) {
				EventTracker.track(this,
                        "teacher_profile", "官方课用户点击预约");
                // Service type 1 selects the first course id and any other type the second;
                // onScheduleClick and onEventMainThread make the same choice.
                long courseId = teacher.getServiceType() == 1 ?
                        300865594013722L : 173108934578178L;

                openSchedule(CourseCategory.kSingleClass,
                        courseId, 0, teacher, "", enterTime);
			} else {
                // Without an official course for this teacher, the user goes on to pick another
                // teacher and this page closes.
                OfficialCourseSelectTeacherActivity.start(this, null,
                        teacher.getServiceType() == 1 ?
                                300865594013722L : 173108934578178L, 0);
				finish();
			}
		} else {
			EventTracker.track(this, "teacher_profile", "申请试听课点击");
			// The free-trial page URL is filled, using the device locale, with the current user id
			// and the fixed number 11002.
			String url = String.format(
                    Locale.getDefault(), WebUrlType.kOfficialCourseFreeTrialJunior.getUrl(),
                    AppInstances.getAccount().getUserId(),
                    11002);

			WebViewOption info = new WebViewOption(url);

			WebViewActivity.open(this, info);
		}
	}

	/**
	 * Codes sent as "relation" to the favourite endpoint; the server's reply decides the final
	 * state.
	 */
	private enum  FavouriteAction {
		kSetFavourite(1),
		kCancelFavourite(2),
		kUnFavourite(3);
		private int code;
		FavouriteAction(int code) {
			this.code = code;
		}
	}

	/**
	 * Takes a FavouriteAction code. A loading dialog shows until the reply arrives. The callback
	 * returns early if the page is already destroyed, so no view or toast is touched after that.
	 */
	private void setFavourite(int relation) {
		JSONObject content = new JSONObject();
		try {
			content.put("teacher_id", teacher.getUserId());
			content.put("relation", relation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialogUtil.show(this, true);
		HttpRequester.post(this,  "/favorite/favorite/v2", content, callback -> {
            if (isDestroy()) {
                return;
            }
            LoadingDialogUtil.dismiss(ServicerProfileJuniorActivity.this);
            if (callback.response.success) {
                // The teacher's relation changes only when the reply carries a "relation" field.
                // Without it, nothing changes and no toast appears, even on success.
                if (null != callback.response.data && callback.response.data.has("relation")) {
                    teacher.setRelation(callback.response.data.optInt("relation"));
                    if (teacher.isFavourite()) {
                        ToastUtil.showError(AndroidVersion.isChinese() ? "老师上线后会通知你" : "You will get notice when teacher is online");
                    } else {
                        ToastUtil.show(AndroidVersion.isChinese() ? "取消通知成功" : "Canceled the notice");
                    }
                }
            } else {
                ToastUtil.showError(callback.response.errorMessage());
            }
        });
	}

	/**
	 * Fetches the full profile for the teacher's id and merges it into the same object. It then
	 * refreshes the title and header, sets the schedule info and saves the teacher to the cache.
	 */
	private void loadTeacher() { //拉取老师资料
        JSONObject content = new JSONObject();
        try {
            content.put("user_id", teacher.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialogUtil.show(this, true);
        HttpRequester.post(this,  "/profile/teacher/other/v2", content,
                callback -> {
                    if (isDestroy()) {
                        return;
                    }
                    LoadingDialogUtil.dismiss(ServicerProfileJuniorActivity.this);
                    if (callback.response.success) {
                        teacher.updateFromJson(callback.response.data);
                        refreshTitle();
                        profileHeader.setCourseInfo(teacher.getScheduleInfo());
                        AppInstances.getTeacherCache().save(teacher);

                        // The booking button appears only after this second asynchronous check
                        // returns. If the profile fetch fails, the button is hidden instead.
                        CourseLevelRequest.checkOfficialCourse(officialCourse -> {
                            ServicerProfileJuniorActivity.this.officialCourse = officialCourse;
                            updateScheduleButton();
                    });
                    } else { //隐藏预约按钮
                        ToastUtil.showError(callback.response.errorMessage());
                        scheduleLayout.setVisibility(View.GONE);
                    }
                });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 103 comes from SetBlackActivity and 102 from RemarkUserActivity, both
		// started from the "more" menu. The remark is applied only when the "remark" extra is
		// present.
		if (103 == requestCode && resultCode == RESULT_OK) {
			EventTracker.track(this, "teacher_profile", "拉黑成功");
			teacher.setBlocked(true);
		} else if (102 == requestCode && RESULT_OK == resultCode && null != data && data.hasExtra("remark")) {
			teacher.setRemark(data.getStringExtra("remark"));
			navBar.setTitle(teacher.getRemark());
			refreshTitle();
		}
	}

	@AutoClick
	@Override
	public void onClick(View view) {
		ClickTracker.track(view);
		// One listener serves scheduleText and the view with the img_right id; clicks from any
		// other id are ignored.
		if (IdRes.img_right == view.getId()) {
			onNavBarRightViewClick();
		} else if (IdRes.text_schedule == view.getId()) {
			onScheduleClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadTeacher is skipped when the activity is already marked destroyed after the base
		// setup.
		if (isDestroy()) {
			return;
		}
		loadTeacher();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// momentsAdapter is assigned only in initViews, so it can still be null here.
		if (null != momentsAdapter) {
			momentsAdapter.unregisterOnListUpdateListener(this);
		}
	}

	@Override
	public void onEventMainThread(@NotNull EventMessage event) {
		// Only teacher-selection events whose data is a TeacherSelection are handled; anything
		// else returns here.
		if (CourseEventType.kEventSelectTeacher == event.getType()) {
			if (null == event.getData() || !(event.getData() instanceof TeacherSelection)) {
				return;
			}
			TeacherSelection selection = (TeacherSelection) event.getData();

			// If the latest purchased order is a purchase with a valid course id, that course is
			// submitted again with the selected teacher. The callback builds a change-teacher
			// message only on success.
			if (null != currentCourse && currentCourse.getType() == CourseOrderInfo.CourseOrderType.kPurchase) {
				CourseBuyInfo buyInfo = (CourseBuyInfo) currentCourse.getInfo();
				if (null != buyInfo && CourseValidator.isValid(buyInfo.getCourseId())) {
					CourseLevelRequest.purchase(buyInfo.getCourseId(),
						buyInfo.getCourseType(),
						buyInfo.getPrice(),
						buyInfo.getSource(),
						new CourseSubject(buyInfo.getSubject()),
						selection.getTeacher(),
						callback -> {
							if (callback.response.success) {
								EventMessage message = new EventMessage(CourseEventType.kEventChangeTeacher);
								j.a.a.c.b().i(message);
							}
						});

				}
			}
			// The schedule opens for the selected teacher at once. It does not wait for the
			// purchase reply and opens whether or not a purchase was sent.
			long serviceId = teacher.getServiceType() == 1 ? 300865594013722L : 173108934578178L;
			openSchedule(CourseCategory.kSingleClass, serviceId, 0, selection.getTeacher(), "", enterTime);
		}

	}

	@Override
	protected void onNavBarRightViewClick() {
		// The menu reflects the teacher's state at click time. Share appears only when the profile
		// passed audit, and the notice toggle only in non-servicer apps. Alias and block appear
		// only when viewing someone other than the current user.
		EventTracker.track(this, "teacher_profile", "点击右上角“更多”");
		ArrayList<String> actions = new ArrayList<>();
		if (teacher.getAuditStatus() == AuditStatus.kAuditThrough) {
			actions.add(getString(StringRes.servicer_profile_share));
		}
		String notifyText;
		if (teacher.isFavourite()) {
			notifyText = getString(StringRes.servicer_profile_cancel_notify);
		} else {
			notifyText = getString(StringRes.servicer_profile_notify);
		}
		if (! BaseApp.isServicer()) {
			actions.add(notifyText);
		}
		String blockText = getString(teacher.isBlocked() ? StringRes.unblock : StringRes.block);
		if (AppInstances.getAccount().getUserId() != teacher.getUserId()) {
			actions.add(getString(StringRes.set_alias)); // 备注名称
			actions.add(blockText);
		}

        // The chosen entry is matched by its text against the strings used to build the list.
        // notifyText and blockText are fixed when the menu is built, so later state changes do not
        // shift the match.
        XCActionSheet.show(this, actions, cancelText -> {
            if (cancelText.equals(getString(StringRes.servicer_profile_share))) {
                EventTracker.track(this, "teacher_profile", "点击分享");
                shareHelper.setShareType(ShareDialog.ShareDialogListener.kWebPage);
                shareHelper.setOnShareListener(null);
                shareHelper.setOnDismiss(null);
                // The share link is formatted with the teacher id followed by the current user id
                // twice.
                shareHelper.setContent("推荐老师",
                        ShareDialog.buildDescription(teacher.getName()),
                        String.format(ShareUrlType.kTeacherShareBaseUrl.getUrl(), teacher.getUserId(),
                                AppInstances.getAccount().getUserId(), AppInstances.getAccount().getUserId()),
                        teacher.getShareImage(this).getUrl(),
                        teacher.getShareImageUrl(), false);
                shareHelper.addContent(new ShareContent(EventType.kShareTeacher, teacher.toJson().toString()));
                shareHelper.show(getString(StringRes.share), true);
            } else if (cancelText.equals(notifyText)) {
                if (teacher.isFavourite()) {
                    EventTracker.track(this, "teacher_profile", "点击取消上线通知");
                    setFavourite(FavouriteAction.kCancelFavourite.code);
                } else {
                    EventTracker.track(this, "teacher_profile", "点击上线通知我");
                    setFavourite(FavouriteAction.kSetFavourite.code);
                }
            } else if (cancelText.equals(blockText)) {
                // A blocked teacher is unblocked directly. Otherwise servicer apps go through
                // SetBlackActivity, whose result arrives as 103 in onActivityResult, while other
                // apps block at once with an empty third argument.
                if (teacher.isBlocked()) {
                    BlockUserApi.unblock(this, teacher.getUserId(), callback -> {
                        if (isDestroy()) {
                            return;
                        }
                        LoadingDialogUtil.dismiss(
                                ServicerProfileJuniorActivity.this);
                        if (callback.response.success) {
                            ToastUtil.show(getString(StringRes.unblock_success));
                            EventTracker.track(ServicerProfileJuniorActivity.this, "teacher_profile", "取消拉黑成功");
                            teacher.setBlocked(false);
                        } else {
                            ToastUtil.showError(callback.response.errorMessage());
                        }
                    });
                } else {
                    if (BaseApp.isServicer()) {
                        SetBlackActivity.startForResult(this, teacher, 103);
                    } else {
                        BlockUserApi.block(this, teacher, "", callback -> {
                            if (isDestroy()){
                                return;
                            }
                            LoadingDialogUtil.dismiss(ServicerProfileJuniorActivity.this);
                            if (callback.response.success) {
                                ToastUtil.show(getString(StringRes.block_success));
                                EventTracker.track(ServicerProfileJuniorActivity.this, "teacher_profile", "拉黑成功");
                                teacher.setBlocked(true);
                            } else {
                                ToastUtil.showError(callback.response.errorMessage());
                            }
                        });
                    }
                }
            } else if (cancelText.equals(getString(StringRes.set_alias))) {
                RemarkUserActivity.start(this, teacher, 102);
            }
        }).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());

	}

	@Override
	protected void registerListeners() {
		scheduleText.setOnClickListener(this);
        navBar.setOnRightImageClick(view -> onNavBarRightViewClick());
		// Lets onListUpdate keep the header's has-moments flag in step with this list.
		momentsAdapter.registerOnListUpdateListener(this);

        ((ListView) momentsList.getRefreshableView()).setOnScrollListener(
                new ScrollListener() {
                    @Override
                    public void onScroll(int firstVisiblePosition) {
                        // Alpha grows with the scroll value divided by the bar height and is
                        // capped at 255. With a 120-pixel bar, 60 gives 127.5, drawn as 127, and
                        // 300 gives 637.5, capped at 255.
                        float alpha = firstVisiblePosition
                                * 255.0f / navBar.getHeight();
                        alpha = Math.min(255.f, alpha);
                        // At zero the bar is transparent, with white icons and no title. Above
                        // zero it shows the remark on a white background with dark icons, all
                        // faded by the same alpha.
                        if (alpha > 0) {
                            navBar.setTitle(teacher.getRemark());
                            navBar.setBackgroundResource(ColorRes.white);
                            navBar.setBackgroundColor(
                                    Color.argb((int) (alpha),
                                    255, 255, 255));
                            navBar.setTitleTextColor(Color.argb((int) (alpha), 51, 51, 51));
                            Drawable backImage = getResources().
                                    getDrawable(DrawableRes.base_nav_back_new);
                            // mutate gives the drawable its own state, so tinting it does not
                            // change other users of the same resource.
                            navBar.setBackImageDrawable(DrawableUtils.tint(backImage.mutate(),
                                    Color.argb((int) (alpha), 51, 51, 51)));
                            Drawable rightImage = getResources().getDrawable(
                                    MipmapRes.more_horizontal);
                            navBar.setRightImageDrawable(DrawableUtils.tint(rightImage.mutate(),
                                    Color.argb((int) (alpha), 51, 51, 51)));
                        } else {
                            navBar.setTitle("");
                            navBar.setBackgroundResource(ColorRes.transparent);
                            navBar.setBackImageResource(DrawableRes.base_nav_back_new_white);
                            navBar.setRightImageResource(MipmapRes.more_horizontal_white);
                        }
                    }
                });

		// currentCourse follows the first purchased order each time courseList updates.
		courseList.registerOnListUpdateListener(() -> currentCourse = courseList.itemAt(0));
	}

	@Override
	public void onListUpdate() {
		// After each list update the header is told whether the teacher has any moments.
		profileHeader.setHasMoments(momentsAdapter.itemCount() != 0);
	}
}
