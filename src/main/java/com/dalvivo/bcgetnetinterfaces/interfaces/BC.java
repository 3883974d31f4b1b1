package com.dalvivo.bcgetnetinterfaces.interfaces;

import com.dalvivo.bcgetnetinterfaces.response.BCResponse;

/**
 * Methods that take a BCOutputCallback return an int and send further output through that
 * callback. getDukpt, getInfo, finishChip, getTimeStamp, defineWKPAN and encryptBuffer return a
 * BCResponse instead.
 */
public interface BC {

    /**
     * Method to init BC Components
     */
    int open();

    /**
     * Method to close BC Components
     */
    void close();

    /**
     * If BC is running, this method will stop BC.
     */
    void abort();

    /**
     * If BC is running, this method verify your events
     * @param events The event queue to verify
     */
    int checkEvent(String events, final BCOutputCallback bcOutputCallback);

    BCResponse getDukpt(String ksn);

    int getPIN(String tlv, final BCOutputCallback bcOutputCallback);

    BCResponse getInfo(String tlv);

    int getCard(String tlv, final BCOutputCallback bcOutputCallback);

    BCResponse finishChip(String tlv);

    int removeCard(String tlv, final BCOutputCallback bcOutputCallback);

    int tableLoadInit(String param);

    int tableLoadRec(String param);

    int tableLoadEnd();

    BCResponse getTimeStamp(String tlv);

    BCResponse defineWKPAN(String pan);

    BCResponse encryptBuffer(String tlvData);

    int goOnChip(String tlv, final BCOutputCallback bcOutputCallback);

    int resumeGetCard();

    void setPinBypassEnable(boolean flag);
}
