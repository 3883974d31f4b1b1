// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** Amounts, date and kernel of a contactless transaction. */
public class rf_transdata {
    public long nAmount, nAmountOther;
    public byte[] usDate, usKernelId;
}
