/*
 * Gson model of the data loaded before a submission: upload and media permissions, a contest rules
 * URL, team, passcode and survey options, and nested parameters. It can also travel as an Android
 * Parcel. writeToParcel writes every field declared here in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that order. The error and isSuccessful
 * fields inherited from INDApiResponse are not written, so a copy rebuilt from a parcel has a null
 * error and isSuccessful false. getMediaTypeFromString maps the media type text to VIDEO, PHOTO or
 * UNKNOWN.
 */
package com.pelvivia.indiapp.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class INDApiSubmitData extends INDApiResponse implements Parcelable {

    public static final int VIDEO = 0;
    public static final int PHOTO = 1;
    public static final int UNKNOWN = 2;

    @SerializedName(value = "IsLegacy")
    public boolean isLegacy;

    @SerializedName(value = "UploadAllowed")
    public boolean isUploadAllowed;

    @SerializedName(value = "UploadMessage")
    public String uploadMessage;

    @SerializedName(value = "ContestRulesUrl")
    public String contestRulesUrl;

    @SerializedName(value = "MediaType")
    public String mediaType;

    @SerializedName(value = "FileType")
    public String fileType;

    @SerializedName(value = "Parameters")
    public INDApiSubmitDataParameters parameters;

    @SerializedName(value = "HasTeamParticipants")
    public boolean hasTeamParticipants;

    @SerializedName(value = "HasSubmitOpts")
    public boolean hasSubmitOpts;

    @SerializedName(value = "PasscodeRequired")
    public boolean isPasscodeRequired;

    @SerializedName(value = "TeamSearch")
    public boolean isTeamSearch;

    @SerializedName(value = "TeamSelectLabel")
    public String teamSelectLabel;

    @SerializedName(value = "TeamSelectDescription")
    public String teamSelectDescription;

    @SerializedName(value = "HasSurvey")
    public boolean hasSurvey;

    @SerializedName(value = "SurveyHash")
    public String surveyHash;

    @SerializedName(value = "AllowVideos")
    public boolean isVideoAllowed;

    @SerializedName(value = "AllowPhotos")
    public boolean isPhotoAllowed;

    @SerializedName(value = "IsPromotional")
    public boolean isPromotional;

    /**
     * Has no SerializedName, so Gson uses the field name entityId as its key; it is the last value
     * written to the parcel.
     */
    public String entityId;

    /**
     * The no-arg constructor sits beside the Parcel constructor so instances can still be created
     * without a parcel, for example by Gson.
     */
    public INDApiSubmitData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes as a single byte of 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isLegacy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUploadAllowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.uploadMessage);
        dest.writeString(this.contestRulesUrl);
        dest.writeString(this.mediaType);
        dest.writeString(this.fileType);
        // Writes the parameters object as a nested parcel; a null object is written as a null
        // marker and comes back null.
        dest.writeParcelable(this.parameters, flags);
        dest.writeByte(this.hasTeamParticipants ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasSubmitOpts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPasscodeRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTeamSearch ? (byte) 1 : (byte) 0);
        dest.writeString(this.teamSelectLabel);
        dest.writeString(this.teamSelectDescription);
        dest.writeByte(this.hasSurvey ? (byte) 1 : (byte) 0);
        dest.writeString(this.surveyHash);
        dest.writeByte(this.isVideoAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPhotoAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPromotional ? (byte) 1 : (byte) 0);
        dest.writeString(this.entityId);
    }

    /**
     * Reads must follow writeToParcel field by field; a field added to one list but not the other
     * would misread every value after it.
     */
    protected INDApiSubmitData(Parcel in) {
        this.isLegacy = in.readByte() != 0;
        this.isUploadAllowed = in.readByte() != 0;
        this.uploadMessage = in.readString();
        this.contestRulesUrl = in.readString();
        this.mediaType = in.readString();
        this.fileType = in.readString();
        // Uses the class loader of INDApiSubmitDataParameters so the nested parcel's class can be
        // resolved.
        this.parameters = in.readParcelable(INDApiSubmitDataParameters.class.getClassLoader());
        this.hasTeamParticipants = in.readByte() != 0;
        this.hasSubmitOpts = in.readByte() != 0;
        this.isPasscodeRequired = in.readByte() != 0;
        this.isTeamSearch = in.readByte() != 0;
        this.teamSelectLabel = in.readString();
        this.teamSelectDescription = in.readString();
        this.hasSurvey = in.readByte() != 0;
        this.surveyHash = in.readString();
        this.isVideoAllowed = in.readByte() != 0;
        this.isPhotoAllowed = in.readByte() != 0;
        this.isPromotional = in.readByte() != 0;
        this.entityId = in.readString();
    }

    public static final Parcelable.Creator<INDApiSubmitData> CREATOR = new Parcelable.Creator<INDApiSubmitData>() {
        @Override
        public INDApiSubmitData createFromParcel(Parcel source) {
            return new INDApiSubmitData(source);
        }

        @Override
        public INDApiSubmitData[] newArray(int size) {
            return new INDApiSubmitData[size];
        }
    };

    /**
     * Matches without regard to case, so "Video" gives 0, "PHOTO" gives 1 and "gif" gives 2; a
     * null argument throws a NullPointerException.
     */
    public static int getMediaTypeFromString(String mediaType) {
        switch (mediaType.toLowerCase()) {
            case "video":
                return VIDEO;
            case "photo":
                return PHOTO;
            default:
                return UNKNOWN;
        }
    }
}
