/*
 * Shows an upload in progress: a rotating image that spins while the fragment is attached, and a
 * text view for the percentage done. Rotation starts when the view is built and stops in onDetach.
 */
package com.pelvivia.indiapp.submission.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.common.components.views.INDRotatingImageView;

public class INDMediaUploadingFragment extends Fragment {
    protected INDRotatingImageView rotatingImageView;
    protected TextView progressTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_uploading, container, false);

        rotatingImageView = (INDRotatingImageView) view.findViewById(R.id.media_uploading_spinning_d);
        rotatingImageView.startRotation();

        progressTextView = (TextView) view.findViewById(R.id.media_uploading_progress_text_view);

        return view;
    }

    @Override
    public void onDetach() {
        if (rotatingImageView != null)
        {
            rotatingImageView.stopRotation();
        }

        super.onDetach();
    }

    public void setUploadProgress(float progress)
    {
        if (progressTextView != null)
        {
            // Progress is taken as a fraction and scaled to a whole percent, so 0.25 gives 25,
            // shown as "25 %". Calls made before the view is built are ignored.
            progressTextView.setText(String.format("%d %%", (int)(progress * 100)));
        }
    }
}
