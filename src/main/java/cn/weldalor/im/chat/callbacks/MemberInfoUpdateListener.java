/*
 * Callback with no arguments, fired when member info has been updated.
 */
package cn.weldalor.im.chat.callbacks;

public interface MemberInfoUpdateListener {
    void onMemberInfoUpdate();
}
