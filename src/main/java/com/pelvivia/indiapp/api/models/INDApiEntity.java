/*
 * Gson model of a content entity: its type text, id, description, share URL, date, lock and
 * maturity flags, and its nested channel, screen, sections, brand colors and tracking objects. The
 * type arrives as text in entitytype, and getEntityType turns it into one of the int constants
 * through getTypeFromString, so callers can switch on a number.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class INDApiEntity extends INDApiResponse {

    /**
     * Codes returned by getTypeFromString; each is distinct, and TEAM_CONTEST 10, POST 11 and the
     * fallback 9 sit outside the 0 to 8 run.
     */
    public static final int TYPE_UNDEFINED = 9;
    public static final int TITLE = 0;
    public static final int TEXT = 1;
    public static final int BUTTON = 2;
    public static final int IMAGE = 3;
    public static final int VIDEO = 4;
    public static final int CONTEST = 5;
    public static final int TEAM_CONTEST = 10;
    public static final int PRIZE = 6;
    public static final int PRODUCT = 7;
    public static final int RELATED = 8;
    public static final int POST = 11;

    @SerializedName(value = "entitytype")
    public String entityType;

    @SerializedName(value = "id")
    public String entityId;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "shareUrl")
    public String shareUrl;

    @SerializedName(value = "date")
    public Date date;

    @SerializedName(value = "lockedList")
    public boolean isLockedList;

    @SerializedName(value = "lockedSubmit")
    public boolean isLockedSubmit;

    @SerializedName(value = "lockedView")
    public boolean isLockedView;

    @SerializedName(value = "mature")
    public boolean isMatureContent;

    @SerializedName(value = "channel")
    public INDApiEntityChannel channel;

    @SerializedName(value = "screen")
    public INDApiEntityScreen screen;

    @SerializedName(value = "sections")
    public List<INDApiEntitySection> sections;

    @SerializedName(value = "brandColors")
    public INDApiEntityBrandColor brandColor;

    @SerializedName(value = "tracking", alternate = "Tracking")
    public INDApiTracking tracking;

    /**
     * Lowercases first, so "TeamContest" gives 10 and "POST" gives 11; text that matches no case,
     * such as "gallery", gives TYPE_UNDEFINED, and null throws a NullPointerException.
     */
    public static int getTypeFromString(String entityType) {
        switch (entityType.toLowerCase()) {
            case "title":
                return TITLE;
            case "text":
                return TEXT;
            case "button":
                return BUTTON;
            case "image":
                return IMAGE;
            case "video":
                return VIDEO;
            case "contest":
                return CONTEST;
            case "teamcontest":
                return TEAM_CONTEST;
            case "prize":
                return PRIZE;
            case "product":
                return PRODUCT;
            case "related":
                return RELATED;
            case "post":
                return POST;
            default:
                return TYPE_UNDEFINED;
        }
    }

    /**
     * Recomputes the code from the entityType field on each call, so an entity whose JSON lacked
     * entitytype has a null field and this call throws.
     */
    public int getEntityType() {
        return getTypeFromString(entityType);
    }
}
