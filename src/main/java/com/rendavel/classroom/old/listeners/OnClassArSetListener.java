package com.rendavel.classroom.old.listeners;

/**
 * Told which AR sticker the room has set (its JSON, empty for none).
 */
public interface OnClassArSetListener {
    void onArSet(String ar);
}
