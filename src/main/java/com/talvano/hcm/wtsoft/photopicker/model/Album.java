/*
 * Parcelable model of one photo album: its id, bucket name and photo list, a photo count, and a
 * selection count from which the selected flag is derived. The setters and decrement methods keep
 * both counters at zero or above. writeToParcel and readFromParcel must keep the same field order.
 */
package com.talvano.hcm.wtsoft.photopicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album implements Parcelable {
    /**
     * Constant id that callers can compare with getId() to tell this album apart.
     */
    public static final String ALL_ID = "JohnSample_An_Album_Containing_All_Photos_ID";

    private int count = 0;
    private String id;
    private String bucketName;
    private ArrayList<Photo> imageList;
    private boolean selected = false;//是否选中
    private int selectedCount = 0;//被选中的个数
    /**
     * Uses empty strings and an empty list rather than null.
     */
    public Album(){
        this.count =0;
        this.id ="";
        this.bucketName = "";
        this.imageList = new ArrayList<Photo>();
        this.selected = false;
        this.selectedCount = 0;
    }
    public Album(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     * Copies the counts, id, name and selection state, but starts with an empty photo list instead
     * of the source's photos.
     */
    public Album(Album album){
        this.count = album.count;
        this.id = album.id;
        this.bucketName = album.bucketName;
        this.imageList = new ArrayList<>();
        this.selected = album.selected;
        this.selectedCount = album.selectedCount;
    }
    public int getCount() {
        return count;
    }

    /**
     * A negative count is stored as 0.
     */
    public void setCount(int count) {
        if (count < 0){
            count = 0;
        }
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public ArrayList<Photo> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<Photo> imageList) {
        this.imageList = imageList;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Clamps negatives to 0 and recomputes selected; for example, -3 stores 0 and clears selected,
     * while 2 stores 2 and sets it.
     */
    public void setSelectedCount(int selectedCount) {
        if (selectedCount < 0){
            selectedCount = 0;
        }
        this.selectedCount = selectedCount;
        this.selected = selectedCount > 0;
    }
    /**
     * Has no upper bound; only subCount stops at 0.
     */
    public void addCount(){
        this.count +=1;
    }
    public void subCount(){
        if (this.count > 0) {
            this.count -= 1;
        }
    }

    public void addSelectedCount(){
        this.selectedCount +=1;
        this.selected = this.selectedCount >0;
    }

    /**
     * At 0 the count stays 0; for example, going from 1 to 0 clears selected, and a further call
     * keeps 0.
     */
    public void subSelectedCount(){
        if (this. selectedCount > 0) {
            this. selectedCount -= 1;
        }
        this.selected = this.selectedCount >0;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        parcel.writeString(this.id);
        parcel.writeString(this.bucketName);
        parcel.writeList(this.imageList);
        parcel.writeByte((byte)(this.selected?1:0));
        parcel.writeInt(this.selectedCount);
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>(){
        @Override
        public Album createFromParcel(Parcel parcel) {
            return new Album(parcel);
        }
        @Override
        public Album[] newArray(int i) {
            return new Album[i];
        }
    };

    private void readFromParcel(Parcel parcel){
        this.count = parcel.readInt();
        this.id = parcel.readString();
        this.bucketName = parcel.readString();
        // Photo's class loader lets the list elements be rebuilt as Photo objects.
        this.imageList = parcel.readArrayList(Photo.class.getClassLoader());

        this.selected = parcel.readByte()!=0;
        this.selectedCount = parcel.readInt();
    }
}
