/*
 * Shows a video item as a poster image with a centred play icon that turns into an inline player
 * on tap. init inflates the layout holding the player and hides it. One ConstraintSet then stacks
 * the poster, a 60dp play icon and a transparent tap overlay over it. The first onLayout pass
 * loads the poster, tracking data and a video source; later passes skip that work. The overlay's
 * listener hides the poster, reveals the player and toggles between playVideo and pauseVideo,
 * which also hide or show the play icon; clear removes the player.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.api.models.INDApiVideoSource;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.components.models.INDRoundedCornerTransform;
import com.pelvivia.indiapp.common.components.views.INDImageView;
import com.pelvivia.indiapp.common.components.views.INDVideoPlayerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class INDScrollViewVideoItem extends INDScrollViewItem {
    //region fields and variables
    protected INDImageView posterImageView;
    protected ImageView playIconView; // separate view drawn on top of the poster image
    /**
     * Transparent full-size view added last, so it lies above the poster and play icon and
     * receives the taps that drive playback.
     */
    protected FrameLayout videoOverlayView;
    protected INDVideoPlayerView videoPlayerView;

    /**
     * Set by the overlay listener after each toggle: true after playVideo and false after
     * pauseVideo, so it tracks playback and not only visibility.
     */
    protected boolean isVideoPlayerVisible = false;
    protected boolean isInitialVideoLoadComplete = false; // initial video load occurs onLayout.  it only needs to happen once
    //endregion

    //region constructors
    public INDScrollViewVideoItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }
    //endregion

    //region protected methods
    @Override
    protected void init() {
        super.init();

        inflate(getContext(), R.layout.view_scrollview_video_item, this);

        // Used for the poster view's own corners here; onLayout computes the same value again when
        // it loads the poster.
        int cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), INDConfigurations.getInstance().getCornerRadiusSmall());

        posterImageView = new INDImageView(this.getContext());
        posterImageView.setId(R.id.scrollview_video_poster_image);
        ConstraintLayout.LayoutParams posterImageViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        addView(posterImageView, posterImageViewLayoutParams);
        // The poster always uses fit mode, whatever the item's image mode.
        posterImageView.setScaleType(INDImageUtility.getScaleTypeFromImageMode(INDImageUtility.IMAGE_MODE_FIT));
        posterImageView.setCornerType(0);
        posterImageView.setCornerRadius(cornerRadius);

        playIconView = new ImageView(this.getContext());
        playIconView.setId(R.id.scrollview_video_play_icon);
        // Fixed 60dp square; with all four sides connected below, it sits centred over the poster.
        ConstraintLayout.LayoutParams playIconViewLayoutParams = new ConstraintLayout.LayoutParams(
                INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60),
                INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60)
        );
        addView(playIconView, playIconViewLayoutParams);

        // The player comes from the inflated layout, so it is an earlier child than the poster and
        // lies under it; it stays GONE until the first tap.
        videoPlayerView = (INDVideoPlayerView) findViewById(R.id.scrollview_video_video_player);
        videoPlayerView.setVisibility(GONE);

        videoOverlayView = new FrameLayout(this.getContext());
        videoOverlayView.setBackgroundColor(Color.TRANSPARENT);
        videoOverlayView.setId(R.id.scrollview_video_video_overlay);
        ConstraintLayout.LayoutParams videoOverlayViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // 0 by 0 params with four parent connections make the overlay cover the whole item.
        addView(videoOverlayView, videoOverlayViewLayoutParams);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloned after all three views are added, so the set already holds every child; the
        // connections below pin each new view to all four parent edges.
        constraintSet.clone(this);

        constraintSet.connect(posterImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(posterImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(posterImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(posterImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(playIconView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(playIconView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(playIconView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(playIconView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(videoOverlayView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(videoOverlayView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(videoOverlayView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(videoOverlayView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.applyTo(this);

        playIconView.setImageResource(R.drawable.btn_play);

        videoOverlayView.setOnClickListener(new VideoOverlayClickListener(this));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isInitialVideoLoadComplete) {
            int cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), INDConfigurations.getInstance().getCornerRadiusSmall());
            videoPlayerView.setIsVideoControlsVisible(false);
            if (item != null) {
                // load thumbnail image into poster image view
                if (item.video != null && item.video.poster != null) {
                    // The poster is requested at the full screen width, e.g. 1080 for a 1080 px
                    // wide screen, since it spans the whole item.
                    String url = INDImageUtility.getIndiImageUrl(item.video.poster, INDApplication.getInstance().getScreenWidth(getResources()), "WIDTH", null, "both", true);
                    INDRoundedCornerTransform roundedCornerTransformation = new INDRoundedCornerTransform(cornerRadius, cornerRadius, 0);
                    Picasso.with(getContext())
                            .load(url)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(posterImageView);
                }

                // set video tracking
                if (item.video != null && item.video.tracking != null) {
                    videoPlayerView.setTracking(item.video.tracking);
                }

                //initialize video player
                if (item.video != null && item.video.videoCatalog != null && item.video.videoCatalog.size() > 0) {
                    Map<String, List<INDApiVideoSource>> vids = item.video.videoCatalog;
                    if (vids.containsKey("hls")) {
                        List<INDApiVideoSource> sourceList = vids.get("hls");
                        if (sourceList != null && sourceList.size() > 0) {
                            INDApiVideoSource source = sourceList.get(0);
                            videoPlayerView.setVideo(source.src, source.type);
                        }
                    } else if (vids.containsKey("mp4")) {
                        List<INDApiVideoSource> sourceList = vids.get("mp4");
                        if (sourceList != null && sourceList.size() > 0) {
                            INDApiVideoSource source = sourceList.get(0);
                            videoPlayerView.setVideo(source.src, source.type);
                        }
                    }
                }
            }

            // Set even when item or its video is null, so a later pass never retries the load.
            isInitialVideoLoadComplete = true;
        }

    }

    /**
     * Does nothing; playback taps go through the overlay listener set at the end of init.
     */
    @Override
    protected void setClickListeners() {
    }
    //endregion

    //region public interface
    public void playVideo() {
        // Hides the play icon once playback starts so it no longer covers the video.
        videoPlayerView.play();
        playIconView.setVisibility(GONE);
    }

    public void pauseVideo() {
        // Stops the player and shows the play icon again; the next overlay tap calls playVideo.
        videoPlayerView.stop();
        playIconView.setVisibility(VISIBLE);
    }

    @Override
    public void clear() {
        // The base clear runs first; the player is removed only if the reference found in init is
        // set.
        super.clear();

        if (videoPlayerView != null) videoPlayerView.removeVideoPlayer();
    }
    //endregion

    //region listeners
    static class VideoOverlayClickListener implements OnClickListener {
        /**
         * Weak reference, so the listener does not keep the item view alive; taps after the view
         * is collected do nothing.
         */
        private WeakReference<INDScrollViewVideoItem> itemRef;

        public VideoOverlayClickListener(INDScrollViewVideoItem item) {
            this.itemRef = new WeakReference<INDScrollViewVideoItem>(item);
        }

        @Override
        public void onClick(View v) {
            INDScrollViewVideoItem item = itemRef.get();
            if (item != null) {
                if (item.posterImageView != null && item.posterImageView.getVisibility() == View.VISIBLE) { // hide the poster once the video is used
                    item.posterImageView.setVisibility(View.GONE);
                }
                if (item.videoPlayerView != null && item.videoPlayerView.getVisibility() == View.GONE) { // show the video player
                    item.videoPlayerView.setVisibility(View.VISIBLE);
                }
                if (item.isVideoPlayerVisible) { // toggle between pause or play video
                    item.pauseVideo();
                    item.isVideoPlayerVisible = false;
                } else {
                    item.playVideo();
                    item.isVideoPlayerVisible = true;
                }
            }
        }
    }
    //endregion
}
