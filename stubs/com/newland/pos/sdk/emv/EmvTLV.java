// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.emv;

/** One tag and its value, as TLVUtils.getTLVList splits them. */
public class EmvTLV {
    private final int tag;
    private final byte[] value;

    public EmvTLV(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
