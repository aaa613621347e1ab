/*
 * Shows a chat message whose content is a JSON object naming a course, with one layout for the
 * left side and one for the right. Each side has a button. Tapping it parses the message content,
 * builds a Course from the "kid" and "ctype" fields, opens the course detail screen with the
 * app-logic channel and the recorded flag set, and then logs an analytics event. The view fields
 * are filled in getViews, so getViews has to run before the long-click or update methods touch
 * them.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.course.base.Course
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import org.json.JSONException
import org.json.JSONObject

class ChatMessageItemViewPrepare(
    context: Context,
    type: Type,
    messageItem: MessageItem
) : ChatMessageItemView(context, type, messageItem) {

  override fun getLayoutResourceId(): Int = R.layout.w

  /**
   * These lateinit fields throw UninitializedPropertyAccessException if they are read before
   * getViews assigns them.
   */
  private lateinit var llLeftPrepareContainer: LinearLayout
  private lateinit var llRightPrepareContainer: LinearLayout
  private lateinit var btnLeftPrepare: Button
  private lateinit var btnRightPrepare: Button

  override fun getViews(rootView: View) {
    super.getViews(rootView)
    llLeftPrepareContainer = rootView.findViewById(R.id.E0)
    btnLeftPrepare = rootView.findViewById(R.id.f)
    llRightPrepareContainer = rootView.findViewById(R.id.J0)
    btnRightPrepare = rootView.findViewById(R.id.i)
  }

  /**
   * Both side containers pass their long presses to this same listener, in addition to whatever
   * the base class registers.
   */
  override fun setViewMessageOnLongClickListener() {
    super.setViewMessageOnLongClickListener()
    llLeftPrepareContainer.setOnLongClickListener(this)
    llRightPrepareContainer.setOnLongClickListener(this)
  }

  override fun updateLeftViews(messageItem: MessageItem) {
    super.updateLeftViews(messageItem)

    // The content is parsed on each tap, not at bind time. A malformed payload is only printed by
    // the catch, and then no screen opens and no event is logged.
    btnLeftPrepare.setOnClickListener {
      try {
        val jsonObject = JSONObject(messageItem.message.content())
        val option = CourseDetailOption().apply {
          channel = Channel.kAppLogic
          isRecorded = true
        }
        // A missing "kid" or "ctype" does not throw, because optLong and optInt return 0. So a
        // course built from 0 values is opened.
        CourseDetailActivity.start(
            context, Course(
            jsonObject.optLong("kid"),
            CourseType.fromValue(jsonObject.optInt("ctype"))
        ), option
        )
        // This runs only after start returns, so a failed parse skips both the navigation and the
        // event.
        UMAnalyticsHelper.onEvent(context, "PreviewPage", "完成预习点击试听")
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }
  }

  override fun updateRightViews(messageItem: MessageItem) {
    super.updateRightViews(messageItem)

    // The right side follows the same flow as the left button, reading the same message content.
    btnRightPrepare.setOnClickListener {
      try {
        val jsonObject = JSONObject(messageItem.message.content())
        val option = CourseDetailOption().apply {
          channel = Channel.kAppLogic
          isRecorded = true
        }
        CourseDetailActivity.start(
            context, Course(
            jsonObject.optLong("kid"),
            CourseType.fromValue(jsonObject.optInt("ctype"))
        ), option
        )
        UMAnalyticsHelper.onEvent(context, "PreviewPage", "完成预习点击试听")
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }
  }
}
