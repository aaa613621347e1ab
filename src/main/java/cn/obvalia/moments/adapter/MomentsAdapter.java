/*
 * Builds the rows of a scrolling moments feed: each item is a Podcast post with its author, text,
 * photos, video or audio, topic tag, and like, comment, share and report actions. getItemView
 * reuses a cached ViewHolder per row and picks the media layout by post type. The
 * MomentsAdapterOption flags decide whether follow buttons, IP region, moderation status and the
 * report entry appear. Tap handlers send analytics events, call PodcastOperation, FollowManager or
 * routed services, and mutate the Podcast in place. Successful calls end in notifyDataSetChanged,
 * so getItemView redraws the new counts and states from the same objects.
 */
package cn.obvalia.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.obvalia.moments.R;
import cn.obvalia.moments.dialog.ReportMomentDialog;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.operation.PodcastOperation;
import cn.obvalia.picture.utils.InnerPhotoThumbnailDisplayAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.utils.Event;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Adapter over a BaseList of Podcast items. The context it is built with must be an Activity,
 * because the report, route and share paths cast mContext to Activity.
 */
public class MomentsAdapter extends AbsMomentAdapter {
    /**
     * Guards against overlapping like requests. It is set before the network call and cleared in
     * both callbacks, so a second tap while a request is pending is ignored.
     */
    private boolean liking = false;
    /**
     * Receives comment and detail taps. While it is null those taps navigate nowhere, though
     * clickComment still reports its analytics.
     */
    private OnItemClickEventHandler itemClickHandler;

    /**
     * Display switches and the report listener, read on every bind. A null reportListener hides
     * the report entry.
     */
    private final MomentsAdapterOption option;

    public MomentsAdapter(Context context, BaseList list, MomentsAdapterOption option) {
        super(context, list);
        this.option = option;
    }

    /**
     * Caches the child views of one inflated row. getItemView stores it in the row's tag so
     * recycled rows skip findViewById.
     */
    private static class ViewHolder {
        RelativeLayout contentLayout;
        TextView nameText;
        TextView contentText;

        RelativeLayout photoContainer;

        FrameLayout videoContainer;
        ImageView videoCover, playButton;

        TextView timeText;
        TextView likeText;
        TextView commentText;
        TextView shareText;
        TextView reportText;
        ImageView avatar;

        TextView followButton;

        GridView photoGrid;

        TextView statusText;

        ImageView countryFlag;

        RelativeLayout nameRow;

        TextView topicText;

        LinearLayout audioContainer;
        VoicePlayView voicePlayer;

        ViewHolder(View view) {
            contentLayout = view.findViewById(R.id.f0);
            photoContainer = view.findViewById(R.id.g0);
            avatar = view.findViewById(R.id.u);
            countryFlag = view.findViewById(R.id.w);
            nameRow = view.findViewById(R.id.j0);
            nameText = view.findViewById(R.id.s0);
            followButton = view.findViewById(R.id.q0);
            contentText = view.findViewById(R.id.r0);
            videoContainer = view.findViewById(R.id.n);
            videoCover = view.findViewById(R.id.y);
            playButton = view.findViewById(R.id.z);
            audioContainer = view.findViewById(R.id.S);
            voicePlayer = view.findViewById(R.id.i2);
            photoGrid = view.findViewById(R.id.q);
            timeText = view.findViewById(R.id.p0);
            likeText = view.findViewById(R.id.R0);
            commentText = view.findViewById(R.id.g1);
            shareText = view.findViewById(R.id.k1);
            statusText = view.findViewById(R.id.w1);
            topicText = view.findViewById(R.id.A1);
            reportText = view.findViewById(R.id.h1);
        }
    }

    /**
     * Liking and unliking share this method. The request asks for the opposite of
     * podcast.isLike(), and the local state changes only when the server answers.
     */
    private void clickLike(final Podcast podcast, View view) {
        if (liking) {
            return;
        }
        liking = true;
        UMAnalyticsHelper.reportEvent(mContext, false, 2,
                Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512485_ele");
        UMAnalyticsHelper.onEvent(mContext, "into_moments", "click_like");

        PodcastOperation.setMomentLike(mContext, podcast.podcastId(), !podcast.isLike(),
                new PodcastOperation.OnSetMomentLike() {
                    @Override
                    public void onSetMomentLikeFailed(String msg) {
                        liking = false;
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                    }

                    // The returned flag is taken as the new like state. For example, isLike false
                    // with count 3 sends true; a reply of true sets isLike true and count 4, and
                    // the redraw shows the filled icon.
                    @Override
                    public void onSetMomentLikeSuccess(boolean success) {
                        liking = false;
                        podcast.setIsLike(success);
                        if (success) {
                            podcast.likeCountIncrease();
                        } else {
                            podcast.likeCountDecrease();
                        }
                        // Rebinds every visible row so the like icon, colour and count are read
                        // again from the mutated Podcast.
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Action code 1 asks the handler to open the post at its comments; clickDetail passes 0 for
     * the plain detail view.
     */
    private void clickComment(final Podcast podcast, View view) {
        if (itemClickHandler != null) {
            itemClickHandler.onItemClick(podcast.podcastId(), 1);
        }
        UMAnalyticsHelper.reportEvent(mContext, false, 2,
                Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512486_ele");
        UMAnalyticsHelper.onEvent(mContext, "into_moments", "click_comment");
    }

    private void clickShare(final Podcast podcast, View view) {
        sharePodcast(podcast);
    }

    /**
     * The analytics events fire even when memberInfo is null; only the profile opening is skipped
     * in that case.
     */
    private void openMemberProfile(final MemberInfo memberInfo, View view) {
        UMAnalyticsHelper.reportEvent(mContext, false, 2,
                Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512482_ele");
        UMAnalyticsHelper.onEvent(mContext, "into_moments",
                "click_photo");
        if (memberInfo != null) {
            // The profile service is looked up by route path on each tap. The cast assumes the
            // route resolves to a ProfileService.
            ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
            service.openProfile(mContext, memberInfo);
        }
    }

    /**
     * Analytics fire only when the author is not followed yet, so a tap that unfollows is not
     * counted. toggleFollow then flips the state.
     */
    private void clickFollow(final Podcast podcast, View view) {
        if (podcast.memberInfo() == null) {
            return;
        }
        if (!FollowManager.getInstance().isFollowed(podcast.memberInfo().id())) {
            UMAnalyticsHelper.onEvent(mContext, "into_moments", "click_follow");
            UMAnalyticsHelper.reportEvent(mContext, false, 2,
                    Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512483_ele");
        }

        FollowManager.getInstance().toggleFollow(mContext, podcast.memberInfo().id(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionSuccess(long memberId, boolean follow) {
                // The new state is stored on the Podcast, but getItemView reads the follow label
                // from FollowManager. The redraw works only once FollowManager holds the new
                // state.
                podcast.setFollowed(follow);
                notifyDataSetChanged();
            }

            @Override
            public void onActionFailure(long memberId, boolean follow, String err) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(err);
            }
        });


    }

    private void clickReport(final Podcast podcast, View view) {
        openReport(podcast);
    }

    /**
     * The local play count rises before the server report, so the count changes even if the report
     * fails. The player is opened by route with the video URL.
     */
    private void clickPlayVideo(final Podcast podcast, View view) {
        podcast.increasePlayCount();
        UMAnalyticsHelper.onEvent(mContext, "into_moments", "click_play_vidio");
        reportPlay(podcast.podcastId());
        ARouter.getInstance().build("/media/video/play")
                .withString("video_path", podcast.getVideoUrl())
                .navigation();
    }

    /**
     * Both the analytics event and the navigation (code 0) happen only when a handler is set.
     */
    private void clickDetail(final Podcast podcast, View view) {
        if (itemClickHandler != null) {
            UMAnalyticsHelper.reportEvent(mContext, false, 2,
                    Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512484_ele");
            itemClickHandler.onItemClick(podcast.podcastId(), 0);
        }
    }

    /**
     * Opens the topic list for the post's activity. The numeric id is turned into a string by
     * concatenating it with an empty string.
     */
    private void clickTopicTag(final Podcast podcast, View view) {
        UMAnalyticsHelper.onEvent(mContext, "into_moments", "click_tag");
        ARouter.getInstance().build("/moments/topicList")
                .withString("labelId", podcast.getActivity() + "")
                .withString("labelText", podcast.getActivityName())
                .navigation();
    }

    /**
     * Builds the dialog on mContext cast to Activity and passes the option's listener. The report
     * entry is shown only when that listener is non-null.
     */
    private void openReport(final Podcast podcast) {
        ReportMomentDialog dialog = new ReportMomentDialog((Activity) mContext, podcast);
        dialog.setReportListener(option.reportListener);
        dialog.show();
    }

    /**
     * Does nothing for a null or empty route. It is reached only from picture-book thumbnails in
     * bindPhotos.
     */
    private void openRoute(final Podcast podcast) {
        String route = podcast.getRoute();
        if (route != null && route.length() > 0) {
            RouterConstants.INSTANCE.openUrl((Activity) mContext, route, new Param());
        }
    }

    /**
     * On success every row is redrawn so the play count shows. A failed report is ignored, and the
     * count already raised locally stays.
     */
    private void reportPlay(long podcastId) {
        PodcastOperation.reportPlay(mContext, podcastId,
                new PodcastOperation.OnReportPlay() {
                    @Override
                    public void onReportSuccess() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onReportFailed() {

                    }
                });
    }

    /**
     * Only the article type hides the container when it has no photos. Other types go on to the
     * grid adapter even with a null or empty list.
     */
    private void bindPhotos(final ViewHolder viewHolder, final Podcast podcast) {
        //内容类型为图文且没有图片时不显示
        if (podcast.getType() == Podcast.Type.kArticle) {
            if (podcast.photos() == null || podcast.photos().isEmpty()) {
                viewHolder.photoContainer.setVisibility(View.GONE);
                return;
            }
        }
        viewHolder.photoContainer.setVisibility(View.VISIBLE);
        // Picture-book posts get an overlay drawable and a thumbnail tap that opens the post's
        // route. Other types pass 0 and no click handler, so the thumbnail adapter uses its own
        // behaviour.
        InnerPhotoThumbnailDisplayAdapter photoAdapter = new InnerPhotoThumbnailDisplayAdapter(
                mContext, podcast.photos(), 0, podcast.getType() == Podcast.Type.kPictureBook ? R.drawable.C : 0,
                podcast.getType() == Podcast.Type.kPictureBook ? new InnerPhotoThumbnailDisplayAdapter.OnItemClick() {
                    @Override
                    public void onItemClick() {
                        openRoute(podcast);
                    }
                } : null);
        photoAdapter.setCornerRadius(AutoSizeUtils.dp2px(mContext, 6.0f));
        viewHolder.photoGrid.setAdapter(photoAdapter);
        // Tracks whether a MOVE came between DOWN and UP. An UP after movement is turned into a
        // click on the content layout and consumed. Every other event returns false so the grid
        // handles it normally. CANCEL clears the flag so the next gesture starts fresh.
        viewHolder.photoGrid.setOnTouchListener(new View.OnTouchListener() {
            boolean moved = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    moved = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    moved = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (moved) {
                        UMAnalyticsHelper.onEvent(mContext, "into_moments",
                                "click_look_pic");
                        viewHolder.contentLayout.performClick();
                        return true;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    moved = false;
                }
                return false;
            }
        });
    }

    /**
     * Picks the share media type from the post type: video maps to kVideo, audio to kMusic, and
     * every other type falls back to kWebPage.
     */
    private void sharePodcast(final Podcast podcast) {
        if (null == podcast) {
            return;
        }

        UMAnalyticsHelper.reportEvent(mContext, false, 2,
                Util.eventExtras(), "1.2_A512480_page.2_Default_area.2_A512487_ele");

        ViewModuleShare.WXMediaType type = ViewModuleShare.WXMediaType.kWebPage;


        if (podcast.getType() == Podcast.Type.kVideo) {
            type = ViewModuleShare.WXMediaType.kVideo;
        } else if (podcast.getType() == Podcast.Type.kAudio) {
            type = ViewModuleShare.WXMediaType.kMusic;
        }

        MemberInfo memberInfo = podcast.memberInfo();
        // With no author the title is just the fixed suffix text; otherwise the author's display
        // name comes first.
        String shareTitle = (memberInfo == null ? "" : memberInfo.showName())
                + "邀你观看TA的精彩作品";

        String shareDescription = podcast.content();

        // The in-app share payload is the post link serialized as JSON, tagged with the
        // podcast-share message type.
        RendaVelShareContent shareContent = new RendaVelShareContent(
                ChatMessageType.kSharePodcast, podcast.getRendaVelLink().toJsonShare().toString());

        ShareService service = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        // The web link is the podcast share URL prefix followed directly by the id; for id 42 the
        // prefix ends in "42". The avatar is null when there is no author.
        service.openSharePanel((Activity) mContext, type,
                mContext.getString(R.string.S),
                shareTitle,
                shareDescription,
                memberInfo == null ? null : memberInfo.avatarUrl(),
                RendaVelShareUrlSuffix.kPodcastShareUrl.value() + podcast.podcastId(),
                shareContent,
                (result, platform) -> {
                    if (result) {
                        PodcastOperation.reportShare(mContext, podcast.podcastId());
                        podcast.shareCountIncrease();
                        notifyDataSetChanged();
                    }
                    return null;
                },
                () -> {
                    PodcastOperation.reportShare(mContext, podcast.podcastId());
                    podcast.shareCountIncrease();
                    notifyDataSetChanged();
                    return null;
                },
                podcast.audio(),
                true);
    }

    @Override
    public void setOnItemClickEventHandler(OnItemClickEventHandler handler) {
        itemClickHandler = handler;
    }

    /**
     * Rebuilds every part of the row on each call. A recycled view keeps the visibility, text and
     * listeners of the item it showed last, so each branch below sets them explicitly.
     */
    @Override
    protected View getItemView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with a null parent, so the row's layout params come from the list when it
            // is attached. The new holder is kept in the tag for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.C, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list is assumed to hold only Podcast items; any other type fails this cast.
        final Podcast podcast = (Podcast) mList.itemAt(i);
        viewHolder.photoContainer.setVisibility(View.VISIBLE);

        MemberInfo memberInfo = podcast.memberInfo();
        viewHolder.nameRow.setVisibility(View.VISIBLE);

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(
                memberInfo == null ? null : memberInfo.avatarUrl(), viewHolder.avatar,
                R.drawable.d);
        viewHolder.nameText.setText(memberInfo == null ? null : memberInfo.showName());
        // Tapping the name reuses the avatar's handler, so both paths open the same profile.
        viewHolder.nameText.setOnClickListener(v -> viewHolder.avatar.performClick());
        viewHolder.avatar.setOnClickListener((view) -> openMemberProfile(memberInfo, view));

        viewHolder.timeText.setText(TimeUtil.formatTime(podcast.createTime()));
        // 根据IP定位信息获取发布时的地区
        IpRegionInfo locate = IpRegionInfo.Companion.getRegionInfo(podcast.getIpRegionInfo());
        String region = locate.getRegion(podcast.createTime());
        if (option.showIpRegion && !TextUtils.isEmpty(region)) {
            viewHolder.timeText.append("  " + region);
        }

        // The follow button is hidden on the user's own posts. Its label and style come from
        // FollowManager's cached state, not from the Podcast.
        if (option.showFollow) {
            if (podcast.memberInfo() != null && podcast.memberInfo().id() == AccountImpl.getImpl().getUid()) {
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                if (podcast.memberInfo() != null
                        && FollowManager.getInstance().isFollowed(podcast.memberInfo().id())) {
                    viewHolder.followButton.setText(mContext.getString(R.string.c));
                    viewHolder.followButton.setTextColor(ResourcesUtils.getColor(
                            mContext, R.color.j));
                    viewHolder.followButton.setBackgroundResource(R.drawable.s);
                } else {
                    viewHolder.followButton.setText(mContext.getString(R.string.s));
                    viewHolder.followButton.setTextColor(ResourcesUtils.getColor(
                            mContext, R.color.h));
                    viewHolder.followButton.setBackgroundResource(R.drawable.o);
                }
                viewHolder.followButton.setOnClickListener(v -> clickFollow(podcast, v));
            }
        } else {
            viewHolder.followButton.setVisibility(View.GONE);
        }

        // Video rows show only the cover and play button, and never bind the photo grid.
        if (podcast.getType() == Podcast.Type.kVideo) {
            viewHolder.photoContainer.setVisibility(View.VISIBLE);
            viewHolder.videoContainer.setVisibility(View.VISIBLE);
            viewHolder.audioContainer.setVisibility(View.GONE);
            viewHolder.photoGrid.setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(podcast.getVideoCoverUrl(),
                    viewHolder.videoCover, AutoSizeUtils.dp2px(mContext, 6.0f));
            viewHolder.playButton.setOnClickListener(v -> clickPlayVideo(podcast, v));
        } else if (podcast.getType() == Podcast.Type.kAudio) {
            viewHolder.photoContainer.setVisibility(View.VISIBLE);
            viewHolder.audioContainer.setVisibility(View.VISIBLE);
            viewHolder.videoContainer.setVisibility(View.GONE);
            viewHolder.photoGrid.setVisibility(View.VISIBLE);
            bindPhotos(viewHolder, podcast);
            if (!TextUtils.isEmpty(podcast.audio())) {
                viewHolder.voicePlayer.setVisibility(View.VISIBLE);
                viewHolder.voicePlayer.setAudio(podcast.audio(), podcast.audioDuration());
            } else {
                viewHolder.voicePlayer.setVisibility(View.GONE);
            }
            // Start counts a play, reports it, shows the playback notification and posts a start
            // event. Pause and continue refresh the notification; stop clears it.
            viewHolder.voicePlayer.setOnVoicePlayerActionListener((tag, action) -> {
                if (action == VoicePlayerAction.kStart) {
                    UMAnalyticsHelper.onEvent(mContext, "into_moments",
                            "click_play_voice");
                    // Optional hook so the host can react when any audio starts.
                    if (voiceStartListener != null) {
                        voiceStartListener.onVoiceStart();
                    }
                    podcast.increasePlayCount();
                    reportPlay(podcast.podcastId());
                    String author = podcast.memberInfo() == null ? "" : podcast.memberInfo().showName();
                    VoiceNotifyViewController.getInstance().showNotification(podcast.title(), author, viewHolder.voicePlayer.getUriTag());

                    Event event = new Event(VoicePlayer.EventType.kStartPlay);
                    // The event carries the first photo's URL as artwork, or an empty string when
                    // there are no photos, plus a formatted title and the player's URI tag.
                    event.setData(
                            new VoicePlayer.VoiceMessage(podcast.photos() != null
                                    && podcast.photos().size() > 0 ? podcast.photos().get(0).getUrl() : "",
                                    mContext.getString(R.string.s0, podcast.title()),
                                    viewHolder.voicePlayer.getUriTag(), R.mipmap.f));
                    EventBus.getDefault().post(event);
                } else if (action == VoicePlayerAction.kPause) {
                    String author = podcast.memberInfo() != null ? podcast.memberInfo().showName() : "";
                    VoiceNotifyViewController.getInstance().showNotification(podcast.title(), author, viewHolder.voicePlayer.getUriTag());
                } else if (action == VoicePlayerAction.kContinue) {
                    String author = podcast.memberInfo() != null ? podcast.memberInfo().showName() : "";
                    VoiceNotifyViewController.getInstance().showNotification(podcast.title(), author, viewHolder.voicePlayer.getUriTag());
                } else if (action == VoicePlayerAction.kStop) {
                    VoiceNotifyViewController.getInstance().clearNotification();
                }
            });
        } else {
            // All remaining types, articles and picture books included, use the photo grid.
            // bindPhotos may hide the container again for an article with no photos.
            viewHolder.photoContainer.setVisibility(View.VISIBLE);
            viewHolder.photoGrid.setVisibility(View.VISIBLE);
            viewHolder.audioContainer.setVisibility(View.GONE);
            viewHolder.videoContainer.setVisibility(View.GONE);
            bindPhotos(viewHolder, podcast);
        }


        if (TextUtils.isEmpty(podcast.content())) {
            viewHolder.contentText.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setText(podcast.content());
        }

        // Tapping the content block opens the detail view. The photo grid forwards dragged taps
        // here too.
        viewHolder.contentLayout.setOnClickListener(v -> clickDetail(podcast, v));

        // The moderation status appears only on the user's own posts, and only when the option
        // enables it.
        if (podcast.uid() == AccountImpl.getImpl().getUid() && option.showStatus) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            String statusStr = null;
            // Statuses 0 to 2 show a styled label. Statuses 3 and 4 hide the view. Any other value
            // leaves it visible with null text and the previous row's colours.
            switch (podcast.getStatus()) {
                case 0:
                    viewHolder.statusText.setTextColor(ResourcesUtils.getColor(mContext, R.color.c));
                    viewHolder.statusText.setBackgroundResource(R.drawable.p);
                    statusStr = "待审核";
                    break;
                case 1:
                    viewHolder.statusText.setTextColor(ResourcesUtils.getColor(mContext, R.color.f));
                    viewHolder.statusText.setBackgroundResource(R.drawable.r);
                    statusStr = "审核未通过";
                    break;
                case 2:
                    viewHolder.statusText.setTextColor(ResourcesUtils.getColor(mContext, R.color.b));
                    viewHolder.statusText.setBackgroundResource(R.drawable.q);
                    statusStr = "审核通过";
                    break;
                case 3:
                    viewHolder.statusText.setVisibility(View.GONE);
                    statusStr = "屏蔽";
                    break;
                case 4:
                    viewHolder.statusText.setVisibility(View.GONE);
                    statusStr = "举报超限";
                    break;
                default:
                    break;
            }
            viewHolder.statusText.setText(statusStr);
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
        }

        // The topic line shows the activity name after a "# " prefix, and is hidden when there is
        // none.
        if (TextUtils.isEmpty(podcast.getActivityName())) {
            viewHolder.topicText.setVisibility(View.GONE);
        } else {
            viewHolder.topicText.setVisibility(View.VISIBLE);
            viewHolder.topicText.setText("# " + podcast.getActivityName());
        }
        // The listener is set even while the topic is hidden, where it cannot be tapped.
        viewHolder.topicText.setOnClickListener(v -> clickTopicTag(podcast, v));

        viewHolder.shareText.setVisibility(View.VISIBLE);
        // A share count of zero shows the share label instead of a number. Comments and likes
        // below follow the same rule.
        if (podcast.getShareCount() == 0) {
            viewHolder.shareText.setText(R.string.S);
        } else {
            viewHolder.shareText
                    .setText(String.format(Locale.getDefault(), "%d", podcast.getShareCount()));
        }

        if (podcast.replyCount() > 0) {
            viewHolder.commentText
                    .setText(String.format(Locale.getDefault(), "%d", podcast.replyCount()));
        } else {
            viewHolder.commentText
                    .setText(mContext.getString(R.string.y));
        }

        if (podcast.getLikeCount() > 0) {
            viewHolder.likeText
                    .setText(String.format(Locale.getDefault(), "%d", podcast.getLikeCount()));
        } else {
            viewHolder.likeText
                    .setText(mContext.getString(R.string.z));
        }

        // The icon and colour show whether the current user already likes the post.
        if (podcast.isLike()) {
            viewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.l, 0,
                    0, 0);
            viewHolder.likeText.setTextColor(ResourcesUtils.getColor(mContext,
                    R.color.j));
        } else {
            viewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m, 0,
                    0, 0);
            viewHolder.likeText.setTextColor(mContext.getResources().getColor(R.color.l));
        }
        viewHolder.likeText.setOnClickListener(v -> clickLike(podcast, v));

        viewHolder.commentText.setOnClickListener(v -> clickComment(podcast, v));
        viewHolder.shareText.setOnClickListener(v -> clickShare(podcast, v));

        // The report entry is hidden when no listener is configured or when the post belongs to
        // the current user.
        if (option.reportListener == null || podcast.uid() == AccountImpl.getImpl().getUid()) {
            viewHolder.reportText.setVisibility(View.GONE);
        } else {
            viewHolder.reportText.setVisibility(View.VISIBLE);
        }
        viewHolder.reportText.setOnClickListener(v -> clickReport(podcast, v));

        // The flag is hidden first so a recycled row does not keep the previous author's flag. It
        // appears only when a country with a flag URL is found for the author's code.
        viewHolder.countryFlag.setVisibility(View.GONE);
        if (podcast.memberInfo() != null && !TextUtils.isEmpty(podcast.memberInfo().getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(podcast.memberInfo().getCountryCode());
            if (country != null && !TextUtils.isEmpty(country.countryFlagUrl())) {
                viewHolder.countryFlag.setVisibility(View.VISIBLE);
                ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), viewHolder.countryFlag);
            }
        }

        return convertView;
    }

    /**
     * Set by the host and may stay null; it is called only when audio playback starts.
     */
    private OnVoiceStart voiceStartListener;

    @Override
    public void setOnVoiceStart(OnVoiceStart listener) {
        this.voiceStartListener = listener;
    }
}
