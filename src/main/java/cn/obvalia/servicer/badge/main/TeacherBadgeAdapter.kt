/*
 * Binds a list of badge groups, with one row per BadgeTypeInfos. Each row shows a title, an
 * obtained/total count and a nested grid adapter chosen by group type. Taps on grid items come
 * back to onItemClick. That method converts the BadgeInfo into a Badge and opens a detail dialog
 * through the routed BadgeService. From that dialog, the user can fetch a share image through the
 * view model, load it as a bitmap and open the routed share panel. Every tap also reports an
 * analytics event based on whether the badge has been obtained.
 */
package cn.obvalia.servicer.badge.main

import android.annotation.SuppressLint
import android.app.Activity
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.servicer.badge.R
import cn.obvalia.servicer.badge.calback.OnItemClick
import cn.obvalia.servicer.badge.databinding.TeacherBadgeItemListBinding
import cn.obvalia.servicer.badge.model.BadgeInfo
import cn.obvalia.servicer.badge.model.BadgeTypeInfos
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseservice.service.BadgeService
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import org.json.JSONObject

/**
 * Acts as both the row adapter and the item-click target for every nested grid it creates.
 */
class TeacherBadgeAdapter(
    private val activity: Activity,
    private val profile: MemberInfo,
    private val viewModel: TeacherBadgeViewModel,
    list: ObservableArrayList<BadgeTypeInfos>
) : MultiTypeAdapter<BadgeTypeInfos>(activity, list), OnItemClick {
    /**
     * TYPE_INFO is the only view type registered, so every row uses teacher_badge_item_list.
     */
    init {
        addViewTypeToLayoutMap(TYPE_INFO, R.layout.teacher_badge_item_list)
    }

    override fun setVariable(
        holder: BindingViewHolder<out ViewDataBinding>,
        item: BadgeTypeInfos?
    ) {
        // Bindings of other types are ignored.
        when (val binding = holder.binding) {
            is TeacherBadgeItemListBinding -> {
                binding.setItem(item)
                binding.setPresenter(getItemPresenter())
            }
        }
    }

    /**
     * Receives taps from the nested grid adapters wired in onItemDecorator.
     */
    override fun onItemClick(badgeInfo: BadgeInfo?) {
        var badge: Badge? = Badge()

        // Serializes badgeInfo to JSON with Gson and parses it into a Badge, so field names must
        // match between BadgeInfo and what Badge.parse reads.
        badge = badge?.parse(JSONObject(Gson().toJson(badgeInfo)))

        // Looks the badge service up by route path; the dialog opens only if the result is a
        // non-null BadgeService and the parsed badge is non-null.
        val badgeService = ARouter.getInstance().build("/common_badge/service").navigation()

        if (badge != null && badgeService != null && badgeService is BadgeService) {
            // The trailing lambda runs from the detail dialog and starts the share flow, showing a
            // progress HUD while the share picture is requested.
            badgeService.showBadgeDetailDialog(activity, profile, badge) {
                XCProgressHUD.show(activity)
                // The badge id is sent as a string. The first callback receives the image address,
                // and the second callback receives an error message.
                viewModel.getBadgeSharePicture(
                    badge.id.toString(),
                    { _, image, _ ->
                        ImageLoadUtil.getInstance()
                            .loadImage(image) { success, bitmap, _ ->
                                if (success) {
                                    // The share service is cast without a check, unlike the badge
                                    // service above.
                                    val shareService =
                                        ARouter.getInstance().build("/app_common/service/share")
                                            .navigation() as ShareService

                                    // Wraps the image address and the loaded bitmap into a picture
                                    // message and then into JSON, so the share panel can also
                                    // forward it as a chat picture message.
                                    val content =
                                        PictureMessageContent(image, bitmap)
                                    val shareContent = RendaVelShareContent(
                                        ChatMessageType.kPicture,
                                        content.toJson().toString()
                                    )
                                    shareContent.setEnabled(true)

                                    shareService.openSharePanel(
                                        activity,
                                        ViewModuleShare.WXMediaType.kImage,
                                        activity.getString(R.string.badge_share_title),
                                        null,
                                        null,
                                        image,
                                        image,
                                        shareContent,
                                        null,
                                        null,
                                        null,
                                        true
                                    )
                                }
                            }
                        // The HUD closes as soon as the share-picture request succeeds. The panel
                        // opens later, and only if the image load reports success.
                        XCProgressHUD.dismiss(activity)
                    },
                    { message ->
                        XCProgressHUD.dismiss(activity)
                        // On failure, the HUD is closed and the server message is shown as a long
                        // toast.
                        RendavelToastUtils.showLENGTH_LONG(message)
                    }
                )
            }
        }
        // A badgeInfo with cn of 0 reports the not-yet-obtained click label. Any other case,
        // including null, reports the obtained label.
        if (badgeInfo != null && badgeInfo.cn == 0) {
            UMAnalyticsHelper.reportEvent(
                "My_Milestone",
                "未获得徽章点击"
            )
        } else {
            UMAnalyticsHelper.reportEvent(
                "My_Milestone",
                "已获得徽章点击"
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        when (val binding = holder.binding) {
            is TeacherBadgeItemListBinding -> {
                // Each row is decorated from list[position] here rather than from the bound item.
                binding.tvTitle.text =
                    list[position].badgeTitleInfo.badgetypeinfotitle
                // Renders the count as, for example, "(2/5)" when 2 of 5 are obtained.
                binding.tvCount.text =
                    "(${list[position].badgeTitleInfo.badgetypeinfogetcn}/" +
                            "${list[position].badgeTitleInfo.badgetypeinfototalcn})"
                // Group type 100 uses BadgeGridListAdapter and every other type uses
                // CertificateGridListAdapter, both with the same data and sizing arguments.
                if (list[position].badgeTitleInfo.badgeinfotype == 100) {
                    val gvGridListAdapter =
                        BadgeGridListAdapter(
                            context,
                            list[position].badgeInfo,
                            3,
                            AndroidPlatformUtil.dpToPx(24.0F, context)
                        )
                    // A new nested adapter is created each time the row is decorated, and its item
                    // taps are routed back to this adapter.
                    gvGridListAdapter.setOnItemClickListener(this@TeacherBadgeAdapter)
                    binding.gvBadge.adapter = gvGridListAdapter
                } else {
                    val gvGridListAdapter =
                        CertificateGridListAdapter(
                            context,
                            list[position].badgeInfo,
                            3,
                            AndroidPlatformUtil.dpToPx(24.0F, context)
                        )
                    gvGridListAdapter.setOnItemClickListener(this@TeacherBadgeAdapter)
                    binding.gvBadge.adapter = gvGridListAdapter
                }
            }
        }
        return true
    }

    companion object{
        private const val TYPE_INFO = 0
    }
}
