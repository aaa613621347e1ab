/*
 * Sets up a three-tab bottom navigation bar (home, study, my) for the main screen, with a custom
 * icon size and its own text colors. Selecting a tab maps the item id to a position, clears the My
 * badge when needed, and forwards the position to the optional listener and then to
 * setCurrentTabPosition, without any analytics. Only reselecting home posts a refresh event.
 */
package com.rendavel.main.menu

import android.content.Context
import android.view.MenuItem
import androidx.fragment.app.Fragment
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rendavel.main.R
import com.rendavel.main.viewmodel.JuniorMainViewModel
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class SinologyMainMenu(
    context: Context,
    container: BottomNavigationView,
    viewModel: JuniorMainViewModel
) : AbsMainMenuView(
    context, container,viewModel
) {

    /**
     * These positions are used as indexes into the fragment list and for setCurrentTabPosition, so
     * they must follow the home, study, my order built in getFragmentList().
     */
    companion object {

        private const val MAIN_TAB_POSITION_HOME = 0

        private const val MAIN_TAB_POSITION_STUDY = 1

        private const val MAIN_TAB_POSITION_MY = 2

    }

    init {
        container.inflateMenu(R.menu.d)

        container.setOnItemSelectedListener(this)
        container.setOnItemReselectedListener(this)
        // The icon size comes from a dimension resource and is set before the text colors.
        container.setItemIconSizeRes(R.dimen.b)
        container.itemTextColor = createColorStateList(
            ResourcesUtils.getColor(context, R.color.a),
            ResourcesUtils.getColor(context, R.color.a),
            ResourcesUtils.getColor(context, R.color.c)
        )
    }

    /**
     * It starts at 0, the home position, and stays unchanged when an unmatched item id is
     * selected.
     */
    private var mSelectedIndex = 0


    /**
     * The lazy delegates do not defer creation: listOf reads each value at once, so all three
     * fragments are built here in the order home, study, my.
     */
    override fun getFragmentList(): List<Fragment> {
        val home by lazy { getFragmentList(0) }
        val study by lazy { getFragmentList(1) }
        val my by lazy { getFragmentList(2) }
        return listOf(
            home,
            study,
            my
        )
    }

    /**
     * Every valid index has its own branch. The else branch returns home for anything outside 0 to
     * 2, and a null or non-Fragment navigation() result makes the cast throw.
     */
    private fun getFragmentList(index: Int): Fragment {
        return when(index) {
            MAIN_TAB_POSITION_HOME -> {
                ARouter.getInstance().build("/sinology_home/fragment/home").navigation() as Fragment
            }
            MAIN_TAB_POSITION_STUDY -> {
                ARouter.getInstance().build("/sinology_course/fragment/course").navigation() as Fragment
            }
            MAIN_TAB_POSITION_MY -> {
                ARouter.getInstance().build("/sinology_my/fragment/my").navigation() as Fragment
            }
            else -> {
                ARouter.getInstance().build("/sinology_home/fragment/home").navigation() as Fragment
            }
        }
    }


    override fun getMyTabBadgeViewIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    /**
     * It returns -1 because this menu has no tab for class report tips.
     */
    override fun getClassReportTipBaseIndex(): Int {
        return -1
    }

    override fun getImmersionControlIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    override fun getMessageCoinViewIndex(): Int {
        return -1
    }

    /**
     * Only the home item reacts to reselection, by posting a home page refresh on the default
     * EventBus.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when(item.itemId) {
            R.id.r -> {
                EventBus.getDefault()
                    .post(Event(HomePageEventType.RefreshHomePage))
            }
        }
    }

    /**
     * Unmatched ids leave mSelectedIndex unchanged, but it is still passed on. Returning true
     * shows the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.r -> {
                mSelectedIndex = MAIN_TAB_POSITION_HOME
            }
            R.id.t -> {
                mSelectedIndex = MAIN_TAB_POSITION_STUDY
            }
            R.id.s -> {
                mSelectedIndex = MAIN_TAB_POSITION_MY
                // Opening My removes the badge on that tab's own index.
                hideMenuItemCornerView(getMyTabBadgeViewIndex())
            }
        }

        onItemSelectListener?.invoke(mSelectedIndex)

        setCurrentTabPosition(mSelectedIndex)

        return true
    }

}
