/*
 * Shows the teachers tied to one topic in a three-column grid. The topic arrives through the
 * intent extra "topic": start writes it and initData reads it back. initViews then builds one
 * TopicTeacherList from the topic id and hands it to both the adapter and the query view before
 * the first refresh.
 */
package cn.obvalia.talk.module.topic.view.teacher_list

import android.content.Context
import android.content.Intent
import app.talk.main.R
import app.talk.main.databinding.ActivityTopicTeacherListBinding
import base.ui.kit.core.activity.BaseActivity
import base.ui.kit.core.presenter.BroadcastingPresenter
import cn.cydevex.ui.widget.list.HeaderGridView
import cn.obvalia.talk.module.topic.model.Topic
import cn.obvalia.talk.module.topic.model.TopicTeacherList

class TopicTeacherListActivity : BaseActivity<BroadcastingPresenter, ActivityTopicTeacherListBinding>() {
    private lateinit var mTopic: Topic

    companion object {
        /**
         * 跳转至该页面
         */
        fun start(context: Context, topic: Topic) {
            val intent = Intent(context, TopicTeacherListActivity::class.java)
            intent.putExtra("topic", topic)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_teacher_list
    }

    override fun initData(): Boolean {
        // The key must match the one written in start, and an absent extra makes this cast throw.
        mTopic = intent.getSerializableExtra("topic") as Topic

        // Only a non-zero topic id makes setup report success.
        return mTopic.id != 0L
    }

    override fun initViews() {
        (mBindingView.qvTeachers.refreshableView as HeaderGridView).run {
            this.numColumns = 3
        }

        // The same list object feeds both the adapter and registerQueryView, so the refresh on the
        // query view fills the grid the adapter draws.
        val topicTeacherList = TopicTeacherList(mTopic.id)
        mBindingView.teacherListAdapter = TeacherListAdapter(this, topicTeacherList, mTopic)
        mBindingView.nvBar?.setParams("Topic_Detail_Page", "更多老师列表页点击呼叫")
        mBindingView.qvTeachers.registerQueryView(topicTeacherList, mBindingView.nvBar)
        mBindingView.qvTeachers.refresh()
    }

    override fun registerListeners() {

    }
}
