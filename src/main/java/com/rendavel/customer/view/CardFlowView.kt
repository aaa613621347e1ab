/*
 * Draws up to five progress steps of a trial card from one data-bound layout, each step being a
 * text label, a dot and, from the second step on, a connecting line. setCardFlows first finds the
 * last step flagged isshowstyle, then passes each step to setCardViews, which picks the
 * highlighted or normal color and drawables for that slot. A step is highlighted when it or any
 * later step is flagged, so highlighting fills from the start up to the last flagged step.
 */
package com.rendavel.customer.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import com.rendavel.customer.R
import com.rendavel.customer.databinding.CustomerTrialCardCardflowBinding
import com.rendavel.customer.tial.CardFlows

class CardFlowView : FrameLayout {
    /**
     * Set by initView from every constructor and holds the text, dot and divider views of each
     * slot.
     */
    private lateinit var viewDataBinding: CustomerTrialCardCardflowBinding

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr, 0) {
        initView()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {
        // Attaches the inflated layout directly to this FrameLayout, so the binding's views are
        // children of the card.
        viewDataBinding = DataBindingUtil.inflate<CustomerTrialCardCardflowBinding>(
            LayoutInflater.from(context),
            R.layout.customer_trial_card_cardflow, this, true
        )
    }

    /**
     * dividerView is null only for the first slot, which has no line before it, and showStyle
     * picks the text color and both drawables.
     */
    private fun setCardViews(
        cardFlow: CardFlows, textView: TextView, imageView: ImageView,
        dividerView: ImageView?, showStyle: Boolean
    ) {
        textView.text = cardFlow.flowdesc
        textView.setTextColor(
            ResourcesUtils.getColor(
                context,
                if (showStyle) R.color.customer_flow_show_text else R.color.customer_flow_normal_text
            )
        )
        imageView.setImageResource(if (showStyle) R.drawable.customer_flow_show_dot else R.drawable.customer_flow_normal_dot)
        dividerView?.setImageResource(
            if (showStyle) {
                R.drawable.customer_flow_show_line
            } else {
                R.drawable.customer_flow_normal_line
            }
        )
    }

    fun setCardFlows(cardFlowList: ArrayList<CardFlows>?) {
        // Index of the last step that is shown highlighted; all steps before it are highlighted too
        var lastShow = -1
        cardFlowList?.apply {
            // Walks backward from the end, and after previous() returns the item at index i,
            // nextIndex() is i, so lastShow becomes the index of the last flagged step, or stays
            // -1 if none is flagged.
            val iterator = listIterator(size)
            while (iterator.hasPrevious()) {
                if (iterator.previous().isshowstyle) {
                    lastShow = iterator.nextIndex()
                    break
                }
            }
        }
        // A null list leaves every slot as it was.
        cardFlowList?.forEachIndexed { index, data ->
            if (index > 5) return
            // For example, flags false, true, false, true, false give lastShow 3, so steps 0 to 3
            // are highlighted and step 4 is normal.
            val showStyle = data.isshowstyle || index <= lastShow
            when (index) {
                0 -> setCardViews(
                    data, viewDataBinding.textFirst,
                    viewDataBinding.imageFirst, null, showStyle
                )
                1 -> setCardViews(
                    data, viewDataBinding.textSecond,
                    viewDataBinding.imageSecond, viewDataBinding.dividerSecond, showStyle
                )
                2 -> setCardViews(
                    data, viewDataBinding.textThird,
                    viewDataBinding.imageThird, viewDataBinding.dividerThird, showStyle
                )
                3 -> setCardViews(
                    data, viewDataBinding.textFourth,
                    viewDataBinding.imageFourth, viewDataBinding.dividerFourth, showStyle
                )
                4 -> setCardViews(
                    data, viewDataBinding.textFifth,
                    viewDataBinding.imageFifth, viewDataBinding.dividerFifth, showStyle
                )
            }
        }
    }
}
