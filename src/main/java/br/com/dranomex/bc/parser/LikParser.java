/*
 * Slices a fixed-layout request into in_data: a method character, two characters, a key-use
 * character, 20 characters, then 32 characters.
 */
package br.com.dranomex.bc.parser;

import java.util.HashMap;

public class LikParser extends CommandParser {
	public static final String LIK_METHOD = "LIK_METHOD";
	public static final String LIK_KEYIDX = "";
	public static final String LIK_KEYUSE = "LIK_KEYUSE";
	public static final String LIK_KSN = "";
	public static final String LIK_IPK = "";

	/**
	 * Input must be at least 56 characters or substring throws.
	 */
	public LikParser(String input) {
        this.in_data = new HashMap();
        this.in_data.put(LIK_METHOD, input.substring(0,1));
        this.in_data.put(LIK_KEYIDX, input.substring(1,3));
        this.in_data.put(LIK_KEYUSE, input.substring(3,4));
        this.in_data.put(LIK_KSN, input.substring(4,24));
        this.in_data.put(LIK_IPK, input.substring(24,56));

	}
}
