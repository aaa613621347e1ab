/*
 * Declares a single request to open the PDF selector.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface SelectPdfCallback {
    void openPdfSelector();
}
