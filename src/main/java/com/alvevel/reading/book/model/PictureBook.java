/*
 * Holds one picture book read from server JSON and writes it back under the same keys, so
 * parse(toJson()) gives back the same values. Orientation travels as its int value. Every field
 * starts from a non-null default, so a missing object or key still leaves a usable book.
 */
package com.alvevel.reading.book.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture book: its id, title, cover, how many pages it has, whether its pages carry text, and
 * whether its pages are shown upright or lying.
 */
public class PictureBook {

    public enum Orientation {
        Vertical(0),
        Horizontal(1);

        private final int value;

        Orientation(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** An unknown value reads as Vertical. */
        public static Orientation fromValue(int value) {
            // A linear scan over the constants by their stored value; for example, 1 gives
            // Horizontal.
            for (Orientation o : values()) {
                if (o.value == value) {
                    return o;
                }
            }
            return Vertical;
        }
    }

    private long bookId;
    private String title = "";
    private String cover = "";
    private String coverThumb = "";
    private int pageCount;
    private boolean hasText;
    private Orientation orientation = Orientation.Vertical;

    public PictureBook parse(JSONObject json) {
        // A null object leaves every field as it was and still returns this, so calls can be
        // chained.
        if (json != null) {
            bookId = json.optLong("bookid");
            title = json.optString("title");
            cover = json.optString("cover");
            // cover is read first on purpose: when "cover_thumb" is absent, the thumbnail falls
            // back to the cover just parsed.
            coverThumb = json.optString("cover_thumb", cover);
            pageCount = json.optInt("page_count");
            hasText = json.optBoolean("has_text");
            // An absent key reads as 0, and so as Vertical.
            orientation = Orientation.fromValue(json.optInt("orientation"));
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookid", bookId);
            json.put("title", title);
            json.put("cover", cover);
            json.put("cover_thumb", coverThumb);
            json.put("page_count", pageCount);
            json.put("has_text", hasText);
            json.put("orientation", orientation.value());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverThumb() {
        return coverThumb;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean hasText() {
        return hasText;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
