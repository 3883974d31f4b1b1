// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.device;

import android.os.Parcel;
import android.os.Parcelable;

/** The terminal's identity, as the device service reports it. */
public class DeviceInfo implements Parcelable {
    private final String serialNo;
    private final String psamId;
    private final String model;
    private final String manufacture;
    private final String imsi;
    private final String imei;
    private final String iccid;
    private final String romVersion;
    private final String androidKernelVersion;
    private final String androidOSVersion;
    private final String hardwareVersion;
    private final String hardWareSn;

    public DeviceInfo(String[] values) {
        serialNo = values[0];
        psamId = values[1];
        model = values[2];
        manufacture = values[3];
        imsi = values[4];
        imei = values[5];
        iccid = values[6];
        romVersion = values[7];
        androidKernelVersion = values[8];
        androidOSVersion = values[9];
        hardwareVersion = values[10];
        hardWareSn = values[11];
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getPsamId() {
        return psamId;
    }

    public String getModel() {
        return model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    public String getIccid() {
        return iccid;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getAndroidKernelVersion() {
        return androidKernelVersion;
    }

    public String getAndroidOSVersion() {
        return androidOSVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getHardWareSn() {
        return hardWareSn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {serialNo, psamId, model, manufacture, imsi, imei, iccid, romVersion, androidKernelVersion, androidOSVersion, hardwareVersion, hardWareSn});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in.createStringArray());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
