/*
 * Wraps a standard view click so that it calls Listener with the integer position fixed at
 * construction, which lets one Listener tell many views apart.
 */
package com.rendavel.customer.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
  final Listener listener;

  final int position;

  public OnClickListener(Listener listener, int position) {
    this.listener = listener;
    this.position = position;
  }

  @Override
  public void onClick(android.view.View view) {
    listener.onViewClick(position, view);
  }

  public interface Listener {
    void onViewClick(int position, View view);
  }
}
