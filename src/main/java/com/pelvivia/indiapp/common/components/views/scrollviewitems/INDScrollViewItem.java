/*
 * Builds a rounded white card that serves as one entry in a scrolling list of result items. It
 * also holds the integer codes for item type, layout shape, info style and background style, which
 * callers parse from the item's string fields. The item constructor stores the item and its parsed
 * layout before calling init, so subclasses that override init can read both during construction.
 * init paints the background and then calls setClickListeners, which subclasses may replace. The
 * base version makes a tap anywhere on the card report the stored item to the listener set through
 * setOnItemSelectedListener.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDApplication;

import java.lang.ref.WeakReference;

public class INDScrollViewItem extends ConstraintLayout {

    /**
     * Callback for a tapped card. It receives the item the tap should open, which a subclass may
     * choose to be a related item rather than the card's own.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(INDApiResultSetItem sourceItem);
    }

    public static final int TITLE = 0;
    public static final int TEXT = 1;
    public static final int BUTTON = 2;
    public static final int IMAGE = 3;
    public static final int VIDEO = 4;
    public static final int CHALLENGE = 5;
    public static final int PRIZE = 6;
    public static final int PRODUCT = 7;
    public static final int RELATED = 8;
    public static final int TYPE_UNDEFINED = 9;

    public static final int HORIZONTAL_ROW = 9;

    public static final int SQUARE = 0;
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 2;
    public static final int HALF_SQUARE = 3;
    public static final int HALF_PORTRAIT = 4;
    public static final int THIRD = 5;
    public static final int FOUR_BY_FIVE = 6;
    public static final int LAYOUT_UNDEFINED = 7;
    public static final int SIXTEEN_BY_NINE = 8;

    public static final int APPEND_BOTTOM_SOLID = 0;
    public static final int OVERLAY_BOTTOM_SOLID = 1;
    public static final int OVERALY_BOTTOM_TRANSPARENT = 2;
    public static final int INFO_STYLE_NONE = 4;

    public static final int TRANSPARENT = 0;
    public static final int SOLID = 1;

    /**
     * Public so the static click listener classes can read it at tap time. While it is null, taps
     * do nothing.
     */
    public OnItemSelectedListener listener;
    /**
     * Null when the card is built through a constructor that takes no item.
     */
    protected INDApiResultSetItem item;
    protected int layout;

    /**
     * The item and its parsed layout are assigned before init runs, because subclass overrides of
     * init read item during construction. item must be non-null here, since item.layout is read.
     */
    public INDScrollViewItem(Context context, INDApiResultSetItem item) {
        super(context);
        this.item = item;
        this.layout = getLayoutFromString(item.layout);
        init();
    }

    public INDScrollViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public INDScrollViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Unlike the other constructors this one skips init, so the card gets no background drawable
     * and no click listener.
     */
    public INDScrollViewItem(Context context) {
        super(context);
    }

    protected void init() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // A zero-width stroke draws no visible border.
        background.setStroke(0, ContextCompat.getColor(getContext(), R.color.colorBlack));
        background.setCornerRadius(INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 10));
        this.setBackground(background);
        // Called last, so an override in a subclass runs after the background is set. Overriding
        // it with an empty body removes the whole-card tap.
        setClickListeners();
    }

    protected void setClickListeners() {
        this.setOnClickListener(new ScrollViewItemClickListener(this));
    }

    public INDApiResultSetItem getItem() {
        return this.item;
    }

    public int getLayout()
    {
        return this.layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setTitle(String title) {
        //TODO: Override me
    };

    /**
     * Detaches only the whole-card click handler; the registered OnItemSelectedListener stays in
     * place.
     */
    public void clear()
    {
        this.setOnClickListener(null);
    }

    /**
     * Matching is exact and case-sensitive: "image" gives IMAGE (3), while "Image" or any unlisted
     * string gives TYPE_UNDEFINED (9). type must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    public static int getTypeFromString(String type) {
        int result = 0;
        switch (type) {
            case "title":
                result = TITLE;
                break;
            case "text":
                result = TEXT;
                break;
            case "button":
                result = BUTTON;
                break;
            case "image":
                result = IMAGE;
                break;
            case "video":
                result = VIDEO;
                break;
            case "challenge":
                result = CHALLENGE;
                break;
            case "prize":
                result = PRIZE;
                break;
            case "product":
                result = PRODUCT;
                break;
            case "related":
                result = RELATED;
                break;
            default:
                result = TYPE_UNDEFINED;
                break;
        }
        return result;
    }

    /**
     * Null and unlisted strings both give LAYOUT_UNDEFINED. Matching is case-sensitive, so
     * "halfsquare" gives HALF_SQUARE (3) but "halfSquare" gives LAYOUT_UNDEFINED (7).
     */
    public static int getLayoutFromString(String layout) {
        int result = 0;
        if (layout == null)
            result = LAYOUT_UNDEFINED;
        else {
            switch (layout) {
                case "square":
                    result = SQUARE;
                    break;
                case "landscape":
                    result = LANDSCAPE;
                    break;
                case "portrait":
                    result = PORTRAIT;
                    break;
                case "halfsquare":
                    result = HALF_SQUARE;
                    break;
                case "halfportrait":
                    result = HALF_PORTRAIT;
                    break;
                case "third":
                    result = THIRD;
                    break;
                case "fourbyfive":
                    result = FOUR_BY_FIVE;
                    break;
                default:
                    result = LAYOUT_UNDEFINED;
                    break;
            }
        }
        return result;
    }

    /**
     * Starts at INFO_STYLE_NONE, so null or unrecognised styles yield no info style.
     */
    public static int getInfoStyleFromString(String style) {
        int result = INFO_STYLE_NONE;
        if (style != null) {
            // Matching is case-sensitive, e.g. "overlay_bottom_transparent" gives 2 but
            // "Overlay_Bottom_Transparent" keeps the starting value.
            switch (style) {
                case "append_bottom_solid":
                    result = APPEND_BOTTOM_SOLID;
                    break;
                case "overlay_bottom_solid":
                    result = OVERLAY_BOTTOM_SOLID;
                    break;
                case "overlay_bottom_transparent":
                    result = OVERALY_BOTTOM_TRANSPARENT;
                    break;
            }
        }
        return result;
    }

    /**
     * Starts at SOLID, so null or unrecognised values fall back to a solid background.
     */
    public static int getBackgroundStyleFromString(String background) {
        int result = SOLID;
        if (background != null) {
            // The "solid" case restates the starting value; only "transparent" changes the result,
            // to 0.
            switch (background) {
                case "solid":
                    result = SOLID;
                    break;
                case "transparent":
                    result = TRANSPARENT;
                    break;
            }
        }
        return result;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener eventListener) {
        listener = eventListener;
    }

    /**
     * Static, and holds the card only through a WeakReference, so the listener object keeps no
     * strong link back to the card view.
     */
    static class ScrollViewItemClickListener implements OnClickListener {
        private WeakReference<INDScrollViewItem> itemRef;

        public ScrollViewItemClickListener(INDScrollViewItem item) {
            itemRef = new WeakReference<>(item);
        }

        @Override
        public void onClick(View view) {
            // The card may already have been garbage-collected. A cleared reference or an unset
            // listener makes the tap a no-op.
            INDScrollViewItem itemInstance = itemRef.get();
            if (itemInstance != null && itemInstance.listener != null) {
                // Reports the card's own item, which is null for cards built without one.
                itemInstance.listener.onItemSelected(itemInstance.item);
            }
        }
    }
}
