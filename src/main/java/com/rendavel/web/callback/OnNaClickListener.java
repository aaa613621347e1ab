package com.rendavel.web.callback;

/**
 * Told when a web page's navigation bar asks to close the page or go back.
 */
public interface OnNaClickListener {
    void onNavClose();

    void onNavBack();
}
