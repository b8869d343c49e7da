/*
 * Wraps a Brightcove ExoPlayer video view that is created on demand, queues a video until the
 * player reports it is ready, and reports viewing progress to tracking. setVideo creates the
 * player if needed, maps the MIME type to a delivery type, and either adds the video at once or
 * stores the URL as pending; play on a pending video sets an autoplay flag instead of starting.
 * initializeVideoView sets the media controller and analytics account and registers three event
 * listeners. The ready listener flushes the pending video and autoplay and sets the tracking
 * interval that throttles the progress listener's "View seconds" events; the completed listener
 * sends a final one. Listeners hold this view through weak references.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiTracking;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDJsonUtility;
import com.pelvivia.indiapp.common.base.INDTracking;

import java.lang.ref.WeakReference;
import java.util.Map;

public class INDVideoPlayerView extends RelativeLayout {

	public static final int DELIVERY_TYPE_HLS = 0;
	public static final int DELIVERY_TYPE_MP4 = 1;

	// Attributes.
	protected BrightcoveExoPlayerVideoView videoView;
	protected ImageView posterImage;
	protected boolean isVideoSet = false;
	/**
	 * Read only in initializeVideoView, so changing it later takes effect only when a new player
	 * is initialized.
	 */
	protected boolean isVideoControlsVisible = true;

	/**
	 * Guards against initializing the same player twice, since both onFinishInflate and onLayout
	 * can trigger it.
	 */
	protected boolean isVideoViewInflated = false;
	/**
	 * Set only by the ready listener and reset by removeVideoPlayer; while false, setVideo defers
	 * the video.
	 */
	protected boolean isVideoReadyToPlay = false;

	protected boolean hasPendingVideoUrl = false;
	protected String delayedVideoUrl;
	protected DeliveryType brightcoveDeliveryType;
	protected boolean isAutoplay = false;

	protected boolean needsToTrackVideoStart = true;
	/**
	 * Playhead value at the last progress event sent, in the units of the player's
	 * playheadPosition property.
	 */
	protected int previousPlayheadPosition = 0;
	/**
	 * Minimum playhead advance between progress events; the ready listener recomputes it and never
	 * lets it drop below 5000.
	 */
	protected int videoTrackingEventInterval = 5000;

	protected INDApiTracking tracking;



	/*
	 * Default Android constructors.
	 */
	public INDVideoPlayerView(Context context) {
		super(context);
		init();
	}

	public INDVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public INDVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public INDVideoPlayerView(Context context, boolean isVideoControlsVisible) {
		super(context);
		this.isVideoControlsVisible = isVideoControlsVisible;
		init();
	}



	public void init() {
		posterImage = new ImageView(getContext());
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// videoView is assigned only by addVideoPlayer, so this runs only if a player was added
		// before inflation finished.
		if (videoView != null) {
			// Initialize the Video View.
			initializeVideoView();
			isVideoViewInflated = true;
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Catches players created by addVideoPlayer after inflation: adding the view leads to a
		// layout pass that initializes it once.
		if (videoView != null && !isVideoViewInflated) {
			// Initialize the Video View.
			initializeVideoView();
			isVideoViewInflated = true;
		}
	}

	public void initializeVideoView() {
		if (videoView != null) {
			// Finish initialization of the video view.
			videoView.finishInitialization();

			// Configure the MediaController for the video player depending on whether we show video
			// controls.
			if (this.isVideoControlsVisible) {
				videoView.setMediaController(new BrightcoveMediaController(videoView));
			} else {
				// Casting null selects which setMediaController signature is called.
				videoView.setMediaController((MediaController)null);
			}

			Analytics analytics = videoView.getAnalytics();
			// Set the account ID.
			analytics.setAccount(INDConfigurations.getInstance().getBrightCoveAccountId());

			// Attach listeners on the video view.
			videoView.getEventEmitter().on("readyToPlay", new VideoPlayerReadyToPlayListener(this));
			videoView.getEventEmitter().on("progress",   new VideoPlayerProgressListener(this));
			videoView.getEventEmitter().on("completed",  new VideoPlayerCompletedListener(this));
		}
	}

	public void addVideoPlayer() {
		// Create the video view and add it to the container layout.
		videoView = new BrightcoveExoPlayerVideoView(getContext());
		videoView.setId(R.id.videoplayer_video_view);
		LayoutParams videoViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Initialization is left to the next onLayout pass, which finds a player with
		// isVideoViewInflated still false.
		addView(videoView, videoViewLayoutParams);
	}

	public void removeVideoPlayer() {
		// Remove the video view from the container layout.
		if (videoView != null) {
			// Stops playback and detaches player listeners before the view is removed.
			clear();
			removeView(videoView);
			videoView = null;
			// A new video view from setVideo is set up and readied again.
			isVideoViewInflated = false;
			isVideoReadyToPlay = false;
		}
	}

	public void setTracking(INDApiTracking tracking) {
		this.tracking = tracking;
	}

	/**
	 * contentType must not be null, since switching on a null String throws NullPointerException.
	 */
	public void setVideo(String videoUrl, String contentType) {
		if (videoView == null) {
			addVideoPlayer();
		}

		// Set delivery type.
		switch (contentType) {
			case "application/x-mpegURL":
				brightcoveDeliveryType = DeliveryType.HLS;
				break;
			case "video/mp4":
				brightcoveDeliveryType = DeliveryType.MP4;
				break;
			default:
				// An unknown type also blocks a queued video, because the ready listener needs a
				// non-null delivery type before adding it.
				brightcoveDeliveryType = null;
				break;
		}

		// Check if delivery type is not null and set video if the player is ready.
		if (brightcoveDeliveryType != null && isVideoReadyToPlay) { // Player is ready and delivery type is known.
			Video video = Video.createVideo(videoUrl, brightcoveDeliveryType);
			videoView.add(video);

			isVideoSet = true;
		} else { // Player not ready or delivery type unknown, save it for later.
			// Overwrites any earlier pending URL, so only the latest call is played once the
			// player is ready.
			delayedVideoUrl = videoUrl;
			hasPendingVideoUrl = true;
		}
	}

	/**
	 * If no video is set and none is pending, the call does nothing.
	 */
	public void play() {
		if (isVideoSet && videoView != null) {
			videoView.start();
		} else if (hasPendingVideoUrl) {
			isAutoplay = true;
		}
	}

	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
	}

	public void stop() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	public void setPosterImageUrl(String posterImageUrl) {
		if (posterImage != null) {
		}
	}

	public boolean getIsVideoControlsVisible() {
		return this.isVideoControlsVisible;
	}

	public void setIsVideoControlsVisible(boolean isVideoControlsVisible) {
		this.isVideoControlsVisible = isVideoControlsVisible;
	}

	/**
	 * Resets isVideoSet so play will not start the emptied player; the pending URL and autoplay
	 * flags are left unchanged.
	 */
	public void clear() {
		isVideoSet = false;
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			videoView.clear();
			videoView.removeListeners();
		}
	}



	static class VideoPlayerReadyToPlayListener implements EventListener {
		private WeakReference<INDVideoPlayerView> videoPlayerRef;

		public VideoPlayerReadyToPlayListener(INDVideoPlayerView videoPlayer) {
			videoPlayerRef = new WeakReference<>(videoPlayer);
		}

		@Override
		public void processEvent(Event e) {
			INDVideoPlayerView videoPlayer = videoPlayerRef.get();

			if (videoPlayer != null) {
				// Set video ready flag to true.
				videoPlayer.isVideoReadyToPlay = true;

				// If a video was set while the player wasn't ready, add it now.
				if (videoPlayer.delayedVideoUrl != null && videoPlayer.brightcoveDeliveryType != null && videoPlayer.hasPendingVideoUrl) {
					Video video = Video.createVideo(videoPlayer.delayedVideoUrl, videoPlayer.brightcoveDeliveryType);
					videoPlayer.videoView.add(video);

					videoPlayer.hasPendingVideoUrl = false;
					videoPlayer.isVideoSet = true;

					// If autoplay was previously set, then play the video.
					if (videoPlayer.isAutoplay) {
						videoPlayer.videoView.start();
						// Autoplay is consumed once, so a later ready event does not restart
						// playback by itself.
						videoPlayer.isAutoplay = false;
					}
				}

				// Set tracking event interval.
				try {
					// Example: a duration of 600000 gives 6000; 300000 gives 3000, which is raised
					// to 5000. A missing or non-numeric duration throws and falls back to 5000.
					videoPlayer.videoTrackingEventInterval = Integer.parseInt(e.properties.get("duration").toString()) / 100;
					if (videoPlayer.videoTrackingEventInterval < 5000) {
						videoPlayer.videoTrackingEventInterval = 5000;
					}
				} catch (Exception exception) {
					videoPlayer.videoTrackingEventInterval = 5000;
				}
				// Restarts throttling from zero for the newly readied video.
				videoPlayer.previousPlayheadPosition = 0;

				Log.d(INDVideoPlayerView.class.getSimpleName(), "Ready to play!");
			}
		}
	}

	static class VideoPlayerProgressListener implements EventListener {
		private WeakReference<INDVideoPlayerView> videoPlayerRef;

		public VideoPlayerProgressListener(INDVideoPlayerView videoPlayer) {
			videoPlayerRef = new WeakReference<>(videoPlayer);
		}

		@Override
		public void processEvent(Event e) {
			INDVideoPlayerView videoPlayer = videoPlayerRef.get();

			if (videoPlayer != null) {
				int currentPlayheadPosition = (Integer)e.properties.get("playheadPosition");
				// Example: with an interval of 6000 and previous 0, a playhead of 5900 sends
				// nothing while 6100 sends an event and becomes the new baseline; after a seek
				// backward, nothing is sent until the playhead passes baseline plus interval.
				if (currentPlayheadPosition - videoPlayer.previousPlayheadPosition >= videoPlayer.videoTrackingEventInterval) {
					// Make tracking call.
					if (videoPlayer.tracking != null) {
						// A fresh map per event, so writing "value" leaves the stored tracking
						// properties untouched.
						Map<String, Object> propertiesMap = INDJsonUtility.toMap(videoPlayer.tracking.properties);
						propertiesMap.put("value", Integer.toString(currentPlayheadPosition));
						INDTracking.track(videoPlayer.getContext(), "track", "View seconds", propertiesMap);
					}

					// Updated even when tracking is null, so throttling keeps its baseline.
					videoPlayer.previousPlayheadPosition = currentPlayheadPosition;
				}
			}
		}
	}

	static class VideoPlayerCompletedListener implements EventListener {
		private WeakReference<INDVideoPlayerView> videoPlayerRef;

		public VideoPlayerCompletedListener(INDVideoPlayerView videoPlayer) {
			videoPlayerRef = new WeakReference<>(videoPlayer);
		}

		@Override
		public void processEvent(Event e) {
			INDVideoPlayerView videoPlayer = videoPlayerRef.get();

			if (videoPlayer != null) {
				// Make tracking call.
				if (e.properties.get("playheadPosition") != null && videoPlayer.tracking != null) {
					Map<String, Object> propertiesMap = INDJsonUtility.toMap(videoPlayer.tracking.properties);
					propertiesMap.put("value", e.properties.get("playheadPosition").toString());
					INDTracking.track(videoPlayer.getContext(), "track", "View seconds", propertiesMap);
				}
			}
		}
	}
}
