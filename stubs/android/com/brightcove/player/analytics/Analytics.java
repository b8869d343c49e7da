/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.analytics;

/**
 * Holds the account that playback is reported under; the stand-in reports nothing.
 */
public class Analytics {

    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
