/*
 * Gson model of one menu entry: a title, an item type, and an action type, resource and data, all
 * kept as the strings from the JSON.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiMenuItem {

    @SerializedName(value="title")
    public String title;

    @SerializedName(value="itemType")
    public String itemType;

    @SerializedName(value="actionType")
    public String actionType;

    @SerializedName(value="actionResource")
    public String actionResource;

    @SerializedName(value="actionData")
    public String actionData;
}
