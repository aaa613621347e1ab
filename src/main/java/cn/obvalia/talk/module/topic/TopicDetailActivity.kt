/*
 * Shows one topic with its comment thread. The Topic comes in the launch intent and is bound into
 * a list header, and a TopicCommentPresenter loads the comments below it. Teachers see the comment
 * input at the bottom, while other users see a call bar that opens the teacher list until a
 * comment row is tapped. Row taps are sent as kStartComment EventMessages, and onEventMainThread
 * reacts to those by filling and opening the input. Posting, deleting and audio uploads run
 * through callbacks that update the presenter, and its onDataLoaded scrolls back to the first
 * comment after a post.
 */
package cn.obvalia.talk.module.topic

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import cn.cydevex.EventMessage
import cn.cydevex.ViewUtil
import cn.cydevex.data.list.Presenter
import cn.cydevex.ui.widget.LoadingDialog
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.cydevex.util.DeviceUtil
import cn.cydevex.util.ToastUtil
import cn.weldalor.im.audio.AudioUploader
import cn.weldalor.im.comment.Comment
import cn.obvalia.talk.R
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.config.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.topic.model.Topic
import cn.obvalia.talk.module.topic.model.TopicCommentPresenter
import cn.obvalia.talk.module.topic.repository.TopicRepository
import cn.obvalia.talk.utils.analytics.EventTracker
import cn.obvalia.talk.utils.comment.CommentListAdapter
import cn.obvalia.talk.utils.comment.CommentView
import cn.obvalia.talk.utils.comment.api.CommentApi
import cn.obvalia.talk.utils.navigation.PriceFormatter

import java.util.ArrayList

class TopicDetailActivity : BaseActivity(), Presenter.Listener, CommentView.CommentViewListener {

    private lateinit var commentListView: QueryListView
    private lateinit var commentView: CommentView
    private lateinit var headerHolder: TopicDetailHeaderHolder
    private lateinit var topic: Topic
    private lateinit var callLayout: View
    private lateinit var callButton: TextView
    /**
     * Created in initData and shared by the list, the adapter, the row listeners and the post and
     * delete callbacks, so every later step depends on initData running first.
     */
    private var presenter: TopicCommentPresenter? = null
    /**
     * Set only after a successful post and cleared by the next onDataLoaded, so the scroll happens
     * once per post and not on ordinary refreshes.
     */
    private var needScrollToTop = false
    /**
     * Created when the activity is constructed, so posted work runs on that thread's looper.
     */
    private val handler = Handler()

    override val layoutResId: Int
        get() = R.layout.activity_topic_detail

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    override fun initData(): Boolean {
        // The key includes a leading space and must match the putExtra in open exactly; a missing
        // extra makes the cast throw.
        topic = intent.getSerializableExtra(" topic") as Topic
        // topicId reads topic, so this line must come after the assignment above.
        presenter = TopicCommentPresenter(Comment.Type.kTopic, topicId)
        return true
    }

    override fun getViews() {
        commentListView = findViewById(R.id.qlComments) as QueryListView
        commentView = findViewById(R.id.cvComment) as CommentView
        callButton = findViewById(R.id.tvCall) as TextView
        callLayout = findViewById(R.id.vgCall)
    }

    override fun initViews() {
        mNavBar!!.setRightTextColor(ViewUtil.getColor(this, R.color.text_color_clickable))
        // Teachers always get the input, and everyone else starts with the call bar, which is
        // later swapped for the input by onEventMainThread and restored when the keyboard closes.
        if (AppConfig.isTeacher()) {
            callLayout.visibility = View.GONE
            commentView.visibility = View.VISIBLE
        } else {
            callLayout.visibility = View.VISIBLE
            commentView.visibility = View.GONE
        }
        // The topic's price is formatted and inserted into the call button's label string.
        callButton.text = getString(R.string.topic_detail_call_btn, PriceFormatter.format(topic.price))
        commentView.setVoiceEnabled(false)
        commentView.setAddPhotoButtonImageDrawable(ViewUtil.getDrawable(this, R.drawable.selector_add_photo))
        headerHolder = TopicDetailHeaderHolder(this)
        headerHolder.bind(topic)
        commentListView.showLoading()
        val commentList = commentListView.refreshableView as ListView
        // The header is added before setup attaches the adapter, and it is one of the two rows
        // that the click handlers skip.
        commentList.addHeaderView(headerHolder.rootView)
        val commentListAdapter = CommentListAdapter(this, presenter)
        commentListView.setup(presenter, commentListAdapter)
        // Starts the first load; with a null presenter this does nothing.
        presenter?.refresh()
    }

    override fun registerListeners() {
        // Lets onDataLoaded be called for this activity; onDestroy removes it again.
        presenter?.addListener(this)
        commentView.setCommentViewListener(this)
        callLayout.setOnClickListener {
            EventTracker.track(this@TopicDetailActivity, "Topic_Detail_Page", "点击底部呼叫按钮")
            TopicTeacherListActivity.open(this@TopicDetailActivity, topic)
        }
        val commentList = commentListView.refreshableView as ListView
        // Row positions count the two header rows, so position 2 maps to presenter item 0,
        // position 3 to item 1, and so on.
        commentList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            // The first two rows of the list are headers, not comments
            if (position < 2) {
                return@OnItemClickListener
            }
            val event = EventMessage(TopicEvent.kStartComment)
            event.data = presenter?.itemAt(position - 2)
            a.a.a.c_2.a().d(event)
        }
        // Only the author of a comment is offered the delete sheet, which is checked by comparing
        // the comment's userId with the current account.
        commentList.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            if (position < 2) {
                return@OnItemLongClickListener false
            }
            val comment = presenter?.itemAt(position - 2)
            if (comment != null) {
                if (comment.userId == AppInstances.getAccount().userId) {
                    createDeleteCommentDialog(comment)
                }
            }
            // Returns true for every comment row, even when no sheet is shown, so the long press
            // is always consumed there.
            true
        }
    }

    override fun onNavBarRightViewClick() {
        TopicListActivity.open(this)
    }

    private val topicId: Long
        get() = topic.id

    override fun onDestroy() {
        super.onDestroy()
        presenter?.removeListener(this)
    }

    /**
     * When the keyboard closes, non-teachers get the call bar back, but only if the comment input
     * is no longer visible.
     */
    override fun onKeyboardStateChange(shown: Boolean) {
        super.onKeyboardStateChange(shown)
        if (!shown) {
            commentView.hideInput()
        }
        if (!shown) {
            commentView.hideInput()
            if (!commentView.isInputVisible && !AppConfig.isTeacher()) {
                commentView.visibility = View.GONE
                callLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onCommentDismissed() {}

    /**
     * The keyboard is hidden and a loading dialog is shown, and both post callbacks dismiss that
     * dialog before doing anything else.
     */
    override fun onSendComment(comment: Comment?, text: String?, voiceSeconds: Int, voiceUrl: String?, imageUrls: ArrayList<String>?) {
        DeviceUtil.hideKeyboard(this)
        LoadingDialog.show(this)
        CommentApi.postComment(Comment.Type.kTopic, topicId, comment, text, voiceSeconds, voiceUrl, object : CommentApi.PostListener {
            override fun onPostSuccess(comment: Comment) {
                LoadingDialog.dismiss(this@TopicDetailActivity)
                // The flag is set before addComment, so the onDataLoaded that follows the change
                // knows to scroll.
                needScrollToTop = true
                presenter?.addComment(comment)
                commentView.clearInput()
            }

            override fun onPostFailed(msg: String) {
                LoadingDialog.dismiss(this@TopicDetailActivity)
                ToastUtil.show(msg)
            }
        })
    }

    /**
     * A kStartComment event with data marks that comment as the current one in the input; in every
     * case the input replaces the call bar and opens, and all other event types go to the base
     * class.
     */
    override fun onEventMainThread(event: EventMessage) {
        if (event.type == TopicEvent.kStartComment) {
            if (event.data != null) {
                commentView.setCurrentComment(event.data as Comment)
            }
            commentView.visibility = View.VISIBLE
            callLayout.visibility = View.GONE
            commentView.showInput(this)
        } else {
            super.onEventMainThread(event)
        }
    }

    /**
     * On success the upload's message string is passed to the comment view as the audio URL; on
     * failure it is shown as a toast.
     */
    override fun onAudioRecorded(path: String?) {
        AudioUploader.upload(path, object : AudioUploader.AudioUploadListener {
            override fun onAudioUploadSuccess(msg: String) {
                commentView.setAudioUrl(msg)
            }

            override fun onAudioUploadFailed(msg: String) {
                ToastUtil.show(msg)
            }
        })
    }

    override fun onDataLoaded() {
        if (needScrollToTop) {
            needScrollToTop = false
            // Selection 2 is the first row after the two header rows. Posting defers the call
            // until the current callback has returned.
            handler.post { (commentListView.refreshableView as ListView).setSelection(2) }
        }
    }

    /**
     * Builds a one-item sheet whose Delete item has id 1. The comment is removed from the
     * presenter only after the server reports success, and a failure only shows the message.
     */
    private fun createDeleteCommentDialog(comment: Comment) {
        val items = ArrayList<XCEditSheet.Item>()
        val deleteItem = XCEditSheet.Item(1, getString(R.string.delete))
        items.add(deleteItem)
        XCEditSheet.show(this, null, items, object : XCEditSheet.OnEditItemSelectedListener {
            override fun onEditItemSelected(id: Int) {
                if (1 == id) {
                    CommentApi.deleteComment(Comment.Type.kTopic, topicId, comment.id, object : CommentApi.DeleteListener {
                        override fun onDeleteSuccess() {
                            presenter?.deleteComment(comment)
                        }

                        override fun onDeleteFailed(msg: String) {
                            ToastUtil.show(msg)
                        }
                    })
                }
            }
        })
    }

    companion object {

        /**
         * Loads the topic by id first and starts the activity only once it arrives, tracking the
         * page entry just before. On failure a toast is shown and nothing opens.
         */
        fun open(context: Context, topicId: Long) {
            TopicRepository.loadTopic(topicId, object : TopicRepository.TopicLoadCallback {
                override fun onTopicLoaded(topic: Topic) {
                    EventTracker.track(context, "Topic_Detail_Page", "页面进入")
                    val intent = Intent(context, TopicDetailActivity::class.java)
                    intent.putExtra(" topic", topic)
                    context.startActivity(intent)
                }

                override fun onLoadFailed(msg: String) {
                    ToastUtil.show(msg)
                }
            })
        }
    }
}
