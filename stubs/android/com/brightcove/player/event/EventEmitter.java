/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each emitted event to the listeners registered for its type, in registration order.
 */
public class EventEmitter {

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public void on(String type, EventListener listener) {
        List<EventListener> typeListeners = listeners.get(type);
        if (typeListeners == null) {
            typeListeners = new ArrayList<>();
            listeners.put(type, typeListeners);
        }
        typeListeners.add(listener);
    }

    public void emit(Event event) {
        List<EventListener> typeListeners = listeners.get(event.type);
        if (typeListeners != null) {
            for (EventListener listener : new ArrayList<>(typeListeners)) {
                listener.processEvent(event);
            }
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
