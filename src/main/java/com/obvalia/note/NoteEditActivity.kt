/*
 * Provides the screen where a user writes a new note, edits a published note, or edits a saved
 * draft, with a title, a body and a grid of photos. Publishing checks the title and body, uploads
 * the grid's photos through UploadBuilder, then creates the note on the server (new note or draft)
 * or updates it (published note); the reply is parsed into a Note that is put into UserNoteList.
 * sessionPhotos tracks local photos added while the screen is open, so their files can be deleted
 * when they leave the grid, when the user discards, or after a successful submit; it survives
 * instance-state saves. Title, body and photo keys captured at the end of initViews are compared
 * on back navigation to decide whether to offer saving. Drafts live in a local database through
 * NoteDraftDBOperation, and changes to them are announced on EventBus.
 */
package com.obvalia.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.picture.operation.AllPhotosUploadedListener
import cn.obvalia.picture.operation.UploadBuilder
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.InnerPhoto
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.HttpTask
import com.obvalia.note.data.NoteDraft
import com.obvalia.note.databinding.NoteActivityEditBinding
import com.obvalia.note.model.Note
import com.obvalia.note.model.UserNoteList
import com.obvalia.note.operation.NoteDraftDBOperation
import com.obvalia.note.operation.NoteOperation
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.service.PictureService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.dialog.SDAlertDlg
import com.obvalia.utils.storage.AppStoragePaths
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * 发动态
 */
class NoteEditActivity : BaseBindingActivity<RendaVelViewModel, NoteActivityEditBinding>() {
    /**
     * Created in initData and attached to the grid in initViews; its photos list is what gets
     * uploaded, stored in drafts and compared by hasUnsavedChanges.
     */
    var mAdapter: InnerPhotoThumbnailEditAdapter? = null
    /**
     * Null for a new note; a non-null draft is published through createNote, a non-null published
     * note through updateNote.
     */
    private var mNote: Note? = null
    /**
     * Local photos added during this visit; each is also in the adapter, and its files are deleted
     * once it is removed, discarded or submitted.
     */
    private val sessionPhotos = arrayListOf<InnerPhoto>()
    /**
     * Snapshot taken at the end of initViews; hasUnsavedChanges compares the current fields
     * against these three values.
     */
    private var initialTitle = ""
    private var initialDescription = ""
    private var initialPhotoKeys: List<String> = emptyList()

    override fun initData(): Boolean {
        // Absent when the screen is opened through open(context), leaving mNote null and the
        // screen in new-note mode.
        mNote = intent.getSerializableExtra(K_OBJECT_NOTE) as Note?

        mAdapter = InnerPhotoThumbnailEditAdapter(this, null, 9)
        // The permission text is set only for a Chinese locale; other locales get an empty string.
        mAdapter?.setPermissionMessage2(
            if (AndroidPlatformUtil.isChineseLocale())
                "用于拍照或者选择笔记图片上传" else ""
        )
        mAdapter?.setOnItemClickListener(object : InnerPhotoThumbnailEditAdapter.OnItemClick {

            override fun onItemDelete() {
                // Runs after the adapter drops an item, so any session photo no longer in the grid
                // has its files deleted right away.
                deleteRemovedSessionPhotos()
            }

            override fun onClickAdd() {}
        })

        return true
    }

    override fun initViews() {
        mNote?.let { note ->
            if (note.isDraft) {
                // A draft keeps the layout's publish text.
                mBindingView.navBar.setTitle(getString(com.obvalia.note.R.string.note_title_edit_draft))
            } else {
                // A published note shows a save label on the right; a new note keeps the layout's
                // default.
                mBindingView.navBar.setRightText(getString(com.obvalia.note.R.string.note_save))
                mBindingView.navBar.setTitle(getString(com.obvalia.note.R.string.note_title_edit))
            }
        } ?: kotlin.run {
            mBindingView.navBar.setTitle(getString(com.obvalia.note.R.string.note_title_new))
        }
        mBindingView.contentLayout.rootView.setBackgroundColor(resources.getColor(R.color.note_edit_background))

        // The grid uses four columns with 2dp gaps in both directions.
        val mNineGridDividerWidth = AndroidPlatformUtil.dpToPx(2f, this)
        mBindingView.gridPhotos.numColumns = 4
        mBindingView.gridPhotos.horizontalSpacing = mNineGridDividerWidth
        mBindingView.gridPhotos.verticalSpacing = mNineGridDividerWidth
        mBindingView.gridPhotos.adapter = mAdapter

        // Photos already on the note are not added to sessionPhotos, so leaving without saving
        // never deletes their files.
        mNote?.photos()?.let { photos ->
            if (photos.isNotEmpty()) {
                mAdapter?.addItems(photos)
            }
        }

        mNote?.let {
            mBindingView.etTitle.text = it.title()
            mBindingView.etContent.text = it.content()
        } ?: kotlin.run {
            // A new note starts with an empty body; the title keeps whatever the layout gives it.
            mBindingView.etContent.text = ""
        }
        // Taken after the fields and grid are filled, so content loaded from the note does not
        // count as an unsaved change.
        initialTitle = mBindingView.etTitle.text.toString()
        initialDescription = mBindingView.etContent.text.toString()
        initialPhotoKeys = photoKeys(mAdapter?.photos ?: emptyList())
    }

    override fun registerListeners() {

    }

    /**
     * Handles the publish/save button, and is also called from the back sheet when a published
     * note is saved.
     */
    override fun onNavBarRightViewClick() {
        super.onNavBarRightViewClick()
        mNote?.let {
            if (it.isDraft) {
                UMAnalyticsHelper.reportEvent(
                    BaseApp.getApplication(),
                    "edit_draft",
                    "点击发布"
                )
            }
        }

        // Both title and body must be non-empty; photos are optional, and an empty grid still goes
        // through the upload step.
        if (TextUtils.isEmpty(mBindingView.etTitle.text)) {
            RendavelToastUtils.showLENGTH_LONG(
                if (AndroidPlatformUtil.isChineseLocale())
                    "请添加标题" else "Please add subject"
            )
            return
        }
        if (TextUtils.isEmpty(mBindingView.etContent.text)) {
            RendavelToastUtils.showLENGTH_LONG(
                if (AndroidPlatformUtil.isChineseLocale())
                    "请添加内容" else "Please add context"
            )
            return
        }

        XCProgressHUD.show(this)
        // The HUD stays up while UploadBuilder uploads the adapter's photos; once every photo is
        // uploaded, the resulting JSON array goes to trySubmit.
        UploadBuilder(this).setInnerPhotos(mAdapter!!.photos).setTag(mNote)
            .setAllPhotosUploadedListener(object : AllPhotosUploadedListener {
                override fun allPhotosUploaded(photos: JSONArray) {
                    trySubmit(photos)
                }
            }).build()
    }

    private fun trySubmit(mPhotos: JSONArray) {
        // A draft has never reached the server, so it is created like a new note rather than
        // updated by its local id.
        if (mNote == null || mNote!!.isDraft) {
            XCProgressHUD.show(this, true)
            NoteOperation.createNote(
                this,
                mBindingView.etTitle.text.toString(),
                mBindingView.etContent.text.toString(),
                mPhotos
            ) { task: HttpTask ->
                XCProgressHUD.dismiss(this)
                val r = task.result
                if (r.success) {
                    // On failure only a toast appears and the screen stays open with its content,
                    // so the user can press publish again.
                    handleHttpTaskResult(r._data)
                } else {
                    RendavelToastUtils.showLENGTH_SHORT(r.errorMessage())
                }
            }
        } else {
            XCProgressHUD.show(this, true)
            NoteOperation.updateNote(
                this,
                mNote!!.noteId(),
                mBindingView.etTitle.text.toString(),
                mBindingView.etContent.text.toString(),
                mPhotos
            ) { task: HttpTask ->
                XCProgressHUD.dismiss(this)
                val r = task.result
                if (r.success) {
                    handleHttpTaskResult(r._data)
                } else {
                    RendavelToastUtils.showLENGTH_SHORT(r.errorMessage())
                }
            }
        }
    }

    /**
     * The adapter is replaced only when a photo list was saved, but sessionPhotos is always
     * replaced, becoming empty if nothing was stored.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val savedPhotos = savedInstanceState.getSerializable(K_STATE_PHOTOS) as? ArrayList<InnerPhoto>
        val savedSessionPhotos = savedInstanceState.getSerializable(K_STATE_SESSION_PHOTOS) as? ArrayList<InnerPhoto>
        savedPhotos?.let {
            mAdapter?.clearItems()
            mAdapter?.addItems(it)
        }
        sessionPhotos.clear()
        sessionPhotos.addAll(savedSessionPhotos ?: emptyList())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The lists are copied into ArrayLists so they can be stored as Serializable values.
        outState.putSerializable(K_STATE_PHOTOS, arrayListOf<InnerPhoto>().apply {
            addAll(mAdapter?.photos ?: emptyList())
        })
        outState.putSerializable(K_STATE_SESSION_PHOTOS, arrayListOf<InnerPhoto>().apply {
            addAll(sessionPhotos)
        })
        super.onSaveInstanceState(outState)
    }

    /**
     * Works through the server reply, whose shape is
     * {"ent":{"info":{...note...}},"ext":{"users":[{...member...},...]}}; only the first user is
     * attached to the note.
     */
    private fun handleHttpTaskResult(obj: JSONObject) {
        // After a successful submit, the grid's files are handed to PictureService for deletion,
        // and sessionPhotos is emptied so nothing is deleted a second time.
        mAdapter?.let {
            (ARouter.getInstance()
                .build("/image_select/service/picture/operation")
                .navigation() as? PictureService)?.deleteTemplateFiles(it.photos)
            sessionPhotos.clear()
        }
        if (mNote == null || mNote!!.isDraft) {
            // Create path: the new note is added to UserNoteList and the share screen opens; if
            // parsing yields null, neither happens but the screen still finishes.
            val note = Note().parse(
                obj.optJSONObject(ENT)?.optJSONObject(INFO))
            note?.let {
                val memberInfo = MemberInfo().parseJson(
                    obj.optJSONObject(EXT)?.optJSONArray(
                        USERS
                    )?.optJSONObject(0)
                )
                it.memberInfo = memberInfo
                UserNoteList.getInstance().addItem(it)

                // When the published note came from a draft, the local draft row with the same id
                // is removed and listeners are told the draft count changed.
                mNote?.let { mNote ->
                    if (mNote.isDraft) {
                        CoroutineScope(Dispatchers.Main).launch {
                            NoteDraftDBOperation.deleteNoteDraft(this@NoteEditActivity, mNote.noteId())
                            EventBus.getDefault().post(Event(NoteEventType.kDraftCountChanged))
                        }
                    }
                }

                NoteShareActivity.start(this, it)
            }
        } else {
            // Update path: the list entry is replaced, and the updated note is returned to the
            // caller of open(context, note, requestCode) under the "note" extra.
            val note = Note().parse(
                obj.optJSONObject(ENT)?.optJSONObject(INFO))
            note?.let {
                val memberInfo = MemberInfo().parseJson(
                    obj.optJSONObject(EXT)?.optJSONArray(
                        USERS
                    )?.optJSONObject(0)
                )
                it.memberInfo = memberInfo
                UserNoteList.getInstance().updateItem(it)

                val i = Intent()
                i.putExtra(K_OBJECT_NOTE, it)
                setResult(RESULT_OK, i)
            }
        }

        // Reached on both paths, whether or not parsing succeeded: the profile service is reset
        // and the screen closes.
        val profileService = ARouter.getInstance().build("/app_common/service/profile").navigation() as ProfileService
        profileService.reset()
        finish()
    }

    override fun onKeyboardStateChange(isShow: Boolean) {
        super.onKeyboardStateChange(isShow)
        // New RelativeLayout params are built on each call, so the BELOW and ALIGN_PARENT_BOTTOM
        // rules never pile up on the bottom bar.
        val layoutParams =
            mBindingView.etContent.layoutParams as LinearLayout.LayoutParams
        val rootLayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // With the keyboard up, the body shrinks to 120dp and the bottom bar sits below
        // contentContainer; with it down, the body is 350dp and the bar is pinned to the bottom.
        if (isShow) {
            rootLayoutParams.addRule(RelativeLayout.BELOW, com.obvalia.note.R.id.contentContainer)
            layoutParams.height = AndroidPlatformUtil.dpToPx(120f, this)
        } else {
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.height = AndroidPlatformUtil.dpToPx(350f, this)
        }
        mBindingView.etContent.layoutParams = layoutParams
        mBindingView.bottomBar.layoutParams = rootLayoutParams
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 123123 are read, and only on API 33 or higher; other
        // results are ignored here.
        if (requestCode == 123123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocalPictureSelectUtils.getSelectResultsPaths(this, data) { paths ->
                val localPaths = ArrayList(paths)
                // The paths go to createLocalInnerPhotos before deletePickerTempFiles removes any
                // matching pick_ files from the image cache.
                addSessionPhotos(pictureService()?.createLocalInnerPhotos(localPaths))
                deletePickerTempFiles(localPaths)
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        when (event.type()) {
            // The event data is a list of path strings; if PictureService is unavailable the
            // photos are null and addSessionPhotos does nothing.
            EventTypePicture.kInnerPhotoSelected -> {
                addSessionPhotos(
                    pictureService()?.createLocalInnerPhotos(event.data as ArrayList<String>)
                )
            }
        }
    }

    companion object {
        private const val K_OBJECT_NOTE = "note"
        private const val K_STATE_PHOTOS = "state_photos"
        private const val K_STATE_SESSION_PHOTOS = "state_session_photos"
        /**
         * Tags that identify the three back-sheet choices in the sheet callback.
         */
        private const val K_TAG_SAVE = 1
        private const val K_TAG_DO_NOT_SAVE = 2
        private const val K_TAG_CANCEL = 3
        /**
         * Keys of the server reply read in handleHttpTaskResult.
         */
        private const val ENT = "ent"
        private const val INFO = "info"
        private const val EXT = "ext"
        private const val USERS = "users"

        @JvmStatic
        fun open(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    NoteEditActivity::class.java
                )
            )
        }

        @JvmStatic
        fun open(context: Activity, note: Note, requestCode: Int) {
            if (note.isDraft) {
                UMAnalyticsHelper.reportEvent(
                    BaseApp.getApplication(),
                    "edit_draft",
                    "页面进入"
                )
            }
            val intent = Intent(
                context,
                NoteEditActivity::class.java
            )
            intent.putExtra(K_OBJECT_NOTE, note)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.note_activity_edit
    }

    /**
     * Returns true when back has been handled here: first any open sheet or dialog is closed,
     * then, if there are changes, a Save / Don't save / Cancel sheet is shown.
     */
    override fun onBackNavigationRequested(): Boolean {
        if (XCEditSheet.dismissIfShowing(this) ||
            SDAlertDlg.dismissIfShowing(this)
        ) {
            return true
        }
        if (!hasUnsavedChanges()) {
            return false
        }

        val items = arrayListOf<XCEditSheet.Item>()
        items.add(XCEditSheet.Item(K_TAG_SAVE, getString(com.obvalia.note.R.string.note_save)))
        items.add(XCEditSheet.Item(K_TAG_DO_NOT_SAVE, getString(com.obvalia.note.R.string.note_do_not_save)))
        items.add(XCEditSheet.Item(K_TAG_CANCEL, getString(com.obvalia.note.R.string.note_cancel)))
        // Choosing Cancel matches neither tag, so the sheet just closes and the screen stays open.
        XCEditSheet.show(this, null, items) { tag ->
            if (K_TAG_SAVE == tag) {
                // Seconds since the epoch; for a new draft the same value is used as its id,
                // create time and update time, e.g. now = 1000 gives NoteDraft(1000, ..., 1000,
                // 1000, photos).
                val now = System.currentTimeMillis() / 1000
                if (mNote == null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        val noteDraft = NoteDraft(
                            now,
                            mBindingView.etTitle.text.toString(),
                            mBindingView.etContent.text.toString(),
                            now,
                            now,
                            mAdapter!!.toJsonArray().toString()
                        )
                        NoteDraftDBOperation.insertNoteDraft(this@NoteEditActivity, noteDraft)
                        sessionPhotos.clear()
                        EventBus.getDefault().post(Event(NoteEventType.kDraftCountChanged))
                        finish()
                    }
                } else if (mNote!!.isDraft) {
                    UMAnalyticsHelper.reportEvent(
                        BaseApp.getApplication(),
                        "edit_draft",
                        "点击保存"
                    )
                    CoroutineScope(Dispatchers.Main).launch {
                        val noteDraft = NoteDraft(
                            mNote!!.noteId(),
                            mBindingView.etTitle.text.toString(),
                            mBindingView.etContent.text.toString(),
                            mNote!!.createTime(),
                            now,
                            mAdapter!!.toJsonArray().toString()
                        )
                        NoteDraftDBOperation.updateNoteDraft(this@NoteEditActivity, noteDraft)
                        sessionPhotos.clear()
                        EventBus.getDefault().post(Event(NoteEventType.kUpdateDraft))
                        finish()
                    }
                } else {
                    // A published note is saved through the normal publish flow, including the
                    // title and body checks and the upload.
                    onNavBarRightViewClick()
                }
            } else if (K_TAG_DO_NOT_SAVE == tag) {
                if (mNote != null && mNote!!.isDraft) {
                    UMAnalyticsHelper.reportEvent(
                        BaseApp.getApplication(),
                        "edit_draft",
                        "点击不保存"
                    )
                }
                // Deletes only this visit's session photo files; photos the note already had are
                // left alone.
                discardSessionPhotos()
                finish()
            }
        }

        return true
    }

    private fun hasUnsavedChanges(): Boolean {
        // Photo keys are compared as ordered lists, so [A, B] versus [B, A] counts as a change
        // even with the same photos.
        return mBindingView.etTitle.text.toString() != initialTitle ||
            mBindingView.etContent.text.toString() != initialDescription ||
            photoKeys(mAdapter?.photos ?: emptyList()) != initialPhotoKeys
    }

    /**
     * The adapter may take fewer photos than it is given, so the new ones are read from the end of
     * its list. Example: with 7 in the grid and 4 offered, if 2 are taken, drop(7) yields those 2
     * and the other 2 go to deleteTemplateFiles.
     */
    private fun addSessionPhotos(photos: ArrayList<InnerPhoto>?) {
        if (photos.isNullOrEmpty()) {
            return
        }
        val start = mAdapter?.photos?.size ?: 0
        mAdapter?.addItems(photos)
        val addedPhotos = mAdapter?.photos?.drop(start) ?: emptyList()
        sessionPhotos.addAll(addedPhotos)
        // Photos the adapter did not take are removed from disk
        val duplicateLocalPhotos = arrayListOf<InnerPhoto>().apply {
            photos.forEach { photo ->
                if (!addedPhotos.contains(photo)) {
                    add(photo)
                }
            }
        }
        deleteTemplateFiles(ArrayList(duplicateLocalPhotos))
    }

    /**
     * Matches by photoKey rather than object identity, so photos restored from saved state still
     * match their grid entries.
     */
    private fun deleteRemovedSessionPhotos() {
        val currentKeys = photoKeys(mAdapter?.photos ?: emptyList()).toSet()
        val removedPhotos = arrayListOf<InnerPhoto>()
        sessionPhotos.forEach { photo ->
            if (!currentKeys.contains(photoKey(photo))) {
                removedPhotos.add(photo)
            }
        }
        if (removedPhotos.isEmpty()) {
            return
        }
        deleteTemplateFiles(ArrayList(removedPhotos))
        sessionPhotos.removeAll(removedPhotos.toSet())
    }

    private fun discardSessionPhotos() {
        deleteTemplateFiles(ArrayList(sessionPhotos))
        sessionPhotos.clear()
    }

    /**
     * An empty list returns early; without PictureService, the origin and thumb files are deleted
     * directly, only for photos whose isLocal() is true.
     */
    private fun deleteTemplateFiles(photos: ArrayList<InnerPhoto>) {
        if (photos.isEmpty()) {
            return
        }
        val pictureService = pictureService()
        if (pictureService != null) {
            pictureService.deleteTemplateFiles(photos)
        } else {
            val localPhotos = arrayListOf<InnerPhoto>()
            photos.forEach { photo ->
                if (photo.isLocal()) {
                    localPhotos.add(photo)
                }
            }
            localPhotos.forEach { photo ->
                File(photo.originPath()).delete()
                File(photo.thumbPath()).delete()
            }
        }
    }

    // Only files named "pick_*" directly inside the image cache directory are deleted
    private fun deletePickerTempFiles(paths: List<String>) {
        // Both sides are made absolute so relative paths still compare correctly;
        // "<cache>/pick_1.jpg" is deleted, while "<cache>/sub/pick_1.jpg" and "<cache>/a.jpg" are
        // kept.
        val imageCacheDir = AppStoragePaths.imageCacheDir()?.let { File(it).absoluteFile }
            ?: return
        paths.forEach { path ->
            val file = File(path).absoluteFile
            if (file.parentFile == imageCacheDir && file.name.startsWith("pick_")) {
                file.delete()
            }
        }
    }

    /**
     * Keeps the input order, which hasUnsavedChanges relies on.
     */
    private fun photoKeys(photos: List<InnerPhoto>): List<String> {
        return photos.map { photoKey(it) }
    }

    // Identifies a photo by both of its file paths
    private fun photoKey(photo: InnerPhoto): String {
        // The NUL separator keeps ("ab", "c") and ("a", "bc") from producing the same key.
        return photo.thumbPath() + "\u0000" + photo.originPath()
    }

    /**
     * Looked up on each call; the result is null when the route does not resolve to a
     * PictureService.
     */
    private fun pictureService(): PictureService? {
        return ARouter.getInstance().build("/image_select/service/picture/operation")
            .navigation() as? PictureService
    }
}
