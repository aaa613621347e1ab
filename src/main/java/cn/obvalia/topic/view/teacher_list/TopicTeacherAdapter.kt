/*
 * Binds ServicerProfile items to grid cells for one topic, reusing the binding of recycled views.
 * Each cell shows the avatar, an optional country flag and a verified badge. Tapping the avatar
 * opens the profile through a ProfileService found by ARouter. Tapping the call button starts a
 * call through a RendaVelProvider, with the profile and the topic's id and titles in a Bundle.
 * Every call tap also reports an analytics event when mUMAnalyticsKey is non-empty.
 */
package cn.obvalia.topic.view.teacher_list

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import cn.cydevex.ui.BaseListAdapter
import cn.obvalia.topic.model.Topic
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.country.model.CountryDataManager
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ViewItemTopicTeacherBinding

class TopicTeacherAdapter(
    context: Context?,
    list: BaseList<out ServicerProfile>?,
    private var topic: Topic
) : BaseListAdapter<ServicerProfile>(
    context,
    list
) {
    private val MEMBER_INFO = "memberInfo"

    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A null convertView inflates a new cell through data binding. Otherwise the binding
        // stored on the recycled view is fetched, and the !! throws if that view was not inflated
        // this way.
        val binding: ViewItemTopicTeacherBinding = if (null == convertView) {
            DataBindingUtil.inflate<ViewItemTopicTeacherBinding>(
                LayoutInflater.from(mContext),
                R.layout.view_item_topic_teacher, parent, false
            )!!
        } else {
            DataBindingUtil.getBinding<ViewItemTopicTeacherBinding>(convertView)!!
        }
        // The button is only ever hidden here and never made visible again. In other builds its
        // visibility comes from the layout.
        if (BaseApp.isParentBuild() || BaseApp.isStandardRelease()) {
            binding.callButton.visibility = View.GONE
        }
        val item = getItem(position) as ServicerProfile
        binding.servicerProfile = item
        ImageLoadUtil.getInstance().displayCircleImage(binding.servicerProfile?.avatarUrl(), binding.avatar,
            R.mipmap.default_avatar
        )
        // The flag is reset to GONE first because a recycled view may still show the previous
        // item's flag. It is shown only when the country code resolves to a country that has a
        // flag url.
        binding.flagImage.visibility = View.GONE
        if (!TextUtils.isEmpty(binding.servicerProfile?.getCountryCode())) {
            val country = CountryDataManager.getInstance().getCountry(binding.servicerProfile!!.getCountryCode())
            if (null != country && !TextUtils.isEmpty(country.countryFlagUrl())) {
                binding.flagImage.visibility = View.VISIBLE
                ImageLoadUtil.getInstance().displayImage(country.countryFlagUrl(), binding.flagImage)
            }
        }
        // Both branches set visibility, so a recycled cell never keeps a stale badge.
        if (binding.servicerProfile?.isVerified() == true) {
            binding.certifiedBadge.visibility = View.VISIBLE
        } else {
            binding.certifiedBadge.visibility = View.GONE
        }
        // The listeners read binding.servicerProfile when clicked, so a recycled cell acts on the
        // item bound to it now, not the one bound when the listener was made.
        binding.avatar.setOnClickListener {
            val profileService = ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService
            profileService?.openProfile(mContext, binding.servicerProfile)
        }
        binding.callButton.setOnClickListener {
            if (binding.servicerProfile != null) {
                // If the route gives nothing or a different type, the safe cast yields null and no
                // call starts, but the analytics event is still reported.
                val freeTalkService = ARouter.getInstance().build("/freetalk/service/call/free").navigation() as? RendaVelProvider
                val bundle = Bundle()
                bundle.putSerializable("servicerProfile",
                    binding.servicerProfile!!
                )
                bundle.putString("topicTitleCn", topic.mTitleCn)
                bundle.putString("topicTitleEn", topic.mTitleEn)
                bundle.putLong("topicId", topic.mTopicId)
                bundle.putString("method", "call")
                // mContext must be an Activity, because the cast throws otherwise.
                freeTalkService?.startService(mContext as Activity, bundle)
            }
            if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
                UMAnalyticsHelper.reportEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag)
            }
        }
        return binding.root
    }
}
