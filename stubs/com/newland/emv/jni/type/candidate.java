// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** One application the card offers. */
public class candidate {
    public byte _aid_len, _preferred_name_len, _lable_len, _enable;
    public byte[] _aid, _preferred_name, _lable;
}
