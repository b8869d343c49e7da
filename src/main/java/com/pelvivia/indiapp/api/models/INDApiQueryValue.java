/*
 * Gson model of one selectable filter value: id, title and value text, plus flags for whether it
 * is the default and whether it is selected.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiQueryValue {

    @SerializedName(value = "defaultValue")
    public boolean isDefaultValue;

    @SerializedName(value = "selected")
    public boolean isSelected;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "value")
    public String value;
}
