package com.alvevel.reading.product.model;

/**
 * Event types of the picture-book screens, posted on EventBus (com.obvalia.utils.Event).
 */
public enum EventType {
    kEventPublishSuccess,
    kEventShowDictionaryDlg,
    kEventDismissDictionaryDlg
}
