package com.rendavel.customer.tial

/**
 * The trial-class card on the home tab, as the class-card reply gives it. Times are Unix seconds;
 * status 200 means the class (or the application) has a time. Card types 100 and 900 show no card.
 */
data class TrialCardData(
    val title: String,
    val buttonText: String,
    val buttonColor: String,
    val background: String,
    val classStatus: Int,
    val classStamp: Long,
    val applyStatus: Int,
    val applyStamp: Long,
    val route: String,
    @TrialCardType val cardType: Int,
    val showFeedback: Boolean,
    val feedbackRoute: String,
    val feedbackStatus: Int,
    val feedbackTitle: String?,
    val feedbackImage: String?,
    val cardflows: ArrayList<CardFlows>?
) {
    companion object {
        /** The card before any reply: type 900, which shows no card. */
        @JvmStatic
        fun getDefault(): TrialCardData =
            TrialCardData("", "", "", "", 0, 0L, 0, 0L, "", 900, false, "", 0, null, null, null)
    }
}
