/*
 * Carries an APDU answer across processes as a Parcelable. In the tests the scripted answer's last
 * two bytes arrive as sw1 and sw2 and the bytes before them as data. The Parcel constructor and
 * writeToParcel keep the order int, byte array, int, int, and must change together.
 */
package com.dalvivo.posdigital.mifare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a contactless card to an APDU: the reader's result code, the data and the two status bytes.
 */
public class APDUResponse implements Parcelable {

    private int apduRet;
    /**
     * getData and setData hand over the same array reference without copying, so a later change to
     * that array shows here.
     */
    private byte[] data;
    private int sw1;
    private int sw2;

    public APDUResponse() {
    }

    protected APDUResponse(Parcel in) {
        apduRet = in.readInt();
        // createByteArray gives null back when writeByteArray wrote null.
        data = in.createByteArray();
        sw1 = in.readInt();
        sw2 = in.readInt();
    }

    public static final Creator<APDUResponse> CREATOR = new Creator<APDUResponse>() {
        @Override
        public APDUResponse createFromParcel(Parcel in) {
            return new APDUResponse(in);
        }

        @Override
        public APDUResponse[] newArray(int size) {
            return new APDUResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apduRet);
        dest.writeByteArray(data);
        dest.writeInt(sw1);
        dest.writeInt(sw2);
    }

    public int getApduRet() {
        return apduRet;
    }

    public void setApduRet(int apduRet) {
        this.apduRet = apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSw1() {
        return sw1;
    }

    public void setSw1(int sw1) {
        this.sw1 = sw1;
    }

    public int getSw2() {
        return sw2;
    }

    public void setSw2(int sw2) {
        this.sw2 = sw2;
    }
}
