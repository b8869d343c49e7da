/*
 * Gson model of an entity's media, with a hasMedia flag, a photo object, a video object and the
 * mediaType text that getMediaTypeFromString maps to one of two codes.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiEntityMedia {

    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_PHOTO = 1;

    @SerializedName(value = "hasMedia")
    public boolean hasMedia;

    @SerializedName(value = "mediaType")
    public String mediaType;

    @SerializedName(value = "photo")
    public INDApiPhoto photo;

    @SerializedName(value = "video")
    public INDApiVideo video;

    /**
     * Only "video", in any case, gives MEDIA_TYPE_VIDEO; every other text, unknown kinds included,
     * gives MEDIA_TYPE_PHOTO, and null throws.
     */
    public static int getMediaTypeFromString(String mediaType) {
        switch (mediaType.toLowerCase()) {
            case "video":
                return MEDIA_TYPE_VIDEO;
            default:
                return MEDIA_TYPE_PHOTO;
        }
    }
}
