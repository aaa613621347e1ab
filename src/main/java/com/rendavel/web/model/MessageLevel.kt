package com.rendavel.web.model

/**
 * Message levels for console messages originating from JavaScript.
 */
enum class MessageLevel {
    /**
     * Identifies a tip.
     */
    TIP,

    /**
     * Identifies a regular log message.
     */
    LOG,

    /**
     * Identifies a warning message.
     */
    WARNING,

    /**
     * Identifies an error message.
     */
    ERROR,

    /**
     * Identifies a debug message.
     */
    DEBUG
}
