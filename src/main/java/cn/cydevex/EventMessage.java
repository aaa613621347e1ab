package cn.cydevex;

/**
 * A message posted on the event bus: its type (an event enum value) and optional data that the
 * poster sets and the subscribers read.
 */
public class EventMessage {
    private final Object type;
    private Object data;

    public EventMessage(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }

    public Object getEventType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
