/*
 * A clickable span that stores the matched text and its kind, URL or phone, and hands both to one
 * listener when tapped. SpanUtils creates it through the package-private constructor.
 */
package com.obvalia.talk.baseservice.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 自定义点击事件
 */
public class RendaVelSpan extends ClickableSpan {

    public interface RendaVelSpanClickListener {
        /**
         * 点击
         */
        void onClick(View widget, SpanUtils.SpanContentType contentType, String content);
    }

    private String content;
    private RendaVelSpanClickListener clickListener;
    private SpanUtils.SpanContentType contentType;

    private RendaVelSpan() {}

    /**
     * 初始化
     * @param content 内容
     * @param contentType 内容类型
     * @param clickListener 点击回调
     */
    RendaVelSpan(String content, SpanUtils.SpanContentType contentType, RendaVelSpanClickListener clickListener) {
        this();
        this.content = content;
        this.clickListener = clickListener;
        this.contentType = contentType;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener the tap does nothing.
        if (clickListener != null) {
            clickListener.onClick(widget, contentType,content);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // ClickableSpan's default drawing uses the link colour and turns on underlining; only the
        // underline is cleared here.
        ds.setUnderlineText(false);
    }
}
