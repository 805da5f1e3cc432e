package com.neusoft.saca.cloudpush.sdk.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Registration data. Gson turns it into the JSON body of the login, passwd and deregister requests,
 * so the serialized names are the request keys (short upper-case keys, as in the answers: AID, DT).
 */
public class RegInfo implements Parcelable {

    @SerializedName("AID")
    private String appKey;

    @SerializedName("DT")
    private String deviceToken;

    /** The caller's udid (the intent extra "IMEI"; not the device's IMEI). */
    @SerializedName("IMEI")
    private String uniqueId;

    @SerializedName("PKG")
    private String appPackageName;

    @SerializedName("ANM")
    private String aliasName;

    @SerializedName("MAIL")
    private String mail;

    @SerializedName("PHONE")
    private String phone;

    @SerializedName("MF")
    private String defaultManuFacturer;

    public RegInfo(String appKey, String deviceToken, String uniqueId, String appPackageName) {
        this.appKey = appKey;
        this.deviceToken = deviceToken;
        this.uniqueId = uniqueId;
        this.appPackageName = appPackageName;
    }

    private RegInfo(Parcel in) {
        appKey = in.readString();
        deviceToken = in.readString();
        uniqueId = in.readString();
        appPackageName = in.readString();
        aliasName = in.readString();
        mail = in.readString();
        phone = in.readString();
        defaultManuFacturer = in.readString();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDefaultManuFacturer(String defaultManuFacturer) {
        this.defaultManuFacturer = defaultManuFacturer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(deviceToken);
        dest.writeString(uniqueId);
        dest.writeString(appPackageName);
        dest.writeString(aliasName);
        dest.writeString(mail);
        dest.writeString(phone);
        dest.writeString(defaultManuFacturer);
    }

    public static final Creator<RegInfo> CREATOR = new Creator<RegInfo>() {
        @Override
        public RegInfo createFromParcel(Parcel source) {
            return new RegInfo(source);
        }

        @Override
        public RegInfo[] newArray(int size) {
            return new RegInfo[size];
        }
    };
}
