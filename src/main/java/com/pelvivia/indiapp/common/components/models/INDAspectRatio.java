package com.pelvivia.indiapp.common.components.models;

import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;

/**
 * A named aspect ratio. For example, 16:9 gives 1.7777 and 4:5 gives 0.8. The constants are shared
 * instances.
 */
public class INDAspectRatio {
    public static final INDAspectRatio PORTRAIT = new INDAspectRatio("PORTRAIT", "9:16", 9f / 16f);
    /**
     * 1.7777 is 16/9 cut to four decimals, not the exact 16f / 9f.
     */
    public static final INDAspectRatio SIXTEEN_BY_NINE = new INDAspectRatio("SIXTEEN_BY_NINE", "16:9", 1.7777f);
    public static final INDAspectRatio LANDSCAPE = new INDAspectRatio("LANDSCAPE", "2:1", 2f);
    public static final INDAspectRatio SQUARE = new INDAspectRatio("SQUARE", "1:1", 1f);
    /**
     * Same string and float as SQUARE. Only the instance, or the description, tells the two apart.
     */
    public static final INDAspectRatio HALF_SQUARE = new INDAspectRatio("HALF_SQUARE", "1:1", 1f);
    public static final INDAspectRatio HALF_PORTRAIT = new INDAspectRatio("HALF_PORTRAIT", "5:4", 5f / 4f);
    public static final INDAspectRatio FOUR_BY_FIVE = new INDAspectRatio("FOUR_BY_FIVE", "4:5", 0.8f);
    public static final INDAspectRatio THIRD = new INDAspectRatio("THIRD", "3:1", 3f);
    public static final INDAspectRatio HORIZONTAL_ROW = new INDAspectRatio("HORIZONTAL_ROW", "500:69", 500f / 69f);

    /**
     * Fallback returned by getAspectRatioFromLayout for layout ids it does not map.
     */
    public static final INDAspectRatio UNDEFINED = new INDAspectRatio("UNDEFINED", "", 0.9f);

    protected String description;
    protected String stringValue;
    protected float floatValue;

    /**
     * Create the custom object
     * @param description human-readable description
     * @param stringValue string representation of the aspect ratio (e.g. "16:9")
     * @param floatValue float representation of the aspect ratio (e.g. 16f/9f)
     */
    public INDAspectRatio(String description, String stringValue, float floatValue) {
        this.description = description;
        this.stringValue = stringValue;
        this.floatValue = floatValue;
    }

    public String getDescription() {
        return description;
    }
    public String getStringValue() {
        return stringValue;
    }
    public float getFloatValue() {
        return floatValue;
    }

    /**
     * Create the corresponding aspect ratio from the layout integer identifier
     * @param layout Layout identifier
     * @return Corresponding INDAspectRatio
     */
    public static INDAspectRatio getAspectRatioFromLayout(int layout) {
        // LAYOUT_UNDEFINED, negatives and all other unmapped values return UNDEFINED. The
        // same shared constant is returned on every call.
        switch (layout) {
            case INDScrollViewItem.SQUARE:
                return INDAspectRatio.SQUARE;
            case INDScrollViewItem.LANDSCAPE:
                return INDAspectRatio.LANDSCAPE;
            case INDScrollViewItem.PORTRAIT:
                return INDAspectRatio.PORTRAIT;
            case INDScrollViewItem.HALF_SQUARE:
                return INDAspectRatio.HALF_SQUARE;
            case INDScrollViewItem.HALF_PORTRAIT:
                return INDAspectRatio.HALF_PORTRAIT;
            case INDScrollViewItem.THIRD:
                return INDAspectRatio.THIRD;
            case INDScrollViewItem.FOUR_BY_FIVE:
                return INDAspectRatio.FOUR_BY_FIVE;
            case INDScrollViewItem.SIXTEEN_BY_NINE:
                return INDAspectRatio.SIXTEEN_BY_NINE;
            case INDScrollViewItem.HORIZONTAL_ROW:
                return INDAspectRatio.HORIZONTAL_ROW;
            default:
                return INDAspectRatio.UNDEFINED;
        }
    }
}
