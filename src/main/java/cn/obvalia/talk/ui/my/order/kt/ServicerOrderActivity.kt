package cn.obvalia.talk.ui.my.order.kt

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.z
import android.support.v4.view.ViewPager
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.R
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.ColorUtils
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator

/**
 * 我的上课记录将要上的课和全部课程入口
 */

class ServicerOrderActivity: BaseActivity() {

    private lateinit var mViewPager: ViewPagerFixed
    private lateinit var mAdapter: z
    private lateinit var mIndicator: SimpleViewPagerIndicator

    private val titles = arrayOfNulls<String>(2)
    private val fragments = arrayOfNulls<OrderListFragment>(titles.size)

    override fun getLayoutResId(): Int {
        return R.layout.activity_servicer_order
    }


    override fun initData(): Boolean {
        val count = intent.getIntExtra(extraKey, 0)
        titles[0] = getString(R.string.order_lesson_record_wait2) + if (count > 0) "($count)" else ""
        titles[1] = getString(R.string.all)
        return true
    }

    override fun getViews() {
        mViewPager = findViewById(R.id.viewPager) as ViewPagerFixed
        mIndicator = findViewById(R.id.svpiTitle) as SimpleViewPagerIndicator
        fragments[0] = OrderListFragment.OrderListFragmentFactory.newInstance(1)
        fragments[1] = OrderListFragment.OrderListFragmentFactory.newInstance(0)
    }

    override fun initViews() {

        mIndicator.setTitles(titles)
        mIndicator.setIndicatorColor(ColorUtils.getColor(this, R.color.main_yellow))

        mAdapter = object : z(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun a(position: Int): Fragment {
                return fragments[position]!!
            }
        }
        mViewPager.adapter = mAdapter
        mViewPager.setCurrentItem(0, true)
    }

    override fun registerListeners() {
        mViewPager.addOnPageChangeListener(object : ViewPager.b_2 {
            override fun b(arg0: Int) {
            }

            override fun a(position: Int) {

            }

            override fun a(arg0: Int, arg1: Float, arg2: Int) {
                mIndicator.scrollTo(arg0, arg1)
            }
        })

        mIndicator.setOnItemClick(object : SimpleViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (mAdapter.count > position) {
                    mViewPager.setCurrentItem(position, true)
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ServicerOrderActivity.requestCode) {
            fragments[0]?.refresh()
        }
    }


    companion object {

        private val extraKey = "after_class_count"
        val requestCode = 1000

        fun start(context: Context, afterClassCount: Int) {
            val intent = Intent(context, ServicerOrderActivity::class.java)
            intent.putExtra(extraKey, afterClassCount)
            context.startActivity(intent)
        }
    }

}
