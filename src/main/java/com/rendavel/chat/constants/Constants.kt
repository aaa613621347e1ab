/*
 * Shared string keys for the chat module: preference keys, a behavior-log name and analytics event
 * ids. The event ids are passed to UMAnalyticsHelper.onEvent, as GroupDiscoverActivity does.
 */
package com.rendavel.chat.constants

object Constants {
    //=================
    // 持久化存储
    //=================
    const val K_SHARE_PREFERENCE_KEY_FIRST_TAKE_NOTE_DRAFT = "note_draft"
    /**
     * The stored string reads "dialog" while the name says DIALOGUE; saved values are looked up by
     * the string, so changing it would hide flags that are already stored.
     */
    const val K_SHARE_PREFERENCE_KEY_HAS_CLICKED_DIALOGUE_PROMOTION = "has_clicked_dialog_promotion"

    //=================
    // 行为日志
    //=================
    const val BEHAVIOR_LOG_NAME_OPEN_APPOINTMENT_ASSISTANT = "open_appointment_assistant"

    //=================
    // 事件 id
    //=================
    const val EVENT_ID_START_DIALOG = "Dialogue_Page"
    /**
     * Shared by several actions, which are told apart by the label argument, such as page entry
     * and the create-group click.
     */
    const val EVENT_ID_MESSAGE = "message_tab"
    const val EVENT_ID_GROUP_CHAT = "s_chat_group_page"
    const val EVENT_ID_CLASSROOM = "Mini_Classroom"
    const val EVENT_ID_PREVIEW = "PreviewPage"
    const val EVENT_ID_PODCAST_COMMENT_C = "podcast_comment_customer"
    const val EVENT_ID_PODCAST_COMMENT_S = "podcast_comment_servicer"
    const val EVENT_ID_PODCAST_RECOMMEND = "podcast_recommend"
    const val EVENT_ID_TEACHER_HOMEPAGE = "teacher_homepage"
}
