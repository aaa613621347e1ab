/*
 * Draws an image carousel that auto-advances, shows page dots and handles taps. Banner sizes a Box
 * and builds one shared PagerState. BannerView and BannerIndicator both read that state, so the
 * dots follow the pager. A tap on an image first calls the caller's onItemClick, then always runs
 * onBannerClick. onBannerClick picks a destination from the banner's route, type or action, or
 * else opens a picture viewer. Where a navigateTo callback is given, it replaces the built-in
 * ARouter or RouterConstants navigation.
 */
package com.obvalia.compose.widget.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.positionChangeConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.alibaba.android.arouter.launcher.ARouter
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseui.model.banner.Banner
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.model.Action
import com.obvalia.compose.R
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.PictureService
import com.obvalia.utils.AppInstanceHelper
import kotlinx.coroutines.delay

/**
 * 轮播图组件, 支持 点击跳转, 并可以配置轮播图的点击效果默认事件
 * @param modifier 修饰符
 * @param context [Context] 使用默认的点击跳转时需要传入
 * @param banners 轮播图的数据
 * @param width 轮播图的宽度
 * @param height 轮播图的高度
 * @param cornerRadius 圆角
 * @param leftPadding 左边的间距
 * @param rightPadding 右边的间距
 * @param autoScrollMillis 自动轮播间隔
 * @param backgroundColor 背景色
 * @param indicatorContent 自定义指示点 compose 组件, 如果不传, 就使用默认的指示点组件
 * @param indicatorLeftPadding 轮播图指示点, 可以自定义, 如果没有就使用默认
 * @param indicatorBottomPadding 轮播图指示点, 可以自定义, 如果没有就使用默认
 * @param indicatorAlignment 指示点的位置
 * @param showIndicator 是否展示指示点
 * @param canShowBigPicture 是否可以点击展示大图
 * @param onPageChanged 当前展示页面的回调
 * @param onItemClick 页面点击事件回调
 * @param navigateTo 页面路由
 * */
@Composable
fun Banner(
    modifier: Modifier = Modifier,
    context: Context?,
    banners: ArrayList<Banner>,
    width: Dp,
    height: Dp,
    cornerRadius: Dp = 0.dp,
    leftPadding: Dp = 0.dp,
    rightPadding: Dp = 0.dp,
    autoScrollMillis: Long = 5000,
    backgroundColor: Color = MaterialTheme.colors.background,
    indicatorContent: (@Composable (index: Int, count: Int, pagerState: PagerState) -> Unit)? = null,
    showIndicator: Boolean = true,
    indicatorLeftPadding: Dp = 10.dp,
    indicatorBottomPadding: Dp = 10.dp,
    indicatorAlignment: Alignment = Alignment.BottomCenter,
    canShowBigPicture: Boolean = true,
    onPageChanged: ((Int, Banner) -> Unit)? = null,
    onItemClick: ((Int, Banner) -> Unit)? = null,
    navigateTo: ((String, Param) -> Unit)? = null,

) {
    // The Box is fixed to width by height and keeps the background behind everything. The pager
    // fills it, and the indicator is placed inside it through BoxScope.align.
    Box(
        modifier = modifier
            .background(backgroundColor)
            .size(width, height),
        contentAlignment = Alignment.TopStart
    ) {
        // 轮播图 状态管理类
        val state = rememberPagerState(
            pageCount = banners.size,
            initialOffscreenLimit = if (banners.isEmpty()) 1 else banners.size,
            infiniteLoop = banners.isNotEmpty()
        )

        // 插入轮播图
        BannerView(
            context,
            banners = banners,
            autoScrollMillis = autoScrollMillis,
            state = state,
            cornerRadius = cornerRadius,
            leftPadding = leftPadding,
            rightPadding = rightPadding,
            canShowBigPicture,
            onPageChanged = onPageChanged,
            onItemClick = onItemClick,
            navigateTo,
        )

        // The indicator is composed after the pager in the same Box, so it draws on top of the
        // images.
        if (showIndicator) {
            // 指示点的 viewGroup
            BannerIndicator(
                list = banners,
                state = state,
                indicatorContent = indicatorContent,
                leftPadding = indicatorLeftPadding,
                bottomPadding = indicatorBottomPadding,
                alignment = indicatorAlignment,
            )
        }
    }
}

/**
 * 轮播图的容器
 */
@Composable
private fun BannerView(
    context: Context?,
    banners: ArrayList<Banner>,
    autoScrollMillis: Long = 5000,
    state: PagerState,
    cornerRadius: Dp = 0.dp,
    leftPadding: Dp = 0.dp,
    rightPadding: Dp = 0.dp,
    canShowBigPicture: Boolean = true,
    onPageChanged: ((Int, Banner) -> Unit)? = null,
    onItemClick: ((Int, Banner) -> Unit)? = null,
    navigateTo: ((String, Param) -> Unit)? = null,
) {
    // 切换此值以重新触发自动轮播
    var executeChangePage by remember {
        // Only the flip matters, not the value: each toggle changes the LaunchedEffect key and
        // restarts the auto-scroll timer.
        mutableStateOf(false)
    }

    // 当前正在显示的图片的位置
    var currentPageIndex = 0

    // The effect restarts when either key changes, which cancels any pending delay. A swipe that
    // changes the page, or a tap that flips executeChangePage, therefore starts a fresh full
    // interval. With the default of 5000, a tap at 3 s gives the next auto-scroll 5 s after the
    // release, not 2 s.
    LaunchedEffect(key1 = state.currentPage, key2 = executeChangePage) {
        // An empty list gives pageCount 0, so no timer runs and no scroll is attempted.
        if (state.pageCount <= 0) return@LaunchedEffect
        delay(autoScrollMillis)
        // The effect always targets the page after the one current when it started. The scroll
        // changes currentPage, which relaunches this effect for the next step.
        state.animateScrollToPage(state.currentPage + 1)
    }

    // The pointerInput block is keyed on currentPage, so its listener coroutine is restarted
    // whenever the page changes.
    HorizontalPager(
        state = state,
        modifier = Modifier
            .pointerInput(state.currentPage) {
                // The loop only observes events and never consumes them, so the pager's swipe and
                // the image's clickable still receive every gesture.
                awaitPointerEventScope {
                    do {
                        // The Initial pass delivers the event here before the pager and the
                        // clickable children handle it.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        // Only the first pointer's change is examined, so further fingers are
                        // ignored.
                        val change = event.changes.firstOrNull()!!
                        when {
                            // 当有滑动时将点击事件取消
                            change.positionChangeConsumed() -> {
                                // Returning ends awaitPointerEventScope, and with it this
                                // listener, until the block is restarted by a currentPage change.
                                return@awaitPointerEventScope
                            }

                            // 触摸下去时 记录当前展示图片的下标值
                            change.changedToDownIgnoreConsumed() -> {
                                // This records the page under the finger at press time, so the
                                // release can tell whether the gesture moved the pager.
                                currentPageIndex = state.currentPage
                            }

                            change.changedToUpIgnoreConsumed() -> {
                                // 进行对比  如果手指离开屏幕, 并且当前展示的图片的下标没有发生变化, 就去手动触发轮播
                                if (currentPageIndex == state.currentPage && state.pageCount > 1) {
                                    // A release on the same page, with more than one page, is
                                    // treated as a tap. Flipping the flag restarts the auto-scroll
                                    // delay. With a single page nothing is restarted.
                                    executeChangePage = !executeChangePage
                                }
                            }
                        }
                    } while (true)
                }
            }
            .fillMaxSize()
    ) { page ->
        AsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = leftPadding, end = rightPadding)
                .clip(RoundedCornerShape(cornerRadius))
                .clickable(remember {
                    // The remembered interaction source, together with a null indication, gives a
                    // clickable image with no visible press effect.
                    MutableInteractionSource()
                }, null, onClick = remember(
                    onItemClick,
                    state,
                    banners,
                    context,
                    canShowBigPicture,
                    navigateTo
                ) {
                    {
                        // The handler reads state.currentPage at click time rather than the
                        // lambda's page. The caller's callback runs first, then the default
                        // navigation runs regardless.
                        onItemClick?.let { it(state.currentPage, banners[state.currentPage]) }
                        // 默认点击跳转
                        onBannerClick(
                            context,
                            banners,
                            state.currentPage,
                            canShowBigPicture,
                            navigateTo
                        )
                    }
                }),
            model = banners[page].image(),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
    }

    // This runs on every recomposition of BannerView, not only when the page changes, so
    // onPageChanged may get the same index several times. The isNotEmpty guard avoids indexing an
    // empty list.
    if (banners.isNotEmpty()) onPageChanged?.let { it(state.currentPage, banners[state.currentPage]) }
}

/**
 * 指示点的容器
 * @param list 数据
 * @param state compose 的轮播图 状态管理类
 * @param leftPadding 指示点的左右边距
 * @param bottomPadding 指示点的底部边距
 * @param indicatorContent 自定义的指示点 compose 控件, 为空时使用默认实现
 * @param alignment Column 的 Alignment , 指示点的 位置
 */
@Composable
private fun BoxScope.BannerIndicator(
    list: ArrayList<Banner>,
    state: PagerState,
    indicatorContent: (@Composable (index: Int, count: Int, pagerState: PagerState) -> Unit)? = null,
    leftPadding: Dp = 10.dp,
    bottomPadding: Dp = 10.dp,
    alignment: Alignment = Alignment.BottomCenter,
) {
    // The same leftPadding is applied to both start and end, so the dot row is inset symmetrically
    // before alignment.
    Box(
        modifier = Modifier
            .align(alignment)
            .padding(start = leftPadding, end = leftPadding, bottom = bottomPadding),
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One indicator is emitted per banner. A custom indicatorContent gets the same index,
            // count and state as the default, so it can decide its own spacing and selection look.
            repeat(list.size) { index ->
                if (indicatorContent == null) {
                    DefaultIndicatorItem(
                        index,
                        list.size,
                        state
                    )
                } else {
                    indicatorContent(index, list.size, state)
                }
            }
        }
    }
}

/**
 * 轮播图 指示点的默认实现
 * @param index 当前子元素的下标
 * @param count 指示点的总数
 * @param pagerState compose 的轮播图 状态管理类
 */
@Composable
private fun DefaultIndicatorItem(index: Int, count: Int, pagerState: PagerState) {
    // The remembered value is overwritten on every composition. It only acts as the current target
    // size: 7.dp for the selected dot and 5.dp otherwise.
    var indicatorSize by remember {
        mutableStateOf(5.dp)
    }
    // animateContentSize sits before size in the chain, so a switch between 5.dp and 7.dp is
    // animated rather than jumping.
    indicatorSize =
        if (pagerState.currentPage == index) 7.dp else 5.dp
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(
                if (pagerState.currentPage == index) MaterialTheme.colors.primary else Color.Gray
            )
            .animateContentSize()
            .size(indicatorSize)

    )
    // 不是最后一个指示点时, 添加间距
    if (index != count - 1) {
        // Spacing is added after every dot except the last. For count 3, 4.dp gaps follow indices
        // 0 and 1 only.
        Spacer(
            modifier = Modifier
                .height(0.dp)
                .width(4.dp)
        )
    }
}

/**
 * The signature matches Banner's indicatorContent parameter, so JuniorIndicator can be passed
 * there as a replacement dot. The selected item uses the selected-width dimension and colour.
 * Every item keeps junior_indicator_size as its height. Items are separated by 5.dp gaps.
 */
@Composable
fun JuniorIndicator(index: Int, count: Int, pagerState: PagerState) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(dimensionResource(R.dimen.junior_indicator_corner_radius)))
            .background(
                colorResource(
                    if (pagerState.currentPage == index) R.color.junior_indicator_selected
                    else R.color.junior_indicator_normal
                )
            )
            .animateContentSize()
            .size(
                DpSize(
                    dimensionResource(
                        if (pagerState.currentPage == index) R.dimen.junior_indicator_selected_width else R.dimen.junior_indicator_size
                    ),
                    dimensionResource(R.dimen.junior_indicator_size)
                )
            )
    )
    // 不是最后一个指示点时, 添加间距
    if (index != count - 1) {
        Spacer(
            modifier = Modifier
                .height(0.dp)
                .width(5.dp)
        )
    }
}

/**
 * 默认点击跳转的事件
 * @param context 上下文对象
 * @param banners 轮播图数据
 * @param index 要点击的图片下标
 * @param canShowBigPicture 是否可以展示大图 默认展示
 * @param navigateTo 页面路由, 如果没有传, 就使用默认的路由跳转方式
 * */
private fun onBannerClick(
    context: Context?,
    banners: ArrayList<Banner>,
    index: Int,
    canShowBigPicture: Boolean = true,
    navigateTo: ((String, Param) -> Unit)? = null
) {
    // Branches are tried in order: a non-empty route wins, then type 1, 2 and 3, and only then the
    // picture preview. A banner matches exactly one branch.
    val banner = banners[index]
    // TextUtils.isEmpty treats both null and "" as empty, so either falls through to the type
    // checks.
    if (!TextUtils.isEmpty(banner.route)) {
        if (navigateTo != null) {
            navigateTo(banner.route, Param())
        } else {
            // Without navigateTo, this path requires context to be an Activity.
            RouterConstants.openUrl(context as Activity, banner.route, Param())
        }

    } else {
        // Type 1 opens linkUrl in the webview route, with the banner title passed along as
        // "title".
        if (banner.type() == 1) {
            if (navigateTo != null) {
                val param = Param()
                param.put("title", banner.title())
                navigateTo(banner.linkUrl(), param)
            } else {
                ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", banner.linkUrl()).withString("title", banner.title()).navigation()
            }

        } else if (banner.type() == 2) {
            if (navigateTo != null) {
                // The kBonusUrl pattern is filled with the account user id first and the app type
                // second. The same string is built in both branches.
                navigateTo(
                    String.format(
                        RendaVelAppUrlSuffix.kBonusUrl.value(),
                        AccountImpl.getImpl().userId(),
                        AppInstanceHelper.getInstance().appType()
                    ),
                    Param()
                )
            } else {
                ARouter.getInstance().build("/webview/web/webview")
                    .withString(
                        "url",
                        String.format(
                            RendaVelAppUrlSuffix.kBonusUrl.value(),
                            AccountImpl.getImpl().userId(), AppInstanceHelper.getInstance().appType()
                        )
                    )
                    .navigation()
            }
        } else if (banner.type() == 3) {
            // Action banners need a context. If it is null, nothing happens, even when navigateTo
            // is provided.
            if (context != null) {
                val action = banner.action()
                if (action != null) {
                    // ShareBanner and NewUrl open a URL, through navigateTo or the webview route.
                    // Missing URLs become "". Every other action type is passed to Action.doAction
                    // with the context.
                    when (action.type()) {
                        Action.ActionType.ShareBanner -> {
                            if (navigateTo != null) {
                                navigateTo(
                                    action.banner?.linkUrl() ?: "",
                                    Param().apply {
                                        put("title", action.banner?.title())
                                    }
                                )
                            } else {
                                ARouter.getInstance().build("/webview/web/webview")
                                    .withString("url", action.banner?.linkUrl() ?: "")
                                    .withString("title", action.banner?.title() ?: "")
                                    .navigation()
                            }

                        }

                        Action.ActionType.NewUrl -> {
                            if (navigateTo != null) {
                                navigateTo(action.newUrl ?: "", Param())
                            } else {
                                ARouter.getInstance().build("/webview/web/webview")
                                    .withString("url", action.newUrl ?: "")
                                    .navigation()
                            }
                        }

                        else -> {
                            // Only this branch and the preview below use context directly. The
                            // route branch uses it only in its Activity cast.
                            Action.doAction(context, action)
                        }
                    }
                }
            }
        } else if (canShowBigPicture) {
            // The preview is reached only for banners with no route and a type other than 1, 2 or
            // 3, and only when canShowBigPicture is true.
            if (context != null) {
                val pictures = ArrayList<Picture>()
                // Starting at -1 and adding 1 for each included banner at or before index gives
                // the clicked image's position in the filtered list. Take [A, B excluded, C, D]
                // and index 2: A gives 0 and C gives 1, so the viewer opens at 1 in [A, C, D]. If
                // the clicked banner is itself excluded, the viewer opens at the nearest included
                // image before it.
                var currentIndex = -1
                for (k in banners.indices) {
                    val item = banners[k]
                    if (!item.isExcludedFromPreview()) {
                        if (k <= index) {
                            currentIndex += 1
                        }
                        // Only banners not excluded from the preview are added, in their original
                        // order, so indices in pictures differ from banner indices.
                        pictures.add(Picture(banners[k].image(), false))
                    }
                }

                // The picture service is looked up by its ARouter path and cast to PictureService.
                val picServ = ARouter.getInstance().build("/image_select/service/picture/operation")
                    .navigation() as PictureService
                // The computed currentIndex is handed to the viewer through ShowBigPictureOption.
                picServ.openPicture(
                    context,
                    pictures,
                    null,
                    ShowBigPictureOption().setCurrentIndex(currentIndex), 0
                )
            }
        }
    }
}
