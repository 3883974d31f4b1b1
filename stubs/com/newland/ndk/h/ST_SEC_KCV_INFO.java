// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.ndk.h;

public class ST_SEC_KCV_INFO {
    public int nCheckMode;
    public int nLen;
}
