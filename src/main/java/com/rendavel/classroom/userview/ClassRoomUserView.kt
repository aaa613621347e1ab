/*
 * Shows one member's tile: it picks one of four data-binding layouts from the member's role 2, the
 * build type and whether the member is a video user or virtual teacher, then drives that layout's
 * indicators. The create factory wires an avatar ImageView into a rounded container and a
 * ClassRoomDragView. Callers then push geometry through setLocationInfo or
 * updateLocationInfoScale, styling through setStyleInfo, and live state as JSON through
 * updateVideoState. Geometry becomes layout params on this view, the avatar container and the drag
 * view, and a width-based scale resizes the overlay indicators. checkUserInfo runs last after user
 * or state changes, so its hiding rules win over earlier visibility choices.
 */
package com.rendavel.classroom.userview

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.IntRange
import androidx.databinding.DataBindingUtil

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.ViewUtil
import cn.cydevex.ui.widget.CornerFrameLayout

import com.rendavel.classroom.R
import com.rendavel.classroom.base.model.DragAreaInfo
import com.rendavel.classroom.base.model.UserViewStyle
import com.rendavel.classroom.base.utils.AnimationUtil
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSSBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSTBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTSBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTTBinding
import com.rendavel.classroom.listener.IUserInfoView
import com.rendavel.classroom.listener.TouchEventInterceptor
import com.rendavel.classroom.listener.VideoViewManager
import com.rendavel.classroom.model.LessonInfo
import com.rendavel.classroom.model.NetWorkStatus
import com.rendavel.classroom.router.ClassRoomRouterConstant
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase
import com.rendavel.classroom.userview.base.ClassroomUserViewAnimationUtil
import com.rendavel.classroom.widgets.ClassRoomDragView
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 用户view
 *
 */
class ClassRoomUserView : ClassRoomUserViewBase, View.OnClickListener, VideoViewManager, IUserInfoView {
    /**
     * Rounded container holding the avatar image; only the create factory assigns it, so views
     * built through other constructors skip every avatarContainer update.
     */
    private var avatarContainer: CornerFrameLayout? = null
    /**
     * Drag view that receives the video view and is moved by the position part of
     * updateVideoState; null unless set by create.
     */
    private var classRoomDragView: ClassRoomDragView? = null
    /**
     * False when no drag view is attached.
     */
    val isDraggable: Boolean
        get() = classRoomDragView?.isDraggable ?: false
    /**
     * Reports the drag view's expanded state, or false without a drag view.
     */
    val isDragMode: Boolean
        get() = classRoomDragView?.isExpanded ?: false

    /**
     * Geometry last applied by setLocationInfo and reapplied by restoreOriginLocation;
     * updateLocationInfoScale leaves these four fields unchanged, and they stay 0 until
     * setLocationInfo runs.
     */
    private var leftMargin = 0

    private var topMargin = 0

    private var width = 0

    private var height = 0

    /**
     * Last video visibility logged by recordVideoViewState; it starts false, so the first log for
     * the own account happens only once video becomes visible.
     */
    private var videoVisible = false

    /**
     * Only a gate read by updateVideoState before starting the loading spinner; setting it shows
     * nothing by itself.
     */
    private var showLoadingView = false

    /**
     * Set by stopLoadingAnimation; once true, updateVideoState never starts the spinner again.
     */
    private var isFirstFrameReceived = false

    /**
     * Set when updateVideoState starts the spinner and not reset in this class, so the spinner
     * starts at most once per instance.
     */
    private var isAnimationLoaded = false

    /**
     * Only create sets this, and it does so before its second setUserInfo call, so checkUserInfo
     * and setVoiceLevel see the flag.
     */
    private var supportSoundLevel: Boolean = false

    /**
     * Callback for the change-level icon; it receives the member bound to this view at click time,
     * which may be null.
     */
    interface OnChangeLevelClick {
        fun onChangeLevelClick(memberInfo: MemberInfo?)
    }

    /**
     * Delegates to the three-argument constructor with default style 0; with no member set yet,
     * inflate keeps an empty binding.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        inflate(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, attrs)
    }

    private var mEventInterceptor: TouchEventInterceptor? = null

    /**
     * Builds a tile for a known member; create uses this constructor and then finishes the wiring.
     */
    constructor(context: Context, userInfo: MemberInfo) : super(context) {
        // Must run before inflate, because inflate reads getUserInfo() to choose the layout; the
        // binding is still null here, so this call's view updates do nothing.
        setUserInfo(userInfo)
        inflate(context, null)
    }

    /**
     * Hides the voice level, network, mic switch, countdown, rotate-camera and center-tip views
     * for video users and virtual teachers. For everyone else it changes only the voice-level
     * group, showing it when the member is online, is the logged-in account and sound levels are
     * enabled.
     */
    private fun checkUserInfo() {
        if (hideUserInfo()) {
            ViewUtil.setVisible(false, binding?.groupVoiceLevel)
            ViewUtil.setVisible(false, binding?.ivNetworkStatus)
            ViewUtil.setVisible(false, binding?.imvMicSwitch)
            ViewUtil.setVisible(false, binding?.tvCountDown)
            ViewUtil.setVisible(false, binding?.ivRotateCamera)
            ViewUtil.setVisible(false, binding?.tvCenterTip)
        } else {
            var isShow = false
            if (isUserOnLine) {
                getUserInfo()?.let {
                    if (it.id() == AccountImpl.getImpl().userId && supportSoundLevel) {
                        isShow = true
                    }
                }
            }
            ViewUtil.setVisible(isShow, binding?.groupVoiceLevel)
        }
    }

    private fun ensureMainThread(run: () -> Unit): Boolean {
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            true
        } else {
            Handler(Looper.getMainLooper()).post {
                run.invoke()
            }
            false
        }
    }


    /**
     * True for video users and virtual teachers; false when no member is set.
     */
    private fun hideUserInfo(): Boolean {
        getUserInfo()?.let {
            return ClassRoomRouterConstant.isVideoUser(it) || ClassRoomRouterConstant.isVirtualTeacher(it.id())
        }
        return false
    }

    /**
     * Chooses the layout. In a parent build, role 2, video users and virtual teachers get the TT
     * layout and others TS. In other builds, only a role-2 member who is neither a video user nor
     * a virtual teacher gets ST, so a video user with role 2 gets SS.
     */
    private fun inflate(context: Context?, attrs: AttributeSet?) {
        val uer = getUserInfo()
        var binding: ClassRoomUserViewBinding? = null
        if (uer != null) {
            if (BaseApp.isParentBuild()) {
                if (uer.hasRole(2) || ClassRoomRouterConstant.isVideoUser(uer) || ClassRoomRouterConstant.isVirtualTeacher(uer.id())) {
                    val view: OnlineClassRoomUserViewTTBinding = DataBindingUtil.inflate(
                            LayoutInflater.from(context), R.layout.G, this, true)
                    binding = ClassRoomUserViewBinding.binding(view)
                } else {
                    val view: OnlineClassRoomUserViewTSBinding = DataBindingUtil.inflate(
                            LayoutInflater.from(context), R.layout.F, this, true)
                    binding = ClassRoomUserViewBinding.binding(view)
                }
            } else {
                if (uer.hasRole(2) && !ClassRoomRouterConstant.isVideoUser(uer) && !ClassRoomRouterConstant.isVirtualTeacher(uer.id())) {
                    val view: OnlineClassRoomUserViewSTBinding = DataBindingUtil.inflate(
                            LayoutInflater.from(context), R.layout.E, this, true)
                    binding = ClassRoomUserViewBinding.binding(view)
                } else {
                    val view: OnlineClassRoomUserViewSSBinding = DataBindingUtil.inflate(
                            LayoutInflater.from(context), R.layout.D, this, true)
                    binding = ClassRoomUserViewBinding.binding(view)
                }
            }
        }
        // With no member set, nothing is inflated and an empty ClassRoomUserViewBinding is stored,
        // so the binding field is non-null after inflate.
        if (binding == null) {
            binding = ClassRoomUserViewBinding()
        }
        this.binding = binding
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the interceptor claims an event, it receives the event and returning true keeps it
        // from reaching this view's children.
        if (mEventInterceptor != null && mEventInterceptor?.interceptTouch(ev) == true) {
            mEventInterceptor?.forwardTouchEvent(ev)
            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    // The accessors of VideoViewManager, which the Java base class declares (a Kotlin property
    // would clash with them).
    override fun getShowVideo(): Boolean {
        return mShowVideo
    }

    override fun setShowVideo(value: Boolean) {
        mShowVideo = value
    }

    /**
     * 获取星条中心点位置
     * */
    val starPoint: Point
        get() {
            // Center of the star icon in window coordinates; shr 1 halves the size. Example: icon
            // at (100, 200), 40×20 gives (120, 210). Without the icon, the location stays at 0 and
            // the result is (0, 0).
            val point = Point()
            val location = IntArray(2)
            binding?.imvStar?.getLocationInWindow(location)
            point.x = location[0] + ((binding?.imvStar?.width ?: 0) shr 1)
            point.y = location[1] + ((binding?.imvStar?.height ?: 0) shr 1)
            return point
        }

    /**
     * False without a member. In a server app, the logged-in account counts as server. Otherwise
     * the result is whether the member has role 2.
     */
    val isServer: Boolean
        get() {
            if (getUserInfo() == null) {
                return false
            }

            if (AppInstanceHelper.isServerApp()) {
                if (getUserInfo()?.id() == AccountImpl.getImpl().userId) {
                    return true
                }
            }

            return getUserInfo()?.hasRole(2) ?: false
        }

    /**
     * Sends a click on any view that registered this listener to this view's own click handling.
     */
    override fun onClick(v: View?) {
        performClick()
    }

    /**
     * Online either because the last updateVideoState said so, or because the member is the
     * logged-in account, which counts as online regardless of the flag.
     */
    val isUserOnLine: Boolean
        get() = if (userOnLine) {
            true
        } else getUserInfo()?.id() == AccountHelper.getAccount().userId


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the animators on the main thread. The call passes no view, so it is not limited
        // to this tile by argument.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ClassroomUserViewAnimationUtil.cancelAllAnimators()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                ClassroomUserViewAnimationUtil.cancelAllAnimators()
            }
        }
    }

    /**
     * Puts this view and the avatar container back at the geometry stored by setLocationInfo.
     * Called before any setLocationInfo, both get 0×0 at the origin.
     */
    fun restoreOriginLocation() {
        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        this.layoutParams = params
        avatarContainer?.let {
            val avatarLayoutParams = FrameLayout.LayoutParams(width, height)
            avatarLayoutParams.leftMargin = leftMargin
            avatarLayoutParams.topMargin = topMargin
            it.layoutParams = avatarLayoutParams
        }
    }

    /**
     * Shows the change-level icon and binds the click; a later updateVideoState may hide the icon
     * again through its showChangeLevel rule.
     */
    fun setChangeLevelClick(mOnChangeLevelClick: OnChangeLevelClick?) {
        binding?.imvChangeLevel?.setVisibility(View.VISIBLE)
        binding?.imvChangeLevel?.setOnClickListener {
            mOnChangeLevelClick?.onChangeLevelClick(getUserInfo())
        }
    }

    /**
     * Runs on every draw of the name view's tree, so the selected and focused state is reapplied
     * after anything clears it.
     */
    private val nameDrawListener = ViewTreeObserver.OnDrawListener {
        binding?.tvUserName?.isSelected = true
        binding?.tvUserName?.requestFocus()
    }

    fun setCountry(name: String, country: String?) {
        // A single draw listener is kept. The listener re-selects and focuses the name view
        // on every draw.
        binding?.tvUserName?.viewTreeObserver?.removeOnDrawListener(nameDrawListener)
        binding?.tvUserName?.viewTreeObserver?.addOnDrawListener(nameDrawListener)

        // A null country prints as text, so name "abc" with country null shows
        // "Name:abc,from:null".
        binding?.tvUserName?.text = String.format(Locale.getDefault(), "Name:%s,from:%s", name, country)
    }

    fun setEventInterceptor(target: TouchEventInterceptor?) {
        mEventInterceptor = target
    }

    /**
     * Missing keys read as 0 through optInt. The order is: setScale sizes and scales this view,
     * the avatar container gets the same params, the values are stored for restoreOriginLocation,
     * and the drag view gets them as its original bounds.
     */
    fun setLocationInfo(location: JSONObject?) {
        if (location == null) {
            return
        }
        val width = location.optInt("width")
        val height = location.optInt("height")
        val leftMargin = location.optInt("left")
        val topMargin = location.optInt("top")
        setScale(width, height, leftMargin, topMargin)
        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        avatarContainer?.layoutParams = params

        this.width = width
        this.height = height
        this.leftMargin = leftMargin
        this.topMargin = topMargin

        // 设置拖拽view的原始位置信息
        classRoomDragView?.setOriginalBounds(width, height, leftMargin, topMargin)
        // 恢复拖拽view的布局
        classRoomDragView?.restoreLayout()
        // getUserInfo() must be non-null here, or the !! throws.
        val s = String.format(Locale.getDefault(), "setInitViewInfo uid: %d, location: %s", getUserInfo()!!.id(), location.toString())
        TKLog.info("classroom", s)
        // The check only logs; the geometry has already been applied. Any width or height under
        // 10, or any margin of 0 or less (for example left 0), triggers the warning.
        if (width < 10 ||
                height < 10 ||
                leftMargin < 0.1 ||
                topMargin < 0.1) {
            val s = String.format(Locale.getDefault(), "setInitViewInfo invalid view uid: %d, location: %s", getUserInfo()!!.id(), location.toString())
            TKLog.warn("classroom", s)
        }
    }

    fun setRotateCameraView(onChangeCameraRotateListener: View.OnClickListener) {
        // Does nothing when the current layout has no rotate-camera view.
        if (null != binding?.ivRotateCamera) {
            binding?.ivRotateCamera?.setVisibility(View.VISIBLE)
            binding?.ivRotateCamera?.setOnClickListener(onChangeCameraRotateListener)
        }
    }

    fun setShowForbidOperate(forbid: Boolean) {
        binding?.imvOperateClose?.setImageResource(if (forbid) R.drawable.W else R.drawable.X)
    }


    /**
     * 设置用户信息区域是否显示
     *
     * @param visible 显示
     */
    override fun setShowInfoView(visible: Boolean) {
        ViewUtil.setVisible(visible, binding?.infoContainer)
    }

    fun setShowStarCount(show: Boolean) {
        ViewUtil.setVisibleAll(show, binding?.vgStar, binding?.imvStar, binding?.tvStarCount)
    }

    fun setStarCount(starCount: Int) {
        binding?.tvStarCount?.setText(starCount.toString())
    }

    /**
     * Reads corner radius, border color and border width from JSON and applies them through
     * setUserViewStyle; a null object changes nothing.
     */
    fun setStyleInfo(context: Context?, styleInfo: JSONObject?) {
        if (styleInfo == null) {
            return
        }

        // Without the key, the radius defaults to 10 dp. Border width defaults
        // to 2 dp.
        var cornerRadius = styleInfo.optInt("cornerRadius", DEFAULT_VIDEO_CORNER_DP)
        var borderColor = Color.parseColor("#2C9EEC")
        if (styleInfo.has("borderColor")) {
            // OR-ing in 0xFF000000 forces full alpha, so a JSON value of 0x00FF00 becomes opaque
            // 0xFF00FF00.
            borderColor = 0xFF000000.toInt() or styleInfo.optInt("borderColor")
        }
        var borderWidth = AndroidPlatformUtil.dpToPx(2f, context)
        if (styleInfo.has("borderWidth")) {
            // A JSON width is used as given without dp conversion, while the default is 2 dp
            // converted to pixels with the passed context.
            borderWidth = styleInfo.optInt("borderWidth")
        }

        setUserViewStyle(UserViewStyle(borderColor, borderWidth, cornerRadius))
    }

    /**
     * A null view is ignored; otherwise the view is stored and handed to the drag view, whose
     * hasVideoView check gates the position moves in updateVideoState.
     */
    override fun setUpVideoView(videoView: View?) {
        videoView?.let {
            this.videoView = it
            // 注册到拖拽view中
            classRoomDragView?.setVideoView(it)
        }
    }

    /**
     * Name text and the star group are set only for members without role 2; checkUserInfo then
     * re-applies the hiding rules for the new member.
     */
    override fun setUserInfo(user: MemberInfo) {
        super.setUserInfo(user)
        setUserAvatar(user.avatarUrl())

        if (!user.hasRole(2)) {
            binding?.tvUserName?.setText(user.showName())
            binding?.vgStar?.setVisibility(View.VISIBLE)
        }
        checkUserInfo()
    }

    /**
     * 设置用户显示相关的View：用户名
     */
    fun setUserNameVisibility(visible: Boolean) {
        // Resets the text to the member's show name, replacing any text set by setCountry or
        // setUserNickName.
        binding?.tvUserName?.setText(getUserInfo()?.showName())
        ViewUtil.setVisible(visible, binding?.tvUserName)
    }

    fun setUserNickName(nickName: CharSequence?) {
        binding?.tvUserName?.setText(nickName)
    }

    /**
     * The style's borderRadius is converted from dp to pixels for both the avatar container and
     * the drag view's original corner, and the drag view is then re-laid out.
     */
    override fun setUserViewStyle(style: UserViewStyle?) {
        super.setUserViewStyle(style)
        avatarContainer?.let {
            if (style != null) {
                it.setCornerSize(AndroidPlatformUtil.dpToPxFloat(style.borderRadius, context).toInt())
            }
        }

        classRoomDragView?.let {
            // style is force-unwrapped here, so a null style throws when a drag view is attached.
            it.setOriginCornerSize(AndroidPlatformUtil.dpToPxFloat(style!!.borderRadius, context).toInt())
        }
        classRoomDragView?.restoreLayout()
    }

    /**
     * Ignored unless sound levels are enabled. The icon change is posted to the main dispatcher,
     * so callers may be on any thread; a level outside 0 to 3 leaves the icon unchanged.
     */
    fun setVoiceLevel(@IntRange(from = 0L, to = 3L) level: Int) {
        if (!supportSoundLevel) return
        CoroutineScope(Dispatchers.Main).launch {
            when (level) {
                0 -> binding?.ivVoiceLevel?.setImageResource(R.drawable.a0)
                1 -> binding?.ivVoiceLevel?.setImageResource(R.drawable.b0)
                2 -> binding?.ivVoiceLevel?.setImageResource(R.drawable.c0)
                3 -> binding?.ivVoiceLevel?.setImageResource(R.drawable.d0)
            }
        }
    }

    fun showLoadingView(show: Boolean) {
        showLoadingView = show
    }

    /**
     * Makes the icon visible on every call when the layout has one. good and bad get their own
     * drawables, and null or any other status uses the third.
     */
    fun showSdkNetworkStatus(status: NetWorkStatus?) {
        if (null != binding?.ivNetworkStatus) {
            binding?.ivNetworkStatus?.setVisibility(View.VISIBLE)
            when (status) {
                NetWorkStatus.good -> binding?.ivNetworkStatus?.setImageResource(R.drawable.f0)
                NetWorkStatus.bad -> binding?.ivNetworkStatus?.setImageResource(R.drawable.e0)
                else -> binding?.ivNetworkStatus?.setImageResource(R.drawable.g0)
            }
        }
    }

    /**
     * The click callback is bound even when the view is hidden; a null callback makes clicks do
     * nothing.
     */
    fun showVirtualBackground(show: Boolean, callback: (() -> Unit)?) {
        binding?.tvVirtualBackground?.visibility = if (show) View.VISIBLE else View.GONE
        binding?.tvVirtualBackground?.setOnClickListener {
            callback?.invoke()
        }
    }

    /**
     * Does nothing when the layout has no star group.
     */
    fun startAnimation() {
        binding?.vgStar?.let {
            AnimationUtil.startAnimation(context, it)
        }
    }

    /**
     * 开始拖拽使用外部的拖拽view
     */
    fun startDragVideoView() {
        // updateVideoState calls the same finishDrag when a position arrives and the drag view is
        // not expanded.
        classRoomDragView?.finishDrag()
    }

    /**
     * Shows the loading image and spins it at a constant rate; it touches views, so it is meant
     * for the main thread, as when updateVideoState calls it.
     */
    fun startLoadingAnimation() {
        ViewUtil.setVisible(true, binding?.imvLoading)
        val animation = AnimationUtils.loadAnimation(context, R.anim.m)
        val lin = LinearInterpolator()
        animation.interpolator = lin
        binding?.imvLoading?.startAnimation(animation)
    }

    fun stopLoadingAnimation() {
        // Off the main thread, the call reposts itself so the flag and the views change on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            isFirstFrameReceived = true
            binding?.imvLoading?.clearAnimation()
            ViewUtil.setVisible(false, binding?.imvLoading)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                stopLoadingAnimation()
            }
        }
    }

    /**
     * Applies new geometry and corner radius without updating the stored fields or the drag view's
     * original bounds, so restoreOriginLocation still returns to the setLocationInfo values.
     * Nothing happens if either argument is null.
     */
    fun updateLocationInfoScale(location: JSONObject?, style: UserViewStyle?) {
        if (location == null || style == null) {
            return
        }
        val width = location.optInt("width")
        val height = location.optInt("height")
        val leftMargin = location.optInt("left")
        val topMargin = location.optInt("top")
        setScale(width, height, leftMargin, topMargin)

        avatarContainer?.let {
            it.setCornerSize(AndroidPlatformUtil.dpToPxFloat(style.borderRadius, context).toInt())
        }

        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        avatarContainer?.layoutParams = params

        // The drag view gets the params directly here, unlike setLocationInfo, which sets original
        // bounds and calls restoreLayout.
        val newParams = FrameLayout.LayoutParams(width, height)
        newParams.leftMargin = leftMargin
        newParams.topMargin = topMargin
        classRoomDragView?.layoutParams = newParams
        // 更新拖拽view的圆角
        classRoomDragView?.applyCornerSize(AndroidPlatformUtil.dpToPxFloat(style.borderRadius, context).toInt())

    }

    /**
     * Applies one JSON state snapshot to every indicator. Off the main thread, the call reposts
     * itself unchanged; a null snapshot is ignored after that check.
     */
    fun updateVideoState(info: JSONObject?, dragAreaInfo: DragAreaInfo, lessonInfo: LessonInfo?, isPlayBack: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (info == null) {
                return
            }
            userOnLine = info.optBoolean("online")
            val color = info.optInt("color")
            val starcn = info.optInt("starcn")
            // Only videoStatus 1 means video on; a missing key reads as 0.
            val videoShow = info.optInt("videoStatus") == 1
            val showBackground = info.optBoolean("background")

            val showMicSwitch = info.optBoolean("closeAudio")
            val closePaintbrush = info.optBoolean("closePaintbrush")
            val hideStar = info.optBoolean("hideStar")
            val errorMsg = info.optString("errorMsg")
            val autoCloseMsg = info.optString("autoOpenMsg")
            val tip = info.optString("tip")
            val nextLessonTip = info.optString("nextLessonTip")
            val position = info.optJSONObject("position")

            //画面遮罩
            var showOfflineMask = !userOnLine || !TextUtils.isEmpty(tip)
            ViewUtil.setVisible(showOfflineMask, binding?.vOfflineMask)

            //视频显示（离线不显示）
            ViewUtil.setVisible(videoShow && userOnLine, videoView)
            // Assigns through setShowVideo, which stores the value in mShowVideo.
            showVideo = videoShow && userOnLine
            //加载动画
            val showLoading = getUserInfo()?.let {
                it.id() != AccountHelper.getAccount().userId
            } ?: false
            // Starts the spinner only for another member's visible video, only once, only before
            // the first frame, and only when showLoadingView(true) was called.
            if (showVideo && showLoading && !isAnimationLoaded && !isFirstFrameReceived && showLoadingView) {
                isAnimationLoaded = true
                startLoadingAnimation()
            }
            // record video property
            recordVideoViewState(showVideo)
            //麦克风开关
            val showYellowMicSwitch = AppInstanceHelper.isServerApp() && isServer && showMicSwitch
            ViewUtil.setVisible(showYellowMicSwitch, binding?.imvMicSwitch)
            //话筒开关
            val showCloseMic = AppInstanceHelper.isServerApp() && !isServer && showMicSwitch
            binding?.imvAudioClose?.setImageResource(if (showCloseMic) R.drawable.U else R.drawable.V)
            //星条控制
            val showStar = AppInstanceHelper.isServerApp() && !isServer && userOnLine
            ViewUtil.setVisible(showStar, binding?.vgStar)
            //画笔控制
            val showPainter = AppInstanceHelper.isServerApp() && !isServer && userOnLine
            if (showPainter) {
                if (closePaintbrush) {
                    binding?.imvPaintClose?.setImageResource(R.drawable.Y)
                } else {
                    binding?.imvPaintClose?.setImageResource(R.drawable.Z)
                }
            }
            ViewUtil.setVisible(showPainter, binding?.imvPaintClose)

            binding?.tvStarCount?.setText(starcn.toString())
            // hideStar controls the count and icon separately from vgStar, so vgStar can be
            // visible with both of them hidden.
            ViewUtil.setVisible(!hideStar, binding?.tvStarCount)
            ViewUtil.setVisible(!hideStar, binding?.imvStar)
            //倒计时
            val showCountDownTip = !TextUtils.isEmpty(nextLessonTip) || !TextUtils.isEmpty(autoCloseMsg)
            if (!TextUtils.isEmpty(autoCloseMsg)) {
                setCountDown(showCountDownTip, autoCloseMsg, R.color.O, R.color.b)
            } else if (!TextUtils.isEmpty(nextLessonTip)) {
                setCountDown(showCountDownTip, nextLessonTip, R.color.H, R.color.B)
            } else {
                setCountDown(showCountDownTip, "", R.color.M, R.color.M)
            }

            binding?.tvCenterTip?.setText(tip)
            ViewUtil.setVisible(!TextUtils.isEmpty(tip), binding?.tvCenterTip)


            //画布虚拟位置移动
            if (null != classRoomDragView && !BaseApp.isParentBuild() && position != null) {
                val percentX = position.optDouble("x")
                val percentY = position.optDouble("y")
                //位置为(0,0)
                if (0.0 == percentX && 0.0 == percentY) {
                    classRoomDragView?.collapse()
                } else {
                    //获取拖拽View
                    val dragView = classRoomDragView
                    // 拖拽view是否包含视频view
                    if (dragView != null && dragView.hasVideoView()) {
                        //进入拖拽模式
                        if (!dragView.isExpanded) {
                            dragView.finishDrag()
                        }

                        // Centers the drag view horizontally on the target point. Example: area
                        // left 100, width 1000, x 0.5, drag width 200 gives 100 + 500 - 100 = 500.
                        // For y: top 50, height 600, y 0.5, drag 300×200 gives 50 + 300 - (300 -
                        // 100) = 150.
                        val px = (dragAreaInfo.left + dragAreaInfo.width * percentX - (dragView.width shr 1)).toInt()
                        val py = (dragAreaInfo.top + dragAreaInfo.height * percentY - (dragView.height - (dragView.width shr 1))).toInt()
                        //居中开始划入
                        ClassroomUserViewAnimationUtil.startValueAnimator(dragView, px, py)
                    }
                }
            }
            // The change-level icon is updated only outside playback and only with lesson info.
            // Its image depends on isTrial, and it is shown only for non-server members with a
            // userLevel above 0 in a server app.
            if (!isPlayBack && null != lessonInfo) {
                //在线改级图标
                val showChangeLevel = AppInstanceHelper.isServerApp() && !isServer && lessonInfo.userLevel > 0
                if (lessonInfo.isTrial) {
                    binding?.imvChangeLevel?.setImageDrawable(ResourcesUtils.getDrawable(context, R.drawable.i0))
                } else {
                    binding?.imvChangeLevel?.setImageDrawable(ResourcesUtils.getDrawable(context, R.drawable.h0))
                }
                ViewUtil.setVisible(showChangeLevel, binding?.imvChangeLevel)
            }
            // Runs last so that, for video users and virtual teachers, the indicators shown above
            // are hidden again.
            checkUserInfo()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                updateVideoState(info, dragAreaInfo, lessonInfo, isPlayBack)
            }
        }
    }

    private fun runOnMain(run: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.invoke()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                run.invoke()
            }
        }
    }

    /**
     * Logs only for the logged-in account and only when visibility changes. A missing member uses
     * uid 0.
     */
    private fun recordVideoViewState(showVideo: Boolean) {
        val uid = getUserInfo()?.id() ?: 0L
        if (uid == AccountHelper.getAccount().userId && videoVisible != showVideo) {
            videoVisible = showVideo
            val param = Param()
            param.put("userId", uid)
            param.put("videoVisible", showVideo)
            param.put("videoValid", videoView != null)
            TKLog.event("videoViewState", param)
        }
    }

    /**
     * The first color id is applied to the text and the second to the background.
     */
    private fun setCountDown(show: Boolean, hintText: String, @ColorRes colorTextId: Int, @ColorRes colorViewId: Int) {
        binding?.tvCountDown?.setText(hintText)
        binding?.tvCountDown?.setBackgroundColor(
                ResourcesUtils.getColor(context, colorViewId))
        binding?.tvCountDown?.setTextColor(
                ResourcesUtils.getColor(context, colorTextId))
        ViewUtil.setVisible(show, binding?.tvCountDown)
    }

    /**
     * Scale is this view's width over 165 dp in pixels. Example: if 165 dp is 330 px, width 495
     * gives 1.5 and width 330 gives 1.0.
     */
    private fun setScale(width: Int, height: Int, leftMargin: Int, topMargin: Int) {
        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        layoutParams = params

        setZoomableViewScale(1f * width / AndroidPlatformUtil.dpToPx(165f, context))
    }

    /**
     * Holds, for each view, the values first passed to zoomBase; entries are never removed in this
     * class.
     */
    private val zoomBaseValues = mutableMapOf<View, IntArray>()

    private fun zoomBase(view: View, vararg current: Int): IntArray {
        // Later calls return the stored array and ignore the current values. Example: a first
        // right margin of 20 gives 30 at scale 1.5 and 40 at scale 2, not 60.
        return zoomBaseValues.getOrPut(view) { current }
    }

    //放大缩小样式元素信息
    private fun setZoomableViewScale(scale: Float) {
        // A scale strictly between 0.95 and 1.05 returns before any view changes, so sizes from an
        // earlier scaling call are kept.
        if (scale > 0.95 && scale < 1.05)
            return
        val lp: ViewGroup.LayoutParams?
        binding?.ivVoiceLevel?.scaleX = scale
        binding?.ivVoiceLevel?.scaleY = scale

        binding?.viewVoiceLevelBackground?.scaleX = scale
        binding?.viewVoiceLevelBackground?.scaleY = scale

        val voiceBg = binding?.viewVoiceLevelBackground
        lp = voiceBg?.layoutParams
        if (null != voiceBg && null != lp && lp is ViewGroup.MarginLayoutParams) {
            // Margins, paddings and child sizes are multiplied from the values first seen, so
            // scaling calls do not compound.
            lp.rightMargin = (zoomBase(voiceBg, lp.rightMargin)[0] * scale).toInt()
            binding?.viewVoiceLevelBackground?.setLayoutParams(lp)
        }

        binding?.ivNetworkStatus?.scaleX = scale
        binding?.ivNetworkStatus?.scaleY = scale

        // Text sizes come from fixed sp constants times the scale, so they do not compound either.
        binding?.tvUserName?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * scale)

        binding?.tvCountDown?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * scale)

        binding?.tvVirtualBackground?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * scale)
        binding?.tvVirtualBackground?.setHeight(AndroidPlatformUtil.dpToPx(24 * scale, context))
        binding?.tvVirtualBackground?.let {
            val base = zoomBase(it, it.paddingLeft, it.paddingRight)
            it.setPadding((base[0] * scale).toInt(), 0, (base[1] * scale).toInt(), 0)
        }

        binding?.imvChangeLevel?.scaleX = scale
        binding?.imvChangeLevel?.scaleY = scale

        binding?.vgStar?.scaleX = scale
        binding?.vgStar?.scaleY = scale
        binding?.vgStar?.let {
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                val lps = child.layoutParams as? ViewGroup.MarginLayoutParams

                // Each child stores its start margin, width and height on first use; a child whose
                // params are not margin params gets no base.
                val base = lps?.let { zoomBase(child, it.marginStart, it.width, it.height) }
                if (null != lps && null != base) {
                    lps.setMarginStart((base[0] * scale).toInt())
                }

                // Text children get only a new text size, and other children get a scaled width
                // and height.
                if (child is TextView) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 * scale)
                } else {
                    if (null != lps && null != base) {
                        lps.width = (base[1] * scale).toInt()
                        lps.height = (base[2] * scale).toInt()
                    }
                }
                child.layoutParams = lps
            }
        }
    }

    companion object {

        private const val DEFAULT_VIDEO_CORNER_DP = 10

        /**
         * 创建ClassRoomUserView，并绑定头像容器与拖拽view
         */
        fun create(context: Context, user: MemberInfo,
                   avatarContainer: CornerFrameLayout,
                   dragView: ClassRoomDragView, supportSoundLevel: Boolean = false): ClassRoomUserView {
            val userView = ClassRoomUserView(context, user)
            userView.supportSoundLevel = supportSoundLevel
            // 创建头像view
            val videoView = ImageView(context)
            videoView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // 在CornerFrameLayout中添加头像view
            avatarContainer.setCornerSize(DEFAULT_VIDEO_CORNER_DP)
            avatarContainer.addView(videoView)
            dragView.setOriginCornerSize(DEFAULT_VIDEO_CORNER_DP)
            userView.avatarView = videoView
            userView.avatarContainer = avatarContainer
            userView.classRoomDragView = dragView
            // 设置用户信息
            userView.setUserInfo(user)

            return userView
        }
    }

    /**
     * The binding for the layout chosen by inflate. It is null only before inflate runs, which is
     * why setUserInfo inside the member constructor updates no views.
     */
    internal var binding: ClassRoomUserViewBinding? = null

    /**
     * Written from the online key by updateVideoState and read by isUserOnLine.
     */
    private var userOnLine = false
    /**
     * Backing value for getShowVideo and setShowVideo.
     */
    private var mShowVideo = false

}
