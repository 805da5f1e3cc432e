/*
 * Holds one picker image and carries it across Intents as a Parcelable. The parcel constructor
 * reads the three strings and the selected flag in exactly the order writeToParcel writes them, so
 * any new field must go into both at the same position.
 */
package com.talvano.hcm.wtsoft.photopicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image: its file path, the MediaStore id, the bucket (album) it belongs to and whether it is
 * selected in the picker.
 */
public class Photo implements Parcelable {
    private String sourcePath;
    private String photoId;
    private String albumId;
    private boolean selected = false;

    public Photo() {
        // Defaults are empty strings, so a photo built here returns non-null values until a setter
        // stores null.
        this.sourcePath = "";
        this.photoId = "";
        this.albumId = "";
    }

    protected Photo(Parcel parcel) {
        this.sourcePath = parcel.readString();
        this.photoId = parcel.readString();
        this.albumId = parcel.readString();
        // The flag travels as one byte, 1 for selected and 0 otherwise; any non-zero byte reads
        // back as true.
        this.selected = parcel.readByte() != 0;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(sourcePath);
        parcel.writeString(photoId);
        parcel.writeString(albumId);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android rebuilds photos through this field when reading parcels, e.g. the list
     * AlbumsActivity puts under ALBUM_PHOTO_PATHS.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel parcel) {
            return new Photo(parcel);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
