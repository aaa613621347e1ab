/*
 * Turns a view click into a Listener call that also passes the position fixed at construction, so
 * one Listener can tell many items apart.
 */
package cn.obvalia.picture.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final int position;
    final Listener listener;

    public interface Listener {
        void onItemClick(int position, android.view.View view);
    }

    public OnClickListener(Listener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View view) {
        listener.onItemClick(position, view);
    }
}
