/*
 * Hosts a picture-picking fragment resolved through ARouter and sends its outcome back to the
 * caller. initData injects the routed extras and, when no option object arrived, builds one from
 * plain intent extras. initViews then passes that option and the permission message to the
 * fragment and registers this activity as its callback. Selected pictures are posted as file paths
 * on EventBus for chat, album and inner-photo types, or returned as the activity result for other
 * types, and every outcome finishes the screen.
 */
package cn.obvalia.picture.local

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import cn.obvalia.picture.R
import cn.obvalia.picture.databinding.ActivitySelectPicturesBinding
import cn.obvalia.picture.model.SelectLocalPictureOption

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import me.jessyan.autosize.internal.CustomAdapt

@Route(
    path = "/image_select/activity/select/picture",
    name = "选择本地图片，返回值{\"pics\":ArrayList<com.obvalia.talk.baseui.picture.modelPicture>}"
)
class SelectLocalPicturesActivity : BaseBindingActivity<RendaVelViewModel, ActivitySelectPicturesBinding>(), CustomAdapt, SelectLocalCallback {

    @Autowired(name = "permission_message", desc = "需要申请权限时，说明选择图片的目的")
    @JvmField
    var permissionMessage: String? = null

    @Autowired(name = "option", desc = "选择图片设置，必填项")
    @JvmField
    var mOption: SelectLocalPictureOption? = null

    override fun getLayoutResId(): Int = R.layout.b

    override fun getSizeInDp(): Float {
        return 375f
    }

    /**
     * Scales against width in portrait and against height in landscape, with 375 as the design
     * size in both cases.
     */
    override fun isBaseOnWidth(): Boolean {
        return !isScreenLandscape()
    }

    /**
     * Must run before initViews, because injection fills permissionMessage and mOption from the
     * routed extras. For example, businessType 2 with no other extras gives kInnerPhoto, one
     * picture, camera shown, confirmation required and no whiteboard.
     */
    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        if (null == mOption) {
            mOption = SelectLocalPictureOption()

            // Any businessType outside 1 to 3, including a missing extra, maps to kDefault.
            val type = intent?.getIntExtra("businessType", 0) ?: 0
            mOption?.mType = when (type) {
                1 -> SelectLocalPictureOption.PictureSelectType.kPhotoAlbumImage
                2 -> SelectLocalPictureOption.PictureSelectType.kInnerPhoto
                3 -> SelectLocalPictureOption.PictureSelectType.kChatImage
                else -> SelectLocalPictureOption.PictureSelectType.kDefault
            }
            mOption?.mSelectCount = intent?.getIntExtra("selectCount", 1) ?: 1
            mOption?.bJustTakePhoto = intent?.getBooleanExtra("justTakePhoto", true) ?: true
            mOption?.bIsSelectImage = intent?.getBooleanExtra("isSelectImage", true) ?: true
            mOption?.bNeedBlankWhiteBoard = intent?.getBooleanExtra("needWhiteboard", false) ?: false
            mOption?.bShowCamera = intent?.getBooleanExtra("showCamera", true) ?: true
            mOption?.bNeedConfirmSelect = intent?.getBooleanExtra("needConfirmSelect", true) ?: true
        }
        return true
    }

    /**
     * The route must resolve to a Fragment, or the cast throws; the option travels as a
     * Serializable extra.
     */
    override fun initViews() {
        mBindingView.c.visibility = View.GONE
        val fragment = ARouter.getInstance()
            .build("/image_select/fragment/select/picture")
            .withString("permission_message", permissionMessage)
            .withSerializable("option", mOption)
            .navigation() as Fragment

        // The callback is registered only when the fragment implements the container interface.
        if (fragment is SelectLocalCallbackContainer) {
            (fragment as SelectLocalCallbackContainer).setSelectLocalCallback(this)
        }

        supportFragmentManager.beginTransaction().replace(R.id.e, fragment).commit()
    }

    /**
     * Forwards each result to every attached fragment, so fragments see results delivered to this
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragments = supportFragmentManager.fragments
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns the same values as isBaseOnWidth and getSizeInDp, so both scaling hooks agree.
     */
    override fun checkIsBaseOnWidth(): Boolean {
        return isBaseOnWidth()
    }

    override fun getBaseSizeInDP(): Float {
        return getSizeInDp()
    }

    /**
     * An empty list finishes without setting a result or posting an event. For example, two
     * kPhotoAlbumImage pictures post one kPhotoAlbumAddImageSelected event carrying two paths, and
     * kChatImage keeps kMessageImageSelected.
     */
    override fun onSelectLocalPictures(pictures: ArrayList<Picture>) {
        if (pictures.isNotEmpty()) {
            // These types deliver the picked paths by event; all others return them as the activity result
            if (mOption?.mType == SelectLocalPictureOption.PictureSelectType.kChatImage ||
                mOption?.mType == SelectLocalPictureOption.PictureSelectType.kPhotoAlbumImage ||
                mOption?.mType == SelectLocalPictureOption.PictureSelectType.kInnerPhoto) {
                val type = mOption!!.mType

                var eventType = EventTypePicture.kMessageImageSelected
                when (type) {
                    SelectLocalPictureOption.PictureSelectType.kPhotoAlbumImage -> {
                        eventType = EventTypePicture.kPhotoAlbumAddImageSelected
                    }
                    SelectLocalPictureOption.PictureSelectType.kInnerPhoto -> {
                        eventType = EventTypePicture.kInnerPhotoSelected
                    }
                    else -> {}
                }
                val paths = arrayListOf<String>()
                for (picture in pictures) {
                    // Every picture needs a non-null path here, or the !! throws.
                    paths.add(picture.path!!)
                }
                val event = Event(eventType)
                event.setData(paths)
                EventBus.getDefault().post(event)
                } else {
                    // Other types return the Picture list under the pics extra with RESULT_OK.
                    val intent = Intent()
                    intent.putExtra("pics", pictures)
                    activity?.setResult(RESULT_OK, intent)
                }
        }

        // Runs for empty and non-empty selections alike.
        activity?.finish()
    }

    override fun onTakePhotoFailed() {
        finish()
    }

    /**
     * A permission failure shows a short toast before closing.
     */
    override fun onPermissionFailed() {
        RendavelToastUtils.showLENGTH_SHORT(R.string.g)
        finish()
    }

    companion object {

        /**
         * Packs the option, its permission message and the request code into a Param and opens
         * this screen's route; the option and permission_message keys match the fields injected in
         * initData.
         */
        @JvmStatic
        fun open(activity: Activity, option: SelectLocalPictureOption, requestCode: Int) {
            val param = Param()
            param.put("option", option)
            param.put("permission_message", option.permissionMessage)
            param.put("requestCode", requestCode)
            RouterConstants.openUrl(activity, "/image_select/activity/select/picture", param)
        }

    }
}
