/*
 * Shows a three-step progress strip (preview, class and practice, as the code's own comments name
 * them): each step has an icon and a label, and two connector lines join them. The strip is
 * restyled from a list of FinishClassStatusItem. onFinishInflate looks up the child views and
 * saves the container's constraints as a baseline. setStepNodes restores that baseline, clears
 * three per-step flags, and lets setStepView fill in the flags and restyle each step. It then uses
 * the flags to pick the connector drawables and to re-centre the middle item when an outer step
 * has no data. Because the flags are shared, setStepNodes needs inflation to have finished first.
 */
package cn.obvalia.common.advertise.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.obvalia.common.advertise.R
import cn.obvalia.common.advertise.model.FinishClassStatusItem
import java.util.ArrayList

class FinishClassProgressViewWeb: FrameLayout {

    /**
     * Building from code does not trigger onFinishInflate, so this constructor calls it itself;
     * the XML constructors leave that call to the inflater.
     */
    constructor(context: Context): super(context){
        inflate(context)
        onFinishInflate()
    }

    constructor(context: Context, attr: AttributeSet): super(context, attr){
        inflate(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int): super(context, attr, defStyleAttr){
        inflate(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attr, defStyleAttr, defStyleRes){
        inflate(context)
    }

    private lateinit var container: ConstraintLayout
    private lateinit var llPreview: LinearLayout
    private lateinit var llClass: LinearLayout
    private lateinit var llPractice: LinearLayout
    private lateinit var imgStepOne: ImageView
    private lateinit var imgStepTwo: ImageView
    private lateinit var imgStepThree: ImageView
    private lateinit var tvPreview: TextView
    private lateinit var tvClass: TextView
    private lateinit var tvPractice: TextView
    private lateinit var viewLineOne:View//step_one的分隔线
    private lateinit var viewLineTwo:View//step_two的分隔线
    /**
     * Saved once after inflation; every setStepNodes call applies it again, so re-centring from an
     * earlier call does not stack up.
     */
    private val originSet = ConstraintSet()
    /**
     * Each flag is 0 when no item of that type arrived, 1 when its status was 0, and 2 for any
     * other status.
     */
    private var isFinishPreview: Int = 0;//是否预习过
    private var isFinishClass: Int = 0;//是否上过课
    private var isFinishPractice: Int = 0;//是否练习过，0是未学到，2是已完成
    private fun inflate(context: Context){
        LayoutInflater.from(context).inflate(R.layout.j, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        container = findViewById(R.id.e)
        llPreview = findViewById(R.id.G)
        llClass = findViewById(R.id.D)
        llPractice = findViewById(R.id.F)
        imgStepOne = findViewById(R.id.u)
        imgStepTwo = findViewById(R.id.w)
        imgStepThree = findViewById(R.id.v)
        tvPreview = findViewById(R.id.U)
        tvClass = findViewById(R.id.O)
        tvPractice = findViewById(R.id.T)
        viewLineOne = findViewById(R.id.j0)
        viewLineTwo = findViewById(R.id.l0)
        // Must run after the lookups above, because setStepNodes applies this snapshot to the
        // container.
        originSet.clone(container)
    }

    /**
     * type=1;预习
     * type=2;课堂
     * type=3;练习*/
    fun setStepNodes(stepNodes: ArrayList<FinishClassStatusItem>?) {
        // A null or empty list only hides the view; icons, colours and flags from the previous
        // call stay as they were.
        if (stepNodes.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        originSet.applyTo(container)
        // Reset so a type missing from this list counts as 0 below.
        isFinishPreview = 0
        isFinishClass = 0
        isFinishPractice = 0

        val size = stepNodes.size
        // If two items share a type, the later one overwrites the earlier one's flag and styling.
        for (i in 0 until size) {
            setStepView(stepNodes[i])
        }
        //设置分隔线
        if (isFinishClass != 2) {
            viewLineOne.setBackgroundResource(R.drawable.p)
            viewLineTwo.setBackgroundResource(R.drawable.p)
        } else {
            if (isFinishPreview == 2) {
                viewLineOne.setBackgroundResource(R.drawable.q)
            } else {
                viewLineOne.setBackgroundResource(R.drawable.p)
            }
            if (isFinishPractice == 2) {
                viewLineTwo.setBackgroundResource(R.drawable.q)
            } else {
                viewLineTwo.setBackgroundResource(R.drawable.p)
            }
        }
        // Width and height are read here because clear() below wipes every constraint on the class
        // item, its size included.
        val lp =  llClass.layoutParams as ConstraintLayout.LayoutParams
        val lpw = lp.width
        val lph = lp.height
        //计算两端的居中
        if (isFinishPreview == 0 && isFinishPractice == 0) {
            viewLineOne.visibility = View.GONE
            llPreview.visibility = View.GONE
            viewLineTwo.visibility = View.GONE
            llPractice.visibility = View.GONE
            val set = ConstraintSet()
            set.clone(container)
            set.clear(llClass.id)
            set.constrainWidth(llClass.id,lpw)
            set.constrainHeight(llClass.id,lph)
            set.setHorizontalWeight(llClass.id,1f)
            set.connect(llClass.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
            set.connect(llClass.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
            set.connect(llClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
            set.applyTo(container)
            return
        }else if(isFinishPreview == 0){
            viewLineOne.visibility = View.GONE
            llPreview.visibility = View.GONE
            val set = ConstraintSet()
            set.clone(container)
            set.clear(llClass.id)
            set.constrainWidth(llClass.id,lpw)
            set.constrainHeight(llClass.id,lph)
            set.setHorizontalWeight(llClass.id,1f)
            set.connect(llClass.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
            set.connect(llClass.id, ConstraintSet.RIGHT, R.id.F, ConstraintSet.LEFT)
            set.connect(llClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
            set.applyTo(container)
        }
        // This also runs after the preview-only branch, but that branch has already hidden the
        // preview item, so when both are missing the early return above handles it. Here the class
        // item spans from the preview item's right edge to the container's right edge.
        if(isFinishPractice == 0){
            viewLineTwo.visibility = View.GONE
            llPractice.visibility = View.GONE
            val set = ConstraintSet()
            set.clone(container)
            set.clear(llClass.id)
            set.constrainWidth(llClass.id,lpw)
            set.constrainHeight(llClass.id,lph)
            set.setHorizontalWeight(llClass.id,1f)
            set.connect(llClass.id, ConstraintSet.LEFT, llPreview.id, ConstraintSet.RIGHT)
            set.connect(llClass.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
            set.connect(llClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
            set.applyTo(container)
        }
        return
    }

    /**
     * Status 0 gives flag 1, drawable o and colour d; any other status gives flag 2, drawable e
     * and colour a. Types other than 1, 2 and 3 change nothing.
     */
    private fun setStepView(stepNode: FinishClassStatusItem?) {
        if (stepNode == null) {
            return
        }
        if (stepNode.status == 0) {
            if (stepNode.type == 1) {
                isFinishPreview = 1
                imgStepOne.setImageResource(R.drawable.o)
                tvPreview.setTextColor(resources.getColor(R.color.d))
            } else if (stepNode.type == 2) {
                isFinishClass = 1
                imgStepTwo.setImageResource(R.drawable.o)
                tvClass.setTextColor(resources.getColor(R.color.d))
            } else if (stepNode.type == 3) {
                isFinishPractice = 1
                imgStepThree.setImageResource(R.drawable.o)
                tvPractice.setTextColor(resources.getColor(R.color.d))
            }

        } else {
            if (stepNode.type == 1) {
                isFinishPreview = 2
                imgStepOne.setImageResource(R.drawable.e)
                tvPreview.setTextColor(resources.getColor(R.color.a))
            } else if (stepNode.type == 2) {
                isFinishClass = 2
                imgStepTwo.setImageResource(R.drawable.e)
                tvClass.setTextColor(resources.getColor(R.color.a))
            } else if (stepNode.type == 3) {
                isFinishPractice = 2
                imgStepThree.setImageResource(R.drawable.e)
                tvPractice.setTextColor(resources.getColor(R.color.a))
            }
        }
    }
}
