/*
 * Runs one chat conversation screen. It resolves a Chat from the ChatInfo intent extra, shows its
 * messages through ChatMessageItemList and ChatMessageRecyclerAdapter, and sends text, @ mentions,
 * voice recordings, pictures, videos and shared content through Chat. Setup is split across
 * initData, getViews, initViews and registerListeners. initData reads the extras, builds the list
 * and returns false when no chat can be resolved, and later code assumes the fields these steps
 * set are non-null. Updates come back through listener callbacks and bus events in
 * onEventMainThread, and mostly refresh rows, scroll position or the toolbar. While the screen is
 * resumed, unread counting and system notifications for the chat are off; the input is saved as a
 * draft on stop, and listeners are removed on destroy.
 */
package com.rendavel.chat.message

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.collection.LongSparseArray
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.chat.utils.ExcellentTeacherDataUpdate
import cn.weldalor.im.chat.utils.ExcellentTeacherManager
import cn.weldalor.im.util.NotificationBuilder
import cn.weldalor.im.voice.VoiceMessageContent
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.chat.R
import com.rendavel.chat.databinding.ChatActivityChatBinding
import com.rendavel.chat.dialog.StartDialogueDialog
import com.rendavel.chat.group.GroupInfoActivity
import com.rendavel.chat.groupannouncement.util.groupManagerId
import com.rendavel.chat.groupannouncement.viewmodel.GroupAnnouncementViewModel
import com.rendavel.chat.groupannouncement.widget.GroupAnnouncementCard
import com.rendavel.chat.message.at.AtMemberListActivity
import com.rendavel.chat.message.model.ChatMessageItemList
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.message.utils.MessageUtils
import com.rendavel.chat.operation.ChatOperation
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView
import com.obvalia.course.model.PrepareConfig
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.dialog.SDAlertDlg
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.utils.storage.AppStoragePaths
import me.jessyan.autosize.internal.CustomAdapt
import java.io.File

/**
 * Implements one listener interface per source it reacts to. registerListeners attaches most of
 * them, and onDestroy detaches the list, group and teacher listeners, so each new registration
 * needs a matching removal there.
 */
@Route(path = "/message/activity/chat")
class ChatActivity : BaseBindingActivity<RendaVelViewModel, ChatActivityChatBinding>(),
    View.OnClickListener, BaseList.OnListUpdateListener,
    View.OnTouchListener, VoiceRecordPressAndHoldView.OnStatusChangeListener,
    GroupManager.GroupInfoUpdateListener, ExcellentTeacherDataUpdate,
    CustomAdapt,
    BaseRefreshRecyclerView.OnRefreshListener<LinearRecycleView> {


    /**
     * Set in initData only when the ChatInfo extra is present; onStop uses it to store the draft.
     */
    private var mChatManager: ChatManager? = null

    /**
     * Resolved from mChatInfo by ChatManager. When it stays null, initData returns false, and most
     * other methods dereference it with !! on that basis.
     */
    private var mChat: Chat? = null
    /**
     * Read from the CHAT_INFO extra; its chatType decides every group-only branch: mentions,
     * announcement and the group info listener.
     */
    private var mChatInfo: ChatInfo? = null


    /**
     * These input views are looked up inside vgInput by getViews and stay null until then, so uses
     * go through ?. or !!.
     */
    private var etInput: EditText? = null
    private var bnSend: Button? = null

    /**
     * btnRecord and vgRecord both forward their touches to voiceRecordView; the button's label and
     * pressed look follow onRecordStatusChange.
     */
    private var btnRecord: Button? = null
    private var vgRecord: View? = null
    /**
     * Tapping it calls switchMessageType; registerListeners may click it programmatically to open
     * record mode.
     */
    private var imvVoiceControl: ImageView? = null

    /**
     * Hidden while the input has text and shown again when the input empties, but only when
     * mPrepareAbility is null; notifyDialogue also reads its visibility.
     */
    private var ivAddPhoto: ImageView? = null

    /**
     * Content passed under KEY_SHARE_CONTENT; initViews sends it once, optionally after a confirm
     * dialog.
     */
    private var mShareContent: RendaVelShareContent? = null


    /**
     * Holds the loaded messages the adapter reads. onDestroy closes it after removing this
     * activity as its listener.
     */
    private var mMessageItemList: ChatMessageItemList? = null
    private var mAdapter: ChatMessageRecyclerAdapter? = null

    /**
     * Every scroll of the list goes through scrollMessageListToPosition, which bounds-checks
     * positions against the adapter.
     */
    private var mLayoutManager: LinearLayoutManager? = null


    /**
     * Optional restriction read from KEY_PREPARE_ABILITY. Null means no restriction; otherwise
     * registerListeners and the text watcher switch the send button, voice toggle and add-photo
     * icon by its value.
     */
    private var mPrepareAbility: PrepareConfig.PrepareAbility? = null

    /**
     * Loaded from the persisted note_draft flag, so the draft dialog in onEventMainThread appears
     * at most once across launches.
     */
    private var hasNoteDraftCreated = false
    /**
     * Set just before a saved draft is put into the input so the text watcher ignores that one
     * change; afterTextChanged clears it again.
     */
    private var bIsInputDraft = false


    /**
     * Adapter item count captured at the start of a pull-down load; onListUpdate subtracts it from
     * the new count to choose where to scroll.
     */
    private var mLastMessageCount = 0


    /**
     * True while the list shows its last item; onListUpdate then follows new messages to the end
     * instead of holding the position.
     */
    private var mScrolledToBottom = false


    /**
     * 群聊输入@时保存@后面的位置,选完人后根据此值把人名插入到该位置
     */
    private var mNewAtIndex = 0

    /**
     * 群聊中已@的成员信息，发送消息时一并传入
     */
    private val mAtListMemberInfoInGroupChat = LongSparseArray<MemberInfo>()


    /**
     * 每次启动页面时都不一样，用来判断选图事件是否属于本页面
     */
    private var mLongSelectPictureTag: Long = 0

    /**
     * Makes the first onListUpdate scroll to the end after layout, ignoring mLastMessageCount.
     */
    private var mIsFirstLoad = true

    /**
     * Created lazily on first access. That access happens only for group chats, through
     * initGroupAnnouncementCard, refreshGroupAnnouncement and openAnnouncementDetail.
     */
    private val mGroupAnnouncementViewModel: GroupAnnouncementViewModel by lazy {
        RendaVelViewModel.instance(BaseApp.getApplication(), this, GroupAnnouncementViewModel::class.java, this)
    }
    /**
     * Null until the first non-null announcement arrives, and reset to null when the announcement
     * clears.
     */
    private var mGroupAnnouncementCard: GroupAnnouncementCard? = null

    private fun addAtMember(memberInfo: MemberInfo?, append: Boolean) {
        if (memberInfo == null) {
            return
        }
        val value = mAtListMemberInfoInGroupChat[memberInfo.id()]
        if (value != null) {
            if (!append) {
                etInput!!.text.delete(mNewAtIndex - 1, mNewAtIndex)
            }
            return
        }
        if (append) {
            etInput!!.append(AT + memberInfo.showName() + KEY_CHAR_AT_DIVIDER)
        } else {
            etInput!!.text.insert(
                mNewAtIndex, memberInfo.showName() + KEY_CHAR_AT_DIVIDER
            )
        }
        mAtListMemberInfoInGroupChat.put(memberInfo.id(), memberInfo)
    }

    /**
     * Drops the first mention whose showName equals name and stops. With two members sharing a
     * name only one is removed, and an unknown name changes nothing.
     */
    private fun removeAtMember(name: String) {
        for (i in 0 until mAtListMemberInfoInGroupChat.size()) {
            if (name == mAtListMemberInfoInGroupChat.valueAt(i).showName()) {
                mAtListMemberInfoInGroupChat.removeAt(i)
                return
            }
        }
    }

    /**
     * Passed to the picker as the permission rationale; outside Chinese locales it is empty.
     */
    private val permissionMessage: String
        get() = if (AndroidPlatformUtil.isChineseLanguage()) "用于拍照或者选择图片发送" else ""

    /**
     * 录音成功后发送语音消息
     */
    private fun handleRecordSuccess() {
        // Builds a fresh path in the voice cache named by the current time, and deletes any file
        // already there so the rename can take that path.
        val recordFilePath: String = AppStoragePaths.voiceCacheDir() + System.currentTimeMillis() + ".amr"
        val recordFile = File(recordFilePath)
        if (recordFile.exists()) {
            recordFile.delete()
        }
        val realFile = File(mBindingView!!.voiceRecordView.recordFilePath())
        var finalFilePath = recordFilePath
        // If moving the recorder's file fails, the message is sent from the recorder's own path
        // instead.
        if (!realFile.renameTo(recordFile)) {
            finalFilePath = realFile.getPath()
        }
        // Every send call in this class passes 1 as the last argument.
        mChat!!.sendVoiceMessage(finalFilePath, mBindingView!!.voiceRecordView.durationSecs, 1)
    }

    /**
     * Binds the announcement LiveData to the card container for this activity's lifecycle; only
     * initViews calls it, and only for group chats.
     */
    private fun initGroupAnnouncementCard() {
        mGroupAnnouncementViewModel.announcement
            .observe(this, Observer { announcement ->
                if (announcement != null) {
                    // The card is created and added once and updated in place afterwards. A null
                    // announcement empties the container and drops the card.
                    if (mGroupAnnouncementCard == null) {
                        mGroupAnnouncementCard = GroupAnnouncementCard(this).apply {
                            setOnAnnouncementClickListener {
                            openAnnouncementDetail()
                            }
                        }
                        mBindingView!!.vgAnnouncement.removeAllViews()
                        mBindingView!!.vgAnnouncement.addView(mGroupAnnouncementCard)
                    }
                    mGroupAnnouncementCard?.setAnnouncement(announcement)
                } else {
                    mBindingView!!.vgAnnouncement.removeAllViews()
                    mGroupAnnouncementCard = null
                }
            })
    }

    /**
     * Opens the detail route with the current announcement and its user, then marks the
     * announcement read for this group. Both callbacks are empty, so a failed mark goes unnoticed.
     * Does nothing when no announcement is loaded or no chat exists.
     */
    private fun openAnnouncementDetail() {
        val announcement = mGroupAnnouncementViewModel.announcement.value ?: return
        val groupId = mChat?.chatId() ?: return
        RouterConstants.openUrl(
            this,
            "/message/activity/group/announcement/detail",
            Param().apply {
                put("announcement", announcement)
                put("user", mGroupAnnouncementViewModel.announcementUser.value)
            }
        )
        mGroupAnnouncementViewModel.markAnnouncementRead(groupId, announcement.id, {
            }, { _ ->
            })
    }

    /**
     * Results are handled only with RESULT_OK; cancelled or failed picks are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // Only on API 33 and above are the returned paths sent from here, one picture
                // message per path; on older versions this branch sends nothing.
                REQUEST_CODE_SELECT_PICTURE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocalPictureSelectUtils.getSelectResultsPaths(this, data) { paths: List<String>? ->
                        for (path in paths.orEmpty()) {
                            mChat!!.sendPictureMessage(path, 1)
                        }
                    }
                }

                // Only the first picked item is used. It is uploaded, and the upload URL is sent
                // as a text message formatted with that URL.
                REQUEST_CODE_SELECT_VIDEO -> {
                    LocalPictureSelectUtils.getSelectResultsPictures(
                        this,
                        data
                    ) { pictures: List<Picture>? ->
                        if (!pictures.isNullOrEmpty()) {
                            val picture = pictures[0]
                            if (AndroidPlatformUtil.isAtLeastSdk(33)) {
                                picture.mimeType = "video/mp4"
                            }
                            MessageUtils.uploadImageFile(this, picture) { url: String ->
                                mChat!!.sendText(getString(R.string.W0, url), 1)
                            }
                        }
                    }
                    return
                }

                // Reached from the member picker that onTextChanged opens with request code 1001.
                // append is false, so the name goes in right after the typed @ at mNewAtIndex.
                REQUEST_CODE_SELECT_AT_MEMBER -> {
                    if (mChatInfo!!.chatType() == ChatType.kGroupChat) {
                        val member =
                            if (data != null) data.getSerializableExtra("selected_member_info") as MemberInfo? else null
                        addAtMember(member, false)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Back first collapses the extras panel and consumes the event; only the next back goes to the
     * base handling.
     */
    override fun onBackNavigationRequested(): Boolean {
        if (mBindingView!!.extraItemsGroup.visibility == View.VISIBLE) {
            mBindingView!!.extraItemsGroup.visibility = View.GONE
            return true
        }
        return super.onBackNavigationRequested()
    }

    /**
     * Dispatches clicks from the views registered in registerListeners. Ids d, O and N are the
     * send button, add-photo icon and voice toggle found in getViews.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.d -> {
                onClickSend()
            }

            // Toggles the extras panel and moves focus between it and the keyboard, logging an
            // analytics event only on opening.
            R.id.O -> {
                if (mBindingView!!.extraItemsGroup.visibility == View.GONE) {
                    UMAnalyticsHelper.onEvent(this, "message_tab", "点击\"+\"号")
                    mBindingView!!.extraItemsGroup.visibility = View.VISIBLE
                    AndroidPlatformUtil.hideSoftInput(this)
                } else {
                    mBindingView!!.extraItemsGroup.visibility = View.GONE
                    AndroidPlatformUtil.showSoftInput(etInput, this)
                }
            }

            R.id.N -> {
                switchMessageType()
            }

            // Picks one video; the result returns in onActivityResult under
            // REQUEST_CODE_SELECT_VIDEO.
            R.id.F2 -> {
                mBindingView!!.extraItemsGroup.visibility = View.GONE
                LocalPictureSelectUtils.startSelectPicture(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setIsImage(false)
                        setSelectCount(1)
                        setRequestCode(REQUEST_CODE_SELECT_VIDEO)
                        setPermissionMessage(permissionMessage)
                    }
                )
            }

            // Picks up to 9 pictures; the result returns under REQUEST_CODE_SELECT_PICTURE.
            R.id.g2 -> {
                mBindingView!!.extraItemsGroup.visibility = View.GONE
                LocalPictureSelectUtils.startSelectPicture(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setSelectCount(9)
                        setBusinessType(3)
                        setRequestCode(REQUEST_CODE_SELECT_PICTURE)
                        setPermissionMessage(permissionMessage)
                    }
                )
            }

            // Takes a single photo and reuses the picture request code, so it is sent the same way
            // as library picks.
            R.id.y1 -> {
                mBindingView!!.extraItemsGroup.visibility = View.GONE
                LocalPictureSelectUtils.startSelectPicture(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setJustTakePhoto(true)
                        setBusinessType(3)
                        setSelectCount(1)
                        setRequestCode(REQUEST_CODE_SELECT_PICTURE)
                        setPermissionMessage(permissionMessage)
                    }
                )
            }

            // Storing has_clicked_dialog_promotion hides the promotion for good, because
            // notifyDialogue reads that flag. The dialog's text is sent only when it was selected
            // and is not empty.
            R.id.B2 -> {
                UMAnalyticsHelper.onEvent(this, "Dialogue_Page", "弹窗出现")
                mBindingView!!.vgDialoguePromotion.visibility = View.GONE
                AppKeyValueStore.putBoolean("has_clicked_dialog_promotion", true)
                StartDialogueDialog.show(this) { isSelected: Boolean, text: String ->
                    if (isSelected && !TextUtils.isEmpty(text)) {
                        UMAnalyticsHelper.onEvent(
                            "Dialogue_Page",
                            "发送点击"
                        )
                        // Passes the current mention map, so pending @ mentions go along with this
                        // text.
                        mChat?.sendText(mAtListMemberInfoInGroupChat, text, 1)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Clears the input only when sendText reports success, so a failed send keeps the text. In
     * group chats, clearing also empties the mention map through the text watcher's empty branch.
     */
    private fun onClickSend() {
        val text = etInput!!.text.toString()
        if (TextUtils.isEmpty(text)) {
            return
        }
        if (mChat!!.sendText(mAtListMemberInfoInGroupChat, text, 1)) {
            etInput!!.setText("")
        }
    }

    /**
     * Runs after the base onCreate; the notify message goes out only if mChat is already set by
     * then and the app asks for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseApp.needSendChatNotify() && mChat != null) {
            MessageUtils.sendNotifyMessage(
                mChat!!,
                getString(R.string.g)
            )
        }
    }

    /**
     * Listeners are removed before the list is closed. The group listener is removed under the
     * same group-chat test used when it was registered.
     */
    override fun onDestroy() {
        ExcellentTeacherManager.removeExcellentTeacherDataUpdateListener(this)

        if (mChatInfo != null && mChatInfo!!.chatType() === ChatType.kGroupChat) {
            GroupManager.instance().unregisterGroupInfoUpdateListener(this)
        }

        if (mMessageItemList != null) {
            mMessageItemList!!.unregisterOnListUpdateListener(this)
            mMessageItemList!!.close()
        }
        LocalPictureSelectUtils.cleanTempPictures()
        super.onDestroy()
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        // A status change redraws only that message's row; a message not found in the list gives a
        // negative position and is ignored.
        if (ChatEventType.kMessageStatusUpdate == event.type) {
            val obj = event.data
            val message = if (obj is ChatMessage) obj else null
            if (message != null) {
                var position = -1
                if (mMessageItemList != null) {
                    position = mMessageItemList!!.findMessagePosition(message)
                }
                if (position >= 0) {
                    mAdapter?.notifyItemChanged(position)
                }
            }
        } else if (EventTypePicture.kMessageImageSelected == event.type) {
            // Picture events are global. Only the screen whose tag matches the static tag set in
            // onResume and initData sends them, so a chat further back in the stack does not send
            // the same pictures.
            if (RendaVelBaseActivity.sLongSelectPictureTag == mLongSelectPictureTag) {
                val paths = ArrayList<String>()
                val obj = event.data
                // Data that is not a list, and entries that are not strings, are skipped, so an
                // unexpected payload sends nothing.
                if (obj is ArrayList<*>) {
                    for (image in obj) {
                        if (image is String) {
                            paths.add(image)
                        }
                    }
                }
                for (path in paths) {
                    mChat!!.sendPictureMessage(path, 1)
                }
            }
        } else if (ChatEventType.kMessageAtMember == event.type) {
            // Mentions arriving on the bus are appended at the end of the input rather than placed
            // at a typed @.
            if (event.data !is MemberInfo) {
                return
            }
            addAtMember(event.data as MemberInfo, true)
        } else if (ChatEventType.kMessageTranslation == event.type) {
            mMessageItemList!!.notifyListUpdate()
        } else if (NoteEventType.kDraftCountChanged == event.type) {
            // The flag is stored before the dialog is shown, so later draft changes and later
            // launches skip it.
            if (hasNoteDraftCreated) {
                return
            }
            AppKeyValueStore.putBoolean("note_draft", true)
            hasNoteDraftCreated = true
            SDAlertDlg.showDlgWithTitle(
                getString(R.string.X), getString(R.string.i), this
            ) { isOK: Boolean ->
                if (isOK) {
                    RouterConstants.openUrl(
                        this,
                        "/note/activity/list",
                        Param()
                    )
                }
            }?.setConfirmText(getString(R.string.h))
                ?.setConfirmTextColor(R.color.n)
                ?.setCancelText(getString(R.string.d))
        } else if (VoicePlayerStatus.kComplete == event.type) {
            // When a voice clip finishes, the neighbouring unread voice message for that URL is
            // played and marked read locally. Its own completion then repeats this step, chaining
            // playback through unread clips.
            val url = event.data.toString()
            val item = mMessageItemList!!.getNeighbourUnReadVoiceMessage(url)
            if (item != null) {

                val content = item.message.text()
                val messageContent = VoiceMessageContent().fromJson(content)
                val playUrl = messageContent.url
                // A message whose content has no URL is neither played nor marked read.
                if (playUrl != null) {
                    VoicePlayer.instance()
                        .play(this, playUrl)
                    item.message.setMessageReadLocally()
                }
            }
        }
    }

    /**
     * Reacts only in group chats. The work is posted to the UI thread and skipped when the
     * activity is finishing or destroyed, or before the adapter exists; otherwise each row from
     * that user is redrawn.
     */
    override fun onExcellentTeacherDataUpdate(userId: Long) {
        if (mChatInfo!!.chatType() === ChatType.kGroupChat) {
            runOnUiThread {
                if (isFinishing || isDestroyed) {
                    return@runOnUiThread
                }
                if (mAdapter == null) {
                    return@runOnUiThread
                }
                if (mMessageItemList != null) {
                    val positions = mMessageItemList!!.findMessagePositionsByUserId(userId)
                    if (positions!!.isNotEmpty()) {
                        for (position in positions) {
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the screen once the user is no longer a member; otherwise refreshes the group info
     * icon and the title from the updated group.
     */
    override fun onGroupInfoUpdate() {
        val group = GroupManager.instance().getGroup(mChatInfo!!.chatId())
        if (!group.isMember) {
            finish()
            return
        }
        val navBar = mNavBarNew
        if (navBar != null) {
            navBar.setRightImageResource(R.mipmap.d, getString(R.string.group_info))
            navBar.setTitle(group.name)
        }
    }

    /**
     * Opening the keyboard pins the list to its end. With an empty adapter the position is -1, and
     * scrollMessageListToPosition ignores it.
     */
    override fun onKeyboardStateChange(isShow: Boolean) {
        super.onKeyboardStateChange(isShow)
        if (isShow) {
            mScrolledToBottom = true
            scrollMessageListToPosition(mAdapter!!.itemCount - 1, 0)
        }
    }

    /**
     * Ignores positions outside 0 to itemCount - 1. All callers here pass offset 0, which takes
     * the plain scrollToPosition path.
     */
    private fun scrollMessageListToPosition(position: Int, offset: Int) {
        LogEx.d("scrollMessageListToPosition $position")
        if (position < 0 || position >= (mAdapter?.itemCount ?: 0)) {
            return
        }
        if (offset == 0) {
            mLayoutManager?.scrollToPosition(position)
        } else {
            mLayoutManager?.scrollToPositionWithOffset(position, offset)
        }
    }

    /**
     * Refreshes the adapter, then picks a scroll target. The first update after opening scrolls to
     * the end once layout has run. Later, a list that was at the bottom follows the end; otherwise
     * it scrolls to itemCount minus mLastMessageCount. With 20 items before a pull-down and 35
     * after, that is position 15.
     */
    override fun onListUpdate() {
        mAdapter!!.onListUpdate()
        if (mIsFirstLoad) {
            mIsFirstLoad = false
            mScrolledToBottom = true
            mBindingView!!.rvMessages.post {
                val count = mAdapter!!.itemCount
                if (count > 0) {
                    scrollMessageListToPosition(count - 1, 0)
                }
            }
            return
        }
        if (mScrolledToBottom) {
            scrollMessageListToPosition(mAdapter!!.itemCount - 1, 0)
        } else {
            val lastLastItemCount = mAdapter!!.itemCount - mLastMessageCount
            if (lastLastItemCount > 0) {
                scrollMessageListToPosition(lastLastItemCount, 0)
            }
        }
    }

    /**
     * The nav bar icon opens group info only in group chats; single chats ignore the tap.
     */
    override fun onNavBarRightViewClick() {
        if (mChatInfo!!.chatType() === ChatType.kGroupChat) {
            GroupInfoActivity.start(
                this,
                GroupManager.instance().getGroup(mChat!!.chatId())
            )
        }
    }

    /**
     * While paused, the chat may count unread messages and raise system notifications again;
     * onResume turns both off.
     */
    override fun onPause() {
        super.onPause()
        if (mChat != null) {
            mChat!!.setCanAddUnreadCount(true)
            mChat!!.setCanSendSystemNotify(true)
        }
    }

    /**
     * Records the count before loading for onListUpdate. Each finished load ends the refresh
     * spinner and, once haMore reports nothing further, disables pull-down. If loading could not
     * start, both happen right away.
     */
    override fun onPullDownToRefresh(refreshView: BaseRefreshRecyclerView<LinearRecycleView>?) {
        mLastMessageCount = if (mAdapter == null) 0 else mAdapter!!.itemCount
        val success = mMessageItemList != null && mMessageItemList!!.loadMore {
            mBindingView!!.rvMessages.post {
                mBindingView!!.rvMessages.refreshView.finishRefresh()
                if (mChat != null && !mChat!!.haMore()) {
                    mBindingView!!.rvMessages.refreshView.setEnableRefresh(false)
                }
            }
        }
        if (!success) {
            mBindingView!!.rvMessages.post {
                mBindingView!!.rvMessages.refreshView.finishRefresh()
                mBindingView!!.rvMessages.refreshView.setEnableRefresh(false)
            }
        }
    }

    /**
     * Load-more is disabled in initViews, so this only ends any spinner.
     */
    override fun onPullUpToRefresh(refreshView: BaseRefreshRecyclerView<LinearRecycleView>?) {
        mBindingView!!.rvMessages.post { mBindingView!!.rvMessages.refreshView.finishLoadMore() }
    }

    /**
     * Keeps the record button's label and pressed look in step with the recorder; only kRecordSucc
     * also sends a message.
     */
    override fun onRecordStatusChange(status: VoiceRecordPressAndHoldView.Status?) {
        when (status) {
            VoiceRecordPressAndHoldView.Status.kRecordSucc -> {
                handleRecordSuccess()
                btnRecord?.text = getString(R.string.W)
                btnRecord?.isPressed = false
            }

            VoiceRecordPressAndHoldView.Status.kIdle -> {
                btnRecord?.text = getString(R.string.W)
                btnRecord?.isPressed = false
            }

            VoiceRecordPressAndHoldView.Status.kRecording -> {
                btnRecord?.text = getString(R.string.H0)
                btnRecord?.isPressed = true
            }

            VoiceRecordPressAndHoldView.Status.kRecordWaitCancel -> {
                btnRecord?.text = getString(R.string.G0)
                btnRecord?.isPressed = true
            }

            else -> {}
        }
    }

    /**
     * Group chats reload their announcement on every resume.
     */
    override fun onResume() {
        super.onResume()


        if (mChatInfo != null && mChatInfo!!.chatType() ===
            ChatType.kGroupChat
        ) {
            refreshGroupAnnouncement()
        }

        // Claims the shared picture tag so picture events from now on go to this screen.
        RendaVelBaseActivity.sLongSelectPictureTag = mLongSelectPictureTag
        if (mChat != null) {
            mChat!!.setCanAddUnreadCount(false)
            mChat!!.setCanSendSystemNotify(false)
            // Cancels this chat's system notification, using the chat id as the int notification
            // id, and resets its unread count.
            NotificationBuilder.cancelNotification(this, mChat!!.chatId().toInt())
            ChatManager.instance().resetUnreadMessageCount(mChat!!)
        }
        val navBar = mNavBarNew
        if (navBar != null) {
            // With voice-first input, the chat with id 3 gets a fixed title in Chinese locales;
            // all other cases use the chat's own name.
            val title: String? = if (BaseApp.isVoiceInputFirst()) {
                if (mChatInfo!!.chatId() ==
                    3L && AndroidPlatformUtil.isChineseLanguage()
                ) {
                    "课程通知"
                } else {
                    mChatInfo!!.name(this)
                }
            } else {
                mChatInfo!!.name(this)
            }
            navBar.setTitle(title)
        }
    }

    /**
     * Saves the current input as the chat draft every time the screen stops; an empty input stores
     * an empty draft.
     */
    override fun onStop() {
        super.onStop()
        val content =
            if (etInput!!.text == null) "" else etInput!!.text.toString()
        mChatManager!!.updateDraft(mChat!!, content)
    }

    /**
     * A touch down on a message row hides the keyboard and the extras panel; returning false lets
     * the row still handle the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        if (e != null && e.action == MotionEvent.ACTION_DOWN) {
            if (mIsKeyboardShowing || mBindingView!!.extraItemsGroup.visibility == View.VISIBLE) {
                AndroidPlatformUtil.hideSoftInput(this)
                mBindingView!!.extraItemsGroup.visibility = View.GONE
            }
        }
        return false
    }

    /**
     * Attaches the listeners, then applies the starting input mode from voice-first and
     * mPrepareAbility, and finally the promotion visibility and the teacher data listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun registerListeners() {
        bnSend?.setOnClickListener(this)
        mMessageItemList?.registerOnListUpdateListener(this)
        mBindingView!!.rvMessages.setOnRefreshListener(this)
        mBindingView!!.rvMessages.refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only scroll steps larger than 10 pixels close the keyboard and panel, so
                    // small jitters leave them open.
                    if (Math.abs(dy) > 10) {
                        if (mIsKeyboardShowing || mBindingView!!.extraItemsGroup.visibility == View.VISIBLE) {
                            AndroidPlatformUtil.hideSoftInput(this@ChatActivity)
                            mBindingView!!.extraItemsGroup.visibility = View.GONE
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // After scrolling stops, the list counts as at the bottom when the last fully
                    // visible row is the last item; with 30 items that is index 29. An empty list
                    // gives -1 + 1 = 0 and also counts as at the bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastCompletelyVisibleItemPosition =
                            mLayoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
                        val itemCount = mAdapter?.itemCount ?: 0
                        mScrolledToBottom = (lastCompletelyVisibleItemPosition + 1 ==
                                itemCount)
                    }
                }
            })
        ivAddPhoto?.setOnClickListener(this)
        imvVoiceControl?.setOnClickListener(this)
        vgRecord?.setOnTouchListener(mBindingView!!.voiceRecordView)

        btnRecord?.setOnTouchListener(mBindingView!!.voiceRecordView)
        mBindingView!!.voiceRecordView.setOnStatusChangeListener(this)
        mBindingView!!.vgCamera.setOnClickListener(this)
        mBindingView!!.vgVideo.setOnClickListener(this)
        mBindingView!!.vgAlbum.setOnClickListener(this)
        mBindingView!!.vgDialogue.setOnClickListener(this)
        if (mChatInfo!!.chatType() === ChatType.kGroupChat) {
            GroupManager.instance().registerGroupInfoUpdateListener(this)
        }
        // Voice-first opens record mode unless vgRecord is already visible, because a second click
        // on the toggle would switch back to text.
        if (BaseApp.isVoiceInputFirst() && (vgRecord == null || vgRecord!!.visibility != View.VISIBLE)) {
            imvVoiceControl?.performClick()
        }
        // kText hides the voice toggle and shows send. kVoice forces record mode and hides the
        // toggle. kVoiceAndText only keeps send visible.
        if (mPrepareAbility != null) {
            when (mPrepareAbility) {
                PrepareConfig.PrepareAbility.kText -> {
                    imvVoiceControl?.visibility = View.GONE
                    bnSend?.visibility = View.VISIBLE
                }

                PrepareConfig.PrepareAbility.kVoice -> {
                    if (vgRecord == null || vgRecord!!.visibility != View.VISIBLE) {
                        imvVoiceControl?.performClick()
                    }
                    imvVoiceControl?.visibility = View.GONE
                }

                PrepareConfig.PrepareAbility.kVoiceAndText -> {
                    bnSend?.visibility = View.VISIBLE
                }

                else -> {}
            }
        }

        mBindingView!!.vgDialoguePromotion.visibility = if (notifyDialogue()) View.VISIBLE else View.GONE

        ExcellentTeacherManager.addExcellentTeacherDataUpdateListener(this)
    }

    /**
     * Loads the announcement for this chat id; the result arrives through the LiveData observed in
     * initGroupAnnouncementCard.
     */
    private fun refreshGroupAnnouncement() {
        mChat?.chatId()?.let { groupId ->
            mGroupAnnouncementViewModel.loadGroupAnnouncement(groupId)
        }
    }

    override fun getViews() {
        etInput = mBindingView!!.vgInput.findViewById(R.id.m)
        bnSend = mBindingView!!.vgInput.findViewById(R.id.d)
        btnRecord = mBindingView!!.vgInput.findViewById(R.id.h)
        vgRecord = mBindingView!!.vgInput.findViewById(R.id.Z2)
        ivAddPhoto = mBindingView!!.vgInput.findViewById(R.id.O)
        imvVoiceControl = mBindingView!!.vgInput.findViewById(R.id.N)
    }

    /**
     * Reads the intent extras and prepares the message list. Returns false, before anything else
     * is set, when the ChatInfo extra is missing or ChatManager gives no chat for it.
     */
    override fun initData(): Boolean {

        mChatInfo =
            if (intent.getSerializableExtra(CHAT_INFO) is ChatInfo) intent.getSerializableExtra(
                CHAT_INFO
            ) as ChatInfo else null

        if (null != mChatInfo) {
            mChatManager = ChatManager.instance()
            mChat = mChatManager?.getChatWithChatInfo(mChatInfo!!)
        }
        if (mChat == null) {
            return false
        }

        ChatOperation.reportSingleChat(this, mChatInfo!!)


        hasNoteDraftCreated = AppKeyValueStore.getBoolean("note_draft", false)
        // A launch-time timestamp is this screen's picture tag. It is also published to the shared
        // static right away, so picks made before onResume still match.
        mLongSelectPictureTag = System.currentTimeMillis()
        RendaVelBaseActivity.sLongSelectPictureTag =
            mLongSelectPictureTag
        if (intent.getSerializableExtra(KEY_SHARE_CONTENT) is RendaVelShareContent) {
            mShareContent = intent.getSerializableExtra(KEY_SHARE_CONTENT) as RendaVelShareContent?
        }
        if (intent.getSerializableExtra(KEY_PREPARE_ABILITY) is PrepareConfig.PrepareAbility) {
            mPrepareAbility = intent.getSerializableExtra(KEY_PREPARE_ABILITY) as PrepareConfig.PrepareAbility?
        }
        bIsInputDraft = false
        // KEY_SHOW_HISTORY defaults to true; it goes to the list and also gates pull-down loading
        // in initViews.
        val showHistory = intent.getBooleanExtra(KEY_SHOW_HISTORY, true)
        mMessageItemList = ChatMessageItemList(mChat, showHistory)

        return true
    }


    /**
     * Builds the UI from the fields initData set: group extras, input bar rules, the recorder's
     * permission flow, list and adapter, the input text watcher, draft restore and any share
     * content.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        mBindingView!!.vgInput.apply {
            fitsSystemWindows = false
            setPadding(paddingLeft, paddingTop, paddingRight, 0)
        }


        // groupManagerId is a shared top-level value: set from the group's uid when the group is
        // cached, and reset to 0 for other chat types.
        if (mChatInfo?.chatType() === ChatType.kGroupChat) {

            GroupManager.instance().getGroup(mChat!!.chatId())?.let {
                groupManagerId = it.uid
            }

            initGroupAnnouncementCard()
        } else {
            groupManagerId = 0
        }

        mBindingView!!.vgHiddenForJapan.visibility =
            if (InterStudentHelper.isJapanStudent()) View.GONE else View.VISIBLE

        // 约课助手会话不显示输入栏
        mBindingView!!.vgInput.visibility =
            if (mChat != null && mChat!!.chatId() ==
                3L
            ) {
                Param().apply {
                    put("time", System.currentTimeMillis() / 1000)
                    TKLog.event("open_appointment_assistant", this)
                }
                TKLog.flush()
                View.GONE
            } else View.VISIBLE

        ivAddPhoto?.setImageResource(R.drawable.f)
        // For single chats with video messages enabled, the video entry's visibility is set from
        // the checkSingleChatCanSendVide callback. INVISIBLE rather than GONE keeps its slot in
        // the layout.
        if (mChatInfo?.chatType() ==
            ChatType.kSingleChat && BaseApp.isVideoMessageEnabled()
        ) {
            ChatOperation.checkSingleChatCanSendVide(
                this,
                mChat!!.chatId()
            ) { isCanSend: Boolean ->
                mBindingView!!.vgVideo.visibility = if (isCanSend) View.VISIBLE else View.INVISIBLE
            }
        }
        // If the cached group already matches this chat, members get the group info icon;
        // otherwise fresh group info is requested.
        if (mChatInfo?.chatType() === ChatType.kGroupChat) {
            val group = GroupManager.instance().getGroup(mChatInfo!!.chatId())
            if (group.dialogId == mChatInfo!!.chatId()) {
                val navBar = mNavBarNew
                if (group.isMember && navBar != null) {
                    navBar.setRightImageResource(R.mipmap.d, getString(R.string.group_info))
                }
            } else {
                GroupManager.instance()
                    .requestGroupInfo(mChatInfo!!.chatId(), true)
            }
        }



        mBindingView!!.voiceRecordView.apply {
            // The recorder calls this hook before recording. With RECORD_AUDIO already granted,
            // the callback gets false and an empty message. Otherwise a non-cancelable dialog is
            // shown, and on confirm the callback gets true with a rationale text. Declining the
            // dialog never calls the callback.
            showPermissionDialog = { callback: (Boolean, String?) -> Unit ->
                if (PermissionUtil.checkPermission(this@ChatActivity, Manifest.permission.RECORD_AUDIO)) {

                    callback(false, "")
                } else {
                    SDAlertDlg.showDlgWithTitle(
                        getString(R.string.b),
                        getString(R.string.F0), this@ChatActivity
                    ) { isOK ->
                        if (isOK) {
                            callback(true, if (AndroidPlatformUtil.isChineseLanguage()) "用于录制语音消息" else "")
                        }
                    }?.apply {
                        setTitleGravity(Gravity.CENTER)
                        setMessageGravity(Gravity.CENTER)
                        setConfirmText(getString(R.string.j))
                        setCancelable(false)

                    }
                }
            }
            enableMaxRecordMills(false)
        }
        mAdapter = ChatMessageRecyclerAdapter(this, mMessageItemList!!, Type.kInChat)
        mAdapter!!.setOnTouchListener(this)
        mLayoutManager = LinearLayoutManager(this)
        // Stacking from the end keeps a short conversation against the input bar instead of the
        // top.
        mLayoutManager!!.stackFromEnd = true
        mBindingView!!.rvMessages.refreshableView.layoutManager =
            mLayoutManager
        mBindingView!!.rvMessages.refreshableView.adapter = mAdapter
        mBindingView!!.rvMessages.refreshableView.isNestedScrollingEnabled = true

        // Pull-down for older messages is allowed only when the chat has more and the intent did
        // not turn history off.
        val hasMore = (mChat != null &&
                mChat!!.haMore()) && intent.getBooleanExtra(KEY_SHOW_HISTORY, true)
        mBindingView!!.rvMessages.refreshView.setEnableRefresh(hasMore)
        mBindingView!!.rvMessages.refreshView.setEnableLoadMore(false)
        // Posted so the initial scroll to the end runs after the list has laid out its items.
        mBindingView!!.rvMessages.post {
            if (mAdapter!!.itemCount > 0) {
                scrollMessageListToPosition(mAdapter!!.itemCount - 1, 0)
                mScrolledToBottom = true
            }
        }

        // Keeps mentions whole while typing. onTextChanged opens the member picker for a typed @,
        // and beforeTextChanged notes when a mention's divider is deleted. afterTextChanged
        // removes the rest of that mention and updates send, add-photo and promotion visibility.
        etInput!!.addTextChangedListener(object : TextWatcher {
            // 删掉@成员后的分隔符时，记下位置以便整体删除该@成员
            private var deleteAtMemberEndIndex = -1
            override fun afterTextChanged(s: Editable?) {
                // The draft restore sets bIsInputDraft, so that change skips all handling here,
                // including the button updates.
                if (bIsInputDraft) {
                    bIsInputDraft = false
                    return
                }
                // An empty input shows send only for kText or kVoiceAndText. In group chats it
                // forgets all mentions, since none remain in the text.
                if (TextUtils.isEmpty(s)) {
                    bnSend?.visibility =
                        if ((mPrepareAbility != null && (mPrepareAbility == PrepareConfig.PrepareAbility.kText || mPrepareAbility
                                    == PrepareConfig.PrepareAbility.kVoiceAndText))
                        ) View.VISIBLE else View.GONE
                    if (mPrepareAbility == null) {
                        ivAddPhoto?.visibility = View.VISIBLE
                    }

                    if (mChatInfo?.chatType() ===
                        ChatType.kGroupChat
                    ) {
                        mAtListMemberInfoInGroupChat.clear()
                    }
                } else {
                    bnSend?.visibility = View.VISIBLE
                    ivAddPhoto?.visibility = View.GONE
                    // Removes a whole mention when its trailing divider was deleted. For "hi @Ann"
                    // plus the divider, deleting the divider at index 7 leaves "hi @Ann"; the last
                    // "@" before index 7 is at 3, so delete(3, 7) leaves "hi ". The index is
                    // cleared before the delete, so the nested watcher call this triggers skips
                    // the branch, and the mentioned member is forgotten with the mention.
                    if (deleteAtMemberEndIndex >= 0 && deleteAtMemberEndIndex <= s!!.length) {
                        val endIndex = deleteAtMemberEndIndex
                        deleteAtMemberEndIndex = -1
                        val content = s.subSequence(0, endIndex).toString()
                        val atMemberStartIndex = content.lastIndexOf(AT)
                        if (atMemberStartIndex >= 0 && atMemberStartIndex <= endIndex && etInput != null) {
                            removeAtMember(content.substring(atMemberStartIndex + 1))
                            val text = etInput!!.text
                            text?.delete(atMemberStartIndex, endIndex)
                        }
                    }
                }
                if (notifyDialogue()) {
                    mBindingView!!.vgDialoguePromotion.visibility = View.VISIBLE
                } else {
                    mBindingView!!.vgDialoguePromotion.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!bIsInputDraft && !TextUtils.isEmpty(s)) {
                    // Only a single-character deletion of the divider counts; deleting a wider
                    // selection does not remove the rest of the mention.
                    if (after == 0 && count == 1 && KEY_CHAR_AT_DIVIDER == s!![start]) {
                        deleteAtMemberEndIndex = start
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!bIsInputDraft && !TextUtils.isEmpty(s) && mChatInfo!!.chatType() ===
                    ChatType.kGroupChat
                ) {
                    // A single typed @ in a group chat opens the picker and records the index just
                    // after it. Names inserted by addAtMember add several characters at once, so
                    // they never reopen it. Request code 1001 equals
                    // REQUEST_CODE_SELECT_AT_MEMBER.
                    if (before == 0 && count == 1 && AT[0] == s!![start]
                    ) {
                        mNewAtIndex = start + 1
                        AtMemberListActivity.start(
                            this@ChatActivity,
                            mChatInfo!!.chatId(), 1001
                        )
                    }
                }
            }
        })
        // The draft is restored after the watcher is attached, with bIsInputDraft set so the
        // restore does not count as typing or open the picker.
        if (!TextUtils.isEmpty(mChatInfo!!.draft())) {
            bIsInputDraft = true
            etInput!!.setText(mChatInfo!!.draft())
        }
        // Touching the input closes the extras panel; returning false keeps normal focus and
        // cursor handling.
        etInput?.setOnTouchListener { v: View?, e: MotionEvent? ->
            mBindingView!!.extraItemsGroup.visibility = View.GONE
            false
        }
        // Shared content is sent as soon as the views are built. With KEY_SHARE_NEED_CONFIRM it
        // waits for the user's OK and is dropped on cancel.
        if (mShareContent != null) {
            if (intent.getBooleanExtra(KEY_SHARE_NEED_CONFIRM, false)) {
                SDAlertDlg.showDlg(
                    getString(R.string.m), this
                ) { isOK: Boolean ->
                    if (isOK) {
                        mChat!!.sendShareMessage(
                            mShareContent!!.chatMessageType,
                            mShareContent!!.isEnabled, mShareContent!!.content, 1
                        )
                    }
                }
            } else {
                mChat!!.sendShareMessage(
                    mShareContent!!.chatMessageType, mShareContent!!.isEnabled,
                    mShareContent!!.content, 1
                )
            }
        }
    }

    /**
     * Toggles between text input and voice record mode. Entering record mode hides the keyboard
     * and the input field. Leaving it clears the input, so typed text and, in group chats, pending
     * mentions are dropped.
     */
    private fun switchMessageType() {
        if (vgRecord!!.visibility == View.GONE) {
            imvVoiceControl!!.setImageResource(R.drawable.d)
            vgRecord!!.visibility = View.VISIBLE
            AndroidPlatformUtil.hideSoftInputFromView(this, etInput!!)
            etInput!!.clearFocus()
            etInput!!.visibility = View.GONE
        } else {
            imvVoiceControl!!.setImageResource(R.drawable.e)
            vgRecord!!.visibility = View.GONE
            etInput!!.visibility = View.VISIBLE
            etInput!!.setText("")
            AndroidPlatformUtil.showSoftInput(etInput, this)
        }
        mBindingView!!.extraItemsGroup.visibility = View.GONE
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    /**
     * True only until the promotion is first clicked, and only while the add-photo icon is
     * visible. Because that icon hides whenever the input has text, the promotion hides while
     * typing.
     */
    private fun notifyDialogue(): Boolean {
        return (!AppKeyValueStore.getBoolean(
            "has_clicked_dialog_promotion",
            false
        )
                && ivAddPhoto != null && ivAddPhoto!!.visibility == View.VISIBLE)
    }

    /**
     * AutoSize's CustomAdapt scales sizes to a 375 dp design, based on width in portrait and on
     * height in landscape.
     */
    override fun getBaseSizeInDP(): Float {
        return getSizeInDp()
    }

    override fun getLayoutResId(): Int {
        return R.layout.o
    }

    override fun checkIsBaseOnWidth(): Boolean {
        return isBaseOnWidth()
    }

    override fun isBaseOnWidth(): Boolean {
        return !isScreenLandscape()
    }

    override fun getSizeInDp(): Float {
        return 375f
    }

    companion object {
        /**
         * REQUEST_CODE_SELECT_AT_MEMBER is also passed as the literal 1001 in the text watcher, so
         * both values must change together.
         */
        private const val REQUEST_CODE_SELECT_PICTURE = 1000
        private const val REQUEST_CODE_SELECT_AT_MEMBER = 1001
        private const val REQUEST_CODE_SELECT_VIDEO = 1002

        /**
         * Intent extra keys read in initData and initViews.
         */
        private const val CHAT_INFO = "chat_info"
        private const val KEY_SHARE_CONTENT = "share_content"
        private const val KEY_SHOW_HISTORY = "show_history"
        private const val KEY_SHARE_NEED_CONFIRM = "confirm"
        private const val KEY_PREPARE_ABILITY = "ability"
        /**
         * Ends each inserted mention; deleting this one character makes the text watcher remove
         * the whole mention.
         */
        private const val KEY_CHAR_AT_DIVIDER = '\u2005'
        private const val AT = "@"
    }
}
