// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.rfreader;

import android.os.Parcel;
import android.os.Parcelable;

/** A contactless card's answer to an APDU: the reader's result code, the data and SW1 SW2. */
public class ApduResult implements Parcelable {
    private final int apduRet;
    private final byte[] data;
    private final int sw1;
    private final int sw2;

    public ApduResult(int apduRet, byte[] data, int sw1, int sw2) {
        this.apduRet = apduRet;
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public int getAPDURet() {
        return apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public int getSW1() {
        return sw1;
    }

    public int getSW2() {
        return sw2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apduRet);
        dest.writeByteArray(data);
        dest.writeInt(sw1);
        dest.writeInt(sw2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApduResult> CREATOR = new Creator<ApduResult>() {
        @Override
        public ApduResult createFromParcel(Parcel in) {
            return new ApduResult(in.readInt(), in.createByteArray(), in.readInt(), in.readInt());
        }

        @Override
        public ApduResult[] newArray(int size) {
            return new ApduResult[size];
        }
    };
}
