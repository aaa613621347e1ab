package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Zego SDK's external video filter: the SDK hands each captured frame to the filter, which hands
 * the processed frame back to its client. No frames are captured here, so nothing calls a filter.
 */
public abstract class ZegoVideoFilter {
    public interface Client {
        void onProcessCallback(int textureId, int width, int height, long timestampNs);

        void destroy();
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int supportBufferType();

    protected abstract int dequeueInputBuffer(int width, int height, int stride);

    protected abstract ByteBuffer getInputBuffer(int index);

    protected abstract void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestampNs);

    protected abstract SurfaceTexture getSurfaceTexture();

    protected abstract void onProcessCallback(int textureId, int width, int height, long timestampNs);
}
