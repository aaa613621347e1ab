/*
 * Declares a routable provider contract for creating a face-render engine, logging face-render
 * messages and getting a camera engine. Render setup has defaults: EGL context and thread creation
 * on, input rotation 270, and color and red levels 0.
 */
package com.rendavel.face.component

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.rendavel.face.interfaces.IFaceRender
import com.rendavel.video.capture.interfaces.CameraEngine

/**
 * 美颜引擎相关接口
 */
interface FaceRenderProvider : IProvider {
    /**
     * 创建并返回美颜引擎
     */
    fun getFaceRender(context: Context,
                      createEGLContext: Boolean = true,
                      createEGLThread: Boolean = true,
                      useFURender: Boolean = true,
                      inputImageRotation: Int = 270,
                      colorLevel: Float = 0f,
                      redLevel: Float = 0f): IFaceRender
    /**
     * 打印美颜相关日志
     */
    fun logMessage(msg: String)

    /**
     * Unlike getFaceRender, this method has no defaults, so every caller must pass preferCamera2
     * explicitly.
     */
    fun getFaceUnityCameraEngine(context: Context, preferCamera2: Boolean): CameraEngine

    override fun init(context: Context?) {
    }
}
