package br.com.talrezo.sunmi.ppcomp.hemv;

import java.util.HashMap;
import java.util.Map;

/**
 * The EMV tag values of the current transaction, shared by all instances.
 */
public class HEMVTags {

    private static final Map<Integer, byte[]> tags = new HashMap<>();

    /**
     * @return the value, or null if the tag is absent.
     */
    public byte[] get(int tag) {
        synchronized (tags) {
            return tags.get(tag);
        }
    }

    public void set(int tag, byte[] value) {
        synchronized (tags) {
            tags.put(tag, value);
        }
    }
}
