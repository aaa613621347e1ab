package com.obvalia.utils;

import java.math.BigDecimal;
import java.util.Locale;

/** Text forms of prices (given in cents), durations (seconds) and text lengths. */
public final class FormatUtils {
    private FormatUtils() {
    }

    /** [cents] as yuan with at most two decimals and no trailing zeros: 1250 gives "12.5". */
    static String centsText(long cents) {
        BigDecimal value = BigDecimal.valueOf(cents, 2).stripTrailingZeros();
        return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
    }

    public static String formatPrice(long cents) {
        return centsText(cents);
    }

    public static String formatPrice(double cents) {
        return centsText(Math.round(cents));
    }

    public static String formatMoney(long cents) {
        return centsText(cents);
    }

    public static String formatMoney(double cents) {
        return centsText(Math.round(cents));
    }

    public static String formatAmount(long cents) {
        return centsText(cents);
    }

    public static String formatAmount(double cents) {
        return centsText(Math.round(cents));
    }

    public static String centToYuanString(long cents) {
        return centsText(cents);
    }

    public static String centToYuanString(double cents) {
        return centsText(Math.round(cents));
    }

    public static String centsToAmount(long cents) {
        return centsText(cents);
    }

    public static String centsToAmount(double cents) {
        return centsText(Math.round(cents));
    }

    public static String centsToPrice(long cents) {
        return centsText(cents);
    }

    public static String centsToPrice(double cents) {
        return centsText(Math.round(cents));
    }

    /** A count as the screens show it: the number itself. */
    public static String format(long value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    public static String formatCents(long cents) {
        return centsText(cents);
    }

    public static String formatCents(double cents) {
        return centsText(Math.round(cents));
    }

    /** [seconds] as "m:ss", or "h:mm:ss" from an hour on; negative counts as 0. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        long min = (s % 3600) / 60;
        long sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, min, sec)
                : String.format(Locale.US, "%d:%02d", min, sec);
    }

    public static String formatTime(long seconds) {
        return formatDuration(seconds);
    }

    public static String formatDateTime(String date, String time) {
        return date + " " + time;
    }

    public static String joinDateTime(String date, String time) {
        return formatDateTime(date, time);
    }

    /** An amount in cents as the amount itself (yuan). */
    public static double toAmount(long cents) {
        return cents / 100.0;
    }

    public static int textLength(CharSequence text) {
        return getTextLength(text);
    }

    /** "MM-dd" from a Calendar.MONTH value (0-11) and a day of the month. */
    public static String formatMonthDay(int month, int day) {
        return String.format(Locale.US, "%02d-%02d", month + 1, day);
    }

    /** Characters of [text], each one outside ASCII counting [wideWeight]. */
    public static int calculateLength(CharSequence text, int wideWeight) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : wideWeight;
        }
        return length;
    }

    /** Characters of [text] that are not white space. */
    public static int countWords(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    public static int getTextLength(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
