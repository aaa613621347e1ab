/*
 * Shows one topic with its comment thread. initData takes the Topic from the launching intent and
 * creates a CommentList for its id. initViews builds the list with the topic header and a
 * CommentAdapter, and registerListeners wires comment taps, long presses and the call button.
 * Tapping a comment posts a StartComment event on EventBus, which onEventMainThread handles by
 * showing the comment input in place of the call button; outside parent builds, closing the
 * keyboard reverses that. Sending, voice upload and deletion go through operation callbacks that
 * update mCommentList, and after a send its list-update callback scrolls back to the first comment
 * position.
 */
package com.obvalia.topic.view.topic_detail

import android.os.Handler
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.voice.AudioUploadOperation
import cn.obvalia.topic.model.Topic
import cn.obvalia.topic.view.teacher_list.TopicTeacherListActivity
import cn.obvalia.topic.view.topic_detail.EventType
import cn.obvalia.topic.view.topic_detail.TopicDetailHeaderHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.web.callback.OnAudioUploaded
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.comment.Comment
import com.obvalia.baselogic.comment.CommentAdapter
import com.obvalia.baselogic.comment.CommentView
import com.obvalia.baselogic.comment.opertaion.CommentOperation
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ActivityTopicDetailBinding
import cn.obvalia.talk.module.topic.model.CommentList
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.FormatUtils
import de.greenrobot.event.EventBus
import java.util.ArrayList

@Route(path = "/topic/topic/detail")
class TopicDetailActivity : BaseBindingActivity<RendaVelViewModel, ActivityTopicDetailBinding>(),
    CommentView.CommentViewListener, BaseList.OnListUpdateListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_detail
    }

    override fun supportDataBinding(): Boolean {
        return true
    }

    override fun initData(): Boolean {
        UMAnalyticsHelper.reportEvent(this, "Topic_Detail_Page", "页面进入")

        // The extra is read with the same key that TopicService writes.
        mTopic = intent.getSerializableExtra(kObjectTopic) as Topic
        // A topic id of 0 returns false before mCommentList is created, so the lateinit list stays
        // unset in that case.
        if (getId() == 0L) {
            return false
        }

        mCommentList = CommentList(Comment.CommentType.kTopic, getId())
        // The comment list is registered as a lifecycle observer so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(mCommentList)

        return true
    }

    override fun onNavBarRightViewClick() {
        ARouter.getInstance().build("/topic/topic/list").navigation()
    }

    override fun initViews() {
        val bottomSheet =
            mBindingView.commentView.findViewById<View>(R.id.bottom_sheet)
        bottomSheet.fitsSystemWindows = false
        bottomSheet.setPadding(
            bottomSheet.paddingLeft,
            bottomSheet.paddingTop,
            bottomSheet.paddingRight,
            0
        )

        mBindingView.navBar.apply {
            setRightTextColor(ResourcesUtils.getColor(this@TopicDetailActivity, R.color.nav_bar_right_text))
        }

        // Parent builds always show the comment input. Other builds start with the call button and
        // reveal the input only on a StartComment event.
        if (BaseApp.isParentBuild()) {
            mBindingView.vgCall.visibility = View.GONE
            mBindingView.commentView.visibility = View.VISIBLE
        } else {
            mBindingView.vgCall.visibility = View.VISIBLE
            mBindingView.commentView.visibility = View.GONE
        }
        mBindingView.tvPrice.text =
            getString(R.string.topic_price, FormatUtils.formatPrice(mTopic.mPrice))

        mBindingView.commentView.setAddPhotoButtonVisible(false)
        mBindingView.commentView.setAddPhotoButtonImageDrawable(
            ResourcesUtils.getDrawable(
                this,
                R.drawable.add_photo_button
            )
        )

        // The holder is given the topic before its view is added as a list header above the
        // comments.
        mTopicDetailHeaderHolder = TopicDetailHeaderHolder(this)
        mTopicDetailHeaderHolder.setTopic(mTopic)

        mBindingView.queryListView.setUp()
        mBindingView.queryListView.refreshableView.addHeaderView(mTopicDetailHeaderHolder.getLayoutView())

        val adapter = CommentAdapter(this, mCommentList)
        mBindingView.queryListView.setLoaderAdapter(mCommentList, adapter)

        // The first comment load starts only after the adapter is attached to the list.
        mCommentList.refresh()
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    override fun onSelectPhotoListener() {
    }

    /**
     * The recorded file is uploaded first, and only the returned URL is sent as a voice comment. A
     * failed upload shows its message and sends nothing.
     */
    override fun onAudioRecordFinished(audioPath: String?) {
        AudioUploadOperation.uploadAudio(audioPath, object : OnAudioUploaded {
            override fun onAudioUploadSuccess(url: String) {
                mBindingView.commentView.sendVoiceComment(url)
            }

            override fun onAudioUploadFailed(msg: String) {
                RendavelToastUtils.showLENGTH_LONG(msg)
            }

        })
    }

    override fun onCommentViewSendComment(
        comment: Comment?,
        audio: String?,
        audioLen: Int,
        text: String?,
        photos: ArrayList<String>?
    ) {
        // The keyboard is hidden and a progress HUD stays up for the request. Both callbacks
        // dismiss the HUD.
        AndroidPlatformUtil.hideSoftInput(this)

        XCProgressHUD.show(this)
        CommentOperation.sendComment(
            this,
            Comment.CommentType.kTopic,
            getId(),
            comment,
            audio,
            audioLen,
            text,
            object : CommentOperation.OnSendComment {
                override fun onSendCommentFailed(msg: String) {
                    XCProgressHUD.dismiss(this@TopicDetailActivity)
                    RendavelToastUtils.showLENGTH_LONG(msg)
                }

                override fun onSendCommentSuccess(comment: Comment) {
                    XCProgressHUD.dismiss(this@TopicDetailActivity)
                    // This flag is read by onListUpdate, which runs once addItem changes the list
                    // and then clears it after scrolling.
                    mNeedCommentScrollToTop = true

                    mCommentList.addItem(comment)
                    mBindingView.commentView.resetAndClearInput()
                }

            }
        )
    }

    /**
     * When data is present, it is the tapped comment from the item click listener, and it becomes
     * the input's current comment.
     */
    override fun onEventMainThread(event: Event) {
        if (event.getType() == EventType.StartComment) {
            if (event.getData() != null) {
                mBindingView.commentView.setCurrentComment(event.getData() as Comment)
            }
            mBindingView.commentView.visibility = View.VISIBLE
            mBindingView.vgCall.visibility = View.GONE
            mBindingView.commentView.showKeyboard(this)
        } else {
            super.onEventMainThread(event)
        }
    }

    /**
     * Once the keyboard closes, builds other than parent builds swap the input back for the call
     * button, unless the voice panel is showing.
     */
    override fun onKeyboardStateChange(isShow: Boolean) {
        super.onKeyboardStateChange(isShow)
        if (!isShow) {
            mBindingView.commentView.resetIfEmpty()
        }
        if (!isShow) {
            mBindingView.commentView.resetIfEmpty()
            if (!mBindingView.commentView.isVoicePanelShown && !BaseApp.isParentBuild()) {
                mBindingView.commentView.visibility = View.GONE
                mBindingView.vgCall.visibility = View.VISIBLE
            }
        }
    }

    override fun onListUpdate() {
        if (mNeedCommentScrollToTop) {
            mNeedCommentScrollToTop = false
            // The selection is posted so it runs on a later main-loop pass, after the list has
            // taken the update. Position 2 is the first position past the two headers.
            mHandler.post {
                mBindingView.queryListView.refreshableView.setSelection(2)
            }
        }
    }

    override fun registerListeners() {
        mCommentList.registerOnListUpdateListener(this)
        mBindingView.commentView.setCommentViewListener(this)

        mBindingView.vgCall.setOnClickListener {
            UMAnalyticsHelper.reportEvent(this, "Topic_Detail_Page", "点击底部呼叫按钮")

            TopicTeacherListActivity.open(this, mTopic)
        }

        // The first two list positions are header views, not comments
        mBindingView.queryListView.refreshableView.setOnItemClickListener { _, _, position, _ ->
            if (position < 2) {
                return@setOnItemClickListener
            }

            val event = Event(EventType.StartComment)
            // The list position maps to a comment index by subtracting the headers: position 2 is
            // comment 0, and position 5 is comment 3.
            event.setData(mCommentList.itemAt(position - 2))
            EventBus.getDefault().post(event)
        }

        mBindingView.queryListView.refreshableView.setOnItemLongClickListener { _, _, position, _ ->
            if (position < 2) {
                // Returning false leaves long presses on headers unconsumed.
                return@setOnItemLongClickListener false
            }

            val comment = mCommentList.itemAt(position - 2) as Comment?
            if (comment != null && comment.getUid() == AccountHelper.getAccount().getUid()) {
                // The delete sheet appears only for comments whose uid matches the signed-in
                // account.
                val list = ArrayList<XCEditSheet.Item>()
                list.add(XCEditSheet.Item(kTagDelete, getString(R.string.delete)))
                XCEditSheet.show(this, null, list) { itemTag ->
                    if (kTagDelete == itemTag) {
                        CommentOperation.deleteComment(
                            this,
                            Comment.CommentType.kTopic,
                            getId(),
                            comment.getCid(),
                            object : CommentOperation.OnDeleteComment {
                                override fun onDeleteSuccess() {
                                    // The comment is removed locally only after deleteComment
                                    // reports success.
                                    mCommentList.removeItem(comment)
                                }

                                override fun onDeleteFailed(msg: String) {
                                    RendavelToastUtils.showLENGTH_LONG(msg)
                                }

                            }
                        )
                    }
                }
            }

            // The long press counts as handled at every comment position, even when no sheet was
            // shown.
            true
        }

    }

    /**
     * The list is created in initData, and both initViews and registerListeners read it, so they
     * rely on initData having created it first.
     */
    lateinit var mCommentList: CommentList

    private fun getId(): Long {
        return mTopic.mTopicId
    }

    private val mHandler: Handler = Handler()
    private var mNeedCommentScrollToTop = false

    private lateinit var mTopic: Topic
    private lateinit var mTopicDetailHeaderHolder: TopicDetailHeaderHolder

    companion object {

        /**
         * The edit-sheet callback matches this tag to recognise the delete item.
         */
        private const val kTagDelete = 1

        /**
         * This is the intent extra key for the Topic, shared with TopicService, and the leading
         * space is part of the key.
         */
        const val kObjectTopic = " topic"

    }
}
