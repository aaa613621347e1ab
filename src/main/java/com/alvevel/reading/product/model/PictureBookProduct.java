package com.alvevel.reading.product.model;

import com.alvevel.reading.book.model.PictureBook;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.model.RendaVelLink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reader's product of a picture book (the book read aloud by its author), or the book's official
 * reading: the book, the author, the score and rank of the recording, how many have studied it and
 * whether it is locked for this reader.
 */
public class PictureBookProduct {

    public enum PictureBookLockStatus {
        unlock(0),
        signInLock(1),
        shareLock(2);

        private final int value;

        PictureBookLockStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** An unknown value reads as unlock. */
        public static PictureBookLockStatus fromValue(int value) {
            for (PictureBookLockStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return unlock;
        }
    }

    private long productId;
    private PictureBook book;
    private MemberInfo author = new MemberInfo();
    private int score;
    private int rank;
    private long studyCount;
    private PictureBookLockStatus status = PictureBookLockStatus.unlock;

    public PictureBookProduct parse(JSONObject json) {
        if (json != null) {
            productId = json.optLong("productid");
            JSONObject b = json.optJSONObject("book");
            book = b == null ? null : new PictureBook().parse(b);
            JSONObject a = json.optJSONObject("author");
            author = a == null ? new MemberInfo() : new MemberInfo().parseJson(a);
            score = json.optInt("score");
            rank = json.optInt("rank");
            studyCount = json.optLong("study_count");
            status = PictureBookLockStatus.fromValue(json.optInt("lock_status"));
        }
        return this;
    }

    public long getProcutId() {
        return productId;
    }

    public PictureBook getBook() {
        return book;
    }

    public MemberInfo getAuthor() {
        return author;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public long getStudyCount() {
        return studyCount;
    }

    public PictureBookLockStatus getStatus() {
        return status;
    }

    public void setStatus(PictureBookLockStatus status) {
        this.status = status;
    }

    /**
     * The chat card of this product: the book's title and cover, opening the official reading of
     * the book (official) or this product.
     */
    public RendaVelLink getRendaVelLink(boolean official) {
        JSONObject json = new JSONObject();
        try {
            long bookId = book == null ? 0 : book.getBookId();
            json.put("title", book == null ? "" : book.getTitle());
            json.put("avatar", book == null ? "" : book.getCoverThumb());
            json.put("route", official ? "/picturebook/product_official/" + bookId
                    : "/picturebook/product/" + productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new RendaVelLink().parse(json);
    }
}
