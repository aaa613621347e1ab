/*
 * Shows one topic's details above a list of its comments, and lets the user reply, record audio
 * and delete their own comments. start serialises the topic into the intent. initData restores it
 * and creates a CommentList observing the activity lifecycle. initViews attaches the header holder
 * and the adapter to the list, and registerListeners wires row clicks, long clicks and the comment
 * box. Users who are not servicers see a call button that opens the teacher list, and it gives way
 * to the comment box only while they reply. After a submit succeeds, scrollPending lets
 * scrollToNewComment jump once to the first comment row.
 */
package cn.obvalia.talk.module.topic.view.topic_detail

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ListView
import app.common.ResourceUtils
import app.common.data.list.callback.CourseSelectCallback
import app.common.web.WebViewUtils
import app.im.core.api.ServicerAPI
import app.im.core.comment.Comment
import app.talk.main.R
import app.talk.main.databinding.ActivityTopicDetailBinding
import app.talk.main.module.topic.api.TopicApi
import app.talk.main.util.stat.EventTracker
import base.ui.kit.core.activity.BaseActivity
import base.ui.kit.core.presenter.BroadcastingPresenter
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.cydevex.ui.widget.XCEditSheet
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.topic.model.CommentList
import cn.obvalia.talk.module.topic.model.Topic
import cn.obvalia.talk.module.topic.view.teacher_list.TopicTeacherListActivity
import cn.obvalia.talk.module.topic.view.topic_list.TopicListActivity
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.utils.comment.CommentAdapter
import com.obvalia.talk.baseui.utils.comment.CommentView
import com.obvalia.talk.baseui.utils.comment.api.CommentApi
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.toast.ToastUtil

/**
 * 话题详情页
 */
class TopicDetailActivity : BaseActivity<BroadcastingPresenter, ActivityTopicDetailBinding>(),
        CommentView.CommentViewListener, CourseSelectCallback {

    /**
     * Created in initData, so initViews and registerListeners depend on initData having returned
     * true first.
     */
    private lateinit var mCommentList: CommentList
    /**
     * Set only after a successful submit and cleared by scrollToNewComment, so only the user's own
     * new comment moves the list.
     */
    private var scrollPending = false

    /**
     * Created with the activity, so posted work runs on the thread that built the activity.
     */
    private val handler = Handler()

    /**
     * Reads mTopic, so it is valid only after initData has assigned the topic.
     */
    private val topicId: Long
        get() = mTopic.id

    private lateinit var mTopic: Topic

    private lateinit var mTopicDetailHeaderHolder: TopicDetailHeaderHolder

    companion object {
        /**
         * 通过id跳转至话题详情页
         * @param context 调用跳转的activity
         * @param topicId 话题id
         */
        fun startWithId(context: Context, topicId: Long) {
            // The full topic is fetched first: on success the normal start path opens the page,
            // and on failure only a toast appears and no page opens.
            TopicApi.getTopic(topicId, object : TopicApi.Callback {
                override fun onSuccess(topic: Topic) {
                    start(context, topic)
                }

                override fun onFailure(msg: String) {
                    ToastUtil.show(msg)
                }

            })
        }

        /**
         * 跳转至话题详情页
         * @param context 调用跳转的activity
         * @param topic 话题对象
         */
        fun start(context: Context, topic: Topic) {
            EventTracker.onEvent(context, "Topic_Detail_Page", "页面进入")
            val intent = Intent(context, TopicDetailActivity::class.java)
            // The key, leading space included, must match exactly the key read in initData.
            intent.putExtra(" topic", topic)
            context.startActivity(intent)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_detail
    }

    override fun initData(): Boolean {
        mTopic = intent.getSerializableExtra(" topic") as Topic

        // Returning here skips creating mCommentList, so the later setup steps must not run for an
        // id of 0.
        if (mTopic.id == 0L) {
            return false
        }
        mCommentList = CommentList(Comment.Type.kTopic, topicId)
        // Registering as a lifecycle observer lets the comment list receive this activity's
        // lifecycle events.
        lifecycle.addObserver(mCommentList)

        return true
    }

    override fun initViews() {
        mBindingView.nvBar.setRightTextColor(ResourceUtils.getColor(this, R.color.text_color_clickable))

        // Servicers always get the comment box; everyone else starts with the call button.
        if (BaseApp.isServicer()) {
            mBindingView.vgCall.visibility = View.GONE
            mBindingView.cvComment.visibility = View.VISIBLE
        } else {
            mBindingView.vgCall.visibility = View.VISIBLE
            mBindingView.cvComment.visibility = View.GONE
        }

        mBindingView.tvCall.text = getString(R.string.topic_detail_call_btn, TimeFormatter.format(mTopic.callCount))
        mBindingView.cvComment.setAddPhotoVisible(false)
        mBindingView.cvComment.setAddPhotoButtonImageDrawable(
                ResourceUtils.getDrawable(this, R.drawable.selector_add_photo))

        mTopicDetailHeaderHolder = TopicDetailHeaderHolder(this)
        mTopicDetailHeaderHolder.bindTopic(mTopic)

        mBindingView.qlComments.refresh()
        (mBindingView.qlComments.refreshableView as ListView).addHeaderView(mTopicDetailHeaderHolder.rootView())
        val commentAdapter = CommentAdapter(this, mCommentList)
        mBindingView.qlComments.registerQueryView(mCommentList, commentAdapter)
        mCommentList.refresh()
    }

    override fun registerListeners() {
        mCommentList.registerOnListUpdateListener(this)
        mBindingView.cvComment.setCommentViewListener(this)

        mBindingView.vgCall.setOnClickListener {
            EventTracker.onEvent(this, "Topic_Detail_Page", "点击底部呼叫按钮")
            TopicTeacherListActivity.start(this, mTopic)
        }

        // the first two rows of the list are headers, comments start after them
        (mBindingView.qlComments.refreshableView as ListView).setOnItemClickListener({ parent, _, position, _ ->
            if (position >= 2) {
                // A tapped comment row is wrapped in a StartComment message so the reply targets
                // it; for example, position 2 maps to item 0.
                val eventMessage = EventMessage(TopicDetailAction.StartComment)
                eventMessage.data = mCommentList.itemAt(position - 2)
                j.a.a.c.b().i(eventMessage)
            }
        })

        (mBindingView.qlComments.refreshableView as ListView).setOnItemLongClickListener({ _, _, position, _ ->
            if (position < 2) {
                // Returning false leaves long clicks on header rows unconsumed.
                false
            } else {
                val comment = mCommentList.itemAt(position - 2)
                comment?.let {
                    // The delete sheet is offered only when the current account wrote the comment.
                    if (comment.authorId == AppInstances.getAccount().userId) {
                        val list = ArrayList<XCEditSheet.Item>()
                        // Id 1 marks the delete entry, which the check in onItemSelected compares
                        // against.
                        list.add(XCEditSheet.Item(1, getString(R.string.delete)))
                        XCEditSheet.show(this, null, list, object : XCEditSheet.OnItemSelectListener {
                            override fun onItemSelected(which: Int) {
                                if (1 == which) {
                                    CommentApi.deleteComment(Comment.Type.kTopic, topicId, comment.commentId, object : CommentApi.DeleteCallback {
                                        override fun onFailure(msg: String) {
                                            ToastUtil.show(msg)
                                        }

                                        override fun onSuccess() {
                                            // The comment leaves the list only after the server
                                            // confirms the delete.
                                            mCommentList.removeItem(comment)
                                        }

                                    })
                                }
                            }
                        })
                    }
                }
                // Comment rows always consume the long click, even when no sheet is shown.
                true
            }
        })
    }

    override fun onCommentSubmit(commentItem: Comment?, text: String?, durationSecs: Int, audioPath: String?, imagePaths: ArrayList<String>?) {
        // The keyboard is hidden and a loading dialog blocks input until either callback dismisses
        // it.
        AndroidVersion.hideSoftInput(this)
        LoadingDialogUtil.show(this)

        CommentApi.addComment(Comment.Type.kTopic, topicId, commentItem, text, durationSecs, audioPath, object : CommentApi.CommentApiCallback {
            override fun onSuccess(comment: Comment) {
                LoadingDialogUtil.dismiss(this@TopicDetailActivity)
                // The flag is set before addItem so that the list update that follows can trigger
                // the scroll.
                scrollPending = true
                mCommentList.addItem(comment)
                // The box is reset only on success, so the typed text survives a failed submit.
                mBindingView.cvComment.reset()
            }

            override fun onFailure(msg: String) {
                LoadingDialogUtil.dismiss(this@TopicDetailActivity)
                ToastUtil.show(msg)
            }

        })
    }

    override fun onAddPhotoClick() {
    }

    override fun onRecordFinished(localPath: String?) {
        // Uploads the recorded file; on success the returned message string is handed to the
        // comment view as the uploaded audio.
        ServicerAPI.upload(localPath, object : WebViewUtils.UploadCallback {
            override fun onSuccess(msg: String) {
                mBindingView.cvComment.onAudioUploaded(msg)
            }

            override fun onFailure(msg: String) {
                ToastUtil.show(msg)
            }
        })
    }

    override fun onEventMainThread(event: EventMessage) {
        // The event type is compared by identity, and any other event falls through to the base
        // class.
        if (event.eventType === TopicDetailAction.StartComment) {
            event.data?.let {
                // When data is present it must be a Comment; without data the box opens with no
                // reply target.
                mBindingView.cvComment.setCurrentComment(it as Comment)
            }
            mBindingView.cvComment.visibility = View.VISIBLE
            mBindingView.vgCall.visibility = View.GONE
            mBindingView.cvComment.showKeyboard(this)

        } else {
            super.onEventMainThread(event)
        }
    }

    override fun onKeyboardStateChange(isShow: Boolean) {
        super.onKeyboardStateChange(isShow)
        if (!isShow) {
            mBindingView.cvComment.clearIfEmpty()
        }

        if (!isShow) {
            mBindingView.cvComment.clearIfEmpty()
            // With the keyboard hidden, the box stays for servicers or during audio recording;
            // otherwise the call button comes back.
            if (!mBindingView.cvComment.isRecordMode && !BaseApp.isServicer()) {
                mBindingView.cvComment.visibility = View.GONE
                mBindingView.vgCall.visibility = View.VISIBLE
            }
        }
    }

    override fun scrollToNewComment() {
        // Clearing the flag first limits the jump to once per submitted comment.
        if (scrollPending) {
            scrollPending = false
            handler.post {
                (mBindingView.qlComments.refreshableView as ListView).setSelection(2)
            }
        }
    }

    override fun needMonitorKeyboard(): Boolean {
        // Returning true asks the base activity to watch the keyboard, which onKeyboardStateChange
        // relies on.
        return true
    }

    override fun onNavBarRightViewClick() {
        // The nav bar's right text opens the topic list page.
        TopicListActivity.start(this)
    }
}
