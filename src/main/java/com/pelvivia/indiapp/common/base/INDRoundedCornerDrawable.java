/*
 * Draws a rectangle that fills the drawable's bounds with rounded corners, filled with a solid
 * color or a bitmap, and optionally outlined. draw takes the shape from
 * INDDrawingUtility.RoundedRect using cornerRadius and cornerType. Fill and stroke each have their
 * own Paint, so color, alpha and color filter can be set on both at once or on either one. Both
 * constructors call init before anything else, because every setter and draw use the two paints.
 * getPath builds a separate path with all four corners rounded by quadratic curves.
 */
package com.pelvivia.indiapp.common.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class INDRoundedCornerDrawable extends Drawable {

    protected Paint fillPaint;
    protected Paint strokePaint;

    protected boolean isStroked = false;

    protected int cornerRadius = 0;
    protected int cornerType = 0;

    public INDRoundedCornerDrawable() {
        init();
    }

    public INDRoundedCornerDrawable(Bitmap bitmap) {
        init();

        // CLAMP repeats the bitmap's edge pixels where the bounds are larger than the bitmap, and
        // the shader places the bitmap at the canvas origin with no scaling.
        BitmapShader shader = new BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        fillPaint.setShader(shader);
    }

    protected void init() {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {

        int height = getBounds().height();
        int width = getBounds().width();

        Path path = INDDrawingUtility.RoundedRect(
                0,
                0,
                width,
                height,
                cornerRadius,
                cornerRadius,
                cornerType);

        // The fill is drawn first so that the stroke lands on top of its edge.
        canvas.drawPath(path, fillPaint);

        if (isStroked) {

            // The stroke is centred on the path, so the right and bottom edges move in by half its
            // width, rounded. For 100x50 bounds and a stroke width of 4 the outline path is (1, 1,
            // 98, 48). The left and top stay at 1 whatever the width.
            int strokeOffset = Math.round(strokePaint.getStrokeWidth() / 2);

            path = INDDrawingUtility.RoundedRect(
                    1,
                    1,
                    width - strokeOffset,
                    height - strokeOffset,
                    cornerRadius,
                    cornerRadius,
                    cornerType);

            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    public void setStrokeAlpha(int alpha) {

        strokePaint.setAlpha(alpha);
    }

    public void setFillAlpha(int alpha) {

        fillPaint.setAlpha(alpha);
    }

    public void setColor(int color) {

        fillPaint.setColor(color);
        strokePaint.setColor(color);
    }

    public void setStrokeColor(int color) {

        strokePaint.setColor(color);
    }

    public void setFillColor(int color) {

        fillPaint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    public void setStrokeColorFilter(ColorFilter colorFilter) {

        strokePaint.setColorFilter(colorFilter);
    }

    public void setFillColorFilter(ColorFilter colorFilter) {

        fillPaint.setColorFilter(colorFilter);
    }

    public void setStrokeWidth(float width) {

        strokePaint.setStrokeWidth(width);
    }

    public void setIsStroked(boolean isStroked) {

        this.isStroked = isStroked;
    }

    @Override
    public int getOpacity() {
        // Translucent, because the pixels outside the rounded corners stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public int getCornerType() {
        return cornerType;
    }

    public void setCornerType(int cornerType) {
        this.cornerType = cornerType;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public Path getPath(float left, float top, float right, float bottom, float rx, float ry) {

        Path path = new Path();

        // Negative radii become 0, which gives square corners.
        if (rx < 0) {
            rx = 0;
        }
        if (ry < 0) {
            ry = 0;
        }

        float width = right - left;
        float height = bottom - top;

        // Each radius is capped at half the side so that opposite corners cannot overlap. For
        // 100x40 bounds, ry 30 becomes 20, which leaves heightMinusCorners at 0.
        if (rx > width / 2.0f) {
            rx = width / 2.0f;
        }
        if (ry > height / 2.0f) {
            ry = height / 2.0f;
        }

        float widthMinusCorners = width - (2 * rx);
        float heightMinusCorners = height - (2 * ry);

        // The path starts on the right edge just below the top-right corner and runs
        // counterclockwise. Each rQuadTo puts its control point on the rectangle's corner, and
        // each rLineTo covers the straight part of a side between two corners.
        path.moveTo(right, top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-rx, 0, -rx, ry);
        path.rLineTo(0, heightMinusCorners);
        path.rQuadTo(0, ry, rx, ry);
        path.rLineTo(widthMinusCorners, 0);
        path.rQuadTo(rx, 0, rx, -ry);
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return (path);
    }
}
