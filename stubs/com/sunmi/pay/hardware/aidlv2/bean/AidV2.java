// Stand-in for the Sunmi PayLib AID bean (not available here): the fields this app sets.
package com.sunmi.pay.hardware.aidlv2.bean;

public class AidV2 {
    public int paramType;
    public byte kernelType;
    public byte[] ttq;
    public byte[] referCurrCode;
    public byte referCurrExp;
    /** These three are 6-byte amounts; the app reads their length before filling them. */
    public byte[] cvmLmt = new byte[6];
    public byte[] termClssLmt = new byte[6];
    public byte[] termClssOfflineFloorLmt = new byte[6];
    public byte[] aid;
    public byte[] floorLimit;
    public byte[] TACDenial;
    public byte[] TACOnline;
    public byte[] TACDefault;
    public byte[] AcquierId;
    public byte[] dDOL;
    public byte[] version;
    public byte[] merchCateCode;
    public byte[] merchId;
    public byte[] termId;
    public byte[] riskManData;
    public byte[] tDOL;
}
