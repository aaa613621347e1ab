/*
 * Lays out a call screen with two panes, one for the remote peer and one for the local camera,
 * plus camera and profile buttons. Each pane shows either a SurfaceView or, when that is null, an
 * avatar placeholder. Callers drive everything through updateVideoViews. It places the surfaces or
 * avatars, then resizes both panes and rewires click targets for one of two modes, chosen by
 * isFull or a null remote surface. In small mode both panes are equal squares side by side.
 * Otherwise the remote pane fills the view and the local pane shrinks to a fixed inset. Button
 * clicks go to a ControlClickListener, and the chosen mode is reported to a
 * RemoteVideoStateListener.
 */
package cn.obvalia.talk.module.classroom.call.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.talk.base.R;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.call.AvatarView;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidPlatformUtil;

/**
 * 主叫/被叫对话视频视图
 */
public class VideoContainerForCall extends FrameLayout implements View.OnClickListener {

    /**
     * 视频View
     */
    private ViewGroup remoteVideoView;
    private FrameLayout localVideoView;

    /**
     * Containers that receive the SurfaceView or avatar placeholder. The matching remoteVideoView
     * and localVideoView frames are the ones whose layout params get resized.
     */
    private ViewGroup remoteVideoContainer;
    private FrameLayout localVideoContainer;

    /**
     * 开启摄像头/切换摄像头/客户信息 按钮
     */
    private ImageView customerProfileButton;
    private ImageView switchCameraButton;
    private ImageView videoButton;

    /**
     * Avatar views used as placeholders, fetched lazily on the first show call and kept, so later
     * calls and onClick can find them by reference.
     */
    private View localPlaceholder = null;
    private View remotePlaceholder = null;

    private AvatarView localAvatarView;
    private AvatarView remoteAvatarView;

    /**
     * Overlay created once, when the first remote surface is placed. It is shown whenever isFull
     * is false and hidden otherwise.
     */
    private ImageView videoMask;

    private ControlClickListener viewClickListener;
    private RemoteVideoStateListener remoteVideoStateListener;

    //主View边长
    private int videoSize = 0;
    private int margin = 0;
    private int topOffset = 0;

    /**
     * Remote SurfaceView that currently has this as its click listener. It is tracked so its
     * listener can be cleared when another surface takes over or full mode starts.
     */
    private View remoteClickTarget = null;
    /**
     * setCanSwitchCamera(false) hides the video button and makes setLocalVideoEnabled do nothing.
     */
    private boolean canSwitchCamera = true;
    /**
     * Combined with BaseApp.isServicer() to decide whether the profile button appears in small
     * mode.
     */
    private boolean needCustomerProfile = true;

    /**
     * Receives the clicks routed by onClick. Every callback is skipped while no listener is set.
     */
    public interface ControlClickListener {

        void onSwitchCameraClick();

        void onVideoClick();

        void onCustomerProfileClick();

        void onRemoteViewClick();
    }

    /**
     * Told which layout updateRemoteVideoLayout chose: shown when the remote surface fills the
     * view, hidden when it sits in the small square.
     */
    public interface RemoteVideoStateListener {
        void onRemoteVideoShown();

        void onRemoteVideoHidden();
    }

    public VideoContainerForCall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContainerForCall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Inflation must come first so getViews finds the children. getViews must run before
     * initAvatars, which hides the profile button.
     */
    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_container_for_call, this);

        topOffset = AndroidPlatformUtil.dpToPx(48, getContext());
        margin = AndroidPlatformUtil.dpToPx(20, getContext());
        // Small-mode square side: screen width minus the left, middle and right margins, halved.
        // On a 1080 px screen with a 60 px margin, this gives (1080 - 180) / 2 = 450 px.
        videoSize = (AndroidPlatformUtil.getScreenWidth(getContext()) - margin * 3) / 2;

        getViews();
        initAvatars();
        registerListeners();
    }

    /**
     * The local avatar is loaded from the signed-in account at construction. The remote avatar
     * stays unset until setPeerAvatar is called.
     */
    private void initAvatars() {
        localAvatarView = new AvatarView(getContext());
        localAvatarView.setAvatar(AppInstances.getAccount().getAvatarUrl());
        remoteAvatarView = new AvatarView(getContext());

        customerProfileButton.setVisibility(GONE);
    }

    private void registerListeners() {
        switchCameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        customerProfileButton.setOnClickListener(this);
    }

    /**
     * The three buttons are matched by layout id. The remote placeholder and remote surface are
     * added at runtime, so they are matched by reference instead.
     */
    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.trackClick(view);

        int vid = view.getId();
        if (R.id.imvSwitchCamera == vid) {
            if (null != viewClickListener) {
                viewClickListener.onSwitchCameraClick();
            }
        } else if (R.id.imvVideo == vid) {
            if (null != viewClickListener) {
                viewClickListener.onVideoClick();
            }
        } else if (R.id.imvCustomerProfile == vid) {
            if (null != viewClickListener) {
                viewClickListener.onCustomerProfileClick();
            }
        } else if (view == remotePlaceholder || view == remoteClickTarget) {
            if (null != viewClickListener) {
                viewClickListener.onRemoteViewClick();
            }
        }
    }

    private void getViews() {
        customerProfileButton = findViewById(R.id.imvCustomerProfile);
        switchCameraButton = findViewById(R.id.imvSwitchCamera);
        remoteVideoView = findViewById(R.id.vgRemoteVideoView);
        remoteVideoContainer = findViewById(R.id.vgRemoteVideoContainer);
        localVideoView = findViewById(R.id.vgLocalVideoView);
        localVideoContainer = findViewById(R.id.vgLocalVideoContainer);
        videoButton = findViewById(R.id.imvVideo);
    }

    /**
     * Shows the local surface, or the avatar when surface is null. A surface already in the
     * container is just made visible. A new one is detached from any old parent, since a View can
     * have only one parent, and added full-size.
     */
    private void showLocalView(SurfaceView surfaceView) {
        if (localPlaceholder == null) {
            localPlaceholder = localAvatarView.getView();
        }

        // A null argument finds no child here, so it falls through to the placeholder branch
        // below.
        if (localVideoContainer.indexOfChild(surfaceView) >= 0) {
            localPlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            return;
        }

        if (surfaceView == null) {
            // The placeholder is added once. On later calls it is brought to the front so it
            // covers any surface still left in the container.
            if (localVideoContainer.indexOfChild(localPlaceholder) < 0) {
                localVideoContainer.addView(localPlaceholder);
            } else {
                localVideoContainer.bringChildToFront(localPlaceholder);
            }
            localPlaceholder.setVisibility(VISIBLE);
        } else {
            localPlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            // These z-order flags put this local surface above other media surfaces in the window,
            // such as the remote one.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            if (surfaceView.getParent() != null) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
            localVideoContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Same placement steps as showLocalView, with three differences. The container is forced
     * visible. The placeholder case sets a white frame background. The mask is added after the
     * first surface so it sits above it.
     */
    private void showRemoteView(SurfaceView surfaceView) {
        if (remotePlaceholder == null) {
            remotePlaceholder = remoteAvatarView.getView();
        }
        remoteVideoContainer.setVisibility(VISIBLE);
        if (remoteVideoContainer.indexOfChild(surfaceView) >= 0) {
            remotePlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            return;
        }

        if (surfaceView == null) {
            if (remoteVideoContainer.indexOfChild(remotePlaceholder) < 0) {
                remoteVideoContainer.addView(remotePlaceholder);
            } else {
                remoteVideoContainer.bringChildToFront(remotePlaceholder);
            }
            remotePlaceholder.setVisibility(VISIBLE);
            remoteVideoView.setBackgroundResource(R.color.white);
        } else {
            remotePlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            if (surfaceView.getParent() != null) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
            remoteVideoContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (videoMask == null) {
                videoMask = new ImageView(getContext());
                videoMask.setImageResource(R.mipmap.video_mask);
                videoMask.setScaleType(ImageView.ScaleType.FIT_XY);
                remoteVideoContainer.addView(videoMask, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * With the camera on, the switch button appears and the video button shows the close-camera
     * image. With it off, the reverse happens.
     */
    private void setLocalVideoEnabled(boolean enable) {
        if (!canSwitchCamera) {
            return;
        }
        if (enable) {
            switchCameraButton.setVisibility(View.VISIBLE);
            videoButton.setImageResource(R.drawable.bg_close_camera);
        } else {
            switchCameraButton.setVisibility(GONE);
            videoButton.setImageResource(R.drawable.bg_open_camera);
        }
    }

    /**
     * Small mode, when isFull is true or there is no remote surface, gives the local pane a
     * videoSize square at margin left and margin + topOffset top. Otherwise it becomes a 94 × 131
     * dp inset placed 20 dp from the left and 68 dp from the top. The cast requires the frame's
     * parent to be a RelativeLayout.
     */
    private void updateLocalVideoLayout(SurfaceView remoteVideoView, boolean isFull) {
        RelativeLayout.LayoutParams localParams = (RelativeLayout.LayoutParams) localVideoView.getLayoutParams();
        if (localParams == null) {
            localParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (isFull || remoteVideoView == null) {
            localParams.height = localParams.width = videoSize;
            localParams.setMargins(margin, margin + topOffset, 0, 0);
        } else {
            localParams.height = AndroidPlatformUtil.dpToPx(131, getContext());
            localParams.width = AndroidPlatformUtil.dpToPx(94, getContext());
            localParams.setMargins(AndroidPlatformUtil.dpToPx(20, getContext()), AndroidPlatformUtil.dpToPx(68, getContext()), 0, 0);
        }
        localVideoView.setLayoutParams(localParams);
    }

    /**
     * The parameter shadows the field, hence this.remoteVideoView for the frame. Small mode gives
     * a right-aligned videoSize square with a 1 dp padding ring. Otherwise the frame fills the
     * parent with no margin or padding.
     */
    private void updateRemoteVideoLayout(SurfaceView remoteVideoView, boolean isFull) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.remoteVideoView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (isFull || remoteVideoView == null) {
            int padding = AndroidPlatformUtil.dpToPx(1.0f, getContext());
            // The profile button appears only in small mode, for a servicer, with
            // needCustomerProfile still set.
            if (BaseApp.isServicer() && needCustomerProfile) {
                customerProfileButton.setVisibility(VISIBLE);
            } else {
                customerProfileButton.setVisibility(GONE);
            }
            params.height = params.width = videoSize;
            params.setMargins(0, margin + topOffset, margin, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.remoteVideoView.setPadding(padding, padding, padding, padding);
            if (remoteVideoStateListener != null) {
                remoteVideoStateListener.onRemoteVideoHidden();
            }
        } else {
            customerProfileButton.setVisibility(GONE);
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
            this.remoteVideoView.setPadding(0, 0, 0, 0);
            if (remoteVideoStateListener != null) {
                remoteVideoStateListener.onRemoteVideoShown();
            }
        }
        this.remoteVideoView.setLayoutParams(params);
    }

    /**
     * Only applies to a servicer. In small mode the remote surface, if any, and the placeholder
     * report onRemoteViewClick, and the previous surface loses its listener first. In full mode
     * both listeners are removed.
     */
    private void updateClickListeners(SurfaceView remoteVideoView, boolean isFull) {
        if (BaseApp.isServicer()) {
            if (isFull || remoteVideoView == null) {
                if (remoteVideoView != null) {
                    if (remoteClickTarget != null) {
                        remoteClickTarget.setOnClickListener(null);
                    }
                    remoteClickTarget = remoteVideoView;
                    remoteClickTarget.setOnClickListener(this);
                }
                if (remotePlaceholder != null) {
                    remotePlaceholder.setOnClickListener(this);
                }
            } else {
                if (remoteClickTarget != null) {
                    remoteClickTarget.setOnClickListener(null);
                }
                if (remotePlaceholder != null) {
                    remotePlaceholder.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Order matters. The show calls create the placeholders that updateClickListeners later
     * attaches to. Example: with a null remote surface and isFull false, avatars fill both panes,
     * both become squares and the listener gets onRemoteVideoHidden.
     */
    public void updateVideoViews(SurfaceView localVideoView, SurfaceView remoteVideoView, boolean localVideoEnable, boolean isFull) {
        showRemoteView(remoteVideoView);
        showLocalView(localVideoView);
        setLocalVideoEnabled(localVideoEnable);

        updateLocalVideoLayout(remoteVideoView, isFull);
        updateRemoteVideoLayout(remoteVideoView, isFull);
        updateClickListeners(remoteVideoView, isFull);

        if (videoMask != null) {
            if (isFull) {
                videoMask.setVisibility(GONE);
            } else {
                videoMask.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only the false case touches the button; passing true later does not show it again here.
     */
    public void setCanSwitchCamera(boolean canSwitchCamera) {
        this.canSwitchCamera = canSwitchCamera;
        if (!canSwitchCamera) {
            videoButton.setVisibility(GONE);
        }
    }

    /**
     * Hides the button at once. updateRemoteVideoLayout rechecks the flag on later updates.
     */
    public void setNeedCustomerProfile(boolean need) {
        this.needCustomerProfile = need;
        if (!need) {
            customerProfileButton.setVisibility(GONE);
        }
    }

    public void setOnRemoteVideoStateChanged(RemoteVideoStateListener listener) {
        remoteVideoStateListener = listener;
    }

    public void setOnViewClick(ControlClickListener onViewClick) {
        this.viewClickListener = onViewClick;
    }

    /**
     * Sets the image of the remote placeholder avatar, shown while no remote surface is present.
     */
    public void setPeerAvatar(String url) {
        remoteAvatarView.setAvatar(url);
    }
}
