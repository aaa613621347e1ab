/*
 * Lays out a video call screen: a remote video tile, a local video tile, and buttons to switch
 * camera, toggle local video and open the peer's profile. Callers drive it through setVideoViews.
 * That call attaches the given SurfaceViews, or CallVideoHelper placeholder views when a surface
 * is null. It then updates the camera buttons, sizes both tiles for either a full-screen remote
 * video or two side-by-side 120dp tiles, and rewires remote click handling. The placeholders, the
 * current remote surface and the mask image are created lazily and kept across calls, so repeated
 * calls with the same surfaces mostly change visibility. Taps go through onClick to the
 * ViewClickListener, and each layout is reported to the RemoteVideoStateListener.
 */
package cn.obvalia.talk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.ui.call.CallVideoHelper;

public class VideoContainerForCall extends FrameLayout implements View.OnClickListener{

    private ViewGroup remoteVideoView;
    private ViewGroup remoteVideoContainer;
    private FrameLayout localVideoView;
    private FrameLayout localVideoContainer;
    private CallVideoHelper localVideoHelper;
    private CallVideoHelper remoteVideoHelper;

    private View localPlaceholder = null;
    private View remotePlaceholder = null;
    /**
     * The remote SurfaceView that currently has this view as its click listener. updateRemoteClick
     * replaces it, so only one surface at a time reaches onClick.
     */
    private View remoteSurface = null;
    private ImageView switchCameraView;
    private ImageView customerProfileView;
    private ImageView videoToggleView;
    private int smallVideoWidth;
    /**
     * An overlay image added once above the first remote surface. setVideoViews shows it only
     * while remoteVideoExpanded is false.
     */
    private ImageView maskView;
    private ViewClickListener viewClickListener;

    /**
     * When false, setLocalVideoEnabled leaves the camera buttons untouched.
     */
    private boolean canSwitchCamera = true;
    private boolean needCustomerProfile = true;

    private RemoteVideoStateListener remoteVideoStateListener;

    /**
     * Callbacks for taps only; the container does no camera or video work itself.
     */
    public interface ViewClickListener {
        void onSwitchCameraClick();
        void onVideoToggleClick();
        void onProfileClick();
        void onRemoteViewClick();
    }

    /**
     * onRemoteShrunk fires when the remote video is laid out as the small tile, and
     * onRemoteExpanded when it fills the screen. One of them fires on every setVideoViews call,
     * not only on a change.
     */
    public interface RemoteVideoStateListener {
        void onRemoteShrunk();
        void onRemoteExpanded();
    }

    public VideoContainerForCall(Context context) {
        this(context, null);
    }

    public VideoContainerForCall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContainerForCall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public VideoContainerForCall(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Views must be looked up before the helpers are created and the listeners bound, because
     * createHelpers hides customerProfileView and bindClickListeners uses the buttons.
     */
    private void initView() {
        LayoutInflater from = LayoutInflater.from(getContext());
        from.inflate(R.layout.view_video_container_for_call, this);
        getViews();
        createHelpers();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are matched by id. The remote surface and placeholder are matched by reference,
        // since they come from outside the inflated layout.
        if (R.id.imvSwitchCamera == id) {

            if (null != viewClickListener) {
                viewClickListener.onSwitchCameraClick();
            }
        } else if (R.id.imvVideo == id) {
            if (null != viewClickListener) {
                viewClickListener.onVideoToggleClick();
            }
        } else if (R.id.imvCustomerProfile == id) {
            if (null != viewClickListener) {
                viewClickListener.onProfileClick();
            }
        } else if (v == remotePlaceholder || v == remoteSurface) {
            if (null != viewClickListener) {
                viewClickListener.onRemoteViewClick();
            }
        }
    }

    private void bindClickListeners() {
        // Only the three buttons are bound here; the remote views get their listener later, in
        // updateRemoteClick.
        switchCameraView.setOnClickListener(this);
        videoToggleView.setOnClickListener(this);
        customerProfileView.setOnClickListener(this);
    }

    private void getViews() {
        customerProfileView = (ImageView) findViewById(R.id.imvCustomerProfile);
        switchCameraView = (ImageView) findViewById(R.id.imvSwitchCamera);
        remoteVideoView = (ViewGroup) findViewById(R.id.vgRemoteVideoView);
        remoteVideoContainer = (ViewGroup) findViewById(R.id.vgRemoteVideoContainer);
        localVideoView = (FrameLayout) findViewById(R.id.vgLocalVideoView);
        localVideoContainer = (FrameLayout) findViewById(R.id.vgLocalVideoContainer);
        videoToggleView = (ImageView) findViewById(R.id.imvVideo);

        // gap left when two 120dp views are laid out side by side
        smallVideoWidth = (LocaleUtil.getScreenWidth(getContext()) - LocaleUtil.dpToPx(120, getContext()) * 2) / 3;
    }

    private void createHelpers() {
        localVideoHelper = new CallVideoHelper(getContext());
        // The local placeholder shows the avatar URL from AppContext. The remote placeholder gets
        // the peer's avatar through setPeerAvatar.
        localVideoHelper.setAvatar(AppContext.instance().getAvatarUrl());

        remoteVideoHelper = new CallVideoHelper(getContext());

        // The profile button starts hidden; layoutRemoteView decides its visibility on each
        // layout.
        customerProfileView.setVisibility(GONE);
    }

    /**
     * There are three cases. If the surface is already in the container, only visibility changes.
     * If there is no surface, the placeholder is added or raised and shown on a white background.
     * If a new surface arrives, it is moved here from any old parent and fills the container.
     */
    private void setRemoteView(SurfaceView surfaceView) {
        if (null == remotePlaceholder) {
            remotePlaceholder = remoteVideoHelper.getView();
        }

        remoteVideoContainer.setVisibility(VISIBLE);
        // indexOfChild returns -1 for null, so a null surface falls through to the next branch.
        if (remoteVideoContainer.indexOfChild(surfaceView) >= 0) {
            remotePlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
        } else if (null == surfaceView){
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
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the surface is first detached from its previous container.
            ViewGroup parent = ((ViewGroup)surfaceView.getParent());
            if (null != parent) {
                parent.removeView(surfaceView);
            }
            remoteVideoContainer.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The mask is added once, right after the first surface, so it draws above that
            // surface; later calls reuse it.
            if (null == maskView) {
                maskView = new ImageView(getContext());
                maskView.setImageResource(R.mipmap.video_mask);
                maskView.setScaleType(ImageView.ScaleType.FIT_XY);
                remoteVideoContainer.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Mirrors setRemoteView for the local tile, without the background change or the mask.
     */
    private void setLocalView(SurfaceView surfaceView) {
        if (null == localPlaceholder) {
            localPlaceholder = localVideoHelper.getView();
        }

        if (localVideoContainer.indexOfChild(surfaceView) >= 0) {
            localPlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
        } else if (null == surfaceView){
            if (localVideoContainer.indexOfChild(localPlaceholder) < 0) {
                localVideoContainer.addView(localPlaceholder);
            } else {
                localVideoContainer.bringChildToFront(localPlaceholder);
            }
            localPlaceholder.setVisibility(VISIBLE);
        } else {
            localPlaceholder.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            // These z-order calls place the small local surface over the remote surface it
            // overlaps, instead of leaving it hidden behind it.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            ViewGroup parent = ((ViewGroup)surfaceView.getParent());
            if (null != parent) {
                parent.removeView(surfaceView);
            }
            localVideoContainer.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setLocalVideoEnabled(boolean enabled) {
        // With camera switching disabled, the buttons keep their current state; setCanSwitchCamera
        // has already hidden the toggle.
        if (!canSwitchCamera) {
            return;
        }

        // While local video is on, the switch-camera button is shown and the toggle shows
        // bg_close_camera. While it is off, the switch-camera button is hidden and the toggle
        // shows bg_open_camera.
        if (enabled) {
            switchCameraView.setVisibility(VISIBLE);
            videoToggleView.setImageResource(R.drawable.bg_close_camera);
        } else {
            switchCameraView.setVisibility(GONE);
            videoToggleView.setImageResource(R.drawable.bg_open_camera);
        }
    }

    private void layoutLocalView(SurfaceView surfaceView, boolean remoteVideoExpanded) {
        // The cast requires the tile's parent in the inflated layout to be a RelativeLayout. New
        // params are made only when none are set yet.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) localVideoView.getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The size is decided by the remote surface, not the local one. With no remote surface, or
        // with remoteVideoExpanded, the local tile is the left 120dp square. Otherwise it is a 94
        // by 131 dp preview placed 20dp from the left. Example: a 1080px screen at 3 px per dp
        // gives 120dp = 360px and smallVideoWidth = (1080 - 720) / 3 = 120px. The two tiles then
        // sit 120px from each edge, with 120px between them.
        if (remoteVideoExpanded || null == surfaceView) {
            layoutParams.height = LocaleUtil.dpToPx(120, getContext());
            layoutParams.width = LocaleUtil.dpToPx(120, getContext());
            layoutParams.setMargins(smallVideoWidth, LocaleUtil.dpToPx(68, getContext()), 0, 0);
        } else {
            layoutParams.height = LocaleUtil.dpToPx(131, getContext());
            layoutParams.width = LocaleUtil.dpToPx(94, getContext());
            layoutParams.setMargins(LocaleUtil.dpToPx(20, getContext()), LocaleUtil.dpToPx(68, getContext()), 0, 0);
        }

        localVideoView.setLayoutParams(layoutParams);
    }

    private void layoutRemoteView(SurfaceView surfaceView, boolean remoteVideoExpanded) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remoteVideoView.getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (remoteVideoExpanded || null == surfaceView) {
            int padding = LocaleUtil.dpToPx(1, getContext());

            // The profile button appears only when AppConfig.isServicer() and needCustomerProfile
            // are both true, and only in this small-tile layout.
            if (AppConfig.isServicer() && needCustomerProfile) {
                customerProfileView.setVisibility(VISIBLE);
            } else {
                customerProfileView.setVisibility(GONE);
            }

            // This mirrors the local tile: a 120dp square aligned to the right, with
            // smallVideoWidth as its right margin and the same 68dp top margin.
            layoutParams.height = LocaleUtil.dpToPx(120, getContext());
            layoutParams.width = LocaleUtil.dpToPx(120, getContext());
            layoutParams.setMargins(0, LocaleUtil.dpToPx(68, getContext()), smallVideoWidth, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remoteVideoView.setPadding(padding, padding, padding, padding);

            if (null != remoteVideoStateListener) {
                remoteVideoStateListener.onRemoteShrunk();
            }

        } else {
            customerProfileView.setVisibility(GONE);

            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0,0,0);
            remoteVideoView.setPadding(0, 0, 0, 0);

            if (null != remoteVideoStateListener) {
                remoteVideoStateListener.onRemoteExpanded();
            }
        }

        remoteVideoView.setLayoutParams(layoutParams);
    }

    private void updateRemoteClick(SurfaceView surfaceView, boolean remoteVideoExpanded) {
        // Remote-view taps are wired only when AppConfig.isServicer() returns true; otherwise any
        // listeners set earlier are left as they are.
        if (!AppConfig.isServicer()) {
            return;
        }

        // A full-screen remote surface takes no taps, so the listeners are cleared from the
        // current surface and the placeholder.
        if (!remoteVideoExpanded && null != surfaceView) {
            if (null != remoteSurface) {
                remoteSurface.setOnClickListener(null);
            }

            if (null != remotePlaceholder) {
                remotePlaceholder.setOnClickListener(null);
            }
            return;
        }

        // The old surface loses the listener before the new one takes it, so the reference check
        // in onClick matches only the current surface. A null surface keeps the previous
        // remoteSurface.
        if (null != surfaceView) {
            if (null != remoteSurface) {
                remoteSurface.setOnClickListener(null);
            }

            remoteSurface = surfaceView;
            remoteSurface.setOnClickListener(this);
        }

        if (null != remotePlaceholder) {
            remotePlaceholder.setOnClickListener(this);
        }
    }

    public void setCanSwitchCamera(boolean canSwitchCamera) {
        this.canSwitchCamera = canSwitchCamera;
        // Hides the video toggle when false; passing true leaves its visibility unchanged.
        if (!canSwitchCamera) {
            videoToggleView.setVisibility(GONE);
        }
    }

    public void setNeedCustomerProfile(boolean needCustomerProfile) {
        this.needCustomerProfile = needCustomerProfile;
        // The flag is read by layoutRemoteView, so true takes effect on the next small-tile
        // layout.
        if (!needCustomerProfile) {
            customerProfileView.setVisibility(GONE);
        }
    }

    public void setPeerAvatar(String portraitUrl) {
        remoteVideoHelper.setAvatar(portraitUrl);
    }

    /**
     * The SurfaceView parameters shadow the fields of the same names. Remote is placed before
     * local, and both placeholders exist once the two setters have run, which updateRemoteClick
     * relies on.
     */
    public void setVideoViews(SurfaceView localVideoView,
                              SurfaceView remoteVideoView,
                              boolean localVideoEnabled,
                              boolean remoteVideoExpanded) {
        setRemoteView(remoteVideoView);
        setLocalView(localVideoView);
        setLocalVideoEnabled(localVideoEnabled);

        layoutLocalView(remoteVideoView, remoteVideoExpanded);
        layoutRemoteView(remoteVideoView, remoteVideoExpanded);
        updateRemoteClick(remoteVideoView, remoteVideoExpanded);
        // The mask exists only after a remote surface has been attached. It is hidden while
        // remoteVideoExpanded is true and shown whenever it is false.
        if (null != maskView) {
            if (remoteVideoExpanded) {
                maskView.setVisibility(GONE);
            } else {
                maskView.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnRemoteVideoStateChanged(RemoteVideoStateListener l) {
        remoteVideoStateListener = l;
    }

    public void setOnViewClick(ViewClickListener l) {
        viewClickListener = l;
    }
}
