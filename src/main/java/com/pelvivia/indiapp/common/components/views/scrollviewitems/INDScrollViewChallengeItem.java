/*
 * Builds a challenge card for a scroll view entirely in code: the card is split into two halves,
 * with a left panel holding the challenge title above a countdown block and a right panel showing
 * the challenge image. init creates every child view, adds it to nested ConstraintLayouts, and
 * then applies one ConstraintSet per container before loading the image and title from the
 * inherited item. addChallengeDateTimeValuesAndLabels builds the countdown block,
 * addConstraintsForDateTimeValuesAndLabels positions it, and setDateTimeTextViews fills it from
 * the item's date. The block shows either the days, hours, minutes and seconds remaining or a
 * completed state. INDChallengeRunnable lets that last step run again against the same views, so
 * the countdown can be refreshed without rebuilding the card.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.base.INDRoundedCornerDrawable;
import com.pelvivia.indiapp.common.components.models.INDRoundedCornerTransform;
import com.pelvivia.indiapp.common.components.views.INDImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every child view gets a fixed resource id before any ConstraintSet touches it, because
 * ConstraintSet addresses children only by id; a child added without one cannot be positioned by
 * these sets.
 */
public class INDScrollViewChallengeItem extends INDScrollViewItem {
    /**
     * Vertical guidelines inside leftBottomView; their positions, one sixth and one third of the
     * panel width, are set in addConstraintsForDateTimeValuesAndLabels.
     */
    protected Guideline oneSixthGuideline, oneThirdGuideline;
    /**
     * Vertical guideline at half the card's width; leftView ends at it and rightView starts at it,
     * which gives two equal halves.
     */
    protected Guideline centerGuideline;
    protected ConstraintLayout leftView;
    /**
     * Horizontal guideline inside leftView that separates leftTopView above from leftBottomView
     * below.
     */
    protected Guideline leftDividerGuideline;
    protected ConstraintLayout leftTopView;
    protected TextView challengeTitleTextView;
    protected ConstraintLayout leftBottomView;
    protected TextView daysTextView;
    protected TextView hoursTextView;
    protected TextView minutesTextView;
    protected TextView secondsTextView;
    /**
     * Fixed-size block that holds the four countdown values with their labels, plus the COMPLETED
     * text layered over the same area. Unlike the other fields, it is package-private.
     */
    ConstraintLayout dateTimeContainer;
    protected TextView daysLabelTextView;
    protected TextView hoursLabelTextView;
    protected TextView minutesLabelTextView;
    protected TextView secondsLabelTextView;
    protected ConstraintLayout rightView;
    protected INDImageView rightImageView;

    /**
     * Line under the countdown block. It shows the end date with an ENDS: prefix while the
     * challenge is running, and the bare date once that date has passed.
     */
    protected TextView completionTextView;

    /**
     * Created GONE. setDateTimeTextViews reads its visibility as the flag that tells which state
     * the block is currently showing.
     */
    protected TextView challengeOverTextView;

    /**
     * Only forwards to the superclass; no views are built in the constructor itself.
     */
    public INDScrollViewChallengeItem(Context context, INDApiResultSetItem apiResultSetItem) {
        super(context, apiResultSetItem);
    }

    @Override
    protected void init() {
        // The superclass setup runs first; the rest of this method adds children to this layout
        // and reads the inherited item.
        super.init();

        // Defaults used when the item has no brand colors. accentColor fills the title panel
        // background and colors the countdown's days value, days label and end-date line;
        // textColor is applied only to the title.
        int accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        int textColor = ContextCompat.getColor(getContext(), R.color.textWhite);

        // Brand colors replace both defaults only when the item exists and has the flag set.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // nothing here catches it, so init would stop at this point.
        if (item != null && item.hasBrandColors) {
            accentColor = Color.parseColor(item.brandHighlightColor);
            textColor = Color.parseColor(item.brandHighlightTextColor);
        }

        centerGuideline = new Guideline(getContext());
        centerGuideline.setId(R.id.scrollview_challenge_item_guideline);
        // The guideline's real position comes from the ConstraintSet below; these wrap-content
        // params only let it be added.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        this.addView(centerGuideline, layoutParams);

        leftView = new ConstraintLayout(getContext());
        leftView.setId(R.id.scrollview_challenge_left_view);
        // MATCH_CONSTRAINT sizes leftView entirely from the constraints applied later, so it has
        // no usable size until applyTo runs.
        ConstraintLayout.LayoutParams leftViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        this.addView(leftView, leftViewLayoutParams);

        leftDividerGuideline = new Guideline(getContext());
        leftDividerGuideline.setId(R.id.scrollview_challenge_left_divider_guideline);
        ConstraintLayout.LayoutParams leftDividerGuidelineLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The guideline is added to leftView rather than to the card, so its percentage is
        // measured against leftView's height.
        leftView.addView(leftDividerGuideline, leftDividerGuidelineLayoutParams);

        leftTopView = new ConstraintLayout(getContext());
        leftTopView.setId(R.id.scrollview_challenge_left_top_view);
        INDRoundedCornerDrawable leftViewTopDrawable = new INDRoundedCornerDrawable();
        // The top panel is filled with the accent color and uses the normal corner radius from
        // INDConfigurations; its corner type value differs from the bottom panel's.
        leftViewTopDrawable.setColor(accentColor);
        leftViewTopDrawable.setCornerRadius(INDConfigurations.getInstance().getCornerRadiusNormal());
        leftViewTopDrawable.setCornerType(5);
        leftTopView.setBackground(leftViewTopDrawable);
        ConstraintLayout.LayoutParams leftTopViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        leftView.addView(leftTopView, leftTopViewLayoutParams);

        challengeTitleTextView = new TextView(getContext());
        challengeTitleTextView.setId(R.id.scrollview_challenge_left_title_text_view);
        ConstraintLayout.LayoutParams challengeTitleTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        leftTopView.addView(challengeTitleTextView, challengeTitleTextViewLayoutParams);
        challengeTitleTextView.setTextColor(textColor);
        challengeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // A long title ends in an ellipsis after the second line instead of growing beyond the top
        // panel.
        challengeTitleTextView.setMaxLines(2);
        challengeTitleTextView.setTextSize(INDConfigurations.getInstance().getTextSizeLarge());
        challengeTitleTextView.setGravity(Gravity.CENTER);

        leftBottomView = new ConstraintLayout(getContext());
        leftBottomView.setId(R.id.scrollview_challenge_left_bottom_view);
        INDRoundedCornerDrawable leftViewBottomDrawable = new INDRoundedCornerDrawable();
        leftViewBottomDrawable.setColor(Color.BLACK);
        leftViewBottomDrawable.setCornerRadius(INDConfigurations.getInstance().getCornerRadiusNormal());
        leftViewBottomDrawable.setCornerType(7);
        leftBottomView.setBackground(leftViewBottomDrawable);
        ConstraintLayout.LayoutParams leftBottomViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        leftView.addView(leftBottomView, leftBottomViewLayoutParams);

        // This call must come after leftBottomView exists, because the countdown views are added
        // to it. It also fills them from the item's date immediately.
        addChallengeDateTimeValuesAndLabels(item, accentColor);

        rightView = new ConstraintLayout(getContext());
        rightView.setId(R.id.scrollview_challenge_right_view);
        ConstraintLayout.LayoutParams rightViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        this.addView(rightView, rightViewLayoutParams);

        rightImageView = new INDImageView(getContext());
        rightImageView.setId(R.id.scrollview_challenge_right_image_view);
        ConstraintLayout.LayoutParams rightImageViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        rightView.addView(rightImageView, rightImageViewLayoutParams);

        // clone copies the current layout params of this layout's children by id, so it must come
        // after every addView above. The connections made below are then written back in one step
        // by applyTo.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // create turns the guideline already added into a vertical guideline within the set; 0.5
        // places it at the middle of the card's width.
        constraintSet.create(centerGuideline.getId(), ConstraintSet.VERTICAL);
        constraintSet.setGuidelinePercent(centerGuideline.getId(), 0.5F);

        // leftView stretches from the parent's left edge to the center guideline and from top to
        // bottom; rightView mirrors this on the other side.
        constraintSet.connect(leftView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(leftView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(leftView.getId(), ConstraintSet.RIGHT, centerGuideline.getId(), ConstraintSet.LEFT);
        constraintSet.connect(leftView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(rightView.getId(), ConstraintSet.LEFT, centerGuideline.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(rightView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(rightView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(rightView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        constraintSet.applyTo(this);

        // Each nested ConstraintLayout needs its own set, because a ConstraintSet only addresses
        // direct children of the layout it was cloned from.
        ConstraintSet leftViewConstraintSet = new ConstraintSet();
        leftViewConstraintSet.clone(leftView);

        leftViewConstraintSet.create(leftDividerGuideline.getId(), ConstraintSet.HORIZONTAL);
        // 0.6 gives the top panel 60% of leftView's height and the countdown panel the remaining
        // 40%; for a 200 px tall card, the split falls at 120 px.
        leftViewConstraintSet.setGuidelinePercent(leftDividerGuideline.getId(), 0.6F);

        leftViewConstraintSet.connect(leftTopView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        leftViewConstraintSet.connect(leftTopView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        leftViewConstraintSet.connect(leftTopView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        leftViewConstraintSet.connect(leftTopView.getId(), ConstraintSet.BOTTOM, leftDividerGuideline.getId(), ConstraintSet.TOP);

        leftViewConstraintSet.connect(leftBottomView.getId(), ConstraintSet.TOP, leftDividerGuideline.getId(), ConstraintSet.BOTTOM);
        leftViewConstraintSet.connect(leftBottomView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        leftViewConstraintSet.connect(leftBottomView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        leftViewConstraintSet.connect(leftBottomView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        leftViewConstraintSet.applyTo(leftView);

        ConstraintSet leftTopViewConstraintSet = new ConstraintSet();
        leftTopViewConstraintSet.clone(leftTopView);

        // The title is pinned to all four sides of the top panel, and its CENTER gravity places
        // the text in the middle of it.
        leftTopViewConstraintSet.connect(challengeTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        leftTopViewConstraintSet.connect(challengeTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        leftTopViewConstraintSet.connect(challengeTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        leftTopViewConstraintSet.connect(challengeTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        leftTopViewConstraintSet.applyTo(leftTopView);

        ConstraintSet rightViewConstraintSet = new ConstraintSet();
        rightViewConstraintSet.clone(rightView);

        // The image view fills the whole right panel; how the bitmap fits inside it depends on the
        // scale type chosen below.
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        rightViewConstraintSet.connect(rightImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        rightViewConstraintSet.applyTo(rightView);

        // This step runs last among the layout steps because it clones leftBottomView and
        // dateTimeContainer, which need all their children added first.
        addConstraintsForDateTimeValuesAndLabels();

        // Without an item, the card keeps its bare layout: no image, no title, and countdown views
        // with no text.
        if (item != null) {
            // The corner radius is computed once here from the small radius setting by
            // getDensityIndependentPixelForSize and passed to the rounded-corner transform.
            int cornerRadius = INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), INDConfigurations.getInstance().getCornerRadiusSmall());

            if (item.imageUrl != null) {
                // The item's imageMode string decides both the view's scale type and which form of
                // image URL is requested below.
                int imageViewMode = INDImageUtility.getImageModeFromString(item.imageMode);
                final ImageView.ScaleType scaleType = INDImageUtility.getScaleTypeFromImageMode(imageViewMode);
                rightImageView.setScaleType(scaleType);

                rightImageView.setCornerType(3);
                INDRoundedCornerTransform roundedCornerTransform = new INDRoundedCornerTransform(cornerRadius, cornerRadius, 4);

                String imageUrl;
                // Crop passes the screen width for both size arguments. Other modes pass the
                // screen width with "WIDTH".
                if (imageViewMode == INDImageUtility.IMAGE_MODE_CROP) {
                    imageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, INDApplication.getInstance().getScreenWidth(this.getResources()), INDApplication.getInstance().getScreenWidth(this.getResources()));
                } else {
                    imageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, INDApplication.getInstance().getScreenWidth(this.getResources()), "WIDTH");
                }

                // The NO_CACHE and NO_STORE memory policies make Picasso neither read from nor
                // write to its memory cache, so the bitmap is not reused from memory or kept there
                // between loads.
                Picasso.with(getContext())
                        .load(imageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(rightImageView);
            }

            // The title is set only when present; otherwise the text view stays empty.
            if (item.title != null) {
                challengeTitleTextView.setText(item.title);
            }
        }
    }

    /**
     * Adds the countdown block and the end-date line to leftBottomView and sets their fixed
     * styling; positioning is left to addConstraintsForDateTimeValuesAndLabels. apiResultSetItem
     * is only passed on to setDateTimeTextViews. accentColor colors just the days value, days
     * label and end-date line.
     */
    protected void addChallengeDateTimeValuesAndLabels(INDApiResultSetItem apiResultSetItem, int accentColor) {
        // This is the resource white, not init's possibly branded textColor, so the hours,
        // minutes, seconds and COMPLETED text stay white even for items with brand colors.
        int textColor = ContextCompat.getColor(getContext(), R.color.textWhite);

        oneSixthGuideline = new Guideline(getContext());
        oneSixthGuideline.setId(R.id.scrollview_challenge_guideline1);
        ConstraintLayout.LayoutParams oneSixthGuidelineLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        leftBottomView.addView(oneSixthGuideline, oneSixthGuidelineLayoutParams);

        oneThirdGuideline = new Guideline(getContext());
        oneThirdGuideline.setId(R.id.scrollview_challenge_guideline2);
        ConstraintLayout.LayoutParams oneThirdGuidelineLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        leftBottomView.addView(oneThirdGuideline, oneThirdGuidelineLayoutParams);

        dateTimeContainer = new ConstraintLayout(getContext());
        dateTimeContainer.setId(R.id.scrollview_challenge_datetime_container);
        ConstraintLayout.LayoutParams dateTimeContainerLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        leftBottomView.addView(dateTimeContainer, dateTimeContainerLayoutParams);
        // The black background matches the bottom panel's black drawable, so the block blends into
        // it.
        dateTimeContainer.setBackgroundColor(Color.BLACK);

        // Each unit below is a value view plus a label view. The constraints added later match
        // each value's left and right edges to those of its label, so the value sits centered
        // above the label.
        daysTextView = new TextView(getContext());
        daysTextView.setId(R.id.scrollview_challenge_days_text_view);
        ConstraintLayout.LayoutParams daysTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(daysTextView, daysTextViewLayoutParams);
        daysTextView.setTextColor(accentColor);
        daysTextView.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        daysTextView.setMaxLines(1);
        daysTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        daysLabelTextView = new TextView(getContext());
        daysLabelTextView.setId(R.id.scrollview_challenge_days_label_text_view);
        ConstraintLayout.LayoutParams daysLabelTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(daysLabelTextView, daysLabelTextViewLayoutParams);
        daysLabelTextView.setTextColor(accentColor);
        daysLabelTextView.setTextSize(INDConfigurations.getInstance().getTextSizeExtraSmall());
        daysLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        hoursLabelTextView = new TextView(getContext());
        hoursLabelTextView.setId(R.id.scrollview_challenge_hours_label_text_view);
        ConstraintLayout.LayoutParams hoursLabelTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(hoursLabelTextView, hoursLabelTextViewLayoutParams);
        hoursLabelTextView.setTextColor(textColor);
        hoursLabelTextView.setTextSize(INDConfigurations.getInstance().getTextSizeExtraSmall());
        hoursLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        hoursTextView = new TextView(getContext());
        hoursTextView.setId(R.id.scrollview_challenge_hours_text_view);
        ConstraintLayout.LayoutParams hoursTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(hoursTextView, hoursTextViewLayoutParams);
        hoursTextView.setTextColor(textColor);
        hoursTextView.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        hoursTextView.setMaxLines(1);
        hoursTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        minutesLabelTextView = new TextView(getContext());
        minutesLabelTextView.setId(R.id.scrollview_challenge_minutes_label_text_view);
        ConstraintLayout.LayoutParams minutesLabelTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(minutesLabelTextView, minutesLabelTextViewLayoutParams);
        minutesLabelTextView.setTextColor(textColor);
        minutesLabelTextView.setTextSize(INDConfigurations.getInstance().getTextSizeExtraSmall());
        minutesLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        minutesTextView = new TextView(getContext());
        minutesTextView.setId(R.id.scrollview_challenge_minutes_text_view);
        ConstraintLayout.LayoutParams minutesTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(minutesTextView, minutesTextViewLayoutParams);
        minutesTextView.setTextColor(textColor);
        minutesTextView.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        minutesTextView.setMaxLines(1);
        minutesTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        secondsLabelTextView = new TextView(getContext());
        secondsLabelTextView.setId(R.id.scrollview_challenge_seconds_label_text_view);
        ConstraintLayout.LayoutParams secondsLabelTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(secondsLabelTextView, secondsLabelTextViewLayoutParams);
        secondsLabelTextView.setTextColor(textColor);
        secondsLabelTextView.setTextSize(INDConfigurations.getInstance().getTextSizeExtraSmall());
        secondsLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        secondsTextView = new TextView(getContext());
        secondsTextView.setId(R.id.scrollview_challenge_seconds_text_view);
        ConstraintLayout.LayoutParams secondsTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(secondsTextView, secondsTextViewLayoutParams);
        secondsTextView.setTextColor(textColor);
        secondsTextView.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        secondsTextView.setMaxLines(1);
        secondsTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // The COMPLETED text is created hidden and covers the whole container when shown;
        // setDateTimeTextViews swaps it with the eight countdown views.
        challengeOverTextView = new TextView(getContext());
        challengeOverTextView.setId(R.id.scrollview_challenge_challenge_over_text_view);
        ConstraintLayout.LayoutParams challengeOverTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dateTimeContainer.addView(challengeOverTextView, challengeOverTextViewLayoutParams);
        challengeOverTextView.setTextColor(textColor);
        challengeOverTextView.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        challengeOverTextView.setText("COMPLETED");
        challengeOverTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        challengeOverTextView.setGravity(Gravity.CENTER);
        challengeOverTextView.setVisibility(GONE);

        completionTextView = new TextView(getContext());
        completionTextView.setId(R.id.scrollview_challenge_completion_date_text_view);
        ConstraintLayout.LayoutParams completionTextViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Added to leftBottomView rather than to the container, so it stays visible in both states
        // and sits beneath the block.
        leftBottomView.addView(completionTextView, completionTextViewLayoutParams);
        completionTextView.setTextColor(accentColor);
        completionTextView.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());
        completionTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        completionTextView.setMaxLines(1);
        completionTextView.setEllipsize(TextUtils.TruncateAt.END);

        // Label texts are fixed strings set once here; later refreshes change only the values.
        daysLabelTextView.setText("DAYS");
        hoursLabelTextView.setText("HOURS");
        minutesLabelTextView.setText("MINS");
        secondsLabelTextView.setText("SECS");

        // This runs before any constraints exist, so it only sets text and visibility; it can run
        // again later on the same views.
        setDateTimeTextViews(apiResultSetItem);
    }

    /**
     * Positions the views created by addChallengeDateTimeValuesAndLabels, first within
     * leftBottomView and then within dateTimeContainer. It dereferences those fields, so that
     * method must have run first or a NullPointerException follows.
     */
    protected void addConstraintsForDateTimeValuesAndLabels() {
        // Raw pixel margin between the end of one label and the start of the next. ConstraintSet
        // margins are in pixels, unlike the container sizes below, which go through
        // getDensityIndependentPixelForSize.
        final int labelSpacing = 20;

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(leftBottomView);

        constraintSet.create(oneSixthGuideline.getId(), ConstraintSet.VERTICAL);
        // Guideline percentages are fractions of leftBottomView's width: 0.166666 and 0.3333333
        // place them at one sixth and one third, for example at 50 and 100 px in a 300 px panel.
        constraintSet.setGuidelinePercent(oneSixthGuideline.getId(), 0.166666F);

        constraintSet.create(oneThirdGuideline.getId(), ConstraintSet.VERTICAL);
        constraintSet.setGuidelinePercent(oneThirdGuideline.getId(), 0.3333333F);

        constraintSet.connect(dateTimeContainer.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The container sits at the panel's start edge with a 30 px top margin. Its 140 by 35 size
        // is fixed, so it does not stretch with the panel.
        constraintSet.connect(dateTimeContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 30);
        constraintSet.constrainWidth(dateTimeContainer.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), 140));
        constraintSet.constrainHeight(dateTimeContainer.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), 35));

        // The end-date line spans the panel's width and starts 5 px below the container, so it
        // moves with the container's top margin and height.
        constraintSet.connect(completionTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(completionTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(completionTextView.getId(), ConstraintSet.TOP, dateTimeContainer.getId(), ConstraintSet.BOTTOM, 5);

        constraintSet.applyTo(leftBottomView);

        ConstraintSet dateTimeContainerConstraintSet = new ConstraintSet();
        dateTimeContainerConstraintSet.clone(dateTimeContainer);

        // The days value sits directly above its label and shares the label's left and right
        // edges.
        dateTimeContainerConstraintSet.connect(daysTextView.getId(), ConstraintSet.BOTTOM, daysLabelTextView.getId(), ConstraintSet.TOP);
        dateTimeContainerConstraintSet.connect(daysTextView.getId(), ConstraintSet.LEFT, daysLabelTextView.getId(), ConstraintSet.LEFT);
        dateTimeContainerConstraintSet.connect(daysTextView.getId(), ConstraintSet.RIGHT, daysLabelTextView.getId(), ConstraintSet.RIGHT);

        // The days label anchors the row at the container's bottom-left corner. The hours, minutes
        // and seconds labels each start 20 px after the previous label's end, so the row grows
        // rightward from here.
        dateTimeContainerConstraintSet.connect(daysLabelTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        dateTimeContainerConstraintSet.connect(daysLabelTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

        dateTimeContainerConstraintSet.connect(hoursLabelTextView.getId(), ConstraintSet.START, daysLabelTextView.getId(), ConstraintSet.END, labelSpacing);
        dateTimeContainerConstraintSet.connect(hoursLabelTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        dateTimeContainerConstraintSet.connect(hoursTextView.getId(), ConstraintSet.LEFT, hoursLabelTextView.getId(), ConstraintSet.LEFT);
        dateTimeContainerConstraintSet.connect(hoursTextView.getId(), ConstraintSet.RIGHT, hoursLabelTextView.getId(), ConstraintSet.RIGHT);
        dateTimeContainerConstraintSet.connect(hoursTextView.getId(), ConstraintSet.BOTTOM, hoursLabelTextView.getId(), ConstraintSet.TOP);

        dateTimeContainerConstraintSet.connect(minutesLabelTextView.getId(), ConstraintSet.START, hoursLabelTextView.getId(), ConstraintSet.END, labelSpacing);
        dateTimeContainerConstraintSet.connect(minutesLabelTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        dateTimeContainerConstraintSet.connect(minutesTextView.getId(), ConstraintSet.LEFT, minutesLabelTextView.getId(), ConstraintSet.LEFT);
        dateTimeContainerConstraintSet.connect(minutesTextView.getId(), ConstraintSet.RIGHT, minutesLabelTextView.getId(), ConstraintSet.RIGHT);
        dateTimeContainerConstraintSet.connect(minutesTextView.getId(), ConstraintSet.BOTTOM, minutesLabelTextView.getId(), ConstraintSet.TOP);

        dateTimeContainerConstraintSet.connect(secondsLabelTextView.getId(), ConstraintSet.START, minutesLabelTextView.getId(), ConstraintSet.END, labelSpacing);
        dateTimeContainerConstraintSet.connect(secondsLabelTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        dateTimeContainerConstraintSet.connect(secondsTextView.getId(), ConstraintSet.LEFT, secondsLabelTextView.getId(), ConstraintSet.LEFT);
        dateTimeContainerConstraintSet.connect(secondsTextView.getId(), ConstraintSet.RIGHT, secondsLabelTextView.getId(), ConstraintSet.RIGHT);
        dateTimeContainerConstraintSet.connect(secondsTextView.getId(), ConstraintSet.BOTTOM, secondsLabelTextView.getId(), ConstraintSet.TOP);

        // The COMPLETED text is pinned to all four sides of the container, so with CENTER gravity
        // it sits in the middle of the space the countdown occupied.
        dateTimeContainerConstraintSet.connect(challengeOverTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        dateTimeContainerConstraintSet.connect(challengeOverTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        dateTimeContainerConstraintSet.connect(challengeOverTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        dateTimeContainerConstraintSet.connect(challengeOverTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        dateTimeContainerConstraintSet.applyTo(dateTimeContainer);
    }

    /**
     * Chooses between a running countdown and the completed state by comparing the item's date
     * with the time of this call. When the item or its date is null, nothing changes and the views
     * keep what they showed before. Each call produces one snapshot, so a live countdown needs
     * repeated calls, for example through INDChallengeRunnable.
     */
    protected void setDateTimeTextViews(INDApiResultSetItem apiResultSetItem) {
        if (apiResultSetItem != null && apiResultSetItem.date != null) {
            Date currentDate = new Date();

            // The pattern gives month, day and two-digit year, then 12-hour time with an AM/PM
            // marker, using the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy, h:mm a");

            // A date equal to now is not after it, so it takes the countdown branch and shows all
            // zeros.
            if (currentDate.after(apiResultSetItem.date)) {
                // Past dates show the bare date, without the ENDS: prefix used while running.
                completionTextView.setText(sdf.format(apiResultSetItem.date));

                // The COMPLETED text's visibility records the current state, so the eight
                // countdown views are hidden only when the state switches, not on every call.
                if (challengeOverTextView.getVisibility() == GONE) {
                    challengeOverTextView.setVisibility(VISIBLE);

                    daysTextView.setVisibility(GONE);
                    daysLabelTextView.setVisibility(GONE);
                    hoursTextView.setVisibility(GONE);
                    hoursLabelTextView.setVisibility(GONE);
                    minutesTextView.setVisibility(GONE);
                    minutesLabelTextView.setVisibility(GONE);
                    secondsTextView.setVisibility(GONE);
                    secondsLabelTextView.setVisibility(GONE);
                }
            } else {
                // The reverse switch, for a card that showed COMPLETED and now receives a future
                // date.
                if (challengeOverTextView.getVisibility() == VISIBLE) {
                    challengeOverTextView.setVisibility(GONE);

                    daysTextView.setVisibility(VISIBLE);
                    daysLabelTextView.setVisibility(VISIBLE);
                    hoursTextView.setVisibility(VISIBLE);
                    hoursLabelTextView.setVisibility(VISIBLE);
                    minutesTextView.setVisibility(VISIBLE);
                    minutesLabelTextView.setVisibility(VISIBLE);
                    secondsTextView.setVisibility(VISIBLE);
                    secondsLabelTextView.setVisibility(VISIBLE);
                }

                // The difference is never negative here, because this branch is reached only when
                // now is not after the date.
                long diffMilliseconds = apiResultSetItem.date.getTime() - currentDate.getTime();
                long MILLI_IN_SECONDS = 1000;
                long SECONDS_IN_MINUTES = 60;
                long MINUTES_IN_HOURS = 60;
                long HOURS_IN_DAY = 24;
                long MILLI_IN_MINUTES = MILLI_IN_SECONDS * SECONDS_IN_MINUTES;
                long MILLI_IN_HOURS = MILLI_IN_MINUTES * MINUTES_IN_HOURS;
                long MILLI_IN_DAY = MILLI_IN_HOURS * HOURS_IN_DAY;

                // Each unit is the whole count of the larger unit, with the remainder carried
                // down. For 93,784,000 ms: 1 day leaves 7,384,000; that gives 2 hours, leaving
                // 184,000; then 3 minutes, leaving 4,000; then 4 seconds. Leftover milliseconds
                // are dropped, and days are not capped.
                long diffDays = diffMilliseconds / (MILLI_IN_DAY);
                diffMilliseconds = diffMilliseconds % MILLI_IN_DAY;

                long diffHours = diffMilliseconds / (MILLI_IN_HOURS);
                diffMilliseconds = diffMilliseconds % MILLI_IN_HOURS;

                long diffMinutes = diffMilliseconds / (MILLI_IN_MINUTES);
                diffMilliseconds = diffMilliseconds % MILLI_IN_MINUTES;

                long diffSeconds = diffMilliseconds / (MILLI_IN_SECONDS);

                // On the first call, made from addChallengeDateTimeValuesAndLabels, these views
                // already exist, so each check passes.
                if (daysTextView != null) {
                    daysTextView.setText(String.format("%d", diffDays));
                }

                if (hoursTextView != null) {
                    hoursTextView.setText(String.format("%d", diffHours));
                }

                if (minutesTextView != null) {
                    minutesTextView.setText(String.format("%d", diffMinutes));
                }

                if (secondsTextView != null) {
                    secondsTextView.setText(String.format("%d", diffSeconds));
                }

                if (completionTextView != null) {
                    // The running state prefixes the formatted end date with ENDS:.
                    completionTextView.setText(String.format("ENDS: %s", sdf.format(apiResultSetItem.date)));
                }
            }
        }
    }

    /**
     * Runnable bound to this card that reruns setDateTimeTextViews for the item it was given.
     * Because that method changes views, the runnable must run on the UI thread; each run
     * refreshes the countdown once.
     */
    class INDChallengeRunnable implements Runnable {

        /**
         * Holds a reference to the item, not a copy of its date, so a later change to that item's
         * date shows up on the next run.
         */
        INDApiResultSetItem apiItem;

        INDChallengeRunnable(INDApiResultSetItem item) {
            apiItem = item;
        }

        @Override
        public void run() {
            // The qualified call still dispatches virtually, so a subclass override of
            // setDateTimeTextViews is the one that runs.
            INDScrollViewChallengeItem.this.setDateTimeTextViews(apiItem);
        }
    }
}
