// Stand-in for the Sunmi PayLib terminal-parameter bean (not available here): the fields this app sets, as hex text.
package com.sunmi.pay.hardware.aidlv2.bean;

public class EmvTermParamV2 {
    public String capability;
    public String countryCode;
    public String terminalType;
    public String addCapability;
    public String currencyCode;
    public String currencyExp;
    public String TTQ;
}
