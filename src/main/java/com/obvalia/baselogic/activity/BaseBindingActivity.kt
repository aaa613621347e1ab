/*
 * Wraps a subclass's data-binding layout inside a shared frame that holds a loading overlay, and
 * creates the view model from the subclass's type argument. onCreateActivity inflates both
 * layouts, nests the content in the frame's container, sets the frame as the content view,
 * resolves the view model and then calls initObserver. showLoading and hideLoading swap visibility
 * between the overlay and the content, so they need onCreateActivity to have run first.
 * getFragmentAdapter adapts a FragmentSelector to a pager adapter.
 */
package com.obvalia.baselogic.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.obvalia.baselogic.FragmentSelector
import com.obvalia.baselogic.utils.ClassUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.BaseActivityBaseBindingBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

abstract class BaseBindingActivity<VM, DB> : RendaVelBaseActivity() where VM : RendaVelViewModel, DB : ViewDataBinding {

    lateinit var mBindingView: DB
        protected set

    /**
     * Stays uninitialized when ClassUtil returns no view model class, and reading it in that case
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mViewModel: VM

    private lateinit var mBaseBindingView: BaseActivityBaseBindingBinding

    open fun supportDataBinding(): Boolean {
        return true
    }

    override fun initData(): Boolean {
        return true
    }

    override fun getViews() {

    }

    fun getFragmentAdapter(fragmentSelector: FragmentSelector): FragmentPagerAdapter {

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page moves to the resumed
        // state, and the other pages stay started.
        return object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getCount(): Int {
                return fragmentSelector.count
            }

            override fun getItem(index: Int): Fragment {
                return fragmentSelector.getItem(index)
            }


            override fun getItemId(position: Int): Long {
                return fragmentSelector.getItemId(position)
            }

            override fun getItemPosition(obj: Any): Int {
                return fragmentSelector.getItemPosition(obj)
            }
        }
    }

    open fun initObserver() {

    }

    override fun onCreateActivity(savedInstanceState: Bundle?, supportDataBinding: Boolean, dataBinding: () -> Unit) {
        // Passes this class's supportDataBinding() result rather than the incoming flag, so a
        // subclass controls binding by overriding that method.
        super.onCreateActivity(savedInstanceState, supportDataBinding()) {
            mBindingView = DataBindingUtil.inflate(LayoutInflater.from(this), getLayoutResId(), null, false)
            mBaseBindingView = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.base_activity_base_binding, null, false)
            // Nests the subclass layout in the frame's container, so the content view set next
            // shows both the content and the loading overlay.
            mBaseBindingView.container.addView(mBindingView.root)
            setContentView(mBaseBindingView.root)
            val clazz = ClassUtil.getViewModel<VM>(this)
            if (clazz != null) {
                mViewModel = RendaVelViewModel.instance(application, this, clazz, this)
            }
            // Runs after the view model is assigned, so overrides can observe it when a class was
            // found.
            initObserver()
        }
    }

    override fun registerListeners() {
    }

    fun showLoading() {
        mBaseBindingView.loadingLayout.visibility = View.VISIBLE
        // Hides the content while the overlay is showing, and the check skips a redundant
        // visibility write.
        if (mBindingView.root.visibility != View.GONE) {
            mBindingView.root.visibility = View.GONE
        }
    }

    fun hideLoading() {
        mBaseBindingView.loadingLayout.visibility = View.GONE
        mBaseBindingView.loadingView.stopAnimation()
        if (mBindingView.root.visibility != View.VISIBLE) {
            mBindingView.root.visibility = View.VISIBLE
        }
    }

}
