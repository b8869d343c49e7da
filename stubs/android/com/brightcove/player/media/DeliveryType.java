/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.media;

public enum DeliveryType {
    HLS,
    MP4
}
