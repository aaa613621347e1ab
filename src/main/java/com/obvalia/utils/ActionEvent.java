package com.obvalia.utils;

/** The event-bus message under the name some screens use; it is an [EventMessage] and so an [Event]. */
public class ActionEvent extends EventMessage {
    public ActionEvent(Object type) {
        super(type);
    }

    public ActionEvent(Object type, Object data) {
        super(type, data);
    }
}
