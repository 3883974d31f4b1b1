// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.util;

import com.newland.pos.sdk.emv.EmvTLV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV as EMV uses it: multi-byte tags (low five bits all set in the first byte, then bytes with
 * bit 8 set continue), lengths in short form or 0x81/0x82 long form. The list is flat: the value of
 * a constructed tag is not split further.
 */
public class TLVUtils {

    public static EmvTLV[] getTLVList(byte[] data) {
        List<EmvTLV> list = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int tag = data[pos++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    b = data[pos++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[pos++] & 0xFF;
            if ((len & 0x80) != 0) {
                int count = len & 0x7F;
                len = 0;
                for (int i = 0; i < count; i++) {
                    len = (len << 8) | (data[pos++] & 0xFF);
                }
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            pos += len;
            list.add(new EmvTLV(tag, value));
        }
        return list.toArray(new EmvTLV[0]);
    }

    /** The value of the first entry with this tag, or null when there is none. */
    public static byte[] getValueFromTLVlist(int tag, EmvTLV[] list) {
        for (EmvTLV tlv : list) {
            if (tlv.getTag() == tag) {
                return tlv.getValue();
            }
        }
        return null;
    }

    public static PackTLV newPackTLV() {
        return new PackTLV();
    }

    /** Builds a TLV string in the order the entries are appended. */
    public static class PackTLV {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public void append(int tag, byte[] value) {
            int tagSize = tag > 0xFFFFFF ? 4 : tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
            for (int i = tagSize - 1; i >= 0; i--) {
                out.write(tag >> (8 * i));
            }
            if (value.length > 0xFF) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length & 0xFF);
            out.write(value, 0, value.length);
        }

        public byte[] pack() {
            return out.toByteArray();
        }
    }
}
