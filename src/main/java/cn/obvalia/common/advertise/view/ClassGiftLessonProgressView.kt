/*
 * Shows a row of up to five progress steps. Each step has an icon and a label, and every step
 * after the first also has a divider line. Each constructor inflates the layout into this
 * FrameLayout and binds the step views, so setStepNodes can be called as soon as the view exists.
 * setStepNodes fills the slots by list index and hides any slot past the end of the list.
 */
package cn.obvalia.common.advertise.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.obvalia.common.advertise.R
import cn.obvalia.common.advertise.model.ClassGiftLessonProgress

/**
 * 试听课进度
 */
class ClassGiftLessonProgressView: FrameLayout {

    private lateinit var imgStepOne: ImageView
    private lateinit var imgStepTwo: ImageView
    private lateinit var imgStepThree: ImageView
    private lateinit var imgStepFour: ImageView
    private lateinit var imgStepFive: ImageView

    private lateinit var tvStepOne: TextView
    private lateinit var tvStepTwo: TextView
    private lateinit var tvStepThree: TextView
    private lateinit var tvStepFour: TextView
    private lateinit var tvStepFive: TextView

    private lateinit var viewLineTwo: View
    private lateinit var viewLineThree: View
    private lateinit var viewLineFour: View
    private lateinit var viewLineFive: View

    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context)
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view. That is what
     * lets bindSteps find them through findViewById.
     */
    private fun inflate(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.d, this)
        bindSteps()
    }

    /**
     * A null node hides the slot's icon, label and divider together. The first step passes a null
     * divider because it has no line before it. A status of 1 selects drawable d, and any other
     * status selects drawable e.
     */
    private fun setStepView(stepNode: ClassGiftLessonProgress?, textView: TextView, imageView: ImageView, divider: View?) {
        if (stepNode != null) {
            imageView.visibility = VISIBLE
            textView.visibility = VISIBLE
            divider?.visibility = VISIBLE

            textView.text = stepNode.text
            imageView.setImageResource(if(stepNode.status == 1) R.drawable.d else R.drawable.e)
        } else {
            imageView.visibility = GONE
            textView.visibility = GONE
            divider?.visibility = GONE
        }
    }

    /**
     * The step fields are bound here, which inflate calls from every constructor, so setStepNodes
     * works whether the view comes from XML or from code.
     */
    private fun bindSteps() {
        imgStepOne = findViewById(R.id.u)
        imgStepTwo = findViewById(R.id.w)
        imgStepThree = findViewById(R.id.v)
        imgStepFour = findViewById(R.id.t)
        imgStepFive = findViewById(R.id.s)

        tvStepOne = findViewById(R.id.a0)
        tvStepTwo = findViewById(R.id.c0)
        tvStepThree = findViewById(R.id.b0)
        tvStepFour = findViewById(R.id.Z)
        tvStepFive = findViewById(R.id.Y)

        viewLineTwo = findViewById(R.id.l0)
        viewLineThree = findViewById(R.id.k0)
        viewLineFour = findViewById(R.id.i0)
        viewLineFive = findViewById(R.id.h0)
    }

    /**
     * A null or empty list hides the whole view. For example, a list of three shows steps one to
     * three and hides steps four and five along with their lines. Entries past the fifth are
     * ignored.
     */
    fun setStepNodes(stepNodes: ArrayList<ClassGiftLessonProgress>?) {
        if (stepNodes.isNullOrEmpty()) {
            visibility = GONE
            return
        }

        visibility = VISIBLE

        setStepView(if(stepNodes.size > 4) stepNodes[4] else null, tvStepFive, imgStepFive,viewLineFive)
        setStepView(if(stepNodes.size > 3) stepNodes[3] else null, tvStepFour, imgStepFour, viewLineFour)
        setStepView(if(stepNodes.size > 2) stepNodes[2] else null, tvStepThree, imgStepThree, viewLineThree)
        setStepView(if(stepNodes.size > 1) stepNodes[1] else null, tvStepTwo, imgStepTwo, viewLineTwo)
        // Index 0 always exists at this point, because an empty list has already returned above.
        setStepView(stepNodes[0], tvStepOne, imgStepOne, null)
    }

}
