package com.rendavel.face.interfaces

import android.graphics.Bitmap
import com.rendavel.face.entity.Effect
import com.rendavel.face.entity.TextureDataType

/**
 * 美颜渲染接口
 */
interface IFaceRender : IFaceControlListener {
    /**
     * 渲染纹理
     */
    fun onDrawFrameSingleInputTex(textureId: Int, type: TextureDataType, width: Int, height: Int): Int

    /**
     * 渲染NV21图像
     */
    fun drawNV21Frame(img: ByteArray, width: Int, height: Int): ByteArray
    /**
     * 渲染I420图像
     */
    fun drawI420Frame(img: ByteArray, width: Int, height: Int): ByteArray

    /**
     * 获取美颜日志文件路径
     */
    fun getLogFilePath(): String

    /**
     * 接收特效
     */
    fun onReceivedEffect(effect: Effect)

    /**
     * 设置 effect 选择监听器
     */
    fun setOnSelectEffect(onSelectEffect: IEffectSelectListener?)

    /**
     * 清除特效
     */
    fun clearEffect()

    /**
     * 暂停渲染
     */
    fun pauseRender()

    /**
     * 恢复渲染
     */
    fun resumeRender()

    /**
     * 销毁渲染引擎
     */
    fun destroyRender()

    /**
     * 设置错误回调
     */
    fun setOnSystemErrorListener(onSystemErrorListener: ISystemErrorListener?)

    /**
     * 设置日志回调
     */
    fun setFaceLogListener(faceLogListener: IFaceLogListener?)

    /**
     * 是否支持虚拟背景
     */
    fun supportVirtualBackground(): Boolean

    /**
     * 设置背景且开启虚拟背景
     */
    fun setVirtualBackground(bitmap: Bitmap?, width: Int, height: Int)

    /**
     * 设置追踪模型回调
     */
    fun setOnTrackingStatusChangedListener(onTrackingStatusChangedListener: ITrackingStatusChangedListener?)
}
