/*
 * Immutable holder for one CA public key of a contactless application. HCLESS_App.setCapk builds
 * one on each call and appends it to the app's list, so a key given twice is kept twice.
 */
package br.com.talrezo.sunmi.ppcomp.hcless;

/**
 * A CA public key, every field as hex text.
 */
public class HCLESS_CAPK {

    private final String rid;
    private final String index;
    private final String mod;
    private final String exp;
    private final String checkSum;

    public HCLESS_CAPK(String rid, String index, String mod, String exp, String checkSum) {
        this.rid = rid;
        this.index = index;
        this.mod = mod;
        this.exp = exp;
        this.checkSum = checkSum;
    }

    public String getRid() {
        return rid;
    }

    public String getIndex() {
        return index;
    }

    public String getMod() {
        return mod;
    }

    public String getExp() {
        return exp;
    }

    public String getCheckSum() {
        return checkSum;
    }
}
