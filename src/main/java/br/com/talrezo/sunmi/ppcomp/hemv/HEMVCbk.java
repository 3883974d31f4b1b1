package br.com.talrezo.sunmi.ppcomp.hemv;

/**
 * What the EMV flow asks of the application. This one has no key or terminal tables and no PIN
 * entry: lookups find nothing and PIN requests fail.
 */
public class HEMVCbk {

    /**
     * @return the CA public key for the AID's RID and index, or null if there is none.
     */
    public byte[] onGetCAPK(byte[] aid, byte keyIndex) {
        return null;
    }

    /**
     * @return the terminal's value of the tag, or null if it has none.
     */
    public byte[] onGetTermData(int tag) {
        return null;
    }

    /**
     * Information for the user (1 offline PIN, 2 or 3 online PIN or last try); nothing is shown here.
     */
    public void onInfResult(int info) {
    }

    public int onGetOnlinePIN() {
        return HEMVRetCode.ERR_EXECERR;
    }

    public int onGetOfflinePIN(int remainingTries) {
        return HEMVRetCode.ERR_EXECERR;
    }
}
