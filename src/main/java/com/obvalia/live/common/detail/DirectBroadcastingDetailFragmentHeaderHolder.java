/*
 * Builds a live room's detail header and fills it from a RoomInfo. The constructor inflates the
 * layout, finds each child view, hooks the follow button and fills the views through setRoomInfo.
 * Later calls to setRoomInfo, setLive, clearMembers and addMember update those same views.
 * refreshFollowState recomputes the follow button from the current room, the signed-in uid and
 * FollowManager. It runs after each non-null room change and after a successful follow toggle.
 */
package com.obvalia.live.common.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.rendavel.profile.domain.FollowManager;

/**
 * The header above a live room's comments: the host with a follow button, the room's title, the
 * enrolled members' avatars, the comment count and the entry that starts a comment.
 */
public class DirectBroadcastingDetailFragmentHeaderHolder {
    private final Activity activity;
    private final View view;
    private final ImageView ownerAvatar;
    private final TextView ownerName;
    private final TextView followButton;
    private final TextView titleText;
    private final TextView liveText;
    private final LinearLayout membersLayout;
    private final TextView commentCountText;
    private final View commentEntryView;
    private RoomInfo roomInfo;

    public DirectBroadcastingDetailFragmentHeaderHolder(Activity activity, RoomInfo roomInfo) {
        this.activity = activity;
        // With a null root, the layout's root LayoutParams are dropped. The caller adds getView()
        // to its own container.
        view = LayoutInflater.from(activity).inflate(R.layout.livecast_detail_header, null, false);
        ownerAvatar = view.findViewById(R.id.livecast_detail_owner_avatar);
        ownerName = view.findViewById(R.id.livecast_detail_owner_name);
        followButton = view.findViewById(R.id.livecast_detail_follow);
        titleText = view.findViewById(R.id.livecast_detail_title);
        liveText = view.findViewById(R.id.livecast_detail_live);
        membersLayout = view.findViewById(R.id.livecast_detail_members);
        commentCountText = view.findViewById(R.id.livecast_detail_comment_count);
        commentEntryView = view.findViewById(R.id.h1);
        // The click handler reads roomInfo when tapped, so it can be set before any room is
        // stored.
        followButton.setOnClickListener(v -> follow());
        // This runs last because setRoomInfo needs every view found above.
        setRoomInfo(roomInfo);
    }

    public View getView() {
        return view;
    }

    /** The view that starts a comment. */
    public View getCommentEntryView() {
        return commentEntryView;
    }

    /** A null room leaves the header as it is. */
    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // The field still becomes null, so a later follow tap does nothing and a later
        // refreshFollowState hides the button.
        if (roomInfo == null) {
            return;
        }
        titleText.setText(roomInfo.getTitle());
        // The comment count is passed as the argument of the livecast_comment_count string
        // resource.
        commentCountText.setText(activity.getString(R.string.livecast_comment_count, roomInfo.getCommentCount()));
        MemberInfo owner = roomInfo.getOwner();
        // A room without an owner leaves the previous name and avatar in place.
        if (owner != null) {
            ownerName.setText(owner.displayName());
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(owner.getAvatarUrl(), ownerAvatar, R.mipmap.a);
        }
        refreshFollowState();
    }

    /** Whether the user is enrolled (the room's "you are in" mark). */
    public void setLive(boolean isLive) {
        liveText.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }

    /** The follow button shows only to others than the host, and only while they don't follow. */
    public void refreshFollowState() {
        // The host never sees the button on their own room. For example, ownerId 42 with signed-in
        // uid 42 gives GONE, whatever FollowManager says.
        if (roomInfo == null || roomInfo.getOwnerId() == AccountImpl.getImpl().getUid()
                || FollowManager.getInstance().isFollowed(roomInfo.getOwnerId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    public void clearMembers() {
        membersLayout.removeAllViews();
    }

    /**
     * Each call appends one 28dp avatar with a 4dp right margin. Nothing removes duplicates, so a
     * member added twice shows twice; clearMembers empties the row.
     */
    public void addMember(MemberInfo member) {
        ImageView avatar = new ImageView(activity);
        int size = AndroidPlatformUtil.dpToPx(28, activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = AndroidPlatformUtil.dpToPx(4, activity);
        membersLayout.addView(avatar, lp);
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(member.getAvatarUrl(), avatar, R.mipmap.a);
    }

    private void follow() {
        if (roomInfo == null) {
            return;
        }
        // On failure the server's message is toasted. On success the button is recomputed from
        // FollowManager rather than set from isFollow.
        FollowManager.getInstance().toggleFollow(activity, roomInfo.getOwnerId(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionFailure(long id, boolean isFollow, String errMsg) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
            }

            @Override
            public void onActionSuccess(long id, boolean isFollow) {
                refreshFollowState();
            }
        });
    }
}
