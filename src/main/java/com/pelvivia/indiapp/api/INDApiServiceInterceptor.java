/*
 * Adds platform and version headers to every outgoing request, plus the user's token header when a
 * user is set.
 */
package com.pelvivia.indiapp.api;

import com.pelvivia.indiapp.common.base.INDUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class INDApiServiceInterceptor implements Interceptor {
    /**
     * Replaced by the generator on each createService call, and null when no user was found.
     */
    private INDUser user;

    public INDApiServiceInterceptor(INDUser user) {
        this.user = user;
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder().addHeader("indi-os", "android").addHeader("indi-os-version", "3.0.0");
        // Without a user, the request goes out with only the two fixed headers.
        if (this.user != null) {
            requestBuilder.addHeader("indi-usertoken", this.user.userToken);
        }
        Request authenticatedRequest = requestBuilder.build();
        return chain.proceed(authenticatedRequest);
    }

    public void setUser(INDUser user) {
        this.user = user;
    }
}
