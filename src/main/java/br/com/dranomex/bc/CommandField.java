/*
 * Describes one field at a fixed place in a command string by start index and length, and pulls it
 * out as text, an int, raw bytes or bytes decoded from hex. The field's characters run from index
 * up to index+length, so a shorter input string throws StringIndexOutOfBoundsException.
 */
package br.com.dranomex.bc;

import java.io.Serializable;

public class CommandField implements Serializable{
    protected int index, length;
    public CommandField(int index, int length){
        this.index = index;
        this.length = length;
    }
    public byte[] parseByte(String str){
        return hexStringToByteArray(str.substring(index, index+length));
    }
    public byte[] parseByte(String str, int size) {
        return hexStringToByteArray(str.substring(index, index+length), size);
    }
    public int parseInt(String str){
        return Integer.parseInt(str.substring(index, index+length));
    }
    public String parseStr(String str){
        return str.substring(index, index+length);
    }
    public byte[] copyToBytes(String str) {
        return str.substring(index, index+length).getBytes();
    }
    protected byte[] hexStringToByteArray(String s) {
        if (s.isEmpty()){
            return new byte[]{};
        }
        // Odd-length hex gets a leading zero: "ABC" becomes "0ABC", which gives {0x0A, 0xBC}.
        if ((s.length() % 2)== 1) {
            s = "0"+s;
        }
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
    /**
     * The hex is parsed as a long, and its decimal digits are packed two per byte, right-aligned
     * in size bytes. Example: "1A" with size 2 gives 26, then {0x00, 0x26}.
     */
    byte[] hexStringToByteArray(String s, int size) {
        byte[] data = new byte[size];
        Long val = Long.parseLong(s, 16);
        String value = val.toString();
        int len = value.length() / 2;

        // Zero returns size zero bytes.
        if (val == 0)
            return data;

        if ((value.length() % 2) == 1){
            value = "0"+value;
            len++;
        }

        for (int i = 0; i < len; i++) {
            data[size-len+i] = (byte) Integer.parseInt(value.substring(i*2, i*2+2));
        }

        for (int j = 0; j < size; j++){
            // Each byte's decimal text is read again as hex, so 26 becomes 0x26; zero bytes stay
            // zero.
            data[j] = (byte) Integer.parseInt(Byte.toString(data[j]), 16);
        }

        return data;
    }
}
