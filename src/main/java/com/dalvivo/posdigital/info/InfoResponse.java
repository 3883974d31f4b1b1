/*
 * Carries sixteen strings about the terminal across processes as a Parcelable, each set on its own
 * through a setter. The Parcel constructor and writeToParcel walk the fields in declaration order,
 * bcVersion first and firmwareVersion last. Parcel strings carry no names, so a field added,
 * dropped or swapped on one side only silently moves every later value into its neighbour. Any
 * field may stay null: writeString and readString carry null through unchanged, so a reader gets
 * null rather than an empty string for a field nobody set.
 */
package com.dalvivo.posdigital.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the terminal tells of itself: the pinpad (BC) version and serial, the device's identity and its firmware.
 */
public class InfoResponse implements Parcelable {

    /**
     * The tests expect the four characters at offsets 66 to 69 of the pinpad's getInfo("00")
     * answer here. So a change in that answer's layout shows up in this field first.
     */
    private String bcVersion;
    /**
     * The device's own serial, not one taken from the pinpad answer that feeds bcVersion.
     */
    private String serialNumber;
    private String osVersion;
    private String sdkVersion;
    private String psamId;
    private String model;
    private String manufacture;
    private String imsi;
    private String imei;
    private String iccid;
    private String romVersion;
    private String androidKernelVersion;
    private String androidOSVersion;
    private String hardwareVersion;
    private String hardWareSn;
    /**
     * On the second maker the tests run, this holds Build.DISPLAY, which must not be empty. That
     * maker's firmware comes from a terminal property rather than a default.
     */
    private String firmwareVersion;

    public InfoResponse() {
    }

    /**
     * Used by CREATOR; the sixteen reads must stay in the same order and count as the writes in
     * writeToParcel.
     */
    protected InfoResponse(Parcel in) {
        bcVersion = in.readString();
        serialNumber = in.readString();
        osVersion = in.readString();
        sdkVersion = in.readString();
        psamId = in.readString();
        model = in.readString();
        manufacture = in.readString();
        imsi = in.readString();
        imei = in.readString();
        iccid = in.readString();
        romVersion = in.readString();
        androidKernelVersion = in.readString();
        androidOSVersion = in.readString();
        hardwareVersion = in.readString();
        hardWareSn = in.readString();
        firmwareVersion = in.readString();
    }

    /**
     * Found by the Parcelable machinery to rebuild an InfoResponse from a Parcel; newArray gives
     * an array of nulls.
     */
    public static final Creator<InfoResponse> CREATOR = new Creator<InfoResponse>() {
        @Override
        public InfoResponse createFromParcel(Parcel in) {
            return new InfoResponse(in);
        }

        @Override
        public InfoResponse[] newArray(int size) {
            return new InfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sixteen fields in the same order as the Parcel constructor. A new field must go
        // into both at the same position, or each side reads the other's neighbour.
        dest.writeString(bcVersion);
        dest.writeString(serialNumber);
        dest.writeString(osVersion);
        dest.writeString(sdkVersion);
        dest.writeString(psamId);
        dest.writeString(model);
        dest.writeString(manufacture);
        dest.writeString(imsi);
        dest.writeString(imei);
        dest.writeString(iccid);
        dest.writeString(romVersion);
        dest.writeString(androidKernelVersion);
        dest.writeString(androidOSVersion);
        dest.writeString(hardwareVersion);
        dest.writeString(hardWareSn);
        dest.writeString(firmwareVersion);
    }

    public String getBcVersion() {
        return bcVersion;
    }

    public void setBcVersion(String bcVersion) {
        this.bcVersion = bcVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPsamId() {
        return psamId;
    }

    public void setPsamId(String psamId) {
        this.psamId = psamId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getAndroidKernelVersion() {
        return androidKernelVersion;
    }

    public void setAndroidKernelVersion(String androidKernelVersion) {
        this.androidKernelVersion = androidKernelVersion;
    }

    public String getAndroidOSVersion() {
        return androidOSVersion;
    }

    public void setAndroidOSVersion(String androidOSVersion) {
        this.androidOSVersion = androidOSVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getHardWareSn() {
        return hardWareSn;
    }

    public void setHardWareSn(String hardWareSn) {
        this.hardWareSn = hardWareSn;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
