package cn.obvalia.talk.ui.message.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import cn.cydevex.ui.widget.SDAlertDlg
import cn.cydevex.ui.widget.pulltorefresh.PullToRefreshBase
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.NoticeMessageListener
import cn.weldalor.im.notice.NoticeMessageManager
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppConfig
import cn.obvalia.talk.common.AppContext
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.EventTracker
import java.io.Serializable

class NoticeMessageActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener<ListView> , NoticeMessageListener
{
    private var listView: QueryListView? = null
    private var adapter: NoticeMessageAdapter? = null
    private lateinit var mManager: NoticeMessageManager

    override fun getLayoutResId(): Int {
        return R.layout.activity_notice
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.getNoticeMessageManager().registerListener(this)

        if (intent.hasExtra(chatInfoKey)) {
            AppContext.getChatManager().openChat(intent.getSerializableExtra(chatInfoKey) as ChatInfo)
        }
    }

    /**
     * 未读消息数量改变
     *
     * @param l 未读消息数量
     */
    override fun onUnreadChanged(l: Long) {
        adapter?.refresh()
    }

    override fun initData(): Boolean {
        mManager = AppContext.getNoticeMessageManager()
        return true
    }

    override fun getViews() {
        listView = findViewById(R.id.qvServicerCourse) as QueryListView
    }

    override fun initViews() {
        getMNavBar()?.setLeftText(getString(R.string.podcast_comment_name))
        adapter = NoticeMessageAdapter(this, mManager)
        listView?.refreshableView?.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        AppContext.getNoticeMessageManager().unregisterListener(this)
    }

    override fun registerListeners() {
        listView?.setOnRefreshListener(this)
    }

    /**
     * Callback interface for when the list is refreshing due to a pull down
     */
    override fun onPullDownRefresh(refreshView: PullToRefreshBase<ListView>) {
        listView?.post {
            listView?.onRefreshComplete()
        }

        SDAlertDlg.showDlg(getString(R.string.message_refresh_unread_count), this, object: SDAlertDlg.OnDialogClickListener {
            override fun onDialogClick(completed: Boolean) {
                if (completed) {
                    mManager.refreshUnreadCount()
                }
            }
        }).setConfirmText(getString(R.string.ok))
    }

    /**
     * Callback interface for when the list is refreshing due to a pull up
     */
    override fun onPullUpRefresh(refreshView: PullToRefreshBase<ListView>) {

    }

    companion object {
        private val chatInfoKey = "chat_info"
        fun start(context: Context, chatInfo: ChatInfo) {
            if (AppConfig.isServicer()) {
                EventTracker.onEvent(context, "podcast_comment_servicer", "页面进入")
            } else {
                EventTracker.onEvent(context, "podcast_comment_customer", "页面进入")
            }
            val intent = Intent(context, NoticeMessageActivity::class.java)
            intent.putExtra(chatInfoKey, chatInfo as Serializable)
            context.startActivity(intent)
        }
    }
}
