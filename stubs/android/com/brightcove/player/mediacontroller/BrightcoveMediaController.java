/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.mediacontroller;

import android.widget.MediaController;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

/**
 * The platform's play, pause and seek controls for a video view.
 */
public class BrightcoveMediaController extends MediaController {

    public BrightcoveMediaController(BrightcoveExoPlayerVideoView videoView) {
        super(videoView.getContext());
    }
}
