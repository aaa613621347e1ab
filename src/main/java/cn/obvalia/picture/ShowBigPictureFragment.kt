/*
 * Shows a swipeable full-screen pager of pictures and lets the user pick some of them, up to a
 * limit. The pictures come from a cache whose key is in the options passed in the fragment
 * arguments. initData reads the options and copies the cached picture and selection lists.
 * initViews then builds the pager, the toolbars and the confirm label, and registers the listeners
 * last because they rely on that state. Each settled page updates the current index and either
 * syncs the check box to the selection or replaces the selection with the shown picture; confirm,
 * back and close report to the OnBigPictureSelected callback.
 */
package cn.obvalia.picture

import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.picture.callback.BigPictureContainer
import cn.obvalia.picture.callback.OnBigPictureSelected
import cn.obvalia.picture.databinding.FragmentShowBigPictureBinding

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.PictureDataCacheManager
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.ImmersionUtil

import java.util.Locale

/**
 * The fragment is reached through ARouter under this path, not by direct construction.
 */
@Route(path = "/image_select/fragment/show/big")
class ShowBigPictureFragment : BaseFragment<FragmentShowBigPictureBinding>(),
    ViewPager.OnPageChangeListener, View.OnClickListener, ViewZoomAndCover.OnShareButtonClick, BigPictureContainer {

    /**
     * Stays null until setOnBigPictureSelected is called, and until then the confirm, back and
     * close clicks do nothing.
     */
    private var onBigPictureSelected: OnBigPictureSelected? = null
    /**
     * Replaced by a copy of the cached list in initData; when no cache is found it stays empty and
     * initData returns false.
     */
    private var mPictures: ArrayList<Picture>? = ArrayList()
    /**
     * Stays null unless initData finds a cache. Entries are matched to pictures by path, not by
     * object identity.
     */
    private var mSelectedPictures: ArrayList<Picture>? = null
    /**
     * Starts at the index from the options and is then moved by onPageScrolled whenever a page
     * settles.
     */
    private var mCurrentIndex = 0
    /**
     * A value of zero or less means no limit in checkIsCanAdd. At one or less the check box is
     * hidden and the selection follows the shown page. It is forced to zero when the options are
     * not selectable.
     */
    private var maxSelectCount = 0

    // Set before the check box is changed from code, so that its listener ignores that change
    private var checked = false

    /**
     * Read from the "options" argument in initData; every later use assumes initData found it.
     */
    private var options: ShowBigPictureOption? = null;

    /**
     * Each page is a new ViewZoomAndCover, and that view is also the key object, so
     * isViewFromObject compares by identity and destroyItem removes the view itself.
     */
    inner class MyAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return mPictures?.size ?: 0
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val picture: Picture = mPictures!![position]
            val viewZoomAndCover =
                ViewZoomAndCover(activity, options!!.hideClose(), this@ShowBigPictureFragment)
            viewZoomAndCover.setPicture(picture.path)
            // Pictures under copyright come with allowSave false and offer no save button.
            viewZoomAndCover.findViewById<View>(R.id.btn_save).visibility =
                if (options!!.allowSave()) View.VISIBLE else View.GONE
            if (options!!.showLoading()) {
                viewZoomAndCover.showLoading()
            }
            container.addView(viewZoomAndCover)
            return viewZoomAndCover
        }
    }

    /**
     * With a limit of 9 and 9 pictures selected, this shows the limit toast and returns false; any
     * limit of zero or less always allows adding.
     */
    private fun checkIsCanAdd(): Boolean {
        if (maxSelectCount <= 0) {
            return true
        }
        if (mSelectedPictures!!.size >= maxSelectCount) {
            RendavelToastUtils.showLENGTH_SHORT(getString(R.string.select_picture_max_tip, maxSelectCount))
            return false
        }
        return true
    }

    /**
     * A linear scan comparing paths, so two Picture objects with the same path count as the same
     * picture.
     */
    private fun isSelected(picture: Picture): Boolean {
        for (picture1 in mSelectedPictures!!) {
            if (picture1.path == picture.path) {
                return true
            }
        }
        return false
    }

    private fun registerListener() {
        dataBindingView.btnBack.setOnClickListener(this)
        dataBindingView.tvConfirm.setOnClickListener(this)
        dataBindingView.imvClose.setOnClickListener(this)
        // Keeps mSelectedPictures in step with the check box for the picture currently shown.
        dataBindingView.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (checked) {
                checked = false
                return@setOnCheckedChangeListener
            }
            // Wrapping the work in run lets the single-pick branch leave with return@run and still
            // reach updateTextConform. return@setOnCheckedChangeListener skips the label update.
            run {
                // Guards against an empty list or an index past the end before mPictures is
                // indexed.
                if (mPictures?.isNotEmpty() != true || mCurrentIndex >= (mPictures?.size ?: 0)) {
                    return@setOnCheckedChangeListener
                }
                if (!isChecked) {
                    if (isSelected(mPictures!![mCurrentIndex])) {
                        removePicture(mPictures!![mCurrentIndex])
                    }
                } else {
                    // With a limit of 1, checking a new picture swaps it for the earlier pick
                    // instead of being refused by the limit: a selection of [A] becomes [B] when B
                    // is checked.
                    if (maxSelectCount == 1) {
                        if (mSelectedPictures!!.isNotEmpty()) {
                            if (!isSelected(mPictures!![mCurrentIndex])) {
                                mSelectedPictures?.clear()
                                mSelectedPictures?.add(mPictures!![mCurrentIndex])
                                return@run
                            }
                        }
                    }
                    if (checkIsCanAdd()) {
                        if (!isSelected(mPictures!![mCurrentIndex])) {
                            mSelectedPictures?.add(mPictures!![mCurrentIndex])
                        }
                    } else {
                        // Unchecking here fires this listener again with isChecked false. The
                        // current picture is not selected, so that pass removes nothing and only
                        // refreshes the label.
                        buttonView.isChecked = false
                    }
                }
            }
            updateTextConform()
        }
    }

    /**
     * Removes the first entry with the same path and returns at once, so the list is never changed
     * while the loop goes on iterating it.
     */
    private fun removePicture(picture: Picture) {
        for (picture1 in mSelectedPictures!!) {
            if (picture1.path == picture.path) {
                mSelectedPictures!!.remove(picture1)
                return
            }
        }
    }

    /**
     * At index 2 of 5 pictures the counter reads "3/5".
     */
    private fun setCurrentCount() {
        dataBindingView.tvCount.text = String.format(Locale.getDefault(),
            "%d/%d",
            mCurrentIndex + 1,
            mPictures!!.size)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_show_big_picture

    /**
     * Returns false when the options are missing or no pictures were found. API 33 and above uses
     * the typed getSerializable; older versions use a safe cast.
     */
    override fun initData(): Boolean {
        options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(
                "options",
                ShowBigPictureOption::class.java
            )
        } else {
            arguments?.getSerializable("options") as? ShowBigPictureOption
        }

        if (options == null) {
            return false
        }

        mCurrentIndex = options!!.currentIndex()
        maxSelectCount = options!!.maxSelectCount()
        // A null cache key or a missing cache leaves both lists at their defaults.
        val cache = options!!.cacheKey()?.let {
            PictureDataCacheManager.getCache(it)
        }
        if (cache != null) {
            mPictures = java.util.ArrayList(cache.pictures)
            mSelectedPictures = cache.selectedPictures?.let {
                java.util.ArrayList(it)
            } ?: ArrayList()
        }
        // Runs after maxSelectCount is read from the options, so a non-selectable view ends with
        // no limit and a hidden check box.
        if (!options!!.selectable()) {
            maxSelectCount = 0
        }
        // True only when mPictures is non-null and holds at least one picture.
        return !(mPictures?.isEmpty() != false)
    }

    /**
     * The adapter must be set before currentItem so the pager can jump to the starting index.
     * Listeners are registered last so that setup does not trigger them.
     */
    override fun initViews() {
        setCurrentCount()
        dataBindingView.viewPager.adapter = MyAdapter()
        dataBindingView.viewPager.currentItem = mCurrentIndex
        dataBindingView.viewPager.addOnPageChangeListener(this)
        dataBindingView.viewPager.isEnabled = false
        if (!options!!.selectable()) {
            dataBindingView.relativeTop.visibility = View.GONE
            dataBindingView.relativeBottom.visibility = View.GONE
        } else {
            dataBindingView.relativeTop.visibility = View.VISIBLE
            dataBindingView.relativeBottom.visibility = View.VISIBLE
            // The check box appears only in multi-pick mode, when the limit is above 1.
            dataBindingView.checkBox.visibility = if (showCheckBox()) View.VISIBLE else View.GONE
        }
        if (options!!.hideClose()) {
            dataBindingView.imvClose.visibility = View.GONE
        } else {
            dataBindingView.imvClose.visibility = View.VISIBLE
            if (options!!.immersive()) {
                ImmersionUtil.setImmersionPadding(requireContext(), dataBindingView.imvClose)
            }
            dataBindingView.imvClose.visibility = View.VISIBLE
        }

        if (options!!.immersive()) {
            ImmersionUtil.setImmersionPadding(requireContext(), dataBindingView.relativeTop)
        }
        updateTextConform()
        registerListener()
    }

    /**
     * Confirm passes true and back passes false along with the same selection; close asks the
     * callback to finish the activity instead.
     */
    override fun onClick(v: View) {
        if (R.id.tv_confirm == v.id) {
            if (onBigPictureSelected != null) {
                onBigPictureSelected!!.onBigPictureSelected(mSelectedPictures, true)
            }
        } else if (R.id.btn_back == v.id) {
            if (onBigPictureSelected != null) {
                onBigPictureSelected!!.onBigPictureSelected(mSelectedPictures, false)
            }
        } else if (R.id.imv_close == v.id) {
            if (onBigPictureSelected != null) {
                onBigPictureSelected!!.finishActivity()
            }
        }
    }

    private fun showCheckBox(): Boolean {
        return maxSelectCount > 1
    }

    /**
     * With a limit of 9 and 3 selected, the label is the confirm string followed by "(3/9)". With
     * a limit of 1 it is the confirm string alone. With no limit and 2 selected, it gets "(2)"
     * appended.
     */
    private fun updateTextConform() {
        if (!options!!.selectable()) {
            return
        }

        if (maxSelectCount > 0) {
            val builder = StringBuilder(getString(R.string.confirm))
            if (showCheckBox()) {
                val str = String.format(Locale.getDefault(),
                    "(%d/%d)",
                    mSelectedPictures!!.size,
                    maxSelectCount)
                builder.append(str)
            }
            dataBindingView.tvConfirm.text = builder.toString()
        } else {
            if (mSelectedPictures!!.isEmpty()) {
                dataBindingView.tvConfirm.text = getString(R.string.confirm)
            } else {
                dataBindingView.tvConfirm.text = String.format(Locale.getDefault(),
                    "%s(%d)",
                    getString(R.string.confirm),
                    mSelectedPictures!!.size)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Setting checked before changing the box makes the listener ignore that change from code.
     * When the box is already in the wanted state, no listener call happens, so the flag is
     * cleared here instead; otherwise the next real tap would be ignored.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Only a settled page updates the index, counter and selection.
        if (positionOffset != 0f) {
            return
        }
        checked = true
        mCurrentIndex = position
        if (showCheckBox()) {
            if (mSelectedPictures != null && isSelected(mPictures!![position])) {
                if (dataBindingView.checkBox.isChecked) {
                    checked = false
                } else {
                    dataBindingView.checkBox.isChecked = true
                }
            } else {
                if (!dataBindingView.checkBox.isChecked) {
                    checked = false
                } else {
                    dataBindingView.checkBox.isChecked = false
                }
            }
        } else {
            // In single-pick mode, and also when not selectable, the selection simply follows the
            // page shown.
            mSelectedPictures?.clear()
            mSelectedPictures?.add(mPictures!![position])
        }
        setCurrentCount()
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onShareButtonClick(photoUrl: String) {
        // The image is loaded first so that its bitmap can go into the shared picture content. The
        // share panel opens only if loading succeeded and the fragment is still attached.
        ImageLoadUtil.getInstance().loadImage(photoUrl) { success, bitmap, text ->
            if (success && isAdded) {
                val shareService: ShareService = ARouter.getInstance()
                    .build("/app_common/service/share")
                    .navigation() as ShareService
                val pictureMessageContent = PictureMessageContent(photoUrl, bitmap)
                val content = RendaVelShareContent(ChatMessageType.kPicture,
                    pictureMessageContent.toJson().toString())
                content.isEnabled = true
                shareService.openSharePanel(activity,
                    ViewModuleShare.WXMediaType.kImage,
                    getString(R.string.share_picture),
                    null,
                    null,
                    photoUrl,
                    photoUrl,
                    content,
                    null,
                    null,
                    null,
                    true)
            }
        }
    }


    /**
     * Called by the host to receive the selection results and close requests from onClick.
     */
    override fun setOnBigPictureSelected(onBigPictureSelected: OnBigPictureSelected) {
        this.onBigPictureSelected = onBigPictureSelected
    }
}
