package welvilio.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. dispatch() calls every registered listener on the calling thread, in
 * registration order.
 */
public final class EventDispatcher {
    /** Receives every dispatched event; listeners pick the event types they handle. */
    public interface Listener {
        void onEvent(Object event);
    }

    private static final EventDispatcher instance = new EventDispatcher();

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void dispatch(Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
