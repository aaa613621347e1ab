/*
 * Screen opened through the /moments/topicList route that hosts a single TopicMomentsFragment.
 * initViews reads the labelId and labelText string extras from the intent, turns labelId into a
 * Long, or 0 when it is absent, and puts both into the fragment's arguments. It then puts that
 * fragment into fragment_container.
 */
package cn.obvalia.moments.topic

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.obvalia.moments.R
import cn.obvalia.moments.databinding.MomentsActivityTopicMonmentsBinding
import cn.obvalia.moments.list.TopicMomentsFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 功能描述：动态话题Activity
 * <p>
 */
@Route(path = "/moments/topicList")
class TopicMomentsActivity : BaseBindingActivity<RendaVelViewModel, MomentsActivityTopicMonmentsBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.moments_activity_topic_monments
    }

    override fun initViews() {
        intent?.let {
            val fragment: Fragment = TopicMomentsFragment()

            val bundle = Bundle()
            // toLong throws NumberFormatException on a non-numeric string such as "abc", so
            // callers must send labelId as digits, for example "42".
            bundle.putLong("labelId",intent.getStringExtra("labelId")?.toLong() ?: 0)
            bundle.putString("labelText",intent.getStringExtra("labelText"))

            fragment.arguments = bundle

            // replace removes any fragment already in the container before adding this one.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

}
