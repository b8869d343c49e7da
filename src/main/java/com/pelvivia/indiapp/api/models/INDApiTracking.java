/*
 * Gson model of tracking data: a name, a type, and properties kept as a raw JsonObject so that any
 * keys pass through unchanged.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class INDApiTracking {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("properties")
    public JsonObject properties;
}
