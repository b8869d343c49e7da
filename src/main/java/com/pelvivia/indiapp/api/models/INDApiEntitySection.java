/*
 * Gson model of one section entry: an action type, an action resource, a title and a found value,
 * all kept as the strings the JSON gives.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiEntitySection {

    @SerializedName(value = "actionType")
    public String actionType;

    @SerializedName(value = "actionResource")
    public String actionResource;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "found")
    public String found;
}
