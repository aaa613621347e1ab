package com.obvalia.live.common.roombase.viewmodel;

import cn.weldalor.im.picture.PictureMessageContent;

/**
 * Result of fetching the room's share picture: its content (null when the server gives no picture),
 * the share url and the share title; or the error text.
 */
public interface OnGetPictureUrl {
    void onSuccess(PictureMessageContent content, String shareUrl, String shareTitle);

    void onFailure(String error);
}
