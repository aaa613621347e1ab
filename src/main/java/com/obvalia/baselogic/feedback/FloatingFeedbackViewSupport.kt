package com.obvalia.baselogic.feedback

/**
 * Activities that may carry the floating feedback icon (see FloatingFeedbackManager).
 */
interface FloatingFeedbackViewSupport {
    fun supportFloatingFeedbackView(): Boolean
}
