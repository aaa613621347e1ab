/*
 * Kotlin extension helpers for Android views that convert dp to pixels, change padding, margins
 * and size, build text views and layout params, and show or hide views while binding data to them.
 * Most setters return the receiver, so calls can be chained, as in
 * view.setPadding(8).topMargin(4). Size and margin helpers change fields on the existing
 * layoutParams object without reassigning it, and do nothing when it is null or of another type.
 * The data binders hide a view for null input and run the given block only when the view is shown.
 */
package com.obvalia.utils.extension

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.rendavel.baselib.R
import kotlin.math.max
import kotlin.math.min

/**
 * View 相关的扩展函数  特指以view的为参数的扩展
 */

fun Context.dp(v:Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics).toInt()

/**
 * Goes through the host activity, so the fragment must be attached when this is called.
 */
fun Fragment.dp(v: Int) = activity!!.dp(v)


fun View.dp(v: Int) = context.dp(v)


/**
 * 获得屏幕宽度
 *
 * @receiver View
 * @return Int
 */
val View.screenWidth: Int
    get() {
        // Width in pixels from the view's own resources, not the window's current bounds.
        return this.resources.displayMetrics.widthPixels
    }

val View.screenHeight: Int
    get() {
        return this.resources.displayMetrics.heightPixels
    }

fun View.getString(res:Int):String?{
    return this.resources.getString(res)
}

fun View.getDrawable(res:Int):Drawable{
    return this.resources.getDrawable(res)
}

fun <T : View> View.findView(@IdRes res: Int): T {
    @Suppress("UNCHECKED_CAST")
    return findViewById<View>(res) as T
}

/**
 * The generic receiver R keeps the concrete view type, so chained calls can still use subclass
 * methods. The same pixel value is applied to all four sides.
 */
fun <R:View> R.setPadding(v: Int): R {
    setPadding(v, v, v, v)
    return this
}

/**
 * Replaces left and right and keeps the current top and bottom; the single-side setters below
 * follow the same pattern.
 */
fun View.setPaddingHorizontal(value: Int): View {
    setPadding(value, paddingTop, value, paddingBottom)
    return this
}

fun View.setPaddingVertical(value: Int): View {
    setPadding(paddingLeft, value, paddingRight, value)
    return this
}

fun View.setPaddingTop(value: Int): View {
    setPadding(paddingLeft, value, paddingRight, paddingBottom)
    return this
}

/**
 * Unlike the other padding setters, this one converts from dp first; for example, 8 at density 2
 * becomes 16 px.
 */
fun View.setPaddingTopDp(value:Int): View {
    setPadding(paddingLeft, dp(value), paddingRight, paddingBottom)
    return this
}

fun View.setPaddingBottom(value: Int): View {
    setPadding(paddingLeft, paddingTop, paddingRight, value)
    return this
}

fun View.setPaddingLeft(value: Int): View {
    setPadding(value, paddingTop, paddingRight, paddingBottom)
    return this
}

fun View.setPaddingRight(value: Int): View {
    setPadding(paddingLeft, paddingTop, value, paddingBottom)
    return this
}

/**
 * Only margin-capable params are changed; any other params type is silently left alone.
 */
fun <R:View> R.topMargin(v: Int): R {
    val lp = layoutParams
    if(lp is ViewGroup.MarginLayoutParams){
        lp.topMargin = v
    }
    return this
}

fun <R:View> R.bottomMargin(v: Int): R {
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = v
    }
    return this
}

/**
 * Returns null both when there are no params and when they lack margins.
 */
fun View.getLPAsMarginLP() : ViewGroup.MarginLayoutParams? {
    return layoutParams as? ViewGroup.MarginLayoutParams
}


/**
 * height = (width - leftSpace - rightSpace) / ratio; for example, width 300, spaces 10 and 10,
 * ratio 2 gives 140. The stored width is used as is, so it must already hold a pixel size. A zero
 * ratio returns early to avoid dividing by zero.
 */
fun <V:View> V.setHeightByWidth(ratio: Float, leftSpace:Int = 0, rightSpace:Int = 0): V {
    if (layoutParams != null) {
        if(ratio == 0f){
            return this
        }
        layoutParams.height = ((layoutParams.width - leftSpace - rightSpace) / ratio ).toInt()
    }
    return this
}

/**
 * For example, screen 1080 and ratio 1.5 give 720; a zero ratio yields 0.
 */
fun <V:View> V.getHeightByScreenWidth(ratio: Float): Int{
    if(ratio == 0f){
        return 0
    }
    return (screenWidth/ratio).toInt()
}

/**
 * Scales a design-time width to this screen; for example, screen 1080, designW 100, designScreenW
 * 375 gives 1080 / 375 × 100 = 288. Nothing changes when the screen width is 0 or the params are
 * missing.
 */
fun <V:View> V.setWidthByRatio(designW: Int, fallback: Int,designScreenW: Float = 375f): V {
    if(screenWidth != 0 && layoutParams != null) {
        layoutParams.width = ((screenWidth / designScreenW) * designW).toInt()
    }
    return this
}

/**
 * The receiver listener is attached to every view passed in.
 */
fun View.OnClickListener.setViewsOnClickListener(vararg v: View) {
    for (view in v){
        view.setOnClickListener(this)
    }
}

/**
 * Applies text size in dp, colour from a resource id, weight and gravity, then returns the same
 * TextView.
 */
fun TextView.setTextViewStyle(sizeDp: Int = 16, colorId: Int = R.color.c, bold: Boolean = false, myGravity: Int = Gravity.CENTER): TextView {
    setTextSizeDp(sizeDp)
    setTextColorRes(colorId)
    setBold(bold)
    setGravity(myGravity)
    return this
}

fun View.newTV(sizeDp: Int = 16, colorId: Int = R.color.c, bold: Boolean = false, myGravity: Int = Gravity.CENTER,
               layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)): TextView {
    // Passes all arguments on to the Context overload, using this view's context.
    return context.newTV(sizeDp, colorId, bold, myGravity, layoutParams)
}

infix fun Int.alphaColor(alpha: Int): Int {
    // alpha is a percentage, scaled to 0..255 and clamped; for example, 50 gives 127 and 150 gives
    // 255. The RGB bits of the receiver are kept and only the top byte is replaced.
    val aa = max(0, min(255, (alpha / 100f * 255).toInt()))
    return aa shl 24 or (this and 0x00FFFFFF)
}

/**
 * findViewById runs on first access, so the property can be declared before setContentView.
 */
fun <T:View>Activity.bindView(@IdRes res:Int) = lazy { this.findViewById<T>(res) }

fun View.lpAsRelativeLP() = layoutParams as? RelativeLayout.LayoutParams

fun newVGLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) = ViewGroup.LayoutParams(width, height)
fun newMarginLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = ViewGroup.MarginLayoutParams(width, height)

fun newLinearLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = LinearLayout.LayoutParams(width, height)

fun newFrameLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = FrameLayout.LayoutParams(width, height)
fun newRelativeLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = RelativeLayout.LayoutParams(width, height)
fun newRalativeLP(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) = RelativeLayout.LayoutParams(width, height)

/**
 * Picks the params class that matches the parent: RelativeLayout, LinearLayout, or plain ViewGroup
 * params for any other parent.
 */
fun <R:ViewGroup>R.newLPExt(w:Int = ViewGroup.LayoutParams.MATCH_PARENT, h:Int = ViewGroup.LayoutParams.WRAP_CONTENT) = when(this){
    is RelativeLayout -> {
        newRalativeLP(w, h)
    }
    is LinearLayout -> {
        newLinearLP(w, h)
    }
    else -> {
        newVGLP(w, h)
    }
}

/**
 * Shows the children that have a matching item in [data] and binds them, hides the rest.
 */
inline fun <R : ViewGroup, T : List<ITEM>, reified V : View, ITEM> R.outRangeGoneOrSetData(data: T?, block: (V, ITEM) -> Unit): R {
    if (data == null) {
        return this
    }
    // Children that are not V are skipped and keep their visibility, but they still use up index
    // i. Data is therefore paired by child position; for example, with 3 children and 2 items,
    // children 0 and 1 are bound and child 2 is gone. Null data leaves every child untouched.
    for (i in 0 until childCount) {
        val child = getChildAt(i) as? V
        if (child != null) {
            if (i < data.size) {
                child.visibility = View.VISIBLE
                block(child, data[i])
            } else {
                child.visibility = View.GONE
            }
        }
    }
    return this
}

fun String.parseColor(): Int {
    // Accepts colours with or without a leading '#', so "FF0000" becomes "#FF0000".
    // Color.parseColor throws IllegalArgumentException on input it cannot parse.
    if (startsWith("#")) {
        return Color.parseColor(this)
    }
    return Color.parseColor("#$this")
}

fun <R: View, Data> R.goneOrSetData2(d: Data?, block1:(input: Data)->Boolean, block2:(R, Data)->Unit): R {
    // block1 acts as an extra hide condition; block2 runs only when the view stays visible.
    if (d == null || block1(d)) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        block2(this, d!!)
    }
    return this
}

fun <R: View>R.myHeight0OrSetData(block1:Boolean,block:(R)->Unit):R{
    // Collapses the height to 0 instead of using GONE. The other branch resets the height to
    // WRAP_CONTENT, which drops any fixed height. The block runs even when the params are null.
    if(block1){
        layoutParams?.height = 0
    }else{
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        block(this)
    }
    return this
}

/**
 * For TextView receivers, the more specific overload further down is chosen, and it also hides on
 * an empty string.
 */
fun <T, R : View> R.goneOrSetData(data: T?, block: (R, T) -> Unit): R {
    if(data == null){
        visibility = View.GONE
    }else{
        visibility = View.VISIBLE
        block(this,data)
    }
    return this
}

fun View.toast(s: String?): View {
    // Null or empty text shows nothing.
    if(!s.isNullOrEmpty())android.widget.Toast.makeText(context, s, android.widget.Toast.LENGTH_SHORT).show()
    return this
}

fun View.stateDrawable(normal: Drawable, press: Drawable): Drawable {
    val res = StateListDrawable()
    // StateListDrawable uses the first state set that matches, so pressed is added first. The
    // negated attribute matches the not-pressed state.
    res.addState(intArrayOf(android.R.attr.state_pressed), press)
    res.addState(intArrayOf(-android.R.attr.state_pressed), normal)
    return res
}

/**
 * Null counts as false, so only an explicit true makes the view invisible.
 */
fun <V:View>V.setInvisible(value:Boolean?) :V = apply { visibility = if(value == true) View.INVISIBLE else View.VISIBLE }

fun <R:ViewGroup>R.forEachChild(block:(View, Int)->Unit):R{
    for(i in 0 until childCount){
        block(getChildAt(i), i)
    }
    return this
}

/**
 * Null counts as false and hides the view with GONE.
 */
fun <V:View> V.visible(value:Boolean?):V = apply{ visibility = if (value == true) View.VISIBLE else View.GONE }

/**
 * The receiver is the visibility constant, as in View.GONE.setViewsVisibility(a, b).
 */
fun Int.setViewsVisibility(vararg v:View){
    for(i in v){
        i.visibility = this
    }
}

fun View.getColor(res:Int) :Int = resources.getColor(res)


fun TextView.setBold(value: Boolean): TextView {
    // Passing false sets DEFAULT, which replaces any custom typeface.
    this.typeface = if (value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    return this
}


fun TextView.setTextColorRes(id: Int): TextView {
    setTextColor(resources.getColor(id))
    return this
}


fun TextView.setTextWithReturn(text: String): TextView {
    setText(text)
    return this
}


fun TextView.setTextSizeDp(size: Int): TextView {
    // Uses dp rather than sp, so the size does not follow the user's font scale.
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    return this
}

fun TextView.setBGRes(id: Int): TextView {
    setBackgroundResource(id)
    return this
}

fun <T, R : TextView> R.goneOrSetData(data: T?, block: (R, T) -> Unit): R {

  // The comparison with "" can only match when data is a String; for other types only null hides
  // the view.
  return if (data == null || data == "") {
        this.visibility = View.GONE
        this
    } else {
        this.visibility = View.VISIBLE
        block(this, data!!)
        this
    }
}

fun TextView.setRightDrawable(d: Drawable): TextView {
    // compoundDrawables is ordered left, top, right, bottom, so indexes 0, 1 and 3 keep the other
    // three sides.
    setCompoundDrawablesWithIntrinsicBounds(this.compoundDrawables[0], this.compoundDrawables[1], d, this.compoundDrawables[3])
    return this

}

fun TextView.setRightDrawable(resId:Int): TextView {
    var drawableRight: Drawable? = null
    // A resId of 0 clears the right drawable.
    if (resId != 0) {
        drawableRight = resources.getDrawable(resId)
    }
    setCompoundDrawablesWithIntrinsicBounds(this.compoundDrawables[0], this.compoundDrawables[1], drawableRight, this.compoundDrawables[3])
    return this
}

fun TextView.setLeftDrawable(resId: Int): TextView {
    var drawableLfet: Drawable? = null
    // A resId of 0 clears the left drawable; the other sides are kept.
    if (resId != 0) {
        drawableLfet = resources.getDrawable(resId)
    }
    setCompoundDrawablesWithIntrinsicBounds(drawableLfet, this.compoundDrawables[1], this.compoundDrawables[2], this.compoundDrawables[3])
    return this
}
