/*
 * Renders several kinds of link-style chat messages in one shared bubble layout of avatar, prompt,
 * name and description, on either side of the chat. Both update methods delegate to updateViews,
 * which picks a parser by message type: old course share, card, common link, teacher profile
 * share, or otherwise a generic link. Each branch sets the name visibility, the description line
 * limit and the click handler itself, so none of these carries over from other content shown
 * earlier in the same widgets.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.weldalor.im.chat.data.ChatMessageType
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.model.CommonLink
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.model.Action
import com.obvalia.baselogic.model.RendaVelLink
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.share.RendaVelCard
import com.obvalia.course.base.Course
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AndroidPlatformUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class ChatMessageItemViewRendaVelLink(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
  /**
   * These lateinit widgets are assigned only in getViews and must be bound before the long-click
   * setup or either update method uses them.
   */
  private lateinit var ivLeftRendaVelLinkAvatar: ImageView
  private lateinit var ivRightRendaVelLinkAvatar: ImageView
  private lateinit var llLeftRendaVelLinkContainer: LinearLayout
  private lateinit var llRightRendaVelLinkContainer: LinearLayout
  private lateinit var tvLeftRendaVelLinkDesc: TextView
  private lateinit var tvLeftRendaVelLinkName: TextView
  private lateinit var tvLeftRendaVelLinkPrompt: TextView
  private lateinit var tvRightRendaVelLinkDesc: TextView
  private lateinit var tvRightRendaVelLinkName: TextView
  private lateinit var tvRightRendaVelLinkPrompt: TextView
  override fun getLayoutResourceId(): Int = R.layout.u

  override fun getViews(rootView: View) {
    super.getViews(rootView)
    llRightRendaVelLinkContainer = rootView.findViewById(R.id.I0)
    ivRightRendaVelLinkAvatar = rootView.findViewById(R.id.q0)
    tvRightRendaVelLinkPrompt = rootView.findViewById(R.id.u2)
    tvRightRendaVelLinkName = rootView.findViewById(R.id.t2)
    tvRightRendaVelLinkDesc = rootView.findViewById(R.id.s2)
    llLeftRendaVelLinkContainer = rootView.findViewById(R.id.D0)
    ivLeftRendaVelLinkAvatar = rootView.findViewById(R.id.Z)
    tvLeftRendaVelLinkPrompt = rootView.findViewById(R.id.V1)
    tvLeftRendaVelLinkName = rootView.findViewById(R.id.U1)
    tvLeftRendaVelLinkDesc = rootView.findViewById(R.id.T1)
  }

  override fun setViewMessageOnLongClickListener() {
    super.setViewMessageOnLongClickListener()
    llRightRendaVelLinkContainer.setOnLongClickListener(this)
    llLeftRendaVelLinkContainer.setOnLongClickListener(this)
  }

  override fun updateLeftViews(messageItem: MessageItem) {
    super.updateLeftViews(messageItem)
    // The left and right sides differ only in which widget set is passed in; all per-type handling
    // lives in updateViews.
    updateViews(messageItem, llLeftRendaVelLinkContainer, ivLeftRendaVelLinkAvatar, tvLeftRendaVelLinkPrompt, tvLeftRendaVelLinkName, tvLeftRendaVelLinkDesc)
  }

  override fun updateRightViews(messageItem: MessageItem) {
    super.updateRightViews(messageItem)
    updateViews(messageItem, llRightRendaVelLinkContainer, ivRightRendaVelLinkAvatar, tvRightRendaVelLinkPrompt, tvRightRendaVelLinkName, tvRightRendaVelLinkDesc)
  }

  /**
   * Takes one side's widgets as parameters so a single type dispatch serves both sides. Any
   * JSONException from parsing ends the method silently, leaving the widgets and listener as they
   * were.
   */
  private fun updateViews(
      messageItem: MessageItem,
      container: ViewGroup,
      avatar: ImageView,
      prompt: TextView,
      name: TextView,
      desc: TextView
  ) {
    try {
      // Old course shares read course_info and user_info from the content. The owner's nick fills
      // the R.string.j0 prompt, the course title goes in the name row (the only branch that shows
      // it), and the description gets two lines.
      if (messageItem.message.type() == ChatMessageType.kShareCourseOld) {
        val course = Course().parse(JSONObject(messageItem.message.content()).optJSONObject("course_info"))
        course.owner = MemberInfo().parseJson(JSONObject(messageItem.message.content()).optJSONObject("user_info"))
        prompt.text = context.getString(R.string.j0, course.owner.nick)
        ImageLoadUtil.getInstance().displayCircleImage(course.owner.avatar, avatar,
            R.drawable.o)
        name.text = course.title
        name.visibility = View.VISIBLE
        desc.maxLines = 2
        desc.text = course.description
        // Clearing the listener makes a tap on this bubble do nothing, and the early return skips
        // the type checks below.
        container.setOnClickListener(null)
        return
      }
      if (messageItem.message.type() == ChatMessageType.kRendaVelCard) {
        val card = RendaVelCard().fromJson(JSONObject(messageItem.message.content()))
        prompt.text = card.title
        ImageLoadUtil.getInstance().displayCircleImage(card.imageUrl, avatar, 0)
        name.visibility = View.GONE
        desc.maxLines = 3
        desc.text = card.shareDescription
        // Follows the same tap order as the card item view: the route via openUrl, stopping only
        // when the result is true, then the action, then the web view with share extras.
        container.setOnClickListener {
          if (!TextUtils.isEmpty(card.route)) {
            if (RouterConstants.openUrl(context as Activity, card.route).result) {
              return@setOnClickListener
            }
          }
          if (card.action != null) {
            Action.doAction(context, card.action)
          } else {
            ARouter.getInstance()
                .build("/webview/web/webview")
                .withString("title", card.title)
                .withString("url", card.url)
                .withBoolean("in_rendavel", true)
                .withString("share_title", card.shareTitle)
                .withString("share_content", card.shareDescription)
                .withString("share_url", card.url)
                .withString("share_image", card.shareImage)
                .withString("share_message", card.toJsonShare().toString())
                .navigation()
          }
        }
      } else if (messageItem.message.type() == ChatMessageType.kCommonLink) {
        val link = CommonLink().parse(JSONObject(messageItem.message.content()))
        prompt.text = link.title()
        ImageLoadUtil.getInstance().displayCircleImage(link.avatar(), avatar,
            R.drawable.o)
        name.visibility = View.GONE
        desc.maxLines = 3
        desc.text = link.content()
        // A common link reacts only when its route is non-null and non-empty. The openUrl result
        // is ignored, and there is no action fallback.
        container.setOnClickListener {
          val route = link.route
          if (route != null && route.isNotEmpty()) {
            RouterConstants.openUrl(context as Activity, route)
          }
        }
      } else if (messageItem.message.type() == ChatMessageType.kShareTeacher) {
        val profile = ServicerProfile()
        profile.parseProfile(JSONObject(messageItem.message.content()))
        // The prompt is the R.string.l0 text and the nick joined by one space; a nick of abc gives
        // the l0 text, a space, then abc.
        prompt.text = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.l0),
            profile.nick)
        ImageLoadUtil.getInstance().displayCircleImage(profile.avatar, avatar,
            R.drawable.o)
        name.visibility = View.GONE
        desc.maxLines = 2
        desc.text = profile.intro
        container.setOnClickListener {
          // The profile opener is looked up through the router. If navigation returns anything
          // other than a ProfileService, the tap does nothing.
          val o = ARouter.getInstance().build("/app_common/service/profile").navigation()
          if (o is ProfileService) {
            val service = o
            service.openProfile(context, profile)
          }
        }
      } else {
        // Every other type, including kRecommendPodcast, is parsed as a RendaVelLink. Title and
        // description use the Chinese fields when the platform language is Chinese and the En
        // fields otherwise.
        val link = RendaVelLink().parse(JSONObject(messageItem.message.content()))
        prompt.text = if (AndroidPlatformUtil.isChineseLanguage()) link.title() else link.titleEn()
        ImageLoadUtil.getInstance().displayCircleImage(link.avatar(), avatar,
            R.drawable.o)
        name.visibility = View.GONE
        desc.maxLines = 3
        desc.text = if (AndroidPlatformUtil.isChineseLanguage()) link.description() else link.descriptionEn()
        container.setOnClickListener {
          // Only podcast recommendations log an analytics event before navigating.
          if (messageItem.message.type() == ChatMessageType.kRecommendPodcast) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "podcast_recommend", "点击精选播客内播客卡片")
          }
          val route = link.route
          // A non-empty route wins over the action, and the openUrl result is not checked, so the
          // action never runs while a route is present.
          if (route != null && route.isNotEmpty()) {
            RouterConstants.openUrl(context as Activity, route)
          } else if (link.action() != null) {
            Action.doAction(context, link.action())
          }
        }
      }
    } catch (ignored: JSONException) {
    }
  }

}
