// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** One certification authority public key as the kernel takes it. */
public class capk {
    public byte pk_mod_len, _pk_algorithm, _index, _hash_algorithm, _disable;
    public byte[] pk_modulus, pk_exponent, _rid, _hashvalue, _expired_date;
}
