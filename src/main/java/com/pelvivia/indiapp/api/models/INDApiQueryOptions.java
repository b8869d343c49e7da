/*
 * Gson model of the query options returned with a result set: an id, a title, a search term, a
 * content country code, a selected count, and the list of filter fields, each of which holds its
 * own values.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class INDApiQueryOptions {

    @SerializedName(value = "countryContentCode")
    public String countryContentCode;

    @SerializedName(value = "fields")
    public List<INDApiQueryField>  fields;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "searchterm")
    public String searchTerm;

    @SerializedName(value = "selectedCount")
    public int selectedCount;

    @SerializedName(value = "title")
    public String title;
}
