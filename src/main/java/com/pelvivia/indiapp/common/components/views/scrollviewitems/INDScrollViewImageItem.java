/*
 * Builds a scroll-view tile for a result-set item in code: an image filling the tile, an info bar
 * along the bottom with the title and an optional points count, and, for items without brand
 * colors, a stroked border drawn over everything. init reads the style, layout and image mode
 * strings from the item, picks overlay and text colors, adds all child views, then lays them out
 * with one ConstraintSet per level, each cloned from and applied to its own layout: the tile, the
 * info bar and the points container. loadImage turns the layout and image mode into a sized URL
 * and loads it with Picasso; it runs from init when there is an image URL and again from the
 * layout, info style and image mode setters. A nested class covers undefined content types.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.base.INDRoundedCornerDrawable;
import com.pelvivia.indiapp.common.components.models.INDAspectRatio;
import com.pelvivia.indiapp.common.components.models.INDRoundedCornerTransform;
import com.pelvivia.indiapp.common.components.views.INDImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class INDScrollViewImageItem extends INDScrollViewItem {
    /**
     * These three are created only when the item has points; otherwise they stay null, and the
     * constraint code skips them through the same check.
     */
    ConstraintLayout pointsContainer;
    TextView pointsLabel;
    ImageView pointsIcon;
    private INDImageView image;
    private TextView title;
    private ConstraintLayout infoContainer;
    /**
     * Exists only for items without brand colors.
     */
    private FrameLayout borderLayout;

    protected int infoStyle;
    protected int imageMode;
    /**
     * Corner radius in pixels, taken from the configured normal radius and used both for the
     * border drawable and in loadImage.
     */
    protected float cornerRadius;

    public INDScrollViewImageItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }

    /**
     * Runs from the superclass constructor, and the item is read without a null check throughout,
     * so this view needs a non-null item. Everything built here follows the item's fields as they
     * are at construction time.
     */
    protected void init() {
        super.init();

        // Each string from the item becomes the int constant that the later branches compare
        // against; layout is the superclass field that loadImage reads.
        this.infoStyle = INDScrollViewItem.getInfoStyleFromString(this.item.infoStyle);
        this.layout = INDScrollViewItem.getLayoutFromString(this.item.layout);
        this.imageMode = INDImageUtility.getImageModeFromString(this.item.imageMode);
        this.cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), INDConfigurations.getInstance().getCornerRadiusNormal());

        int overlayColor;
        // A branded item with an empty highlight string still gets the default; a non-empty string
        // that Color.parseColor cannot read throws IllegalArgumentException.
        if (this.item.hasBrandColors && !this.item.brandHighlightColor.isEmpty()) {
            // brand colors are available. use them
            overlayColor = Color.parseColor(this.item.brandHighlightColor);
        } else {
            // no brand colors available. use defaults
            overlayColor = ContextCompat.getColor(getContext(), R.color.colorDarkGray);
        }

        int titleTextColor;
        if (this.item.hasBrandColors && !this.item.brandHighlightTextColor.isEmpty()) {
            // brand colors are available. use them
            titleTextColor = Color.parseColor(this.item.brandHighlightTextColor);
        } else {
            // no brand colors available. use defaults
            titleTextColor = ContextCompat.getColor(getContext(), R.color.textWhite);
        }

        // Any background style other than SOLID falls back to white text on a semi-transparent
        // overlay
        int backgroundStyle = INDScrollViewItem.getBackgroundStyleFromString(this.item.infoBackgroundStyle);
        // This overrides both colors chosen above, so brand colors take effect only when the
        // background style is SOLID.
        if (backgroundStyle != SOLID) {
            titleTextColor = ContextCompat.getColor(getContext(), R.color.textWhite);
            overlayColor = ContextCompat.getColor(getContext(), R.color.colorDarkGraySemiTransparent);
        }

        image = new INDImageView(this.getContext());
        image.setId(R.id.scrollview_image_image);
        // Zero sizes are match-constraint: the image, info bar and border take their size only
        // from the constraints applied below.
        LayoutParams imageLayoutParams = new LayoutParams(0,0);
        addView(image, imageLayoutParams);

        infoContainer = new ConstraintLayout(this.getContext());
        infoContainer.setId(R.id.scrollview_image_info_container);
        LayoutParams infoContainerLayoutParams = new LayoutParams(0, 0);
        addView(infoContainer, infoContainerLayoutParams);

        // The info bar drawable gets square top corners and 10-unit rounded bottom corners, since
        // the radii array lists x and y for top-left, top-right, bottom-right and bottom-left in
        // that order. Its white fill and black stroke are later recolored by the SRC_IN filter.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(this.getContext(), R.color.colorWhite));
        gd.setStroke(1, ContextCompat.getColor(this.getContext(), R.color.colorBlack));
        gd.setCornerRadii(new float[]{0,0,0,0,INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10),INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10),INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10),INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10)});

        infoContainer.setBackground(gd);

        // Added after the image and info bar, so with the default child drawing order the border
        // draws over both.
        if (!item.hasBrandColors) {
            borderLayout = new FrameLayout(this.getContext());
            borderLayout.setId(R.id.scrollview_image_border_layout);
            LayoutParams borderLayoutParams = new LayoutParams(0, 0);
            addView(borderLayout, borderLayoutParams);

            INDRoundedCornerDrawable borderLayoutDrawable = new INDRoundedCornerDrawable();
            borderLayoutDrawable.setIsStroked(true);
            borderLayoutDrawable.setStrokeColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
            borderLayoutDrawable.setCornerRadius((int)cornerRadius);
            borderLayoutDrawable.setCornerType(0);
            borderLayoutDrawable.setFillAlpha(0);
            borderLayout.setBackground(borderLayoutDrawable);
        }

        // Two horizontal guidelines mark where the info bar may start; which one it uses depends
        // on the info style.
        Guideline guidelineForInfoStyleAppendBottom = new Guideline(getContext());
        guidelineForInfoStyleAppendBottom.setId(R.id.scrollview_image_guideline_append_bottom);
        // Orientation and position come from the ConstraintSet below, not from these params.
        LayoutParams guidelineForInfoStyleAppendBottomLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(guidelineForInfoStyleAppendBottom, guidelineForInfoStyleAppendBottomLayoutParams);

        Guideline guidelineForGenericInfoStyle = new Guideline(getContext());
        guidelineForGenericInfoStyle.setId(R.id.scrollview_image_guideline_append_generic);
        LayoutParams guidelineForGenericInfoStyleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(guidelineForGenericInfoStyle, guidelineForGenericInfoStyleLayoutParams);

        title = new TextView(getContext());
        title.setId(R.id.scrollview_image_item_title);
        LayoutParams titleLayoutParams = new LayoutParams(0, 0);
        // The title is a child of infoContainer, so its constraints belong to the infoContainer
        // set further down, not to constraintSet.
        infoContainer.addView(title, titleLayoutParams);
        title.setTextColor(titleTextColor);

        title.setText(this.item.title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        title.setTextSize(INDConfigurations.getInstance().getTextSizeLarge());

        if (this.item.points != null) {
            pointsContainer = new ConstraintLayout(getContext());
            pointsContainer.setId(R.id.scrollview_image_item_points_container);
            LayoutParams pointsContainerLayoutParams = new LayoutParams(0,0);
            infoContainer.addView(pointsContainer, pointsContainerLayoutParams);

            pointsIcon = new ImageView(getContext());
            pointsIcon.setId(R.id.scrollview_image_points_icon);
            LayoutParams pointsIconLayoutParams = new LayoutParams(0,0);
            pointsContainer.addView(pointsIcon, pointsIconLayoutParams);

            Picasso.with(getContext())
                    .load(R.drawable.ico_buzz_points_flame)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(pointsIcon);

            pointsLabel = new TextView(getContext());
            pointsLabel.setId(R.id.scrollview_image_points_label);
            LayoutParams pointsLabelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pointsContainer.addView(pointsLabel, pointsLabelLayoutParams);

            // The count is shown as plain text in the same color and size as the title.
            pointsLabel.setText(String.valueOf(this.item.points));
            pointsLabel.setTextColor(titleTextColor);
            pointsLabel.setTextSize(INDConfigurations.getInstance().getTextSizeLarge());
            // Right gravity keeps the number at the container's end, with the icon placed to its
            // left further down.
            pointsLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        /*
        Initialize the constraints
         */
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning must follow every addView above, since the set only holds constraints for
        // children present when it is cloned.
        constraintSet.clone(this);

        constraintSet.create(guidelineForInfoStyleAppendBottom.getId(), ConstraintSet.HORIZONTAL_GUIDELINE);
        // On a 500-pixel-tall tile the two guidelines sit at 400 and about 441 pixels, giving an
        // info bar 100 pixels tall for APPEND_BOTTOM_SOLID and about 59 pixels for other styles.
        constraintSet.setGuidelinePercent(guidelineForInfoStyleAppendBottom.getId(), 0.80f);

        constraintSet.create(guidelineForGenericInfoStyle.getId(), ConstraintSet.HORIZONTAL_GUIDELINE);
        constraintSet.setGuidelinePercent(guidelineForGenericInfoStyle.getId(), 0.88282f);

        // The bar is pinned to the bottom and both sides; its top is chosen next.
        constraintSet.connect(infoContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(infoContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(infoContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // A branded image hides the bar entirely and leaves its top unconnected.
        if (item.imageBranded) {
            infoContainer.setVisibility(ConstraintLayout.GONE);
        } else {
            if (infoStyle == APPEND_BOTTOM_SOLID) {
                constraintSet.connect(
                        infoContainer.getId(),
                        ConstraintSet.TOP,
                        guidelineForInfoStyleAppendBottom.getId(),
                        ConstraintSet.TOP);
            } else {
                constraintSet.connect(
                        infoContainer.getId(),
                        ConstraintSet.TOP,
                        guidelineForGenericInfoStyle.getId(),
                        ConstraintSet.TOP);
            }
        }

        if (!item.hasBrandColors) {
            if (borderLayout != null) {
                // The border is stretched over the whole tile.
                constraintSet.connect(borderLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(borderLayout.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(borderLayout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet.connect(borderLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }
        }

        constraintSet.connect(image.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(image.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(image.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // Only APPEND_BOTTOM_SOLID on an unbranded image stops the image at the bar's top edge. In
        // every other case the image runs to the bottom and the bar overlays it.
        if ((infoStyle == APPEND_BOTTOM_SOLID) && !item.imageBranded) {
            constraintSet.connect(image.getId(), ConstraintSet.BOTTOM, infoContainer.getId(), ConstraintSet.TOP);
        } else {
            constraintSet.connect(image.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        // Image Mode
        ImageView.ScaleType scaling = INDImageUtility.getScaleTypeFromImageMode(imageMode);
        image.setScaleType(scaling);


        /////////////////////////////////////////
        // Image
        /////////////////////////////////////////
        constraintSet.applyTo(this);

        // Without an image URL init loads nothing, and the image view stays empty.
        if (item.imageUrl != null) {
            loadImage();
        }

        // For opaque colors DARKEN keeps the darker value of each channel, tinting the tile's
        // background toward overlayColor; this needs the superclass to have given the view a
        // background drawable.
        this.getBackground().setColorFilter(overlayColor, PorterDuff.Mode.DARKEN);
        // SRC_IN keeps the drawable's shape and alpha but paints every drawn pixel in
        // overlayColor, so the white fill and black stroke both become the overlay color.
        infoContainer.getBackground().setColorFilter(overlayColor, PorterDuff.Mode.SRC_IN);

        ConstraintSet infoContainerContstraintSet = new ConstraintSet();
        infoContainerContstraintSet.clone(infoContainer);

        if (this.item.points != null) {
            // Title and points container are connected to each other, forming a horizontal chain
            // whose zero widths are shared 3 to 1. For a 400-pixel bar whose two margins come to
            // 10 pixels each, 380 pixels remain: 285 for the title and 95 for the points.
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.END, pointsContainer.getId(), ConstraintSet.START);
            infoContainerContstraintSet.setMargin(title.getId(), ConstraintSet.START, INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10));
            infoContainerContstraintSet.setHorizontalWeight(title.getId(), 3);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            infoContainerContstraintSet.connect(pointsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            infoContainerContstraintSet.connect(pointsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            infoContainerContstraintSet.connect(pointsContainer.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            infoContainerContstraintSet.connect(pointsContainer.getId(), ConstraintSet.START, title.getId(), ConstraintSet.END);
            infoContainerContstraintSet.setMargin(pointsContainer.getId(), ConstraintSet.END, INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10));
            infoContainerContstraintSet.setHorizontalWeight(pointsContainer.getId(), 1);

            // Inside the points container the label wraps at the right edge, and the icon, fixed
            // at 14 by 16, sits 5 units to its left; the icon has no start constraint, so it is
            // placed by its end alone.
            ConstraintSet pointsContainerConstraintSet = new ConstraintSet();
            pointsContainerConstraintSet.clone(pointsContainer);

            pointsContainerConstraintSet.connect(pointsLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            pointsContainerConstraintSet.connect(pointsLabel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            pointsContainerConstraintSet.connect(pointsLabel.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            pointsContainerConstraintSet.connect(pointsIcon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            pointsContainerConstraintSet.connect(pointsIcon.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            pointsContainerConstraintSet.constrainWidth(pointsIcon.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 14));
            pointsContainerConstraintSet.constrainHeight(pointsIcon.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 16));
            pointsContainerConstraintSet.connect(pointsIcon.getId(), ConstraintSet.END, pointsLabel.getId(), ConstraintSet.START, INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 5));
            pointsContainerConstraintSet.applyTo(pointsContainer);

        } else {
            // Without points the title spans the whole bar and is centered both ways.
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            infoContainerContstraintSet.connect(title.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        infoContainerContstraintSet.applyTo(infoContainer);
    }

    /**
     * Only delegates; measuring is left to ConstraintLayout.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*
    Property Setters & Getters
     */

    /*
    Content
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Sets the layout property for the image item.
     * Also loads the image with the right margins and crops based on the new layout.
     * @param layout
     */
    @Override
    public void setLayout(int layout) {
        super.setLayout(layout);

        loadImage();
    }

    /*
    Style
     */
    public int getInfoStyle() {
        return this.infoStyle;
    }
    /**
     * Only the stored style and the loaded image change; the guideline choice and the image's
     * bottom constraint made in init still follow the old style.
     */
    public void setInfoStyle(int infoStyle) {
        this.infoStyle = infoStyle;

        loadImage();
    }

    /*
    Image Mode
     */
    public int getImageMode() {
        return this.imageMode;
    }

    /**
     * Sets the image mode and also reloads the image into the image view
     * @param imageMode
     */
    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;

        loadImage();
    }

    /**
     * Loads the image into the image view
     * To be called in 2 cases:
     *  1. init
     *  2. when the layout, the info style or the image mode property are set
     */
    protected void loadImage() {
        // Cancel any pending request for this image view.
        Picasso.with(this.getContext()).cancelRequest(image);

        // The corner type follows the same condition that, in init, makes the image end at the
        // info bar's top.
        if ((this.infoStyle == APPEND_BOTTOM_SOLID) && !item.imageBranded) {
            image.setCornerType(1);
            new INDRoundedCornerTransform(this.cornerRadius, this.cornerRadius, 1);
        } else {
            image.setCornerType(0);
            new INDRoundedCornerTransform(this.cornerRadius, this.cornerRadius, 0);
        }

        INDAspectRatio aspectRatio = INDAspectRatio.getAspectRatioFromLayout(this.layout);
        // Portrait, half portrait and four-by-five switch to a square ratio, but only with
        // APPEND_BOTTOM_SOLID.
        if (((layout == PORTRAIT) || (layout == FOUR_BY_FIVE) || (layout == HALF_PORTRAIT)) && (infoStyle == APPEND_BOTTOM_SOLID)) {
            aspectRatio = INDAspectRatio.SQUARE;
        }

        // The tile is sized as half the screen width, truncated to an int, with height equal to
        // that width divided by the ratio value. For a 1080-pixel screen the width is 540; a ratio
        // value of 1 gives 540 high and a value of 0.5 gives 1080.
        int columnWidth = (int)(INDApplication.getInstance().getScreenWidth(this.getResources()) / 2f);
        int columnHeight = (int)(columnWidth * (1 / aspectRatio.getFloatValue()));

        String url;
        // Crop requests exact width and height. Every other mode requests by width only.
        if (imageMode == INDImageUtility.IMAGE_MODE_CROP) {
            url = INDImageUtility.getIndiImageUrl(
                    this.item.imageUrl,
                    columnWidth,
                    columnHeight
            );
        } else {
            url = INDImageUtility.getIndiImageUrl(
                    this.item.imageUrl,
                    columnWidth,
                    "WIDTH"
            );
        }

        // An empty URL skips loading, so after the cancel the view keeps its current content.
        // The bitmap is scaled and center-cropped to the column size computed above.
        if (!url.isEmpty()) {
            // Both memory policies keep Picasso from reading or writing its memory cache for this
            // bitmap.
            Picasso.with(getContext())
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(columnWidth, columnHeight)
                    .centerCrop()
                    .into(this.image);
        }
    }

    /**
     * Item used for undefined content types.
     */

    public static class INDScrollViewUndefinedItem extends INDScrollViewItem {
        private TextView title;

        public INDScrollViewUndefinedItem(Context context, INDApiResultSetItem item) {
            super(context, item);
        }

        @Override
        protected void init() {
            super.init();
            inflate(this.getContext(), R.layout.view_scrollview_undefined_item, this);

            this.title = this.findViewById(R.id.title);
        }

        /**
         * Both overrides only delegate to the superclass.
         */
        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }
    }
}
