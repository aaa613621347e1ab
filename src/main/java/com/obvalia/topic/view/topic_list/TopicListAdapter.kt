/*
 * Builds each row of the topic list from a data-bound item layout. For a position it gets a
 * TopicViewModel wrapping that topic, then fills in the member count, a two-line title, the cover
 * image and a joined marker.
 */
package com.obvalia.topic.view.topic_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import cn.cydevex.ui.BaseListAdapter
import cn.obvalia.topic.model.Topic
import cn.obvalia.topic.model.TopicList
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ViewItemTopicListBinding
import com.obvalia.topic.view_model.TopicListViewModel
import com.obvalia.utils.AndroidPlatformUtil

class TopicListAdapter(context: Context, private val topicListViewModel: TopicListViewModel) :
    BaseListAdapter<Topic>(context, topicListViewModel.data.topicList) {

    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val binding: ViewItemTopicListBinding?
        if (convertView == null) {
            // No recycled view, so a new binding is inflated without attaching it to the parent.
            binding = DataBindingUtil.inflate(
                LayoutInflater.from(mContext),
                R.layout.view_item_topic_list,
                parent,
                false
            )
        } else {
            // A recycled row already carries its binding and is reused.
            binding = DataBindingUtil.getBinding(convertView)
        }
        checkNotNull(binding)
        // getTopicViewModel builds a new wrapper on each call; past the end of the list its value
        // is null.
        binding.topic = topicListViewModel.getTopicViewModel(position).topicLiveData.value
        binding.subtitleView.text = mContext.getString(R.string.topic_member_count, binding.topic?.mMemberCount)
        val enTitle = binding.topic?.mTitleEn
        // Chinese title on the first line and English on the second, e.g. "A" and "B" give "A\nB".
        val cnTitle = binding.topic?.mTitleCn + "\n" + enTitle
        // The size span starts where the English title is found, so for "A\nB" it covers index 2
        // with length 1.
        binding.countView.text = SpanUtils.setSizeSpan(cnTitle.indexOf(enTitle!!), enTitle.length, cnTitle, AndroidPlatformUtil.dpToPx(14f, mContext))
        ImageLoadUtil.getInstance().displayImage(binding.topic?.mPreface?.getUrl(), binding.coverImage)
        // The joined marker shows only in the parent build, for a TopicList whose current user has
        // joined this topic. Every other path hides it explicitly, because a recycled row may
        // still be showing it.
        if (BaseApp.isParentBuild()) {
            if (mList is TopicList) {
                val isMeJoined: Boolean = (mList as TopicList).isMeJoined(binding.topic?.mTopicId ?: 0)
                if (isMeJoined) {
                    binding.titleView.visibility = View.VISIBLE
                } else {
                    binding.titleView.visibility = View.GONE
                }
            } else {
                binding.titleView.visibility = View.GONE
            }
        } else {
            binding.titleView.visibility = View.GONE
        }
        return binding.root
    }
}
