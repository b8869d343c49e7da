/*
 * Carries the media to upload, a content Uri and a media type code, between components as a
 * Parcelable.
 */
package com.pelvivia.indiapp.submission.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class INDUploadMedia implements Parcelable {
    public Uri uri;
    public int mediaType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this order, uri and then mediaType, and the Parcel constructor
        // must read them back in the same order.
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.mediaType);
    }

    public INDUploadMedia() {
    }

    protected INDUploadMedia(Parcel in) {
        // The Uri class loader is needed to rebuild the Uri from the parcel.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.mediaType = in.readInt();
    }

    public static final Parcelable.Creator<INDUploadMedia> CREATOR = new Parcelable.Creator<INDUploadMedia>() {
        @Override
        public INDUploadMedia createFromParcel(Parcel source) {
            return new INDUploadMedia(source);
        }

        @Override
        public INDUploadMedia[] newArray(int size) {
            return new INDUploadMedia[size];
        }
    };
}
