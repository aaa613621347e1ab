/*
 * Acts as a texture-mode Zego video filter that sits between capture and the encoder. Zego
 * supplies a client through allocateAndStart, then delivers each frame's texture to
 * onProcessCallback. There the texture is optionally drawn by the face renderer, and the resulting
 * texture is handed back to the client. stopAndDeAllocate destroys that client, so frames are only
 * handled between start and stop. A one-shot flag reports the first frame's size to a listener,
 * and releaseRender clears it.
 */
package com.rendavel.rtc.zego.videoconsumer;

import android.graphics.SurfaceTexture;

import com.rendavel.face.entity.TextureDataType;
import com.rendavel.face.interfaces.IFaceRender;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.nio.ByteBuffer;

public class PfZegoVideoFilter extends ZegoVideoFilter {

    private boolean firstProcess = true;

    private Client client;

    private IFaceRender faceRender;

    private OnFirstLocalFrameCallback firstFrameCallback;

    private boolean firstFrameReported = false;

    public void releaseRender() {
        if (faceRender != null) {
            faceRender.destroyRender();
            faceRender = null;
        }
        // Clearing the flag lets the next processed frame report its size again after the renderer
        // is dropped.
        firstFrameReported = false;
    }

    @Override
    protected void allocateAndStart(Client client) {
        this.client = client;
        // Each start marks the next frame as first, so it skips rendered output.
        this.firstProcess = true;
    }

    public void setFaceRender(final IFaceRender faceRender) {
        this.faceRender = faceRender;
    }

    public void setFirstLocalFrameCallback(OnFirstLocalFrameCallback firstFrameCallback) {
        this.firstFrameCallback = firstFrameCallback;
    }

    @Override
    protected ByteBuffer getInputBuffer(int i) {
        return null;
    }

    @Override
    protected int dequeueInputBuffer(int i, int i1, int i2) {
        return 0;
    }

    @Override
    protected void queueInputBuffer(int i, int i1, int i2, int i3, long l) {

    }

    @Override
    protected SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    protected int supportBufferType() {
        return 32;
    }

    @Override
    protected void onProcessCallback(int textureID, int width, int height, long timestamp) {
        // On the first frame after start, the client receives the original texture; the renderer
        // still draws it, but its output texture is ignored.
        if (firstProcess) {
            client.onProcessCallback(textureID, width, height, timestamp);
            if(faceRender != null) {
                faceRender.onDrawFrameSingleInputTex(textureID, TextureDataType.COMMON_TEXTURE, width, height);
            }
            firstProcess = false;
        } else {
            // Falls back to the input texture when no renderer is set, so frames pass through
            // unchanged.
            int result = textureID;
            if(this.faceRender != null) {
                result = faceRender.onDrawFrameSingleInputTex(textureID, TextureDataType.COMMON_TEXTURE, width, height);
            }
            client.onProcessCallback(result, width, height, timestamp);
        }

        // allocateAndStart does not clear this flag, so a restart without releaseRender reports no
        // new first frame.
        if (!firstFrameReported && firstFrameCallback != null) {
            firstFrameCallback.onFirstLocalVideoFrame(width, height);
            firstFrameReported = true;
        }
    }

    @Override
    protected void stopAndDeAllocate() {
        client.destroy();
        client = null;
    }

    public interface OnFirstLocalFrameCallback {

        void onFirstLocalVideoFrame(final int width, final int height);
    }
}
