/*
 * Carries usage counters from the statistic service to its callback as a Parcelable of eighteen
 * nullable strings. Nine are general totals and nine are kept by app. Every reader has a count and
 * a fail count in each group, while paper has one value per group. The Parcel constructor and
 * writeToParcel follow declaration order, so all three must change together. Values stay strings
 * because the app ones hold package=value lists and the paper ones decimal centimetres.
 */
package com.dalvivo.posdigital.stat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Usage counters of the readers and the printer, general and by app ("package=value;...").
 */
public class StatResponse implements Parcelable {

    /**
     * The general group starts with mifare, while the app group below ends with it; the Parcel
     * order follows these declarations, not a per-reader grouping.
     */
    private String generalMifareStatus;
    private String generalMifareStatusFail;
    private String generalNfcStatus;
    private String generalNfcStatusFail;
    private String generalChipStatus;
    private String generalChipStatusFail;
    /**
     * The tests expect a plain whole number, "1" after one good swipe, and "0" again after the
     * ACTIVATED broadcast.
     */
    private String generalMagStatus;
    private String generalMagStatusFail;
    /**
     * Centimetres past the paper meter's baseline, which its first reading sets. In the tests, 400
     * dots make 393 steps of 0.127 mm and read "0". A later total of 908 dots makes 893 steps, 500
     * steps past the baseline, and 500 x 0.127 mm = 63.5 mm reads "6.35".
     */
    private String generalPaperStatus;
    /**
     * App counters read like "com.example.posclient=1". In the tests an app group with no count
     * reads plain "0", not "package=0" or an empty string.
     */
    private String appNfcStatus;
    private String appNfcStatusFail;
    private String appChipStatus;
    private String appChipStatusFail;
    private String appMagStatus;
    private String appMagStatusFail;
    private String appMifareStatus;
    private String appMifareStatusFail;
    /**
     * Adds up every job the app printed. 393 steps x 0.127 mm = 49.91 mm gives "4.99". After a
     * second job, 893 steps = 113.41 mm gives "11.34", both with two decimals. Only this value
     * keeps counting across jobs, unlike the baselined general one.
     */
    private String appPaperStatus;

    public StatResponse() {
    }

    /**
     * Reads the eighteen values in declaration order; a mismatch with writeToParcel hands each
     * later field its neighbour's value.
     */
    protected StatResponse(Parcel in) {
        generalMifareStatus = in.readString();
        generalMifareStatusFail = in.readString();
        generalNfcStatus = in.readString();
        generalNfcStatusFail = in.readString();
        generalChipStatus = in.readString();
        generalChipStatusFail = in.readString();
        generalMagStatus = in.readString();
        generalMagStatusFail = in.readString();
        generalPaperStatus = in.readString();
        appNfcStatus = in.readString();
        appNfcStatusFail = in.readString();
        appChipStatus = in.readString();
        appChipStatusFail = in.readString();
        appMagStatus = in.readString();
        appMagStatusFail = in.readString();
        appMifareStatus = in.readString();
        appMifareStatusFail = in.readString();
        appPaperStatus = in.readString();
    }

    /**
     * Found by the Parcelable machinery to rebuild a StatResponse from a Parcel; newArray gives an
     * array of nulls.
     */
    public static final Creator<StatResponse> CREATOR = new Creator<StatResponse>() {
        @Override
        public StatResponse createFromParcel(Parcel in) {
            return new StatResponse(in);
        }

        @Override
        public StatResponse[] newArray(int size) {
            return new StatResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same eighteen fields in the same order as the Parcel constructor; a null written here
        // reads back as null.
        dest.writeString(generalMifareStatus);
        dest.writeString(generalMifareStatusFail);
        dest.writeString(generalNfcStatus);
        dest.writeString(generalNfcStatusFail);
        dest.writeString(generalChipStatus);
        dest.writeString(generalChipStatusFail);
        dest.writeString(generalMagStatus);
        dest.writeString(generalMagStatusFail);
        dest.writeString(generalPaperStatus);
        dest.writeString(appNfcStatus);
        dest.writeString(appNfcStatusFail);
        dest.writeString(appChipStatus);
        dest.writeString(appChipStatusFail);
        dest.writeString(appMagStatus);
        dest.writeString(appMagStatusFail);
        dest.writeString(appMifareStatus);
        dest.writeString(appMifareStatusFail);
        dest.writeString(appPaperStatus);
    }

    public String getGeneralMifareStatus() {
        return generalMifareStatus;
    }

    public void setGeneralMifareStatus(String generalMifareStatus) {
        this.generalMifareStatus = generalMifareStatus;
    }

    public String getGeneralMifareStatusFail() {
        return generalMifareStatusFail;
    }

    public void setGeneralMifareStatusFail(String generalMifareStatusFail) {
        this.generalMifareStatusFail = generalMifareStatusFail;
    }

    public String getGeneralNfcStatus() {
        return generalNfcStatus;
    }

    public void setGeneralNfcStatus(String generalNfcStatus) {
        this.generalNfcStatus = generalNfcStatus;
    }

    public String getGeneralNfcStatusFail() {
        return generalNfcStatusFail;
    }

    public void setGeneralNfcStatusFail(String generalNfcStatusFail) {
        this.generalNfcStatusFail = generalNfcStatusFail;
    }

    public String getGeneralChipStatus() {
        return generalChipStatus;
    }

    public void setGeneralChipStatus(String generalChipStatus) {
        this.generalChipStatus = generalChipStatus;
    }

    public String getGeneralChipStatusFail() {
        return generalChipStatusFail;
    }

    public void setGeneralChipStatusFail(String generalChipStatusFail) {
        this.generalChipStatusFail = generalChipStatusFail;
    }

    public String getGeneralMagStatus() {
        return generalMagStatus;
    }

    public void setGeneralMagStatus(String generalMagStatus) {
        this.generalMagStatus = generalMagStatus;
    }

    public String getGeneralMagStatusFail() {
        return generalMagStatusFail;
    }

    public void setGeneralMagStatusFail(String generalMagStatusFail) {
        this.generalMagStatusFail = generalMagStatusFail;
    }

    public String getGeneralPaperStatus() {
        return generalPaperStatus;
    }

    public void setGeneralPaperStatus(String generalPaperStatus) {
        this.generalPaperStatus = generalPaperStatus;
    }

    public String getAppNfcStatus() {
        return appNfcStatus;
    }

    public void setAppNfcStatus(String appNfcStatus) {
        this.appNfcStatus = appNfcStatus;
    }

    public String getAppNfcStatusFail() {
        return appNfcStatusFail;
    }

    public void setAppNfcStatusFail(String appNfcStatusFail) {
        this.appNfcStatusFail = appNfcStatusFail;
    }

    public String getAppChipStatus() {
        return appChipStatus;
    }

    public void setAppChipStatus(String appChipStatus) {
        this.appChipStatus = appChipStatus;
    }

    public String getAppChipStatusFail() {
        return appChipStatusFail;
    }

    public void setAppChipStatusFail(String appChipStatusFail) {
        this.appChipStatusFail = appChipStatusFail;
    }

    public String getAppMagStatus() {
        return appMagStatus;
    }

    public void setAppMagStatus(String appMagStatus) {
        this.appMagStatus = appMagStatus;
    }

    public String getAppMagStatusFail() {
        return appMagStatusFail;
    }

    public void setAppMagStatusFail(String appMagStatusFail) {
        this.appMagStatusFail = appMagStatusFail;
    }

    public String getAppMifareStatus() {
        return appMifareStatus;
    }

    public void setAppMifareStatus(String appMifareStatus) {
        this.appMifareStatus = appMifareStatus;
    }

    public String getAppMifareStatusFail() {
        return appMifareStatusFail;
    }

    public void setAppMifareStatusFail(String appMifareStatusFail) {
        this.appMifareStatusFail = appMifareStatusFail;
    }

    public String getAppPaperStatus() {
        return appPaperStatus;
    }

    public void setAppPaperStatus(String appPaperStatus) {
        this.appPaperStatus = appPaperStatus;
    }
}
