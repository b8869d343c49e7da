/*
 * Runs one Retrofit call for an INDApiEntity on a background thread and reduces its outcome to a
 * single value for the loader's callers. Each start forces a fresh load, loadInBackground executes
 * the call synchronously, and deliverResult records the value before passing it on. A success
 * gives the response body marked successful, an HTTP error gives an empty entity holding the
 * parsed error, and any thrown exception gives null, so callers must handle all three.
 */
package com.pelvivia.indiapp.api;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.pelvivia.indiapp.api.models.INDApiEntity;
import com.pelvivia.indiapp.api.models.INDApiError;
import com.rollbar.android.Rollbar;

import retrofit2.Call;
import retrofit2.Response;

public class INDApiEntityLoader extends AsyncTaskLoader<INDApiEntity> {
    /**
     * Set in deliverResult to the last value handed on, including null.
     */
    private INDApiEntity cachedEntity;
    private Call call;

    public INDApiEntityLoader(Context context, Call call) {
        super(context);
        this.call = call;
    }

    @Override // android.support.v4.content.Loader
    public void onStartLoading() {
        // Loads again on every start instead of handing back cachedEntity.
        forceLoad();
    }

    @Override // android.support.v4.content.AsyncTaskLoader
    public INDApiEntity loadInBackground() {
        Call callToExecute;
        Response<INDApiEntity> response;
        INDApiError apiError;
        INDApiEntity entity = null;
        try {
            // A call can only be executed once, so a used one is cloned
            if (this.call.isExecuted()) {
                callToExecute = this.call.clone();
            } else {
                callToExecute = this.call;
            }
            response = callToExecute.execute();
            // isSuccessful holds only for codes 200 to 299, so a 404, for example, takes the error
            // branch below.
            if (response.isSuccessful()) {
                entity = response.body();
                entity.isSuccessful = true;
                entity.error = null;
            } else {
                apiError = INDApiError.parseError(response);
                entity = new INDApiEntity();
                entity.error = apiError;
                entity.isSuccessful = false;
            }
        } catch (Exception ex) {
            Log.e("Indi", "exception", ex);
            Rollbar.reportException(ex);
            entity = null;
        }
        return entity;
    }

    @Override // android.support.v4.content.Loader
    public void deliverResult(INDApiEntity entity) {
        this.cachedEntity = entity;
        super.deliverResult(entity);
    }
}
