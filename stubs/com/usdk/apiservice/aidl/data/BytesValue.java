// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A byte buffer that the device service fills (an AIDL out parameter). */
public class BytesValue implements Parcelable {
    private byte[] data;

    public BytesValue() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void readFromParcel(Parcel in) {
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BytesValue> CREATOR = new Creator<BytesValue>() {
        @Override
        public BytesValue createFromParcel(Parcel in) {
            BytesValue value = new BytesValue();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public BytesValue[] newArray(int size) {
            return new BytesValue[size];
        }
    };
}
