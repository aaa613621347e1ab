/*
 * Screen at route /topic/topic/teacherlist that shows a topic's teachers in a three-column grid.
 * open passes the Topic as a Serializable extra. initData reads it back and returns false when the
 * id is 0. initViews then builds the TopicTeacherList and its adapter and starts the first load.
 */
package cn.obvalia.topic.view.teacher_list

import android.content.Context
import cn.obvalia.topic.model.Topic
import cn.obvalia.topic.model.TopicTeacherList
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ActivityTopicTeacherListBinding

@Route(path = "/topic/topic/teacherlist")
class TopicTeacherListActivity : BaseBindingActivity<RendaVelViewModel, ActivityTopicTeacherListBinding>() {

    private lateinit var mTopic: Topic

    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_teacher_list
    }

    override fun initData(): Boolean {
        // The non-null cast throws if the extra is missing or is not a Topic.
        mTopic = intent.getSerializableExtra(kObjectTopic) as Topic

        return mTopic.mTopicId != 0L
    }

    override fun initViews() {
        mBindingView.topicTeacherGrid.refreshableView.numColumns = 3
        // The same list instance goes to both the adapter and the grid, so the data the grid loads
        // is what the adapter shows.
        val list = TopicTeacherList(mTopic.mTopicId)
        mBindingView.topicTeacherAdapter = TopicTeacherAdapter(this, list, mTopic)
        // Sets the analytics key and tag that the adapter reports on each call tap.
        mBindingView.topicTeacherAdapter?.setUMAnalytics("Topic_Detail_Page", "更多老师列表页点击呼叫")
        mBindingView.topicTeacherGrid.setLoaderAdapter(list, mBindingView.topicTeacherAdapter)
        mBindingView.topicTeacherGrid.refresh()
    }

    override fun registerListeners() {

    }

    companion object {
        private const val kObjectTopic = "topic"

        fun open(context: Context, topic: Topic) {
            // The extra key must match the one read in initData.
            ARouter.getInstance().build("/topic/topic/teacherlist").withSerializable(kObjectTopic, topic).navigation()
        }
    }
}
