/*
 * Shows a list of notice messages kept by a shared NoticeMessageManager and sends a tap on each
 * row to the screen that matches its type. The activity adds a listener to the manager in onCreate
 * and removes it in onDestroy. Each callback raises a Compose state counter on the main thread,
 * and that counter is the key that makes the composable fetch the visible message list again.
 * Pulling down asks whether to mark everything read, scrolling up asks the manager for more, and
 * tapping a row marks it read, then parses its JSON content and routes by message type.
 * NoticeMessageItem draws one row and greys the name and time once the message is read locally.
 */
package com.rendavel.chat.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.callbacks.OnMessageUpdateListener
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.comment.NoticeMessageManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.comment.Comment
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.dialog.SDAlertDlg
import org.json.JSONException
import org.json.JSONObject
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.obvalia.utils.TimeUtil

/**
 * The router path lets other code open this screen by path alone, with no reference to the class.
 */
@Route(path = "/message/activity/notice")
class NoticeMessageComposeActivity : RendaVelBaseComposeActivity() {

    /**
     * Fetched from the manager's getInstance() on first use, then reused for all later reads,
     * loads and read marks in this activity.
     */
    private val mManager: NoticeMessageManager by lazy { NoticeMessageManager.getInstance() }

    // State to trigger UI recomposition
    private var messageUpdateTrigger by mutableStateOf(0)

    /**
     * The update argument is ignored, so every callback reloads the whole visible list, whatever
     * it carries.
     */
    private val updateListener = OnMessageUpdateListener { _ ->
        // Bump the trigger on the main thread
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            // The new value always differs from the old one, so the remember key in
            // SetComposeContent changes and the list is fetched again.
            messageUpdateTrigger++
        }
    }

    /**
     * Logs the comment-click label for every message type first, marks the message read, then
     * parses its content as JSON and opens the screen or service that matches message.type(); the
     * follow, like and podcast-comment branches log a second event of their own.
     */
    fun handleNoticeItemClick(context: Context, activity: Activity?, message: ChatMessage) {
        UMAnalyticsHelper.onEvent(
          if (BaseApp.isParentBuild()) {
              "podcast_comment_servicer"
          } else {
              "podcast_comment_customer"
          }, "点击评论提醒"
        )

        // The read mark comes before the null and parse checks, so a row whose content is null or
        // not valid JSON still turns read and is still logged.
        mManager.markAsRead(message)
        val content = message.content()
        content ?: return
        try {
            val contentJson = JSONObject(content)
            // Types not listed fall into the empty else branch and get only the first event and
            // the read mark.
            when (message.type()) {
                ChatMessageType.kGeneralComment -> {
                    // optInt and optLong return 0 when the key is missing, so a message without
                    // "commenttype" or "bussid" gets the type for 0 and topic id 0.
                    val commentType =
                      Comment.CommentType.fromValue(contentJson.optInt("commenttype"))
                    val bussId = contentJson.optLong("bussid")
                    // Only the topic comment type opens anything; every other comment type stops
                    // after the read mark.
                    if (commentType == Comment.CommentType.kTopic) {
                        val providerTopic: RendaVelProvider? =
                          ARouter.getInstance().build("/topic/service/data").navigation() as? RendaVelProvider
                        val param = Bundle()
                        param.putLong("topicId", bussId)
                        // The provider lookup may return null or a non-provider, and then the safe
                        // call skips startService.
                        providerTopic?.startService(context as Activity, param)
                    }
                }
                ChatMessageType.kFollowMessage -> {
                    UMAnalyticsHelper.onEvent(
                      if (BaseApp.isParentBuild()) {
                          "podcast_comment_servicer"
                      } else {
                          "podcast_comment_customer"
                      }, "点击关注提醒"
                    )

                    val profileService = ARouter.getInstance().build("/app_common/service/profile")
                      .navigation() as? ProfileService
                    // Only uid and cate come from the content; the three strings between them are
                    // passed empty.
                    profileService?.openProfile(
                      context, MemberInfo(contentJson.optLong("uid"),
                      "",
                      "",
                      "",
                      contentJson.optInt("cate"))
                    )
                }
                ChatMessageType.kCourseComment -> {
                    // A null activity opens nothing here, because openUrl needs the activity.
                    activity?.let { RouterConstants.openUrl(it, "/course/record") }
                }
                ChatMessageType.kProgramComment -> {
                    activity?.let { RouterConstants.openUrl(it, "/program/${contentJson.opt("lid")}") }
                }
                ChatMessageType.kDirectBroadcastingComment -> {
                    // "lid" may hold a number or a numeric string; either becomes text, then a
                    // Long, so 123 or "123" both give 123L, and a missing key gives 0L through the
                    // elvis fallback.
                    val postCard: Postcard = ARouter.getInstance()
                      .build("/livecast/directbroadcasting/detail")
                      .withLong("room_id", (contentJson.opt("lid") ?: 0L).toString().toLong())
                      .withLong("refer_id", 0)
                    postCard.navigation()
                }
                ChatMessageType.kNoteCommentMessage -> {
                    // The new-task flag lets the route start even when the navigation call is not
                    // made from an Activity.
                    val postCard: Postcard = ARouter.getInstance()
                      .build("/note/activity/detail")
                      .withLong("note_id", (contentJson.opt("lid") ?: 0L).toString().toLong())
                      .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    postCard.navigation()
                }
                // Likes and podcast comments share one route; the podcast id comes from "lid" in
                // the same way as the room and note ids above.
                ChatMessageType.kLikeMessage, ChatMessageType.kPodcastCommentMessage -> {
                    val param = Param()
                    param.put("podcastId",
                      (contentJson.opt("lid") ?: 0L).toString().toLong())
                    if (activity != null) {
                        RouterConstants.openUrl(
                          activity,
                          "/moments/podcast/detail",
                          param
                        )
                    }

                    // Logged even when the activity is null and nothing opened; the label depends
                    // on the type: podcast comments get the comment label and likes get the like
                    // label.
                    UMAnalyticsHelper.onEvent(
                      if (BaseApp.isParentBuild()) {
                          "podcast_comment_servicer"
                      } else {
                          "podcast_comment_customer"
                      }, if (message.type() == ChatMessageType.kPodcastCommentMessage) {
                        "点击评论提醒"
                    } else {
                        "点击赞提醒"
                    }
                    )
                }
                else -> {}
            }
        } catch (e: JSONException) {
            // Only errors from JSON parsing are caught; the print is all that happens, and the
            // read mark from earlier stays.
            e.printStackTrace()
        }
    }

    /**
     * Builds the screen: a navigation bar above a pull-to-refresh, load-more list of
     * NoticeMessageItem rows.
     */
    @Composable
    override fun SetComposeContent() {
        val context = LocalContext.current
        // Null when the composition's context is not an Activity; the dialog then never shows, and
        // routes that need an activity do nothing.
        val activity = context as? Activity
        val refreshState = rememberSmartSwipeRefreshState()

        // Reading the state here subscribes this composable, so each listener callback recomposes
        // it.
        val updateTrigger = messageUpdateTrigger
        // The list is fetched again only when the trigger changes. toList fixes a copy of that
        // moment's contents, so the rows stay as they are until the next callback.
        val messages = remember(updateTrigger) {
            (mManager.getVisibleMessages() as List<ChatMessage?>).toList()
        }

        GlobalTheme {
            Column(
              modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.w)),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start
            ) {
                NavigationBar(
                  title = stringResource(R.string.z0),
                  titleColor = colorResource(id = R.color.d),
                  titleSize = 20.sp,
                  showBack = true,
                  backgroundColor = colorResource(id = R.color.w)
                ) {
                    // Only a callback value of 0 closes the screen; the bar ignores every other
                    // value.
                    if (it == 0) {
                        finish()
                    }
                }

                // Read on each recomposition, so load-more is hidden once the manager reports no
                // more. loadMore itself does not touch the trigger, so new rows appear only after
                // the manager fires the listener.
                val hasMoreData = mManager.hasMoreMessages()

                // Pull-to-refresh does not reload anything: it shows a confirm dialog, and only a
                // confirm marks every message read.
                SmartSwipeRefresh(
                  onRefresh = {
                      if (null != activity) {
                          // The dialog runs apart from the refresh state; cancelling it just
                          // closes it.
                          SDAlertDlg.showDlg(
                            getString(R.string.r0),
                            activity,
                            SDAlertDlg.SDDialogCustomListener { isOK ->
                                if (isOK) {
                                    mManager.markAllAsRead()
                                }
                            }
                          ).setConfirmText(getString(R.string.y0))
                      }

                      // Finish refresh after delay
                      android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                          // The header always stops after 500 ms, whether or not the dialog was
                          // confirmed.
                          refreshState.finishRefresh()
                      }, 500)
                  },
                  onLoadMore = {
                      // Load more messages
                      mManager.loadMore()
                      refreshState.finishLoadMore()
                  },
                  state = refreshState,
                  isNeedRefresh = true,
                  isNeedLoadMore = hasMoreData,
                  modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.w))
                    .weight(1f),
                  headerIndicator = {
                      RotateFishIndicator(
                        flag = refreshState.refreshFlag
                      )
                  }
                ) {
                    LazyColumn(
                      modifier = Modifier.fillMaxSize(),
                      verticalArrangement = Arrangement.spacedBy(0.dp)
                    ) {
                        // Skip null entries
                        val validMessages = messages.filterNotNull()

                        // Null entries were dropped above. The divider shows on every row but the
                        // last: with three rows, indices 0 and 1 get one and index 2 does not.
                        items(validMessages) { message ->
                            val showDivider = validMessages.indexOf(message) < validMessages.size - 1

                            // A tap on the avatar opens the sender's profile from peerInfo(); a
                            // tap elsewhere on the row goes through the same dispatch as
                            // handleNoticeItemClick.
                            NoticeMessageItem(
                              message = message,
                              showDivider = showDivider,
                              onAvatarClick = {
                                  // Avatar click handling
                                  val profileService = ARouter.getInstance()
                                    .build("/app_common/service/profile")
                                    .navigation() as? ProfileService
                                  profileService?.openProfile(context, message.peerInfo())
                              },
                              onItemClick = {
                                  // Item click handling
                                  handleNoticeItemClick(context, activity, message)
                              }
                            )
                        }
                    }
                }

            }
        }
    }

    /**
     * Logs the page-entry event and returns true.
     */
    override fun initData(): Boolean {
        UMAnalyticsHelper.onEvent(
          if (BaseApp.isParentBuild()) {
              "podcast_comment_servicer"
          } else {
              "podcast_comment_customer"
          }, "页面进入"
        )

        return true
    }

    /**
     * The listener is added only after the base onCreate has run, and onDestroy removes it, so
     * callbacks stop once the activity is gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NoticeMessageManager.getInstance().addListener(updateListener)

        intent?.let {
            // A missing extra gives null, and then no unread count is reset.
            val chatInfo = it.getSerializableExtra("chat_info") as ChatInfo?
            chatInfo?.let { chatInfo1 ->
                ChatManager.instance().resetUnreadMessageCount(chatInfo1)
            }
        }
    }



    /**
     * The listener is removed before the base onDestroy; the visible count is then reset, so the
     * next visit starts from the manager's starting window.
     */
    override fun onDestroy() {
        NoticeMessageManager.getInstance().removeListener(updateListener)
        // Reset visible count when leaving the page
        NoticeMessageManager.getInstance().resetVisibleCount()
        // Called last, after the manager cleanup above.
        super.onDestroy()
    }

}

/**
 * Draws one row of fixed height: a round avatar, the name with one line of content below it, the
 * time on the right, and an optional divider under the row.
 */
@Composable
private fun NoticeMessageItem(
    message: ChatMessage,
    showDivider: Boolean,
    onAvatarClick: () -> Unit,
    onItemClick: () -> Unit
) {
    // Shows the "content" field of the message JSON. Null content, bad JSON or any other error
    // gives an empty line instead of breaking the row.
    val content = try {
        message.content()?.let { JSONObject(it).optString("content") } ?: ""
    } catch (_: Throwable) {
        ""
    }
    // Read rows use one muted colour for name and time, while unread rows use separate colours for
    // each.
    val nameColor = if (message.isMessageReadLocally()) {
        colorResource(id = R.color.g)
    } else {
        colorResource(id = R.color.f)
    }
    val timeColor = if (message.isMessageReadLocally()) {
        colorResource(id = R.color.g)
    } else {
        colorResource(id = R.color.e)
    }

    // Row height comes from a dimension resource, so the name and content lines must fit inside
    // it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.r))
            .background(colorResource(id = R.color.w)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Clickable with no indication, so a tap shows no ripple. The interaction source is
        // remembered so it lasts across recompositions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onItemClick
                )
                .padding(horizontal = dimensionResource(id = R.dimen.d)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null avatar URL becomes an empty model. The avatar has its own clickable, which
            // takes the tap, so a tap on it opens the profile and not the row handler.
            AsyncImage(
                model = message.peerInfo().avatarUrl() ?: "",
                contentDescription = "avatar",
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.l))
                    .clip(CircleShape)
                    .clickable { onAvatarClick() },
                placeholder = painterResource(id = R.mipmap.b),
                error = painterResource(id = R.mipmap.b),
                contentScale = ContentScale.Crop
            )
            // The weight lets the name and content fill the width between the avatar and the time
            // and cut off with an ellipsis.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimensionResource(id = R.dimen.a)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = message.peerInfo().showName() ?: "",
                    color = nameColor,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = content,
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(id = R.color.g),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Text(
                text = try {
                    // If formatting throws, the time shows empty and the row still draws.
                    TimeUtil.formatDateTime(message.time())
                } catch (_: Throwable) {
                    ""
                },
                modifier = Modifier.padding(start = 5.dp),
                color = timeColor,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The divider sits under the clickable row and inside the fixed height, so it does not
        // make the row taller.
        if (showDivider) {
            Divider(
                modifier = Modifier.padding(start = 68.dp),
                color = colorResource(id = R.color.b),
                thickness = 0.5.dp
            )
        }
    }
}
