package com.obvalia.network.data.list;

import java.util.LinkedHashSet;
import java.util.Set;

/** A list model that screens show: its items, and listeners told when they change. */
public abstract class BaseList<T> {
    /** Hears that the list's items changed. */
    public interface OnListUpdateListener {
        void onListUpdate();
    }

    private final Set<OnListUpdateListener> listUpdateListeners = new LinkedHashSet<>();

    public abstract int itemCount();

    public abstract T itemAt(int index);

    public boolean isEmpty() {
        return itemCount() == 0;
    }

    public void registerOnListUpdateListener(OnListUpdateListener listener) {
        if (listener != null) {
            synchronized (listUpdateListeners) {
                listUpdateListeners.add(listener);
            }
        }
    }

    public void unregisterOnListUpdateListener(OnListUpdateListener listener) {
        synchronized (listUpdateListeners) {
            listUpdateListeners.remove(listener);
        }
    }

    /** Tells every listener, in the order they registered. */
    public void notifyListUpdate() {
        OnListUpdateListener[] copy;
        synchronized (listUpdateListeners) {
            copy = listUpdateListeners.toArray(new OnListUpdateListener[0]);
        }
        for (OnListUpdateListener l : copy) {
            l.onListUpdate();
        }
    }
}
