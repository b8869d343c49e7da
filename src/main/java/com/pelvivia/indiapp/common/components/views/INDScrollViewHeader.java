package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Class which represents the header displayed in the INDScrollView class. It
 * is simply used to listen to when the user touches the view
 */
public class INDScrollViewHeader extends FrameLayout {

    protected INDScrollViewHeaderListener listener;

    public INDScrollViewHeader(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is passed to the listener, but returning false declines the gesture. After a
        // declined ACTION_DOWN, Android sends the rest of that gesture elsewhere, so the listener
        // usually sees only the down event.
        if (listener != null) {
            listener.onScrollViewHeaderTouchEvent(ev);
        }

        return false;
    }

    /**
     * Sets the ScrollViewHeaderListener Listener
     *
     * @param listener the listener instance to be used for callbacks.
     */
    public void setINDScrollViewHeaderListener(INDScrollViewHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Interface that provides the interested client with callback methods.
     */
    public interface INDScrollViewHeaderListener {
        /**
         * A touch event was received by the header
         */
        void onScrollViewHeaderTouchEvent(MotionEvent ev);
    }
}
