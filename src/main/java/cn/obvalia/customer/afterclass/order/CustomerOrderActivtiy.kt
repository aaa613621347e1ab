/*
 * Activity with two tabs over a ViewPager. Index 0 holds CustomerAllOrderFragment for the owner id
 * from the launch intent, and index 1 holds CustomerOfficialOrderFragment. initData fills mTitles
 * and mFragments, and initViews then reads them for the tab indicator and the pager adapter, so
 * initData must come first. The pager opens on the second tab. registerListeners keeps the
 * indicator and the pager in step in both directions.
 */
package cn.obvalia.customer.afterclass.order

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.ActivityOrdersBinding
import com.obvalia.baselogic.FragmentSelector
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class CustomerOrderActivtiy : BaseBindingActivity<RendaVelViewModel, ActivityOrdersBinding>() {
    companion object {
        /**
         * Shares only its value with K_OWNER_ID in CustomerAllOrderFragment; the two are separate
         * constants.
         */
        private const val K_OWNER_ID = "owner_id"

        fun open(context: Context, ownerId: Long) {
            val intent = Intent(context, CustomerOrderActivtiy::class.java)
            // A launch that skips open and has no such extra reads 0 in initData.
            intent.putExtra(K_OWNER_ID, ownerId)
            context.startActivity(intent)
        }
    }

    /**
     * Both arrays have two fixed slots, and the selector's count comes from mFragments.size, so
     * adding a tab means growing both.
     */
    private val mTitles = arrayOfNulls<String>(2)
    private var mAdapter: FragmentPagerAdapter? = null
    private val mFragments = arrayOfNulls<Fragment>(2)

    override fun getLayoutResId(): Int {
        return R.layout.b
    }

    override fun initData(): Boolean {
        mTitles[0] = getString(R.string.J)
        mTitles[1] = getString(R.string.T)
        mFragments[0] = CustomerAllOrderFragment.newInstance(intent.getLongExtra(K_OWNER_ID, 0))
        mFragments[1] = CustomerOfficialOrderFragment.newInstance()
        return super.initData()
    }

    override fun initViews() {
        mBindingView.tabIndicator.setTitles(mTitles)
        mBindingView.tabIndicator.setIndicatorColor(
            ResourcesUtils.getColor(
                this,
                R.color.r
            )
        )
        mAdapter = getFragmentAdapter(object : FragmentSelector {
            override val count: Int
                get() = mFragments.size

            override fun getItem(index: Int): Fragment {
                // The non-null assertion relies on initData having filled every slot before the
                // pager asks for items.
                return mFragments[index]!!
            }
        })
        mBindingView.viewPager.setAdapter(mAdapter)
        mBindingView.viewPager.setCurrentItem(1)
    }

    override fun registerListeners() {
        mBindingView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Passing the position and fractional offset on each scroll callback lets the
                // indicator track a swipe instead of jumping once a page is selected.
                mBindingView.tabIndicator.moveIndicator(position, positionOffset)
            }
        })
        mBindingView.tabIndicator.setOnItemClick{ position ->
            if ((mAdapter?.count ?: 0) > position) {
                mBindingView.viewPager.setCurrentItem(position, true)
            }
        }
    }
}
