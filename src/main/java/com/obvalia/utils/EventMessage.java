package com.obvalia.utils;

/**
 * The event-bus message under the name some screens use; it is an [Event], so subscribers of
 * either name hear it.
 */
public class EventMessage extends Event {
    public EventMessage(Object type) {
        super(type);
    }

    public EventMessage(Object type, Object data) {
        super(type, data);
    }

    public Object getEventType() {
        return getType();
    }
}
