/*
 * Renders a row of three clickable image tiles, each filled from a HomepageThirdGroupData. The
 * layout is inflated into this FrameLayout at construction, and setData must then be called to
 * fill the tiles. The first two tiles log a Home_Kid_Page event before running their data's
 * action, and each shows an optional name label. The third tile runs its action through a private
 * listener and always shows its mask overlay. Corner values are applied once inflation from XML
 * finishes.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.homepage.junior.model.HomepageThirdGroupData
import common.util.ResourceUtils
import common.util.image.ImageLoader
import common.app.talk.DimenRes
import common.app.talk.LayoutRes
import common.app.talk.databinding.HomepageViewThreeGroupBinding
import common.app.talk.utils.stat.EventTracker

class HomepageThirdGroupView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set in init, so it is ready before onFinishInflate or setData read it.
     */
    private lateinit var binding: HomepageViewThreeGroupBinding

    init {
        initBinding(context)
    }

    private fun initBinding(context: Context?) {
        // Passing true as the last argument attaches the inflated layout as a child of this
        // FrameLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), LayoutRes.homepage_view_three_group, this, true)
    }

    fun setData(firstData: HomepageThirdGroupData, secondData: HomepageThirdGroupData, thirdData: HomepageThirdGroupData) {
        // An empty or null URL falls back to the data's drawable id; otherwise the image loader
        // fetches the URL into the view.
        if (TextUtils.isEmpty(firstData.imageUrl)) {
            binding.ivFirst.setImageResource(firstData.imageResource)
        } else {
            ImageLoader.getInstance().load(firstData.imageUrl, binding.ivFirst)
        }
        binding.ivFirst.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            EventTracker.onEvent(context, "Home_Kid_Page", "星河TV第一个")
            firstData.action.invoke()
        }

        // An empty name hides the label with GONE so it takes no space. A non-empty name sets
        // VISIBLE again, because an earlier call may have hidden the label.
        if (TextUtils.isEmpty(firstData.name)) {
            binding.tvFirstName.visibility = View.GONE
        } else {
            binding.tvFirstName.visibility = View.VISIBLE
            binding.tvFirstName.text = firstData.name
        }

        if (TextUtils.isEmpty(secondData.imageUrl)) {
            binding.ivSecond.setImageResource(secondData.imageResource)
        } else {
            ImageLoader.getInstance().load(secondData.imageUrl, binding.ivSecond)
        }
        binding.ivSecond.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            EventTracker.onEvent(context, "Home_Kid_Page", "星河TV第二个")
            secondData.action.invoke()
        }
        if (TextUtils.isEmpty(secondData.name)) {
            binding.tvSecondName.visibility = View.GONE
        } else {
            binding.tvSecondName.visibility = View.VISIBLE
            binding.tvSecondName.text = secondData.name
        }

        if (TextUtils.isEmpty(thirdData.imageUrl)) {
            binding.ivThird.setImageResource(thirdData.imageResource)
        } else {
            ImageLoader.getInstance().load(thirdData.imageUrl, binding.ivThird)
        }
        // The third tile has no name label, and its mask is made visible on every call.
        binding.flThirdPositionMask.visibility = View.VISIBLE
        binding.ivThird.setOnClickListener(ThirdGroupClickListener(thirdData))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // One dimension, truncated to Int, is passed as all four corner values of each tile. This
        // runs only when the view is inflated from XML, since that is when the framework calls
        // onFinishInflate.
        val padding = ResourceUtils.getDimension(context, DimenRes.space_12).toInt()
        binding.ivFirst.setCorners(padding, padding, padding, padding)
        binding.ivSecond.setCorners(padding, padding, padding, padding)
        binding.ivThird.setCorners(padding, padding, padding, padding)
    }

    /**
     * Unlike the listeners on the first two tiles, this one logs no Home_Kid_Page event; it only
     * tracks the click and runs the action.
     */
    private class ThirdGroupClickListener(private val data: HomepageThirdGroupData): OnClickListener {
        @AutoClick
        override fun onClick(v: View) {
            ClickTracker.trackClick(v)
            data.action.invoke()
        }
    }
}
