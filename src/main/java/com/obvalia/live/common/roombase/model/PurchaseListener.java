package com.obvalia.live.common.roombase.model;

/**
 * The purchase state of a paid room: it must be bought before it plays, it was bought, or buying failed.
 */
public interface PurchaseListener {
    void onNeedPurchase();

    void onPurchaseSuccess();

    void onPurchaseError(String msg);
}
