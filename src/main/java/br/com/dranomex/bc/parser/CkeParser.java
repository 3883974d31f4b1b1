package br.com.dranomex.bc.parser;

import java.util.HashMap;

/**
 * Reads four one-character flags at positions 0–3. Shorter input throws
 * StringIndexOutOfBoundsException.
 */
public class CkeParser extends CommandParser {
	public static final String CKE_KEY    = "CKE_KEY";
	public static final String CKE_MAG    = "CKE_MAG";
	public static final String CKE_ICC    = "CKE_ICC";
	public static final String CKE_CTLS   = "CKE_CTLS";
	
	public CkeParser(String m59input){
		in_data         = new HashMap<String, String>();
		response_fields = CKE_RESPONSE.values();
		
		in_data.put(CKE_KEY, m59input.substring(0, 1));
		in_data.put(CKE_MAG, m59input.substring(1, 2));
		in_data.put(CKE_ICC, m59input.substring(2, 3));
		in_data.put(CKE_CTLS, m59input.substring(3, 4));

	}
	
	/**
	 * generateResponse emits fields in this declaration order. Reordering the constants changes
	 * the response layout.
	 */
	public static enum CKE_RESPONSE implements CommandField {
		/**
		 * CKE_EVENT is mandatory, so it is always emitted and filled with a space when unset.
		 */
		CKE_EVENT("CKE_EVENT", 1, true), 
		CKE_KEYCODE("CKE_KEYCODE", 2, false),
		
		/**
		 * Each track is a zero-left-padded length followed by data right-padded with spaces to 76,
		 * 37 or 104 characters. These fields are emitted only when they are set.
		 */
		CKE_TRK1LEN    ("CKE_TRK1LEN", 2, false, true, false, "0"),
		CKE_TRK1       ("CKE_TRK1",    76, false, true, true, " "),

		CKE_TRK2LEN    ("CKE_TRK2LEN", 2, false, true, false, "0"),
		CKE_TRK2       ("CKE_TRK2",    37, false, true, true, " "),

		CKE_TRK3LEN    ("CKE_TRK3LEN", 3, false, true, false, "0"),
		CKE_TRK3       ("CKE_TRK3",    104, false, true, true, " "),

		CKE_ICCSTAT("CKE_ICCSTAT", 1, false),
		CKE_CTLSSTAT("CKE_CTLSSTAT", 1, false);
		

		
		private final String  name;
		private final int     len;
		private final boolean mandatory;
		private final boolean is_padded;
		private final boolean is_right_padded;
		private final String  pad_character;
		
		private CKE_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character){
			this.name             = name;
			this.len              = len;
			this.mandatory        = mandatory;
			this.is_padded        = is_padded;
			this.pad_character    = pad_character;
			this.is_right_padded  = is_right_padded;
		}
		
		/**
		 * Fields declared this way have an empty pad character, so generateResponse does not pad
		 * them.
		 */
		private CKE_RESPONSE(String name, int len, boolean mandatory){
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
		 * @return Character to be used for padding field to length (see isPadded())
		 */
		public String getPaddedCharacter(){
			return pad_character;
		}
		
		/**
		 * @return True if field padding should be right padded
		 */
		public boolean isRightPadded(){
			return is_right_padded;
		}
	}

}
