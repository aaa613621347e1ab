/*
 * Shows the teachers for one topic in a three-column grid. The Topic arrives under the intent key
 * written by open. initData reports false when its id is 0, and otherwise initViews builds a
 * TopicTeacherPresenter for that id. It passes the presenter and the topic to a
 * TopicTeacherAdapter that carries a tracking label for call taps, then starts the first load.
 */
package cn.obvalia.talk.module.topic

import android.content.Context
import android.content.Intent

import cn.cydevex.ui.widget.list.HeaderGridView
import cn.cydevex.ui.widget.queryview.QueryGridView
import cn.obvalia.talk.R
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.topic.model.Topic
import cn.obvalia.talk.module.topic.model.TopicTeacherPresenter

class TopicTeacherListActivity : BaseActivity() {

    private lateinit var teacherGrid: QueryGridView
    private var presenter: TopicTeacherPresenter? = null
    private var adapter: TopicTeacherAdapter? = null
    private lateinit var topic: Topic

    override val layoutResId: Int
        get() = R.layout.activity_topic_teacher_list

    override fun initData(): Boolean {
        // The key must match the one written in open below; a missing extra makes the cast throw.
        topic = intent.getSerializableExtra("topic") as Topic
        // False only for a topic id of 0; the result is returned to BaseActivity.
        return topic.id != 0L
    }

    override fun getViews() {
        teacherGrid = findViewById(R.id.qvTeachers) as QueryGridView
    }

    override fun initViews() {
        val gridView = teacherGrid.refreshableView as HeaderGridView
        // The column count is set on the inner HeaderGridView before setup attaches the adapter.
        gridView.numColumns = 3
        val topicId = topic.id
        // The presenter is built here, not in initData, because it needs the topic id that
        // initData has just checked.
        presenter = TopicTeacherPresenter(topicId)
        adapter = TopicTeacherAdapter(this, presenter, topic)
        adapter?.setTrackEvent("Topic_Detail_Page", "更多老师列表页点击呼叫")
        teacherGrid.setup(presenter, adapter)
        teacherGrid.refresh()
    }

    override fun registerListeners() {

    }

    companion object {
        fun open(context: Context, topic: Topic) {
            val intent = Intent(context, TopicTeacherListActivity::class.java)
            intent.putExtra("topic", topic)
            context.startActivity(intent)
        }
    }
}
