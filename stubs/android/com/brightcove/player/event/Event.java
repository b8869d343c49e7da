/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public final String type;
    public final Map<String, Object> properties = new HashMap<>();

    public Event(String type) {
        this.type = type;
    }
}
