/*
 * Shows a servicer's profile page: it reads a Servicer from the launching Intent, fills the header
 * views from it, and hosts a homepage tab and a podcast tab in a pager under a sticky header.
 * After creation it posts a profile request, and ProfileCallback receives the response. The call
 * button's label and click action depend on both the servicer's status and the current call
 * session. updateCallStatus recomputes them on session update events and after updateDiscountView.
 * Follow and favorite actions post JSON requests behind a loading dialog. One-time flags in shared
 * preferences control red-point hints and a guide dialog.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.country.CountryInfo;
import cn.obvalia.talk.model.call.CallSession;
import cn.obvalia.talk.model.call.CallSessionStatus;
import cn.obvalia.talk.model.call.SessionEvent;
import cn.obvalia.talk.model.servicer.AuditState;
import cn.obvalia.talk.model.servicer.PriceType;
import cn.obvalia.talk.model.servicer.Servicer;
import cn.obvalia.talk.model.servicer.ServicerConverter;
import cn.obvalia.talk.model.servicer.ServicerStatus;
import cn.obvalia.talk.model.http.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.CallHelper;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.widget.ServicerStatusDialog;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

import com.zhy.view.StickyNavLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicerProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Deserialized from the "profile" extra in initData. Every view update and request reads from
     * it, so it must be set before findViews builds the fragments.
     */
    Servicer profile;
    private PictureView avatarView;
    private StatusView statusView;
    private ImageView favorIcon;
    private ImageView medalIcon;
    private ImageView messageIcon;
    private TextView photoCountView;
    private TextView nicknameView;
    private TextView countryView;
    private TextView priceView;
    private TextView serviceTimeView;
    private TextView callStatusView;
    private TextView frameView;
    private TextView callStatusFView;
    private View callStatusLayout;
    private StickyNavLayout stickyNavLayout;
    ImageView redPoint;
    // suffixed with the current user's id in initData()
    private String prefKey = "profile";
    /**
     * Set by updateDiscountView. When it is non-empty and the servicer has frame text, the frame
     * label is shown and the call buttons offer the free-call text.
     */
    private String discountTag = "";
    /**
     * Holds the titles of the homepage and podcast tabs. Its length also sizes fragments, so the
     * two arrays must stay the same length.
     */
    String[] titles = new String[2];

    /**
     * A second call button; onClick treats it exactly like callStatusLayout.
     */
    View callStatusFLayout;
    ViewPagerFixed viewPager;
    SimpleViewPagerIndicator tabIndicator;
    ShareHelper helper;
    Fragment[] fragments = new Fragment[titles.length];
    TextView followersView;
    android.support.v4.app.z pagerAdapter;

    /**
     * Wraps the converter's data in a Servicer and passes it as a serializable extra.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the page.
     */
    public static void start(Context context, ServicerConverter converter) {
        Servicer profile = new Servicer(converter);
        Intent intent = new Intent(context, ServicerProfileActivity.class);
        intent.putExtra("profile", profile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Decides what sits beside the name. The frame text is shown only when both the frame text and
     * the given tag are non-empty; otherwise the medal is shown if it has a URL, and otherwise
     * neither is shown. For example, frame text with an empty tag falls through to the medal
     * branch. The tag is stored first because updateCallStatus reads it to pick the free-call
     * label.
     */
    private void updateDiscountView(String success) {
        discountTag = success;

        if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(success)) {
            medalIcon.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            frameView.setText(profile.getFrameText());
        } else if (!TextUtils.isEmpty(profile.getMedalUrl())) {
            frameView.setVisibility(View.GONE);
            medalIcon.setVisibility(View.VISIBLE);
            medalIcon.setImageBitmap(profile.getMedalPicture().getBitmap());
        } else {
            frameView.setVisibility(View.GONE);
            medalIcon.setVisibility(View.GONE);
        }

        updateCallStatus();
    }

    /**
     * Posts the servicer id to the follow or the unfollow endpoint, chosen by isFavor, and
     * FollowCallback receives the same flag. A JSONException only prints its stack trace, and the
     * request is still sent.
     */
    final void requestFollow(boolean isFavor) {
        JSONObject json = new JSONObject();
        try {
            json.put("followed", profile.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, isFavor ? "/ugc/live/follow" : "/ugc/live/unfollow", json, new FollowCallback(this, isFavor));
    }

    /**
     * Sends teacher_id together with favor, passed unchanged as "relation", to the favorite
     * endpoint. FavoriteCallback handles the response.
     */
    private void requestFavorite(int favor) {
        JSONObject object = new JSONObject();
        try {
            object.put("teacher_id", profile.getId());
            object.put("relation", favor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this, true);
        HttpApi.post(this, "/favorite/favorite/v2", object, new FavoriteCallback(this));
    }

    /**
     * Wraps the podcast count in parentheses; a count of 12 gives "(12)". initData appends the
     * result to the podcast tab title.
     */
    final String getTitleSuffix() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(profile.getPodcastCount());
        builder.append(")");
        return builder.toString();
    }

    /**
     * Copies the profile fields into the header views. Each view is set again on every call, so
     * the method can be re-run after the profile changes.
     */
    final void refreshProfile() {
        photoCountView.setText(getString(R.string.activity_servicer_photo_count, profile.getPhotoCount()));
        avatarView.setData(profile.getAvatar());
        statusView.setData(profile.getStatus());
        nicknameView.setText(profile.getNickname());

        // The view is hidden first, so it stays hidden when the country code is empty or matches
        // no known country.
        countryView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(profile.getCountryCode())) {
            // A linear scan that stops at the first country whose code matches. The name shown is
            // Chinese or English, chosen by DisplayUtils.isChinese.
            for (CountryInfo country : AppInstance.getCountries()) {
                if (country.getCode().equals(profile.getCountryCode())) {
                    countryView.setVisibility(View.VISIBLE);
                    countryView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.nick_name_country), null, null, null);
                    countryView.setText(DisplayUtils.isChinese() ? country.getChineseName()
                            : country.getEnglishName());

                    break;
                }
            }
        }

        priceView.setText(profile.getPriceText());
        serviceTimeView.setText(profile.getServiceTime());
        followersView.setText(Integer.toString(profile.getFollowerCount()));
        updateFollowIcon();
    }

    /**
     * Requests the servicer's basic profile by user id while a loading dialog is shown.
     * ProfileCallback handles the response.
     */
    private void loadProfile() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", profile.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, "/general/otherbasicprofile", json, new ProfileCallback(this));
    }

    /**
     * Both call buttons get the same label, and callStatusFView is null-checked before each use.
     * With no session, an offline or busy servicer gets the message-appointment label. Otherwise
     * the label is chosen in this order: free call (frame text and discount tag both set),
     * first-time benefit, the user's own price, then the default start-call price. With a session,
     * the sending and waiting states show "calling", and any other state shows "in call".
     */
    final void updateCallStatus() {
        CallSession session = AppInstance.getCallManager().getCurrentSession();
        if (null == session) {
            if (profile.getStatus() == ServicerStatus.kOffline
                    || profile.getStatus() == ServicerStatus.kBusy) {
                frameView.setVisibility(View.GONE);
                callStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.message_me), null, null, null);
                callStatusView.setText(DisplayUtils.isChinese() ? "私信预约" :
                        "Appoint by message");
                if (callStatusFView != null) {
                    callStatusFView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.message_me), null, null, null);
                    callStatusFView.setText(DisplayUtils.isChinese() ? "私信预约" :
                        "Appoint by message");
                }
            } else {
                callStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.icon_start_call), null, null, null);
                if (callStatusFView != null) {
                    callStatusFView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.icon_start_call), null, null, null);
                }
                if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(discountTag)) {
                    callStatusView.setText(getString(R.string.servicer_profile_call_free));
                    if (callStatusFView != null) {
                        callStatusFView.setText(getString(R.string.servicer_profile_call_free));
                    }
                } else if (profile.hasFirstTimeBenefit()
                        || profile.getPriceType() == PriceType.kFirstDiscount) {
                    callStatusView.setText(getString(R.string.first_time_benefit, profile.getPrice()));
                    if (callStatusFView != null) {
                        callStatusFView.setText(getString(R.string.first_time_benefit, profile.getPrice()));
                    }
                } else if (profile.getPriceType() == PriceType.kSpecPrice) {
                    callStatusView.setText(getString(R.string.servicer_profile_your_own_price, profile.getPrice()));
                    if (callStatusFView != null) {
                        callStatusFView.setText(getString(R.string.servicer_profile_your_own_price, profile.getPrice()));
                    }
                } else {
                    callStatusView.setText(getString(R.string.servicer_profile_activity_start_call, profile.getPrice()));
                    if (callStatusFView != null) {
                        callStatusFView.setText(getString(R.string.servicer_profile_activity_start_call, profile.getPrice()));
                    }
                }
            }
        } else {
            if (CallSessionStatus.kSendingCall == session.getStatus()
                    || CallSessionStatus.kWaitingCallAnswer == session.getStatus()) {
                callStatusView.setText(getString(R.string.call_session_status_calling));
                if (callStatusFView != null) {
                    callStatusFView.setText(getString(R.string.call_session_status_calling));
                }
            } else {
                callStatusView.setText(getString(R.string.call_session_status_in_call));
                if (callStatusFView != null) {
                    callStatusFView.setText(getString(R.string.call_session_status_in_call));
                }
                // During an established call the badge is forced to busy. onEventMainThread
                // restores the profile status once no session remains.
                statusView.setData(ServicerStatus.kBusy);
            }
        }
    }

    /**
     * prefKey is used as both the preferences file name and the key, so the guide appears once per
     * user id. The flag is committed before the dialog is shown, so it is not shown again even if
     * the dialog is dismissed at once.
     */
    final void showGuideOnce() {
        final SharedPreferences pref = getSharedPreferences(prefKey,
                Context.MODE_PRIVATE);

        if (!pref.getBoolean(prefKey, false)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(prefKey, true);
            editor.commit();

            ServicerStatusDialog.create(this, new StatusDialogListener(this)).show(profile);
        }
    }

    final void updateFollowIcon() {
        if (profile.isFavored()) {
            favorIcon.setImageResource(R.drawable.favor_pressed);
        } else {
            favorIcon.setImageResource(R.drawable.favor);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_servicer_profile;
    }

    @Override
    protected boolean initData() {
        // Appends the current user's id, so the one-time flags are kept separately for each
        // account.
        prefKey += AppInstance.getAccount().getUserId();

        Serializable serializable = getIntent().getSerializableExtra("profile");
        // A missing extra, or one that is not a Servicer, makes initData return false, and profile
        // is then not assigned.
        if (!(serializable instanceof Servicer)) {
            return false;
        }
        profile = (Servicer) serializable;
        titles[0] = getString(R.string.servicer_profile_title_homepage);
        // The podcast title uses the count held at launch, for example "Podcast(3)".
        titles[1] = getString(R.string.servicer_profile_title_podcast) + getTitleSuffix();
        return true;
    }

    @Override
    protected void findViews() {
        helper = new ShareHelper(this);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.vgContent);
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        statusView = (StatusView) findViewById(R.id.vStatus);
        favorIcon = (ImageView) findViewById(R.id.ivFollow);
        medalIcon = (ImageView) findViewById(R.id.imvMedal);
        messageIcon = (ImageView) findViewById(R.id.ivMessage);
        redPoint= (ImageView) findViewById(R.id.redPoint);
        photoCountView = (TextView) findViewById(R.id.tvPhotoCount);
        nicknameView = (TextView) findViewById(R.id.tvNickname);
        countryView = (TextView) findViewById(R.id.tvCountry);
        priceView = (TextView) findViewById(R.id.tvPrice);
        serviceTimeView = (TextView) findViewById(R.id.tvServiceTime);
        followersView = (TextView) findViewById(R.id.tvFollowers);
        callStatusView = (TextView) findViewById(R.id.tvCallStatus);
        callStatusLayout = findViewById(R.id.vgCallStatus);
        frameView = (TextView) findViewById(R.id.tvFrame);
        callStatusFView = (TextView) findViewById(R.id.tvCallStatusF);
        callStatusFLayout = findViewById(R.id.vgCallStatusF);
        tabIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPagerFixed) findViewById(R.id.id_stickynavlayout_viewpager);
        // Both fragments are built from profile here, so initData must already have set it.
        fragments[0] = HomepageFragment.newInstance(profile);
        fragments[1] = PodcastFragment.newInstance(profile);
    }

    @Override
    protected void setupViews() {
        refreshProfile();
        updateCallStatus();
        tabIndicator.setTitles(titles);
        tabIndicator.setIndicatorColor(getResources().getColor(R.color.main_green));
        // The adapter is built with this activity, from which it can reach the fragments and
        // titles arrays.
        pagerAdapter = new ServicerPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void bindListeners() {
        callStatusLayout.setOnClickListener(this);
        callStatusFLayout.setOnClickListener(this);
        findViewById(R.id.vgFollowers).setOnClickListener(this);
        tabIndicator.setOnItemClick(new TabClickListener(this));
        messageIcon.setOnClickListener(new MessageClickListener(this));
        avatarView.setOnClickListener(new AvatarClickListener(this));
        favorIcon.setOnClickListener(new FollowClickListener(this));
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        stickyNavLayout.setOnTopVisibilityChangedListener(new TopVisibilityListener(this));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Both call layouts behave the same way. An offline or busy servicer opens chat. Otherwise
        // a call starts and a tracking event is logged.
        if (R.id.vgCallStatus == id || R.id.vgCallStatusF == id) {
            if (profile.getStatus() == ServicerStatus.kOffline
                    || profile.getStatus() == ServicerStatus.kBusy) {
                EventTracker.onEvent(this, "teacher_profile", "点击私信预约");
                ChatActivity.open(this, profile);
            } else {
                CallHelper.startCall(this, profile, null);
                EventTracker.onEvent(this, "teacher_profile", "点击开始通话");
                // Uses the same test as updateCallStatus, so the extra event is logged only when
                // the free-call label was showing.
                if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(discountTag)) {
                    EventTracker.onEvent(this, "teacher_profile", "点击开始通话10分钟优惠");
                }
            }
        } else if (R.id.vgFollowers == id) {
            // Passes the follower count already held in profile along with the profile itself.
            FollowersActivity.startWithProfile(this, profile.getFollowerCount(), profile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is done if the activity is already finishing, so no views are touched and no
        // request is sent for a page that is closing.
        if (!isFinishing()) {
            // "navBar_new" defaults to true, so the red dot for the more menu shows until
            // showMoreMenu clears the flag.
            if (AppInstance.getPreferences().getBoolean("navBar_new", true)) {
                redPoint.setVisibility(View.VISIBLE);
            }

            // The red point on the podcast tab is shown only on the first visit, because the flag
            // is cleared right away.
            if (AppInstance.getPreferences().getBoolean("ServicerProfileActivityPodcast", true)) {
                SharedPreferences.Editor editor = AppInstance.getPreferences().edit();
                editor.putBoolean("ServicerProfileActivityPodcast", false);
                editor.commit();
                tabIndicator.setRedPointPosition(1);
            }

            loadProfile();
        }
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        super.onEventMainThread(msg);
        // Session changes refresh the call label. Once no session remains, the badge returns to
        // the profile status, undoing the busy state set during a call.
        if (SessionEvent.kSessionUpdate == msg.getType()) {
            updateCallStatus();
            if (null == AppInstance.getCallManager().getCurrentSession()) {
                statusView.setData(profile.getStatus());
            }
        }
    }

    @Override
    protected void showMoreMenu() {
        // Opening the menu clears the red-dot flag that onCreate reads.
        if (AppInstance.getPreferences().getBoolean("navBar_new", true)) {
            redPoint.setVisibility(View.GONE);
            SharedPreferences.Editor editor = AppInstance.getPreferences().edit();
            editor.putBoolean("navBar_new", false);
            editor.commit();
        }
        EventTracker.onEvent(this, "teacher_profile", "点击右上角“更多”");
        String notifyStr = profile.isOnlineNotifyEnabled() ?
                getString(R.string.servicer_profile_cancel_notify) :
                getString(R.string.servicer_profile_notify);
        ArrayList<String> menus = new ArrayList<String>();
        // The share item appears only after the audit has passed, so the position of the notify
        // item varies. MoreMenuListener therefore gets notifyStr to recognize that item.
        if (profile.getAuditState() == AuditState.kAuditThrough) {
            menus.add(getString(R.string.servicer_profile_share));
        }
        menus.add(notifyStr);
        XCActionSheet.show(this, menus, new MoreMenuListener(this, notifyStr));
    }
}
