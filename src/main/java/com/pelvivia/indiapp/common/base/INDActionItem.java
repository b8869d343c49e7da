package com.pelvivia.indiapp.common.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a tap on an item, section, menu link or settings button should do: an action type and the
 * resource it acts on. It is parcelable so it can travel in a fragment's arguments.
 */
public class INDActionItem implements Parcelable {

    /**
     * Reloads a section's resource in place.
     */
    public static final int SECTION = 0;
    /**
     * Loads an entity, or a search when resourceData holds a search term.
     */
    public static final int ENTITY = 1;
    /**
     * Loads the resource as a list.
     */
    public static final int LIST = 2;
    public static final int GRID = 3;
    public static final int CHANNEL = 4;
    /**
     * Opens the resource as a web page.
     */
    public static final int PAGE = 6;
    /**
     * Only selects the section in the collection bar.
     */
    public static final int SELECT = 7;
    /**
     * Opens one of the app's own screens, such as "settings" or "mychannel".
     */
    public static final int SCREEN = 8;
    public static final int TYPE_UNDEFINED = 9;

    protected String title;
    protected int type;
    protected String resource;
    protected String resourceData;

    public INDActionItem(String title, int type, String resource) {
        this(title, type, resource, null);
    }

    public INDActionItem(String title, int type, String resource, String resourceData) {
        this.title = title;
        this.type = type;
        this.resource = resource;
        this.resourceData = resourceData;
    }

    /**
     * Takes the action type as the API sends it.
     */
    public INDActionItem(String title, String actionType, String resource, String resourceData) {
        this(title, getActionTypeFromString(actionType), resource, resourceData);
    }

    public int getType() {
        return type;
    }

    public String getResource() {
        return resource;
    }

    /**
     * May be null.
     */
    public String getResourceData() {
        return resourceData;
    }

    /**
     * Matching ignores case. Null and unknown names give TYPE_UNDEFINED.
     */
    public static int getActionTypeFromString(String actionType) {
        if (actionType == null) {
            return TYPE_UNDEFINED;
        }

        switch (actionType.toLowerCase()) {
            case "section":
                return SECTION;
            case "entity":
                return ENTITY;
            case "list":
                return LIST;
            case "grid":
                return GRID;
            case "channel":
                return CHANNEL;
            case "page":
                return PAGE;
            case "select":
                return SELECT;
            case "screen":
                return SCREEN;
            default:
                return TYPE_UNDEFINED;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads these back in this same order.
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.resource);
        dest.writeString(this.resourceData);
    }

    protected INDActionItem(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.resource = in.readString();
        this.resourceData = in.readString();
    }

    public static final Parcelable.Creator<INDActionItem> CREATOR = new Parcelable.Creator<INDActionItem>() {
        @Override
        public INDActionItem createFromParcel(Parcel source) {
            return new INDActionItem(source);
        }

        @Override
        public INDActionItem[] newArray(int size) {
            return new INDActionItem[size];
        }
    };
}
