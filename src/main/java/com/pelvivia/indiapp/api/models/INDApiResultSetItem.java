/*
 * Gson model of one list item that can also travel inside an Android Parcel. writeToParcel
 * flattens every field in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order. The parcel carries no field names, so the two
 * lists must change together. Booleans go as ints, the date as a Serializable, the video as JSON
 * text and the related item as a nested parcel.
 */
package com.pelvivia.indiapp.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class INDApiResultSetItem implements Parcelable {

    @SerializedName(value = "isValid")
    public boolean isValid;

    @SerializedName(value = "feeddate")
    public String feedDate;

    @SerializedName(value = "itemType")
    public String itemType;

    @SerializedName(value = "actionType")
    public String actionType;

    @SerializedName(value = "actionResource")
    public String actionResource;

    @SerializedName(value = "actionData")
    public String actionData;

    @SerializedName(value = "hasBrandColors")
    public boolean hasBrandColors;

    @SerializedName(value = "brandBackgroundColor")
    public String brandBackgroundColor;

    @SerializedName(value = "brandBackgroundPostColor")
    public String brandBackgroundPostColor;

    @SerializedName(value = "brandHighlightColor")
    public String brandHighlightColor;

    @SerializedName(value = "brandBackgroundTextColor")
    public String brandBackgroundTextColor;

    @SerializedName(value = "brandBackgroundPostTextColor")
    public String brandBackgroundPostTextColor;

    @SerializedName(value = "brandHighlightTextColor")
    public String brandHighlightTextColor;

    @SerializedName(value = "lockedList")
    public boolean lockedList;

    @SerializedName(value = "lockedSubmit")
    public boolean lockedSubmit;

    @SerializedName(value = "lockedView")
    public boolean lockedView;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "subtitle")
    public String subtitle;

    @SerializedName(value = "text")
    public String text;

    @SerializedName(value = "points")
    public String points;

    @SerializedName(value = "layout")
    public String layout;

    @SerializedName(value = "imageUrl")
    public String imageUrl;

    @SerializedName(value = "imageMode")
    public String imageMode;

    @SerializedName(value = "imageBranded")
    public boolean imageBranded;

    @SerializedName(value = "infoBackgroundStyle")
    public String infoBackgroundStyle;

    @SerializedName(value = "infoStyle")
    public String infoStyle;

    @SerializedName(value = "date")
    public Date date;

    @SerializedName(value = "awardIcon")
    public String awardIcon;

    @SerializedName(value = "buttonIcon")
    public String buttonIcon;

    @SerializedName(value = "video")
    public INDApiVideo video;

    @SerializedName(value = "mediaType")
    public String mediaType;

    /**
     * An item of this same type nested inside; writeParcelable recurses into this class's
     * writeToParcel, so a chain of related items is written to its full depth.
     */
    @SerializedName(value = "relatedItem")
    public INDApiResultSetItem relatedItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans are stored as 1 or 0, and the constructor treats only 1 as true.
        out.writeInt(isValid ? 1 : 0);
        out.writeString(feedDate);
        out.writeString(itemType);
        out.writeString(actionType);
        out.writeString(actionResource);
        out.writeString(actionData);
        out.writeInt(hasBrandColors ? 1 : 0);
        out.writeString(brandBackgroundColor);
        out.writeString(brandBackgroundPostColor);
        out.writeString(brandHighlightColor);
        out.writeString(brandBackgroundTextColor);
        out.writeString(brandBackgroundPostTextColor);
        out.writeString(brandHighlightTextColor);
        out.writeInt(lockedList ? 1 : 0);
        out.writeInt(lockedSubmit ? 1 : 0);
        out.writeInt(lockedView ? 1 : 0);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(text);
        out.writeString(points);
        out.writeString(layout);
        out.writeString(imageUrl);
        out.writeString(imageMode);
        out.writeInt(imageBranded ? 1 : 0);
        out.writeString(infoBackgroundStyle);
        out.writeString(infoStyle);
        // Written as a Serializable, so an item without a date keeps a null date.
        out.writeSerializable(date);
        out.writeString(awardIcon);
        out.writeString(buttonIcon);
        // The video travels as its JSON, the related item as a parcel of its own.
        out.writeString(new Gson().toJson(video));
        out.writeString(mediaType);
        // A null relatedItem is written as a null marker and read back as null, so an item without
        // a related item survives the round trip.
        out.writeParcelable(relatedItem, flags);
    }

    /**
     * Android reads this static CREATOR field to rebuild items from a parcel; newArray serves
     * reads of typed arrays.
     */
    public static final Parcelable.Creator<INDApiResultSetItem> CREATOR = new Parcelable.Creator<INDApiResultSetItem>() {
        @Override
        public INDApiResultSetItem createFromParcel(Parcel in) {
            // Delegates to the private constructor, which is the only code path that reads a
            // parcel.
            return new INDApiResultSetItem(in);
        }

        @Override
        public INDApiResultSetItem[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            return new INDApiResultSetItem[size];
        }
    };

    // Reads the fields back in the order writeToParcel wrote them
    private INDApiResultSetItem(Parcel in) {
        // Each read must match the type and position of its write; reading one string too few
        // would shift every later field onto the wrong value.
        this.isValid = in.readInt() == 1;
        this.feedDate = in.readString();
        this.itemType = in.readString();
        this.actionType = in.readString();
        this.actionResource = in.readString();
        this.actionData = in.readString();
        this.hasBrandColors = in.readInt() == 1;
        this.brandBackgroundColor = in.readString();
        this.brandBackgroundPostColor = in.readString();
        this.brandHighlightColor = in.readString();
        this.brandBackgroundTextColor = in.readString();
        this.brandBackgroundPostTextColor = in.readString();
        this.brandHighlightTextColor = in.readString();
        this.lockedList = in.readInt() == 1;
        this.lockedSubmit = in.readInt() == 1;
        this.lockedView = in.readInt() == 1;
        this.title = in.readString();
        this.subtitle = in.readString();
        this.text = in.readString();
        this.points = in.readString();
        this.layout = in.readString();
        this.imageUrl = in.readString();
        this.imageMode = in.readString();
        this.imageBranded = in.readInt() == 1;
        this.infoBackgroundStyle = in.readString();
        this.infoStyle = in.readString();
        this.date = (Date) in.readSerializable();
        this.awardIcon = in.readString();
        this.buttonIcon = in.readString();
        // A null video was written as the JSON text null, which Gson parses back to null;
        // otherwise Gson rebuilds the INDApiVideo from its fields.
        this.video = new Gson().fromJson(in.readString(), INDApiVideo.class);
        this.mediaType = in.readString();
        // Passes this class's loader so the nested item's class can be found while unparceling.
        this.relatedItem = in.readParcelable(INDApiResultSetItem.class.getClassLoader());
    }
}
