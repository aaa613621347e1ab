package com.obvalia.live.common.roombase.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.talk.baseservice.span.SpanUtils;

/**
 * A message of the host or an assistant that slides across the live room: the sender's name
 * (coloured by their role) and the text.
 */
public class SlidingMessageView extends FrameLayout {
    private final TextView messageText;

    public SlidingMessageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.livecast_view_sliding_message, this);
        messageText = findViewById(R.id.livecast_sliding_message_text);
    }

    /** An unknown sender shows the text alone. */
    public void setMessage(MemberInfo member, String text, boolean fromAssistant) {
        String name = member != null ? member.displayName() + ": " : "";
        int color = getResources().getColor(fromAssistant ? R.color.livecast_assistant_name : R.color.main_yellow);
        messageText.setText(SpanUtils.setColorSpan(0, name.length(), name + (text == null ? "" : text), color));
    }

    /** The width the message takes on one line, measured now. */
    public int getViewWidth() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return getMeasuredWidth();
    }
}
