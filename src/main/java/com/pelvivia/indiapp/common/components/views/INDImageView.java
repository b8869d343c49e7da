/*
 * An image view that can draw a black rounded-rectangle outline over its image. The outline is off
 * by default. Its radius, width and corner type are plain fields read in onDraw, so setting them
 * does not by itself redraw the view.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelvivia.indiapp.common.base.INDDrawingUtility;

public class INDImageView extends AppCompatImageView {
    protected boolean isStroked = false;
    protected float cornerRadius = 20f;
    protected float strokeWidth = 4f;
    /**
     * Passed unchanged to INDDrawingUtility.RoundedRect along with the radius.
     */
    protected int cornerType = 9;

    public INDImageView(Context context) {
        super(context);
    }

    public INDImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public INDImageView(Context context, AttributeSet attributeSet, int defStylAttr) {
        super(context, attributeSet, defStylAttr);
    }

    public void setIsStroked(boolean shouldStroke) {
        this.isStroked = shouldStroke;
    }

    public boolean getIsStroked() {
        return this.isStroked;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setCornerType(int cornerType) {
        this.cornerType = cornerType;
    }

    public int getCornerType() {
        return this.cornerType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn after super.onDraw so that it sits on top of the image.
        if ( this.isStroked ) {
            int containerHeight = getHeight();
            int containerWidth = getWidth();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(this.strokeWidth);
            // Half the stroke width, rounded: a width of 4 gives 2, so the path ends at width - 2
            // and height - 2 and the outer half of the centred stroke stays inside the view, while
            // the left and top edges start at 1.
            int borderThickness = Math.round(paint.getStrokeWidth() / 2);

            Path path = INDDrawingUtility.RoundedRect(1, 1, containerWidth - borderThickness, containerHeight - borderThickness, this.cornerRadius, this.cornerRadius, this.cornerType);
            canvas.drawPath(path, paint);
        }
    }
}
