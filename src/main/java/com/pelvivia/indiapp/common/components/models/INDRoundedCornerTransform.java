/*
 * Picasso transformation that returns the image with its corners rounded by radii rx and ry, with
 * cornerType handed to INDDrawingUtility.RoundedRect to build the outline. The pixels are painted
 * through a shader, filling only that path, onto a new bitmap of the same size.
 */
package com.pelvivia.indiapp.common.components.models;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.pelvivia.indiapp.common.base.INDDrawingUtility;
import com.squareup.picasso.Transformation;

public class INDRoundedCornerTransform implements Transformation {

    protected float rx = 0f;
    protected float ry = 0f;
    protected int cornerType = 9;

    public INDRoundedCornerTransform(float rx, float ry, int cornerType) {
        this.rx = rx;
        this.ry = ry;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int x = 0;
        int y = 0;

        // createBitmap may return the source itself. The source is recycled only when a separate
        // copy was made, and the copy is recycled after drawing, so the returned bitmap is the
        // only one kept.
        Bitmap bitmapCopy = Bitmap.createBitmap(source, x, y, source.getWidth(), source.getHeight());
        if (bitmapCopy != source) {
            source.recycle();
        }

        // Create new bitmap using the source's dimensions and the copy as a shader
        Bitmap.Config config = source.getConfig();
        // getConfig can return null for some bitmap formats, in which case ARGB_8888 is used.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmapCopy, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        Path roundRect = INDDrawingUtility.RoundedRect(0f, 0f, source.getWidth(), source.getHeight(), rx, ry, cornerType);

        canvas.drawPath(roundRect, paint);

        bitmapCopy.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key when caching transformed results, so it names every parameter.
        return "rounded(" + rx + "," + ry + "," + cornerType + ")";
    }
}
