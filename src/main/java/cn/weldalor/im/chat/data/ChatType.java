/*
 * Enumerates chat kinds with their server codes, maps codes back to constants and names the
 * message table each kind uses.
 */
package cn.weldalor.im.chat.data;

import com.obvalia.utils.LogEx;

public enum ChatType {
    kUnknown(-1),
    kSingleChat(1),
    kGroupChat(2),
    kStuChat(10004),
    kMutexGroup(11),
    kDirectBroadcastGroup(21),
    kClassRoomGroup(22),
    kGroupControl(101),
    kGroupApply(1000),

    kNotice(-10001),
    kDependablePushMessage(10001);

    private final int value;
    ChatType(int value){
        this.value = value;
    }

    public static ChatType fromValue(int value){
        // Code 11 is treated as an ordinary group chat, so fromValue never returns kMutexGroup.
        if (value == ChatType.kMutexGroup.getValue()) {
            return ChatType.kGroupChat;
        }

        ChatType[] values = ChatType.values();
        for (ChatType type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Code 10002 has no constant of its own but is mapped to kDependablePushMessage alongside
        // 10001; other unmatched codes give kUnknown.
        if (value == 10002) {
            return kDependablePushMessage;
        }

        return ChatType.kUnknown;
    }

    public static boolean isSingleOrGroupChat(ChatType type){
        return type == ChatType.kSingleChat || type == ChatType.kGroupChat;
    }

    public String getTableName() {
        switch (this) {
            case kSingleChat:
                return "single_chat_msg";
            case kGroupChat:
                return "group_chat_msg";
            // These kinds have no message table and get an empty name; any kind not listed logs a
            // warning and gets a placeholder table name.
            case kGroupControl:
            case kNotice:
            case kDirectBroadcastGroup:
            case kClassRoomGroup:
                return "";
            default:
                LogEx.warn("unhandled chat type when getTableName: " + this);
                return "invalid_chat_msg";
        }
    }


    public int getValue() {
        return value;
    }
}
