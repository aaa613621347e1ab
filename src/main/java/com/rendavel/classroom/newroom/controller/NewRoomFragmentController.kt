/*
 * Shows and removes the classroom's panel fragments (chat, remote picture picker, local picture
 * picker, big picture viewer and courseware picker) in one container of the activity. Each panel
 * is looked up first by its tag in the FragmentManager and then through a cached field. This lets
 * an instance restored after recreation be reused instead of duplicated. bindCallbacks should run
 * after such a restore so restored fragments get their listeners again. closeCurrentFragment
 * routes a back press by the tag of the fragment currently in the container. The courseware lesson
 * id and web bridge are shared state: they are set when that panel opens and reset when it closes.
 */
package com.rendavel.classroom.newroom.controller

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.weldalor.im.base.Group
import cn.weldalor.im.chat.ChatManager
import cn.obvalia.picture.callback.BigPictureContainer
import cn.obvalia.picture.callback.OnBigPictureSelected
import cn.obvalia.picture.callback.OnCoursePhotoSelected
import cn.obvalia.picture.local.SelectLocalCallback
import cn.obvalia.picture.local.SelectLocalCallbackContainer
import cn.obvalia.picture.model.SelectLocalPictureOption
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.classroom.R
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.rendavel.classroom.newroom.ClassroomSelectPictureFragment
import com.rendavel.classroom.newroom.courseware.CoursewareMaterial
import com.rendavel.classroom.newroom.courseware.CoursewareRequestScope
import com.rendavel.classroom.newroom.courseware.MyCoursewareFragment
import com.rendavel.classroom.newroom.courseware.buildCoursewareCancelJson
import com.rendavel.classroom.newroom.courseware.buildCoursewareResultJson
import com.rendavel.classroom.newroom.interfaces.SelectLocalImageCallback
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.PictureDataCacheManager
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.utils.AndroidPlatformUtil
import org.json.JSONArray

/**
 * 新教室 - Fragment Controller
 *
 * 管理教室内各面板 Fragment 的状态与生命周期。
 */
class NewRoomFragmentController(
    private val activity: Activity,
    private val fragmentManager: FragmentManager
) {

    /**
     * Each tag is used both when adding a fragment and when finding it again, so renaming one
     * would leave restored fragments unreachable.
     */
    private companion object {
        // Fragment 挂载容器 ID
        val FRAGMENT_CONTAINER_ID = R.id.E

        // 各 Fragment 的唯一标签，统一通过 fragmentManager.findFragmentByTag(tag) 查询实例
        const val TAG_CHAT = "classroom_new_chat"
        const val TAG_REMOTE_PICTURE = "classroom_new_remote_picture"
        const val TAG_LOCAL_PICTURE = "classroom_new_local_picture"
        const val TAG_BIG_PICTURE = "classroom_new_big_picture"
        const val TAG_MY_COURSEWARE = "classroom_new_my_courseware"

        /**
         * Argument key under which the SelectLocalPictureOption is passed to the local picker
         * route.
         */
        const val OPTION = "option"
    }

    /**
     * Cached instances act as a fallback for resolveFragment while an add committed with
     * commitAllowingStateLoss is still pending and findFragmentByTag cannot see it yet.
     */
    private var chatFragment: Fragment? = null
    private var remotePictureFragment: ClassroomSelectPictureFragment? = null
    private var localPictureFragment: Fragment? = null
    private var bigPictureFragment: Fragment? = null
    private var myCoursewareFragment: MyCoursewareFragment? = null
    /**
     * Read by the courseware callback when a selection is confirmed, and reset to 0L whenever that
     * panel closes.
     */
    private var myCoursewareLessonId: Long = 0L
    private var myCoursewareWebBridgeRegister: WebBridgeRegister? = null

    // 大图模式当前数据集
    private var bigPictureList: ArrayList<InnerPhoto> = arrayListOf()

    /**
     * 为已存在的 Fragment 补齐回调。
     */
    fun bindCallbacks(
        onPhotoSelected: OnCoursePhotoSelected,
        selectLocalImageCallback: SelectLocalImageCallback,
        selectLocalCallback: SelectLocalCallback,
        onBigPictureSelected: OnBigPictureSelected,
        lessonId: Long,
        webBridgeRegister: WebBridgeRegister?
    ) {
        // Stored before binding, so the callback installed below reads the current lesson id and
        // bridge.
        myCoursewareLessonId = lessonId
        myCoursewareWebBridgeRegister = webBridgeRegister
        resolveMyCoursewareFragment()?.let { bindMyCoursewareCallback(it) }
        resolveRemotePictureFragment()?.let {
            it.setOnPhotoSelected(onPhotoSelected)
            it.setSelectLocalImageCallback(selectLocalImageCallback)
        }
        (resolveFragment(TAG_LOCAL_PICTURE) as? SelectLocalCallbackContainer)?.setSelectLocalCallback(selectLocalCallback)
        (resolveFragment(TAG_BIG_PICTURE) as? BigPictureContainer)?.setOnBigPictureSelected(onBigPictureSelected)
        // Refills bigPictureList from the viewer's arguments if the list is empty, for example
        // after the controller was recreated.
        restoreBigPictureList(resolveFragment(TAG_BIG_PICTURE))
    }

    // ---------- 页面栈辅助 ----------

    private fun isCurrent(fragment: Fragment?): Boolean =
        fragment != null && fragmentManager.findFragmentById(FRAGMENT_CONTAINER_ID) == fragment

    // ---------- IM 面板 ----------

    fun closeIMPanel(): Boolean {
        // When chat is not the top fragment, the stale cached field is still dropped, and false
        // tells the caller the back press was not consumed.
        if (!isChatPanelOpened()) {
            chatFragment = null
            return false
        }
        val closed = removeFragment(TAG_CHAT)
        chatFragment = null
        return closed
    }

    fun isChatPanelOpened(): Boolean = isCurrent(resolveFragment(TAG_CHAT))

    /**
     * A dialogId of 0 means there is no chat, so nothing opens; every path returns the id
     * unchanged.
     */
    fun openIMPanel(dialogId: Long, lessonTitle: String?): Long {
        if (dialogId == 0L) return dialogId
        if (isChatPanelOpened()) return dialogId

        // An existing chat fragment is reused; otherwise one is built through the router with the
        // chat info for group dialogId and the lesson title.
        val fragment = resolveFragment(TAG_CHAT)
            ?: ARouter.getInstance()
                .build("/message/fragment/classroom/chat")
                .withSerializable(
                    "chatInfo",
                    ChatManager.instance().getChatInfoWithGroup(Group(dialogId))
                )
                .withString("chat_title", lessonTitle)
                .navigation() as Fragment

        chatFragment = fragment
        showFragment(fragment, TAG_CHAT)
        return dialogId
    }

    /**
     * The result is forwarded only while chat is the top fragment; false lets the caller offer it
     * to another handler.
     */
    fun dispatchChatActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val fragment = resolveFragment(TAG_CHAT) ?: return false
        if (!isCurrent(fragment)) return false
        fragment.onActivityResult(requestCode, resultCode, data)
        return true
    }

    // ---------- 远程图片选择 ----------

    fun openRemotePictureFragment(
        urls: JSONArray,
        showLocalImageButton: Boolean,
        onPhotoSelected: OnCoursePhotoSelected,
        selectLocalImageCallback: SelectLocalImageCallback
    ) {
        // urls only reach a newly created fragment; a reused one keeps the list it was created
        // with, while the callbacks below are rebound every time.
        val fragment = resolveRemotePictureFragment()
            ?: ClassroomSelectPictureFragment.getInstance(urls.toString()).also {
                remotePictureFragment = it
            }
        fragment.setOnPhotoSelected(onPhotoSelected)
        fragment.setSelectLocalImageCallback(selectLocalImageCallback)
        fragment.setSelectedPicture(showLocalImageButton)
        showFragment(fragment, TAG_REMOTE_PICTURE)
    }

    fun closeRemotePictureFragment() {
        removeFragment(TAG_REMOTE_PICTURE)
        remotePictureFragment = null
    }

    /**
     * The cache is checked first, then the manager by tag, and the lookup result (even null) is
     * written back into the cache.
     */
    private fun resolveRemotePictureFragment(): ClassroomSelectPictureFragment? {
        val cached = remotePictureFragment
        if (cached != null) return cached
        val found = resolveFragment(TAG_REMOTE_PICTURE) as? ClassroomSelectPictureFragment
        remotePictureFragment = found
        return found
    }

    // ---------- 本地图片选择 ----------

    fun openLocalPictureFragment(
        selectCount: Int,
        needConfirmSelect: Boolean,
        selectLocalCallback: SelectLocalCallback
    ) {
        // On API 33 and above no fragment is shown. The picker is started through
        // LocalPictureSelectUtils with request code 3002, so needConfirmSelect and
        // selectLocalCallback are not used on this path.
        if (AndroidPlatformUtil.isSdkAtLeast(33)) {
            LocalPictureSelectUtils.startSelectPicture(
                activity,
                LocalPictureSelectUtils.Builder().setSelectCount(selectCount).setRequestCode(3002)
            )
            return
        }

        // The option object is only built for a new fragment, so a reused picker keeps its earlier
        // select count and confirm setting.
        val fragment = resolveFragment(TAG_LOCAL_PICTURE)
            ?: ARouter.getInstance()
                .build("/image_select/fragment/select/picture")
                .withSerializable(
                    OPTION,
                    SelectLocalPictureOption().apply {
                        mSelectCount = selectCount
                        bShowCamera = false
                        bNeedBlankWhiteBoard = false
                        bNeedConfirmSelect = needConfirmSelect
                        needImmersivePadding = false
                    }
                )
                .navigation() as Fragment

        (fragment as? SelectLocalCallbackContainer)?.setSelectLocalCallback(selectLocalCallback)
        localPictureFragment = fragment
        showFragment(fragment, TAG_LOCAL_PICTURE)
    }

    fun closeLocalPictureFragment() {
        removeFragment(TAG_LOCAL_PICTURE)
        localPictureFragment = null
    }

    /**
     * The result reaches the local picker only when it is the top fragment in the container.
     */
    fun dispatchLocalPictureActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val fragment = resolveFragment(TAG_LOCAL_PICTURE) ?: return false
        if (!isCurrent(fragment)) return false
        fragment.onActivityResult(requestCode, resultCode, data)
        return true
    }

    // ---------- 大图浏览 ----------

    fun openBigPictureFragment(
        urls: JSONArray,
        currentPictureIndex: Int,
        onBigPictureSelected: OnBigPictureSelected
    ) {
        // The list is replaced on every open, and its order defines the indices that
        // getPhotoAndIndex returns.
        bigPictureList = NewClassRoomHelper.parsePhotoList(urls.toString())
        val bigPictrues = bigPictureList.map { Picture(it.originPath(), false) }

        // The options, including currentPictureIndex, are only applied when a new viewer is
        // created; an existing one is re-shown as it is.
        val fragment = resolveFragment(TAG_BIG_PICTURE)
            ?: ARouter.getInstance()
                .build("/image_select/fragment/show/big")
                .withSerializable(
                    "options",
                    ShowBigPictureOption()
                        .setCurrentIndex(currentPictureIndex)
                        .setSelectable(true)
                        .setAllowSave(false)
                        .setPictures(ArrayList(bigPictrues))
                )
                .navigation() as Fragment

        (fragment as? BigPictureContainer)?.setOnBigPictureSelected(onBigPictureSelected)
        bigPictureFragment = fragment
        showFragment(fragment, TAG_BIG_PICTURE)
    }

    fun closeBigPictureFragment() {
        removeFragment(TAG_BIG_PICTURE)
        bigPictureFragment = null
    }

    // ---------- 我的课件 ----------

    /**
     * 打开课件选择 Fragment。
     * @param count 最多可选几张
     * @param lessonId 当前课程 lesson ID，上报时使用
     * @param webBridgeRegister 用于向 H5 推送结果，null 则不推送
     */
    fun openMyCoursewareFragment(count: Int, lessonId: Long, webBridgeRegister: WebBridgeRegister?) {
        myCoursewareLessonId = lessonId
        myCoursewareWebBridgeRegister = webBridgeRegister
        // count only reaches a new instance; a reused fragment keeps the limit it was created
        // with.
        val fragment = resolveMyCoursewareFragment() ?: MyCoursewareFragment.newInstance(count)
        bindMyCoursewareCallback(fragment)
        myCoursewareFragment = fragment
        showFragment(fragment, TAG_MY_COURSEWARE)
    }

    /**
     * On back press the fragment is told to cancel before removal, which lets onCancelled notify
     * H5. The shared lesson id and bridge are then reset.
     */
    fun closeMyCoursewareFragment(fromBackPressed: Boolean) {
        if (fromBackPressed) {
            resolveMyCoursewareFragment()?.cancelFromController()
        }
        removeFragment(TAG_MY_COURSEWARE)
        myCoursewareFragment = null
        myCoursewareLessonId = 0L
        myCoursewareWebBridgeRegister = null
    }

    private fun resolveMyCoursewareFragment(): MyCoursewareFragment? {
        myCoursewareFragment?.let { return it }
        val found = resolveFragment(TAG_MY_COURSEWARE) as? MyCoursewareFragment
        myCoursewareFragment = found
        return found
    }

    private fun bindMyCoursewareCallback(fragment: MyCoursewareFragment) {
        fragment.setCallback(object : MyCoursewareFragment.Callback {
            // The lesson id is copied before closeMyCoursewareFragment resets the field to 0L;
            // otherwise the usage report would receive 0. For the same reason the bridge is used
            // before the close nulls it.
            override fun onConfirmed(materials: List<CoursewareMaterial>) {
                // 上报使用情况
                val lessonId = myCoursewareLessonId
                // 通知 H5 选择结果
                myCoursewareWebBridgeRegister?.sendImages(buildCoursewareResultJson(materials).optJSONArray("images"))
                closeMyCoursewareFragment(false)
                CoursewareRequestScope.reportUsage(activity, materials, lessonId)
            }

            // The cancel result is sent while the bridge is still set, because the close below
            // clears it.
            override fun onCancelled() {
                // 通知 H5 取消
                myCoursewareWebBridgeRegister?.sendImages(buildCoursewareCancelJson().optJSONArray("images"))
                closeMyCoursewareFragment(fromBackPressed = false)
            }
        })
    }

    // ---------- 大图翻页数据 ----------

    fun getPhotoAndIndex(url: String?): Pair<Int, InnerPhoto>? {
        // The list is restored first in case it is empty after recreation. The search is linear
        // and returns the first match: for a list [a, b, c] and the url of b, the result is (1,
        // b). With no match it returns null.
        restoreBigPictureList(resolveFragment(TAG_BIG_PICTURE))
        bigPictureList.forEachIndexed { index, photo ->
            if (photo.originPath() == url) {
                return Pair(index, photo)
            }
        }
        return null
    }

    // ---------- 通用关闭 ----------

    /**
     * 关闭当前显示的面板，返回是否已消费返回事件。
     */
    fun closeCurrentFragment(): Boolean {
        // The tag of the fragment currently shown in the container decides which panel closes; an
        // unknown tag or an empty container returns false.
        when (fragmentManager.findFragmentById(FRAGMENT_CONTAINER_ID)?.tag) {
            TAG_CHAT -> return closeIMPanel()
            TAG_BIG_PICTURE -> {
                closeBigPictureFragment()
                return true
            }
            TAG_REMOTE_PICTURE -> {
                closeRemotePictureFragment()
                return true
            }
            TAG_MY_COURSEWARE -> {
                closeMyCoursewareFragment(fromBackPressed = true)
                return true
            }
            TAG_LOCAL_PICTURE -> {
                closeLocalPictureFragment()
                return true
            }
            else -> return false
        }
    }

    /**
     * Only references and shared state are dropped; fragments still added to the manager are not
     * removed here.
     */
    fun releaseResource() {
        chatFragment = null
        localPictureFragment = null
        remotePictureFragment = null
        bigPictureFragment = null
        myCoursewareFragment = null
        myCoursewareLessonId = 0L
        myCoursewareWebBridgeRegister = null
        bigPictureList.clear()
    }

    // ---------- 内部工具 ----------

    private fun resolveFragment(tag: String): Fragment? =
        fragmentManager.findFragmentByTag(tag) ?: when (tag) {
            TAG_CHAT -> chatFragment
            TAG_REMOTE_PICTURE -> remotePictureFragment
            TAG_LOCAL_PICTURE -> localPictureFragment
            TAG_BIG_PICTURE -> bigPictureFragment
            TAG_MY_COURSEWARE -> myCoursewareFragment
            else -> null
        }

    /**
     * A fragment that is added but covered by another one is removed synchronously and then added
     * again, which moves it to the top. Using commitNow ensures the removal finishes before the
     * asynchronous add.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        if (fragment.isAdded) {
            if (isCurrent(fragment)) return
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        fragmentManager.beginTransaction()
            .add(FRAGMENT_CONTAINER_ID, fragment, tag)
            .commitAllowingStateLoss()
    }

    /**
     * Returns true whenever a fragment was resolved, even one whose add had not executed and so
     * was not removed.
     */
    private fun removeFragment(tag: String): Boolean {
        val fragment = resolveFragment(tag) ?: return false
        if (fragment.isAdded) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        return true
    }

    /**
     * 大图数据集为空时从 Fragment 参数回填。
     */
    private fun restoreBigPictureList(fragment: Fragment?) {
        // The list is only filled when empty, so a list set by openBigPictureFragment is never
        // overwritten. The pictures come from the cache entry named by the viewer's options, and
        // each path is used for both InnerPhoto arguments.
        if (fragment == null || bigPictureList.isNotEmpty()) return
        val bundle = fragment.arguments
        val option = bundle?.getSerializable("options") as? ShowBigPictureOption
            ?: return
        val pictureList = PictureDataCacheManager.getCache(option.cacheKey()) ?: return
        val frames = arrayListOf<InnerPhoto>()
        pictureList.pictures?.forEach { frames.add(InnerPhoto(it.path, it.path)) }
        bigPictureList = frames
    }
}
