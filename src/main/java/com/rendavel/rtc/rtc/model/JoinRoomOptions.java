/*
 * An immutable value for one room join, filled through the nested Builder and copied field by
 * field into final fields. toString prints every field except the room key.
 */
package com.rendavel.rtc.rtc.model;

import androidx.annotation.NonNull;

/**
 * What an engine needs to join a room: the user, the room, the stream, the room key, whether to
 * preview before publishing and whether a failed audio focus request may be ignored.
 */
public class JoinRoomOptions {
    private final long userId;
    private final long roomId;
    private final String streamId;
    private final String roomKey;
    private final boolean preview;
    private final boolean ignoredFocus;

    /**
     * Values are copied when build runs, so later builder changes do not touch this object, and
     * one builder can build several options.
     */
    private JoinRoomOptions(Builder builder) {
        userId = builder.userId;
        roomId = builder.roomId;
        streamId = builder.streamId;
        roomKey = builder.roomKey;
        preview = builder.preview;
        ignoredFocus = builder.ignoredFocus;
    }

    public long getUserId() {
        return userId;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isIgnoredFocus() {
        return ignoredFocus;
    }

    @NonNull
    @Override
    public String toString() {
        return "JoinRoomOptions{userId=" + userId + ", roomId=" + roomId + ", streamId=" + streamId
                + ", preview=" + preview + ", ignoredFocus=" + ignoredFocus + "}";
    }

    /**
     * Each setter returns the builder for chaining; a setter called twice keeps the last value.
     */
    public static class Builder {
        private long userId;
        private long roomId;
        private String streamId;
        private String roomKey;
        private boolean preview;
        private boolean ignoredFocus;

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRoomId(long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        public Builder setRoomKey(String roomKey) {
            this.roomKey = roomKey;
            return this;
        }

        public Builder setPreview(boolean preview) {
            this.preview = preview;
            return this;
        }

        public Builder setIgnoredFocus(boolean ignoredFocus) {
            this.ignoredFocus = ignoredFocus;
            return this;
        }

        /**
         * No field is required or checked; an empty builder gives ids of 0, a null stream id and
         * key, and false flags.
         */
        public JoinRoomOptions build() {
            return new JoinRoomOptions(this);
        }
    }
}
