/*
 * Renders a chat message whose content is a JSON card as an image-and-title bubble, on either the
 * left or the right side of the chat. getViews binds the two widget sets, the long-click setup
 * attaches this item view to both bubble containers, and each update method parses the message
 * content into a RendaVelCard, fills the widgets and installs a click handler. A tap tries the
 * card's route first, then its action, and otherwise opens the in-app web view with the card's
 * share data.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.baselogic.model.Action
import com.obvalia.baselogic.share.RendaVelCard
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import org.json.JSONException
import org.json.JSONObject

class ChatMessageItemViewRendaVelCard(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
  /**
   * All six widget fields are lateinit and are assigned only in getViews, so any method that
   * touches them before getViews runs fails with UninitializedPropertyAccessException.
   */
  private lateinit var llLeftRendaVelCardContainer: LinearLayout
  private lateinit var tvLeftRendaVelCardPrompt: TextView
  private lateinit var tvRightRendaVelCardPrompt: TextView
  private lateinit var ivLeftRendaVelCard: ImageView
  private lateinit var ivRightRendaVelCard: ImageView
  private lateinit var llRightRendaVelCardContainer: LinearLayout
  override fun getLayoutResourceId(): Int = R.layout.t

  override fun getViews(rootView: View) {
    super.getViews(rootView)
    ivLeftRendaVelCard = rootView.findViewById(R.id.Y)
    tvLeftRendaVelCardPrompt = rootView.findViewById(R.id.S1)
    llLeftRendaVelCardContainer = rootView.findViewById(R.id.C0)
    ivRightRendaVelCard = rootView.findViewById(R.id.p0)
    tvRightRendaVelCardPrompt = rootView.findViewById(R.id.r2)
    llRightRendaVelCardContainer = rootView.findViewById(R.id.H0)
  }

  override fun setViewMessageOnLongClickListener() {
    super.setViewMessageOnLongClickListener()
    // Both containers register this item view as their long-click listener, so a long press on the
    // card bubble itself reaches this view's long-click handling.
    llLeftRendaVelCardContainer.setOnLongClickListener(this)
    llRightRendaVelCardContainer.setOnLongClickListener(this)
  }

  override fun updateLeftViews(messageItem: MessageItem) {
    super.updateLeftViews(messageItem)
    // The content is parsed again on every update. If it is not valid JSON, the JSONException is
    // swallowed and the title, image and click listener keep whatever they held before.
    try {
      val card = RendaVelCard().fromJson(JSONObject(messageItem.message.content()))
      tvLeftRendaVelCardPrompt.text = card.title
      ImageLoadUtil.getInstance().displayImage(card.imageUrl, ivLeftRendaVelCard)
      // Tap order: a non-empty route goes to openUrl, and the handler stops only if that reports
      // result true; otherwise a non-null action runs; otherwise the web view opens. Example: with
      // an empty route and a null action, the web view gets the card title and url, the share
      // extras and in_rendavel set to true.
      llLeftRendaVelCardContainer.setOnClickListener {
        if (!TextUtils.isEmpty(card.route)) {
          if (RouterConstants.openUrl(context as Activity, card.route).result) {
            return@setOnClickListener
          }
        }
        if (card.action != null) {
          Action.doAction(context, card.action)
        } else {
          // The card url is passed both as the page url and as share_url, and toJsonShare supplies
          // the serialized card as share_message.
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
    } catch (ignored: JSONException) {
    }
  }

  override fun updateRightViews(messageItem: MessageItem) {
    super.updateRightViews(messageItem)
    // Uses the same parsing, silent JSON fallback and tap order as the left side, applied to the
    // right-side widgets.
    try {
      val card = RendaVelCard().fromJson(JSONObject(messageItem.message.content()))
      tvRightRendaVelCardPrompt.text = card.title
      ImageLoadUtil.getInstance().displayImage(card.imageUrl, ivRightRendaVelCard)
      llRightRendaVelCardContainer.setOnClickListener {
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
    } catch (ignored: JSONException) {
    }
  }
}
