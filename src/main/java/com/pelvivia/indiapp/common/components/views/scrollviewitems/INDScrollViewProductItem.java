/*
 * Builds a product card entirely in code. When the item has a related item, a vertical guideline
 * splits the card into a left panel for the item and a right panel for the related item. Otherwise
 * a single full-width panel shows a fixed-width image beside title, subtitle and text. init runs
 * from the base constructor: it calls the base init for the background, picks the layout, adds
 * child views, wires them with ConstraintSets, and then sets texts and loads images with Picasso.
 * Taps are handled per panel: the left panel reports the item, the right panel its related item.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import static android.support.constraint.ConstraintSet.BOTTOM;
import static android.support.constraint.ConstraintSet.END;
import static android.support.constraint.ConstraintSet.LEFT;
import static android.support.constraint.ConstraintSet.PARENT_ID;
import static android.support.constraint.ConstraintSet.RIGHT;
import static android.support.constraint.ConstraintSet.START;
import static android.support.constraint.ConstraintSet.TOP;

public class INDScrollViewProductItem extends INDScrollViewItem {

    protected ConstraintLayout leftView;
    protected INDImageView leftImageView;
    protected TextView titleTextView;
    protected TextView subTitleTextView;
    protected Guideline centerGuideline;

    /**
     * Created only in the two-panel layout, as are centerGuideline and rightImageView.
     * playIconView exists only when the related item is a video.
     */
    protected ConstraintLayout rightView;
    protected INDImageView rightImageView;
    protected INDImageView playIconView;

    /**
     * Created only in the single-panel layout.
     */
    protected TextView textTextView;

    /**
     * Read during init to choose between the two-panel and single-panel layouts and to decide
     * whether to add a play icon.
     */
    protected boolean hasProductInfo = true;
    protected boolean hasVideo = false;

    public INDScrollViewProductItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }

    /**
     * Runs from the base constructor, so item is already set. Unlike the prize card it
     * dereferences item straight away, so the item must be non-null.
     */
    public void init() {
        // Sets the rounded background. The setClickListeners it calls is overridden empty below,
        // so no whole-card tap is installed.
        super.init();

        // Any related item switches to the two-panel layout, even one without an image.
        hasProductInfo = item.relatedItem != null;

        // A video is recognised only when the related item names a media type that parses to
        // MEDIA_TYPE_VIDEO. A null media type leaves hasVideo false.
        if(hasProductInfo && item.relatedItem.mediaType != null) {
            if(INDApiEntityMedia.getMediaTypeFromString(item.relatedItem.mediaType) == INDApiEntityMedia.MEDIA_TYPE_VIDEO)
            {
                hasVideo = true;
            }
        }

        // Cloned before the children exist. The connections below address children by id, which is
        // why each child gets an id before any constraint mentions it.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        leftView = new ConstraintLayout(getContext());
        leftView.setId(R.id.scrollview_product_item_left_view);
        // A 0 x 0 size in ConstraintLayout means match constraints, so the panel's real size comes
        // from the connections made below.
        LayoutParams leftViewLayoutParams = new LayoutParams(0,0);
        this.addView(leftView, leftViewLayoutParams);

        leftImageView = new INDImageView(getContext());
        leftImageView.setId(R.id.scrollview_product_item_left_image_view);
        LayoutParams leftImageViewLayoutParams = new LayoutParams(0,0);
        leftView.addView(leftImageView, leftImageViewLayoutParams);

        titleTextView = new TextView(getContext());
        titleTextView.setId(R.id.scrollview_product_item_left_title);
        LayoutParams titleTextViewLayoutParams = new LayoutParams(0,ConstraintSet.WRAP_CONTENT);
        leftView.addView(titleTextView, titleTextViewLayoutParams);
        // Titles are limited to two lines and cut with an ellipsis at the end.
        titleTextView.setMaxLines(2);
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.textGray));
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());

        subTitleTextView = new TextView(getContext());
        subTitleTextView.setId(R.id.scrollview_product_item_left_subtitle);
        // Web addresses in the subtitle become tappable links.
        subTitleTextView.setAutoLinkMask(Linkify.WEB_URLS);
        LayoutParams subTitleTextViewLayoutParams = new LayoutParams(ConstraintSet.WRAP_CONTENT,0);
        leftView.addView(subTitleTextView, subTitleTextViewLayoutParams);

        if(hasProductInfo)
        {
            centerGuideline = new Guideline(getContext());
            centerGuideline.setId(R.id.scrollview_product_item_guideline);
            LayoutParams centerGuidelineLayoutParams = new LayoutParams(ConstraintSet.WRAP_CONTENT,ConstraintSet.WRAP_CONTENT);
            this.addView(centerGuideline, centerGuidelineLayoutParams);

            rightView = new ConstraintLayout(getContext());
            rightView.setId(R.id.scrollview_product_item_right_view);
            LayoutParams rightViewLayoutParams = new LayoutParams(0,0);
            this.addView(rightView, rightViewLayoutParams);

            rightImageView = new INDImageView(getContext());
            rightImageView.setId(R.id.scrollview_product_item_right_image_view);
            LayoutParams rightImageViewLayoutParams = new LayoutParams(0,0);
            rightView.addView(rightImageView, rightImageViewLayoutParams);

            if(hasVideo) {
                playIconView = new INDImageView(getContext());
                playIconView.setId(R.id.scrollview_product_item_right_play_icon);
                LayoutParams playIconLayoutParams = new LayoutParams(0, 0);
                rightView.addView(playIconView, playIconLayoutParams);
            }
            constraintSet.create(centerGuideline.getId(), ConstraintSet.VERTICAL_GUIDELINE);
            // At 0.5 the guideline sits at half the card's width. On a 1000 px card, the left
            // panel spans pixels 0 to 500 and the right panel 500 to 1000.
            constraintSet.setGuidelinePercent(centerGuideline.getId(), 0.5f);

            // A PARENT_ID target attaches the edge to this layout.
            constraintSet.connect(leftView.getId(), TOP, PARENT_ID, TOP);
            constraintSet.connect(leftView.getId(), LEFT, PARENT_ID, LEFT);
            constraintSet.connect(leftView.getId(), RIGHT, centerGuideline.getId(), LEFT);
            constraintSet.connect(leftView.getId(), BOTTOM, PARENT_ID, BOTTOM);

            // Each panel is its own ConstraintLayout, so it needs its own ConstraintSet applied to
            // it. Constraints in the outer set do not reach the panel's children.
            ConstraintSet leftViewConstraintSet = new ConstraintSet();
            leftViewConstraintSet.clone(leftView);

            // Margins passed to connect are raw pixels, not density-independent units, so the 30
            // px inset looks narrower on denser screens.
            leftViewConstraintSet.connect(titleTextView.getId(), TOP, PARENT_ID, TOP,30);
            leftViewConstraintSet.connect(titleTextView.getId(), START, PARENT_ID, START,30);
            leftViewConstraintSet.connect(titleTextView.getId(), END, PARENT_ID, END,30);
            leftViewConstraintSet.connect(subTitleTextView.getId(), TOP, titleTextView.getId(), BOTTOM,2);
            leftViewConstraintSet.connect(subTitleTextView.getId(), START, PARENT_ID, START,30);
            // The image spans the panel's width and fills whatever height is left below the
            // subtitle, stopping 5 px above the panel's bottom.
            leftViewConstraintSet.connect(leftImageView.getId(), TOP, subTitleTextView.getId(), BOTTOM);
            leftViewConstraintSet.connect(leftImageView.getId(), LEFT, PARENT_ID, LEFT);
            leftViewConstraintSet.connect(leftImageView.getId(), RIGHT, PARENT_ID, RIGHT);
            leftViewConstraintSet.connect(leftImageView.getId(), BOTTOM, PARENT_ID, BOTTOM,5);
            leftViewConstraintSet.applyTo(leftView);

            constraintSet.connect(rightView.getId(), TOP, PARENT_ID, TOP);
            constraintSet.connect(rightView.getId(), LEFT, centerGuideline.getId(), RIGHT);
            constraintSet.connect(rightView.getId(), BOTTOM, PARENT_ID, BOTTOM);
            constraintSet.connect(rightView.getId(), RIGHT, PARENT_ID, RIGHT);

            ConstraintSet rightViewConstraintSet = new ConstraintSet();
            rightViewConstraintSet.clone(rightView);
            // The related image fills the whole right panel.
            rightViewConstraintSet.connect(rightImageView.getId(), TOP, PARENT_ID, TOP);
            rightViewConstraintSet.connect(rightImageView.getId(), LEFT, PARENT_ID, LEFT);
            rightViewConstraintSet.connect(rightImageView.getId(), RIGHT, PARENT_ID, RIGHT);
            rightViewConstraintSet.connect(rightImageView.getId(), BOTTOM, PARENT_ID, BOTTOM);

            if(hasVideo) {
                // Pinning all four sides while fixing the width and height to the size derived
                // from 60 centres the play icon over the related image.
                rightViewConstraintSet.connect(playIconView.getId(), TOP, PARENT_ID, TOP);
                rightViewConstraintSet.connect(playIconView.getId(), LEFT, PARENT_ID, LEFT);
                rightViewConstraintSet.connect(playIconView.getId(), RIGHT, PARENT_ID, RIGHT);
                rightViewConstraintSet.connect(playIconView.getId(), BOTTOM, PARENT_ID, BOTTOM);
                rightViewConstraintSet.constrainWidth(playIconView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60));
                rightViewConstraintSet.constrainHeight(playIconView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 60));
            }
            rightViewConstraintSet.applyTo(rightView);
        }
        else{
            // Only this layout has a body text view, placed under the subtitle.
            textTextView = new TextView(getContext());
            textTextView.setId(R.id.scrollview_product_item_left_text);
            textTextView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams textTextViewLayoutParams = new LayoutParams(0,ConstraintSet.WRAP_CONTENT);
            leftView.addView(textTextView, textTextViewLayoutParams);

            constraintSet.connect(leftView.getId(), TOP, PARENT_ID, TOP);
            constraintSet.connect(leftView.getId(), LEFT, PARENT_ID, LEFT);
            // With no guideline, the single panel spans the whole card.
            constraintSet.connect(leftView.getId(), RIGHT, PARENT_ID, RIGHT);
            constraintSet.connect(leftView.getId(), BOTTOM, PARENT_ID, BOTTOM);

            ConstraintSet leftViewConstraintSet = new ConstraintSet();
            leftViewConstraintSet.clone(leftView);

            leftViewConstraintSet.connect(leftImageView.getId(), TOP, PARENT_ID, TOP);
            leftViewConstraintSet.connect(leftImageView.getId(), LEFT, PARENT_ID, LEFT);
            // Here the image is a fixed-width column at the panel's left, and every text view
            // starts 30 px to its right.
            leftViewConstraintSet.constrainWidth(leftImageView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 100));

            leftViewConstraintSet.connect(titleTextView.getId(), TOP, PARENT_ID, TOP,30);
            leftViewConstraintSet.connect(titleTextView.getId(), START, leftImageView.getId(), END,30);
            leftViewConstraintSet.connect(titleTextView.getId(), END, PARENT_ID, END , 30);
            leftViewConstraintSet.connect(subTitleTextView.getId(), TOP, titleTextView.getId(), BOTTOM,2);
            leftViewConstraintSet.connect(subTitleTextView.getId(), START, leftImageView.getId(), END,30);
            leftViewConstraintSet.connect(textTextView.getId(), TOP, subTitleTextView.getId(), BOTTOM,2);
            leftViewConstraintSet.connect(textTextView.getId(), START, leftImageView.getId(), END,30);
            leftViewConstraintSet.connect(textTextView.getId(), END, PARENT_ID, END);

            leftViewConstraintSet.applyTo(leftView);
        }

        // The outer set is applied last, after both panels have applied their own sets, so the
        // panels receive their positions inside this card.
        constraintSet.applyTo(this);

        if (item != null) {
            int cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), INDConfigurations.getInstance().getCornerRadiusSmall());
            // Half the screen width in pixels, truncated: a 1080 px screen gives 540, and 1081 px
            // also gives 540. Both panels use this value for their image requests, whichever
            // layout is built.
            int imageWidth = (int) (INDApplication.getInstance().getScreenWidth(getResources()) / 2.0f);

            if(item.imageUrl!=null) {

                // The imageMode string chooses both the scale type and which form of image request
                // is made below.
                int imageMode = INDImageUtility.getImageModeFromString(item.imageMode);
                ImageView.ScaleType scaletype = INDImageUtility.getScaleTypeFromImageMode(imageMode);
                leftImageView.setScaleType(scaletype);
                // corner type 3: left corners
                leftImageView.setCornerType(3);
                new INDRoundedCornerTransform(cornerRadius, cornerRadius, 3);

                String indiImageUrl = item.imageUrl;
                // Crop requests a square image (540 x 540 in the example above). Any other mode
                // fixes only the width.
                if(imageMode == INDImageUtility.IMAGE_MODE_CROP) {
                    indiImageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, imageWidth, imageWidth);
                }
                else{
                    indiImageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, imageWidth, "WIDTH");
                }
                // NO_CACHE and NO_STORE make Picasso skip its memory cache in both directions for
                // this load.
                Picasso.with(getContext())
                        .load(indiImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .into(leftImageView);
            }
            titleTextView.setText(item.title);
            subTitleTextView.setText(item.subtitle);

            // The else branch fills textTextView, which exists only in the single-panel layout
            // that is built when there is no related item.
            if(hasProductInfo && item.relatedItem != null) {
                if (item.relatedItem.imageUrl != null) {
                    int imageMode = INDImageUtility.getImageModeFromString(item.relatedItem.imageMode);
                    ImageView.ScaleType scaletype = INDImageUtility.getScaleTypeFromImageMode(imageMode);
                    rightImageView.setScaleType(scaletype);
                    // corner type 4: right corners
                    rightImageView.setCornerType(4);
                    new INDRoundedCornerTransform(cornerRadius, cornerRadius, 4);

                    String indiImageUrl = item.relatedItem.imageUrl;
                    if(imageMode == INDImageUtility.IMAGE_MODE_CROP) {
                        indiImageUrl = INDImageUtility.getIndiImageUrl(item.relatedItem.imageUrl, imageWidth, imageWidth);
                    }
                    else{
                        indiImageUrl = INDImageUtility.getIndiImageUrl(item.relatedItem.imageUrl, imageWidth, "WIDTH");
                    }
                    Picasso.with(getContext())
                            .load(indiImageUrl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                            .into(rightImageView);
                    // The play icon image is set only on this path, so a video related item
                    // without an imageUrl keeps an empty play icon view.
                    if (hasVideo) {
                        playIconView.setImageResource(R.drawable.btn_play);
                    }
                }
            }
            else {
                textTextView.setText(item.text);
            }
            // Taps on the left panel report the card's own item.
            leftView.setOnClickListener(new LeftViewClickListener(this));
            // The right panel, when it was built, reports the related item instead.
            if(hasProductInfo && rightView != null) {
                rightView.setOnClickListener(new RightViewClickListener(this));
            }
        }
    }

    /**
     * Empty so the whole card does not also report taps; each panel reports its own item instead.
     */
    @Override
    protected void setClickListeners() { }

    /**
     * Holds the card weakly, like the base listener. A tap is ignored if the card is gone, no
     * listener is set, or there is no related item to report.
     */
    static class RightViewClickListener implements View.OnClickListener {
        private WeakReference<INDScrollViewProductItem> itemRef;

        public RightViewClickListener(INDScrollViewProductItem item) {
            itemRef = new WeakReference<>(item);
        }

        @Override
        public void onClick(View view) {
            INDScrollViewProductItem itemInstance = itemRef.get();
            if (itemInstance != null && itemInstance.listener != null && itemInstance.item != null && itemInstance.item.relatedItem != null) {
                itemInstance.listener.onItemSelected(itemInstance.item.relatedItem);
            }
        }
    }

    /**
     * Same pattern for the left panel, which reports the card's own item and needs only a live
     * card and a listener.
     */
    static class LeftViewClickListener implements View.OnClickListener {
        private WeakReference<INDScrollViewProductItem> itemRef;

        public LeftViewClickListener(INDScrollViewProductItem item) {
            itemRef = new WeakReference<>(item);
        }

        @Override
        public void onClick(View view) {
            INDScrollViewProductItem itemInstance = itemRef.get();
            if (itemInstance != null && itemInstance.listener != null) {
                itemInstance.listener.onItemSelected(itemInstance.item);
            }
        }
    }
}
