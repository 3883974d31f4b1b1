// Stand-in for the Sunmi PayLib CA public key bean (not available here): the fields this app sets.
package com.sunmi.pay.hardware.aidlv2.bean;

public class CapkV2 {
    public byte[] rid;
    public byte index;
    public byte[] modul;
    public byte[] exponent;
    public byte[] checkSum;
}
