/*
 * Gson model of the channel an entity belongs to: an id, a title, an icon image string and a
 * hasChannel flag, each filled from the JSON key of the same name.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiEntityChannel {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "iconImage")
    public String iconImage;

    @SerializedName(value = "hasChannel")
    public boolean hasChannel;

}
