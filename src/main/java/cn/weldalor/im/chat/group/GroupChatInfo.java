/*
 * Chat-list entry for a group chat. Its name, avatar and VIP type are read from GroupManager's
 * cached Group for this chat id rather than stored in the entry.
 */
package cn.weldalor.im.chat.group;

import android.content.Context;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

public class GroupChatInfo extends ChatInfo {
    public GroupChatInfo(Context context, ChatMessage chatMessage) {
        super(context, chatMessage);
    }

    public GroupChatInfo(JSONObject jsonObject) {
        super(ChatType.kGroupChat, jsonObject);
    }

    public GroupChatInfo(Group group) {
        super(group);
    }


    @Override
    public String coverString() {
        Group group =  GroupManager.getInstance().getGroup(mId);
        // A dialog id of 0 marks group info that has not loaded yet. In that case a fetch is
        // requested and the current value is returned without waiting.
        if (group.getDialogId() == 0) {
            GroupManager.getInstance().requestGroupInfo(mId, false);
        }

        return group.getAvatar();
    }

    @Override
    public String name(Context context) {
        Group group =  GroupManager.getInstance().getGroup(mId);
        if (group.getDialogId() == 0) {
            GroupManager.getInstance().requestGroupInfo(mId, false);
        }

        return group.getName();
    }

    @Override
    public int vipType() {
        Group group =  GroupManager.getInstance().getGroup(mId);
        // Until the group info arrives, the VIP type is reported as 0. It is also 0 when no member
        // info is cached for the group's uid.
        if (group.getDialogId() == 0) {
            GroupManager.getInstance().requestGroupInfo(mId, false);
            return 0;
        }
        MemberInfo info = MemberInfoManager.getInstance().getMemberInfo(group.getUid());

        if (info != null) {
            return info.vipType();
        }

        return 0;
    }
}
