// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.emv;

public class EmvErrorCodeHelper {

    /** The kernel's text for an error code; the kernel is not here, so there is none. */
    public static String getEmvErrorCode(int code) {
        return null;
    }
}
