/*
 * Builds a two-half tile for a scrolling list: the item's own image on the left and its
 * relatedItem's image on the right, split at a vertical guideline at 50% of the width. init
 * creates every child view in code. It wires them with ConstraintSet objects that are cloned
 * before the children are added and applied once all connections are set. It then loads both
 * images with Picasso and attaches one click listener per half. A video item, judged by mediaType,
 * also gets a 60dp play icon centred over the left image. Tapping the left half reports item to
 * the listener; tapping the right half reports item.relatedItem.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiEntityMedia;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.components.models.INDRoundedCornerTransform;
import com.pelvivia.indiapp.common.components.views.INDImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class INDScrollViewRelatedItem extends INDScrollViewItem {
    //region fields and variables
    protected ConstraintLayout leftView;
    protected INDImageView leftImageView;
    /**
     * Stays null unless the item's mediaType maps to MEDIA_TYPE_VIDEO; it is only ever set inside
     * init.
     */
    protected INDImageView leftPlayIconView;
    /**
     * Vertical guideline at 50% of the width; leftView ends at it and rightView starts at it, so
     * each half gets half the tile, e.g. 540 px each on a 1080 px wide tile.
     */
    protected Guideline centerGuideline;
    protected ConstraintLayout rightView;
    protected INDImageView rightImageView;
    //endregion

    //region constructors
    public INDScrollViewRelatedItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }
    //endregion

    //region protected methods
    @Override
    protected void init() {
        super.init();

        // Cloned from this layout before any new child is added, so the new children get their
        // connections added to it one by one. None of them take effect until the applyTo at the
        // end of init.
        ConstraintSet parentConstraintSet = new ConstraintSet();
        parentConstraintSet.clone(this);

        this.centerGuideline = new Guideline(getContext());
        this.centerGuideline.setId(R.id.scrollview_related_item_guideline);
        ConstraintLayout.LayoutParams centerGuidelineLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        addView(centerGuideline, centerGuidelineLayoutParams);
        // Registers the guideline in the set so the percent below has an entry to act on; 0.5f
        // places it at the middle whatever the tile width.
        parentConstraintSet.create(centerGuideline.getId(), ConstraintSet.VERTICAL);
        parentConstraintSet.setGuidelinePercent(centerGuideline.getId(), 0.5f);


        this.leftView = new ConstraintLayout(getContext());
        this.leftView.setId(R.id.scrollview_related_left_view);
        // Width and height 0 mean match-constraints: the size comes from the four connections
        // below, so the left half spans from the parent's left edge to the guideline and from top
        // to bottom.
        ConstraintLayout.LayoutParams leftViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        addView(this.leftView, leftViewLayoutParams);
        parentConstraintSet.connect(leftView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        parentConstraintSet.connect(leftView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        parentConstraintSet.connect(leftView.getId(), ConstraintSet.RIGHT, centerGuideline.getId(), ConstraintSet.LEFT);
        parentConstraintSet.connect(leftView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);


        // A separate set for the nested layout, because a ConstraintSet only positions direct
        // children of the layout it is applied to.
        ConstraintSet leftViewConstraintSet = new ConstraintSet();
        leftViewConstraintSet.clone(this.leftView);

        leftImageView = new INDImageView(getContext());
        leftImageView.setId(R.id.scrollview_related_left_image);
        ConstraintLayout.LayoutParams leftImageViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        this.leftView.addView(leftImageView, leftImageViewLayoutParams);
        // Pinned to all four sides of leftView with 0 by 0 params, so the image fills the whole
        // left half.
        leftViewConstraintSet.connect(leftImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        leftViewConstraintSet.connect(leftImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        leftViewConstraintSet.connect(leftImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        leftViewConstraintSet.connect(leftImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // A video gets a play icon on top of the left image
        if (item != null && INDApiEntityMedia.getMediaTypeFromString(item.mediaType) == INDApiEntityMedia.MEDIA_TYPE_VIDEO) {
            leftPlayIconView = new INDImageView(getContext());
            leftPlayIconView.setId(R.id.scrollview_related_left_play_icon);
            ConstraintLayout.LayoutParams leftPlayIconViewLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
            );
            // Added after leftImageView so it is drawn above it; the four connections together
            // with the fixed 60dp width and height centre it in the half.
            this.leftView.addView(leftPlayIconView, leftPlayIconViewLayoutParams);
            leftViewConstraintSet.connect(leftPlayIconView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            leftViewConstraintSet.connect(leftPlayIconView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            leftViewConstraintSet.connect(leftPlayIconView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            leftViewConstraintSet.connect(leftPlayIconView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            leftViewConstraintSet.constrainWidth(leftPlayIconView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60));
            leftViewConstraintSet.constrainHeight(leftPlayIconView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60));
            leftPlayIconView.setImageResource(R.drawable.btn_play);
        }
        // Applied only after the optional play icon is connected, so one applyTo covers both
        // children.
        leftViewConstraintSet.applyTo(this.leftView);


        this.rightView = new ConstraintLayout(getContext());
        this.rightView.setId(R.id.scrollview_related_right_view);
        ConstraintLayout.LayoutParams rightViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        addView(this.rightView, rightViewLayoutParams);
        parentConstraintSet.connect(rightView.getId(), ConstraintSet.LEFT, centerGuideline.getId(), ConstraintSet.RIGHT);
        parentConstraintSet.connect(rightView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        parentConstraintSet.connect(rightView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        parentConstraintSet.connect(rightView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);


        // Same pattern as the left half, with only an image and no play icon.
        ConstraintSet rightViewConstraintSet = new ConstraintSet();
        rightViewConstraintSet.clone(this.rightView);

        rightImageView = new INDImageView(getContext());
        rightImageView.setId(R.id.scrollview_related_right_image);
        ConstraintLayout.LayoutParams rightImageViewLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        this.rightView.addView(rightImageView, rightImageViewLayoutParams);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        rightViewConstraintSet.applyTo(this.rightView);

        // Applied last so the guideline, both halves and their connections all exist when the set
        // is applied to this layout.
        parentConstraintSet.applyTo(this);

        if (item != null) {
            int cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), INDConfigurations.getInstance().getCornerRadiusSmall());
            // Both image URLs are sized from half the screen width, matching the half each image
            // fills; for example, a 1080 px wide screen gives imageUrlSize 540.
            int imageUrlSize = (int)(INDApplication.getInstance().getScreenWidth(getResources()) / 2f);
            if (item.imageUrl != null) {
                // imageMode drives both the scale type and which URL form is requested below.
                int imageMode = INDImageUtility.getImageModeFromString(item.imageMode);
                ImageView.ScaleType scaleType = INDImageUtility.getScaleTypeFromImageMode(imageMode);
                leftImageView.setScaleType(scaleType);
                leftImageView.setCornerType(3);
                INDRoundedCornerTransform leftImageTransformation = new INDRoundedCornerTransform(cornerRadius, cornerRadius, 3);

                String leftImageUrl = item.imageUrl;
                // Crop requests a square of imageUrlSize by imageUrlSize. Any other mode passes
                // only the width, with "WIDTH".
                if (imageMode == INDImageUtility.IMAGE_MODE_CROP) {
                    leftImageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, imageUrlSize, imageUrlSize);
                } else {
                    leftImageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, imageUrlSize, "WIDTH");
                }
                // NO_CACHE and NO_STORE make Picasso neither read this image from its memory cache
                // nor write it there.
                Picasso.with(getContext())
                        .load(leftImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(leftImageView);
            }
            // The right image loads only when a related item with an image URL exists; otherwise
            // rightView stays empty and its click listener ignores taps.
            if (item.relatedItem != null && item.relatedItem.imageUrl != null) {
                int imageMode = INDImageUtility.getImageModeFromString(item.relatedItem.imageMode);
                ImageView.ScaleType scaleType = INDImageUtility.getScaleTypeFromImageMode(imageMode);
                rightImageView.setScaleType(scaleType);
                rightImageView.setCornerType(4);
                INDRoundedCornerTransform rightImageTransformation = new INDRoundedCornerTransform(cornerRadius, cornerRadius, 4);

                String rightImageUrl = item.relatedItem.imageUrl;
                if (imageMode == INDImageUtility.IMAGE_MODE_CROP) {
                    rightImageUrl = INDImageUtility.getIndiImageUrl(item.relatedItem.imageUrl, imageUrlSize, imageUrlSize);
                } else {
                    rightImageUrl = INDImageUtility.getIndiImageUrl(item.relatedItem.imageUrl, imageUrlSize, "WIDTH");
                }
                Picasso.with(getContext())
                        .load(rightImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(rightImageView);
            }
        }

        // Listeners are attached even when item is null; each one checks its references at click
        // time instead.
        this.leftView.setOnClickListener(new LeftViewClickListener(this));
        this.rightView.setOnClickListener(new RightViewClickListener(this));
    }

    /**
     * Does nothing; clicks on this tile come from the two listeners set at the end of init.
     */
    @Override
    protected void setClickListeners() {

    }
    //endregion

    //region static event handlers
    static class RightViewClickListener implements OnClickListener {
        /**
         * Weak reference, so the listener does not keep the tile view alive; once the view is
         * collected, taps are ignored.
         */
        private WeakReference<INDScrollViewRelatedItem> itemRef;

        public RightViewClickListener(INDScrollViewRelatedItem item) {
            this.itemRef = new WeakReference<INDScrollViewRelatedItem>(item);
        }

        @Override
        public void onClick(View v) {
            INDScrollViewRelatedItem item = itemRef.get();
            // Reports the related item, not the tile's own item; nothing happens if the view,
            // listener, item or relatedItem is missing.
            if (item != null && item.listener != null && item.item != null && item.item.relatedItem != null) {
                item.listener.onItemSelected(item.item.relatedItem);
            }
        }
    }

    static class LeftViewClickListener implements OnClickListener {
        private WeakReference<INDScrollViewRelatedItem> itemRef;

        public LeftViewClickListener(INDScrollViewRelatedItem item) {
            this.itemRef = new WeakReference<INDScrollViewRelatedItem>(item);
        }

        @Override
        public void onClick(View v) {
            INDScrollViewRelatedItem item = itemRef.get();
            // Only the view and the listener are checked here, and item is passed on as it is.
            if (item != null && item.listener != null) {
                item.listener.onItemSelected(item.item);
            }
        }
    }
    //endregion
}
