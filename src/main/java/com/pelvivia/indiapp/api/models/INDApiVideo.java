package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A video with its poster. videoCatalog lists the sources per delivery, under "hls" and "mp4".
 */
public class INDApiVideo {

    @SerializedName(value = "poster")
    public String poster;

    @SerializedName(value = "tracking")
    public INDApiTracking tracking;

    @SerializedName(value = "videoCatalog")
    public Map<String, List<INDApiVideoSource>> videoCatalog;
}
