/*
 * Shows an end-of-class progress dialog built from a JSON config and reports how it was left
 * through the onClose callback. showDialog first checks the "enable" flag. It then turns the
 * "buttons" and "items" arrays into model lists and gets an unshown dialog from
 * showFinishClassProgress. It chains view holders that bind title, coin count, hint layout, two
 * coin animations and up to two buttons, then shows the dialog and plays optional audio. The close
 * view and the buttons dismiss the dialog themselves, then tell the caller what happened through
 * Param keys.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.ResourcesUtils
import cn.obvalia.common.advertise.model.ClassGiftWeeklyButton
import cn.obvalia.common.advertise.model.FinishClassStatusItem
import cn.obvalia.common.advertise.view.FinishClassProgressView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.FinishClassProgressDialogService
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.talk.baseui.ext.play
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil

import org.json.JSONArray
import org.json.JSONObject

/**
 * The ARouter annotation registers this service under this path, so callers can get it by path
 * instead of by class.
 */
@Route(path = "/advertise/service/class/progress")
class FinishClassProgressDialogServiceImpl : FinishClassProgressDialogService {

  /**
   * Builds the dialog without showing it, so showDialog can chain more holders before calling
   * show. Back key and outside touches are both refused, so only the click handlers added in
   * showDialog can close it. The item list goes to the progress view as its step nodes.
   */
  private fun showFinishClassProgress(
    activity: Activity,
    lessonModels: ArrayList<FinishClassStatusItem>
  ): RendaVelDialog {
    return object : RendaVelDialog(activity, R.layout.h) {
      override fun isEnableCloseOnKeyBack(): Boolean {
        return false
      }

      override fun isEnableCloseOnTouchOutside(): Boolean {
        return false
      }
    }
      .addViewHolder(object : ViewHolder<FinishClassProgressView>(R.id.C) {
        override fun onGetView(dialog: RendaVelDialog?, view: FinishClassProgressView) {
          view.setStepNodes(lessonModels)
        }
      })
  }

  /**
   * Nothing to prepare here: showDialog reads everything it needs from its own arguments.
   */
  override fun init(context: Context?) {
  }

  override fun showDialog(
    activity: Activity,
    data: JSONObject,
    onClose: (params: Param) -> Unit
  ) {
    // optBoolean gives false for a missing key, so a config without "enable" shows nothing.
    // onClose then gets "pupop" = false, which tells the caller that no dialog appeared.
    if (!data.optBoolean("enable")) {
      onClose(Param().apply { put("pupop", false) })
      return
    }
    // optString returns "" for a missing key, so the event is only sent when a report value is
    // really present.
    val report = data.optString("report")
    if (!TextUtils.isEmpty(report)) {
      UMAnalyticsHelper.onEvent("EndGuide", report)
    }
    val title = data.optString("title")
    // A missing "coin" becomes 0, and the label then shows "0".
    val coin = data.optInt("coin")
    val coinLottieLarge = data.optString("coinlottielarge")
    val coinLottieSmall = data.optString("coinlottiesmall")
    val buttons = ArrayList<ClassGiftWeeklyButton>()
    val buttonArray: JSONArray? = data.optJSONArray("buttons")

    if (buttonArray != null) {
      if (buttonArray.length() > 0) {
        for (i: Int in 0 until buttonArray.length()) {
          val buttonJson: JSONObject = buttonArray.optJSONObject(i)
          val type = buttonJson.optInt("type")
          val name = buttonJson.optString("name")
          // These defaults apply only when the key is absent. A key that is present but empty
          // stays empty, and the button binder then leaves the layout's own colours.
          var color = buttonJson.optString("textcolour", "#FFFFFF")
          var buttonColor = buttonJson.optString("btncolour", "#32d2ff")
          val route = buttonJson.optString("jumpurl")
          val report = buttonJson.optString("report")
          buttons.add(ClassGiftWeeklyButton(type, name, color, buttonColor, route, report))
        }
      }
    }

    // Items keep their array order. The same list feeds the progress view and the hint-layout
    // check below.
    val itemArray = data.optJSONArray("items")
    val itemModels = ArrayList<FinishClassStatusItem>()

    if (itemArray != null && itemArray.length() > 0) {
      for (i: Int in 0 until itemArray.length()) {
        val itemJson = itemArray.optJSONObject(i)
        val type = itemJson.optInt("type")
        val status = itemJson.optInt("status")
        val cover = itemJson.optString("cover")
        val lottie = itemJson.optString("lottie")
        itemModels.add(FinishClassStatusItem(type, status, cover, lottie))
      }
    }

    showFinishClassProgress(activity, itemModels)
      .addViewHolder(object : ViewHolder<View>(R.id.l) {
        override fun onGetView(dialog: RendaVelDialog?, view: View) {
          view.setOnClickListener {
            dialog?.dismiss(true)
            val closeReport = data.optString("closereport")
            if (!TextUtils.isEmpty(closeReport)) {
              UMAnalyticsHelper.onEvent("EndGuide", closeReport)
            }
            onClose(Param())
          }
        }
      })
      .addViewHolder(object : ViewHolder<TextView>(R.id.W) {
        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
          view.text = coin.toString()
        }
      })
      .addViewHolder(object : ViewHolder<TextView>(R.id.f0) {
        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
          // An empty title hides the view entirely rather than showing a blank line.
          if (TextUtils.isEmpty(title)) {
            view.visibility = View.GONE
          } else {
            view.text = title
          }
        }
      })
      .addViewHolder(object : ViewHolder<ConstraintLayout>(R.id.A) {
        override fun onGetView(dialog: RendaVelDialog?, view: ConstraintLayout) {
          // Each typeNState means 0 when no item has that type, 1 when the item's status is 0, and
          // 2 for any other status. A later item of the same type overwrites an earlier one. For
          // example, items (1,0) and (2,1) give type1=1, type2=2 and type3=0.
          var type1State = 0
          var type2State = 0
          var type3State = 0
          itemModels.forEach {
            when (it.type) {
              1 -> if (it.status == 0) {
                type1State = 1
              } else {
                type1State = 2
              }
              2 -> if (it.status == 0) {
                type2State = 1
              } else {
                type2State = 2
              }
              3 -> if (it.status == 0) {
                type3State = 1
              } else {
                type3State = 2
              }
            }
          }
          // The layout is shown when type 2 has a nonzero status, type 1 has status 0, and type 3
          // is absent or nonzero; the example above passes. The code only ever sets it VISIBLE, so
          // in every other case the layout's own visibility stays.
          if (type2State == 2 && type1State == 1 && type3State != 1) {
            view.visibility = View.VISIBLE
          }
        }
      })
      .addViewHolder(object : ViewHolder<LottieAnimationView>(R.id.L) {
        override fun onGetView(dialog: RendaVelDialog?, view: LottieAnimationView) {
          if (!TextUtils.isEmpty(coinLottieLarge)) {
            // In landscape, width is half the screen height plus a dimension resource and height
            // is the screen width. In portrait, width is half the screen width and height is the
            // screen height. A 1080x2340 portrait screen gives 540x2340.
            var layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
              layoutParams.width = (AndroidPlatformUtil.getScreenHeight(view.context) / 2) +
                      ResourcesUtils.getDimension(activity, R.dimen.d).toInt();
              layoutParams.height = AndroidPlatformUtil.getScreenWidth(view.context)
            } else {
              layoutParams.width = (AndroidPlatformUtil.getScreenWidth(view.context) / 2)
              layoutParams.height = AndroidPlatformUtil.getScreenHeight(view.context)
            }
            view.layoutParams = layoutParams

            view.play(coinLottieLarge)
            view.addAnimatorUpdateListener {
              // Once the animation reports its final fraction the view goes GONE and stops taking
              // up layout space.
              if (it.animatedFraction == 1.0f) {
                view.visibility = View.GONE
              }
            }
          }
        }
      })
      .addViewHolder(object : ViewHolder<LottieAnimationView>(R.id.M) {
        override fun onGetView(dialog: RendaVelDialog?, view: LottieAnimationView) {
          if (!TextUtils.isEmpty(coinLottieSmall)) {
            // The small animation starts 1500 ms after binding, posted on the main looper. When it
            // ends it becomes INVISIBLE, so unlike the large one it keeps its space in the layout.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
              view.play(coinLottieSmall)
              view.addAnimatorUpdateListener {
                if (it.animatedFraction == 1.0f) {
                  view.visibility = View.INVISIBLE
                }
              }

            }, 1500)
          }
        }
      })
      .addViewHolder(object : ViewHolder<TextView>(R.id.b) {
        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
          // The first configured button drives this view, which is hidden when the "buttons" array
          // is missing or empty.
          if (buttons.size > 0) {
            val item: ClassGiftWeeklyButton = buttons[0]
            view.text = item.text
            if (!TextUtils.isEmpty(item.textColor)) {
              // Colours are accepted with or without a leading "#", so "FF0000" becomes "#FF0000".
              // Color.parseColor throws IllegalArgumentException on any text it cannot read.
              if (item.textColor.startsWith(COLOR_SIGN)) {
                view.setTextColor(Color.parseColor(item.textColor))
              } else {
                view.setTextColor(Color.parseColor("$COLOR_SIGN${item.textColor}"))
              }
            }
            // The drawable is tinted and used as the background only when a button colour is set.
            // Otherwise the layout's background stays.
            val buttonDrawable = ResourcesUtils.getDrawable(activity, R.drawable.a)
            if (!TextUtils.isEmpty(item.buttonColor)) {
              if (item.buttonColor.startsWith(COLOR_SIGN)) {
                view.background = BitmapUtil.tintDrawable(buttonDrawable, Color.parseColor(item.buttonColor))
              } else {
                view.background = BitmapUtil.tintDrawable(
                  buttonDrawable,
                  Color.parseColor("$COLOR_SIGN${item.buttonColor}")
                )
              }
            }
            // A click dismisses first, then sends the button's report. Type 1 asks the caller to
            // refresh, type 2 to close, and type 3 opens the route and passes it back as
            // "processed_route". Any other type dismisses without calling onClose.
            view.setOnClickListener {
              dialog?.dismiss(true)
              if (!TextUtils.isEmpty(item.report)) {
                UMAnalyticsHelper.onEvent("EndGuide", item.report!!)
              }
              when (item.type) {
                //刷新
                1 -> {
                  onClose(Param().apply { put("refresh", true) })
                }
                //关闭
                2 -> {
                  onClose(Param().apply { put("close", true) })
                }
                // 直接跳转到其他页面
                3 -> {
                  RouterConstants.openUrl(activity, item.route, Param())
                  onClose(Param().apply { put("processed_route", item.route) })
                }
              }
            }
          } else {
            view.visibility = View.GONE
          }
        }
      })
      .addViewHolder(object : ViewHolder<TextView>(R.id.c) {
        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
          // The second button follows the same rules as the first, using index 1. It is hidden
          // when fewer than two buttons were given.
          if (buttons.size > 1) {
            val item: ClassGiftWeeklyButton = buttons[1]
            view.text = item.text
            if (!TextUtils.isEmpty(item.textColor)) {
              if (item.textColor.startsWith(COLOR_SIGN)) {
                view.setTextColor(Color.parseColor(item.textColor))
              } else {
                view.setTextColor(Color.parseColor("$COLOR_SIGN${item.textColor}"))
              }
            }
            val buttonDrawable = ResourcesUtils.getDrawable(activity, R.drawable.a)
            if (!TextUtils.isEmpty(item.buttonColor)) {
              if (item.buttonColor.startsWith(COLOR_SIGN)) {
                view.background = BitmapUtil.tintDrawable(buttonDrawable, Color.parseColor(item.buttonColor))
              } else {
                view.background = BitmapUtil.tintDrawable(
                  buttonDrawable,
                  Color.parseColor("$COLOR_SIGN${item.buttonColor}")
                )
              }
            }
            view.setOnClickListener {
              dialog?.dismiss(true)
              if (!TextUtils.isEmpty(item.report)) {
                UMAnalyticsHelper.onEvent("EndGuide", item.report!!)
              }
              when (item.type) {
                //刷新
                1 -> {
                  onClose(Param().apply { put("refresh", true) })
                }
                //关闭
                2 -> {
                  onClose(Param().apply { put("close", true) })
                }
                // 直接跳转到其他页面
                3 -> {
                  RouterConstants.openUrl(activity, item.route, Param())
                  onClose(Param().apply { put("processed_route", item.route) })
                }
              }
            }

          } else {
            view.visibility = View.GONE
          }
        }
      })
      .setWindowBackgroundP(0.7f)
      .show()

    // Audio starts right after show() is called and is skipped when the key is absent or empty.
    val audio = data.optString("audio")
    if (!TextUtils.isEmpty(audio)) {
      VoicePlayer.getInstance().play(activity, audio)
    }
  }

  companion object {
    /**
     * The prefix used to turn bare hex colour strings into ones Color.parseColor accepts.
     */
    const val COLOR_SIGN: String = "#"
  }

}
