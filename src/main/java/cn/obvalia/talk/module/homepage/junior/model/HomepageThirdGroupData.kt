package cn.obvalia.talk.module.homepage.junior.model

import androidx.annotation.DrawableRes

/**
 * One homepage third-group entry: a name, an image URL or drawable id (0 when unset), a click
 * action and a last-item flag.
 */
data class HomepageThirdGroupData (val name: String = "", val imageUrl: String = "",
                                    @DrawableRes val imageResource: Int = 0,
                                    val action: () -> Unit, val isLast: Boolean)
