/*
 * An image view that spins around its centre until told to stop. startRotation clears the stop
 * flag and plays a linear rotation. When that ends, the listener starts another rotation unless
 * stopRotation was called in the meantime.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class INDRotatingImageView extends AppCompatImageView {

    protected boolean shouldStopRotating = false;

    public INDRotatingImageView(Context context) {
        super(context);
    }

    public INDRotatingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public INDRotatingImageView(Context context, AttributeSet attributeSet, int defStylAttr) {
        super(context, attributeSet, defStylAttr);
    }

    public void startRotation() {
        this.shouldStopRotating = false;
        rotateImage();
    }

    public void stopRotation() {
        // Does not cancel the running animation: the image finishes its current cycle, up to two
        // turns, and then stops.
        this.shouldStopRotating = true;
    }

    protected void rotateImage() {
        // One full turn about the view's centre in 750 ms; setRepeatCount(1) plays it twice, so
        // each cycle lasts 1.5 seconds before onAnimationEnd starts the next one.
        Animation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(750);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(1);
        animation.setAnimationListener(this.animationListener);
        startAnimation(animation);
    }


    protected Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if ( !shouldStopRotating ) {
                startRotation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
