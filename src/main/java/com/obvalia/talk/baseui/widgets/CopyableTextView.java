/*
 * Text view whose long press opens an edit sheet with a copy action first, followed by extra
 * labelled actions. Choosing copy logs an analytics event and puts the text on the clipboard, and
 * any other choice goes to OnTagSelectedListener. Non-empty text is passed through
 * SpanUtils.linkifyWebUrls before display, and LinkMovementMethod lets those links take clicks.
 */
package com.obvalia.talk.baseui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.cydevex.ui.widget.XCEditSheet;

import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.span.SpanUtils;

import java.util.ArrayList;

public class CopyableTextView extends AppCompatTextView implements View.OnLongClickListener {
    /**
     * Each entry becomes a sheet action with its id and label, after the copy action.
     */
    private class CopyableItem {
        private int id;
        private String label;

        public String getLabel() {
            return label;
        }

        public int getId() {
            return id;
        }
    }

    private ArrayList<CopyableItem> items = new ArrayList<>();

    public CopyableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CopyableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.item_click_selector);
        setOnLongClickListener(this);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onLongClick(View v) {
        // The sheet needs an Activity. In any other context the long press is left unhandled by
        // returning false.
        if (!(getContext() instanceof Activity)) {
            return false;
        }

        ArrayList<XCEditSheet.Item> actions = new ArrayList<>();
        actions.add(new XCEditSheet.Item(0, getContext().getString(R.string.copy)));
        for (CopyableItem copyableItem : items) {
            actions.add(new XCEditSheet.Item(copyableItem.getId(), copyableItem.getLabel()));
        }

        XCEditSheet.show((Activity) getContext(), null, actions, position -> {
            // Value 0 means copy, and any other value is passed to the listener unchanged.
            if (position == 0) {
                UMAnalyticsHelper.onEvent(getContext(), "Msg_List", "复制消息");
                ClipboardUtil.copyText(getContext(), getText());
            } else {
                if (onTagSelectedListener != null) {
                    onTagSelectedListener.onItemSelected(position);
                }
            }
        });
        // Consumes the long press so no other long-click handling runs.
        return true;
    }

    public interface OnTagSelectedListener {
        void onItemSelected(int tabId);
    }

    private OnTagSelectedListener onTagSelectedListener;

    public void setOnTagSelected(OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    /**
     * 设置文本，非空文本先经过格式化处理
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence txt = text;
        // Null or empty text reaches the parent unchanged.
        if (!TextUtils.isEmpty(text)) {
            txt = SpanUtils.linkifyWebUrls(getContext(), text.toString());
        }

        super.setText(txt, type);
    }
}
