/*
 * Builds and drives the header view of a topic detail screen from one inflated data binding. The
 * constructor inflates the layout and wires all click and pre-draw listeners once. setTopic must
 * then be called to bind the topic, load up to three teachers, and fill in the preface image,
 * member count and two-line title. The description is shown through two text views, one collapsed
 * and one expanded: setSign makes both visible and arms a flag, and the next pre-draw pass
 * compares their heights to decide whether a "more" control is offered. Taps then switch between
 * the two views, and the comment button posts a StartComment event.
 */
package cn.obvalia.topic.view.topic_detail

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import cn.obvalia.topic.model.Topic
import cn.obvalia.topic.model.TopicTeacherList
import cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter
import cn.obvalia.topic.view.teacher_list.TopicTeacherListActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ViewHeaderTopicDetailBinding
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class TopicDetailHeaderHolder(val context: Context) {

    /**
     * Inflated with no parent and not attached, so the root reached through getLayoutView still
     * has to be added to a container by the caller.
     */
    private val topicDetailHeaderViewBinding: ViewHeaderTopicDetailBinding
    private var mTeacherList: TopicTeacherList? = null
    private var mTeacherListAdapter: TopicTeacherAdapter? = null
    /**
     * True when the expanded description is at least one text size taller than the collapsed one;
     * only then does tapping the collapsed text expand it.
     */
    private var mDescriptionHasMore = false
    /**
     * While true, every pre-draw pass re-measures and collapses the description. setSign sets it,
     * and expanding clears it so the next draw does not collapse the text again.
     */
    private var mMeasureTvSigns = false

    init {
        topicDetailHeaderViewBinding =
            DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_header_topic_detail, null, false)
        setOnListeners()
    }

    private fun setOnListeners() {
        topicDetailHeaderViewBinding.tvMoreTeachers.setOnClickListener {
            UMAnalyticsHelper.reportEvent(
                "Topic_Detail_Page",
                "点击更多老师"
            )
            val topic = topicDetailHeaderViewBinding.topic
            // Depends on setTopic having run first; before that the bound topic is null and this
            // throws.
            TopicTeacherListActivity.open(context, topic!!)
        }

        topicDetailHeaderViewBinding.btnComment.setOnClickListener {
            EventBus.getDefault().post(Event(EventType.StartComment))
        }

        // Once laid out, collapse the description and offer "more" only if the full text is taller by at least one line
        topicDetailHeaderViewBinding.vgSigns.viewTreeObserver.addOnPreDrawListener {
            if (mMeasureTvSigns) {
                val maxHeight = topicDetailHeaderViewBinding.tvSignsExpanded.measuredHeight
                val minHeight = topicDetailHeaderViewBinding.tvSignsCollapsed.measuredHeight

                topicDetailHeaderViewBinding.tvSignsExpanded.visibility = View.GONE
                topicDetailHeaderViewBinding.tvSignsCollapsed.visibility = View.VISIBLE
                // Heights are in pixels and the threshold is one text size. Example: with text
                // size 42 and collapsed height 60, an expanded height of 120 gives 60 and "more"
                // is shown; an expanded height of 100 gives 40 and it stays hidden.
                if (maxHeight - minHeight >= topicDetailHeaderViewBinding.tvSignsCollapsed.textSize) {
                    topicDetailHeaderViewBinding.tvMore.visibility = View.VISIBLE
                    topicDetailHeaderViewBinding.tvMore.text = context.getString(R.string.topic_detail_more)
                    mDescriptionHasMore = true
                } else {
                    topicDetailHeaderViewBinding.tvMore.visibility = View.GONE
                    mDescriptionHasMore = false
                }
            }
            // Returning true lets the current draw go ahead.
            true
        }

        topicDetailHeaderViewBinding.tvMore.setOnClickListener {
            mMeasureTvSigns = false
            topicDetailHeaderViewBinding.tvSignsExpanded.visibility = View.VISIBLE
            topicDetailHeaderViewBinding.tvSignsCollapsed.visibility = View.GONE
            topicDetailHeaderViewBinding.tvMore.visibility = View.GONE

        }

        topicDetailHeaderViewBinding.tvSignsCollapsed.setOnClickListener {
            // When no text is hidden, tapping the collapsed description does nothing.
            if (mDescriptionHasMore) {
                mMeasureTvSigns = false
                topicDetailHeaderViewBinding.tvSignsCollapsed.visibility = View.GONE
                topicDetailHeaderViewBinding.tvSignsExpanded.visibility = View.VISIBLE
                topicDetailHeaderViewBinding.tvMore.visibility = View.GONE

            }
        }

        topicDetailHeaderViewBinding.tvSignsExpanded.setOnClickListener {
            // Collapses without re-arming measurement, and shows "more" whatever
            // mDescriptionHasMore holds.
            topicDetailHeaderViewBinding.tvSignsCollapsed.visibility = View.VISIBLE
            topicDetailHeaderViewBinding.tvSignsExpanded.visibility = View.GONE
            topicDetailHeaderViewBinding.tvMore.visibility = View.VISIBLE
            topicDetailHeaderViewBinding.tvMore.text = context.getString(R.string.topic_detail_more)
        }
    }

    private fun setSign() {
        // Both views are made visible so the next layout measures each one; a GONE view would
        // report zero height.
        mMeasureTvSigns = true

        topicDetailHeaderViewBinding.tvSignsCollapsed.visibility = View.VISIBLE
        topicDetailHeaderViewBinding.tvSignsExpanded.visibility = View.VISIBLE
    }

    fun getLayoutView(): View? {
        return topicDetailHeaderViewBinding.layoutRoot
    }

    @SuppressLint("SetTextI18n")
    fun setTopic(topic: Topic) {
        topicDetailHeaderViewBinding.topic = topic

        // Falls back to id 0 when the topic has no id; the header asks for at most three teachers.
        mTeacherList =
            TopicTeacherList(topicDetailHeaderViewBinding.topic?.mTopicId ?: 0).apply {
                setLimit(3)
            }

        mTeacherListAdapter = TopicTeacherAdapter(context, mTeacherList, topic).apply {
            setUMAnalytics("Topic_Detail_Page", "详情页点击老师呼叫")
        }
        topicDetailHeaderViewBinding.teacherListView.adapter = mTeacherListAdapter

        // Refreshed after the adapter that holds this same list object is set on teacherListView.
        mTeacherList?.refresh()

        ImageLoadUtil.getInstance()
            .displayImage(topicDetailHeaderViewBinding.topic?.mPreface?.url, topicDetailHeaderViewBinding.imgPreface)

        topicDetailHeaderViewBinding.tvMemberCount.text =
            context.getString(R.string.topic_member_count, topicDetailHeaderViewBinding.topic?.mMemberCount)

        val titleEn = topicDetailHeaderViewBinding.topic?.mTitleEn
        val topicName =
            "${topicDetailHeaderViewBinding.topic?.mTitleCn}\n$titleEn"
        topicDetailHeaderViewBinding.tvTitle.text = SpanUtils.setSizeSpan(
            topicName.indexOf(titleEn!!),
            titleEn.length,
            topicName,
            AndroidPlatformUtil.dpToPx(14f, context)
        )

        // Arms the description measurement for the next pre-draw pass.
        setSign()
    }
}
