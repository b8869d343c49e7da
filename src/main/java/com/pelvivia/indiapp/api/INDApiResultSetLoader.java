/*
 * Executes a Retrofit call for a result set in the background and delivers one value per load to
 * loader callbacks. Starting the loader always forces a new load. loadInBackground runs the call,
 * reusing it on the first load and cloning it afterwards, then maps the reply. A 2xx body is
 * flagged successful, other replies become an empty set with the parsed error, and exceptions give
 * null. deliverResult keeps the value in cachedResultSet before passing it on.
 */
package com.pelvivia.indiapp.api;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.pelvivia.indiapp.api.models.INDApiError;
import com.pelvivia.indiapp.api.models.INDApiResultSet;
import com.rollbar.android.Rollbar;

import retrofit2.Call;
import retrofit2.Response;

public class INDApiResultSetLoader extends AsyncTaskLoader<INDApiResultSet> {
    /**
     * Written only by deliverResult and never read back when a load starts.
     */
    private INDApiResultSet cachedResultSet;
    private Call call;

    public INDApiResultSetLoader(Context context, Call call) {
        super(context);
        this.call = call;
    }

    @Override // android.support.v4.content.Loader
    protected void onStartLoading() {
        forceLoad();
    }

    @Override // android.support.v4.content.AsyncTaskLoader
    public INDApiResultSet loadInBackground() {
        Call callToExecute;
        Response<INDApiResultSet> response;
        INDApiError apiError;
        INDApiResultSet resultSet = null;
        try {
            // A call can only be executed once, so a used one is cloned
            if (this.call.isExecuted()) {
                callToExecute = this.call.clone();
            } else {
                callToExecute = this.call;
            }
            // execute blocks this worker thread until the reply arrives or an exception is thrown.
            response = callToExecute.execute();
            if (response.isSuccessful()) {
                resultSet = response.body();
                resultSet.isSuccessful = true;
                resultSet.error = null;
            } else {
                apiError = INDApiError.parseError(response);
                resultSet = new INDApiResultSet();
                resultSet.error = apiError;
                resultSet.isSuccessful = false;
            }
        } catch (Exception ex) {
            Log.e("Indi", "exception", ex);
            Rollbar.reportException(ex);
            // Network failures and unreadable bodies both end here, so a null result means no
            // reply could be used.
            resultSet = null;
        }
        return resultSet;
    }

    @Override // android.support.v4.content.Loader
    public void deliverResult(INDApiResultSet data) {
        this.cachedResultSet = data;
        super.deliverResult(data);
    }
}
