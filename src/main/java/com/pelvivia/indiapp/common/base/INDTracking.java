/*
 * Sends analytics events to Segment. The two overloads that take an INDApiTracking turn its JSON
 * properties into a map with INDJsonUtility and pass it to the four-argument track. That method
 * picks a Segment track, identify or screen call from the type. A null context or null event
 * returns without sending anything.
 */
package com.pelvivia.indiapp.common.base;

import android.content.Context;

import com.pelvivia.indiapp.api.models.INDApiTracking;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Map;

public class INDTracking {

    public static final String TRACK = "track";
    public static final String IDENTIFY = "identify";
    public static final String SCREEN = "screen";

    // Segment Event Constants
    public static final String PHOTO_VIEW = "Photo view";
    public static final String VIEW_SECONDS = "View seconds";

    public static void track(Context context, INDApiTracking apiEvent) {

        if (context == null) {
            return;
        }

        if (apiEvent == null) {
            return;
        }

        Map<String, Object> properties = INDJsonUtility.toMap(apiEvent.properties);

        track(context, apiEvent.type, apiEvent.name, properties);
    }

    public static void track(Context context, String targetApp, INDApiTracking apiEvent) {

        if (context == null) {
            return;
        }

        if (apiEvent == null) {
            return;
        }

        Map<String, Object> properties = INDJsonUtility.toMap(apiEvent.properties);

        // targetApp is passed as the type, so an event is sent only when it names one of the three
        // calls.
        track(context, targetApp, apiEvent.name, properties);
    }

    public static void track(Context context, String type, String name, Map<String, Object> properties) {

        if (context == null) {
            return;
        }

        Properties segmentProperties = new Properties();
        segmentProperties.putAll(properties);

        // The type is lowercased before matching, so "Screen" selects the screen call. Any other
        // type falls through and nothing is sent.
        switch(type.toLowerCase()) {
            case TRACK:
                Analytics.with(context).track(name, segmentProperties);
                break;

            case IDENTIFY:
                Traits traits = new Traits();
                traits.putAll(properties);
                // identify uses the name as the user id and the same property map as traits, with
                // no options.
                Analytics.with(context).identify(name, traits, null);
                break;

            case SCREEN:
                Analytics.with(context).screen(name, segmentProperties);
                break;
        }
    }
}
