/*
 * Carries one card read across processes as a Parcelable with seven nullable string fields, filled
 * through the setters. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order, type first and track3 last. Parcel strings carry no names, so adding, dropping or
 * swapping a field on one side only shifts every later value into the wrong field. In the tests a
 * chip or contactless read fills type alone.
 */
package com.dalvivo.posdigital.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card read: its type ("1" magnetic, "2" chip, "3" contactless) and, for a swipe, the data taken from the tracks.
 */
public class CardResponse implements Parcelable {

    private String type;
    /**
     * In the tests a swipe's pan, expireDate and serviceCode come from track 2 even when track 1
     * is absent. For example, track 2 "...=2512101..." gives expireDate 2512 and serviceCode 101.
     */
    private String pan;
    private String expireDate;
    private String serviceCode;
    /**
     * The tests expect the tracks without their start and end sentinels: ";4111...?" comes back as
     * "4111...".
     */
    private String track1;
    private String track2;
    private String track3;

    public CardResponse() {
    }

    /**
     * Each readString must match the writeString at the same position in writeToParcel; a null
     * that was written reads back as null.
     */
    protected CardResponse(Parcel in) {
        type = in.readString();
        pan = in.readString();
        expireDate = in.readString();
        serviceCode = in.readString();
        track1 = in.readString();
        track2 = in.readString();
        track3 = in.readString();
    }

    /**
     * The Parcelable machinery looks up this public static field to rebuild instances; newArray
     * only sizes an array of nulls.
     */
    public static final Creator<CardResponse> CREATOR = new Creator<CardResponse>() {
        @Override
        public CardResponse createFromParcel(Parcel in) {
            return new CardResponse(in);
        }

        @Override
        public CardResponse[] newArray(int size) {
            return new CardResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(pan);
        dest.writeString(expireDate);
        dest.writeString(serviceCode);
        dest.writeString(track1);
        dest.writeString(track2);
        dest.writeString(track3);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
