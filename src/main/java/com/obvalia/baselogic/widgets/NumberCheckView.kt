/*
 * Shows a three-symbol challenge and a nine-key keypad, and reports through callback whether the
 * user tapped the matching digits in order. Construction picks three random indices and writes
 * their labels into the hint row. It also builds three empty input boxes and the 1 to 9 keypad.
 * Each key tap appends to inputedArray and echoes the digit into the next box. The third tap
 * triggers the check, and a miss vibrates and clears the input shortly after. genedArray and
 * inputedArray are the state shared by setup, taps and the check.
 */
package com.obvalia.baselogic.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.google.android.flexbox.FlexboxLayout
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.extension.dp
import com.obvalia.utils.extension.getDrawable
import com.obvalia.utils.extension.newMarginLP
import com.obvalia.utils.extension.newRalativeLP
import com.obvalia.utils.extension.newTV
import com.obvalia.utils.extension.setTextColorRes
import com.obvalia.utils.extension.setTextSizeDp
import com.obvalia.utils.extension.stateDrawable
import java.util.Random

class NumberCheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Digits tapped so far, 1 to 9, in tap order; cleared only after a failed check.
     */
    private var inputedArray = arrayListOf<Int>()
    /**
     * Three random indices 0..8 into NUMS; the expected key for index g is g + 1.
     */
    private var genedArray = arrayListOf<Int>()

    private val inputedHintLinear: LinearLayout
    private val inputLinear: LinearLayout
    private val flowLayout: FlexboxLayout

    /**
     * Receives true when the third tap completes a correct sequence, false when it completes a
     * wrong one.
     */
    var callback: ((Boolean) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL
        inflate(context, R.layout.W, this)
        inputedHintLinear = findViewById(R.id.f0)
        inputLinear = findViewById(R.id.e0)
        flowLayout = findViewById(R.id.u)

        // NUMS.size / 3 is 3, so each of these loops makes exactly three entries; nextInt(9)
        // yields 0..8, one value per NUMS label.
        for (i in 0 until NUMS.size / 3) {
            genedArray.add(Random().nextInt(9))
        }
        var width = dp(25)
        var margin = dp(19)
        for (i in 0 until NUMS.size / 3){
            inputedHintLinear.addView(
                newTV(24,
                    layoutParams = newMarginLP(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // Only the first two cells get a right margin, so the row ends flush.
                        if (i < 2) {
                            rightMargin = margin
                        }
                    }))
        }
        for (i in 0 until NUMS.size / 3) {
            showInHint(inputedHintLinear, i, NUMS[genedArray[i]])
        }

        for (i in 0 until NUMS.size / 3) {
            inputLinear.addView(newNumTV().apply {
                includeFontPadding = false
                var emptyDrawable = this@apply.getDrawable(R.drawable.t)
                background = emptyDrawable
                gravity = Gravity.CENTER
                // The box shows the placeholder drawable while empty and drops it once a digit is
                // written.
                textChangedListener {
                    bindBackgroundToText(this@apply, emptyDrawable, this)
                }
                setTextColorRes(R.color.k)
                setTextSizeDp(24)
                layoutParams.width = width
                layoutParams.height = width
                if (i < 2) {
                    layoutParams = newMarginLP(width, width).apply {
                        rightMargin = margin
                    }
                }
            })
        }

        // Keys are labelled 1..9. Each wrapper cell takes 26.6% of the row, and a 10% spacer
        // follows the first two of every three, so 3 × 0.266 + 2 × 0.1 = 0.998 fills one row and
        // wraps after every third key.
        for (i in 0.. 8) {
            (flowLayout.layoutParams as MarginLayoutParams).apply {
                topMargin = flowLayout.dp(8)
                bottomMargin = flowLayout.dp(4)
                leftMargin = flowLayout.dp(25)
                rightMargin = flowLayout.dp(25)
            }
            var rel = RelativeLayout(context)
            val num = i + 1
            val s = num.toString()
            val tv = newNumTV()
            // Both drawable states are built from the same colour and radius, so a pressed key
            // looks the same as an idle one.
            tv.background = tv.stateDrawable(MGradientDrawable(ResourcesUtils.getColor(context,R.color.k), tv.dp(12)),
                MGradientDrawable(ResourcesUtils.getColor(context,R.color.k ), tv.dp(12)))
            tv.text = s
            tv.setOnClickListener {
                onNumberClicked(num, it)
            }
            tv.layoutParams = newRalativeLP(height = ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            rel.addView(tv)

            // The cast holds because newLPExtPh returns FlexboxLayout.LayoutParams for a
            // FlexboxLayout receiver.
            val tvParams = flowLayout.newLPExtPh()
            (tvParams as FlexboxLayout.LayoutParams).apply {
                flexBasisPercent = 0.266f
                topMargin = flowLayout.dp(12)
                height = flowLayout.dp(52)
            }
            flowLayout.addView(rel, tvParams)

            if (i % 3 < 2) {
                //间隔
                val space = Space(context)
                val spaceParams = flowLayout.newLPExtPh()
                (spaceParams as FlexboxLayout.LayoutParams).apply {
                    flexBasisPercent = 0.1f
                    height = flowLayout.dp(1)
                }
                flowLayout.addView(space, spaceParams)
            }
        }
    }

    private fun onNumberClicked(num: Int, view: View) {
        doAddToArray(num)
        // The new digit lands in box size - 1; from the fourth tap on, showInHint ignores the
        // index.
        showInHint(inputLinear, inputedArray.size - 1, num.toString())
    }

    private fun doAddToArray(content: Int) {
        inputedArray.add(content)
        // The check runs only when the third digit arrives; at any other size taps just
        // accumulate.
        if (inputedArray.size == 3) {
            if (ifRight()) {
                if (callback != null) {
                    callback!!.invoke(true)
                }
            } else {
                doAnim()
                if (callback != null) {
                    callback!!.invoke(false)
                }
            }
        }
    }

    private fun doAnim() {
        // Input is wiped 300 ms later, so the wrong third digit stays visible briefly while the
        // device vibrates.
        inputLinear.postDelayed({
            for (i in 0..2) {
                inputedArray.clear()
                clearInputted()
            }
        }, 300L)

        val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Pattern: no delay, then 500 ms on; repeat index -1 plays it once.
        vibrator.vibrate(longArrayOf(0, 500), -1)
    }

    private fun ifRight(): Boolean {
        if (inputedArray.size == 3) {
            var pass = 0
            for ((i, inted) in inputedArray.withIndex()) {
                // Taps are 1-based and genedArray is 0-based: for genedArray [4, 0, 7] the right
                // taps are 5, 1, 8.
                if (genedArray[i] == inted - 1) {
                    pass++
                }
            }
            if (pass == 3) {
                return true
            }
        }
        return false
    }

    private fun showInHint(linear: LinearLayout, currentTv: Int, s: String) {
        // Writes only into the first three children; index 3 or more is a no-op, as is a child
        // that is not a TextView.
        if (currentTv < 3) {
            (linear.getChildAt(currentTv) as? TextView)?.text = s
        }
    }

    private fun clearInputted() {
        for (i in 0 until inputLinear.childCount){
            (inputLinear.getChildAt(i) as? TextView)?.text = ""
        }
    }

    private fun newNumTV() = newTV(24, R.color.r)


    private fun bindBackgroundToText(
        view: TextView,
        background: Drawable,
        watcher: _TextWatcher
    ) {
        // Runs on every text change, so clearInputted restores the placeholder simply by setting
        // empty text.
        watcher.onTextChanged { _, sequence, _, _, _ ->
            view.background = if (sequence != null && sequence.isNotEmpty()) {
                null
            } else {
                background
            }
        }
    }

    /**
     * Picks the LayoutParams subclass that matches the receiver so addView accepts it; defaults
     * are full width and wrapped height.
     */
    fun <R : ViewGroup> R.newLPExtPh(
        w: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        h: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): ViewGroup.LayoutParams =
        when (this) {
            is FlexboxLayout -> FlexboxLayout.LayoutParams(w, h)
            is LinearLayout -> LinearLayout.LayoutParams(w, h)
            is RelativeLayout -> RelativeLayout.LayoutParams(w, h)
            else -> ViewGroup.LayoutParams(w, h)
        }

    companion object {
        /**
         * Index g of this array is the label shown for generated value g.
         */
        private val NUMS = arrayOf(
            "壹",
            "贰",
            "叁",
            "肆",
            "伍",
            "陆",
            "柒",
            "捌",
            "玖"
        )
    }
}
