/*
 * Full-screen picture viewer that reads a serialized ShowBigPictureOption from its Intent, hosts a
 * ShowBigPictureFragment fetched by ARouter path, and returns the user's choice to the caller.
 * Chosen pictures are not put in the result Intent itself: they go into PictureDataCacheManager
 * under a fresh key, and only that key and a send flag travel back. The option's own cacheKey is
 * removed from the same manager when the viewer finishes or is destroyed, except during
 * configuration changes. The companion open() functions are the entry points that fill the option
 * and pick startActivity or startActivityForResult.
 */
package cn.obvalia.picture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import androidx.annotation.LayoutRes

import cn.obvalia.picture.callback.OnBigPictureSelected
import cn.obvalia.picture.databinding.ActivityShowBigPictureBinding

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.PictureDataCacheManager
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import me.jessyan.autosize.internal.CustomAdapt

@Route(path = "/image_select/activity/show/big")
class ShowBigPictureActivity : BaseBindingActivity<RendaVelViewModel, ActivityShowBigPictureBinding>(), OnBigPictureSelected, CustomAdapt {
    /**
     * Set once in initViews and kept so the fragment stays wired to this activity as its selection
     * callback.
     */
    private lateinit var fragment: ShowBigPictureFragment
    private var options: ShowBigPictureOption? = null
    /**
     * Copied from options in initData so cleanup in finishActivity, onBigPictureSelected and
     * onDestroy does not need options again.
     */
    private var cacheKey: String? = null

    @LayoutRes
    override fun getLayoutResId() = R.layout.c

    override fun initData(): Boolean {
        // API 33 added the typed getSerializableExtra overload; older releases use the untyped
        // call with a safe cast, so a wrong type gives null instead of a crash.
        options = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(SHOW_BIG_PICTURE_OPTIONS, ShowBigPictureOption::class.java)
        } else {
            intent.getSerializableExtra(SHOW_BIG_PICTURE_OPTIONS) as? ShowBigPictureOption
        }
        cacheKey = options?.cacheKey()
        // Returns false when no options extra could be read.
        return options != null
    }

    override fun initViews() {
        // The fragment gets the same options and IS_FROM_AROUTER flag; the flag defaults to true
        // when absent, whereas open() always passes false.
        fragment = (ARouter.getInstance().build("/image_select/fragment/show/big")
            .withSerializable(SHOW_BIG_PICTURE_OPTIONS, options)
            .withBoolean(IS_FROM_AROUTER, intent.getBooleanExtra(IS_FROM_AROUTER, true))
            .navigation() as ShowBigPictureFragment).also {
            it.setOnBigPictureSelected(this)
            supportFragmentManager.beginTransaction().replace(R.id.e, it).commit()
        }
    }

    override fun supportFloatingFeedbackView(): Boolean = false

    /**
     * Back is handled as a cancel: no pictures and send false are returned, still with RESULT_OK.
     */
    override fun onBackNavigationRequested(): Boolean {
        onBigPictureSelected(null, false)
        return true
    }

    override fun checkIsBaseOnWidth(): Boolean = isBaseOnWidth()

    override fun getBaseSizeInDP(): Float = getSizeInDp()

    /**
     * Layout adaptation is width-based in portrait and height-based in landscape, against a 375dp
     * design size.
     */
    override fun isBaseOnWidth(): Boolean = !isScreenLandscape()

    override fun getSizeInDp() = 375f

    /**
     * A null or empty list adds no result_cache_key extra; otherwise the list is stored under
     * "result_" plus the current millisecond time, and the caller must read and remove it from
     * PictureDataCacheManager.
     */
    override fun onBigPictureSelected(selectedPictures: ArrayList<Picture>?, send: Boolean) {
        // 构造返回的 Intent
        val resultIntent = Intent().apply {
            // 先判断是否有需要回传的数据
            if (!selectedPictures.isNullOrEmpty()) {
                // 使用 PictureDataCacheManager 存储数据并获取缓存键
                val resultCacheKey = "result_${System.currentTimeMillis()}"

                PictureDataCacheManager.putCache(resultCacheKey, selectedPictures)

                putExtra("result_cache_key", resultCacheKey)
            }
            putExtra("send", send)
        }

        // 设置返回结果
        activity?.setResult(Activity.RESULT_OK, resultIntent)

        // Only the incoming option cache is cleared here; the result cache entry stays for the
        // caller.
        cacheKey?.let {
            //清理缓存数据
            PictureDataCacheManager.removeCache(it)
        }
        // 结束当前 Activity
        activity?.finish()
    }

    /**
     * Finishes without setting a result, after clearing the option cache.
     */
    override fun finishActivity() {
        cacheKey?.let {
            //清理缓存数据
            PictureDataCacheManager.removeCache(it)
        }
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        cacheKey?.let {
            // Skipped during rotation and similar changes because the recreated activity reads the
            // same options and needs the cached data under cacheKey.
            if (!isChangingConfigurations) {
                //清理缓存数据
                PictureDataCacheManager.removeCache(it)
            }
        }
    }

    companion object {
        const val IS_FROM_AROUTER = "is_from_arouter"
        const val SHOW_BIG_PICTURE_OPTIONS = "options"

        @Deprecated(message = "")
        fun open(context: Context, pictures: ArrayList<String>?, currentIndex: Int) {
            val dataList = ArrayList<Picture>()
            pictures?.forEach {
                // The second argument is true only when ImageLoadUtil returns a non-empty cache
                // path for that string.
                dataList.add(Picture(it, !TextUtils.isEmpty(ImageLoadUtil.getInstance().getCachePath(it))))
            }
            //设置当前下标，selectedPics 传空
            val currentOptions = ShowBigPictureOption().setCurrentIndex(currentIndex)
            // Delegates with no selected pictures and requestCode 0; whether a result comes back
            // depends on option.selectable().
            open(context, dataList, null, currentOptions, 0)
        }

        /**
         * 图片列表显示
         * @param context Context
         * @param pictures List<Picture>
         * @param selectedPics List<Picture>? 被选中的pic
         * @param option ShowBigPictureOption 设置参数集
         * @param requestCode Int
         */
        fun open(context: Context, pictures: ArrayList<Picture>?, selectedPics: ArrayList<Picture>?, option: ShowBigPictureOption, requestCode: Int) {
            // Null or empty input launches nothing and sets nothing on the option.
            if (pictures.isNullOrEmpty()) {
                return
            }
            //设置相关数据
            option.setPictures(pictures, selectedPics)

            val intent = Intent(context, ShowBigPictureActivity::class.java)
                .putExtra(SHOW_BIG_PICTURE_OPTIONS, option)
                .putExtra(IS_FROM_AROUTER, false)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as an Application.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // A result is delivered only when the viewer is selectable and the caller is an Activity. Otherwise
            // onBigPictureSelected's result goes nowhere.
            if (option.selectable() && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
