/*
 * Lets the user pick local images or videos from the media store, take a photo, or pick a blank
 * whiteboard, and hands the result to a SelectLocalCallback. initData builds the option and a
 * shared thumbnail loader, and initViews sets up the grid and catalog adapters, then either opens
 * the camera or checks media access. When access is FULL or PARTIAL, loadPicture runs a
 * LoadPictureTask whose onLoadPictureFinish stores pictures and buckets, adds an "all" bucket with
 * id -1, filters the grid and prunes stale selections. The selection lives in the grid adapter's
 * selectedPictures and is pruned again before onConfirm submits it. onResume rechecks access, and
 * the flags skipNextResumeRefresh and mediaPermissionRequestInProgress keep it from refreshing
 * right after initViews or during a permission dialog.
 */
package cn.obvalia.picture.local

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.picture.BR
import cn.obvalia.picture.R
import cn.obvalia.picture.databinding.FragmentSelectPicturesBinding
import cn.obvalia.picture.model.Bucket
import cn.obvalia.picture.model.SelectLocalPictureOption
import cn.obvalia.picture.model.ThumbnailCache
import cn.obvalia.picture.utils.AsyncThumbnailLoader
import cn.obvalia.picture.utils.LoadPictureTask
import cn.obvalia.picture.view.CatalogListAdapter

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.PictureDataCacheManager
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths

import de.greenrobot.event.EventBus

import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 从本地媒体库选择图片或视频的页面。
 */
@Route(path = "/image_select/fragment/select/picture", name = "选择本地图片")
class SelectLocalPictureFragment : BaseFragment<FragmentSelectPicturesBinding>(),
    View.OnClickListener, LoadPictureTask.LoadPictureListener, AdapterView.OnItemClickListener,
    SelectLocalCallbackContainer {
    /**
     * The load currently running, kept so a new load or clearMediaContent can cancel it;
     * onLoadPictureFinish sets it back to null.
     */
    private var mLoadPictureTask: LoadPictureTask? = null
    /**
     * Cached capture file path, cleared before each capture in startTakePhoto and read back
     * through takePhotoPath in onActivityResult.
     */
    private var mTakePhotoPath: String? = null

    /**
     * Injected by the router under the key "option". When absent, initData builds one from the
     * fragment arguments, and later code dereferences it with !!, so initData must run before
     * initViews.
     */
    @JvmField
    @Autowired(name = "option", desc = "选择图片设置，必填项")
    var mOption: SelectLocalPictureOption? = null

    @JvmField
    @Autowired(
        name = "permission_message",
        desc = "需要申请权限时，说明选择图片的目的"
    )
    /**
     * When non-empty, used as the explanation text for the storage, camera and media permission
     * prompts.
     */
    var permissionMessage: String? = null
    /**
     * Every item from the last finished load, unfiltered; source for bucket filtering and for the
     * offline pruning check.
     */
    private var mAllPictures: ArrayList<Picture> = ArrayList()
    /**
     * Buckets from the last load, with the synthetic "all" bucket at index 0 when any picture
     * exists; catalog row positions index this list directly in onItemClick.
     */
    private var mAllBuckets: ArrayList<Bucket> = ArrayList()
    private var kAllPictureBucketName: String? = null
    /**
     * -1 means the "all" bucket, so the grid shows every loaded picture.
     */
    private var mSelectedBucketID: Int = -1
    private var pictureGridAdapter: PictureGridAdapter? = null
    private var mCatalogListAdapter: CatalogListAdapter? = null
    private var mThumbnailLoader: AsyncThumbnailLoader? = null
    /**
     * Makes sure the thumbnail loader is started at most once, however many times loadPicture
     * runs.
     */
    private var thumbnailLoaderStarted: Boolean = false
    /**
     * Set when the screen was just refreshed (end of initViews, permission result), so the next
     * onResume skips its own refresh; consumed on that resume.
     */
    private var skipNextResumeRefresh: Boolean = false
    /**
     * True while a media permission request is open; onResume and refreshMediaAccess do not start
     * another refresh or request meanwhile.
     */
    private var mediaPermissionRequestInProgress: Boolean = false
    private var selectLocalCallback: SelectLocalCallback? = null

    /**
     * 当前媒体读取权限：全部、部分或拒绝。
     */
    private enum class MediaAccess {
        /**
         * FULL hides the access banner; PARTIAL still loads media but keeps the banner; DENIED
         * clears all content.
         */
        FULL,
        PARTIAL,
        DENIED
    }

    override fun getLayoutResId(): Int = R.layout.fragment_select_pictures

    /**
     * 初始化数据
     *
     * @return 初始化是否成功
     */
    override fun initData(): Boolean {
        dataBindingView?.setLifecycleOwner(this)
        // The layout's clicks (title, switch, confirm, media access) come to onClick.
        dataBindingView.setVariable(BR.bindingId, this)
        // Without a router option, defaults come from arguments: one item, images, confirmation
        // required.
        if (mOption == null) {
            mOption = SelectLocalPictureOption()
            mOption!!.mSelectCount = arguments?.getInt("selectCount", 1) ?: 1
            mOption?.let { it.bIsSelectImage = arguments?.getBoolean("isSelectImage", true) ?: true }
            mOption?.let { it.bNeedConfirmSelect = arguments?.getBoolean("needConfirmSelect", true) ?: true }
        }

        kAllPictureBucketName = resources.getString(R.string.all_pictures)

        val option: SelectLocalPictureOption? = this.mOption
        // The blank whiteboard is kept only for single select, default type and a visible camera
        // entry; for example mSelectCount 9 turns it off.
        if ((option?.mSelectCount
                ?: 1) != 1 || option?.mType != SelectLocalPictureOption.PictureSelectType.kDefault || option?.bShowCamera != true) {
            // 仅单选、默认类型且显示拍照入口时才提供空白白板
            option?.bNeedBlankWhiteBoard = false
        }

        // Replaces the label set above: the videos string when bIsSelectImage is false.
        kAllPictureBucketName =
            if (option?.bIsSelectImage == true) resources.getString(R.string.all_pictures) else resources.getString(
                R.string.all_videos
            )

        // One loader shared by the grid and catalog adapters; started lazily in loadPicture and
        // released in releaseData.
        mThumbnailLoader = AsyncThumbnailLoader(
            context?.contentResolver
        )

        return true
    }

    /**
     * 初始化对象
     */
    override fun initViews() {
        dataBindingView?.lvCatalog?.onItemClickListener = this

        initPictureGridAdapter()

        // Receives the current mAllBuckets instance; because onLoadPictureFinish reassigns that
        // field, later lists reach the adapter only through setBuckets.
        mCatalogListAdapter = CatalogListAdapter(
            activity, mAllBuckets, mThumbnailLoader, mSelectedBucketID, mOption!!.bIsSelectImage
        )
        dataBindingView?.lvCatalog?.adapter = mCatalogListAdapter

        // Cancel reports an empty list to the callback, not null.
        dataBindingView?.btnCancel?.setOnClickListener { v: View? ->
            if (selectLocalCallback != null) {
                val pictures = ArrayList<Picture>()
                selectLocalCallback!!.onSelectLocalPictures(pictures)
            }
        }

        run {
            val params = dataBindingView?.tvBucketName?.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                // Top margin is 44dp unless the option turns off immersive padding, then 0.
                params.setMargins(
                    0,
                    AutoSizeUtils.dp2px(
                        this.context,
                        if (mOption != null && !mOption!!.needImmersivePadding) 0f else 44f
                    ), 0, 0
                )
            }
        }

        if (mOption!!.bNeedConfirmSelect) {
            dataBindingView?.layoutConfirm?.visibility = View.VISIBLE
        } else {
            dataBindingView?.layoutConfirm?.visibility = View.GONE
        }

        dataBindingView?.tvBucketName?.text = kAllPictureBucketName
        updateTextConform()
        // The load below already refreshes the screen, so the first onResume after initViews must
        // not refresh again.
        skipNextResumeRefresh = true

        val option: SelectLocalPictureOption? = this.mOption
        // Just-take-photo mode goes straight to the camera without loading the media list;
        // onResume also skips refreshes in this mode.
        if (option != null && option.bJustTakePhoto) {
            startTakePhoto()
        } else {
            refreshMediaAccess(true)
        }
    }

    /**
     * 根据当前权限决定是否可以枚举媒体。
     */
    private fun currentMediaAccess(): MediaAccess {
        // No attached context counts as DENIED. Full permission is checked before partial, so a
        // grant of both reports FULL.
        val context = context ?: return MediaAccess.DENIED
        val isImage = mOption?.bIsSelectImage ?: true
        return when {
            PermissionUtil.checkFullMediaPermission(context, isImage) -> MediaAccess.FULL
            PermissionUtil.checkPartialMediaPermission(context, isImage) -> MediaAccess.PARTIAL
            else -> MediaAccess.DENIED
        }
    }

    /**
     * 根据屏幕横向竖屏设置Grid view的列数
     */
    private fun initPictureGridAdapter() {
        // Six columns in landscape, three in portrait; the 4dp value is used as grid spacing and
        // the 6dp value goes to the adapter as its border.
        val itemColumnCount = if (this.isScreenLandscape) 6 else 3
        val border = AndroidPlatformUtil.dpToPx(6f, this.activity)
        val corner = AndroidPlatformUtil.dpToPx(4f, this.activity)
        dataBindingView?.gvPictures?.numColumns = itemColumnCount
        dataBindingView?.gvPictures?.setVerticalSpacing(corner)
        dataBindingView?.gvPictures?.setHorizontalSpacing(corner)
        dataBindingView?.gvPictures?.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)

        // The adapter is created once; later calls, such as after rotation, only rescale it, so
        // the current selection survives.
        if (pictureGridAdapter == null) {
            pictureGridAdapter =
                PictureGridAdapter(
                    requireActivity(),
                    mOption!!,
                    mThumbnailLoader!!,
                    itemColumnCount,
                    border
                )

            // The camera tile is handed to the adapter only when bShowCamera is set.
            if (mOption!!.bShowCamera) {
                val activity = activity
                val imageView = ImageView(activity)
                imageView.setImageResource(R.drawable.ic_take_photo)
                imageView.contentDescription = getString(R.string.picker_take_photo)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                pictureGridAdapter!!.setTakePhotoPlaceHolder(imageView)
            }

            // The whiteboard tile is built and handed to the adapter whatever bNeedBlankWhiteBoard
            // says.
            val activity1 = activity
            val root = LinearLayout(activity1)

            val activity2 = activity
            val textView = TextView(activity2)
            textView.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            textView.gravity = Gravity.CENTER
            textView.text = this.getString(R.string.blank_white_board)
            textView.setBackgroundColor(resources.getColor(R.color.blank_white_board_background))
            textView.setTextColor(resources.getColor(R.color.blank_white_board_text))
            val fontSize = ResourcesUtils.getDimension(activity, R.dimen.blank_white_board_text_size)
            textView.paint.textSize = fontSize.toFloat()
            root.addView(textView)

            pictureGridAdapter!!.setBlankWhiteBoardPlaceHolder(root)

            pictureGridAdapter!!.onItemClick = object : PictureGridAdapter.OnItemClick {
                override fun takePhoto() {
                    this@SelectLocalPictureFragment.startTakePhoto()
                }

                // Replaces the whole selection with one whiteboard picture from the online config
                // URL and submits at once.
                override fun blankWhiteBoard() {
                    val selectedPictures = pictureGridAdapter!!.selectedPictures
                    selectedPictures.clear()
                    val picture = Picture(OnlineConfig.getInstance().getWhiteboardUrl(), false)
                    pictureGridAdapter!!.selectedPictures.add(picture)
                    onConfirm()
                }

                // confirm true submits immediately; otherwise only the counter on the confirm
                // button is updated.
                override fun imageClick(confirm: Boolean) {
                    if (confirm) {
                        onConfirm()
                        return
                    }
                    updateTextConform()
                }
            }
            dataBindingView?.gvPictures?.adapter = pictureGridAdapter
        } else {
            pictureGridAdapter!!.setScale(itemColumnCount, border)
        }
    }

    /**
     * Rebuilding switches between three and six columns when the orientation changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initPictureGridAdapter()
    }

    /**
     * 启动后台读取任务。重复进入选择页时只取消上一批读取，缩略图线程单独保持常驻。
     */
    private fun loadPicture() {
        val contentResolver = context?.contentResolver ?: return

        // Cancelling first keeps an older load from delivering after the new one; the HUD shown
        // here is dismissed in onLoadPictureFinish or clearMediaContent.
        mLoadPictureTask?.cancel()
        XCProgressHUD.show(activity, true)
        mLoadPictureTask =
            LoadPictureTask(contentResolver, mOption?.bIsSelectImage ?: true, this)
        mLoadPictureTask!!.execute()

        if (!thumbnailLoaderStarted) {
            thumbnailLoaderStarted = true
            mThumbnailLoader?.start()
        }
    }

    /**
     * 将媒体库选择结果返回给调用页面，提交前先剔除已不可访问的选择。
     */
    private fun onConfirm() {
        // With true, each local selection is checked through the ContentResolver, so items that
        // can no longer be read are dropped before submission.
        pruneUnavailableSelections(true)

        val selectedPictures = pictureGridAdapter?.selectedPictures

        // An empty selection shows a toast and submits nothing.
        if (selectedPictures?.isEmpty() == true) {
            RendavelToastUtils.showLENGTH_SHORT(this.getString(R.string.no_picture_selected))
            return
        }

        val type = mOption?.mType

        // For chat, album and inner-photo types the confirm button is disabled after submission,
        // so it cannot be tapped again.
        if (type == SelectLocalPictureOption.PictureSelectType.kChatImage || type == SelectLocalPictureOption.PictureSelectType.kPhotoAlbumImage || type == SelectLocalPictureOption.PictureSelectType.kInnerPhoto) {
            dataBindingView?.tvConfirm?.isEnabled = false
        }
        if (selectLocalCallback != null) {
            selectLocalCallback!!.onSelectLocalPictures(pictureGridAdapter!!.selectedPictures)
        }
    }

    /**
     * 启动系统拍照，关键权限在进入系统能力前确认，避免系统拍照界面被权限弹窗打权。
     */
    private fun startTakePhoto() {
        // Once the selection limit is reached, a toast is shown and the camera does not open.
        if (!checkIsCanAdd()) {
            return
        }
        // Filled only when permissionMessage is non-empty; otherwise an empty map goes to the
        // permission helpers.
        val permissionDescription = HashMap<String?, String?>()
        if (!TextUtils.isEmpty(this.permissionMessage)) {
            permissionDescription["title"] = "继续操作需要您同意以下权限："
            permissionDescription["storage"] = this.permissionMessage!!
            permissionDescription["camera"] = this.permissionMessage!!
        }

        // Camera permission is requested first and storage second, inside its callback; a denial
        // of either ends the flow without a message here.
        PermissionUtil.requestCameraPermission(
            requireActivity(),
            permissionDescription
        ) { cameraGranted: Boolean ->
            if (!cameraGranted) return@requestCameraPermission
            PermissionUtil.requestStoragePermission(
                requireActivity(),
                permissionDescription
            ) { storageGranted: Boolean ->
                if (!storageGranted) return@requestStoragePermission
                // Cleared so takePhotoPath builds a new timestamped path for this capture.
                mTakePhotoPath = null
                val path = takePhotoPath()
                if (path != null) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val photoFile = File(path)
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        if (AndroidPlatformUtil.isSdkAtLeast(24)) FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().packageName + ".fileProvider",
                            photoFile
                        ) else Uri.fromFile(
                            photoFile
                        )
                    )
                    // Request code 1 is matched as the capture result in onActivityResult.
                    startActivityForResult(takePictureIntent, 1)
                }
            }
        }
    }

    /**
     * 媒体分区权限变化后所见数据可能已过期。刷新前修剪选择，避免旧选择被提交给调用页面。
     */
    private fun pruneUnavailableSelections(requireResolverAccess: Boolean) {
        // Media ids and paths from the last load, used when the check must not query the
        // ContentResolver.
        val mediaIds = HashSet<Long?>()
        for (picture in mAllPictures) {
            mediaIds.add(picture.mediaID)
        }
        val paths = HashSet<String?>()
        for (picture in mAllPictures) {
            val path = picture.path
            if (path != null) {
                paths.add(path)
            }
        }
        // Non-local pictures are never removed. Otherwise a picture with mediaID > 0 is kept only
        // if the last load contains that id, for example id 42 missing after a reload is dropped.
        // Without an id, it is kept if its path was loaded or the file exists.
        pictureGridAdapter?.selectedPictures?.removeAll { picture ->
            if (!picture.isLocal) {
                return@removeAll false
            }
            if (requireResolverAccess) {
                return@removeAll !canReadPicture(picture)
            }
            // 不查询 ContentResolver，仅按本次读取到的媒体记录和本地文件判断
            if (picture.mediaID > 0) {
                return@removeAll !mediaIds.contains(picture.mediaID)
            }
            return@removeAll !paths.contains(picture.path) && !localFileExists(
                picture.path
            )
        }
        // The grid and the counter are refreshed because the selection may have shrunk.
        pictureGridAdapter?.notifyDataSetChanged()
        updateTextConform()
    }

    /**
     * Non-local pictures pass; without a media id only file existence counts. Otherwise a read
     * descriptor is opened on the image or video content URI with that id. A null descriptor,
     * SecurityException or FileNotFoundException yields false, and use closes any opened
     * descriptor.
     */
    private fun canReadPicture(picture: Picture): Boolean {
        if (!picture.isLocal) {
            return true
        }
        if (picture.mediaID <= 0) {
            return localFileExists(picture.path)
        }

        val contentResolver = context?.contentResolver ?: return false
        val uri =
            if (mOption?.bIsSelectImage == true) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        try {
            contentResolver.openFileDescriptor(
                ContentUris.withAppendedId(
                    uri,
                    picture.mediaID
                ), "r"
            )?.use {
                return true
            }
        } catch (ignored: SecurityException) {
        } catch (ignored: FileNotFoundException) {
        }
        return false
    }

    /**
     * Null or empty paths, and a SecurityException during the check, count as missing.
     */
    private fun localFileExists(path: String?): Boolean {
        try {
            return path != null && !path.isEmpty() && File(path).exists()
        } catch (ignored: SecurityException) {
            return false
        }
    }

    private fun checkIsCanAdd(): Boolean {
        // A limit of 0 or less means no limit.
        val limit = mOption?.mSelectCount ?: 0
        if (limit <= 0) {
            return true
        }
        val selectedPictures = pictureGridAdapter?.selectedPictures
        // For example limit 9 with 9 selected shows the limit toast with 9 and refuses.
        if ((selectedPictures?.size ?: 0) >= limit) {
            // show warning.
            val res = if (mOption!!.bIsSelectImage) R.string.picture_select_limit else R.string.video_select_limit
            RendavelToastUtils.showLENGTH_SHORT(this.getString(res, mOption!!.mSelectCount))
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A camera result: the photo is published to the gallery, added to the selection and
            // submitted at once.
            if (requestCode == 1) {
                val path = takePhotoPath()
                if (path != null) {
                    context?.let { MediaFiles.publishImageToGallery(it, File(path)) }
                    pictureGridAdapter!!.selectedPictures.add(Picture(path))
                    onConfirm()
                }
            } else if (requestCode == 2) {
                // Code 2 carries a picture list through PictureDataCacheManager and a send flag.
                // The returned list replaces the selection, unreadable items are pruned, and send
                // true submits immediately.
                val send = data?.getBooleanExtra("send", false)
                val pictures = PictureDataCacheManager.getPicturesFromIntent(data)
                pictureGridAdapter?.selectedPictures?.clear()
                if (pictures != null) {
                    pictureGridAdapter?.selectedPictures?.addAll(pictures)
                }
                pruneUnavailableSelections(true)
                if (send == true) {
                    onConfirm()
                    return
                }
                updateTextConform()
                pictureGridAdapter?.notifyDataSetChanged()
            }
        } else if (requestCode == 1) {
            // A cancelled or failed capture is reported to the callback only in just-take-photo
            // mode; otherwise the grid simply stays open.
            if (mOption?.bJustTakePhoto == true) {
                selectLocalCallback?.onTakePhotoFailed()
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (R.id.tv_confirm == id) {
            onConfirm()
        } else if (R.id.tv_bucket_name == id || dataBindingView?.catalogSwitch == v) {
            // The catalog only opens when there is at least one bucket.
            if (!mAllBuckets.isEmpty()) {
                toggleSelectCatalogView()
            }
        } else if (R.id.tv_request_media_access == id) {
            // A tap on the access banner passes true, which lets the permission helper open
            // settings if access is refused.
            requestAndLoadPicture(true)
        }
    }

    /**
     * 切换图片分类窗口可见行
     */
    private fun toggleSelectCatalogView() {
        // The list is hidden with INVISIBLE, not GONE, and the arrow on the bucket title flips
        // with it.
        if (dataBindingView?.lvCatalog?.visibility == View.VISIBLE) {
            dataBindingView?.lvCatalog?.visibility = View.INVISIBLE
            dataBindingView?.tvBucketName?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.mipmap.ic_arrow_down, 0
            )
        } else {
            dataBindingView?.lvCatalog?.visibility = View.VISIBLE
            dataBindingView?.tvBucketName?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.mipmap.ic_arrow_up, 0
            )
        }
    }

    /**
     * 图片分类窗口点击某个图片分类的处理
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Closes the catalog first; the row position indexes mAllBuckets, which has the "all"
        // bucket at 0.
        toggleSelectCatalogView()

        val bucket = mAllBuckets[position]
        // Picking the bucket already shown only closes the list.
        if (mSelectedBucketID != bucket.bucketId) {
            dataBindingView?.tvBucketName?.text = bucket.getDisplay()
            mSelectedBucketID = bucket.bucketId
            updateVisiblePictures()
            mCatalogListAdapter?.setSelectedBucketId(mSelectedBucketID)
        }
    }

    /**
     * 更新所有图片grid view
     */
    private fun updateVisiblePictures() {
        var pictures: ArrayList<Picture>
        // A new list is built in both branches, so the adapter never holds mAllPictures itself.
        if (-1 == mSelectedBucketID) {
            /** 显示所有图片
             *
             */
            pictures = ArrayList(mAllPictures)
        } else {
            /** 只显示mSelectedBucketID的图片
             *
             */
            pictures = ArrayList<Picture>()
            for (pic in mAllPictures) {
                if (pic.bucketID == mSelectedBucketID) {
                    pictures.add(pic)
                }
            }
        }
        pictureGridAdapter?.setPictures(pictures)
    }

    override fun onLoadPictureFinish(
        pictures: ArrayList<Picture>?,
        buckets: ArrayList<Bucket>?,
        permissionChanged: Boolean
    ) {
        // The task reference and HUD are cleared before the attach check, so a detached fragment
        // still drops them.
        mLoadPictureTask = null
        XCProgressHUD.dismiss(activity)

        if (!isAdded() || !isDataBindViewInitialized()) {
            return
        }
        val access = currentMediaAccess()
        updateMediaAccessUi(access)
        // A load during which permission changed, or any load under DENIED, is thrown away instead
        // of shown.
        if (permissionChanged || access == MediaAccess.DENIED) {
            clearMediaContent()
            return
        }

        mAllPictures = pictures ?: ArrayList()
        mAllBuckets = buckets ?: ArrayList()
        // The "all" bucket takes its cover from the first picture; for example 120 pictures give a
        // count of 120 and the cover of mAllPictures[0].
        if (!mAllPictures.isEmpty()) {
            val lastTakeBucket: Picture? = mAllPictures.get(0)
            val all = Bucket()

            all.bucketId = -1
            all.setDisplay(kAllPictureBucketName)
            all.pictureCount = mAllPictures.size
            all.lastMediaId = lastTakeBucket!!.mediaID
            all.setLastMediaPath(lastTakeBucket.path)

            mAllBuckets.add(0, all)
        }

        // With no buckets the arrow icon is removed, since onClick will not open the catalog.
        if (mAllBuckets.isEmpty()) {
            dataBindingView?.tvBucketName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The previously chosen bucket stays selected if it came back in this load; otherwise the
        // view falls back to "all".
        var bucketStillAvailable = false
        for (bucket in mAllBuckets) {
            if (bucket.bucketId == mSelectedBucketID) {
                bucketStillAvailable = true
                break
            }
        }
        if (!bucketStillAvailable) {
            mSelectedBucketID = -1
            dataBindingView?.tvBucketName?.text = kAllPictureBucketName
        }

        updateVisiblePictures()
        // false compares selections only with this load, without ContentResolver queries.
        pruneUnavailableSelections(false)
        mCatalogListAdapter?.setBuckets(mAllBuckets)
        mCatalogListAdapter?.setSelectedBucketId(mSelectedBucketID)
    }

    override fun onResume() {
        super.onResume()
        // The flag is consumed here, so only one resume is skipped.
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false
            return
        }
        if (mOption != null && mOption!!.bJustTakePhoto) {
            return
        }
        // During a permission dialog the resume from its return is left to the request callback.
        if (!mediaPermissionRequestInProgress) {
            refreshMediaAccess(false)
        }
    }

    /**
     * 使用最新的媒体权限更新页面，缺少权限时可按需发起请求。
     */
    private fun refreshMediaAccess(requestIfNeeded: Boolean) {
        val access = currentMediaAccess()
        updateMediaAccessUi(access)
        // PARTIAL still falls through to loadPicture; only DENIED clears the content.
        if (access == MediaAccess.DENIED) {
            clearMediaContent()
            // Only initViews passes true, so resumes refresh the banner without prompting again.
            if (requestIfNeeded && !mediaPermissionRequestInProgress) {
                requestAndLoadPicture(false)
            }
            return
        }
        loadPicture()
    }

    private fun requestAndLoadPicture(openSettingsIfDenied: Boolean) {
        val activity = this.activity ?: return
        val permissionDescription = HashMap<String?, String?>()
        if (!TextUtils.isEmpty(this.permissionMessage)) {
            permissionDescription["title"] = "继续操作需要您同意以下权限："
            permissionDescription["storage"] = this.permissionMessage!!
        }
        permissionDescription["keep_activity"] = "true"
        // Set before the request and cleared at the start of its callback.
        mediaPermissionRequestInProgress = true
        val imagePermission = mOption?.bIsSelectImage ?: true
        PermissionUtil.requestMediaPermission(
            activity,
            imagePermission,
            openSettingsIfDenied,
            permissionDescription
        ) { granted: Boolean ->
            mediaPermissionRequestInProgress = false
            if (!isAdded() || !isDataBindViewInitialized()) {
                return@requestMediaPermission
            }
            // The callback already refreshes the screen, so the resume that follows the dialog
            // skips its refresh.
            skipNextResumeRefresh = true
            val access = currentMediaAccess()
            updateMediaAccessUi(access)
            if (!granted || access == MediaAccess.DENIED) {
                clearMediaContent()

                // onPermissionFailed is reported only below Android 13; from 13 on the fragment
                // stays open with the access banner.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && selectLocalCallback != null) {
                    selectLocalCallback!!.onPermissionFailed()
                }
            } else {
                loadPicture()
            }
        }
    }

    /**
     * 权限收回后不能继续保留旧的缩略图或选择，后台异步返回也不能恢复旧数据。
     */
    private fun clearMediaContent() {
        // Cancelling here keeps a late result from filling the grid again after access was lost.
        mLoadPictureTask?.cancel()
        mLoadPictureTask = null
        XCProgressHUD.dismiss(activity)
        mAllPictures.clear()
        mAllBuckets.clear()
        mSelectedBucketID = -1
        dataBindingView?.tvBucketName?.text = kAllPictureBucketName
        dataBindingView?.tvBucketName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // The selection is cleared as well, so nothing picked under the old access can be
        // submitted.
        pictureGridAdapter?.selectedPictures?.clear()
        pictureGridAdapter?.setPictures(ArrayList())
        mCatalogListAdapter?.setBuckets(ArrayList<Bucket>())
        updateTextConform()
    }

    private fun updateMediaAccessUi(access: MediaAccess?) {
        // The banner shows for PARTIAL, DENIED and null.
        dataBindingView?.layoutMediaAccess?.visibility =
            if (access == MediaAccess.FULL) View.GONE else View.VISIBLE
    }

    private val isScreenLandscape: Boolean
        get() {
            // Only a RendaVelBaseActivity host can report landscape; other hosts are treated as
            // portrait.
            if (activity is RendaVelBaseActivity) {
                return (activity as RendaVelBaseActivity?)!!.isScreenLandscape()
            }
            return false
        }

    override fun setSelectLocalCallback(selectLocalCallback: SelectLocalCallback) {
        this.selectLocalCallback = selectLocalCallback
    }

    /**
     * Cancels the load, releases the thumbnail loader and clears ThumbnailCache, in addition to
     * unregistering from EventBus.
     */
    override fun releaseData() {
        EventBus.getDefault().unregister(this)
        if (mLoadPictureTask != null) {
            mLoadPictureTask!!.cancel()
        }
        if (mThumbnailLoader != null) {
            mThumbnailLoader!!.release()
        }
        ThumbnailCache.clear()
    }

    private fun updateTextConform() {
        // With a limit the counter reads like confirm(2/9); without one it reads confirm alone
        // when nothing is selected, or confirm(3) for three selections.
        val selectCount = mOption?.mSelectCount ?: 0
        if (selectCount > 0) {
            dataBindingView?.tvConfirm?.text = String.format(
                Locale.getDefault(),
                "%s(%d/%d)",
                getString(
                    R.string.confirm
                ),
                pictureGridAdapter!!.selectedPictures.size, mOption!!.mSelectCount
            )
        } else {
            if (pictureGridAdapter!!.selectedPictures.isEmpty()) {
                dataBindingView?.tvConfirm?.text = getString(R.string.confirm)
            } else {
                dataBindingView?.tvConfirm?.text = String.format(
                    Locale.getDefault(),
                    "%s(%d)",
                    getString(
                        R.string.confirm
                    ),
                    pictureGridAdapter!!.selectedPictures.size
                )
            }
        }
    }

    private fun takePhotoPath(): String? {
        // The path is built once per capture and cached, so onActivityResult reads back the same file the
        // camera was told to write through EXTRA_OUTPUT.
        if (mTakePhotoPath == null) {
            // A null capture directory shows a toast and returns null, so neither the camera nor
            // the result handler uses a path.
            val cameraDirFile = AppStoragePaths.cameraCaptureDir()
            if (cameraDirFile == null) {
                RendavelToastUtils.showLENGTH_SHORT(R.string.no_storage_for_photo)
                return null
            }
            // The file name is the current time in milliseconds with a .jpg extension.
            mTakePhotoPath =
                cameraDirFile + "/" + System.currentTimeMillis() + ".jpg"
        }
        return mTakePhotoPath
    }
}
