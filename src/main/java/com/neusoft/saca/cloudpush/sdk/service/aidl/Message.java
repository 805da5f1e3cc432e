package com.neusoft.saca.cloudpush.sdk.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message argument of ICloudPushService.sendMessage. No caller puts anything in it (the service
 * only sends an ack), so it carries no fields.
 */
public class Message implements Parcelable {

    public Message() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // no fields to write
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message();
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
