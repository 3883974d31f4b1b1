// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.device;

import android.os.Parcel;
import android.os.Parcelable;

/** The terminal's identity, as the device service reports it. */
public class DeviceInfo implements Parcelable {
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
        psamId = values[0];
        model = values[1];
        manufacture = values[2];
        imsi = values[3];
        imei = values[4];
        iccid = values[5];
        romVersion = values[6];
        androidKernelVersion = values[7];
        androidOSVersion = values[8];
        hardwareVersion = values[9];
        hardWareSn = values[10];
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
        dest.writeStringArray(new String[] {psamId, model, manufacture, imsi, imei, iccid, romVersion, androidKernelVersion, androidOSVersion, hardwareVersion, hardWareSn});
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
