// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** The card's key for offline PIN encipherment. */
public class publickey {
    public byte pk_mod_len;
}
