/*
 * Backs a grid of pictures, and in select mode it places a camera cell and/or a blank whiteboard
 * cell before them. Grid positions map to picture indexes by subtracting the leading cells.
 * Selection is kept in selectedPictures and matched by path. PictureView reports flag and image
 * taps through OnFlagClick, and each tap applies the mSelectCount limit and then notifies
 * onItemClick. The two placeholder views must be set before the grid is shown, because getView
 * returns null for a leading cell whose placeholder is unset.
 */
package cn.obvalia.picture.local

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter

import cn.obvalia.picture.ShowBigPictureActivity
import cn.obvalia.picture.model.SelectLocalPictureOption
import cn.obvalia.picture.utils.AsyncThumbnailLoader
import cn.obvalia.picture.view.PictureView
import cn.obvalia.picture.view.PictureView.OnFlagClick

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption

/**
 * numColumns and topSpace only decide which cells receive top padding, which is the first row.
 */
class PictureGridAdapter(context: Context, private val option: SelectLocalPictureOption, private val _thumbnailLoader: AsyncThumbnailLoader, numColumns:Int, topSpace: Int) : BaseAdapter(), OnFlagClick {
    private val kTypeAddPicture = 1
    private val kTypePicture = 0
    private val kTypeBlankWhiteBoard = 2


    interface OnItemClick {
        fun takePhoto()
        fun blankWhiteBoard()
        /**
         * confirm is false when the tap came from the selection flag and true when it came from a
         * direct image tap.
         */
        fun imageClick(confirm: Boolean)
    }

    var onItemClick: OnItemClick? = null

    /**
     * A limit of zero or less means there is no limit; for example, with mSelectCount 3 and three
     * pictures already chosen, another add is refused.
     */
    private fun checkIsCanAdd(): Boolean {
        if (option.mSelectCount <= 0) {
            return true
        }
        return selectedPictures.size < option.mSelectCount
    }

    private var takePhotoClickView: View? = null
    private var blankWhiteBoardView: View? = null

    fun setTakePhotoPlaceHolder(placeHolder: View) {
        takePhotoClickView = placeHolder
    }

    fun setBlankWhiteBoardPlaceHolder(placeHolder: View) {
        blankWhiteBoardView = placeHolder
    }

    private var context: Context = context

    private var _numColumns: Int = numColumns
    private var _topSpace: Int = topSpace

    private var pictures: ArrayList<Picture> = ArrayList()
    public val selectedPictures: ArrayList<Picture> = ArrayList()

    /**
     * Linear scan by path, so a different Picture object that has the same path counts as
     * selected.
     */
    private fun isSelected(picture: Picture): Boolean {
        for (pic in selectedPictures) {
            if (pic.path == picture.path) {
                return true
            }
        }
        return false
    }

    /**
     * Returns as soon as it removes the first match, so the loop never goes on iterating the list
     * after changing it.
     */
    private fun removePicture(picture: Picture): Boolean {
        for (pic in selectedPictures) {
            if (pic.path == picture.path) {
                selectedPictures.remove(pic)
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * The holder stores itself as the view's tag, and getView reads the tag back to reuse a
         * recycled PictureView.
         */
        class PictureViewHolder(pictureView: PictureView) {
            var pictureView = pictureView

            init {
                pictureView.setTag(this)
            }
        }
    }

    /**
     * For example, 10 pictures with both the camera and the whiteboard give 12 cells; outside
     * select mode the extra cells never appear.
     */
    override fun getCount(): Int {
        var size = pictures.size
        if (option.bIsSelectImage) {
            if (option.bNeedBlankWhiteBoard && option.bShowCamera) {
                size += 2
            } else if (option.bNeedBlankWhiteBoard || option.bShowCamera) {
                size += 1
            }
        }
        return size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getItemViewType(position: Int): Int {
        if (!option.bIsSelectImage) {
            return kTypePicture
        }
        // The camera comes first when it is shown and the whiteboard follows it; a whiteboard
        // shown alone takes position 0.
        if (position == 0) {
            return if (option.bShowCamera) {
                kTypeAddPicture
            } else {
                return if (option.bNeedBlankWhiteBoard) {
                    kTypeBlankWhiteBoard
                } else {
                    kTypePicture
                }
            }
        } else if (position == 1 && option.bNeedBlankWhiteBoard && option.bShowCamera) {
            return kTypeBlankWhiteBoard
        }
        return kTypePicture
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var pictureViewHolder: PictureViewHolder?
        var v: View?
        val type = getItemViewType(position)
        var index = position
        if (type == kTypePicture) {
            // Recycled views are reused only in select mode; otherwise each call builds a fresh
            // PictureView.
            if (option.bIsSelectImage && convertView?.tag is PictureViewHolder) {
                pictureViewHolder = convertView.tag as PictureViewHolder
            } else {
                pictureViewHolder = PictureViewHolder(PictureView(context, option, _thumbnailLoader))
            }
            // Shift back over the leading cells: with both of them shown, position 5 displays
            // pictures[3].
            if (option.bIsSelectImage) {
                if (option.bNeedBlankWhiteBoard && option.bShowCamera) {
                    index -= 2
                } else if (option.bNeedBlankWhiteBoard || option.bShowCamera) {
                    index -= 1
                }
            }
            if (index < pictures.size) {
                val picture = pictures[index]
                pictureViewHolder.pictureView.setData(picture, isSelected(picture), this, index)
            }
            v = pictureViewHolder.pictureView
        } else if (type == kTypeBlankWhiteBoard) {
            // The click listener is reattached each time the cell is bound.
            blankWhiteBoardView?.setOnClickListener {
                this@PictureGridAdapter.onItemClick?.blankWhiteBoard()
            }
            v = blankWhiteBoardView
        } else {
            takePhotoClickView?.setOnClickListener {
                this@PictureGridAdapter.onItemClick?.takePhoto()
            }
            v = takePhotoClickView
        }
        var padding = 0
        // Only the first row gets top space: with 4 columns, positions 0 to 3 are padded by
        // _topSpace and every later cell by 0.
        if (position / _numColumns == 0) {
            padding = _topSpace
        }
        v?.setPadding(0, padding, 0, 0)
        var param = v?.layoutParams
        // Params are replaced unless they are already MATCH_PARENT by WRAP_CONTENT, and this
        // includes a view that has no params yet.
        if (param?.width != ViewGroup.LayoutParams.MATCH_PARENT || param?.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            param = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            v?.layoutParams = param
        }
        return v
    }

    /**
     * The count must exceed every view type in use: pictures, plus the camera and/or the
     * whiteboard, whose type is 2 even when it is the only extra cell.
     */
    override fun getViewTypeCount(): Int {
        return if (option.bIsSelectImage) {
            if (!option.bNeedBlankWhiteBoard && !option.bShowCamera) {
                1
            } else if (option.bNeedBlankWhiteBoard) {
                3
            } else {
                // With only the camera shown, types 0 and 1 are in use.
                2
            }
        } else {
            1
        }
    }

    /**
     * Tapping a selected picture deselects it. In single-select mode the earlier choice is cleared
     * first, so the new picture replaces it. Once the limit is reached the tap adds nothing, but
     * the view is still refreshed and imageClick(false) still fires.
     */
    override fun onFlagClick(pictureView: PictureView, picture: Picture?, index: Int) {
        if (picture != null && isSelected(picture)) {
            this.removePicture(picture)
        } else {
            if (option.mSelectCount == 1) {
                selectedPictures.clear()
            }
            if (checkIsCanAdd()) {
                if (picture != null) {
                    selectedPictures.add(picture)
                }
            }
        }
        notifyDataSetChanged()
        pictureView.setPictureViewSelected(picture != null && isSelected(picture))
        this@PictureGridAdapter.onItemClick?.imageClick(false)
    }

    override fun onImageClick(pictureView: PictureView, picture: Picture?, index: Int) {
        if (option.bIsSelectImage) {
            // With confirmation on, a tap opens the large viewer at this index under request code
            // 2 and leaves the selection here unchanged.
            if (option.bNeedConfirmSelect) {
                ShowBigPictureActivity.open(
                        this.context,
                        pictures,
                        selectedPictures,
                        ShowBigPictureOption()
                                .setCurrentIndex(index)
                                .setSelectable(true)
                                .setShowLoading(false)
                                .setMaxSelectCount(option.mSelectCount)
                                .setImmersive(true),
                        2
                )
                return
            }
            // The toggle rules match onFlagClick, but this path reports imageClick(true).
            if (picture != null && isSelected(picture)) {
                this.removePicture(picture)
            } else {
                if (option.mSelectCount == 1) {
                    selectedPictures.clear()
                }
                if (checkIsCanAdd()) {
                    if (picture != null) {
                        selectedPictures.add(picture)
                    }
                }
            }
            notifyDataSetChanged()
            pictureView.setPictureViewSelected(picture != null && isSelected(picture))
            this@PictureGridAdapter.onItemClick?.imageClick(true)
        } else {
            // Outside select mode a tap sends the item's path to the video play route instead of
            // selecting it.
            ARouter
                    .getInstance()
                    .build("/media/video/play")
                    .withString("video_path", picture?.path)
                    .navigation()
        }
    }


    fun setPictures(pictures: ArrayList<Picture>) {
        // The caller's list itself is kept, so changes the caller makes to it later appear on the
        // next refresh.
        this.pictures = pictures
        notifyDataSetChanged()
    }

    fun setScale(numColumns: Int, topSpace: Int) {
        // Skips the refresh when neither value has changed.
        if (_numColumns == numColumns && _topSpace == topSpace) {
            return
        }
        _numColumns = numColumns
        _topSpace = topSpace
        notifyDataSetChanged()
    }
}
