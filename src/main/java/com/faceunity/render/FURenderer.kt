/*
 * Applies face beauty, sticker effects and a virtual background to camera frames, which arrive as
 * I420 or NV21 byte buffers or as a texture, using the FaceUnity render and AI kits. Every draw
 * goes through withRenderAccess. It rejects input modes the options do not allow, locks the
 * renderer to the first accepted mode and runs the frame inside FaceUnityRuntimeCoordinator. SDK
 * registration and face model loading happen lazily on the first frames via initializeRender.
 * Effect changes are queued to a background handler thread that swaps props, and the virtual
 * background bitmap is cached so it can be reapplied after registration. Pause and destroy release
 * props, AI processors and the kit, then reset the input mode, so the next frame re-registers and
 * may pick a mode again.
 */
package com.faceunity.render

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.faceunity.BundleUtil
import com.faceunity.core.callback.OperateCallback
import com.faceunity.core.entity.FUBundleData
import com.faceunity.core.entity.FURenderInputData
import com.faceunity.core.enumeration.FUAITypeEnum
import com.faceunity.core.enumeration.FUExternalInputEnum
import com.faceunity.core.enumeration.FUInputBufferEnum
import com.faceunity.core.enumeration.FUPortraitSegmentationEnum
import com.faceunity.core.enumeration.FUTransformMatrixEnum
import com.faceunity.core.faceunity.FUAIKit
import com.faceunity.core.faceunity.FURenderKit
import com.faceunity.core.faceunity.FURenderManager
import com.faceunity.core.model.prop.Prop
import com.faceunity.core.model.prop.bgSegCustom.BgSegCustom
import com.faceunity.core.model.prop.sticker.FineSticker
import com.faceunity.core.utils.FULogger
import com.faceunity.core.utils.FileUtils
import com.faceunity.render.model.Constants
import com.faceunity.render.model.FaceUOption
import com.faceunity.render.model.SdkConfig
import com.faceunity.render.source.FaceBeautySource
import com.faceunity.runtime.FaceUnityInputMode
import com.faceunity.runtime.FaceUnityRuntimeCoordinator
import com.faceunity.utils.FuDeviceUtils
import com.faceunity.wrapper.faceunity
import com.rendavel.face.entity.Effect
import com.rendavel.face.entity.EffectType
import com.rendavel.face.entity.TextureDataType
import com.rendavel.face.interfaces.IEffectSelectListener
import com.rendavel.face.interfaces.IFaceLogListener
import com.rendavel.face.interfaces.IFaceRender
import com.rendavel.face.interfaces.ISystemErrorListener
import com.rendavel.face.interfaces.ITrackingStatusChangedListener
import com.obvalia.utils.storage.AppStoragePaths

/**
 * When mFaceUOption.enable is false no handler thread is created, initializeRender returns false
 * and every draw method hands back its input unchanged.
 */
class FURenderer(private val mContext: Context, private val mFaceUOption: FaceUOption
) : IFaceRender {
    /**
     * These flags are companion state, so every FURenderer in the process shares one registration
     * status and one pair of failure counters; releaseRuntimeState resets them.
     */
    companion object {
        /**
         * Message code whose obj is the Effect to load; createItem drops any pending one first, so
         * only the newest selection is loaded.
         */
        const val HANDLE_CREATE_ITEM = 1

        /**
         * 设置美颜参数
         */
        const val HANDLE_CREATE_BEAUTY_ITEM = 2

        /**
         * 标记是否成功加载AI模型
         */
        @Volatile
        private var aiModelInit = false

        /**
         * 初始化失败次数
         */
        @Volatile
        private var initCount = 0

        /**
         * 记录faceunity模型是否初始化
         */
        @Volatile
        private var isFuInit = false

        /**
         * 加载AI模型失败次数
         */
        @Volatile
        private var aiModelCount = 0
    }

    /**
     * FLEXIBLE is chosen when createEGLThread is set and accepts buffer or texture frames.
     * BUFFER_ONLY makes isInputModeAllowed reject texture frames, and it also disables async
     * texture mode at registration.
     */
    private enum class PreferredInputMode {
        FLEXIBLE,
        BUFFER_ONLY,
    }

    /**
     * Key passed to the coordinator on every frame access and lifecycle notification for this
     * instance.
     */
    private val rendererId = System.identityHashCode(this)
    private val preferredInputMode = if (mFaceUOption.createEGLThread) {
        PreferredInputMode.FLEXIBLE
    } else {
        PreferredInputMode.BUFFER_ONLY
    }

    /**
     * The sticker currently in the prop container. loadItem replaces it in place, and release or
     * re-registration removes it and sets it to null.
     */
    private var latestProp: Prop? = null
    private var bgSegCustom: BgSegCustom? = null
    /**
     * A private copy of the last background set, owned and recycled by this class. A positive
     * width or height stored here overrides the bitmap's own size when the segment is created.
     */
    private var latestVirtualBackgroundBitmap: Bitmap? = null
    private var latestVirtualBackgroundWidth = 0
    private var latestVirtualBackgroundHeight = 0
    /**
     * Remembered so that after a re-registration, such as following pauseRender, the last effect
     * is queued again.
     */
    private var latestEffect: Effect = Effect.emptyEffect()

    /**
     * UNKNOWN until a frame is accepted. After that, frames in any other mode are skipped until
     * pause, resume or destroy resets it. It is volatile so writes made inside the coordinator are
     * visible to calls on other threads.
     */
    @Volatile
    private var currentInputMode = FaceUnityInputMode.UNKNOWN

    override fun setOnTrackingStatusChangedListener(onTrackingStatusChangedListener: ITrackingStatusChangedListener?) {
        mOnTrackingStatusChangedListener = onTrackingStatusChangedListener
    }

    private var mOnTrackingStatusChangedListener: ITrackingStatusChangedListener? = null
    override fun setOnSystemErrorListener(onSystemErrorListener: ISystemErrorListener?) {
        mOnSystemErrorListener = onSystemErrorListener
    }

    private var mOnSystemErrorListener: ISystemErrorListener? = null

    /**
     * 记录人脸个数，用于识别人脸是否存在
     */
    private var mLatestFaceCount = 0

    /**
     * Tracking-status callbacks are posted here; destroyRender clears whatever is still pending.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * FaceUnity 渲染与AI接口
     */
    private val fuRenderKit: FURenderKit = FURenderKit.instance
    private val fuAiKit: FUAIKit = FUAIKit.instance

    /**
     * 传感器数据
     */
    private val mSensorManager: SensorManager by lazy {
        mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    private val mSensor: Sensor? by lazy {
        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }
    /**
     * Updated by the accelerometer listener and copied into each frame's render config as
     * deviceOrientation.
     */
    private var mDeviceOrientation = 90

    /**
     * Maps gravity to one of four orientations. For example, x=-5, y=2 gives |x|>3 and |x|>|y|,
     * and x is negative, so 180. If both axes are within ±3, as when the device lies flat, the
     * previous value is kept.
     */
    private val mSensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event!!.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                val x = event.values[0]
                val y = event.values[1]
                if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                    val newOrientation = if (Math.abs(x) > Math.abs(y)) {
                        if (x > 0) 0 else 180
                    } else {
                        if (y > 0) 90 else 270
                    }
                    if (newOrientation != mDeviceOrientation) {
                        mDeviceOrientation = newOrientation
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
    /**
     * Created only when enabled. All prop loading and beauty setup run on this thread, off the
     * render thread.
     */
    private var mFuItemHandlerThread: HandlerThread? = null
    private var mFuItemHandler: Handler? = null


    /**
     * DEVICE_LEVEL is computed once here and later drives virtual background support, segmentation
     * mode, landmark quality and async texture choice.
     */
    init {
        if (mFaceUOption.enable) {
            mFuItemHandlerThread = HandlerThread("FUItemHandlerThread")
            mFuItemHandlerThread!!.start()
            mFuItemHandler = FUItemHandler(mFuItemHandlerThread!!.looper)
            //日志配置
            val level = FULogger.LogLevel.ERROR
            FURenderManager.setKitDebug(level)
            FURenderManager.setCoreDebug(level)
            // 打开文件日志
            FURenderManager.openFileLog(logFilePath, 5000000, 5)
            // 根据机型性能获取设备等级
            SdkConfig.DEVICE_LEVEL = FuDeviceUtils.getDeviceLevel(true)
        }
    }

    /**
     * 渲染I420数据帧
     */
    override fun drawI420Frame(img: ByteArray, width: Int, height: Int): ByteArray {
        // Returns img unchanged when the mode is rejected or the SDK is not ready yet. Otherwise
        // it fires the tracking and error callbacks, renders with the camera rotation matrices and
        // returns a copy of the output buffer, falling back to img if the kit produced no image.
        return withRenderAccess(FaceUnityInputMode.BUFFER, img) {
            if (initializeRender()) {
                prepareDrawFrame(img, width, height, true)
                val input = FURenderInputData(width, height).apply {
                    imageBuffer = FURenderInputData.FUImageBuffer(FUInputBufferEnum.FU_FORMAT_I420_BUFFER, img)
                    renderConfig.apply {
                        externalInputType = FUExternalInputEnum.EXTERNAL_INPUT_TYPE_CAMERA
                        needBufferReturn = true
                        inputBufferMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        inputTextureMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        outputMatrix = FUTransformMatrixEnum.CCROT270
                        deviceOrientation = mDeviceOrientation
                        inputOrientation = mFaceUOption.imageOrientation
                    }
                }
                fuRenderKit.renderWithInput(input).image?.buffer?.copyOf() ?: img
            } else {
                img
            }
        }
    }

    /**
     * Same flow as drawI420Frame, but with the NV21 buffer format, and it tells tracking listeners
     * the frame is not I420.
     */
    override fun drawNV21Frame(img: ByteArray, width: Int, height: Int): ByteArray {
        return withRenderAccess(FaceUnityInputMode.BUFFER, img) {
            if (initializeRender()) {
                prepareDrawFrame(img, width, height, false)
                val input = FURenderInputData(width, height).apply {
                    imageBuffer = FURenderInputData.FUImageBuffer(FUInputBufferEnum.FU_FORMAT_NV21_BUFFER, img)
                    renderConfig.apply {
                        externalInputType = FUExternalInputEnum.EXTERNAL_INPUT_TYPE_CAMERA
                        needBufferReturn = true
                        inputBufferMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        inputTextureMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        outputMatrix = FUTransformMatrixEnum.CCROT270
                        deviceOrientation = mDeviceOrientation
                        inputOrientation = mFaceUOption.imageOrientation
                    }
                }
                fuRenderKit.renderWithInput(input).image?.buffer?.copyOf() ?: img
            } else {
                img
            }
        }
    }

    /**
     * faceunity美颜
     */
    override fun onDrawFrameSingleInputTex(textureId: Int, type: TextureDataType, width: Int, height: Int): Int {
        // Needs a positive texture id and size. needBufferReturn is not set, so the result is the
        // output texture id, or the input id when nothing is rendered. Tracking listeners receive
        // a null image for these frames.
        return withRenderAccess(FaceUnityInputMode.TEXTURE, textureId) {
            if (initializeRender() && textureId > 0 && width > 0 && height > 0) {
                prepareDrawFrame(null, width, height, false)
                val input = FURenderInputData(width, height).apply {
                    texture = FURenderInputData.FUTexture(Constants.getInputTextureType(type), textureId)
                    renderConfig.apply {
                        externalInputType = FUExternalInputEnum.EXTERNAL_INPUT_TYPE_CAMERA
                        inputBufferMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        inputTextureMatrix = FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL
                        outputMatrix = FUTransformMatrixEnum.CCROT270
                        deviceOrientation = mDeviceOrientation
                        inputOrientation = mFaceUOption.imageOrientation
                    }
                }
                fuRenderKit.renderWithInput(input).texture?.texId ?: textureId
            } else {
                textureId
            }
        }
    }

    /**
     * Read once in init to open the SDK file log.
     */
    override val logFilePath: String
        /**
         * faceunity日志文件路径
         */
        get() = AppStoragePaths.fileCacheRootDir() + "sdklogfiles/faceunitylogs"

    /**
     * 设置日志监听
     */
    override fun setFaceLogListener(faceLogListener: IFaceLogListener?) {
        BundleUtil.getInstance().setFaceLogListener(faceLogListener)
    }

    /**
     * 选中某个特效并通知监听者
     */
    override fun onEffectSelected(effectItemName: Effect) {
        // The listener is told synchronously, while the actual prop load still runs later on the
        // handler thread.
        log("render receive select effect : ${effectItemName.bundleName()}")
        latestEffect = effectItemName
        createItem(effectItemName)
        onSelectEffect?.onEffectPicked(effectItemName)
    }

    /**
     * Same as onEffectSelected but without notifying the select listener.
     */
    override fun onReceivedEffect(effect: Effect) {
        log("render receive teacher effect : ${effect.bundleName()}")
        latestEffect = effect
        createItem(effect)
    }

    private var onSelectEffect: IEffectSelectListener? = null

    override fun setOnSelectEffect(onSelectEffect: IEffectSelectListener?) {
        this.onSelectEffect = onSelectEffect
    }

    /**
     * Queues the empty effect, which makes loadItem remove the current sticker.
     */
    override fun clearEffect() {
        log("render clear effect")
        latestEffect = Effect.emptyEffect()
        createItem(latestEffect)
    }

    /**
     * Virtual background needs device level 2 or higher.
     */
    override fun supportVirtualBackground(): Boolean = mFaceUOption.enable && SdkConfig.DEVICE_LEVEL >= 2

    /**
     * The bitmap is cached before any render access, so a background set while the SDK is not
     * ready is still applied by restoreVirtualBackgroundIfNeeded after registration. With no mode
     * set yet, BUFFER is requested, and withRenderAccess then records BUFFER as the current mode.
     * A null bitmap removes segmentation.
     */
    override fun setVirtualBackground(bitmap: Bitmap?, width: Int, height: Int) {
        cacheVirtualBackground(bitmap, width, height)
        withRenderAccess(if (currentInputMode == FaceUnityInputMode.UNKNOWN) FaceUnityInputMode.BUFFER else currentInputMode, Unit) {
            if (initializeRender()) {
                applyVirtualBackgroundInternal(bitmap)
            }
        }
    }

    /**
     * Runtime state is released inside the coordinator before the handler thread is stopped. Once
     * mFuItemHandler is null, createItem and registration no longer queue anything.
     */
    override fun destroyRender() {
        FaceUnityRuntimeCoordinator.withRendererAccess(rendererId, currentInputMode, "destroyRender") {
            releaseRuntimeState("destroyRender")
            currentInputMode = FaceUnityInputMode.UNKNOWN
            FaceUnityRuntimeCoordinator.onRendererDestroyed(rendererId, "destroyRender")
        }
        mMainHandler.removeCallbacksAndMessages(null)
        mFuItemHandler?.removeCallbacksAndMessages(null)
        mFuItemHandler = null
        mFuItemHandlerThread?.quitSafely()
        mFuItemHandlerThread = null
        mOnTrackingStatusChangedListener = null
        mOnSystemErrorListener = null
        onSelectEffect = null
    }

    /**
     * Leaves isFuInit false, so the next accepted frame registers again and restores the latest
     * effect and background.
     */
    override fun pauseRender() {
        FaceUnityRuntimeCoordinator.withRendererAccess(rendererId, currentInputMode, "pauseRender") {
            releaseRuntimeState("pauseRender")
            currentInputMode = FaceUnityInputMode.UNKNOWN
            FaceUnityRuntimeCoordinator.onRendererPaused(rendererId, "pauseRender")
        }
    }

    /**
     * Does no SDK work itself; re-initialization happens lazily on the next frame.
     */
    override fun resumeRender() {
        currentInputMode = FaceUnityInputMode.UNKNOWN
        FaceUnityRuntimeCoordinator.onRendererResumed(rendererId, "resumeRender")
    }

    /**
     * 初始化SDK并加载人脸模型，返回SDK是否已初始化
     */
    private fun initializeRender(): Boolean {
        if (!mFaceUOption.enable) {
            return false
        }
        // Registration reports through codes. 200 means the SDK is ready and 201 means the face
        // processor is loaded. The method returns whatever isFuInit holds afterwards, so a frame
        // renders only once a success callback has set it.
        try {
            //未初始化且失败次数未超限时注册SDK
            if (!isFuInit && initCount <= 10) {
                val authByteArray = authpack.authBytes()
                FURenderManager.registerFURender(mContext, authByteArray, object : OperateCallback {
                    override fun onSuccess(code: Int, msg: String) {
                        when (code) {
                            200 -> {
                                //SDK初始化成功
                                isFuInit = faceunity.fuIsLibraryInit() == 1
                                log("setup success, isFuInit = $isFuInit")
                                log("sdk version = ${fuRenderKit.version}")
                                // Async texture mode with both multi-buffer flags off is used only
                                // for FLEXIBLE input on devices at level 1 or below. Every other
                                // case renders synchronously with the second flag on.
                                if (preferredInputMode == PreferredInputMode.FLEXIBLE
                                    && SdkConfig.DEVICE_LEVEL <= 1
                                ) {
                                    fuRenderKit.useTexAsync = true
                                    fuRenderKit.setUseMultiBuffer(false, false)
                                } else {
                                    fuRenderKit.useTexAsync = false
                                    fuRenderKit.setUseMultiBuffer(false, true)
                                }
                                mFuItemHandler?.sendEmptyMessage(HANDLE_CREATE_BEAUTY_ITEM)
                                //移除旧道具，重新加载最近选中的特效
                                latestProp?.let {
                                    fuRenderKit.propContainer.removeProp(it)
                                    latestProp = null
                                }
                                if (latestEffect.type != EffectType.EFFECT_TYPE_NONE) {
                                    mFuItemHandler?.sendMessage(mFuItemHandler!!.obtainMessage(HANDLE_CREATE_ITEM, latestEffect))
                                }

                                if (mFaceUOption.createEGLContext) {
                                    fuRenderKit.createEGLContext()
                                }
                                // The sensor is registered only on successful setup, and
                                // sensorRegistered lets releaseRuntimeState unregister it exactly
                                // once.
                                restoreVirtualBackgroundIfNeeded()
                                mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
                                sensorRegistered = true
                            }
                            // Tracks up to two faces. Landmark quality is 1 below device level 2
                            // and 2 otherwise, and small-face detection is on only above level 1.
                            201 -> {
                                aiModelInit = fuAiKit.isAIProcessorLoaded(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)
                                log("load face processor success = $aiModelInit")
                                fuAiKit.setMaxFaces(2)
                                fuAiKit.setTrackFaceAIType(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)
                                fuAiKit.faceProcessorSetFaceLandmarkQuality(if (SdkConfig.DEVICE_LEVEL < 2) 1 else 2)
                                fuAiKit.fuFaceProcessorSetDetectSmallFace(SdkConfig.DEVICE_LEVEL > 1)
                            }
                        }
                    }

                    // Failures are counted per kind, 10000 for registration and 10002 for the AI
                    // model, and logged only when a counter reaches ten.
                    override fun onFail(errCode: Int, errMsg: String) {
                        when (errCode) {
                            10000 -> {
                                ++initCount
                                if (initCount == 10) {
                                    log("setup failure, resultCode = $errCode")
                                }
                            }
                            10002 -> {
                                ++aiModelCount
                                if (!aiModelInit && aiModelCount == 10) {
                                    log("fuLoadAiModel failure")
                                }
                            }
                        }
                    }
                })
            }
            // Retried on every frame after setup until the face processor is loaded or more than
            // ten model failures are counted.
            if (!aiModelInit && isFuInit && aiModelCount <= 10) {
                log("start load face processor")
                fuAiKit.loadAIProcessor(SdkConfig.BUNDLE_AI_FACE, FUAITypeEnum.FUAITYPE_FACEPROCESSOR)
            }
        } catch (t: Throwable) {
            return false
        }
        return isFuInit
    }

    /**
     * 处理道具加载和美颜设置消息
     */
    inner class FUItemHandler(looper: Looper?) : Handler(looper!!) {

        /**
         * Runs on FUItemHandlerThread. Beauty is applied only after setup, and its failures are
         * swallowed so the thread keeps running.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                HANDLE_CREATE_ITEM -> {
                    // Both senders of HANDLE_CREATE_ITEM put an Effect in obj.
                    val faceUEffect = msg.obj as Effect
                    log("render message effect : ${faceUEffect.bundleName()}")
                    loadItem(faceUEffect)
                }

                HANDLE_CREATE_BEAUTY_ITEM -> {
                    try {
                        if (isFuInit) {
                            fuRenderKit.setFaceBeauty(FaceBeautySource.create(mFaceUOption.radLevel, mFaceUOption.colorLevel))
                        }
                    } catch (t: Throwable) {
                    }
                }
            }
        }
    }

    /**
     * For a non-null bitmap, the first call loads the human processor, in GPU mode at device level
     * 2 or higher and CPU mode otherwise, and adds the segmentation prop. Every call then uploads
     * RGBA pixels. For example, setVirtualBackground(bitmap 1280x720, 0, 0) uploads at 1280x720. A
     * null bitmap removes the segment and prop and releases the human processor.
     */
    private fun applyVirtualBackgroundInternal(virtualBackground: Bitmap?) {
        if (virtualBackground != null) {
            if (bgSegCustom == null) {
                //首次使用虚拟背景时加载人体分割模型和道具
                if (SdkConfig.DEVICE_LEVEL >= 2) {
                    fuAiKit.fuSetHumanSegMode(FUPortraitSegmentationEnum.MODE_SEG_GPU_COMMON)
                } else {
                    fuAiKit.fuSetHumanSegMode(FUPortraitSegmentationEnum.MODE_SEG_CPU_COMMON)
                }
                fuAiKit.loadAIProcessor(SdkConfig.BUNDLE_AI_HUMAN, FUAITypeEnum.FUAITYPE_HUMAN_PROCESSOR)
                bgSegCustom = BgSegCustom(FUBundleData(SdkConfig.BUNDLE_BG_SEG_CUSTOM, "bg_segment.bundle"))
                fuRenderKit.propContainer.addProp(bgSegCustom!!)
            }
            bgSegCustom?.createBgSegment(
                FileUtils.loadRgbaByteFromBitmap(virtualBackground),
                if (latestVirtualBackgroundWidth > 0) latestVirtualBackgroundWidth else virtualBackground.width,
                if (latestVirtualBackgroundHeight > 0) latestVirtualBackgroundHeight else virtualBackground.height
            )
            return
        }
        bgSegCustom?.let {
            it.removeBgSegment()
            fuRenderKit.propContainer.removeProp(it)
            fuAiKit.releaseAIProcessor(FUAITypeEnum.FUAITYPE_HUMAN_PROCESSOR)
        }
        bgSegCustom = null
    }

    /**
     * 绘制前回调人脸跟踪状态和系统错误
     */
    private fun prepareDrawFrame(img: ByteArray?, width: Int, height: Int, isYuv420Frame: Boolean) {
        // Nothing is reported before setup, since the AI kit has no tracking data yet.
        if (!mFaceUOption.enable || !isFuInit) return
        mOnTrackingStatusChangedListener?.let {
            // The face count is sampled on the render thread, but compared and stored on the main
            // thread, so mLatestFaceCount is only touched there. A callback fires when the count
            // changed, or when the listener does not tie status to faces, and only if it asks for
            // changes. Every branch stores the new count. The image is copied so the listener gets
            // its own array.
            val faceCount = fuAiKit.isTracking()
            mMainHandler.post {
                if (mLatestFaceCount != faceCount || !it.trackingStatusWithFace()) {
                    if (it.needTrackingStatusChange()) {
                        mLatestFaceCount = faceCount
                        it.onTrackingStatusChanged(faceCount, img?.copyOf(), width, height, isYuv420Frame)
                    } else {
                        mLatestFaceCount = faceCount
                    }
                } else {
                    mLatestFaceCount = faceCount
                }
            }
        }
        mOnSystemErrorListener?.let {
            // Polled every frame and reported on the calling thread whenever nonzero, so the same
            // error can repeat each frame.
            val sysErrCode = faceunity.fuGetSystemError()
            if (sysErrCode != 0) {
                it.onSystemError(sysErrCode, faceunity.fuGetSystemErrorString(sysErrCode))
            }
        }
    }

    /**
     * Runs on the handler thread. The bundle path is the bundle dir plus bundleName. replaceProp
     * keeps at most one sticker in the container. On failure the error is logged and latestProp
     * keeps its old value.
     */
    private fun loadItem(faceUEffect: Effect) {
        try {
            if (isFuInit && mFaceUOption.enable) {//切换为空道具时销毁旧道具，否则替换或添加新道具
                if (faceUEffect.type == EffectType.EFFECT_TYPE_NONE) {
                    log("render load empty effect")
                    latestProp?.let {
                        fuRenderKit.propContainer.removeProp(it)
                        latestProp = null
                    }
                } else {
                    log("render load effect : ${faceUEffect.bundleName()}")
                    val sticker = FineSticker(FUBundleData(BundleUtil.getInstance().getBundleDir() + faceUEffect.bundleName(), faceUEffect.bundleName()))
                    latestProp?.let {
                        fuRenderKit.propContainer.replaceProp(it, sticker)
                    } ?: run {
                        fuRenderKit.propContainer.addProp(sticker)
                    }
                    latestProp = sticker
                }
            }
        } catch (t: Throwable) {
            log("render load effect failure : ${faceUEffect.bundleName()}, ${t.message}")
        }
    }

    private fun log(msg: String) {
        BundleUtil.getInstance().log(msg)
    }

    /**
     * Recycles the previous copy unless the caller passed that same object. It then stores an
     * immutable copy, using ARGB_8888 when the bitmap has no config. A null bitmap clears the
     * cache. The sizes are stored either way.
     */
    private fun cacheVirtualBackground(virtualBackground: Bitmap?, width: Int, height: Int) {
        latestVirtualBackgroundBitmap?.let {
            if (it !== virtualBackground) {
                it.recycle()
            }
        }
        latestVirtualBackgroundBitmap = virtualBackground?.copy(
            virtualBackground.config ?: Bitmap.Config.ARGB_8888,
            false,
        )
        latestVirtualBackgroundWidth = width
        latestVirtualBackgroundHeight = height
    }

    private var sensorRegistered = false

    /**
     * Removing pending HANDLE_CREATE_ITEM messages collapses rapid selections into the latest one.
     */
    private fun createItem(item: Effect) {
        mFuItemHandler?.removeMessages(FURenderer.HANDLE_CREATE_ITEM)
        mFuItemHandler?.sendMessage(
            mFuItemHandler!!.obtainMessage(
                FURenderer.HANDLE_CREATE_ITEM,
                item
            )
        )
    }

    private fun isInputModeAllowed(requestedMode: FaceUnityInputMode): Boolean {
        return when (preferredInputMode) {
            PreferredInputMode.FLEXIBLE -> true
            PreferredInputMode.BUFFER_ONLY -> requestedMode == FaceUnityInputMode.BUFFER
        }
    }

    /**
     * For example, in FLEXIBLE mode a first texture frame sets currentInputMode to TEXTURE. A
     * following NV21 frame is then logged and returned unchanged until the mode is reset. The mode
     * is recorded inside the coordinator call, just before the action runs.
     */
    private fun <T> withRenderAccess(
        requestedMode: FaceUnityInputMode,
        fallback: T,
        action: () -> T,
    ): T {
        if (!isInputModeAllowed(requestedMode)) {
            log(
                "skip render frame: preferred=$preferredInputMode current=$currentInputMode request=$requestedMode"
            )
            return fallback
        }
        if (currentInputMode != FaceUnityInputMode.UNKNOWN && currentInputMode != requestedMode) {
            log(
                "skip render frame: mixed input mode current=$currentInputMode request=$requestedMode"
            )
            return fallback
        }
        return FaceUnityRuntimeCoordinator.withRendererAccess(rendererId, requestedMode, "renderFrame:$requestedMode") {
            currentInputMode = requestedMode
            action()
        }
    }

    /**
     * Called after registration succeeds, so a cached background survives pause and
     * re-registration.
     */
    private fun restoreVirtualBackgroundIfNeeded() {
        val virtualBackground = latestVirtualBackgroundBitmap ?: return
        applyVirtualBackgroundInternal(virtualBackground)
    }

    /**
     * Skips SDK teardown when never initialized. The order is EGL context, sticker, segmentation
     * prop, human processor, face processor and then the kit itself. aiModelCount is reset only
     * when the face processor had loaded.
     */
    private fun releaseRuntimeState(reason: String) {
        if (isFuInit && mFaceUOption.enable) {
            if (mFaceUOption.createEGLContext) {
                fuRenderKit.releaseEGLContext()
            }
            latestProp?.let {
                fuRenderKit.propContainer.removeProp(it)
                latestProp = null
            }
            bgSegCustom?.let {
                it.removeBgSegment()
                fuRenderKit.propContainer.removeProp(it)
            }
            bgSegCustom = null
            fuAiKit.releaseAIProcessor(FUAITypeEnum.FUAITYPE_HUMAN_PROCESSOR)
            if (aiModelInit) {
                aiModelCount = 0
                fuAiKit.releaseAIProcessor(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)
                aiModelInit = fuAiKit.isAIProcessorLoaded(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)
                log("release face processor success = $aiModelInit")
            }
            // Resetting initCount and isFuInit lets the next initializeRender register from
            // scratch.
            fuRenderKit.release()
            initCount = 0
            isFuInit = false
            log("$reason isFuInit = $isFuInit")
        }
        // Done even when the SDK was not initialized, so a registered listener is always removed.
        if (sensorRegistered) {
            try {
                mSensorManager.unregisterListener(mSensorEventListener)
            } catch (t: Throwable) {
            }
            sensorRegistered = false
        }
    }
}
