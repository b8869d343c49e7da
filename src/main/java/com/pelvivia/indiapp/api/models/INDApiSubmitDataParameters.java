/*
 * Holds an entity id, a parameter name and a title read from JSON. The three values are written to
 * and read from an Android Parcel in that order, and getDataAsJson can rebuild them as a three-key
 * JSON string.
 */
package com.pelvivia.indiapp.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class INDApiSubmitDataParameters implements Parcelable {

    @SerializedName(value = "entityid")
    public String entityId;

    @SerializedName(value = "parametername")
    public String parameterName;

    @SerializedName(value = "title")
    public String title;

    public INDApiSubmitDataParameters() {

    }

    /**
     * Escapes each value before formatting; a null value is formatted as the text null inside the
     * quotes, giving "title":"null".
     */
    public String getDataAsJson() {
        return String.format("{\"entityid\":\"%s\", \"parametername\":\"%s\", \"title\":\"%s\"}",
                escapeJson(this.entityId), escapeJson(this.parameterName), escapeJson(this.title));
    }

    // Escapes backslashes and quotes so a value cannot break out of its JSON string
    public static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Doubles backslashes before escaping quotes; the other order would turn a"b into a\\"b
        // instead of a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entityId);
        dest.writeString(this.parameterName);
        dest.writeString(this.title);
    }

    protected INDApiSubmitDataParameters(Parcel in) {
        this.entityId = in.readString();
        this.parameterName = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<INDApiSubmitDataParameters> CREATOR = new Parcelable.Creator<INDApiSubmitDataParameters>() {
        @Override
        public INDApiSubmitDataParameters createFromParcel(Parcel source) {
            return new INDApiSubmitDataParameters(source);
        }

        @Override
        public INDApiSubmitDataParameters[] newArray(int size) {
            return new INDApiSubmitDataParameters[size];
        }
    };
}
