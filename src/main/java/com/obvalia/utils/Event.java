package com.obvalia.utils;

/**
 * A message posted on the app's event bus: a type (usually an enum constant of the sender) and an
 * optional payload.
 */
public class Event {
    private final Object type;
    private Object data;

    public Event(Object type) {
        this.type = type;
    }

    public Event(Object type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getType() {
        return type;
    }

    public Object type() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", data=" + data + '}';
    }
}
