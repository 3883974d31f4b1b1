/*
 * Defines the module's result codes, all zero or negative, and one shared last-error value.
 * setLastErrorCode stores a raw SDK code, and getLastError translates it on every read without
 * changing what is stored. HEMVProcess and HEMVCompletion poll getLastError to end their wait
 * loops, and they return any negative code it yields.
 */
package br.com.talrezo.sunmi.ppcomp.hemv;

import android.util.Log;

public final class HEMVRetCode {

    public static final int ERR_NONE = 0;
    public static final int ERR_INVPARAM = -1;
    public static final int ERR_BUFOVFL = -2;
    public static final int ERR_EXECERR = -3;
    public static final int ERR_BADTLVFORMAT = -4;
    public static final int ERR_OPERCANC = -5;
    public static final int ERR_TIMEOUT = -6;
    public static final int ERR_NOCARD = -21;
    public static final int ERR_CARDMUTE = -22;
    public static final int ERR_ICCCOMMERR = -23;
    public static final int ERR_IFDCOMMERR = -24;
    public static final int ERR_SERVNALLOWED = -88;
    public static final int ERR_FALLBACK = -89;
    public static final int ERR_CARDBLOCKED = -81;
    public static final int ERR_CARDPROBLEM = -82;
    public static final int ERR_INVCARDDATA = -83;
    public static final int ERR_NOCANDIDATE = -84;
    public static final int ERR_SELECTFAILED = -85;
    public static final int ERR_OBJNOTFOUND = -86;
    protected static final int ERR_CARDAPPNAUT = -90;
    public static final int ERR_ONEAPPINVALIDAT = -80;

    /**
     * Raw SDK code, volatile so that a write from another thread reaches the polling loops; it
     * starts at 0, which maps to ERR_NONE.
     */
    private static volatile int lastErrorCode;

    /**
     * Overwrites any earlier code, so the last write wins until the next call.
     */
    protected static void setLastErrorCode(int returnCode, String errorMessage) {
        lastErrorCode = returnCode;
    }

    // Maps the SDK error code to an HEMVRetCode error
    protected static int getLastError() {
        // Only nonzero codes are logged, so the polling loops produce no log lines while no error
        // is set.
        if (lastErrorCode != ERR_NONE) {
            Log.d("BCSunMi v1.42", "<getLastError> - lastErrorCode=(" + lastErrorCode + ")");
        }
        // Any code not listed falls to ERR_CARDPROBLEM. Example: -30014 maps to ERR_TIMEOUT (-6),
        // while an unlisted -4999 gives ERR_CARDPROBLEM (-82).
        switch (lastErrorCode) {
            case -50021:
            case -30014:
                return (ERR_TIMEOUT);
            case -50020:
                return (ERR_OPERCANC);

            // 0 is the only raw value that maps to ERR_NONE; every other code, listed or not,
            // becomes a negative result and ends both wait loops.
            case 0:
                return (ERR_NONE);
            case -4500:
                return (ERR_INVPARAM);
            case -4506:
                return (ERR_OBJNOTFOUND);
            case -4116:
                return (ERR_INVCARDDATA);
            case -4118:
            case -4115:
            case -4114:
                return (ERR_ICCCOMMERR);
            case -4138:
            case -4005:
                return (ERR_SELECTFAILED);
            case -4125:
                return (ERR_NOCANDIDATE);
            case -4121:
                return (ERR_INVCARDDATA);
            case -4103:
            case -4001:
                return (ERR_FALLBACK);
            case -4107:
            case -4106:
                return (ERR_NOCANDIDATE);
            case -4104:
                return (ERR_CARDBLOCKED);
            case -4102:
                return (ERR_CARDAPPNAUT);
            case -4105:
                return (ERR_ONEAPPINVALIDAT);
            case -4108:
                return (ERR_INVCARDDATA);

            case -4119:
                return (ERR_INVCARDDATA);
            default:
                return (ERR_CARDPROBLEM);
        }
    }
}
