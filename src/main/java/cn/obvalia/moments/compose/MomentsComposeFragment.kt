/*
 * Builds the moments home screen as a routed Compose fragment with a top strip, a two-tab pager
 * for recommended and followed moments, and an add button that opens a creation dialog. Each tab
 * draws its screen from a lazily created list view model. Both view models are refreshed once when
 * the content enters composition. After the base view setup, a floating advertisement is requested
 * if the app-wide flag allows it.
 */
package cn.obvalia.moments.compose

import android.content.Intent

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import cn.obvalia.moments.R
import cn.obvalia.moments.compose.screen.FollowedMomentsScreen
import cn.obvalia.moments.compose.screen.RecommendMomentsScreen
import cn.obvalia.moments.compose.viewmodel.MomentFollowedListViewModel
import cn.obvalia.moments.compose.viewmodel.MomentRecommendListViewModel
import cn.obvalia.moments.dialog.AddMomentsTipsPodCastDlg

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.databinding.ComposeFragmentSampleBinding
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.getNavigationBarHeight
import com.obvalia.compose.widget.pageindicator.PageIndicator
import com.google.accompanist.pager.ExperimentalPagerApi
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper

/**
 * Registered with ARouter under this path, so other modules can build and navigate to this
 * fragment by string.
 */
@Route(path = "/moments/main/fragmentnew")
class MomentsComposeFragment : RendaVelBaseComposeFragment<ComposeFragmentSampleBinding>() {

    /**
     * Request codes passed to AddMomentsTipsPodCastDlg, one for the podcast flow and one for the
     * moments flow.
     */
    companion object {
        //创建播客请求码
        private const val K_REQUEST_CODE_CREATE_PODCAST = 1000
        //创建动态请求码
        private const val K_REQUEST_CODE_CREATE_MOMENTS = 1001
    }

    //推荐列表ViewModel
    internal val recommendListViewModel by lazy {
        // Created on first access, which happens during composition. The hosting activity is
        // passed as both owner arguments. If getActivity() returns null at that moment, the
        // fragment itself is used instead.
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            getActivity() ?: this,
            MomentRecommendListViewModel::class.java,
            getActivity() ?: this,
        )
    }

    //关注列表ViewModel
    internal val followedListViewModel by lazy {
        // Built the same way as the recommend view model, only with MomentFollowedListViewModel as
        // the class.
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            getActivity() ?: this,
            MomentFollowedListViewModel::class.java,
            getActivity() ?: this,
        )
    }

    /**
     *加载广告
     */
    private fun loadFloatingAdvertise() {
        // Nothing is shown when the flag is off or the fragment has no context. The service is
        // looked up by route path, and the safe cast leaves it null, so nothing is shown, if the
        // route yields no AdvertiseService.
        if (AppInstanceHelper.getInstance().isFloatingAdvertiseEnabled()) {
            context?.let {
                val advertiseService =
                    ARouter.getInstance().build("/advertise/service/getposter")
                        .navigation() as? AdvertiseService
                advertiseService?.apply {
                    // The floating view config is built from the non-null context captured by let,
                    // and this fragment is passed as the host.
                    showFloatingAdvertise(this@MomentsComposeFragment, 3001, FloatingViewConfig.Builder(it).build())
                }
            }
        }
    }

    /**
     * 点击创建动态
     */
    private fun clickAddMoments() {
        // Does nothing when the fragment is not attached to an activity. The dialog gets the
        // activity and both request codes from the companion.
        activity?.let {
            AddMomentsTipsPodCastDlg(it, K_REQUEST_CODE_CREATE_PODCAST, K_REQUEST_CODE_CREATE_MOMENTS).show()
        }
    }

    override fun initViews() {
        super.initViews()

        // Runs after the base setup, so the advertisement is requested on each initViews call.
        loadFloatingAdvertise()
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.moments_page_background)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Fills a strip as tall as getNavigationBarHeight() in the bar color, so the tabs
                // start below it.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(getNavigationBarHeight())
                        .background(colorResource(id = R.color.moments_navigation_bar_background))
                )

                Box(
                    Modifier
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // The two titles give two pages. The horizontal padding switches to the larger
                    // dimension on tablets.
                    PageIndicator(
                        Modifier.fillMaxWidth(),
                        listOf(
                            getString(R.string.moments_tab_recommend),
                            getString(R.string.moments_tab_followed)),
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = dimensionResource(id = if (AndroidPlatformUtil.isTablet()) R.dimen.moments_indicator_padding_large else R.dimen.moments_indicator_padding)),
                    ) {
                        // Maps the page index to its screen: 0 is recommended and 1 is followed.
                        // Any other index draws nothing, and a null context leaves the page blank.
                        when(it) {
                            0 -> {
                                context?.let { it1 ->
                                    RecommendMomentsScreen(it1, recommendListViewModel)
                                }
                            }
                            1 -> {
                                context?.let { it1 ->
                                    FollowedMomentsScreen(it1, followedListViewModel)
                                }
                            }
                        }
                    }

                    // Drawn after the indicator in a TopEnd box, so it sits over the indicator's
                    // right end. Because padding comes after width, the end margin is taken out of
                    // the fixed button width rather than added to it. For example, a 40dp width
                    // with an 8dp margin leaves 32dp for the icon.
                    Image(
                        painterResource(id = R.drawable.moments_add_icon),
                        "",
                        Modifier
                            .height(dimensionResource(R.dimen.moments_add_button_height))
                            .width(dimensionResource(R.dimen.moments_add_button_width))
                            .padding(
                                end = dimensionResource(R.dimen.moments_add_button_margin_end)
                            )
                            .clickable {
                                clickAddMoments()
                            },
                        contentScale = ContentScale.Inside,
                    )
                }
            }

            //首次刷新数据
            LaunchedEffect(key1 = Unit) {
                // Keyed on Unit, so this runs when the content enters composition and not on
                // recomposition. It also forces both lazy view models to be created, with the
                // followed one first.
                followedListViewModel.refresh()
                recommendListViewModel.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
