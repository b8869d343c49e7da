/*
 * Gson model of one filter field in the query options: its type, id and title, the count of
 * selected values, and the list of selectable values.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class INDApiQueryField {

    @SerializedName(value = "fieldType")
    public String fieldType;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "selectedCount")
    public int selectedCount;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "values")
    public List<INDApiQueryValue> values;
}
