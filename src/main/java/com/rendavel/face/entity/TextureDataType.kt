package com.rendavel.face.entity

/**
 * 纹理类型
 */
enum class TextureDataType(val type: Int) {
    /**
     * Each constant has a fixed int code in type, from 0 to 3.
     */
    COMMON_TEXTURE(0), //普通纹理
    EXTERNAL_OES_TEXTURE(1), //oes纹理
    NV21_TEXTURE(2), //nv21类型纹理
    I420_TEXTURE(3) //i420类型纹理
}
