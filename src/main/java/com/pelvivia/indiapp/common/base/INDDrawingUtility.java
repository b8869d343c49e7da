package com.pelvivia.indiapp.common.base;

import android.graphics.Path;

/**
 * Path helpers for the rounded backgrounds, images and borders.
 */
public class INDDrawingUtility {

    /**
     * Corner types: 0 all corners, 1 top, 2 bottom, 3 left, 4 right, 5 top-left, 6 top-right,
     * 7 bottom-left, 8 bottom-right; any other value, such as 9, rounds none.
     */
    public static Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, int cornerType) {
        boolean topLeft = cornerType == 0 || cornerType == 1 || cornerType == 3 || cornerType == 5;
        boolean topRight = cornerType == 0 || cornerType == 1 || cornerType == 4 || cornerType == 6;
        boolean bottomLeft = cornerType == 0 || cornerType == 2 || cornerType == 3 || cornerType == 7;
        boolean bottomRight = cornerType == 0 || cornerType == 2 || cornerType == 4 || cornerType == 8;

        // As in INDRoundedCornerDrawable.getPath, negative radii are square and a radius is capped
        // at half the side.
        float width = right - left;
        float height = bottom - top;
        rx = Math.min(Math.max(rx, 0), width / 2.0f);
        ry = Math.min(Math.max(ry, 0), height / 2.0f);

        float widthMinusCorners = width - (2 * rx);
        float heightMinusCorners = height - (2 * ry);

        // Same walk as getPath: from the right edge below the top-right corner, anticlockwise. A
        // square corner goes along both of its edges instead of cutting across.
        Path path = new Path();
        path.moveTo(right, top + ry);
        if (topRight) {
            path.rQuadTo(0, -ry, -rx, -ry);
        } else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (topLeft) {
            path.rQuadTo(-rx, 0, -rx, ry);
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);
        if (bottomLeft) {
            path.rQuadTo(0, ry, rx, ry);
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }
        path.rLineTo(widthMinusCorners, 0);
        if (bottomRight) {
            path.rQuadTo(rx, 0, rx, -ry);
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return path;
    }
}
