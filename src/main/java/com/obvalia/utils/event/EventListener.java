package com.obvalia.utils.event;

/** Marks a class that subscribes to the app's event bus (its onEventMainThread methods get the events). */
public interface EventListener {
}
