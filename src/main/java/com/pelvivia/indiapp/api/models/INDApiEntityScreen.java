/*
 * Gson model of a screen's header data: title, search term, banner image, media, channel, brand
 * colors and sections. The sections list is read from the singular JSON key "section", and
 * bannerImageBranded starts as false, so it stays false when the key is absent.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class INDApiEntityScreen {

    @SerializedName(value = "searchterm")
    public String searchterm;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "bannerImage")
    public String bannerImage;

    @SerializedName(value = "bannerImageBranded")
    public boolean bannerImageBranded = false;

    @SerializedName(value = "media")
    public INDApiEntityMedia media;

    @SerializedName(value = "channel")
    public INDApiEntityChannel channel;

    @SerializedName(value = "brandColors")
    public INDApiEntityBrandColor brandColor;

    @SerializedName(value = "section")
    public List<INDApiEntitySection> sections;
}
