/*
 * Turns Android view clicks into calls on a shared Listener, passing along the integer source id
 * fixed when this adapter was built.
 */
package com.rendavel.my.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {

    final Listener listener;

    final int sourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        // The stored id is passed first, so one receiver can tell which source fired.
        listener.onClick2(sourceId, view);
    }

    public interface Listener {
        void onClick2(int sourceId , View view);
    }
}
