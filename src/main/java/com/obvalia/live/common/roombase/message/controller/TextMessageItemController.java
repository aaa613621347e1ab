/*
 * Shows a text or alert message with an optional translation underneath. Alert messages hold JSON
 * whose html field is rendered as HTML, while other text gets clickable web links. A translation
 * fetched from the long-press menu is stored on the message, so later binds show it again until
 * the user hides it. A pre-draw listener keeps the divider between the two texts as wide as the
 * wider of them.
 */
package com.obvalia.live.common.roombase.message.controller;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.live.common.roombase.message.DirectBroadcastingChatMessageList;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.language.Language;
import com.obvalia.talk.baseservice.language.LanguageOperation;
import com.obvalia.talk.baseservice.span.SpanUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageItemController extends DirectBroadcastingMessageItemController {

    private TextView contentText;
    private TextView translatedText;
    private TextView translateStatus;
    private ImageView noteIcon;

    private RelativeLayout translationLayout;

    private View translationDivider;

    /**
     * Built once per controller in initViews. refreshText registers it on the view tree and keeps
     * it in translatedText's tag, so the row's next controller can remove it.
     */
    private ViewTreeObserver.OnPreDrawListener dividerWidthListener;

    TextMessageItemController(Context context, View itemView, DirectBroadcastingChatMessageList.MessageItem chatMessage, long peerId, ArrayList<Long> userIdList, BaseList messageList) {
        super(context, itemView, chatMessage, peerId, userIdList, messageList);
    }

    private void onTranslationResult(HttpTask httpTask) {
        // The progress view goes away either way. Success stores the rs field on the message as
        // its translation; failure hides the translation area.
        translateStatus.setVisibility(View.GONE);
        if (httpTask.result.success) {
            translationLayout.setVisibility(View.VISIBLE);
            message.setTranslation(httpTask.result.data.optString("rs"));
            translatedText.setText(message.translation());
        } else {
            translationLayout.setVisibility(View.GONE);
        }
    }

    private boolean adjustDividerWidth() {
        // contentText uses its laid-out width and the translation its measured one; for example,
        // 300 and 420 give a divider 420 px wide and 1 px high.
        int dividerWidth = Math.max(contentText.getWidth(), translatedText.getMeasuredWidth());
        // Set only when the width changes: a new layout asks for another pass, whose pre-draw
        // would set it again, without end.
        if (translationDivider.getLayoutParams() == null || translationDivider.getLayoutParams().width != dividerWidth) {
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dividerWidth, 1);
            translationDivider.setLayoutParams(layoutParams);
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    private void refreshText() {

        if (message.type() == ChatMessageType.kLiveCastAlert) {
            try {
                JSONObject jsonObject = new JSONObject(message.text());
                String html = jsonObject.optString("html");
                // A JSON parse failure leaves the previous text in place.
                contentText.setText(Html.fromHtml(html));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            contentText.setText(SpanUtils.linkifyWebUrls(context, message.text()));
        }

        if (message.isMessageAlreadyInNotes()) {
            noteIcon.setVisibility(View.VISIBLE);
        } else {
            noteIcon.setVisibility(View.GONE);
        }

        // Each bind of a reused row makes a new controller, so the listener that the row's last
        // controller added (kept in the text's tag) is removed before this one's is added.
        Object previousListener = translatedText.getTag();
        if (previousListener instanceof ViewTreeObserver.OnPreDrawListener) {
            translatedText.getViewTreeObserver().removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) previousListener);
        }
        translatedText.getViewTreeObserver().addOnPreDrawListener(dividerWidthListener);
        translatedText.setTag(dividerWidthListener);
        // An empty or null translation hides the area and clears the text, so a reused row shows
        // no stale translation.
        if (!TextUtils.isEmpty(message.translation())) {
            translationLayout.setVisibility(View.VISIBLE);
            translatedText.setText(message.translation());
        } else {
            translationLayout.setVisibility(View.GONE);
            translatedText.setText(null);
        }
    }

    @Override
    protected void refreshContent() {
        contentLayout.setVisibility(View.VISIBLE);
        refreshText();
    }

    @Override
    protected void addMenuItems(ArrayList<XCEditSheet.Item> items) {
        // The sheet offers hide (3) when a translation is shown, else translate (2), then copy
        // (1). These ids go to onMenuItemSelected, not to the name sheet's handler where 1 means
        // remove.
        if (translationLayout.getVisibility() == View.VISIBLE) {
            items.add(new XCEditSheet.Item(3, context.getString(R.string.Y)));
        } else {
            items.add(new XCEditSheet.Item(2, context.getString(R.string.t0)));
        }
        items.add(new XCEditSheet.Item(1, context.getString(R.string.j)));
    }

    @Override
    protected void initViews() {
        super.initViews();
        translatedText = itemView.findViewById(R.id.g1);
        contentText = itemView.findViewById(R.id.H0);
        translateStatus = itemView.findViewById(R.id.f1);
        noteIcon = itemView.findViewById(R.id.B);
        translationLayout = itemView.findViewById(R.id.D1);

        // The progress view starts hidden and is shown only while a translation request runs.
        translateStatus.setVisibility(View.GONE);
        translationDivider = itemView.findViewById(R.id.g);
        dividerWidthListener = this::adjustDividerWidth;
        contentText.setShadowLayer(1.0f, 0.0f, 2.0f,
                context.getResources().getColor(R.color.b));
        translatedText.setShadowLayer(1.0f, 0.0f, 2.0f,
                context.getResources().getColor(R.color.b));
    }

    @Override
    protected boolean isLongClickEnabled() {
        return true;
    }

    @Override
    protected void onMenuItemSelected(int menuId) {
        if (1 == menuId) {
            // Copies the message text, plus a newline and the translation when one is shown.
            ClipboardUtil.copyText(context, contentText.getText() +
                    (translationLayout.getVisibility() == View.VISIBLE ? ("\n" + translatedText.getText()) : ""));
        } else if (2 == menuId) {
            // Without a chosen language, the settings screen for picking one opens instead and no
            // request is made.
            if (Language.current() == null) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
            } else {
                translateStatus.setVisibility(View.VISIBLE);
                // Translates the displayed text, so for alerts it is the rendered HTML, not the
                // raw JSON.
                LanguageOperation.translate(context, Language.current(), contentText.getText().toString(),
                        this::onTranslationResult);
            }
        } else if (3 == menuId) {
            // Clearing the stored translation keeps it hidden after a rebind too.
            message.setTranslation(null);
            translationLayout.setVisibility(View.GONE);
        } else {
            super.onMenuItemSelected(menuId);
        }
    }

    @Override
    protected  void bindLongClick() {
        super.bindLongClick();
        // The text views take the same listener, so a press on either one opens the row's sheet.
        contentText.setOnLongClickListener(this);
        translatedText.setOnLongClickListener(this);
        // Makes the links added in refreshText respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
