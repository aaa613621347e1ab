/*
 * Lays out a one-to-one video call screen: it inflates a layout, then on each updateVideoViews
 * call moves the supplied local and remote SurfaceViews into their containers, swaps avatar
 * placeholders in or out, and resizes the two windows. updateVideoViews runs the steps in a fixed
 * order: remote view, local view, button icon, local window layout, remote window layout, click
 * listeners, cover image. Placeholder roots are cached on first use, and the cover image is
 * created only once, so all of these persist across calls. Clicks go by view id or view identity
 * to an OnViewClick listener, and remote video start or stop goes to OnRemoteVideoStateChanged.
 */
package com.rendavel.freetalk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendavel.freetalk.R;
import com.rendavel.freetalk.utils.LogUtil;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AndroidPlatformUtil;

/**
 * @brief: 视频通话的窗口布局
 */
public class VideoContainerForCall extends FrameLayout implements View.OnClickListener {
    /**
     * Local window: a fixed portrait box while remote video fills the screen, otherwise a square
     * of smallWindowSize.
     */
    private FrameLayout localWindowFrame;
    /**
     * Remote window: full screen while remote video is shown, otherwise a bordered square at the
     * top right.
     */
    private ViewGroup smallWindowContainer;
    private FrameLayout localVideoContainer;
    private ViewGroup remoteVideoContainer;
    private ImageView localVideoIcon;
    private ImageView switchCameraButton;
    private ImageView customerProfileView;
    /**
     * smallWindowSize, margin and topOffset are pixel values set once in initViews; they are zero
     * before it runs.
     */
    private int smallWindowSize = 0;
    private int margin = 0;
    private int topOffset = 0;
    private DefaultLocalVideoView localVideoView;
    private DefaultLocalVideoView remoteVideoView;
    /**
     * Placeholder roots taken from the two DefaultLocalVideoView instances, cached on the first
     * update.
     */
    private View localVideoRootView = null;
    private View remoteVideoRootView = null;
    /**
     * Remote surface that currently has this view as its click listener, so the listener can be
     * removed when the surface is replaced.
     */
    private View remoteSurfaceView = null;
    private boolean canSwitchCamera = true;
    private OnViewClick viewClickListener;
    private OnRemoteVideoStateChanged remoteVideoStateListener;
    private ImageView remoteCoverImage;
    private boolean needCustomerProfile = true;

    public VideoContainerForCall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContainerForCall(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * The cast requires localWindowFrame's parent to be a RelativeLayout; any other params type
     * throws ClassCastException.
     */
    private void updateLocalWindowLayout(boolean remoteVideoEnabled, boolean hideSmallWindow) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localWindowFrame.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Both flags must allow it, so hiding the small window forces the square layout even when
        // remote video is on.
        if (!hideSmallWindow && remoteVideoEnabled) {
            params.height = AndroidPlatformUtil.dpToPx(131, getContext());
            params.width = AndroidPlatformUtil.dpToPx(94, getContext());
            params.setMargins(AndroidPlatformUtil.dpToPx(20, getContext()),
                    AndroidPlatformUtil.dpToPx(68, getContext()), 0, 0);
        } else {
            // Example: screen 1080 px at density 3 gives margin 60 and topOffset 144, so the
            // square is 450 px placed at left 60 and top 204.
            params.width = params.height = smallWindowSize;
            params.setMargins(margin, topOffset + margin, 0, 0);
        }

        localWindowFrame.setLayoutParams(params);
    }

    private void updateRemoteLayout(boolean remoteVideoEnabled, boolean hideSmallWindow) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallWindowContainer.getLayoutParams();

        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Shows the remote video full screen and reports start; the listener fires on every call
        // that takes this branch, not only when the state changes.
        if (!hideSmallWindow && remoteVideoEnabled) {

            customerProfileView.setVisibility(View.GONE);

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);

            smallWindowContainer.setPadding(0, 0, 0, 0);

            if (null != remoteVideoStateListener) {
                remoteVideoStateListener.onRemoteVideoStarted();
            }
        } else {
            // The 1 dp padding exposes the container background as a border around the small
            // square.
            int borderSize = AndroidPlatformUtil.dpToPx(1, getContext());

            if (BaseApp.isParentBuild() && needCustomerProfile) {
                customerProfileView.setVisibility(View.VISIBLE);
            } else {
                customerProfileView.setVisibility(View.GONE);
            }

            params.width = params.height = smallWindowSize;
            // Mirrors the local square: right margin instead of left, same top, so the two squares
            // sit side by side with three margins between and around them.
            params.setMargins(0, topOffset + margin, margin, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            smallWindowContainer.setPadding(borderSize, borderSize, borderSize, borderSize);
            if (null != remoteVideoStateListener) {
                remoteVideoStateListener.onRemoteVideoStopped();
            }
        }

        smallWindowContainer.setLayoutParams(params);
    }

    /**
     * Only does anything in the parent build; in that build, a tap on the small remote window
     * reaches onClick and a tap on the full-screen remote video does not.
     */
    private void updateSurfaceClickListeners(SurfaceView remoteVideoView, boolean remoteVideoEnabled, boolean hideSmallWindow) {
        if (!BaseApp.isParentBuild()) {
            return;
        }
        if (!hideSmallWindow && remoteVideoEnabled) {
            if (null != remoteSurfaceView) {
                remoteSurfaceView.setOnClickListener(null);
            }
            if (null != remoteVideoRootView) {
                remoteVideoRootView.setOnClickListener(null);
            }
        } else {
            // The old surface loses its listener before the new one gets it, so only one remote
            // surface is routed to onClick at a time.
            if (remoteVideoView != null && remoteVideoEnabled) {
                if (null != remoteSurfaceView) {
                    remoteSurfaceView.setOnClickListener(null);
                }
                remoteSurfaceView = remoteVideoView;
                remoteSurfaceView.setOnClickListener(this);
            }
            if (null != remoteVideoRootView) {
                remoteVideoRootView.setOnClickListener(this);
            }
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.g, this);

        topOffset = AndroidPlatformUtil.dpToPx(48, getContext());
        margin = AndroidPlatformUtil.dpToPx(20, getContext());
        // Two squares plus three margins fill the screen width, for example (1080 - 3 * 60) / 2 =
        // 450 px.
        smallWindowSize = (AndroidPlatformUtil.getScreenWidth(getContext()) - margin * 3) / 2;

        // Must run before initLocalVideo and bindClickListeners, which use the views found here.
        getViews();

        initLocalVideo();
        bindClickListeners();
    }

    private void initLocalVideo() {
        localVideoView = new DefaultLocalVideoView(getContext());
        // The local placeholder shows the account avatar; the remote one gets its image later
        // through setPeerAvatar.
        localVideoView.loadImage(AccountImpl.getImpl().getAvatar());
        remoteVideoView = new DefaultLocalVideoView(getContext());
        customerProfileView.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        localVideoIcon.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        customerProfileView.setOnClickListener(this);
    }

    /**
     * The surface parameter shadows the localVideoView field; the field is the placeholder and is
     * reached only through this.localVideoView.
     */
    private void updateLocalVideoView(SurfaceView localVideoView, boolean localVideoEnabled) {
        if (localVideoView == null && localVideoEnabled) {
            LogUtil.INSTANCE.debug("updateLocalVideoView localVideoView is null when localVideoEnabled");
        }

        if (localVideoRootView == null) {
            localVideoRootView = this.localVideoView.getRootView();
        }

        // When the surface is already in the container, only visibility is swapped, and the view
        // is not re-added or re-parented.
        if (localVideoEnabled && localVideoContainer.indexOfChild(localVideoView) >= 0) {
            localVideoRootView.setVisibility(View.GONE);
            if (null != localVideoView) {
                localVideoView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The placeholder is added once, and later calls raise it above the other children.
        if (localVideoContainer.indexOfChild(localVideoRootView) < 0) {
            localVideoContainer.addView(localVideoRootView);
        } else {
            localVideoContainer.bringChildToFront(localVideoRootView);
        }

        if (localVideoView == null) {
            localVideoRootView.setVisibility(View.VISIBLE);
            return;
        }

        // These flags make the local surface draw above the remote surface, which would otherwise
        // cover it.
        localVideoView.setZOrderOnTop(true);
        localVideoView.setZOrderMediaOverlay(true);

        // A View may have only one parent, so addView would throw IllegalStateException if the
        // surface were still attached elsewhere.
        if (localVideoView.getParent() != null) {
            ((ViewGroup) localVideoView.getParent()).removeView(localVideoView);
        }

        localVideoContainer.addView(localVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (localVideoEnabled) {
            localVideoView.setVisibility(View.VISIBLE);
            localVideoRootView.setVisibility(View.GONE);
        } else {
            localVideoView.setVisibility(View.GONE);
            localVideoRootView.setVisibility(View.VISIBLE);
        }

    }

    private void getViews() {
        customerProfileView = findViewById(R.id.k);
        localVideoIcon = findViewById(R.id.u);
        smallWindowContainer = findViewById(R.id.n0);
        remoteVideoContainer = findViewById(R.id.m0);
        localWindowFrame = findViewById(R.id.l0);
        localVideoContainer = findViewById(R.id.k0);
        switchCameraButton = findViewById(R.id.v);
    }


    /**
     * Follows the same steps as updateLocalVideoView, but it also forces the container visible and
     * adds a cover image.
     */
    private void updateRemoteVideoView(SurfaceView remoteVideoView, boolean remoteVideoEnabled) {

        if (remoteVideoView == null && remoteVideoEnabled) {
            LogUtil.INSTANCE.debug("updateRemoteVideoView remoteVideoView is null when remoteVideoEnabled");
        }

        if (remoteVideoRootView == null) {
            remoteVideoRootView = this.remoteVideoView.getRootView();
        }

        remoteVideoContainer.setVisibility(View.VISIBLE);

        if (remoteVideoEnabled && remoteVideoContainer.indexOfChild(remoteVideoView) >= 0) {

            remoteVideoRootView.setVisibility(View.GONE);
            if (remoteVideoView != null) {
                remoteVideoView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (remoteVideoContainer.indexOfChild(remoteVideoRootView) < 0) {
            remoteVideoContainer.addView(remoteVideoRootView);
        } else {
            remoteVideoContainer.bringChildToFront(remoteVideoRootView);
        }

        // With no remote surface, only the placeholder is shown, and the small window background
        // is set to a colour.
        if (remoteVideoView == null) {
            remoteVideoRootView.setVisibility(View.VISIBLE);
            smallWindowContainer.setBackgroundResource(R.color.h);
            return;
        } else {
            if (remoteVideoView.getParent() != null) {
                ((ViewGroup) remoteVideoView.getParent()).removeView(remoteVideoView);
            }

            remoteVideoContainer.addView(remoteVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            if (remoteVideoEnabled) {
                remoteVideoRootView.setVisibility(View.GONE);
                remoteVideoView.setVisibility(View.VISIBLE);
            } else {
                remoteVideoRootView.setVisibility(View.VISIBLE);
                remoteVideoView.setVisibility(View.GONE);
            }

            // The cover image is created once, on the first non-null surface, and added last so it
            // lies over the remote video; updateVideoViews sets its visibility.
            if (null == remoteCoverImage) {
                remoteCoverImage = new ImageView(getContext());
                remoteCoverImage.setImageResource(R.drawable.l);
                remoteCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                remoteVideoContainer.addView(remoteCoverImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }
    }

    /**
     * When switching is disabled, the icon and button image are left as they are.
     */
    private void setLocalVideoEnabled(boolean localEnabled) {
        if (!canSwitchCamera) {
            return;
        }

        if (localEnabled) {
            localVideoIcon.setVisibility(View.VISIBLE);
            switchCameraButton.setImageResource(R.drawable.a);
        } else {
            localVideoIcon.setVisibility(View.GONE);
            switchCameraButton.setImageResource(R.drawable.b);
        }
    }

    /**
     * Views are placed before the layouts change, and listeners are set after the remote surface
     * is in place, because updateSurfaceClickListeners keeps the surface it is given.
     */
    public void updateVideoViews(SurfaceView localVideoView, SurfaceView remoteVideoView,
                                 boolean localVideoEnabled, boolean remoteVideoEnabled, boolean hideSmallWindow) {


        updateRemoteVideoView(remoteVideoView, remoteVideoEnabled);
        updateLocalVideoView(localVideoView, localVideoEnabled);
        setLocalVideoEnabled(localVideoEnabled);

        updateLocalWindowLayout(remoteVideoEnabled, hideSmallWindow);
        updateRemoteLayout(remoteVideoEnabled, hideSmallWindow);

        updateSurfaceClickListeners(remoteVideoView, remoteVideoEnabled, hideSmallWindow);

        if (null != remoteCoverImage) {
            // The cover is hidden whenever the small window is hidden, whatever the remote video
            // state.
            if (hideSmallWindow) {
                remoteCoverImage.setVisibility(View.GONE);
            } else {
                remoteCoverImage.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Fixed controls are matched by resource id, and the remote surface and placeholder by
        // object identity with the stored references.
        int id = v.getId();
        if (R.id.u == id) {
            if (null != viewClickListener) {
                viewClickListener.onHangUpClick();
            }
        } else if (R.id.v == id) {
            if (null != viewClickListener) {
                viewClickListener.onBackClick();
            }
        } else if (R.id.k == id) {
            if (null != viewClickListener) {
                viewClickListener.onMuteClick();
            }
        } else if (v == remoteVideoRootView || v == remoteSurfaceView) {
            if (null != viewClickListener) {
                viewClickListener.onSwitchCameraClick();
            }
        }
    }

    /**
     * Passing false hides the button at once and stops setLocalVideoEnabled; passing true later
     * does not show the button again.
     */
    public void setCanSwitchCamera(boolean canSwitchCamera) {
        this.canSwitchCamera = canSwitchCamera;
        if (!this.canSwitchCamera) {
            switchCameraButton.setVisibility(View.GONE);
        }
    }

    public void setNeedCustomerProfile(boolean needCustomerProfile) {
        this.needCustomerProfile = needCustomerProfile;
        // The flag is also read by updateRemoteLayout, which shows the profile view only in the
        // parent build when it is true.
        if (!this.needCustomerProfile) {
            customerProfileView.setVisibility(View.GONE);
        }
    }

    public void setOnRemoteVideoStateChanged(OnRemoteVideoStateChanged listener) {
        this.remoteVideoStateListener = listener;
    }

    public void setOnViewClick(OnViewClick listener) {
        this.viewClickListener = listener;
    }

    /**
     * Loads into the remote placeholder created in initLocalVideo, so the image appears whenever
     * no remote surface is visible.
     */
    public void setPeerAvatar(String avatar) {
        remoteVideoView.loadImage(avatar);
    }
}
