// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.bean;

import com.newland.emv.jni.type.publickey;
import com.newland.pos.sdk.common.TransConst;

/** A PIN entry: what is shown, the card's data for the PIN block, and the block entered. */
public class PasswordBean {
    public byte[] ksn;
    private String title;
    private String content;
    private long amountContent;
    private String pan;
    private publickey pinPK;
    private TransConst.StepResult stepResult;
    private String pin;
    private TransConst.PinInputMode pinInputMode;
    private int pinMaxLen;
    private int pinMinLen;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAmountContent() {
        return amountContent;
    }

    public void setAmountContent(long amountContent) {
        this.amountContent = amountContent;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public publickey getPINPK() {
        return pinPK;
    }

    public void setPINPK(publickey pinPK) {
        this.pinPK = pinPK;
    }

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public void setStepResult(TransConst.StepResult stepResult) {
        this.stepResult = stepResult;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public TransConst.PinInputMode getPinInputMode() {
        return pinInputMode;
    }

    public int getPinMaxLen() {
        return pinMaxLen;
    }

    public int getPinMinLen() {
        return pinMinLen;
    }
}
