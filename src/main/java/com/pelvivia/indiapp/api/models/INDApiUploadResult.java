package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * State of a multipart upload: the next block to send, [blockStart, blockEnd), where to PUT it and
 * the headers that authorize the PUT.
 */
public class INDApiUploadResult {

    @SerializedName(value = "manifestId")
    public String manifestId;

    @SerializedName(value = "partsCompleted")
    public int partsCompleted;

    @SerializedName(value = "totalParts")
    public int totalParts;

    @SerializedName(value = "blockStart")
    public int blockStart;

    @SerializedName(value = "blockEnd")
    public int blockEnd;

    @SerializedName(value = "uploadUrl")
    public String uploadUrl;

    @SerializedName(value = "authorization")
    public String authorization;

    @SerializedName(value = "authorizationDate")
    public String authorizationDate;
}
