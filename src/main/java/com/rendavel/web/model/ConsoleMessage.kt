package com.rendavel.web.model

/**
 * Describes a JavaScript console message that came from a [WebView].
 */
data class ConsoleMessage(
    /**
     * Returns the message text.
     */
    val message: String,
    /**
     * Returns the ID of the sourceId that generated this message.
     */
    val sourceId: String,
    /**
     * Returns the line number in the sourceId that generated this message.
     */
    val lineNumber: Int,
    /**
     * Returns the [MessageLevel].
     */
    val level: MessageLevel
)
