package com.obvalia.network.data.list;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that views show: its items by index, and listeners told when it changed. Subclasses hold
 * the items and call notifyListUpdate after each change.
 */
public abstract class BaseList<T> {

    public interface OnListUpdateListener {
        void onListUpdate();
    }

    private final CopyOnWriteArrayList<OnListUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public abstract int itemCount();

    public abstract T itemAt(int index);

    /**
     * Registering the same listener twice keeps one registration.
     */
    public void registerOnListUpdateListener(OnListUpdateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterOnListUpdateListener(OnListUpdateListener listener) {
        listeners.remove(listener);
    }

    public void notifyListUpdate() {
        for (OnListUpdateListener listener : listeners) {
            listener.onListUpdate();
        }
    }
}
