package com.obvalia.baselogic.constants

/**
 * Event types posted on EventBus (com.obvalia.utils.Event); senders and receivers compare them.
 */
enum class PicBookProductEvent {
    GetStudyInfoSuccess
}
