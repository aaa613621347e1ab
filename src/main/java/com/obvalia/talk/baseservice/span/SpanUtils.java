/*
 * Builds styled Android text. Each helper copies the input into a new SpannableString or builder,
 * attaches bold, colour, size, image or click spans to a range, and returns the copy. The range
 * helpers share one bounds check and skip styling when it fails, so callers get the text back
 * unstyled instead of an exception. The linkify methods find URLs and phone numbers with Android's
 * Patterns, locate each match in the text, and attach a RendaVelSpan plus a link-coloured
 * ForegroundColorSpan. Clicks go to the caller's listener or, in linkifyWebUrls, to the router's
 * web page.
 */
package com.obvalia.talk.baseservice.span;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.util.ContextUtil;
import cn.cydevex.util.RendaVelClickableSpan;

import com.obvalia.log.Param;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.route.RouterConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Span工具
 */
public class SpanUtils {

    /**
     * Passed back to RendaVelSpanClickListener so one handler can tell URL clicks from phone
     * clicks.
     */
    public enum SpanContentType {
        /**
         * 网址
         */
        URL,

        /**
         * 电话
         */
        PHONE,
    }

    /**
     * 加粗
     * @param start 起点
     * @param len 长度
     * @param original 原文字
     * @return 处理后的文字
     */
    public static SpannableString setBoldSpan(int start, int len, CharSequence original) {
        SpannableString spannableString = new SpannableString(original);
        int end = start + len;
        // start must lie inside the text, and start+len must not pass its end. For example, start
        // 2 and len 3 on a five-character string give end 5 and are styled, while len 4 gives end
        // 6 and the text comes back plain. Because start must be below the length, an empty string
        // is never styled.
        if (start >= 0 && len >= 0 && start < original.length() && end <= original.length()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 设置颜色监听
     * @param start 起点
     * @param len 长度
     * @param original 原文
     * @param color 颜色
     * @param isUnderline 是否有下划线
     * @param onClickListener 点击回调
     */
    public static SpannableString setClickableColorSpan(int start, int len, CharSequence original, int color,
                                                        boolean isUnderline,
                                                        View.OnClickListener onClickListener) {
        SpannableString spannableString = new SpannableString(original);
        int end = start + len;
        if (start >= 0 && len >= 0 && start < original.length() && end <= original.length()) {
            // INCLUSIVE_EXCLUSIVE makes text inserted at the start edge join the clickable range.
            // The colour comes from a separate ForegroundColorSpan over the same range.
            spannableString.setSpan(new RendaVelClickableSpan(onClickListener, isUnderline, 0), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 设置颜色&大小&是否加粗样式
     * @param start 起点
     * @param len 长度
     * @param original 原文
     * @param color 颜色
     * @param size 大小
     * @param isBold 是否加粗
     */
    public static SpannableString setStyledSpan(int start, int len, CharSequence original, int color, int size, int isBold) {
        SpannableString spannableString = new SpannableString(original);
        int end = start + len;
        if (start >= 0 && len >= 0 && start < original.length() && end <= original.length()) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A size of 0 keeps the current text size. Any non-zero size is in pixels, as the
            // one-argument AbsoluteSizeSpan constructor takes it.
            if (size != 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // isBold is a flag as an int: any non-zero value means bold.
            if (isBold != 0) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 设置文字颜色
     * @param start 起点
     * @param len 长度
     * @param original 原文
     * @param color 颜色
     */
    public static SpannableString setColorSpan(int start, int len, CharSequence original, int color) {
        // Passing size 0 makes setColorAndSizeSpan skip its size step, so only the colour is
        // applied.
        return setColorAndSizeSpan(start, len, original, color, 0);
    }
    /**
     * 设置颜色和字体大小
     * @param start 起点
     * @param len 长度
     * @param original 原文
     * @param color 颜色
     * @param size 大小
     */
    public static SpannableString setColorAndSizeSpan(int start, int len, CharSequence original, int color, int size) {
        SpannableString spannableString = new SpannableString(original);
        int end = start + len;
        if (start >= 0 && len >= 0 && start < original.length() && end <= original.length()) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (size != 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 设置图片Span
     * @param context 当前上下文
     * @param text 前文
     * @param start 图片起止位置
     * @param end 图片起止位置
     * @param resId 图片资源ID
     */
    public static SpannableStringBuilder setImageSpan(Context context, String text, int start, int end,
                                                      int resId) {
        // Null or empty text returns an empty builder before the drawable is loaded.
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }

        Drawable drawable = ResourcesUtils.getDrawable(context, resId);
        SpannableStringBuilder spannableStringBuilder;
        // An ImageSpan is drawn in place of the characters it covers. For example, start 0 and end
        // 1 on "x hello" show the image instead of the "x". If the range is out of bounds or no
        // drawable is found, the text comes back as a plain builder.
        if (start < text.length() && end <= text.length() && end >= start && drawable != null) {
            // A drawable has zero-size bounds until they are set, so without this line the image
            // would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenterVerticalImageSpan imageSpan = new CenterVerticalImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder = new SpannableStringBuilder(text);
        }

        return spannableStringBuilder;
    }


    /**
     * 转换成图片的Spanned
     */
    public static Spanned fromHtmlWithImages(Context context, String source, int resId) {
        // Every img tag gets the same resource drawable; the lambda ignores the src argument.
        Html.ImageGetter imageGetter = source1 -> {
            Drawable drawable = ResourcesUtils.getDrawable(context, resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        };

        Spanned spanned = Html.fromHtml(source, imageGetter, null);
        // Spans can be added only when the result is a SpannableStringBuilder; any other Spanned
        // is returned as Html produced it.
        if (spanned instanceof SpannableStringBuilder) {
            int len =  spanned.length();
            ImageSpan[] imageSpans = spanned.getSpans(0, len, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {

                int start = spanned.getSpanStart(imageSpan);
                int end = spanned.getSpanEnd(imageSpan);
                Drawable drawable = imageSpan.getDrawable();
                // Wraps the drawable that Html already loaded in a centred span over the same
                // range.
                CenterVerticalImageSpan centerVerticalImageSpan = new CenterVerticalImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

                ((SpannableStringBuilder)spanned).setSpan(centerVerticalImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return spanned;
    }

    /**
     * 查找信息中的手机号码
     * @param message 传递过来的信息
     * @return 找到的手机号
     */
    private static ArrayList findPhoneNumbers(String message) {
        // Android's PHONE pattern also matches short digit runs such as "123", so each candidate
        // must pass isPhoneNumber before it is kept.
        ArrayList list = new ArrayList();
        Matcher matcher = Patterns.PHONE.matcher(message);
        while (matcher.find()) {
            String phoneNumber = matcher.group();
            if (isPhoneNumber(phoneNumber)) {
                list.add(phoneNumber);
            }
        }
        return list;
    }

    /**
     * 设置文字大小
     * @param start 起点
     * @param len 长度
     * @param original 原文
     * @param size 大小
     */
    public static SpannableString setSizeSpan(int start, int len, CharSequence original, int size) {
        SpannableString spannableString = new SpannableString(original);
        int end = start + len;
        // Here size 0 is part of the guard, so a zero size returns the text unstyled.
        if (start >= 0 && len >= 0 && start < original.length() && end <= original.length() && size != 0) {
            spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 查找信息中的网址
     * @param message 传递过来的信息
     * @return 找到的网址
     */
    private static ArrayList findWebUrls(String message) {
        ArrayList list = new ArrayList();
        // Matches are added in text order. The linkify loops rely on this order when they search
        // forward from the end of the previous match.
        Matcher matcher = Patterns.WEB_URL.matcher(message);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    /**
     * 判断是否是可以识别的电话号码（去掉非数字后长度为7到14位）
     * @param content 电话号码内容
     * @return 是否是可以识别的电话号码
     */
    private static Boolean isPhoneNumber(String content) {
        // Removes every non-digit. For example, "(010) 1234-5678" becomes "01012345678", which has
        // 11 digits and is accepted.
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(content);
        String conStr = matcher.replaceAll("").trim();

        return conStr.length() >= 7 && conStr.length() <= 14;
    }

    /**
     * 生成网址或电话的Spanned
     * @param text 原文
     * @param clickListener 点击回调
     */
    public static SpannableString linkifyUrlsAndPhones(Context context, String text, RendaVelSpan.RendaVelSpanClickListener clickListener) {
        ArrayList webUrls = findWebUrls(text);
        ArrayList phones = findPhoneNumbers(text);
        SpannableString spannableString = new SpannableString(text);
        // URLs are marked first, then phones, and each pass searches from position 0. Digits
        // inside a URL can match as a phone number and receive their own spans, overlapping the
        // URL's spans.
        if (webUrls.size() > 0 || phones.size() > 0) {

            Iterator iterator = webUrls.iterator();
            int begin;
            int searchFrom = 0;
            while (iterator.hasNext()) {
                String url = (String) iterator.next();
                // Searching from the end of the previous match gives repeated strings distinct
                // ranges. For example, "a.com and a.com" gives begin 0, then the search resumes at
                // 5 and finds 10.
                begin = text.indexOf(url, searchFrom);
                searchFrom = begin + url.length();
                spannableString.setSpan(new RendaVelSpan(url, SpanContentType.URL,
                        clickListener), begin, begin + url.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The colour comes from the link_text_color resource, and the RendaVelSpan drawn
                // here has no underline.
                spannableString.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(context,R.color.link_text_color)), begin, begin+url.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            iterator = phones.iterator();
            // Reset so the phone lookups start again from the beginning of the text, independent
            // of where the last URL ended.
            searchFrom = 0;
            while (iterator.hasNext()) {
                String phone = (String) iterator.next();
                begin = text.indexOf(phone, searchFrom);
                searchFrom = begin + phone.length();
                spannableString.setSpan(new RendaVelSpan(phone,
                        SpanContentType.PHONE,
                        clickListener), begin, begin + phone.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(context,R.color.link_text_color)), begin, begin + phone.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * 设置网址的Span
     * @param context 上下文
     * @param text 原文内容
     * @return 带有网址处理的内容
     */
    public static SpannableString linkifyWebUrls(Context context, String text) {
        // Default click handling opens the tapped URL through the router's web page. It uses an
        // empty Param and the Activity that ContextUtil resolves from the context.
        return linkifyUrls(context, text, (widget, contentType, content) -> {
            Param xcProperties = new Param();
            Activity act = ContextUtil.getActivity(context);
            RouterConstants.INSTANCE.openWebPage(act, content, xcProperties);
        });
    }

    /**
     * 设置网址的Span
     * @param context 当前上下文
     * @param text 原文
     * @param clickListener 点击回调
     */
    public static SpannableString linkifyUrls(Context context, String text, RendaVelSpan.RendaVelSpanClickListener clickListener) {
        // This is the same URL pass as in linkifyUrlsAndPhones without the phone step, so only web
        // addresses become clickable.
        ArrayList webUrls = findWebUrls(text);
        SpannableString spannableString = new SpannableString(text);
        if (webUrls.size() > 0) {
            Iterator iterator = webUrls.iterator();
            int begin;
            int searchFrom = 0;
            while (iterator.hasNext()) {
                String url = (String) iterator.next();
                // Each match is located from the end of the previous one, so duplicates receive
                // separate ranges in order.
                begin = text.indexOf(url, searchFrom);
                searchFrom = begin + url.length();
                spannableString.setSpan(new RendaVelSpan(url, SpanContentType.URL,
                        clickListener), begin, begin + url.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(context,R.color.link_text_color)), begin, begin + url.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
