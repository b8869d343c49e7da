/*
 * Gson model of a call's outcome that accepts both lowercase and capitalized keys, and reports
 * success from either of two fields.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiCallStatus extends INDApiResponse {

    public static final String STATUS_OK = "ok";

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "success", alternate = "Success")
    public boolean success;

    @SerializedName(value = "message", alternate = "Message")
    public String message;

    /**
     * True when status is exactly "ok" (so "OK" fails) or when the success flag is set; a null
     * status falls through to the flag.
     */
    public boolean isSuccessful() {
        return (status != null && status.equals(STATUS_OK)) || success;
    }
}
