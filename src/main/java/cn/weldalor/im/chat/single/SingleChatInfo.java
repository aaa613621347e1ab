/*
 * Chat list entry for a one-to-one chat, built from a message, from stored JSON or from a
 * MemberInfo. Cover, name and VIP type are not kept on the entry: each call looks the peer up
 * again in MemberInfoManager by mId.
 */
package cn.weldalor.im.chat.single;

import android.content.Context;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

/**
 * One-to-one conversation entry; the chat id is the peer's user id, and name, cover and VIP type
 * are the peer's, from MemberInfoManager.
 */
public class SingleChatInfo extends ChatInfo {
    public SingleChatInfo(Context context, ChatMessage chatMessage) {
        super(context, chatMessage);
    }

    public SingleChatInfo(JSONObject jsonObject) {
        super(ChatType.kSingleChat, jsonObject);
    }

    public SingleChatInfo(MemberInfo member) {
        super(member);
        // Caching the member here lets peer() find it later, so the entry's accessors have data
        // without a separate fetch.
        MemberInfoManager.getInstance().cacheMemberInfo(member);
    }

    private MemberInfo peer() {
        return MemberInfoManager.getInstance().getMemberInfo(mId);
    }

    @Override
    public String coverString() {
        return peer().avatarUrl();
    }

    @Override
    public String name(Context context) {
        return peer().showName();
    }

    @Override
    public int vipType() {
        return peer().vipType();
    }
}
