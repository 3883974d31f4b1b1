/*
 * Parses a command string into a flat map of named parameters. The first three characters are
 * stored as CMD_ID. Then each block has a three-digit decimal length followed by its contents.
 * Within a block, parseBlock reads repeated entries of a two-hex-digit parameter id, a
 * two-hex-digit data length and that many characters. It uses the static spe_parid table to turn
 * each id into its map key.
 */
package br.com.dranomex.bc.parser;

import java.util.HashMap;
import java.util.Map;

public class SPEParse {
	public static final String SPE_DSPMSG = "";
	public static final String SPE_IDLIST = "SPE_IDLIST";
	public static final String SPE_MTHDPIN = "SPE_MTHDPIN";
	public static final String SPE_MTHDDAT = "SPE_MTHDDAT";
	public static final String SPE_TAGLIST = "SPE_TAGLIST";
	public static final String SPE_CEXOPT = "SPE_CEXOPT";
	public static final String SPE_TRACKS = "SPE_TRACKS";
	public static final String SPE_OPNDIG = "SPE_OPNDIG";
	public static final String SPE_IVCBC = "";
	public static final String SPE_WKENC = "SPE_WKENC";
	public static final String SPE_TIMEOUT = "SPE_TIMEOUT";
	public static final String SPE_MINDIG = "SPE_MINDIG";
	public static final String SPE_MAXDIG = "SPE_MAXDIG";
	public static final String SPE_DATAIN = "SPE_DATAIN";
	public static final String SPE_ACQREF = "SPE_ACQREF";
	public static final String SPE_APPTYPE = "SPE_APPTYPE";
	public static final String SPE_AIDLIST = "SPE_AIDLIST";
	public static final String SPE_AMOUNT = "SPE_AMOUNT";
	public static final String SPE_CASHBACK = "SPE_CASHBACK";
	public static final String SPE_TRNDATE = "SPE_TRNDATE";
	public static final String SPE_TRNTIME = "SPE_TRNTIME";
	public static final String SPE_GCXOPT = "";
	public static final String SPE_FCXOPT = "";
	public static final String SPE_ARC = "";
    public static final String SPE_TRMPAR = "SPE_TRMPAR";
	public static final String SPE_GOXOPT = "";
	public static final String SPE_MFNAME = "SPE_MFNAME";
	public static final String SPE_MFINFO = "SPE_MFINFO";
	public static final String SPE_MSGIDX = "";
	public static final String SPE_KEYIDX = "";
	public static final String SPE_EMVDATA = "";
	public static final String SPE_MNUOPT = "";

	/**
	 * Maps numeric parameter ids, 0x01 to 0x20, to the key names used in the result map.
	 */
	static final Map<Integer, String>spe_parid;
	static {
		spe_parid = new HashMap<>();
		spe_parid.put(0x01, SPE_IDLIST);
		spe_parid.put(0x02, SPE_MTHDPIN);
		spe_parid.put(0x03, SPE_MTHDDAT);
		spe_parid.put(0x04, SPE_TAGLIST);
		spe_parid.put(0x05, SPE_DSPMSG);
		spe_parid.put(0x06, SPE_CEXOPT);
		spe_parid.put(0x07, SPE_TRACKS);
		spe_parid.put(0x08, SPE_OPNDIG);
		spe_parid.put(0x09, SPE_IVCBC);
		spe_parid.put(0x0a, SPE_WKENC);
		spe_parid.put(0x0b, "");
		spe_parid.put(0x0c, SPE_TIMEOUT);
		spe_parid.put(0x0d, SPE_MINDIG);
		spe_parid.put(0x0e, SPE_MAXDIG);
		spe_parid.put(0x0f, SPE_DATAIN);
		spe_parid.put(0x10, SPE_ACQREF);
		spe_parid.put(0x11, SPE_APPTYPE);
		spe_parid.put(0x12, SPE_AIDLIST);
		spe_parid.put(0x13, SPE_AMOUNT);
		spe_parid.put(0x14, SPE_CASHBACK);
		spe_parid.put(0x15, SPE_TRNDATE);
		spe_parid.put(0x16, SPE_TRNTIME);
		spe_parid.put(0x17, SPE_GCXOPT);
		spe_parid.put(0x18, SPE_FCXOPT);
		spe_parid.put(0x19, SPE_ARC);
		spe_parid.put(0x1a, SPE_TRMPAR);
		spe_parid.put(0x1b, SPE_GOXOPT);
		spe_parid.put(0x1c, "");
		spe_parid.put(0x1d, "");
		spe_parid.put(0x1e, SPE_MFNAME);
		spe_parid.put(0x1f, SPE_MFINFO);
		spe_parid.put(0x20, SPE_MSGIDX);
	}

	public static Map<String, String> parse(String input) {
		int len;
		Map <String,String> retval = new HashMap<>();
		retval.put("CMD_ID", input.substring(0,3));
		int cpos = 3;
		// A declared length running past the end of input makes substring throw.
		while (cpos < input.length()) {
			// The block length is three decimal digits counted in characters, so "007" means the
			// next seven characters form one block.
			len = Integer.parseInt(input.substring(cpos,cpos+3)); cpos += 3;
			// putAll merges blocks into one map, so a key repeated in a later block replaces the
			// earlier value.
			retval.putAll(parseBlock(input.substring(cpos,cpos + len))); cpos += len;
		}
		return retval;
	}

	static Map<String, String>parseBlock(String input) {
		Map<String, String> out = new HashMap<>();
		int cpos = 0, parid, datlen;
		while (cpos < input.length()) {
			// Both the id and the length are hex: "0A03ABC" gives id 0x0a, mapped to SPE_WKENC, a
			// length of 3 and the value "ABC".
			parid = Integer.parseInt(input.substring(cpos, cpos + 2),16); cpos += 2;
			datlen = Integer.parseInt(input.substring(cpos, cpos + 2),16); cpos += 2;
			// Ids missing from spe_parid make get return null, which HashMap accepts as a key.
			out.put(spe_parid.get(parid),input.substring(cpos,cpos + datlen)); cpos += datlen;
		}
		return out;
	}
}
