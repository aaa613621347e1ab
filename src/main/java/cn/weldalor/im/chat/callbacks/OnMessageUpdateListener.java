package cn.weldalor.im.chat.callbacks;

/**
 * Told that a message list changed; timestamp is when the change was announced, in ms.
 */
public interface OnMessageUpdateListener {
    void onMessageUpdated(long timestamp);
}
