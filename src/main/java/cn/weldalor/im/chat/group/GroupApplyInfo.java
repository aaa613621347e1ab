/*
 * Chat-list entry for pending group join requests. It is pinned to the top and shows the group
 * avatar of the wrapped request.
 */
package cn.weldalor.im.chat.group;

import android.content.Context;

import cn.weldalor.im.R;
import cn.weldalor.im.chat.ChatInfo;

public class GroupApplyInfo extends ChatInfo {
    private final GroupApplyMessage applyMessage;

    public GroupApplyInfo(GroupApplyMessage message) {
        super(message);
        applyMessage = message;
        mTop = true;
    }

    @Override
    public String coverString() {
        return applyMessage.getGroup().getAvatar();
    }

    @Override
    public String name(Context context) {
        return context.getString(R.string.r);
    }

    @Override
    public void resetUnreadMessageCount() {
        // Instead of going to zero, the unread count is set to the number of requests the manager
        // currently holds.
        mUnreadMessageCount = GroupApplyMessageManager.getInstance()
                .getMessageList().size();
    }
}
