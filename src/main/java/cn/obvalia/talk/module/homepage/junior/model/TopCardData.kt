/*
 * Holds top card texts, route and type; default is all-empty with cardType 0.
 */
package cn.obvalia.talk.module.homepage.junior.model

data class TopCardData(
    val title: String, val subTitle: CharSequence, val buttonText: String, val route: String,
    val cardType: Int
) {
    companion object {
        val default = TopCardData("", "", "", "", 0)
    }
}
