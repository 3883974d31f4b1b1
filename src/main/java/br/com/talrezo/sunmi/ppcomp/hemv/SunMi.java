package br.com.talrezo.sunmi.ppcomp.hemv;

import sunmi.paylib.SunmiPayKernel;

/**
 * The payment kernel the EMV flows use.
 */
public class SunMi {

    public static SunmiPayKernel sdk = SunmiPayKernel.getInstance();

    /**
     * Sleeps; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void mySleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void startTransaction() {
    }
}
