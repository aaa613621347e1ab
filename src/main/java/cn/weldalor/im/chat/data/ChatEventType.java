package cn.weldalor.im.chat.data;

/**
 * Types of the chat events posted on EventBus (com.obvalia.utils.Event); the event's data is the
 * message or chat it is about.
 */
public enum ChatEventType {
    kMessageStatusUpdate,
    kMessageTranslation,
    kMessageAtMember,
    kTotalUnreadMsgCountUpdate,
    kSetTop,
    kReceiveClassRoomChatMessage,
    kRecvNewTextMessageInCall,
    kAppointmentMessage
}
