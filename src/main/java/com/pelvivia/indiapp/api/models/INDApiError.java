/*
 * Turns a failed Retrofit response's error body into a status and a message, using the converter
 * of the app's shared Retrofit instance, and adds the HTTP code.
 */
package com.pelvivia.indiapp.api.models;

import com.pelvivia.indiapp.api.INDApiServiceGenerator;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class INDApiError {

    public String status;
    public String message;
    public int statusCode;

    public static INDApiError parseError(Response<?> response) {

        // Asks for the converter for INDApiError with no annotations, so the error body is parsed
        // by whichever converter that Retrofit instance has registered for this type.
        Converter<ResponseBody, INDApiError> converter =
                INDApiServiceGenerator.getRetrofitInstance()
                                      .responseBodyConverter(INDApiError.class, new Annotation[0]);

        INDApiError error;

        try {
            error = converter.convert(response.errorBody());
            error.statusCode = response.code();
        }
        catch (IOException e) {
            error = new INDApiError();
        }

        return error;
    }
}
