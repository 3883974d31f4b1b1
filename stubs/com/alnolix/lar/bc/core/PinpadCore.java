// Stand-in for the Ingenico pinpad core (not available here): open, close and GIN "00" from the terminal's identity; every other call is an invalid call.
package com.alnolix.lar.bc.core;

import android.os.Build;

import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;

public class PinpadCore extends Pinpad {
    /** ABECS return code for an invalid call. */
    private static final int ST_INVCALL = 10;
    /**
     * A pinpad reports its own ABECS specification and firmware versions; here both are fixed
     * strings that every GIN "00" answer carries.
     */
    private static final String SPEC_VERSION = "1.08";
    private static final String FIRMWARE = "BC1.00 STANDIN";

    @Override
    public boolean check() {
        return false;
    }

    @Override
    public int setProperties(String s, Object o) {
        return ST_INVCALL;
    }

    @Override
    public int open() {
        // Returns success without opening any device, where the core opens the pinpad link;
        // close() likewise returns 0.
        return 0;
    }

    @Override
    public int close() {
        return 0;
    }

    @Override
    public int close(String s) {
        return ST_INVCALL;
    }

    @Override
    public void abort() {
    }

    /** GIN "00": MNAME 20, MODEL 19, CTLSSUP 1, SOVER 20, SPECVER 4, MANVER 16, SERNUM 20. */
    @Override
    public PinpadOutput getInfo(String s) {
        // Only index "00" is answered; other GIN indexes, which a pinpad answers with acquirer
        // data, give an empty output here.
        if (!"00".equals(s)) {
            return new PinpadOutput("");
        }
        return new PinpadOutput(padEnd(Build.MANUFACTURER, 20)
                + padEnd(Build.MODEL, 19)
                + "C"
                + padStart(Build.VERSION.RELEASE, 20)
                + SPEC_VERSION
                + padEnd(FIRMWARE, 16)
                + padStart(Build.SERIAL, 20));
    }

    private static String padEnd(String value, int len) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < len) {
            sb.append(' ');
        }
        return sb.substring(0, len);
    }

    private static String padStart(String value, int len) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < len) {
            sb.insert(0, ' ');
        }
        return sb.substring(0, len);
    }

    @Override
    public int removeCard(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int resumeGetCard() {
        return ST_INVCALL;
    }

    /**
     * No card is read: this and the other handler-taking calls return ST_INVCALL and never call
     * the handler, so no event arrives.
     */
    @Override
    public int getCard(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int goOnChip(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int goOnChip(String s, String s1, String s2, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public PinpadOutput finishChip(String s) {
        return new PinpadOutput("");
    }

    @Override
    public PinpadOutput finishChip(String s, String s1) {
        return new PinpadOutput("");
    }

    @Override
    public int finishChip(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int getPIN(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int display(String s) {
        return ST_INVCALL;
    }

    @Override
    public int displayEx(String s) {
        return ST_INVCALL;
    }

    @Override
    public int checkEvent(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public PinpadOutput encryptBuffer(String s) {
        return new PinpadOutput("");
    }

    @Override
    public PinpadOutput getDUKPT(String s) {
        return new PinpadOutput("");
    }

    @Override
    public PinpadOutput getTimeStamp(String s) {
        return new PinpadOutput("");
    }

    @Override
    public int tableLoadInit(String s) {
        return ST_INVCALL;
    }

    @Override
    public int tableLoadRec(String s) {
        return ST_INVCALL;
    }

    @Override
    public int tableLoadEnd() {
        return ST_INVCALL;
    }

    @Override
    public PinpadOutput defineWKPAN(String s) {
        return new PinpadOutput("");
    }

    @Override
    public int genericCmd(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int chipDirect(String s, PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int getKey(PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public PinpadOutput getKernelVersions() {
        return new PinpadOutput("");
    }

    @Override
    public int changeParameter(String s) {
        return ST_INVCALL;
    }

    @Override
    public int ownerLock1(String s) {
        return ST_INVCALL;
    }

    @Override
    public int ownerLock2(PinpadOutputHandler pinpadOutputHandler) {
        return ST_INVCALL;
    }

    @Override
    public int ownerLock3(String s) {
        return ST_INVCALL;
    }
}
