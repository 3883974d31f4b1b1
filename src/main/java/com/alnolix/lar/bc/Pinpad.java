/*
 * Declares the pinpad's command set as abstract methods and offers one static factory that returns
 * the concrete PinpadCore. A caller first calls build with a startup map. build stores the map's
 * "context" entry in the DeviceHelper singleton before the core is made, so the helper has a
 * Context before any command runs. Commands answer either with an int code or with a PinpadOutput
 * string, and several of them also take a PinpadOutputHandler. Every command is abstract here, so
 * its behaviour lives wholly in the subclass.
 */
package com.alnolix.lar.bc;

import android.content.Context;

import com.alnolix.lar.apos.DeviceHelper;
import com.alnolix.lar.bc.core.PinpadCore;

import java.util.Map;

/**
 * Subclasses must implement every abstract command; the public no-argument constructor adds no
 * state.
 */
public abstract class Pinpad {
    public Pinpad() {
    }

    /** The terminal's device service is later bound with the Context found under "context". */
    public static Pinpad build(Map<String, Object> startup, PinpadCallbacks cb) {
        // A map without "context" passes null to setContext; a value that is not a Context throws
        // ClassCastException before any PinpadCore exists.
        DeviceHelper.me().setContext((Context) startup.get("context"));
        // Every call makes a new PinpadCore; no earlier instance is cached or reused.
        return new PinpadCore();
    }

    public abstract boolean check();

    public abstract int setProperties(String s, Object o);

    public abstract int open();

    public abstract int close();

    public abstract int close(String s);

    public abstract void abort();

    public abstract PinpadOutput getInfo(String s);

    public abstract int removeCard(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int resumeGetCard();

    public abstract int getCard(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int goOnChip(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int goOnChip(String s, String s1, String s2, PinpadOutputHandler pinpadOutputHandler);

    public abstract PinpadOutput finishChip(String s);

    public abstract PinpadOutput finishChip(String s, String s1);

    public abstract int finishChip(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int getPIN(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int display(String s);

    public abstract int displayEx(String s);

    public abstract int checkEvent(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract PinpadOutput encryptBuffer(String s);

    public abstract PinpadOutput getDUKPT(String s);

    public abstract PinpadOutput getTimeStamp(String s);

    public abstract int tableLoadInit(String s);

    public abstract int tableLoadRec(String s);

    public abstract int tableLoadEnd();

    public abstract PinpadOutput defineWKPAN(String s);

    public abstract int genericCmd(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int chipDirect(String s, PinpadOutputHandler pinpadOutputHandler);

    public abstract int getKey(PinpadOutputHandler pinpadOutputHandler);

    public abstract PinpadOutput getKernelVersions();

    public abstract int changeParameter(String s);

    public abstract int ownerLock1(String s);

    public abstract int ownerLock2(PinpadOutputHandler pinpadOutputHandler);

    public abstract int ownerLock3(String s);
}
