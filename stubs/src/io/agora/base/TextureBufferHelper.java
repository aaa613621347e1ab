package io.agora.base;

import android.graphics.Matrix;

import java.util.concurrent.Callable;

import io.agora.base.internal.video.EglBase;

/**
 * Stand-in for the Agora SDK's TextureBufferHelper (no GL thread here): invoke runs the task on
 * the calling thread; no texture frames are made.
 */
public class TextureBufferHelper {
    public static TextureBufferHelper create(String threadName, EglBase.Context sharedContext) {
        return new TextureBufferHelper();
    }

    public <T> T invoke(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public VideoFrame.TextureBuffer wrapTextureBuffer(int width, int height, VideoFrame.TextureBuffer.Type type,
                                                      int textureId, Matrix transformMatrix) {
        return null;
    }

    public void dispose() {
    }
}
