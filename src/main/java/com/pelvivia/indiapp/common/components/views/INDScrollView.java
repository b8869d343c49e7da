package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.components.models.INDAspectRatio;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for the scrollview component to be utilized across all entity pages
 */
public class INDScrollView extends NestedScrollView {

    private List<View> views = new ArrayList<>();
    private ConstraintLayout scrollContainer;
    private FrameLayout backgroundContainer;
    private ConstraintLayout pagingContainer;
    private INDCollectionBarView collectionBarView;
    private Guideline leftVerticalGuideline;
    private Guideline centerLeftVerticalGuideline;
    private Guideline rightVerticalGuideline;
    private Guideline centerRightVerticalGuideline;
    private INDScrollViewHeader headerContainer;
    private INDRotatingImageView pagingIcon;
    /**
     * Item ids come from list position plus this offset, so the first item gets 101 and the second
     * 102. Ids depend only on views.size(), so they restart at 101 after removeAllScrollItems.
     */
    private int idOffset = 100;
    /**
     * Set once the collection bar has been re-anchored under the header. That re-anchoring in
     * onMeasure runs at most once per instance and is never reversed here.
     */
    private boolean wasHeaderOpened = false;
    private int itemVerticalSpacingConverted = 0;
    private int backgroundColor;

    protected boolean isPagingEnabled = true;
    /**
     * False after add() until the next onMeasure re-pins the paging container. The recompute runs
     * only while this is false.
     */
    protected boolean isLayoutValid = true;
    protected boolean isBelowControlsThreshold = false;
    /**
     * Compared against the raw scroll offset in pixels, not dp.
     */
    protected int controlsThreshold = 50;

    public boolean isHeaderVisible= false;
    public boolean isCollectionBarVisible = false;
    public boolean isTwoColumns = false;
    public int itemVerticalSpacing = 20;
    public int itemHorizontalSpacing = 20;

    public INDScrollViewListener listener;

    public INDScrollView(Context context) {
        super(context);
        init();
    }

    public INDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public INDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Method for setting up the component
     */
    private void init() {
        backgroundColor = ContextCompat.getColor(getContext(), R.color.backgroundGray);
        // Replaces the field default of 20 with 12dp converted to pixels. itemHorizontalSpacing
        // keeps its raw 20 pixels.
        itemVerticalSpacing = INDApplication.getInstance().getDensityIndependentPixelForSize(
                this.getResources(), 12);
        ViewGroup.LayoutParams layoutParams;

        scrollContainer = new ConstraintLayout(getContext());
        scrollContainer.setId(R.id.scrollview_scroll_container);
        // The 100-pixel bottom padding leaves room below the last item. With clipping off,
        // children may still draw into it.
        scrollContainer.setPadding(0, 0, 0, 100);
        scrollContainer.setClipToPadding(false);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(scrollContainer, layoutParams);

        // Header container for displaying the channel image
        headerContainer = new INDScrollViewHeader(getContext());
        headerContainer.setId(R.id.scrollview_header_container);
        headerContainer.setBackgroundColor(Color.TRANSPARENT);
        // 0x0 means match constraints: width comes from the left and right connections and height
        // from the dimension ratio set below.
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        scrollContainer.addView(headerContainer, constraintLayoutParams);

        // Guideline for left side of screen
        leftVerticalGuideline = new Guideline(getContext());
        leftVerticalGuideline.setId(R.id.scrollview_left_vertical_guideline);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        scrollContainer.addView(leftVerticalGuideline, constraintLayoutParams);

        // Guideline for center of screen on the left side
        centerLeftVerticalGuideline = new Guideline(getContext());
        centerLeftVerticalGuideline.setId(R.id.scrollview_center_vertical_guideline);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        scrollContainer.addView(centerLeftVerticalGuideline, constraintLayoutParams);

        // Guideline for center of screen on the right side
        centerRightVerticalGuideline = new Guideline(getContext());
        centerRightVerticalGuideline.setId(R.id.scrollview_center_right_vertical_guideline);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        scrollContainer.addView(centerRightVerticalGuideline, constraintLayoutParams);

        // Guideline for right side of scroll view
        rightVerticalGuideline = new Guideline(getContext());
        rightVerticalGuideline.setId(R.id.scrollview_right_vertical_guideline);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        scrollContainer.addView(rightVerticalGuideline, constraintLayoutParams);

        // Add collection bar
        collectionBarView = new INDCollectionBarView(getContext());
        collectionBarView.setId(R.id.scrollview_collection_bar);
        collectionBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        constraintLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        scrollContainer.addView(collectionBarView, constraintLayoutParams);
        // The listener holds this view only weakly, so the collection bar does not keep the scroll
        // view alive.
        collectionBarView.setINDCollectionBarViewListener(new CollectionBarViewListener(this));

        // Add container for the background below the collection bar
        backgroundContainer = new FrameLayout(getContext());
        backgroundContainer.setId(R.id.scrollview_background_container);
        backgroundContainer.setBackgroundColor(backgroundColor);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        scrollContainer.addView(backgroundContainer, constraintLayoutParams);

        // Add paging container
        pagingContainer = new ConstraintLayout(getContext());
        pagingContainer.setId(R.id.scrollview_paging_container);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        scrollContainer.addView(pagingContainer, constraintLayoutParams);
        pagingContainer.setVisibility(View.GONE);

        // Add paging icon (displayed when the user has reached the end of the scroll view)
        pagingIcon = new INDRotatingImageView(getContext());
        pagingIcon.setId(R.id.scrollview_paging_icon);
        pagingIcon.setImageResource(R.drawable.ico_refresh);
        constraintLayoutParams = new ConstraintLayout.LayoutParams(100, 100);
        pagingContainer.addView(pagingIcon, constraintLayoutParams);
        pagingIcon.setVisibility(View.GONE);

        // Set constraint sets for items inside the paging container
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(pagingContainer);
        constraintSet.connect(pagingIcon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(pagingIcon.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(pagingIcon.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(pagingIcon.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.applyTo(pagingContainer);

        // Set hard-coded dimensions for the scroll view and guidelines
        constraintSet = new ConstraintSet();
        // Cloning first copies the constraints of every existing child, so applyTo below keeps
        // them and changes only what is set here.
        constraintSet.clone(scrollContainer);

        constraintSet.connect(headerContainer.getId(), ConstraintSet.TOP,
                scrollContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(headerContainer.getId(), ConstraintSet.LEFT,
                scrollContainer.getId(), ConstraintSet.LEFT);
        constraintSet.connect(headerContainer.getId(), ConstraintSet.RIGHT,
                scrollContainer.getId(), ConstraintSet.RIGHT);
        constraintSet.setDimensionRatio(headerContainer.getId(),
                INDConfigurations.getInstance().getChannelImageViewAspectRatio(this.getResources()));

        constraintSet.create(leftVerticalGuideline.getId(), ConstraintSet.VERTICAL);
        // Edge guidelines sit at almost exactly 0% and 100% of the width. The two center
        // guidelines leave a gap of about 2.8% between columns: on a 360-pixel-wide container they
        // fall at about 175 and 185 pixels.
        constraintSet.setGuidelinePercent(leftVerticalGuideline.getId(), .0001f);

        constraintSet.create(centerLeftVerticalGuideline.getId(), ConstraintSet.VERTICAL);
        constraintSet.setGuidelinePercent(centerLeftVerticalGuideline.getId(), .4861f);

        constraintSet.create(centerRightVerticalGuideline.getId(), ConstraintSet.VERTICAL);
        constraintSet.setGuidelinePercent(centerRightVerticalGuideline.getId(), .51388f);

        constraintSet.create(rightVerticalGuideline.getId(), ConstraintSet.VERTICAL);
        constraintSet.setGuidelinePercent(rightVerticalGuideline.getId(), .9999f);

        // The collection bar starts at the top of the container. onMeasure moves it under the
        // header once isHeaderVisible is set.
        constraintSet.connect(collectionBarView.getId(), ConstraintSet.TOP,
                scrollContainer.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(collectionBarView.getId(), ConstraintSet.LEFT,
                scrollContainer.getId(), ConstraintSet.LEFT);
        constraintSet.connect(collectionBarView.getId(), ConstraintSet.RIGHT,
                scrollContainer.getId(), ConstraintSet.RIGHT);
        constraintSet.constrainHeight(collectionBarView.getId(),
                INDApplication.getInstance().getDensityIndependentPixelForSize(
                        this.getResources(), 60));

        // The background fills from under the collection bar to the container bottom, so the
        // header area above it is not covered.
        constraintSet.connect(backgroundContainer.getId(), ConstraintSet.TOP,
                collectionBarView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(backgroundContainer.getId(), ConstraintSet.BOTTOM,
                scrollContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(backgroundContainer.getId(), ConstraintSet.LEFT,
                scrollContainer.getId(), ConstraintSet.LEFT);
        constraintSet.connect(backgroundContainer.getId(), ConstraintSet.RIGHT,
                scrollContainer.getId(), ConstraintSet.RIGHT);

        // getHeight() is still 0 here because the view has not been laid out yet. onMeasure
        // replaces this anchor after the first add().
        constraintSet.connect(pagingContainer.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, this.getHeight());
        constraintSet.connect(pagingContainer.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(pagingContainer.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The 60 above is converted from dp, while this 200 is raw pixels.
        constraintSet.constrainHeight(pagingContainer.getId(), 200);
        constraintSet.applyTo(scrollContainer);
    }

    /**
     * This method measures the heights of various components inside the scroll view
     *
     * @param widthMeasureSpec  specifications of the scroll view's width
     * @param heightMeasureSpec specifications of the scroll view's height
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Handles the case of the header not being opened initially
        if (isHeaderVisible && !wasHeaderOpened &&
                collectionBarView != null) {
            // Runs only on the first measure after isHeaderVisible becomes true. Clearing the old
            // TOP anchor first leaves the header bottom as the bar's only top connection.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(scrollContainer);
            constraintSet.clear(collectionBarView.getId(), ConstraintSet.TOP);
            constraintSet.connect(collectionBarView.getId(), ConstraintSet.TOP,
                    headerContainer.getId(), ConstraintSet.BOTTOM);
            constraintSet.applyTo(scrollContainer);
            wasHeaderOpened = true;
        }

        // Handles the case of the collection bar not being visible
        if (!isCollectionBarVisible) {
            // The bar is hidden rather than removed, and this repeats on every measure while the
            // flag is false.
            collectionBarView.setVisibility(View.GONE);

            // Only the first item is re-anchored, because add() may have tied it to the collection
            // bar. It now goes under the header or at the container top, with the usual vertical
            // spacing.
            if (views.size() > 0) {
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(scrollContainer);
                if (views.get(0) != null && headerContainer != null &&
                        scrollContainer != null) {
                    constraintSet.clear(views.get(0).getId(), ConstraintSet.TOP);

                    // Checks if the header is visible or not
                    if (isHeaderVisible) {
                        constraintSet.connect(views.get(0).getId(), ConstraintSet.TOP,
                                headerContainer.getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
                    } else {
                        constraintSet.connect(views.get(0).getId(), ConstraintSet.TOP,
                                scrollContainer.getId(), ConstraintSet.TOP, itemVerticalSpacing);
                    }
                }
                constraintSet.applyTo(scrollContainer);
            }
        } else {
            collectionBarView.setVisibility(View.VISIBLE);
        }

        // Checks if paging is enabled and if the layout is not valid (for when new items are added)
        if (isPagingEnabled && !isLayoutValid) {
            // The container is shown on the measure that follows add() and stays shown while
            // paging is enabled, so the paging icon can appear at the end of the list.
            pagingContainer.setVisibility(View.VISIBLE);
            int heightOfItems = 0;
            // In two columns each row holds two items, so only the left column (indices 0, 2, 4,
            // ...) is summed: with five items, items 0, 2 and 4 count. Heights come from the
            // previous layout pass, so items added since then still report 0.
            if (isTwoColumns) {
                for (int i = 0; i < views.size(); i += 2) {
                    heightOfItems += views.get(i).getHeight();
                }
            } else {
                for (View view : views) {
                    heightOfItems += view.getHeight();
                }
            }

            Log.d(INDScrollView.class.getSimpleName(), "Height of items: " + heightOfItems);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(scrollContainer);
            constraintSet.clear(pagingContainer.getId(), ConstraintSet.TOP);
            // When the items fill at least one screen, the paging container goes right below the
            // last added item. Otherwise it is pushed one viewport height down from the top, just
            // below the visible area. The size check keeps views.get off an empty list.
            if (heightOfItems >= this.getHeight() && views.size() != 0) {
                constraintSet.connect(pagingContainer.getId(), ConstraintSet.TOP,
                        views.get(views.size() - 1).getId(), ConstraintSet.BOTTOM);
            } else {
                constraintSet.connect(pagingContainer.getId(), ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.TOP, this.getHeight());
            }
            constraintSet.applyTo(scrollContainer);

            isLayoutValid = true;
        } else if (!isPagingEnabled) {
            // Make sure the paging icon is hidden
            pagingContainer.setVisibility(View.GONE);
        }
        // The constraint changes above come before super.onMeasure so that this pass measures with
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called when the scroll view has been scrolled and allows the user to listen for when the
     * user has scrolled to the bottom of the view
     *
     * @param l X position
     * @param t Y position
     * @param oldl old X position
     * @param oldt old Y position
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The only child of this scroll view is the scrollContainer added in init, so this is the
        // bottom of the content.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        // Exact equality: the end is reported only when a scroll lands precisely at the bottom. It
        // is reported again on every such event, so onScrollToEnd can fire several times for one
        // end of the list.
        if (diff == 0) {
            Log.d(INDScrollView.class.getSimpleName(), "INDScrollView: Bottom has been reached");

            if (isPagingEnabled) {
                pagingIcon.setVisibility(View.VISIBLE);
                pagingIcon.rotateImage();

                if (listener != null) {
                    listener.onScrollToEnd(this);
                }
            }
        }

        displayControlsIfNeeded(l, t);

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Handles the showing and hiding of controls that appear at the top of the view
     *
     * @param l X position
     * @param t Y position
     */
    protected void displayControlsIfNeeded(int l, int t) {
        // Callbacks fire only when the offset crosses the threshold, not on every scroll. An
        // offset of exactly 50 counts as above.
        if (t > controlsThreshold && !isBelowControlsThreshold) {
            isBelowControlsThreshold = true;

            if (listener != null) {
                listener.onScrollViewScrollBelowControlsThreshold(this);
            }
        } else if (t <= controlsThreshold && isBelowControlsThreshold) {
            isBelowControlsThreshold = false;

            if (listener != null) {
                listener.onScrollViewScrollAboveControlsThreshold(this);
            }
        }
    }

    /**
     * Sets the background color
     *
     * @param color color to set the background view
     */
    @Override
    public void setBackgroundColor(int color) {
        // Only the area under the collection bar takes this color. The scroll view's own
        // background and the transparent header are left unchanged.
        this.backgroundColor = color;
        backgroundContainer.setBackgroundColor(color);
    }

    /**
     * Method for retrieving the background color
     *
     * @return background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Method for setting the dimensions of the channel header image
     *
     * @param dimension dimension in String form
     */
    public void setHeaderDimension(String dimension) {
        // Expects a ConstraintLayout ratio string such as "16:9". A null string leaves the current
        // ratio in place.
        if (dimension == null || headerContainer == null) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(scrollContainer);
        constraintSet.setDimensionRatio(headerContainer.getId(), dimension);
        constraintSet.applyTo(scrollContainer);
    }

    /**
     * Retrieves the value of whether paging is enabled or not
     *
     * @return whether paging is enabled or not
     */
    public boolean getIsPagingEnabled() {
        return isPagingEnabled;
    }

    /**
     * Sets whether or not paging is enabled
     */
    public void setIsPagingEnabled(boolean isEnabled) {
        isPagingEnabled = isEnabled;
    }

    /**
     * Retrieves the number of items added to the scroll view
     */
    public int getNumberOfScrollItems() {
        return views.size();
    }

    /**
     * Adds an INDScrollViewItem
     *
     * @param item scroll view item
     */
    public void add(INDScrollViewItem item) {
        // listSize is the count before this item, which is also the new item's index.
        int listSize = views.size();
        INDAspectRatio aspectRatio = INDAspectRatio.getAspectRatioFromLayout(item.getLayout());
        item.setId(listSize + 1 + idOffset);
        ConstraintLayout.LayoutParams constraintLayoutParams;
        // With a known aspect ratio both sides match constraints and the ratio sets the height.
        // Otherwise the item wraps its content vertically.
        if (aspectRatio != INDAspectRatio.UNDEFINED) {
            constraintLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        } else {
            constraintLayoutParams = new ConstraintLayout.LayoutParams(0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
        scrollContainer.addView(item, constraintLayoutParams);

        // Adds the view to the scroll view
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(scrollContainer);

        // Handles the case of the item being displayed as a 2 column display
        if (isTwoColumns) {
            // Items 0 and 1 form the first row. Each later item hangs below the item two places
            // earlier, which is in the same column.
            if (listSize <= 1) {
                if (isCollectionBarVisible) {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            collectionBarView.getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
                } else if (isHeaderVisible) {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            headerContainer.getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
                } else {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            scrollContainer.getId(), ConstraintSet.TOP, itemVerticalSpacing);
                }

                if (listSize == 0) {
                    constraintSet.connect(item.getId(), ConstraintSet.START,
                            leftVerticalGuideline.getId(), ConstraintSet.START, itemHorizontalSpacing);
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            centerLeftVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                } else {
                    constraintSet.connect(item.getId(), ConstraintSet.START,
                            centerRightVerticalGuideline.getId(), ConstraintSet.START, itemHorizontalSpacing);
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                }
            } else {
                constraintSet.connect(item.getId(), ConstraintSet.TOP,
                        views.get(listSize - 2).getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);

                // An even listSize + 1 means an odd index, which is the right column: the fourth
                // item (listSize 3) goes right, under item 1.
                if ((listSize + 1) % 2 == 0) {
                    constraintSet.connect(item.getId(), ConstraintSet.START,
                            centerRightVerticalGuideline.getId(), ConstraintSet.START, itemHorizontalSpacing);
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                } else {
                    constraintSet.connect(item.getId(), ConstraintSet.START,
                            leftVerticalGuideline.getId(), ConstraintSet.START, itemHorizontalSpacing);
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            centerLeftVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                }
            }
        } else {
            // Each item sits under the previous one. Its END is set by the layout switch below.
            if (listSize == 0) {
                if (isCollectionBarVisible) {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            collectionBarView.getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
                } else if (isHeaderVisible) {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            headerContainer.getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
                } else {
                    constraintSet.connect(item.getId(), ConstraintSet.TOP,
                            scrollContainer.getId(), ConstraintSet.TOP, itemVerticalSpacing);
                }
            } else {
                constraintSet.connect(item.getId(), ConstraintSet.TOP,
                        views.get(listSize - 1).getId(), ConstraintSet.BOTTOM, itemVerticalSpacing);
            }
            constraintSet.connect(item.getId(), ConstraintSet.START,
                    leftVerticalGuideline.getId(), ConstraintSet.START, itemHorizontalSpacing);
        }

        if (aspectRatio != INDAspectRatio.UNDEFINED) {
            constraintSet.setDimensionRatio(item.getId(), aspectRatio.getStringValue());
        }

        // An END set here replaces the column END chosen above, so landscape, portrait and unknown
        // layouts span to the right edge even in two-column mode. Square and four-by-five keep
        // their column in two-column mode. Half square, half portrait and third get no END from
        // this switch.
        switch (item.getLayout()) {
            case INDScrollViewItem.SQUARE:
                if (!isTwoColumns) {
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                }
                break;
            case INDScrollViewItem.LANDSCAPE:
                constraintSet.connect(item.getId(), ConstraintSet.END,
                        rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                break;
            case INDScrollViewItem.PORTRAIT:
                constraintSet.connect(item.getId(), ConstraintSet.END,
                        rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                break;
            case INDScrollViewItem.HALF_SQUARE:
                break;
            case INDScrollViewItem.HALF_PORTRAIT:
                break;
            case INDScrollViewItem.THIRD:
                break;
            case INDScrollViewItem.FOUR_BY_FIVE:
                if (!isTwoColumns) {
                    constraintSet.connect(item.getId(), ConstraintSet.END,
                            rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                }
                break;
            default:
                constraintSet.connect(item.getId(), ConstraintSet.END,
                        rightVerticalGuideline.getId(), ConstraintSet.END, itemHorizontalSpacing);
                break;

        }

        // Constraints are applied before the item joins views, so views.get(listSize - 1) above
        // still refers to the previous item.
        constraintSet.applyTo(scrollContainer);
        views.add(item);
        // Makes the next onMeasure re-pin the paging container below the new content.
        isLayoutValid = false;

        // Callback to allow the scroll view to handle item clicks
        item.setOnItemSelectedListener(new ScrollViewItemClickListener(this));
    }

    /**
     * Method to add a section to a collection bar
     *
     * @param section entity section item
     */
    public void addSection(INDApiEntitySection section) {
        collectionBarView.addItem(section);
        // The first section added becomes the selected one. Later additions leave the selection as
        // it is.
        if (collectionBarView.getNumberOfItems() == 1) {
            collectionBarView.setSelectedButtonAtIndex(0);
        }
    }

    /**
     * Method to set a selected section on the collection bar
     *
     * @param section entity section
     */
    public void setSelectedSection(INDApiEntitySection section) {
        collectionBarView.setSelectedSection(section);
    }

    /**
     * Starts the animation for when the scroll view has been scrolled to the bottom
     */
    public void startPagingAnimation() {
        pagingIcon.startRotation();
    }

    /**
     * Stops the animation of the paging icon
     */
    public void stopPagingAnimation() {
        pagingIcon.stopRotation();
    }

    /**
     * Sets the background color of a selected collection bar button
     *
     * @param color color to apply
     */
    public void setHighlightColor(int color) {
        if (collectionBarView != null) {
            collectionBarView.setSelectedButtonBackgroundColor(color);
        }
    }

    /**
     * Sets the text color of a selected collection bar button
     *
     * @param color color to apply
     */
    public void setHighlightTextColor(int color) {
        if (collectionBarView != null) {
            collectionBarView.setSelectedButtonTextColor(color);
        }
    }

    /**
     * Method for removing all items from the scrollview
     */
    public void removeAllScrollItems() {
        // Items are cleared and detached before the list is emptied. The collection bar and its
        // sections are untouched, and isLayoutValid is not reset here.
        for (View view : views) {
            if (view instanceof INDScrollViewItem) {
                INDScrollViewItem scrollViewItem = (INDScrollViewItem) view;
                scrollViewItem.clear();
            }
            scrollContainer.removeView(view);
        }
        views.clear();
    }

    /**
     * Method for removing all entity section buttons from the collection bar
     */
    public void removeAllSections() {
        if (collectionBarView != null) {
            collectionBarView.removeAllButtons();
        }
    }

    /**
     * Method for setting a listener for the scroll view
     * @param eventListener listener interface
     */
    public void setINDScrollViewListener(INDScrollViewListener eventListener) {
        this.listener = eventListener;
    }

    /**
     * Listener interface
     */
    public interface INDScrollViewListener {
        /**
         * Method for when the user has reached the bottom of the scroll view
         * @param view current scroll view
         */
        void onScrollToEnd(INDScrollView view);

        /**
         * Method for handling the event of when the user selects an item
         * @param item INDApiResultSetItem model
         */
        void onItemSelected(INDApiResultSetItem item);

        /**
         * Method for handling the event of when the user selects a section from the collection bar
         * @param section INDApiEntitySection model
         */
        void onSectionSelected(INDApiEntitySection section);

        /**
         * Method for handling the event of when the user has scrolled below the set controls threshold
         * @param view scroll view
         */
        void onScrollViewScrollBelowControlsThreshold(INDScrollView view);

        /**
         * Method for handling the event of when the user has scrolled above the set controls threshold
         * @param view scroll view
         */
        void onScrollViewScrollAboveControlsThreshold(INDScrollView view);
    }

    //-------------------------------------------------------------------
    //
    // Scroll View Item Click Listener
    //
    //-------------------------------------------------------------------

    /**
     * Listener class for an INDScrollViewItem for the purpose of handling the event of when the user
     * selects an item
     */
    static class ScrollViewItemClickListener implements INDScrollViewItem.OnItemSelectedListener {
        private WeakReference<INDScrollView> scrollViewRef;

        public ScrollViewItemClickListener(INDScrollView scrollView) {
            scrollViewRef = new WeakReference<>(scrollView);
        }

        @Override
        public void onItemSelected(INDApiResultSetItem item) {
            // If the scroll view has been collected or no listener is set, the selection is
            // dropped silently.
            INDScrollView scrollView = scrollViewRef.get();
            if (scrollView != null && scrollView.listener != null) {
                scrollView.listener.onItemSelected(item);
            }
        }
    }

    //-------------------------------------------------------------------
    //
    // Collection Bar Listener
    //
    //-------------------------------------------------------------------

    /**
     * Listener class for the collection bar which forwards section selections to the scroll view
     * listener
     */
    static class CollectionBarViewListener implements INDCollectionBarView.INDCollectionBarViewListener {
        private WeakReference<INDScrollView> scrollViewRef;

        public CollectionBarViewListener(INDScrollView scrollView) {
            scrollViewRef = new WeakReference<>(scrollView);
        }

        @Override
        public void onSectionSelected(INDApiEntitySection section) {
            // A null section is logged but never forwarded.
            Log.d(getClass().getSimpleName(), "Section resource: "
                    + (section != null ? section.actionResource : null));
            INDScrollView scrollView = scrollViewRef.get();
            if (scrollView != null && section != null && scrollView.listener != null) {
                scrollView.listener.onSectionSelected(section);
            }
        }

        @Override
        public void onShowMoreClicked() {
            // Only shows a toast. No listener callback is made for this event.
            INDScrollView scrollView = scrollViewRef.get();
            if (scrollView != null) {
                Log.d(INDScrollView.class.getSimpleName(), "Show more was clicked");

                Toast toast = Toast.makeText(scrollView.getContext(), "A navigation menu will open displaying the sections for this entity.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER , 0, 0);
                toast.show();
            }
        }
    }
}
