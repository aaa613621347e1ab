/*
 * Declares picture-book controls keyed by record id: visibility, lock, auto-play, page turning and
 * text. Also declares a callback for when a book url is selected.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface PictureBookCallback {
    void setBookVisible(long recordId, boolean visible);

    void setBookLocked(long recordId, boolean locked);

    void setBookAutoPlay(long recordId, boolean autoPlay);

    void setBookPageTurn(long recordId, boolean next);

    void setBookText(long recordId, String text);

    void onBookSelected(String url);
}
