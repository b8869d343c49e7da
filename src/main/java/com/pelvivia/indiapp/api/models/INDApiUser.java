package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The user returned by the sign-up and login endpoints. The session token arrives in the body's
 * "headers" map under "indi-usertoken", not as an HTTP header.
 */
public class INDApiUser {

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "username")
    public String username;

    @SerializedName(value = "userImage")
    public String userImage;

    @SerializedName(value = "headers")
    public Map<String, String> headers;

    @SerializedName(value = "status")
    public String status;
}
