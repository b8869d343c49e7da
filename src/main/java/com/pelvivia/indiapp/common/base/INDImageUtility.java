package com.pelvivia.indiapp.common.base;

import android.widget.ImageView;

/**
 * Builds sized image URLs for the image server, which takes the size, mode and scale as query
 * parameters, and maps the API's image modes to view scale types.
 */
public class INDImageUtility {

    public static final int IMAGE_MODE_CROP = 0;
    public static final int IMAGE_MODE_FIT = 1;

    /**
     * Passed as the height to size an image by its width alone.
     */
    public static final String WIDTH = "WIDTH";

    /**
     * e.g. ("http://host/a.png", 400, 300) gives "http://host/a.png?width=400&height=300".
     */
    public static String getIndiImageUrl(String url, int width, int height) {
        return getIndiImageUrl(url, width, Integer.toString(height), null, null, false);
    }

    /**
     * A height of "WIDTH" asks for the width only.
     */
    public static String getIndiImageUrl(String url, int width, String height) {
        return getIndiImageUrl(url, width, height, null, null, false);
    }

    /**
     * With hasResizeOptions set, a non-null mode ("crop") and scale ("both") are added too. A null
     * or empty URL gives "", which callers skip.
     */
    public static String getIndiImageUrl(String url, int width, String height, String mode, String scale, boolean hasResizeOptions) {
        if (url == null || url.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?").append("width=").append(width);
        if (height != null && !WIDTH.equals(height)) {
            builder.append("&height=").append(height);
        }
        if (hasResizeOptions) {
            if (mode != null) {
                builder.append("&mode=").append(mode);
            }
            if (scale != null) {
                builder.append("&scale=").append(scale);
            }
        }
        return builder.toString();
    }

    /**
     * "fit" (any case) sizes by width; "crop", null and anything else crop to the exact size.
     */
    public static int getImageModeFromString(String imageMode) {
        if (imageMode != null && imageMode.toLowerCase().equals("fit")) {
            return IMAGE_MODE_FIT;
        }
        return IMAGE_MODE_CROP;
    }

    public static ImageView.ScaleType getScaleTypeFromImageMode(int imageMode) {
        return (imageMode == IMAGE_MODE_CROP) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
    }
}
