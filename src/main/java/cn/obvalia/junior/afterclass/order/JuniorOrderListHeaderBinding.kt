/*
 * Holds the header views from either generated binding under one set of nullable fields, so
 * JuniorOrderListHeader works with both layouts through the same names. Each constructor copies
 * the same ten views, so a view added to the header must be wired in both constructors. Because
 * every field is nullable, the header reaches them with safe calls, and it uses !! only where it
 * needs a view.
 */
package cn.obvalia.junior.afterclass.order

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderGlobalBinding

class JuniorOrderListHeaderBinding {
    var root: View? = null
    var constrainRenew: View? = null
    var tvTitle: TextView? = null
    var ivBtn: ImageView? = null
    var lessonProgress: ProgressBar? = null
    var constrainShareCoin: View? = null
    var ivBoy: ImageView? = null
    var ivSun: ImageView? = null
    var tvCoinCount: TextView? = null
    var tvShareContent: TextView? = null

    /**
     * Default-style layout, used when the global style is off.
     */
    constructor(dataBinding: AfterClassHeaderBinding) {
        root = dataBinding.root
        constrainRenew = dataBinding.constrainRenew
        tvTitle = dataBinding.tvTitle
        ivBtn = dataBinding.ivBtn
        lessonProgress = dataBinding.lessonProgress
        constrainShareCoin = dataBinding.constrainShareCoin
        ivBoy = dataBinding.ivBoy
        ivSun = dataBinding.ivSun
        tvCoinCount = dataBinding.tvCoinCount
        tvShareContent = dataBinding.tvShareContent
    }

    /**
     * Global-style layout. ivSun is copied last, but the set of fields matches the other
     * constructor.
     */
    constructor(dataBinding: AfterClassHeaderGlobalBinding) {
        root = dataBinding.root
        constrainRenew = dataBinding.constrainRenew
        tvTitle = dataBinding.tvTitle
        ivBtn = dataBinding.ivBtn
        lessonProgress = dataBinding.lessonProgress
        constrainShareCoin = dataBinding.constrainShareCoin
        ivBoy = dataBinding.ivBoy
        tvCoinCount = dataBinding.tvCoinCount
        tvShareContent = dataBinding.tvShareContent
        ivSun = dataBinding.ivSun
    }
}
