/*
 * Draws a rectangle whose bottom edge has a V-shaped notch cut up into it, sized to its bounds and
 * filled either with a solid paint colour or with a bitmap through a shader. Both constructors
 * call init first, so fillPaint exists before the bitmap constructor attaches its shader and
 * before any setter runs.
 */
package com.pelvivia.indiapp.common.components.models;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class INDPrizeDrawable extends Drawable {

    protected Paint fillPaint;

    public INDPrizeDrawable() {
        init();
    }

    public INDPrizeDrawable(Bitmap bitmap) {
        init();

        // Create shader with bitmap and set to paint
        BitmapShader fillShader;

        // CLAMP repeats the bitmap's edge pixels wherever the shape extends past the bitmap, which
        // is anchored at the canvas origin.
        fillShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(fillShader);
    }

    protected void init() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Same effect as setAlpha: both change the one fill paint's alpha.
     */
    public void setFillAlpha(int fillAlpha) {
        fillPaint.setAlpha(fillAlpha);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
    }

    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    public void draw(Canvas canvas) {
        int canvasHeight = getBounds().height();
        int canvasWidth = getBounds().width();

        // The path starts at the canvas origin rather than the bounds' left and top; e.g. bounds
        // of 90 by 60 give the points (0,0), (0,60), (45,40), (90,60), (90,0).
        Path path = getPath(0f, 0f, canvasWidth, canvasHeight);

        canvas.drawPath(path, fillPaint);
    }

    private Path getPath(float left, float top, float right, float bottom) {
        Path path = new Path();
        float width = right-left;
        float height = bottom-top;

        path.moveTo(left, top);
        path.rLineTo(0f, height); // bottom left
        // The notch rises a third of the height at the horizontal centre.
        path.rLineTo((width) / 2f, -1f * height / 3f); // center notch
        path.rLineTo((width) / 2f, height / 3f); // bottom right
        path.rLineTo(0f, -height); // top right
        path.rLineTo(-width, 0f); // top left

        path.close();

        return path;
    }
}
