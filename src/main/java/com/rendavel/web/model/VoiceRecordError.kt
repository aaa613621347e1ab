package com.rendavel.web.model

/**
 * Why a voice recording could not start or stop: a code and its message.
 */
class VoiceRecordError(val code: Int, val message: String)
