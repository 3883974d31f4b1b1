// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.ndk;

import com.newland.ndk.h.ST_SEC_KCV_INFO;

/**
 * Entry to the terminal's native device calls. No hardware is here: every call returns -1.
 */
public class NdkApiManager {
    private static final NdkApiManager INSTANCE = new NdkApiManager();

    private final IcCard icCard = new IcCard();
    private final MagCard magCard = new MagCard();
    private final SecN secN = new SecN();

    public static NdkApiManager getNdkApiManager() {
        return INSTANCE;
    }

    public IcCard getIcCard() {
        return icCard;
    }

    public MagCard getMagCard() {
        return magCard;
    }

    public SecN getSecN() {
        return secN;
    }

    public static class IcCard {
        public int NDK_IccDetect(int[] status) {
            return -1;
        }
    }

    public static class MagCard {
        public int NDK_MagClose() {
            return -1;
        }
    }

    public static class SecN {
        public int NDK_SecLoadTIK(byte group, byte srcKeyIndex, byte keyLen, byte[] keyValue, byte[] ksn, ST_SEC_KCV_INFO kcvInfo) {
            return -1;
        }

        public int NDK_SecGetDukptKsn(byte group, byte[] ksn) {
            return -1;
        }

        public int NDK_SecGetKcv(byte keyType, byte keyIndex, ST_SEC_KCV_INFO kcvInfo) {
            return -1;
        }

        public int NDK_SecVppTpInit(byte[] keys, byte[] coordinates, byte[] funcKeys) {
            return -1;
        }

        public int NDK_SecGetPinDukpt(byte group, String pinLens, String pan, byte[] ksn, byte[] pinBlock, byte mode, int timeoutMs) {
            return -1;
        }

        public int NDK_SecGetPinResultDukpt(byte[] pinBlock, byte[] ksn, int[] status) {
            return -1;
        }

        public int NDK_SecGetPinResult(byte[] pinBlock, int[] status) {
            return -1;
        }

        public int NDK_SecIncreaseDukptKsn(byte group) {
            return -1;
        }
    }
}
