package com.obvalia.course.detail.other;

/**
 * Asked by a detail header when the user taps the course pictures: the screen shows its
 * courseware or photos.
 */
public interface OnShowPictures {
    void showPictures();
}
