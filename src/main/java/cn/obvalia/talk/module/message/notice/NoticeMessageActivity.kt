/*
 * Shows the notice message list and keeps it in step with the notice manager. The activity
 * registers itself as an observer of the manager in onCreate and unregisters in onDestroy. Each
 * onMessageChanged callback refreshes the adapter, which initViews builds from the manager that
 * initData fetched. Launcher.open is the entry point: it records a role-dependent tracking event
 * and passes a ChatInfo extra, which onCreate hands to the chat manager to open that chat.
 * Pull-to-refresh does not reload the list directly; it asks the user to confirm first.
 */
package cn.obvalia.talk.module.message.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.cydevex.ui.widget.refresh.RefreshableView
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import com.obvalia.talk.baseui.base.BaseApp
import lib.im.core.chat.ChatInfo
import lib.im.core.chat.MessageObserver
import lib.im.core.notice.NoticeMessageManager
import lib.talk.app.R
import lib.talk.app.analytics.event.EventTracker

class NoticeMessageActivity : BaseActivity(), MessageObserver, RefreshableView.OnRefreshListener<ListView> {

    private var queryListView: QueryListView? = null
    private var noticeAdapter: NoticeAdapter? = null

    /**
     * Assigned in initData; initViews and onRefresh both read it, so reading it before initData
     * has run throws.
     */
    private lateinit var mManager: NoticeMessageManager

    override fun getViews() {
        queryListView = findViewById(R.id.qvServicerCourse)
    }

    override fun initData(): Boolean {
        mManager = AppInstances.getNoticeMessageManager()
        return true
    }

    override fun initViews() {
        mNavBar?.setLeftText(getString(R.string.podcast_comment_name))
        noticeAdapter = NoticeAdapter(this, mManager)
        queryListView?.refreshableView?.adapter = noticeAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppInstances.getNoticeMessageManager().addObserver(this)

        // The extra is optional; without it no chat is opened.
        if (intent.hasExtra("chat_info")) {
            AppInstances.getChatManager().openChat(intent.getSerializableExtra("chat_info") as ChatInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppInstances.getNoticeMessageManager().removeObserver(this)
    }

    override fun registerListeners() {
        queryListView?.setOnRefreshListener(this)
    }

    override fun onRefresh(refreshView: RefreshableView<ListView>) {
        // The refresh indicator is ended on a later message-loop pass whatever the dialog answer
        // is, so the list never waits on the user.
        queryListView?.post {
            queryListView?.refreshComplete()
        }
        AlertDialogUtil.showAlertDialog(getString(R.string.message_refresh_unread_count), this,  object :AlertDialogUtil.OnAlertDialogClickListener{
            override fun onAlertDlgClicked(confirmed: Boolean) {
                if (confirmed) {
                    // Only a confirmed dialog calls the manager's refresh; cancelling does nothing
                    // further.
                    mManager.refresh()
                }
            }

        }).setPositiveText(getString(R.string.ok))
    }

    override fun onLoadMore(refreshView: RefreshableView<ListView>) {}

    override fun onMessageChanged(messageId: Long) {
        noticeAdapter?.refresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_notice
    }

    companion object Launcher {
        fun open(context: Context, chatInfo: ChatInfo) {
            if (BaseApp.isServicer()) {
                EventTracker.track(context, "podcast_comment_servicer", "页面进入")
            } else {
                EventTracker.track(context, "podcast_comment_customer", "页面进入")
            }
            val intent = Intent(context, NoticeMessageActivity::class.java)
            intent.putExtra("chat_info", chatInfo)
            context.startActivity(intent)
        }
    }
}
