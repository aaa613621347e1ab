/*
 * Builds and fills the header view of a podcast detail screen: the author row, time and region, an
 * optional quote, the body for audio, video or photo posts, and the like, reply, follow and report
 * controls. The constructor inflates the base layout and wires the clicks. bind then copies a
 * Podcast into the views and inflates one content stub lazily on first use. Clicks and player
 * callbacks act on the podcast from the last bind: they call server operations, update the local
 * Podcast, and redraw through updateLikeUi, updateFollowButton or a fresh bind. Like and follow
 * changes are posted as kUpdatePodcastList events on the default EventBus.
 */
package cn.obvalia.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.list.GridViewInScrollView;
import cn.obvalia.moments.R;
import cn.obvalia.moments.detail.PodcastLikersActivity;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastEventType;
import cn.obvalia.moments.model.PodcastLikeList;
import cn.obvalia.moments.operation.PodcastOperation;
import cn.obvalia.picture.utils.InnerPhotoThumbnailDisplayAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.talk.baseui.widgets.CopyableTextView;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.talk.baseui.utils.voice.controller.VoiceControlView;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

public class PodcastDetailHeaderHolder implements View.OnClickListener {
    private View rootView;
    /**
     * Created on the first bind and kept for the holder's life. It feeds the liker grid and is
     * refreshed on every bind and after each confirmed like toggle.
     */
    private PodcastLikeList likeList;

    private Podcast podcast;
    private ImageView avatar;
    private TextView memberName;
    private TextView servicerTag;
    private TextView timeText;
    private TextView followButton;
    private OnReplyButtonClick replyButtonListener;

    private GridView likerGrid;
    private TextView likeCountText;
    private TextView likersEntry;

    private TextView replyCountText;

    private TextView likeButton;

    private TextView reportButton;

    private TextView replyButton;
    private Context context;
    private VoiceControlView voiceControl;
    private ImageView videoCoverImage;
    private TextView playCountText;
    private TextView durationText;
    private TextView titleText;
    private CopyableTextView contentText;
    private GridViewInScrollView photoGrid;
    private View interactionBar;
    private View likeCountBar;
    private TextView quoteText;
    private ImageView countryFlag;
    /**
     * Set while a like request is in flight so repeated taps send no second request. Both the
     * success and the failure callback clear it.
     */
    private boolean likeRequesting = false;


    private String avatarUrl = "";
    /**
     * Quote from the last bind, kept so the holder can rebind itself without the caller.
     */
    private String boundQuote;

    /**
     * Chosen once, when the holder is created, from BaseApp.isServicer(). Every analytics event
     * reported here uses it as its category.
     */
    private final String userRole = BaseApp.isServicer() ? "podcast_servicer"
            : "podcast_customer";


    public PodcastDetailHeaderHolder(Context context) {
        this.context = context;
        // Inflated with no parent, so the caller must attach getView() to its own container. The
        // tag lets the holder be recovered from the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.A, null);
        rootView.setTag(this);
        // bindViews must run before bindClickListeners, which dereferences the fields it fills.
        bindViews();

        bindClickListeners();

    }

    private void bindViews() {
        avatar = rootView.findViewById(R.id.X);
        quoteText = rootView.findViewById(R.id.P0);
        servicerTag = rootView.findViewById(R.id.Z0);
        memberName = rootView.findViewById(R.id.Y0);
        timeText = rootView.findViewById(R.id.D0);

        likeButton = rootView.findViewById(R.id.Q0);
        followButton = rootView.findViewById(R.id.J0);
        replyCountText = rootView.findViewById(R.id.z0);

        replyButton = rootView.findViewById(R.id.g1);

        likeCountText = rootView.findViewById(R.id.S0);
        likersEntry = rootView.findViewById(R.id.H0);
        likerGrid = rootView.findViewById(R.id.r);

        interactionBar = rootView.findViewById(R.id.e);
        likeCountBar = rootView.findViewById(R.id.Q1);
        reportButton = rootView.findViewById(R.id.h1);

        countryFlag = rootView.findViewById(R.id.D);
    }

    /**
     * contentText stays null until some content stub is inflated, so it marks that one already
     * exists. Each holder inflates at most one of the three stubs, and any later inflate call does
     * nothing.
     */
    private void inflatePhotoStub() {
        if (contentText == null) {
            ViewStub photoStub = rootView.findViewById(R.id.l2);
            photoStub.inflate();

            photoGrid = rootView.findViewById(R.id.T);
            contentText = rootView.findViewById(R.id.A0);
            // Starts with an empty photo adapter. bind replaces it with one that holds the
            // podcast's photos.
            InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, null);
            photoGrid.setAdapter(adapter);
        }
    }


    private void inflateVoiceStub() {
        if (contentText == null) {
            ViewStub voiceStub = rootView.findViewById(R.id.k2);
            voiceStub.inflate();

            voiceControl = rootView.findViewById(R.id.j2);
            photoGrid = rootView.findViewById(R.id.T);
            contentText = rootView.findViewById(R.id.A0);
            titleText = rootView.findViewById(R.id.z1);

            InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, null);
            photoGrid.setAdapter(adapter);

            // Player actions from the voice control go to onVoiceAction, which handles
            // notifications, play counting and the start-play event.
            voiceControl.setOnVoicePlayerActionListener((vpti, voicePlayerAction) -> {
                onVoiceAction(vpti, voicePlayerAction);
            });
        }
    }

    private void inflateVideoStub() {
        if (contentText == null) {
            ViewStub videoStub = rootView.findViewById(R.id.m2);
            videoStub.inflate();

            contentText = rootView.findViewById(R.id.A0);
            titleText = rootView.findViewById(R.id.z1);

            playCountText = rootView.findViewById(R.id.T0);

            durationText = rootView.findViewById(R.id.C1);

            videoCoverImage = rootView.findViewById(R.id.H);
            // Cover fills the screen width minus 30dp at a 640:480 ratio. Example: a 1080px screen
            // at density 3 gives 1080 - 90 = 990 wide and 990 * 480 / 640 = 742 high, after
            // integer division.
            int videoWidth = AndroidPlatformUtil.getDeviceScreenWidth(context) - AndroidPlatformUtil.dpToPx(30.0f, context);
            int videoHeight = videoWidth * 480 / 640;
            videoCoverImage.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));

            // Taps on the video entry go to onVideoClick, which counts the play and opens the
            // video player route.
            View entry = rootView.findViewById(R.id.F);
            entry.setOnClickListener(view -> {
                onVideoClick(view);
            });
        }
    }


    /**
     * Redraws the like controls from podcast alone, so it must run only after bind has set
     * podcast. Example: a like count of 0 shows string z on the button and hides both the count
     * bar and the likers entry. A count of 1 or 2 shows the number and the bar but not the entry.
     * A count of 3 or more shows all three.
     */
    private void updateLikeUi() {
        if (podcast.getLikeCount() > 0) {
            likeButton.setText(formatCount(podcast.getLikeCount()));
        } else {
            likeButton.setText(context.getString(R.string.z));
        }

        // The liked and not-liked states differ only in icon and text colour.
        if (podcast.isLike()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.l, 0, 0, 0);
            likeButton.setTextColor(ResourcesUtils.getColor(context, R.color.j));
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m, 0, 0, 0);
            likeButton.setTextColor(ResourcesUtils.getColor(context, R.color.p));
        }

        if (podcast.getLikeCount() > 0) {
            likeCountBar.setVisibility(View.VISIBLE);
            likeCountText.setText(context.getString(R.string.A, podcast.getLikeCount()));
        } else {
            likeCountBar.setVisibility(View.GONE);
        }

        if (podcast.getLikeCount() > 2) {
            likersEntry.setVisibility(View.VISIBLE);
        } else {
            likersEntry.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        memberName.setOnClickListener(this);
        avatar.setOnClickListener(this);
        followButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        likersEntry.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    /**
     * Formats with the device's default locale, so the digits follow the local number format.
     */
    private String formatCount(int count) {
        return String.format(Locale.getDefault(), "%d", count);
    }

    /**
     * Only kStart counts a play and posts the kStartPlay event. kPause and kContinue refresh the
     * notification, and kStop clears it. Any other action matches no branch and has no effect.
     */
    private void onVoiceAction(VoicePlayerTagInterface vpti, VoicePlayerAction voicePlayerAction) {
        if (voicePlayerAction == VoicePlayerAction.kStart) {
            recordPlay();
            UMAnalyticsHelper.reportEvent(context, userRole, "点击播放按钮");
            VoiceNotifyViewController.getInstance().showNotification(podcast.title(), podcast.memberInfo().showName(), voiceControl.getUriTag());
            Event e = new Event(VoicePlayer.EventType.kStartPlay);
            // The player message uses the first photo's URL as its cover. With no photos the cover
            // stays empty.
            String coverUrl = "";
            if (podcast.photos() != null &&
                    podcast.photos().size() > 0) {
                coverUrl = podcast.photos().get(0).getUrl();
            }

            VoicePlayer.VoiceMessage msg = new VoicePlayer.VoiceMessage(coverUrl,
                    context.getString(R.string.s0, podcast.title()), voiceControl.getUriTag(), R.mipmap.f);
            e.setData(msg);
            EventBus.getDefault().post(e);
        } else if (voicePlayerAction == VoicePlayerAction.kPause) {
            VoiceNotifyViewController.getInstance().showNotification(podcast.title(), podcast.memberInfo().showName(), voiceControl.getUriTag());
        } else if (voicePlayerAction == VoicePlayerAction.kContinue) {
            VoiceNotifyViewController.getInstance().showNotification(podcast.title(), podcast.memberInfo().showName(), voiceControl.getUriTag());
        } else if (voicePlayerAction == VoicePlayerAction.kStop) {
            VoiceNotifyViewController.getInstance().clearNotification();
        }
    }

    /**
     * Ignores taps that arrive before the first bind, while podcast is still null.
     */
    private void onVideoClick(View view) {
        if (podcast == null) {
            return;
        }
        recordPlay();
        ARouter.getInstance().build("/media/video/play").withString("video_path",
                podcast.getVideoUrl()).navigation();
    }

    /**
     * Wired as the grid callback only for picture-book posts. The context is cast to Activity, so
     * the holder must be built with an Activity context for this to work. A null or empty route
     * opens nothing.
     */
    private void openRoute(Podcast podcast) {
        UMAnalyticsHelper.reportEvent(context, userRole, "点击绘本作品");
        String route = podcast.getRoute();
        if (route != null && route.length() > 0) {
            RouterConstants.INSTANCE.openUrl((Activity) context, route, new Param());
        }
    }

    /**
     * Increments the local count first so the rebind below shows the new number. The rebind passes
     * the quote from the last bind, which keeps the quote line, and it also refreshes the likers list.
     */
    private void recordPlay() {
        podcast.increasePlayCount();
        if (podcast != null) {
            PodcastOperation.reportPlay(context, podcast.podcastId(), null);
        }
        bind(podcast, boundQuote);
    }

    public View getView() {
        return this.rootView;
    }

    /**
     * Changes only the button's text, colour and background. bind sets its visibility separately.
     */
    public void updateFollowButton(boolean followed) {
        if (followed) {
            followButton.setText(context.getString(R.string.c));
            followButton.setTextColor(ResourcesUtils.getColor(context, R.color.j));
            followButton.setBackgroundResource(R.drawable.s);
        } else {
            followButton.setText(context.getString(R.string.s));
            followButton.setTextColor(ResourcesUtils.getColor(context, R.color.u));
            followButton.setBackgroundResource(R.drawable.o);
        }
    }

    /**
     * Dispatches on view id across the seven views registered in bindClickListeners. Every branch
     * except reply requires a bound podcast.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.g1 == id) {
            if (replyButtonListener != null) {
                replyButtonListener.onReplyClick();
            }
        } else if (R.id.Y0 == id || R.id.X == id) {
            if (podcast != null && podcast.memberInfo() != null) {
                ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
                service.openProfile(context, podcast.memberInfo());
            }
        } else if (R.id.H0 == id) {
            if (podcast != null) {
                PodcastLikersActivity.open(context, podcast.podcastId(), podcast.getLikeCount());
            }
        } else if (R.id.Q0 == id) {
            if (!likeRequesting && podcast != null) {
                likeRequesting = true;
                UMAnalyticsHelper.reportEvent(context, userRole, "点赞");
                if (podcast != null) {
                    // Asks the server for the opposite of the current state. The local flag and
                    // count change only after the server confirms, and they use the returned
                    // isLiked value.
                    PodcastOperation.setMomentLike(context, podcast.podcastId(), !podcast.isLike(), new PodcastOperation.OnSetMomentLike() {
                        @Override
                        public void onSetMomentLikeSuccess(boolean isLiked) {
                            likeRequesting = false;
                            podcast.setIsLike(isLiked);
                            if (isLiked) {
                                podcast.likeCountIncrease();
                            } else {
                                podcast.likeCountDecrease();
                            }
                            updateLikeUi();
                            // Reloads the liker grid's list so it reflects the change.
                            likeList.refresh();
                            // Posts the changed podcast so other lists showing it can update.
                            Event postEvent = new Event(PodcastEventType.kUpdatePodcastList);
                            postEvent.setData(podcast);
                            EventBus.getDefault().post(postEvent);

                        }

                        @Override
                        public void onSetMomentLikeFailed(String errorMessage) {
                            likeRequesting = false;
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMessage);
                        }
                    });
                }
            }
        } else if (R.id.J0 == id) {
            if (podcast != null && podcast.memberInfo() != null) {
                // No direction is passed here. The followed flag in the result drives the button,
                // the toast and the analytics event.
                FollowManager.getInstance().toggleFollow(context, podcast.memberInfo().id(), new FollowManager.OnFollowResultListener() {
                    @Override
                    public void onActionSuccess(long servicerId, boolean followed) {
                        updateFollowButton(followed);

                        if (followed) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(context.getString(R.string.f0));
                            UMAnalyticsHelper.reportEvent(context, userRole,
                                    "关注老师");
                        } else {
                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(context.getString(R.string.g0));
                            UMAnalyticsHelper.reportEvent(context, userRole,
                                    "取消关注老师");
                        }
                        Event event = new Event(PodcastEventType.kUpdatePodcastList);
                        event.setData(podcast);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onActionFailure(long servicerId, boolean followed,
                                                String errMsg) {
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
                    }
                });
            }
        } else if (R.id.h1 == id) {
            if (podcast != null) {
                UMAnalyticsHelper.reportEvent(context, userRole, "举报按钮点击");
                // The report screen receives the podcast ID under the key lId.
                ARouter.getInstance().build("/report/activity/illegality").withLong("lId", podcast.podcastId()).navigation();
            }
        }
    }


    /**
     * A null podcast leaves every view as it was. Otherwise every section is filled from podcast
     * and quote. The method may run again on the same holder, as it does after a play, and each
     * run builds a new photo adapter.
     */
    public void bind(Podcast podcast, String quote) {
        if (podcast == null) {
            return;
        }
        // The liker list is created only on the first bind, using that podcast's ID and a limit of
        // 18. Later binds just refresh it.
        if (likeList == null) {
            likeList = new PodcastLikeList(podcast.podcastId());
            likeList.setmLimit(18);
            likerGrid.setAdapter(new PodcastLikerAdapter(context, likeList));
        }
        likeList.refresh();
        this.podcast = podcast;
        this.boundQuote = quote;
        timeText.setText(TimeUtil.formatTime(podcast.createTime()));
        // Region text comes from the post's IP region info, evaluated at its creation time. It is
        // appended after two spaces only when it is non-empty.
        String region = IpRegionInfo.Companion.getRegionInfo(podcast.getIpRegionInfo()).getRegion(podcast.createTime());
        if (!TextUtils.isEmpty(region)) {
            timeText.append("  " + region);
        }
        if (this.podcast.memberInfo() != null) {
            boolean isServicer = podcast != null && podcast.memberInfo() != null && podcast.memberInfo().hasRole(2);
            servicerTag.setVisibility(isServicer ? View.VISIBLE : View.GONE);
            memberName.setText(this.podcast.memberInfo().showName());
            // avatarUrl is assigned only in this branch. With no member info, the avatar keeps the
            // URL from an earlier bind.
            avatarUrl = podcast.memberInfo().avatarUrl();
            updateFollowButton(FollowManager.getInstance().isFollowed(podcast.memberInfo().id()));
            // The flag is hidden first and shown again only when the country code maps to a
            // country that has a flag URL.
            countryFlag.setVisibility(View.GONE);
            if (podcast.memberInfo() != null && !TextUtils.isEmpty(podcast.memberInfo().getCountryCode())) {
                Country country = CountryDataManager.getInstance().getCountry(podcast.memberInfo().getCountryCode());
                if (country != null && !TextUtils.isEmpty(country.countryFlagUrl())) {
                    countryFlag.setVisibility(View.VISIBLE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), countryFlag);
                }
            }
            // On the viewer's own posts, the follow and report buttons are hidden.
            if (podcast.memberInfo().id() == AccountImpl.getImpl().getUserId()) {
                followButton.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Without member info, only the follow button, the role tag, the name and the flag are
            // cleared. The report button keeps the visibility from the last bind.
            followButton.setVisibility(View.GONE);
            servicerTag.setVisibility(View.GONE);
            memberName.setText("");
            countryFlag.setVisibility(View.GONE);
        }

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(avatarUrl, avatar, R.drawable.d);
        // A non-empty quote is coloured with colour p and sized to 14sp across its whole length.
        if (!TextUtils.isEmpty(quote)) {
            quoteText.setVisibility(View.VISIBLE);
            quoteText.setText(SpanUtils.setColorAndSizeSpan(0, quote.length(),
                    quote, ResourcesUtils.getColor(context, R.color.p), AndroidPlatformUtil.spToPx(14f, context)));
        } else {
            quoteText.setVisibility(View.GONE);
        }
        // Audio and video share the content and title lines set after this inner branch. Every
        // other type uses the photo layout.
        if (this.podcast.getType() == Podcast.Type.kAudio || this.podcast.getType() == Podcast.Type.kVideo) {
            if (this.podcast.getType() == Podcast.Type.kAudio) {
                inflateVoiceStub();
                voiceControl.setAudio(podcast.audio(), podcast.audioDuration());
                voiceControl.setPlayCount(podcast.playCount());

                // Replaces the empty adapter from inflateVoiceStub with one that holds this
                // podcast's photos.
                InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, podcast.photos());
                photoGrid.setAdapter(adapter);
            } else if (this.podcast.getType() == Podcast.Type.kVideo) {
                inflateVideoStub();
                playCountText.setText(formatCount(podcast.playCount()));

                // A zero or negative duration leaves the duration label blank.
                if (podcast.getVideoDuration() > 0) {
                    durationText.setText(FormatUtils.formatDuration(podcast.getVideoDuration()));
                } else {
                    durationText.setText("");
                }
                ImageLoadUtil.INSTANCE.getInstance().displayImage(podcast.getVideoCoverUrl(), videoCoverImage);
            }
            contentText.setText(podcast.content());
            titleText.setText(podcast.title());
        } else {
            inflatePhotoStub();
            // Only the photo layout hides an empty content line. The audio and video layouts
            // always set the text.
            if (TextUtils.isEmpty(podcast.content())) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(podcast.content());
            }
            // Picture-book posts pass drawable C and a callback that opens their route. Other
            // photo types pass 0 and null.
            InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, podcast.photos(), 0, podcast.getType() == Podcast.Type.kPictureBook ? R.drawable.C : 0, podcast.getType() == Podcast.Type.kPictureBook ? () -> openRoute(podcast) : null);
            photoGrid.setAdapter(adapter);
        }

        // The interaction bar shows when either count is at least 1. Example: 0 replies and 1 like
        // shows it, while 0 of both hides it.
        if (podcast.replyCount() < 1 && podcast.getLikeCount() < 1) {
            interactionBar.setVisibility(View.GONE);
        } else {
            interactionBar.setVisibility(View.VISIBLE);
        }

        // With no replies, the button shows string y and the count line is hidden. Otherwise both
        // show the reply count, the count line through format string R.
        if (podcast.replyCount() < 1) {
            replyCountText.setVisibility(View.GONE);
            replyButton.setText(context.getString(R.string.y));
        } else {
            replyCountText.setVisibility(View.VISIBLE);
            replyCountText.setText(context.getString(R.string.R, podcast.replyCount()));
            replyButton.setText(formatCount(this.podcast.replyCount()));
        }
        // Runs last so the like controls reflect the podcast just stored.
        updateLikeUi();
    }

    /**
     * The reply button is the only thing that calls this listener. With no listener set, reply
     * taps do nothing.
     */
    public void setOnReplyButtonClick(OnReplyButtonClick replyButtonListener) {
        this.replyButtonListener = replyButtonListener;
    }

    public interface OnReplyButtonClick {
        void onReplyClick();
    }
}
