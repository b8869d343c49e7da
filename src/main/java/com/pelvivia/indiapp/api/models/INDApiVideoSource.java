package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * One playable source; type is its MIME type, "application/x-mpegURL" or "video/mp4".
 */
public class INDApiVideoSource {

    @SerializedName(value = "src")
    public String src;

    @SerializedName(value = "type")
    public String type;
}
