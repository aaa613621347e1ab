/*
 * Holds trial card content and status; visible() hides any card whose cardType is 900.
 */
package cn.obvalia.talk.module.homepage.junior.model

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
    val cardType: Int,
    val showFeedBack: Boolean,
    val feedBackRoute: String
) {
    fun visible(): Boolean = cardType != 900

    companion object {
        /**
         * Uses cardType 900, so the default card is never visible.
         */
        val default = TrialCardData("", "", "", "", 0, 0L, 0, 0L, "", 900, false, "")
    }
}
