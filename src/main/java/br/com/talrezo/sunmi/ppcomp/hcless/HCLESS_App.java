package br.com.talrezo.sunmi.ppcomp.hcless;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One contactless application: its AID, its AID and terminal data (tag -> hex text, in the order
 * given) and its CA public keys.
 */
public class HCLESS_App {

    private static final int TAG_KERNEL_TYPE = 0xDF14;

    private final int iRef;
    private final String aid;
    private final int iRefData;
    private byte kernelType;
    private int opCode;
    private final Map<Integer, String> dataAid = new LinkedHashMap<>();
    private final Map<Integer, String> dataTerm = new LinkedHashMap<>();
    private final List<HCLESS_CAPK> capk = new ArrayList<>();

    public HCLESS_App(int iRef, String aid, int iRefData) {
        this.iRef = iRef;
        this.aid = aid;
        this.iRefData = iRefData;
    }

    public int getiRef() {
        return iRef;
    }

    public int getiRefData() {
        return iRefData;
    }

    public String getAID() {
        return aid;
    }

    public int getOpCode() {
        return opCode;
    }

    public byte getKernelType() {
        return kernelType;
    }

    public Map<Integer, String> getDataAid() {
        return dataAid;
    }

    public Map<Integer, String> getDataTerm() {
        return dataTerm;
    }

    /**
     * The kernel-type tag (DF14) also sets the kernel type and the opCode that follows from it.
     */
    public void addDataAid(int tag, String value) {
        dataAid.put(tag, value);
        if (tag == TAG_KERNEL_TYPE) {
            kernelType = HCLESS_Util.getKernelType(HCLESS_Util.hexStr2Byte(value));
            opCode = HCLESS_Util.defineOpCode(kernelType);
        }
    }

    public void addDataTerm(int tag, String value) {
        dataTerm.put(tag, value);
    }

    public void setCapk(String rid, String index, String mod, String exp, String checkSum) {
        capk.add(new HCLESS_CAPK(rid, index, mod, exp, checkSum));
    }

    public List<HCLESS_CAPK> getCapk() {
        return capk;
    }
}
