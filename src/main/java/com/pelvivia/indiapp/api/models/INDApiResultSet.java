/*
 * Gson model of a paged list response with capitalized keys. It holds the items, the found and
 * result counts, the paging values Start, Size, PagingKey and StartIndex, and the query options,
 * screen header and tracking data that come with the list.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class INDApiResultSet extends INDApiResponse {

    @SerializedName(value = "Found")
    public int found;

    @SerializedName(value = "ResultCount")
    public int resultCount;

    @SerializedName(value = "Items")
    public List<INDApiResultSetItem> items;

    @SerializedName(value = "Start")
    public int start;

    @SerializedName(value = "Size")
    public int size;

    @SerializedName(value = "PagingKey")
    public int pagingKey;

    @SerializedName(value = "StartIndex")
    public int startIndex;

    @SerializedName(value = "QueryOptions")
    public INDApiQueryOptions queryOptions;

    @SerializedName(value = "Screen")
    public INDApiEntityScreen screen;

    @SerializedName(value = "Tracking")
    public INDApiTracking tracking;
}
