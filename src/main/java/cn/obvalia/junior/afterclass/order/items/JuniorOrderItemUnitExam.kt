/*
 * Inflates the unit-exam order item view and shows it only when the order carries unit-exam info
 * flagged for display. The constructor inflates the layout and tags the root with this provider.
 * setData either wires a click that opens the info's route or hides the whole item.
 */
package cn.obvalia.junior.afterclass.order.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.databinding.DataBindingUtil

import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassItemUnitExamBinding
import cn.obvalia.junior.afterclass.order.JuniorOrderItemProvider
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

import com.obvalia.talk.baseservice.route.RouterConstants

@StabilityInferred(parameters = 0)
class JuniorOrderItemUnitExam(
    val mContext: Context,
    val parent: ViewGroup
) : JuniorOrderItemProvider {

    private val viewBinding: AfterClassItemUnitExamBinding
    
    init {
        // attachToRoot is false, so parent only supplies layout params and adding the view is left
        // to the caller.
        viewBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext), R.layout.u, parent, false
        )
        // Stores this provider on the root view, so code holding only the view can get it back
        // through getTag.
        viewBinding.root.tag = this
    }

    override val itemView: View
        get() = viewBinding.root

    override fun setData(
        order: JuniorOrder,
        checkShareAwardShown: Boolean,
        showShareStarCoinCount: Boolean,
        buttonText: String?,
        starCountShareStudyDiary: Int,
        abTestConfig: String
    ) {
        // Null info and info with display false both fall through to the run branch, which sets
        // the item GONE. The listener is replaced on each call, so a reused view opens the latest
        // order's route.
        order.unitExamInfo?.takeIf { it.display }?.let { info ->
            viewBinding.c.setOnClickListener {
                RouterConstants.openUrl(null, info.route)
            }
            itemView.visibility = View.VISIBLE
        } ?: kotlin.run {
            itemView.visibility = View.GONE
        }
    }
}
