/*
 * Gson model of a photo: an id, its URL string read from the "photo" key, and tracking data.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiPhoto {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "photo")
    public String photoUrl;

    @SerializedName(value = "tracking")
    public INDApiTracking tracking;
}
