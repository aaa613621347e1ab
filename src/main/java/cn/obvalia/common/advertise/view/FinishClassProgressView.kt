/*
 * Shows up to three steps (types 1, 2 and 3) in a row inside a ConstraintLayout, each with a step
 * marker, an animation view and a cover image, joined by two line views. onFinishInflate binds the
 * child views and saves the container's inflated constraints, so it must run before setStepNodes.
 * setStepNodes clears the per-step flags and restores the saved layout. It then passes each item
 * to setStepView, which raises that step's flag and sets its images. Finally it picks the line
 * backgrounds from the flags, hides the steps that no item named, and re-anchors the flClass frame
 * to fill the space they left.
 */
package cn.obvalia.common.advertise.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.obvalia.common.advertise.R
import cn.obvalia.common.advertise.model.FinishClassStatusItem

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.ext.play

import java.util.ArrayList

class FinishClassProgressView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context)
        onFinishInflate()
    }

    /**
     * The XML constructors do not call onFinishInflate here, because the framework calls it once
     * the view's own XML has been inflated.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        inflate(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        inflate(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attr,
        defStyleAttr,
        defStyleRes
    ) {
        inflate(context)
    }

    /**
     * All views are lateinit and are assigned only in onFinishInflate, so reading one before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var container: ConstraintLayout
    private lateinit var flPreview: FrameLayout
    private lateinit var flClass: FrameLayout
    private lateinit var flPractice: FrameLayout

    private lateinit var imgStepOne: ImageView
    private lateinit var imgStepTwo: ImageView
    private lateinit var imgStepThree: ImageView

    private lateinit var lottiePreview: LottieAnimationView
    private lateinit var lottieClass: LottieAnimationView
    private lateinit var lottiePractice: LottieAnimationView

    private lateinit var imgPreview: ImageView
    private lateinit var imgClass: ImageView
    private lateinit var imgPractice: ImageView

    private lateinit var viewLineOne: View
    private lateinit var viewLineTwo: View

    // 0 while the step is absent, 1 for status 0, 2 for any other status
    private var isFinishPreview: Int = 0
    private var isFinishClass: Int = 0
    private var isFinishPractice: Int = 0

    // Constraints of the container as inflated, before any step is re-anchored
    private val initialSet = ConstraintSet()


    /**
     * With this as the root, the layout's views are attached as direct children of this
     * FrameLayout.
     */
    private fun inflate(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.i, this)
    }


    /**
     * A null item does nothing. A type other than 1, 2 or 3 also sets no flag and no image, so
     * that step counts as absent. Status 0 gives the step flag 1 and fixed resources on both the
     * marker and the animation view. Any other status gives flag 2, a different marker, and the
     * item's lottie animation. Both branches load conver into the cover image.
     */
    private fun setStepView(stepNode: FinishClassStatusItem?) {
        stepNode?.apply {
            when (status) {
                0 -> {
                    when (type) {
                        1 -> {
                            isFinishPreview = 1
                            imgStepOne.setImageResource(R.drawable.n)
                            lottiePreview.setImageResource(R.drawable.h)
                            ImageLoadUtil.getInstance().displayImage(conver, imgPreview)
                        }

                        2 -> {
                            isFinishClass = 1
                            imgStepTwo.setImageResource(R.drawable.n)
                            lottieClass.setImageResource(R.drawable.h)
                            ImageLoadUtil.getInstance().displayImage(conver, imgClass)
                        }

                        3 -> {
                            isFinishPractice = 1
                            imgStepThree.setImageResource(R.drawable.n)
                            lottiePractice.setImageResource(R.drawable.h)
                            ImageLoadUtil.getInstance().displayImage(conver, imgPractice)
                        }
                    }
                }

                else -> {
                    when (type) {
                        1 -> {
                            isFinishPreview = 2
                            imgStepOne.setImageResource(R.drawable.e)
                            ImageLoadUtil.getInstance().displayImage(conver, imgPreview)
                            showFinishClassLottie(lottiePreview, lottie)
                        }

                        2 -> {
                            isFinishClass = 2
                            imgStepTwo.setImageResource(R.drawable.e)
                            ImageLoadUtil.getInstance().displayImage(conver, imgClass)
                            showFinishClassLottie(lottieClass, lottie)
                        }

                        3 -> {
                            isFinishPractice = 2
                            imgStepThree.setImageResource(R.drawable.e)
                            ImageLoadUtil.getInstance().displayImage(conver, imgPractice)
                            showFinishClassLottie(lottiePractice, lottie)
                        }
                    }
                }
            }
        }
    }


    /**
     * A non-empty url is looped forever through the play extension. A null or empty url leaves a
     * fixed image resource on the view in place of an animation.
     */
    private fun showFinishClassLottie(
        lottieAnimationView: LottieAnimationView, url: String?
    ) {
        if (!url.isNullOrEmpty()) {
            lottieAnimationView.repeatCount = LottieDrawable.INFINITE
            lottieAnimationView.play(url)
        } else {
            lottieAnimationView.setImageResource(R.drawable.i)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        container = findViewById(R.id.e)

        flPreview = findViewById(R.id.j)
        flClass = findViewById(R.id.h)
        flPractice = findViewById(R.id.i)

        imgStepOne = findViewById(R.id.u)
        imgStepTwo = findViewById(R.id.w)
        imgStepThree = findViewById(R.id.v)

        lottiePreview = findViewById(R.id.K)
        lottieClass = findViewById(R.id.I)
        lottiePractice = findViewById(R.id.J)

        imgPreview = findViewById(R.id.p)
        imgClass = findViewById(R.id.k)
        imgPractice = findViewById(R.id.o)

        viewLineOne = findViewById(R.id.j0)
        viewLineTwo = findViewById(R.id.l0)
        // The snapshot is taken here, right after binding and before setStepNodes changes any
        // constraint, so that each later call can restore the inflated layout first.
        initialSet.clone(container)
    }

    /**
     * A null or empty list only hides the whole view and leaves the step flags and images as they
     * were. The step views are bound in onFinishInflate, which the constructor for a view built in
     * code calls itself.
     */
    fun setStepNodes(stepNodes: ArrayList<FinishClassStatusItem>?) {
        if (stepNodes.isNullOrEmpty()) {
            visibility = GONE
        } else {
            visibility = VISIBLE

            // The flags are cleared so that steps from an earlier list do not count as present.
            isFinishPreview = 0
            isFinishClass = 0
            isFinishPractice = 0
            // Restoring the saved constraints undoes any re-anchoring of flClass from an earlier
            // call. The visibility resets below undo any hiding. flClass itself is never hidden.
            initialSet.applyTo(container)
            imgPreview.visibility = View.VISIBLE
            lottiePreview.visibility = View.VISIBLE
            viewLineOne.visibility = View.VISIBLE
            imgStepOne.visibility = View.VISIBLE
            imgPractice.visibility = View.VISIBLE
            lottiePractice.visibility = View.VISIBLE
            viewLineTwo.visibility = View.VISIBLE
            imgStepThree.visibility = View.VISIBLE

            val size = stepNodes.size
            // Flags are cleared above and raised here for each step in this list. If two items
            // share a type, the later one sets the images last.
            for (index in 0 until size) {
                val item = stepNodes[index]
                setStepView(item)
            }

            // A line gets resource m only when the class step and the step on its side both have
            // flag 2. For example, preview 2, class 2 and practice 1 give m for line one and l for
            // line two. When class is not 2, both lines get l.
            if (isFinishClass != 2) {
                viewLineOne.setBackgroundResource(R.drawable.l)
                viewLineTwo.setBackgroundResource(R.drawable.l)
            } else {
                if (isFinishPreview == 2) {
                    viewLineOne.setBackgroundResource(R.drawable.m)
                } else {
                    viewLineOne.setBackgroundResource(R.drawable.l)
                }

                if (isFinishPractice == 2) {
                    viewLineTwo.setBackgroundResource(R.drawable.m)
                } else {
                    viewLineTwo.setBackgroundResource(R.drawable.l)
                }
            }

            // Width and height are read before any ConstraintSet.clear, because clear drops the
            // size along with the anchors, and the branches below put it back with constrainWidth
            // and constrainHeight. The cast assumes flClass sits directly in a ConstraintLayout.
            val params = (flClass.layoutParams as ConstraintLayout.LayoutParams)
            val width = params.width
            val height = params.height

            // Steps missing from the list are hidden and the class step is re-anchored
            if (isFinishPreview == 0 && (isFinishPractice == 0)) {
                imgPreview.visibility = View.GONE
                lottiePreview.visibility = View.GONE
                viewLineOne.visibility = View.GONE
                imgStepOne.visibility = View.GONE
                imgPractice.visibility = View.GONE
                lottiePractice.visibility = View.GONE
                viewLineTwo.visibility = View.GONE
                imgStepThree.visibility = View.GONE


                val set = ConstraintSet()
                set.clone(container)
                set.clear(flClass.id)

                set.constrainWidth(flClass.id, width)
                set.constrainHeight(flClass.id, height)
                set.setHorizontalWeight(flClass.id, 1.0f)
                set.connect(flClass.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
                set.connect(flClass.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
                set.connect(flClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
                set.applyTo(container)
                return
            }


            // When only preview is absent, flClass spans from the container's left edge to the
            // left edge of the view with id R.id.i. That is the same id flPractice was bound from.
            if (isFinishPreview == 0) {
                imgPreview.visibility = View.GONE
                lottiePreview.visibility = View.GONE
                viewLineOne.visibility = View.GONE
                imgStepOne.visibility = View.GONE

                val set = ConstraintSet()
                set.clone(container)
                set.clear(flClass.id)

                set.constrainWidth(flClass.id, width)
                set.constrainHeight(flClass.id, height)
                set.setHorizontalWeight(flClass.id, 1.0f)
                set.connect(flClass.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
                set.connect(flClass.id, ConstraintSet.RIGHT, R.id.i, ConstraintSet.LEFT)
                set.connect(flClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
                set.applyTo(container)

            }

            // When only practice is absent, flClass spans from flPreview's right edge to the
            // container's right edge. For example, items of type 1 with status 0 and type 2 with
            // status 3 give flags 1, 2 and 0. That reaches this branch, and line one gets l.
            if (isFinishPractice == 0) {
                imgPractice.visibility = View.GONE
                lottiePractice.visibility = View.GONE
                viewLineTwo.visibility = View.GONE
                imgStepThree.visibility = View.GONE
                val set = ConstraintSet()
                set.clone(container)
                set.clear(flClass.id)

                set.constrainWidth(flClass.id, width)
                set.constrainHeight(flClass.id, height)
                set.setHorizontalWeight(flClass.id, 1.0f)
                set.connect(flClass.id, ConstraintSet.LEFT, flPreview.id, ConstraintSet.RIGHT)
                set.connect(flClass.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)
                set.connect(flClass.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
                set.applyTo(container)
            }
        }
    }

}
