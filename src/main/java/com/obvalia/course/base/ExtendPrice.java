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

    public ExtendPrice parse(JSONObject json) {
        if (json != null) {
            priceId = json.optLong("id");
            price = json.optLong("price");
            groupBuyPrice = json.optLong("groupprice");
            groupSize = json.optInt("groupsize");
            lessonCount = json.optInt("count");
            priceText = json.optString("pricetext");
            showStrikePrice = json.optBoolean("strike");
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
}
