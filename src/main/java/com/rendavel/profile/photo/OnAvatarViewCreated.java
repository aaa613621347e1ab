package com.rendavel.profile.photo;

import android.view.View;

/**
 * Told when the photo grid has made the tile that shows the member's avatar.
 */
public interface OnAvatarViewCreated {
    void onAvatarViewCreated(View view);
}
