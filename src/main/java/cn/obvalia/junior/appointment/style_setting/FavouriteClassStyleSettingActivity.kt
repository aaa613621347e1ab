/*
 * Shows the class style preference settings screen, reached through the ARouter route declared on
 * the activity. `initViews` obtains the `ClassStyleViewModel`, and `onResume` asks it to reload
 * the styles. The Compose content collects the view model's `classStyles` state and draws it over
 * a vertical gradient. The current configuration's orientation picks either the landscape layout,
 * which has a navigation bar, or the portrait layout.
 */
package cn.obvalia.junior.appointment.style_setting

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.ShadowView
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * ARouter registers this activity under the path below, so callers open it by path rather than by
 * class.
 */
@Route(
    path = "/junior_appointment/favourite/setting/activity",
    name = "课堂氛围偏好设置"
)
class FavouriteClassStyleSettingActivity: RendaVelBaseComposeActivity() {
   /**
    * Assigned only in `initViews`; reading it before that has run throws
    * `UninitializedPropertyAccessException`.
    */
   lateinit var mViewModel: ClassStyleViewModel

    /**
     * Pill-shaped badge with a fixed height from dimens, a rounded tinted background and
     * horizontal padding, with white 17sp text centred inside.
     */
    @Composable
    fun HintTipBadge(modifier: Modifier = Modifier) {
        Box(
            modifier = modifier
                .height(dimensionResource(id = R.dimen.z))
                .background(
                    color = colorResource(id = R.color.h),
                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.j))
                )
                .padding(horizontal = dimensionResource(id = R.dimen.f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.a0),
                color = Color.White,
                fontSize = 17.sp
            )
        }
    }

    /**
     * Fills the screen with a `ConstraintLayout` and hands its scope, an empty lambda, the colour,
     * the activity and the list to `PortraitConstraintContent`, whose result is invoked to emit
     * the layout.
     */
    @Composable
    private fun PortraitContent(list: List<ClassStyle>, color: Color) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
        ) {
            PortraitConstraintContent(this, {}, color, this@FavouriteClassStyleSettingActivity, list).invoke()
        }
    }

    /**
     * Wraps `StyleCardContent` in a `ShadowView` that uses the same corner radius as the badge,
     * plus an elevation and a downward shadow offset.
     */
    @Composable
    fun StyleCard(list: List<ClassStyle>, modifier: Modifier) {
        ShadowView(
            modifier = modifier,
            color = colorResource(id = cn.obvalia.junior.appointment.R.color.b),
            elevation = dimensionResource(id = R.dimen.d),
            cornerRadius = dimensionResource(id = R.dimen.j),
            offsetY = dimensionResource(id = R.dimen.o)
        ) {
            StyleCardContent(list, this@FavouriteClassStyleSettingActivity).Content()
        }

    }

    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            // `collectAsState` with no initial value needs a `StateFlow`, so this starts from the
            // flow's current list and recomposes whenever a new one is emitted.
            val classStyles by mViewModel.classStyles.collectAsState()
            val color = colorResource(id = cn.obvalia.junior.appointment.R.color.l)
            // Any orientation other than landscape, including square or undefined, falls through
            // to the portrait layout below.
            val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                colorResource(id = cn.obvalia.junior.appointment.R.color.k),
                                colorResource(id = cn.obvalia.junior.appointment.R.color.i)
                            )
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                if (isLandscape) {
                    LandscapeContent(classStyles, color)
                } else {
                    PortraitContent(classStyles, color)
                }
            }
        }
    }

    @Composable
    private fun LandscapeContent(list: List<ClassStyle>, color: Color) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The back arrow goes through `onBackPressedDispatcher`, so any registered back
            // callbacks run before the default finish. The portrait path draws no bar here.
            NavigationBar(
                title = stringResource(id = R.string.b0),
                titleColor = color,
                showBack = true,
                backgroundColor = Color.Transparent,
            ) {
                onBackPressedDispatcher.onBackPressed()
            }

            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                LandscapeConstraintContent(
                    this,
                    {},
                    this@FavouriteClassStyleSettingActivity,
                    list,
                    color
                ).invoke()
            }
        }
    }

    override fun initViews() {
        // Passes both the application and the activity, so the view model instance comes from
        // `RendaVelViewModel.instance`, not a direct constructor.
        mViewModel =
            RendaVelViewModel.instance(application, this, ClassStyleViewModel::class.java, this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is fetched again after returning from another
        // screen, not only on first launch.
        mViewModel.getClassStyles()
    }

}
