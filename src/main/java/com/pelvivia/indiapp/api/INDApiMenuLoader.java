/*
 * Loads the app menu through a Retrofit call off the main thread and hands the result to loader
 * callbacks. onStartLoading always forces a load, loadInBackground executes the call, and
 * deliverResult stores the value before passing it to the base class. The result is the body
 * flagged successful, a new menu carrying the parsed error for a non-2xx reply, or null when
 * anything throws.
 */
package com.pelvivia.indiapp.api;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.pelvivia.indiapp.api.models.INDApiError;
import com.pelvivia.indiapp.api.models.INDApiMenu;
import com.rollbar.android.Rollbar;

import retrofit2.Call;
import retrofit2.Response;

public class INDApiMenuLoader extends AsyncTaskLoader<INDApiMenu> {
    /**
     * Holds the last value delivered, so it can be null after a failed load.
     */
    private INDApiMenu cachedMenu;
    private Call call;

    public INDApiMenuLoader(Context context, Call call) {
        super(context);
        this.call = call;
    }

    @Override // android.support.v4.content.Loader
    public void onStartLoading() {
        forceLoad();
    }

    @Override // android.support.v4.content.AsyncTaskLoader
    public INDApiMenu loadInBackground() {
        Call callToExecute;
        Response<INDApiMenu> response;
        INDApiError apiError;
        INDApiMenu menu = null;
        try {
            // A call can only be executed once, so a used one is cloned
            if (this.call.isExecuted()) {
                callToExecute = this.call.clone();
            } else {
                callToExecute = this.call;
            }
            response = callToExecute.execute();
            if (response.isSuccessful()) {
                menu = response.body();
                menu.isSuccessful = true;
                menu.error = null;
            } else {
                // For a non-2xx reply, the error body is parsed into INDApiError and wrapped in an
                // otherwise empty menu.
                apiError = INDApiError.parseError(response);
                menu = new INDApiMenu();
                menu.error = apiError;
                menu.isSuccessful = false;
            }
        } catch (Exception ex) {
            Log.e("Indi", "exception", ex);
            Rollbar.reportException(ex);
            menu = null;
        }
        return menu;
    }

    @Override // android.support.v4.content.Loader
    public void deliverResult(INDApiMenu data) {
        this.cachedMenu = data;
        super.deliverResult(data);
    }
}
