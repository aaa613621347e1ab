/*
 * Hosts a remote picture picker as a child fragment and relays the chosen photo to an outside
 * listener. initData reads the photo string and the local-picture flag from the arguments.
 * initViews then wires the nav bar and creates the picker from the parsed photo list, registering
 * this fragment as its selection listener. The back button reports no selection, and the optional
 * right text asks the callback for a local image. Listeners come in through setters, and nothing
 * is delivered while they are unset.
 */
package com.rendavel.classroom.newroom

import android.os.Bundle
import android.view.View

import cn.obvalia.picture.callback.OnCoursePhotoSelected
import cn.obvalia.picture.remote.SelectRemotePicturesFragment

import com.rendavel.classroom.R
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.rendavel.classroom.databinding.FragmentSelectCoursePhotosBinding
import com.rendavel.classroom.newroom.interfaces.SelectLocalImageCallback
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.fragment.BaseFragment

class ClassroomSelectPictureFragment : BaseFragment<FragmentSelectCoursePhotosBinding>(),
        OnCoursePhotoSelected {

    private var mUrls: String? = null
    private var mFragment: SelectRemotePicturesFragment? = null
    /**
     * Outer receiver of selections; picker callbacks and the back button both forward to it.
     */
    private var mOnPhotoSelected: OnCoursePhotoSelected? = null
    private var selectLocalPic: Boolean = false

    private var selectLocalImageCallback: SelectLocalImageCallback? = null

    override fun getLayoutResId(): Int {
        return R.layout.o
    }

    override fun getNavBar(): View {
        return (dataBindingView as FragmentSelectCoursePhotosBinding).navBar
    }

    override fun initData(): Boolean {
        mUrls = arguments?.getString(K_URL) ?: ""

        // Defaults to true both when the key is absent and when there are no arguments.
        selectLocalPic = arguments?.getBoolean(K_SELECT_LOCAL_PIC, true) ?: true
        return super.initData()
    }

    override fun initViews() {
        (dataBindingView as FragmentSelectCoursePhotosBinding).navBar.setBackViewClickListener {
            // A null photo with position -1 tells the listener the page was left without a choice.
            mOnPhotoSelected?.onSinglePhotoSelected(null, -1)
        }

        // The right-hand text and its click handler are added only when the flag is true.
        if(selectLocalPic) {
            (dataBindingView as FragmentSelectCoursePhotosBinding).navBar.setRightText(getString(R.string.E0))
            (dataBindingView as FragmentSelectCoursePhotosBinding).navBar.setOnRightTextClick {
                selectLocalImageCallback?.selectLocalImage()
            }
        }

        // Relies on initData having filled mUrls; the photo string is parsed into the list the
        // picker shows.
        mFragment = SelectRemotePicturesFragment.newInstance(NewClassRoomHelper.parsePhotoList(mUrls), true)
        mFragment?.setOnPhotoSelected(this)
        mFragment?.run {
            // replace swaps out any fragment already in the container instead of stacking another.
            // The picker goes into this fragment's own child manager (inside run, `this` is the picker).
            this@ClassroomSelectPictureFragment.childFragmentManager.beginTransaction()
                    .replace(R.id.D, this).commit()
        }
    }

    /**
     * Pass-through: photo and position reach the outer listener unchanged.
     */
    override fun onSinglePhotoSelected(photo: InnerPhoto?, selectedPosition: Int) {
        mOnPhotoSelected?.onSinglePhotoSelected(photo, selectedPosition)
    }

    fun setOnPhotoSelected(listener: OnCoursePhotoSelected) {
        this.mOnPhotoSelected = listener
    }

    fun setSelectLocalImageCallback(callback: SelectLocalImageCallback) {
        this.selectLocalImageCallback = callback
    }

    /**
     * initData always reassigns this flag, so a value set here holds only if set after initData
     * and before initViews reads it.
     */
    fun setSelectedPicture(selectLocalPic: Boolean) {
        this.selectLocalPic = selectLocalPic
    }

    companion object {

        private const val K_URL = "kUrl"
        private const val K_SELECT_LOCAL_PIC = "kSelectLocalPic"

        fun getInstance(photos: String): ClassroomSelectPictureFragment {
            val fragment = ClassroomSelectPictureFragment()
            val bundle = Bundle()
            // Read back in initData under the same keys; this factory always enables the
            // local-picture option.
            bundle.putSerializable(K_URL, photos)
            bundle.putSerializable(K_SELECT_LOCAL_PIC, true)
            fragment.arguments = bundle
            return fragment
        }
    }
}
