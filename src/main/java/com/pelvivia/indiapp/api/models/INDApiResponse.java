/*
 * Base for the response models, holding the HTTP codes 200, 401, 403 and 404 plus an error object
 * and a success flag that subclasses share.
 */
package com.pelvivia.indiapp.api.models;

public class INDApiResponse {

    public static final int OK = 200;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;

    public INDApiError error;

    public boolean isSuccessful;
}
