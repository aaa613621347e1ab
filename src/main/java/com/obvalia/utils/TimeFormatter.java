/*
 * Each method forwards in one line to FormatUtils. For every price name, the double overload
 * differs from the long one only in rounding to whole cents first.
 */
package com.obvalia.utils;

/** Prices (cents), durations (seconds) and text counts, the same rules as FormatUtils. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * 1250 gives "12.5", 5 gives "0.05", and 100000 gives "1000", not "1E+3".
     */
    public static String formatAmount(long cents) {
        return FormatUtils.centsText(cents);
    }

    /**
     * Math.round rounds halves up before formatting: 1249.5 becomes 1250 and is shown as "12.5".
     */
    public static String formatAmount(double cents) {
        return FormatUtils.centsText(Math.round(cents));
    }

    public static String formatMoney(long cents) {
        return FormatUtils.centsText(cents);
    }

    public static String formatMoney(double cents) {
        return FormatUtils.centsText(Math.round(cents));
    }

    public static String formatPrice(long cents) {
        return FormatUtils.centsText(cents);
    }

    public static String formatPrice(double cents) {
        return FormatUtils.centsText(Math.round(cents));
    }

    public static String fromCents(long cents) {
        return FormatUtils.centsText(cents);
    }

    public static String fromCents(double cents) {
        return FormatUtils.centsText(Math.round(cents));
    }

    public static String toYuan(long cents) {
        return FormatUtils.centsText(cents);
    }

    public static String toYuan(double cents) {
        return FormatUtils.centsText(Math.round(cents));
    }

    /**
     * 59 gives "0:59", and 3725 gives "1:02:05" because an hour field appears only from 3600 on.
     */
    public static String formatDuration(long seconds) {
        return FormatUtils.formatDuration(seconds);
    }

    public static String formatSeconds(long seconds) {
        return FormatUtils.formatDuration(seconds);
    }

    /**
     * Counts characters that are not white space rather than words: "ab cd" gives 4.
     */
    public static int countWords(CharSequence text) {
        return FormatUtils.countWords(text);
    }

    public static int count(CharSequence text) {
        return FormatUtils.countWords(text);
    }

    public static int countText(CharSequence text) {
        return FormatUtils.countWords(text);
    }

    /**
     * Unlike countWords, this counts every char, spaces included, and null gives 0.
     */
    public static int getTextLength(CharSequence text) {
        return FormatUtils.getTextLength(text);
    }
}
