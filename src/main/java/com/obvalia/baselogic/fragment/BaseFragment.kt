/*
 * Base for data-binding fragments that sets up each view in a fixed order and hands navigation
 * requests to a FragmentTransactor. onCreateView inflates the layout, registers with EventBus,
 * runs ARouter injection and reads the child and navigation-bar flags from the arguments. Only
 * then does it call the hooks initData, initViews and loadData. Teardown is split across two
 * callbacks: releaseViews runs in onDestroyView, while EventBus unregistration and releaseData run
 * in onDestroy.
 */
package com.obvalia.baselogic.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.FragmentSelector
import com.obvalia.log.Param
import com.obvalia.talk.baseui.widgets.NavigationBar
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

abstract class BaseFragment<T : ViewDataBinding> : Fragment(), BaseExportMethodFragment,
    AdapterHalfClickListener {

    var mActivity: FragmentActivity? = null
        protected set
    /**
     * Returns a transactor that was set directly if there is one, otherwise the host activity's
     * transactor when the activity implements FragmentTransactorOwner, otherwise null.
     */
    protected var mFragmentTransactor: FragmentTransactor? = null
        get() {
            return field
                ?: (mActivity as? FragmentTransactorOwner)?.fragmentTransactor
        }

    lateinit var rootView: View

    var showNavigationBarNew = true
    var showNavigationBackView = true

    protected lateinit var dataBindingView: T

    /**
     * A null context gives an empty string instead of throwing, so this is usable after detach.
     */
    fun getString(context: Context?, @StringRes resId: Int): String {
        return context?.getString(resId) ?: ""
    }

    fun getString(
        context: Context?,
        @StringRes resId: Int,
        vararg formatArgs: Any
    ): String {
        return context?.getString(resId, *formatArgs) ?: ""
    }

    /**
     * Every adapter callback goes straight to the selector, and pages live in
     * childFragmentManager. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is
     * moved to resumed.
     */
    fun getFragmentAdapter(fragmentSelector: FragmentSelector): FragmentPagerAdapter {
        return object : FragmentPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(index: Int): Fragment {
                return fragmentSelector.getItem(index)
            }

            override fun getCount(): Int {
                return fragmentSelector.count
            }

            override fun getItemPosition(`object`: Any): Int {
                return fragmentSelector.getItemPosition(`object`)
            }

            override fun getItemId(position: Int): Long {
                return fragmentSelector.getItemId(position)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here and cleared in onDetach, so isDestroy and the transactor fallback only see an
        // activity while attached.
        mActivity = activity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    protected abstract fun getLayoutResId(): Int

    open fun getNavBar(): View? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView and the later hooks depend on this, and isDataBindViewInitialized reports
        // whether it has happened yet.
        dataBindingView = DataBindingUtil.inflate<T>(inflater, getLayoutResId(), container, false)
        rootView = dataBindingView.root

        // The guard is needed because onCreateView can run again after onDestroyView, while
        // unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ARouter.getInstance().inject(this)

        // These flags are read before initData and initViews, so subclasses can use them. With no
        // arguments the defaults are: not a child, bar shown, back view shown.
        isChildFragment =
            arguments?.getBoolean(FragmentConstants.FRAGMENT_IS_CHILD, false) ?: false
        showNavigationBarNew =
            arguments?.getBoolean(FragmentConstants.FRAGMENT_SHOW_NAV_BAR, true) ?: true
        showNavigationBackView =
            arguments?.getBoolean(FragmentConstants.FRAGMENT_SHOW_NAV_BACK, true) ?: true

        // A false result finishes the host activity, but the view is still built and returned.
        if (!initData()) {
            activity?.finish()
        }

        // The default getNavBar returns null, which skips this block. Both bar types receive the
        // back-view flag.
        getNavBar()?.apply {
            if (showNavigationBarNew) {
                visibility = View.VISIBLE
                if (this is NavigationBar) {
                    setBackViewVisible(showNavigationBackView)
                }
                if (this is NavigationBarNew) {
                    setBackViewVisible(showNavigationBackView)
                }
            } else {
                visibility = View.GONE
            }
        }

        // loadData runs after initViews, so the views exist before values are assigned to them.
        initViews()
        loadData()
        return dataBindingView.root
    }

    // 返回false时结束所在Activity
    protected open fun initData(): Boolean {
        return true
    }

    // 初始化View
    protected abstract fun initViews()

    /**
     * 销毁时需要释放的资源
     */
    open fun releaseViews() {}

    /**
     * 销毁的时候，需要销毁的数据
     */
    open fun releaseData() {}

    // 对view进行赋值
    protected open fun loadData() {}

    override fun onDestroy() {
        // EventBus is unregistered first, then releaseData runs, and the super call comes last.
        EventBus.getDefault().unregister(this)
        releaseData()

        super.onDestroy()
    }

    /**
     * 是否没活动了
     *
     * @return 是否销毁
     */
    @get:SuppressLint("ObsoleteSdkInt")
    protected val isDestroy: Boolean
        get() = mActivity?.isFinishing == true || mActivity?.isDestroyed == true

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    /**
     * The tag is ignored, and nothing happens when no transactor is found.
     */
    override fun onHalfClick(route: String, params: Param, tag: String) {
        mFragmentTransactor?.transactActivity(route, params)
    }

    /**
     * EventBus calls this on the main thread for Event posts by the method's name. Subclasses
     * override it.
     */
    open fun onEventMainThread(event: Event) {}

    /**
     * Overwritten from the arguments each time onCreateView runs.
     */
    var isChildFragment = false

    fun isDataBindViewInitialized(): Boolean = ::dataBindingView.isInitialized

    /**
     * Returning false means the call was not handled. Subclasses override this to accept calls.
     */
    override fun runFragmentMethod(param: Param): Boolean {
        return false
    }
}
