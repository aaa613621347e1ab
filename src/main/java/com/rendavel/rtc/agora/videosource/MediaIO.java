/*
 * Integer codes for the buffer kinds and pixel formats of frames passed to a video source; each
 * constant keeps its code in a package-visible value field.
 */
package com.rendavel.rtc.agora.videosource;

public class MediaIO {
    public enum BufferType {
        BYTE_BUFFER(1),
        BYTE_ARRAY(2),
        TEXTURE(3);

        final int value;

        BufferType(int value) {
            this.value = value;
        }
    }

    public enum PixelFormat {
        I420(1),
        NV21(3),
        RGBA(4),
        TEXTURE_2D(10),
        TEXTURE_OES(11);

        final int value;

        /**
         * Each constant carries a fixed code; the codes are not contiguous, so use value() and
         * never ordinal().
         */
        PixelFormat(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
