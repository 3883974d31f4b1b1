/*
 * Parses hex-encoded BER-TLV strings, two hex characters per byte, into lists of tag numbers.
 * getTags reads a bare run of tags with no lengths or values. getTagValue reads full tag, length
 * and value triples and converts each value to bytes. Constructed values are not descended into.
 * An empty string gives an empty list, and a truncated or non-hex string throws
 * StringIndexOutOfBoundsException or NumberFormatException.
 */
package br.com.dranomex.bc.parser;

import com.newland.pos.sdk.util.BytesUtils;

import java.util.ArrayList;

public class BerTLV {
	
	/**
	 * A first tag byte whose low five bits are all set means a further tag byte follows.
	 */
	static final int TAG_NUM_MASK = 0x001F;
	
	
	public static class TAG {
		public int id;
		public byte[] value;
		
		public TAG(int id) {
			this.id = id; 
		}
		
		public TAG(int id, byte[] value) {
			this.id    = id; 
			this.value = value;
		}
	}
	
	public static ArrayList<TAG> getTags(String tlvString){
		ArrayList<TAG> tags = new ArrayList<TAG>();

		int pos = 0;
		while(pos < tlvString.length()){
			int tagValue;
			// "9F1A": 0x9F & 0x1F is 0x1F, so two bytes are read, giving 0x9F1A; "5A": 0x5A & 0x1F
			// is 0x1A, so the tag is 0x5A.
			if ((Integer.parseInt(tlvString.substring(pos, pos+2), 16) & TAG_NUM_MASK) == TAG_NUM_MASK){
				tagValue = Integer.parseInt(tlvString.substring(pos, pos+2), 16) << 8;
				pos += 2;
				tagValue |= Integer.parseInt(tlvString.substring(pos, pos+2), 16);
			} 
			else {
				tagValue = Integer.parseInt(tlvString.substring(pos, pos+2), 16);				
			}
			pos += 2;
			tags.add(new TAG(tagValue));
		}		
		
		return tags;
	}
	
	public static ArrayList<TAG> getTagValue(String tlvString){
		ArrayList<TAG> tags = new ArrayList<TAG>();
		
		int pos = 0;
		while(pos < tlvString.length()){
			int tagValue;
			if ((Integer.parseInt(tlvString.substring(pos, pos+2), 16) & TAG_NUM_MASK) == TAG_NUM_MASK){
				tagValue = Integer.parseInt(tlvString.substring(pos, pos+2), 16) << 8;
				pos += 2;
				tagValue |= Integer.parseInt(tlvString.substring(pos, pos+2), 16);
				// A set top bit on the second tag byte pulls in a third: "DF8101" gives 0xDF8101.
				// No more bytes are read beyond that.
				if((Integer.parseInt(tlvString.substring(pos, pos+2), 16) & 0x80) == 0x80) {
					pos += 2;
					tagValue = (tagValue << 8) | Integer.parseInt(tlvString.substring(pos, pos+2), 16);
				}
			}
			else {
				tagValue = Integer.parseInt(tlvString.substring(pos, pos+2), 16);				
			}
			pos += 2;
			// A length byte below 0x80 is the byte count of the value. From 0x80 up (long form) its
			// low bits give how many length bytes follow: "8180" is 128, "820100" is 256.
			int len = Integer.parseInt(tlvString.substring(pos, pos+2), 16);
			pos += 2;
			if ((len & 0x80) == 0x80) {
				int lenBytes = len & 0x7F;
				len = Integer.parseInt(tlvString.substring(pos, pos + lenBytes * 2), 16);
				pos += lenBytes * 2;
			}
			// len counts bytes, so a length of 8 takes the next 16 hex characters.
			byte[] idData = BytesUtils.hexStringToBytes(tlvString.substring(pos, pos + len * 2));
			pos += len * 2;
			
			tags.add(new TAG(tagValue, idData));
		}		
		
		return tags;
	}
}
