// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.bean;

/** A card read request and its result: the tracks, the PAN and how the card was read. */
public class CardBean {
    private boolean isComfrim;
    private int inputMode;
    private int timeOut;
    private int trueInput;
    private String pan;
    private String tk1;
    private String tk2;
    private String tk3;
    private boolean isIcCard;
    private Integer clssMark;
    private boolean isCheckIcc;
    private boolean isPosSupportIc;

    public boolean getIsComfrim() {
        return isComfrim;
    }

    public void setIsComfrim(boolean isComfrim) {
        this.isComfrim = isComfrim;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getTrueInput() {
        return trueInput;
    }

    public void setTrueInput(int trueInput) {
        this.trueInput = trueInput;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public boolean getIsIcCard() {
        return isIcCard;
    }

    public void setIsIcCard(boolean isIcCard) {
        this.isIcCard = isIcCard;
    }

    public Integer getClssMark() {
        return clssMark;
    }

    public boolean getIsCheckIcc() {
        return isCheckIcc;
    }

    public boolean getIsPosSupportIc() {
        return isPosSupportIc;
    }
}
