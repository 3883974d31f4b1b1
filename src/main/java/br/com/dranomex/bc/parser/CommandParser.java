/*
 * Base for the fixed-width command parsers. A subclass constructor fills in_data from the input
 * and sets response_fields to its enum values. Callers then add output fields with addToResponse,
 * and generateResponse joins them in the order of response_fields. Fixed-length fields are padded,
 * missing mandatory fields are filled, and missing optional ones are left out. The result is
 * merged back into out_data.
 */
package br.com.dranomex.bc.parser;

import android.util.Log;

import com.newland.pos.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandParser {
	protected Map<String,       String> in_data;
	protected Map<String,       String> out_data;
	protected CommandField[] response_fields;
	
	public Map<String,String> getInData(){
		return in_data;
	}
	
	/**
	 * The passed map is changed in place, because padded and filled values are written back into
	 * it. out_data must already exist, through addToResponse or the no-argument overload, or the
	 * final putAll throws NullPointerException.
	 */
	public String generateResponse(Map<String,String> response){
		String resp = "";
		for( CommandField field: response_fields ) {
			if( response.containsKey(field.getName()) ) {
				// A field of length 0 is appended exactly as given. A field with an empty pad
				// character is also left unpadded.
				if( field.getLen() != 0) {
					try {
						if( field.getPaddedCharacter().length() > 0 ) {
							response.put(field.getName(), 
										 field.isRightPadded()?
										 StringUtils.padEnd(
											response.get(field.getName()),
											field.getLen(),
											field.getPaddedCharacter().charAt(0)) :
										 StringUtils.padStart(
												 response.get(field.getName()),
												 field.getLen(),
												 field.getPaddedCharacter().charAt(0))
										 );
						}
					} catch (Exception e) {
						// On a padding error the unpadded value is still appended.
						e.printStackTrace();
					}
				}
				resp += response.get(field.getName());
			} 
			else if(field.isMandatory()){
				String fill;
				// The filler is StringUtils.repeat of the pad character for padded fields, or a
				// space otherwise, at the field's length.
				fill = field.isPadded() ? field.getPaddedCharacter() : " "; 
				response.put(field.getName(), StringUtils.repeat(fill, field.getLen()));
				resp += response.get(field.getName());
			}
		}
		out_data.putAll(response);
		// The response may hold card data (tracks, PAN), so only its length is logged.
		Log.d("generateResponse", resp.length() + " characters");
		return resp;
	}
	
	public String generateResponse(){
		if( out_data == null )
			out_data = new HashMap<String, String>();
		// out_data itself is the response here, so padding and filler are written back into
		// out_data.
		return generateResponse(out_data);
	}
	
	public Map<String,String> getOutData(){
		return out_data;
	}
	
	public void addToResponse(Map<String,String> response){
		if( out_data == null )
			out_data = new HashMap<String, String>();
		out_data.putAll(response);
	}
	
	public static final String CMD_ID   = "CMD_ID";
	public static final String CMD_LEN1 = "CMD_LEN1";
	public static final String RSP_LEN1 = "RSP_LEN1";
	public static final String RSP_STAT = "RSP_STAT";
	public static final String RSP_ID   = "RSP_ID";
}
