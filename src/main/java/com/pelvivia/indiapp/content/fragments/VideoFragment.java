/*
 * Shows a video screen with a navigation header and a player view. Only the header's back button
 * is wired, and its click is passed to the listener given through setINDVideoFragmentListener.
 */
package com.pelvivia.indiapp.content.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.common.components.views.INDNavigationHeaderView;
import com.pelvivia.indiapp.common.components.views.INDVideoPlayerView;

public class VideoFragment extends Fragment
{
    protected INDVideoFragmentListener listener;

    protected INDNavigationHeaderView navigationHeaderView;
    protected INDVideoPlayerView videoPlayerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Header
        this.navigationHeaderView = (INDNavigationHeaderView)view.findViewById(R.id.video_header_container);
        this.navigationHeaderView.setINDNavigationHeaderViewListener(new INDNavigationHeaderView.INDNavigationHeaderViewListener()
        {
            @Override
            public void onBackButtonClicked()
            {
                // The listener is read at click time, so it can be set before or after the view is
                // created; without one, the click is ignored.
                if (listener != null)
                {
                    listener.onBackButtonClicked();
                }
            }
        });
        return view;
    }

    /**
     * Replaces any earlier listener; passing null stops back clicks from being forwarded.
     */
    public void setINDVideoFragmentListener(INDVideoFragmentListener listener)
    {
        this.listener = listener;
    }

    /////////////////////////
    // Listener
    ////////////////////////

    public interface INDVideoFragmentListener
    {
        void onBackButtonClicked();
    }
}
