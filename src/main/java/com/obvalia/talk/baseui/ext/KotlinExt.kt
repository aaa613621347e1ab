/*
 * Data binding adapters for visibility, bound data, top margin and images, plus a Lottie helper.
 * The helper plays an animation from a cached copy of a URL, or else loads it over the network.
 */
package com.obvalia.talk.baseui.ext

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.widgets.BaseDataView
import com.obvalia.utils.LogEx
import com.obvalia.utils.cache.RemoteFileDiskCache
import com.obvalia.utils.file.FileIo
import com.obvalia.utils.file.JsonFiles
import me.jessyan.autosize.utils.AutoSizeUtils

@BindingAdapter("showHide")
fun showHide(view: View, show: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    view.visibility = if (show) View.VISIBLE else View.GONE
}

@BindingAdapter("data")
fun bindingData(view: BaseDataView, any: Any?) {
    view.bindingData.value = any
}

@BindingAdapter("bingdingMarginTop")
fun bingdingMarginTop(view: View, marginTop: Int) {
    // The layout params must be MarginLayoutParams or the cast throws. The bound value is treated
    // as dp and converted to pixels.
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.topMargin = AutoSizeUtils.dp2px(view.context, marginTop.toFloat())
}

@BindingAdapter("setSrc")
fun setSrc(view: ImageView, resId: Int) {
    view.setImageResource(resId)
}

@BindingAdapter("bindImage")
fun bindImage(imageView: ImageView, url: String?) {
    // A null url leaves the current image untouched.
    url?.let { ImageLoadUtil.getInstance().displayImage(it, imageView) }
}

fun LottieAnimationView.play(url: String) {
    try {
        // A cached file is read, played, and its temporary copy is deleted. Otherwise Lottie
        // fetches the URL, and on success the URL is handed to the cache so later calls take this
        // first branch.
        val file = RemoteFileDiskCache.copyToTemporaryFile(url)
        if (file != null && file.exists()) {
            val jsonString: String? = JsonFiles.readText(file, "UTF-8")
            setAnimationFromJson(jsonString)
            playAnimation()
            FileIo.deleteFile(file.absolutePath)
            return
        }
        LottieCompositionFactory.fromUrl(context, url).addListener { composition ->
            if (composition != null) {
                setComposition(composition)
                playAnimation()
                RemoteFileDiskCache.cacheUrl(url)
            }
        }.addFailureListener { LogEx.info("lottie:load fail") }
    } catch (e: Exception) {
        LogEx.info("lottie:Exception：${e.message}")
    }
}
