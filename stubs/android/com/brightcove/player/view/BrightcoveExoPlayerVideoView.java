/*
 * Stand-in for the Brightcove player SDK, which no registry serves: a plain video player on
 * android.widget.VideoView with only the members the app calls.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

/**
 * Plays the added video's URL. Once initialized it emits "readyToPlay"; while playing, "progress"
 * every second; at the end, "completed". Progress and completion carry "playheadPosition" in ms.
 */
public class BrightcoveExoPlayerVideoView extends VideoView {

    private static final int PROGRESS_INTERVAL = 1000;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final Analytics analytics = new Analytics();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                emit("progress", getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    /**
     * Call once the view is in place; "readyToPlay" follows on the main thread, so listeners
     * registered right after still get it.
     */
    public void finishInitialization() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handler.removeCallbacks(progress);
                emit("completed", getCurrentPosition());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventEmitter.emit(new Event("readyToPlay"));
            }
        });
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void add(Video video) {
        setVideoURI(Uri.parse(video.url));
    }

    @Override
    public void start() {
        super.start();
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, PROGRESS_INTERVAL);
    }

    @Override
    public void stopPlayback() {
        handler.removeCallbacks(progress);
        super.stopPlayback();
    }

    /**
     * Forgets the added video.
     */
    public void clear() {
        setVideoURI(null);
    }

    public void removeListeners() {
        eventEmitter.removeAllListeners();
    }

    private void emit(String type, int playheadPosition) {
        Event event = new Event(type);
        event.properties.put("playheadPosition", playheadPosition);
        eventEmitter.emit(event);
    }
}
