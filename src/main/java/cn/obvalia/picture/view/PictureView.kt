/*
 * Shows one square grid cell for a local picture or video: a center-cropped thumbnail, a selection
 * mask, an optional top-end selection flag and an optional bottom-end video badge. setData binds a
 * Picture, an index and a callback, and it is the entry point for reuse. A cached thumbnail is
 * shown at once. On a cache miss the view asks the shared AsyncThumbnailLoader, and the result
 * arrives in onThumbnailLoadFinish. Clicks on the flag or the cell report the currently bound
 * picture and index through OnFlagClick.
 */
package cn.obvalia.picture.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obvalia.picture.model.SelectLocalPictureOption
import cn.obvalia.picture.model.ThumbnailCache
import cn.obvalia.picture.utils.AsyncThumbnailLoader
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.picture.Picture
import kotlin.math.max

/**
 * The constructor needs the selection option and the loader, so this view can only be created from
 * code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class PictureView(
    context: Context,
    private val mOption: SelectLocalPictureOption,
    private val _thumbnailLoader: AsyncThumbnailLoader
) :
    FrameLayout(context), AsyncThumbnailLoader.AsyncThumbnailLoaderListener {

    /**
     * A flag tap goes to onFlagClick and a tap anywhere else on the cell goes to onImageClick;
     * picture may be null when the cell shows the placeholder.
     */
    interface OnFlagClick {
        fun onFlagClick(pictureView: PictureView, picture: Picture?, index: Int)

        fun onImageClick(pictureView: PictureView, picture: Picture?, index: Int)
    }

    private val imgPicture: ImageView = ImageView(context)
    private val maskIv: ImageView

    private var viewPictureFlag: View? = null
    private var imgVideo: ImageView? = null
    /**
     * Holds the picture last bound by setData; it is compared by mediaID and path to skip
     * rebinding and to drop stale thumbnail results.
     */
    private var currentPicture: Picture? = null
    private var onFlagClick: OnFlagClick? = null
    /**
     * Stays -1 until the first setData call, so a click before binding reports index -1.
     */
    private var boundIndex = -1

    val picture: Picture?
        get() = currentPicture

    init {
        imgPicture.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        imgPicture.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imgPicture)
        maskIv = ImageView(context)
        maskIv.setImageResource(R.drawable.picture_selected_mask)
        maskIv.visibility = View.INVISIBLE
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(maskIv, params)

        // The flag exists only when the option requires confirming a selection; otherwise
        // viewPictureFlag stays null and every flag update below is skipped.
        if (mOption.bNeedConfirmSelect) {
            viewPictureFlag = ImageView(context)
            val flagParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            val margin = resources.getDimensionPixelSize(R.dimen.picture_flag_margin)
            flagParams.setMargins(margin * 3, margin, margin, margin * 3)
            flagParams.gravity = Gravity.TOP or Gravity.END
            viewPictureFlag?.setLayoutParams(flagParams)
            viewPictureFlag?.setBackgroundResource(R.drawable.bg_picture_flag)
            addView(viewPictureFlag)
        }

        // The video badge is added only when the option is not selecting images.
        if (!mOption.bIsSelectImage) {
            imgVideo = ImageView(context)
            val videoParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            videoParams.gravity = Gravity.BOTTOM or Gravity.END
            imgVideo?.setLayoutParams(videoParams)
            imgVideo?.setImageResource(R.drawable.icon_video_flag)
            addView(imgVideo)
        }

        // Both listeners read currentPicture and boundIndex when the click happens, so they always
        // report the latest binding.
        viewPictureFlag?.setOnClickListener { v ->
            onFlagClick?.onFlagClick(this, currentPicture, boundIndex)
        }

        setOnClickListener { v ->
            onFlagClick?.onImageClick(this, currentPicture, boundIndex)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 正方形
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height equals the content width plus vertical padding, so the content area is square;
        // for example, width 300 with 10 left and 10 right padding and 5 top and 5 bottom padding
        // gives 280 + 10 = 290.
        val height = max(
            width - paddingLeft - paddingRight,
            0
        ) + paddingTop + paddingBottom
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * The tag is the Picture passed to loadThumbnail. The bitmap is cached even if the view has
     * since been rebound, but it is displayed only when both mediaID and path still match the
     * current picture.
     */
    override fun onThumbnailLoadFinish(tag: Any, bitmap: Bitmap?) {
        if (bitmap != null) {
            val equalPicture = tag as Picture
            ThumbnailCache.put(equalPicture.mediaID, bitmap)
            if (currentPicture != null && currentPicture!!.mediaID == equalPicture.mediaID) {
                if (currentPicture!!.path == equalPicture.path) {
                    imgPicture.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Updates the callback and index on every call. If the picture matches the bound one by
     * mediaID and path, only the selection state changes. Two nulls also count as the same data.
     */
    fun setData(picture: Picture?, selected: Boolean, onFlagClick: OnFlagClick?, index: Int) {
        val isSameData = (currentPicture?.mediaID == picture?.mediaID
                && currentPicture?.path == picture?.path)

        this.onFlagClick = onFlagClick
        boundIndex = index
        if (isSameData) {
            setPictureViewSelected(selected)
            return
        }

        // Cancels the load for the outgoing picture before replacing it, so a recycled cell does
        // not keep a request running for content it no longer shows.
        _thumbnailLoader.cancelLoad(currentPicture)
        currentPicture = picture

        // A null picture shows the placeholder, hides the mask and the flag, and leaves the
        // selection state untouched.
        if (picture == null) {
            imgPicture.setImageResource(R.drawable.picture_placeholder)
            maskIv.visibility = View.INVISIBLE
            viewPictureFlag?.visibility = View.INVISIBLE
            return
        }

        // A null cache hit clears the image view until the loader calls back.
        val bitmap: Bitmap? = ThumbnailCache.get(picture.mediaID)
        imgPicture.setImageBitmap(bitmap)
        if (bitmap == null) {
            _thumbnailLoader.loadThumbnail(
                picture,
                mOption.bIsSelectImage,
                picture.mediaID,
                picture.path,
                this
            )
        }
        viewPictureFlag?.visibility = View.VISIBLE
        setPictureViewSelected(selected)
    }

    fun setPictureViewSelected(selected: Boolean) {
        // Unselected hides the mask with GONE, while the null-picture path uses INVISIBLE.
        maskIv.visibility = if (selected) VISIBLE else GONE
        viewPictureFlag?.isSelected = selected
    }
}
