/*
 * Turns the local upload broadcasts sent by INDUploadService into calls on a single listener, and
 * the status extra picks which call is made. Progress and error details travel as further extras
 * and are read only for the statuses that carry them.
 */
package com.pelvivia.indiapp.submission.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvivia.indiapp.submission.services.INDUploadService;

public class INDUploadEventReceiver extends BroadcastReceiver {

    protected INDUploadEventReceiverListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status reads as -1. That value, like any other unknown value, matches no case
        // and is ignored.
        int uploadStatus = intent.getIntExtra(INDUploadService.UPLOAD_STATUS, -1);
        switch (uploadStatus)
        {
            case INDUploadService.UPLOAD_START:
            {
                if (listener != null) listener.onUploadStart();
                break;
            }
            case INDUploadService.UPLOAD_IN_PROGRESS:
            {
                // An absent progress extra reads as 0.
                float progress = intent.getFloatExtra(INDUploadService.UPLOAD_PROGRESS, 0);
                if (listener != null) listener.onUploadProgress(progress);
                break;
            }
            case INDUploadService.UPLOAD_COMPLETE:
            {
                if (listener != null) listener.onUploadComplete();
                break;
            }
            case INDUploadService.UPLOAD_ERROR:
            {
                // Details may be null, since the service sends null when it has no message, for
                // example when the file cannot be read.
                String details = intent.getStringExtra(INDUploadService.UPLOAD_DETAILS);
                if (listener != null) listener.onError(details);
                break;
            }
            default:
                break;
        }
    }

    public void setINDUploadEventReceiverListener(INDUploadEventReceiverListener listener)
    {
        this.listener = listener;
    }

    public interface INDUploadEventReceiverListener {
        void onUploadStart();
        void onUploadProgress(float progress);
        void onUploadComplete();
        void onError(String errorDetails);
    }
}
