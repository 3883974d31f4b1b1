/*
 * Parses a request whose first two characters give, in decimal, the byte length of a hex tag list,
 * and keeps both raw fields plus the tags split out by BerTLV.getTags.
 */
package br.com.dranomex.bc.parser;

import java.util.ArrayList;
import java.util.HashMap;

public class GpmParser extends CommandParser {
	public static final String GPM_TAGSLEN = "GPM_TAGSLEN";
	public static final String GPM_TAGS = "";

	ArrayList<BerTLV.TAG> requestedTags;

    public ArrayList<BerTLV.TAG> getRequestedTags() {
        return requestedTags;
    }

    public GpmParser(String input) {
        this.in_data = new HashMap();
        this.in_data.put(GPM_TAGSLEN, input.substring(0, 2));
        // The length counts bytes, so it is doubled to get hex characters: "03" selects input
        // characters 2 to 7, six hex digits.
        this.in_data.put(GPM_TAGS, input.substring(2, Integer.parseInt(input.substring(0, 2)) * 2 + 2));

        requestedTags = BerTLV.getTags(this.in_data.get(GPM_TAGS));

    }

}
