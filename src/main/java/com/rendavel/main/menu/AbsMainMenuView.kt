/*
 * Drives a Material bottom navigation bar for the main screen. Subclasses inflate the menu, handle
 * selection and supply one fragment per tab, while this base class offers shared helpers keyed by
 * tab position. Badge dots are inflated once, cached per position in a sparse array, and attached
 * to or detached from the tab's item view on demand. The open index getters return -1 here, which
 * the badge helpers treat as "no such tab", and a subclass overrides them to point features at its
 * own positions. The companion picks the concrete subclass from the current UI style.
 */
package com.rendavel.main.menu

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.rendavel.main.R
import com.rendavel.main.viewmodel.JuniorMainViewModel
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.utils.ImmersionUtil

/**
 * Implements both listener interfaces so a subclass can register itself on the container for
 * selection and reselection callbacks.
 */
abstract class AbsMainMenuView(
    protected val context: Context,
    protected val container: BottomNavigationView,
    protected val viewModel: JuniorMainViewModel
) :
    NavigationBarView.OnItemSelectedListener,
    NavigationBarView.OnItemReselectedListener {

    /**
     * Set through setItemSelectListener; a subclass invokes it with the chosen tab position after
     * handling a selection, and null means nobody is told.
     */
    protected var onItemSelectListener: ((index: Int) -> Unit)? = null

    /**
     * Badge views keyed by tab position; a view stays cached after it is removed from its tab, so
     * showing it again reuses the same instance.
     */
    private val menuItemCornerView = SparseArray<View>()

    abstract fun getFragmentList(): List<Fragment>
    abstract override fun onNavigationItemSelected(item: MenuItem): Boolean
    abstract override fun onNavigationItemReselected(item: MenuItem)

    fun getItemView(viewIndex: Int): ViewGroup? {
        // Relies on the Material layout in which the bar's first child is the menu view holding
        // one item view per tab; returns null when that child or the indexed item is missing or of
        // another type.
        val menuView = container.getChildAt(0) as? BottomNavigationMenuView
        return menuView?.getChildAt(viewIndex) as? BottomNavigationItemView
    }

    open fun getMainActivityMessageTabIndex(): Int {
        return -1
    }

    open fun getClassReportTipBaseIndex(): Int {
        return -1
    }

    open fun getMessageCoinViewIndex(): Int {
        return -1
    }

    open fun getImmersionControlIndex(): Int {
        return -1
    }

    open fun getMyTabBadgeViewIndex(): Int {
        return -1
    }

    fun addMenuItemCornerView(viewIndex: Int, view: View) {
        menuItemCornerView.put(viewIndex, view)
    }

    fun getMenuItemCornerView(viewIndex: Int): View? {
        return menuItemCornerView.get(viewIndex)
    }

    fun hideMenuItemCornerView(viewIndex: Int) {
        // -1 is the default from the index getters, meaning the subclass has no such tab, so
        // nothing is touched.
        if (viewIndex != -1) {
            getItemView(viewIndex)?.let { item ->
                getMenuItemCornerView(viewIndex)?.let { cornerView ->
                    item.removeView(cornerView)
                }
            }
        }
    }

    fun showRedPointBadgeView(viewIndex: Int) {
        if (viewIndex != -1) {
            getItemView(viewIndex)?.let { item ->
                hideMenuItemCornerView(viewIndex)
                if (menuItemCornerView.get(viewIndex) == null) {
                    // Inflating with the item as parent but without attaching gives the view
                    // layout params created by that parent.
                    val view =
                        LayoutInflater.from(context).inflate(R.layout.view_red_point_badge, item, false)
                    addMenuItemCornerView(viewIndex, view)
                }

                val layoutParams = menuItemCornerView[viewIndex]?.layoutParams
                val lp = if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams
                } else {
                    null
                }
                // When the params are frame params, the dot is centred inside the tab item's
                // frame.
                lp?.gravity = Gravity.CENTER
                item.addView(menuItemCornerView[viewIndex], lp)
            }
        }
    }

    fun showAddOfficeWeChatDialog(@IntRange(from = 0, to = 1) courseType: Int) {
        val param = Param()
        param.put("source", 0)
        param.put("ctype", courseType)
        RouterConstants.openUrl(
            context as Activity,
            "/advertise/service/official/wechat",
            param
        )
    }

    fun setItemSelectListener(listener: (index: Int) -> Unit) {
        onItemSelectListener = listener
    }

    /**
     * The order of the state specs matters: the first spec that matches wins and the empty spec
     * matches every state, so it must come last; a view that is both selected and pressed
     * therefore gets the selected colour.
     */
    fun createColorStateList(selected: Int, pressed: Int, normal: Int): ColorStateList {
        val colors = intArrayOf(selected, pressed, normal)
        val states = arrayOfNulls<IntArray>(3)

        states[0] = intArrayOf(android.R.attr.state_selected)
        states[1] = intArrayOf(android.R.attr.state_pressed)
        states[2] = intArrayOf()

        return ColorStateList(states, colors)
    }

    fun updateMyTabBadgeView() {
        // The dot follows the update manager's badge state. The cached corner view is reused
        // when it is shown again.
        if (CheckUpdateManagerWrapper.getInstance().hasAnyNewBadge()){
            showRedPointBadgeView(getMyTabBadgeViewIndex())
        }else {
            hideMenuItemCornerView(this.getMyTabBadgeViewIndex())
        }
    }
    /**
     * Does nothing unless context is an Activity; passes false for the tab named by
     * getImmersionControlIndex and true for all others, so with the default -1 every position gets
     * true.
     */
    fun setCurrentTabPosition(position: Int) {
        if (context !is Activity) {
            return
        }
        if (getImmersionControlIndex() == position) {
            ImmersionUtil.setImmersion(context, false)
        } else {
            ImmersionUtil.setImmersion(context, true)
        }
    }

    companion object {
        /**
         * 获得主菜单
         */
        fun getMainMenu(
            context: Context,
            container: BottomNavigationView,
            viewModel: JuniorMainViewModel,
            isVip: Boolean = false,
        ): AbsMainMenuView? {
            // The first matching style wins, only the junior/global branch uses isVip, and null is
            // returned when no style check matches.
            return when {
                UIStyleController.isSingaporeMathStyle() -> {
                    // Within this style, the third-party app id chooses between the China menu and
                    // the general menu.
                    if (BaseApp.getInstance().getThirdPartyAppId()
                            .equals("palfih-cn")
                    ) {
                        SingaporeMathMainChinaMenu(
                            context,
                            container,
                            viewModel
                        )
                    } else {
                        SingaporeMathMainMenu(context, container, viewModel)
                    }
                }
                (UIStyleController.isJuniorStyle()
                        || UIStyleController.isGlobalStyle()) -> {
                    JuniorMainMenu(context, container, viewModel,isVip)
                }
                UIStyleController.isTrainingStyle() -> {
                    TrainingMainMenu(context, container, viewModel)
                }
                UIStyleController.isSinologyStyle() -> {
                    SinologyMainMenu(context, container, viewModel)
                }
                else -> {
                    null
                }
            }
        }
    }
}
