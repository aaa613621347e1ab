package com.obvalia.course.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One price package of a class course: a number of lessons for a price, in cents, with an optional
 * group-buy price for a group of a given size.
 */
public class ExtendPrice implements Serializable {
    private long priceId;
    private long price;
    private long groupBuyPrice;
    private int groupSize;
    private int lessonCount;
    private String priceText = "";
    private boolean showStrikePrice;
    /** Days the lessons stay valid after buying; 0 for no limit. */
    private int validDays;
    /** Percent of the price paid when bought alone (85 pays 85%). */
    private int discount;
    /** Percent of the price paid in a group buy; 0 when the package has none. */
    private int groupDiscount;

    public ExtendPrice parse(JSONObject json) {
        if (json != null) {
            priceId = json.optLong("id");
            price = json.optLong("price");
            groupBuyPrice = json.optLong("groupprice");
            groupSize = json.optInt("groupsize");
            lessonCount = json.optInt("count");
            priceText = json.optString("pricetext");
            showStrikePrice = json.optBoolean("strike");
            validDays = json.optInt("validdays");
            discount = json.optInt("discount");
            groupDiscount = json.optInt("groupdiscount");
        }
        return this;
    }

    public long getPriceId() {
        return priceId;
    }

    public long getPrice() {
        return price;
    }

    public long getGroupBuyPrice() {
        return groupBuyPrice;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public String getPriceText() {
        return priceText;
    }

    public boolean isShowStrikePrice() {
        return showStrikePrice;
    }

    public int getValidDays() {
        return validDays;
    }

    public int getDiscount() {
        return discount;
    }

    public int getGroupDiscount() {
        return groupDiscount;
    }
}
