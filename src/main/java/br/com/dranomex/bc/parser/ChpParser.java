package br.com.dranomex.bc.parser;

import java.util.HashMap;

/**
 * Splits a CHP request into fixed-position fields. Position 0 is the slot and position 1 is the
 * operation.
 */
public class ChpParser extends CommandParser {
		/*
		 * CHP
		 * |CHP_CMD
		 */
		public static final String CHP_SLOT   = "CHP_SLOT";
		public static final String CHP_OPER   = "CHP_OPER";
		public static final String CHP_CMDLEN = "CHP_CMDLEN";
		public static final String CHP_CMD    = "CHP_CMD";
		public static final String CHP_PINMSG = "CHP_PINMSG";
		public static final String CHP_PINFMT = "CHP_PINFMT";
		
		
		public ChpParser(String m59input){
			in_data         = new HashMap<String, String>();
			response_fields = CHP_RESPONSE.values();
			
			in_data.put(CHP_SLOT,   m59input.substring(0, 1));
			in_data.put(CHP_OPER,   m59input.substring(1, 2));
			// Only operation "2" carries a command. Chars 2–4 are a decimal byte count, followed
			// by that many bytes in hex. For example, "005" takes chars 5 to 15.
			if( in_data.get(CHP_OPER).equals("2") ) {
				in_data.put(CHP_CMDLEN, m59input.substring(2, 5));
				in_data.put(CHP_CMD,    m59input.substring(5, 5 + 2 * Integer.parseInt(in_data.get(CHP_CMDLEN))));
			}
		}
		
		public static enum CHP_RESPONSE implements CommandField {
			/**
			 * A 3-character length, left-padded with '0', is always emitted. It is space-filled
			 * never, since its pad character is "0".
			 */
			CHP_RSPLEN("CHP_RSPLEN", 3, true, true, false, "0"), 
			/**
			 * Length 0 means no padding is applied. Because the field is optional, the value is
			 * emitted as-is and only when it is present.
			 */
			CHP_RSP("CHP_RSP", 0, false);
			 

			
			private final String  name;
			private final int     len;
			private final boolean mandatory;
			private final boolean is_padded;
			private final boolean is_right_padded;
			private final String  pad_character;
			
			private CHP_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character){
				this.name             = name;
				this.len              = len;
				this.mandatory        = mandatory;
				this.is_padded        = is_padded;
				this.pad_character    = pad_character;
				this.is_right_padded  = is_right_padded;
			}
			
			/**
			 * The field is unpadded. A missing mandatory field of this kind is filled with spaces.
			 */
			private CHP_RESPONSE(String name, int len, boolean mandatory){
				this.name             = name;
				this.len              = len;
				this.mandatory        = mandatory;
				this.is_padded        = false;
				this.pad_character    = "";
				this.is_right_padded  = false;
			}
			/**
			 * @return Name of this response field
			 */
			public String getName(){
				return name;
			}
			
			/**
			 * @return Length of this response field
			 */
			public int getLen(){
				return len;
			}
			
			/**
			 * @return mandatory True if this response field if mandatory and must be set (even to spaces)
			 */
			public boolean isMandatory(){
				return mandatory;
			}
			
			/**
			 * @return True if field length must be padded (with character defined by pad_character())
			 */
			public boolean isPadded(){
				return is_padded;
			}
	
			/**
			 * @return True if field padding should be right padded
			 */
			@Override
			public boolean isRightPadded() {
				return is_right_padded;
			}
			
			/**
			 * @return Character to be used for padding field to length (see isPadded())
			 */
			public String getPaddedCharacter(){
				return pad_character;
			}
		}
	}
