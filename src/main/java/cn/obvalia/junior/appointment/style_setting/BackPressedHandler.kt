/*
 * Ignores the clicked value and hands the click to the activity's back-press dispatcher.
 */
package cn.obvalia.junior.appointment.style_setting

internal class BackPressedHandler(
    private val activity: FavouriteClassStyleSettingActivity
) : (Int) -> Unit {
    override fun invoke(clicked: Int) {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
