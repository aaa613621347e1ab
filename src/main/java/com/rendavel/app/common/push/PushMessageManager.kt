/*
 * Turns incoming push payloads into notifications, queued dialogs, route jumps or account updates,
 * depending on each payload's numeric type. Alert payloads arrive in onHandleAps, which picks a
 * PendingIntent for the type and posts one notification. Silent data payloads arrive in onMessage,
 * which mostly defers its work to PopupManager callbacks or to the current front activity.
 * registerHandlers has to run before either path gets anything, because it attaches this singleton
 * to PushMessageHandler and hooks direct broadcast group chat messages to the live-cast service.
 */
package com.rendavel.app.common.push

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import cn.weldalor.im.base.PushMessage
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.single.SingleChatInfo
import cn.weldalor.im.picture.PictureMessageContent
import cn.weldalor.im.util.NotificationBuilder
import cn.weldalor.push.distribute.Aps
import cn.weldalor.push.distribute.PushMessageHandler

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.app.common.push.dialog.AutoAppointmentDialog
import com.rendavel.app.common.push.dialog.AutoMoreAppointmentDialog
import com.rendavel.app.common.push.dialog.NewUserShareDlg
import com.rendavel.app.common.push.model.AutoAppointment
import com.rendavel.app.common.push.model.PushNewUserShareBean
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.constants.ActivityType
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.utils.ActivityIntentUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.LiveCastService

import org.json.JSONException
import org.json.JSONObject

/**
 * One singleton serves both handler interfaces, so the constants below are matched against the
 * type argument of both callbacks.
 */
object PushMessageManager
  : PushMessageHandler.MessageHandler2, PushMessageHandler.MessageHandleAps {

  // Key read from the payload to get the route for the share-badge and general-router types.
  private const val ROUTER = "router"

  // In onMessage, a type with no branch does nothing. In onHandleAps, it falls to the default
  // notification.
  private const val TYPE_ACCOUNT_KICK_OUT = 3001
  private const val TYPE_PUSH_DIALOG_STUDY_PLAN = 30012
  private const val TYPE_PUSH_GUIDE_FOLLOW_EMS_CNPL = 30014
  private const val TYPE_PUSH_TEACHER_COURSE = 5500
  private const val TYPE_PUSH_ADVER = 2001
  private const val TYPE_UPDATE_PROFILE = 5013
  private const val TYPE_PUSH_REALENTITY = 7005
  private const val TYPE_PUSH_BOUNTY = 7006
  private const val TYPE_PUSH_CURRI_SHARE_PROC = 30006 //分享获得进度通知
  private const val TYPE_PUSH_OPEN_SHARE_BADGE = 30008
  private const val TYPE_PUSH_GENERAL_ROUTER = 30011 //通用router跳转
  private const val K_TYPE_PUSH_FAVOURITE_MESSAGE = 5001
  private const val K_TYPE_PUSH_FAVOURITE_MESSAGE_ONLINE = 5002
  private const val K_TYPE_PUSH_SCHEDULE_MESSAGE_ONLINE = 5003
  private const val K_TYPE_THREE_HOUR_APPOINTMENT_ORDER = 11002

  private const val K_TYPE_AUTO_APPOINTMENT = 8003
  private const val K_TYPE_OUT_STANDING_PODCAST = 6001

  private const val TYPE_BUY_COURSE_CERTIFICATE = 11003


  // Picks which profile singleton to refresh based on the build flavour. Both the profile-update
  // message and the favourite alert call it.
  private fun updateProfile() {
    if (BaseApp.isParentBuild()) {
      ServerAccountProfile.getInstance().requestProfile()
    } else {
      CustomerAccountProfile.getInstance().requestProfile()
    }
  }


  override fun onHandleAps(type: Int, apsObj: JSONObject?, data: JSONObject?) {

    // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added there.
    // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists take the new extras.
    val flag: Int = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= 31) {
      PendingIntent.FLAG_IMMUTABLE
    } else {
      0
    }

    // Every branch either assigns this or returns early. An early return means no notification is
    // posted for the payload.
    val pendingIntent: PendingIntent?
    val aps = Aps(apsObj)
    when (type) {
      // This alert is only posted while some activity is in front. Otherwise it is dropped.
      K_TYPE_THREE_HOUR_APPOINTMENT_ORDER -> {
        pendingIntent = if (RendaVelBaseActivity.getFrontActivity() != null) {
          ActivityIntentUtil.getPendingIntent(0, ActivityType.kNone, null)
        } else {
          //不显示推送
          return
        }
      }
      K_TYPE_PUSH_SCHEDULE_MESSAGE_ONLINE -> {
        // Standard-release and debug builds open the junior schedule list. All other builds open
        // the teacher list.
        pendingIntent = if (BaseApp.isStandardRelease() || BaseApp.isDebugMode()) {
          var postcard = ARouter.getInstance()
            .build("/junior_appointment/list/junior")
          // completion resolves the route's activity class without navigating. If the path is
          // unknown, the destination is null and the alert is dropped.
          LogisticsCenter.completion(postcard)
          val destination = postcard.destination ?: return
          var intent = Intent(BaseApp.getApplication(), destination)
          // NEW_TASK is needed because the activity is started from the application context, not
          // from an activity.
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.putExtra("ActivityType", ActivityType.MyScheduleActivity.value())

          PendingIntent.getActivity(BaseApp.getApplication(), 0, intent, flag)
        } else {
          var postcard = ARouter.getInstance()
            .build("/teacher_appointment/list/teacher")
          LogisticsCenter.completion(postcard)
          val destination = postcard.destination ?: return
          var intent = Intent(BaseApp.getApplication(), destination)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.putExtra("ActivityType", ActivityType.MyScheduleActivity.value())

          PendingIntent.getActivity(BaseApp.getApplication(), 0, intent, flag)
        }
      }
      K_TYPE_PUSH_FAVOURITE_MESSAGE -> {
        UMAnalyticsHelper.onEvent(
          BaseApp.getApplication(),
          "favourite",
          "学生关注通知展示"
        )
        pendingIntent = ActivityIntentUtil.getPendingIntent(
          0,
          ActivityType.kMyFollowerActivity,
          null
        )
        // Showing this alert also refreshes the account profile as a side effect.
        updateProfile()
      }
      K_TYPE_PUSH_FAVOURITE_MESSAGE_ONLINE -> {
        UMAnalyticsHelper.onEvent(
          BaseApp.getApplication(),
          "servicer_online",
          "老师上线通知展示"
        )
        val bundle = Bundle()
        // If data is null, teacher_id falls back to 0. optLong also yields 0 when the key is
        // missing.
        bundle.putLong("teacher_id", data?.optLong("teacher_id") ?: 0L)
        pendingIntent = ActivityIntentUtil.getPendingIntent(
          0,
          ActivityType.kServicerProfileActivity,
          bundle
        )
      }
      K_TYPE_OUT_STANDING_PODCAST -> {
        val bundle = Bundle()

        // The main activity gets the target as a route extra. For example, lid 42 gives
        // /moments/podcast/detail?podcastId=42.
        bundle.putString("route", "/moments/podcast/detail?podcastId=" + data?.optLong("lid").toString())
        pendingIntent = try {
          val intent = Intent(
            BaseApp.getApplication(),
            Class.forName(BaseAppHelper.getMainActivity())
          )
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.putExtras(bundle)
          PendingIntent.getActivity(BaseApp.getApplication(), 0, intent, flag)
        } catch (e: ClassNotFoundException) {
          e.printStackTrace()
          return
        }
      }

      else -> {
        // Any other alert type still gets a notification, targeted with kNone.
        pendingIntent = ActivityIntentUtil.getPendingIntent(0, ActivityType.kNone, null)
      }
    }
    // Title comes from the app string resource. Body and ticker come from the aps body, and the
    // sound comes from the aps object.
    if (pendingIntent != null) {
      NotificationBuilder(BaseApp.getApplication(), type, false)
        .setSmallIcon(BaseApp.getInstance().appIconResId())
        .setTitle(BaseApp.getApplication().getString(R.string.b))
        .setContent(aps.body)
        .setSound(aps.sound(), false)
        .setContentIntent(pendingIntent)
        .setTicker(aps.body)
        .build()
    }
  }

  // Handles silent data messages. Most branches queue work on PopupManager instead of acting right
  // away.
  @Throws(JSONException::class)
  override fun onMessage(type: Int, data: JSONObject?) {
    when (type) {
      K_TYPE_AUTO_APPOINTMENT -> {
        if (data != null) {
          // An empty list shows nothing. One appointment gets the single dialog, and two or more
          // get the list dialog. Each dialog reports itself finished through dismiss when it
          // closes.
          val list = AutoAppointment.parse(data)
          if (list.isNotEmpty()) {
            PopupManager.instance().push(302) { activity, dismiss ->
              if (list.size == 1) {
                val appointment = list[0]
                AutoAppointmentDialog(activity, appointment) {
                  dismiss.onDismiss()
                }.show()
              } else {
                AutoMoreAppointmentDialog(activity, list) {
                  dismiss.onDismiss()
                }.show()
              }
            }
          }
        }
      }
      TYPE_UPDATE_PROFILE -> {
        updateProfile()
      }
      TYPE_PUSH_TEACHER_COURSE -> {
        if (data != null) {
          // Confirm opens the payload's router. The popup is reported finished only if that open
          // fails or the user chooses the other button. Of the two setIsHideEvent calls, the later
          // one with true is the one in effect.
          PopupManager.instance().push(false, 204) { activity, dismiss ->
            SimpleAlert.Builder(activity)
              .setIsHideEvent(false)
              .setTitle(data.optString("title"))
              .setContent(data.optString("content"))
              .setNegativeTextI("Do it now")
              .setPositiveTextI("OK")
              .setIsHideEvent(true)
              .setOnAlertListener { status ->
                if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                  val router = data.optString("router")
                  val result =
                    RouterConstants.openUrl(activity, router, Param())
                  if (!result.result) {
                    dismiss.onDismiss()
                  }
                } else {
                  dismiss.onDismiss()
                }
              }
              .show()
          }
        }
      }
      // prize_dialog_type is 0 for the real-entity type and 1 for bounty. The whole payload is
      // passed on as a JSON string, opened directly on the front activity without the popup queue.
      TYPE_PUSH_BOUNTY, TYPE_PUSH_REALENTITY -> {
        val parm = Param()
        parm.put("method", "prizeDialog")
        parm.put(
          "prize_dialog_type",
          if (type == TYPE_PUSH_REALENTITY) 0 else 1
        )
        parm.put("prize_dialog_content", data.toString())

        RouterConstants.openUrl(
          RendaVelBaseActivity.getFrontActivity(),
          "/junior_star_coin/my_starcoin/dialog",
          parm
        )
      }
      TYPE_BUY_COURSE_CERTIFICATE -> {
        // A non-empty route is opened when the popup's turn comes. Without one, the img URL is
        // shown in the big-picture viewer instead. Neither callback reports dismissal.
        val router = data!!.optString("route")
        if (!TextUtils.isEmpty(router)) {
          PopupManager.instance().push(302) { activity, _ ->
            RouterConstants.openUrl(activity, router, Param())
          }
        } else {
          PopupManager.instance().push(302) { _, _ ->
            val url = PictureMessageContent().setUrl(data.optString("img")).url()
            val pictures: ArrayList<Picture> = ArrayList()
            pictures.add(Picture(url, false))
            ARouter.getInstance().build("/image_select/activity/show/big")
              .withSerializable("options", ShowBigPictureOption().setPictures(pictures))
              .navigation()
          }
        }
      }
      TYPE_PUSH_DIALOG_STUDY_PLAN -> {
        // When this popup's turn comes, the route is opened 2000 ms later with the payload in the
        // data parameter. If data is null, nothing is opened.
        PopupManager.instance().push(false, 301) { activity, dismiss ->
          Handler().postDelayed({
            data?.let {
              RouterConstants.openUrl(
                activity,
                "/junior_appointment/service/appointment/class",
                Param().apply {
                  put("data", data.toString())
                }
              )
            }
          }, 2000)
        }
      }
      TYPE_PUSH_OPEN_SHARE_BADGE, TYPE_PUSH_GENERAL_ROUTER -> {
        // Acts only if an activity is in front and general-router pushes are enabled. Otherwise
        // the message is dropped.
        RendaVelBaseActivity.getFrontActivity()?.apply {
          if (RouterConstants.enableGeneralRouterPush) {
            val router = data!!.optString(ROUTER)
            RouterConstants.openUrl(this, router, Param())
          }
        }
      }
      TYPE_PUSH_GUIDE_FOLLOW_EMS_CNPL -> {
        // Exposure is logged when the popup is shown, and a second event when it is confirmed.
        // setCancelable(false) keeps the dialog from being dismissed by cancelling it. A failed
        // route open ends the popup, as does the other button.
        PopupManager.instance().push(true, 501) { activity, dismiss ->
          UMAnalyticsHelper.onEvent(activity,
            "payment_Bind_WeChat", "payment_Bind_WeChat_pop-up_notification_exposure")
          SimpleAlert.Builder(activity)
            .setTitle(activity.getString(R.string.s0))
            .setContent(activity.getString(R.string.r0))
            .setNegativeTextI(activity.getString(R.string.q0))
            .setIsHideEvent(true)
            .setCancelable(false)
            .setOnAlertListener { status ->
              if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                UMAnalyticsHelper.onEvent(
                  activity, "payment_Bind_WeChat", "payment_Bind_WeChat_pop-up_notification_button")
                val url = RendaVelAppUrlSuffix.kFollowRendaVelWeChat_J.value()
                val result = RouterConstants.openUrl(activity, url)
                if (!result.result) {
                  dismiss.onDismiss()
                }
              } else {
                dismiss.onDismiss()
              }
            }
            .show()
        }
      }
      TYPE_PUSH_CURRI_SHARE_PROC -> {
        // The share-progress dialog uses BaseApp.currentActivity, not getFrontActivity. If that is
        // null, the parsed bean is discarded.
        val newUendUserShareBean = PushNewUserShareBean.parse(data!!)
        val frontActivity = BaseApp.currentActivity
        frontActivity?.apply {
          NewUserShareDlg.show(frontActivity, newUendUserShareBean)
        }
      }
      TYPE_ACCOUNT_KICK_OUT -> {
        if (data != null) {
          // A kick-out payload goes to the account object. A null payload is ignored.
          AccountHelper.getAccount().onKickOut(data)
        }
      }
      TYPE_PUSH_ADVER -> {
        val msg = PushMessage()
        msg.parseJson(data)
        // The payload is parsed into a chat message first, but a notification follows only when
        // pushtype is 3.
        if (data != null && data.optInt("pushtype") == 3) {

          val chatMessage = msg.message
          val notifyInfo =
            data.optJSONObject("notify_info")?.optJSONObject("alert")
          // The title is taken from notify_info.alert.title. If either object is missing, it falls
          // back to the chat message's alert text. An empty title is later replaced by the app
          // string.
          var title: String? = notifyInfo?.optString("title")
          if (title == null) {
            title = chatMessage.alert()
          }

          val chatInfo = SingleChatInfo(BaseApp.getApplication(), chatMessage)

          val largeIcon = data.optString("media")
          var intent: Intent? = null
          try {
            // If the main activity class can't be loaded, the intent stays null and nothing is
            // posted.
            intent = Intent(BaseApp.getApplication(), Class.forName(BaseAppHelper.getMainActivity()))
          } catch (e: ClassNotFoundException) {
            //ignore
          }
          if (intent != null) {
            // CLEAR_TOP makes an existing main activity instance the top of its task, closing any
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            // A message with its own route passes that route along with the server message id and
            // callback parameter. Otherwise the main activity is sent to its default route path.
            if (!TextUtils.isEmpty(chatMessage.route())) {
              bundle.putString("route", chatMessage.route())
              intent.putExtras(bundle)
              intent.putExtra("message_id", chatInfo.serverMsgId())
              intent.putExtra("call_back_param", chatMessage.callbackParam)
            } else {
              bundle.putString("route", BaseAppHelper.getMainRoutePath())
              intent.putExtras(bundle)
            }
            // The chat id converted to Int is passed to the builder and also used as the
            // PendingIntent request code. Different chats therefore get separate PendingIntents,
            // and repeats from the same chat update the extras.
            NotificationBuilder(BaseApp.getApplication(), chatMessage.chatId().toInt(), true)
              .setSmallIcon(BaseApp.getInstance().appNotifyIconResId())
              .setTitle(
                if (TextUtils.isEmpty(title)) {
                  BaseApp.getApplication().getString(R.string.b)
                } else title!!
              )
              .setContent(chatMessage.alert() ?: "")
              .setSound(chatInfo.sound(), false)
              .setContentIntent(
                PendingIntent.getActivity(
                  BaseApp.getApplication(),
                  chatMessage.chatId().toInt(),
                  intent,
                  PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= 31) {
                    PendingIntent.FLAG_IMMUTABLE
                  } else {
                    0
                  }
                )
              )
              .setTicker(chatMessage.alert() ?: "")
              .setLargeIcon(largeIcon)
              .build()
          }
        }
      }
    }
  }

  // Registers the message handler under the name PushMessageManager, registers the aps handler,
  // and registers the broadcast-message listener.
  fun registerHandlers() {
    PushMessageHandler.registerMessageHandler("PushMessageManager", this)
    PushMessageHandler.registerApsHandler(this)
    ChatManager.instance().registerDirectBroadcastGroupMessage(object : ChatManager.DirectBroadcastGroupMessage {
      override fun onDirectBroadcastGroupMessage(message: ChatMessage?) {
        // The live-cast service is looked up by route. If what comes back is not a
        // LiveCastService, the message is ignored.
        ARouter.getInstance()
          .build("/livecast/service/live")
          .navigation().let {
            (it as? LiveCastService)?.handleChatMessage(message!!)
          }
      }
    })
  }

}
