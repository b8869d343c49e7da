/*
 * Builds Retrofit service instances whose shared OkHttp client adds the current user's headers to
 * every request. The first createService call installs one header interceptor and rebuilds the
 * Retrofit instance around that client. Later calls only swap the user on that interceptor. All
 * services share the client, so switching the user also changes the headers sent by services
 * created earlier.
 */
package com.pelvivia.indiapp.api;

import android.content.Context;

import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDUser;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class INDApiServiceGenerator {
    /**
     * The system property indiapp.api.base points the app at another server, such as the stand-in
     * in stubs/server.
     */
    public static final String API_BASE_URL = System.getProperty("indiapp.api.base", "https://appapi.service.example/v1/prod/");
    private static Retrofit.Builder builder = new Retrofit.Builder().baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create());
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    /**
     * Built without the interceptor client, and getRetrofitInstance returns this instance until
     * the first createService call replaces it.
     */
    private static Retrofit retrofit = builder.build();

    public static <S> S createService(Class<S> serviceClass, Context context) {
        INDUser user = INDAppData.getInstance().getUser(context);
        boolean containsInterceptor = false;
        // On a later call, for example after login, the interceptor found here is given the new
        // user and no rebuild happens.
        for (Interceptor interceptor : httpClient.interceptors()) {
            if (interceptor instanceof INDApiServiceInterceptor) {
                containsInterceptor = true;
                INDApiServiceInterceptor indiInterceptor = (INDApiServiceInterceptor) interceptor;
                indiInterceptor.setUser(user);
            }
        }
        // The client is only rebuilt the first time an interceptor is added
        if (!containsInterceptor) {
            INDApiServiceInterceptor newInterceptor = new INDApiServiceInterceptor(user);
            httpClient.addInterceptor(newInterceptor);
            builder.client(httpClient.build());
            retrofit = builder.build();
        }
        return retrofit.create(serviceClass);
    }

    public static Retrofit getRetrofitInstance() {
        return retrofit;
    }
}
