// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.mtype.log;

import android.util.Log;

/** Writes to android.util.Log under the name it was made with. */
public class DeviceLogger {
    private final String tag;

    DeviceLogger(String tag) {
        this.tag = tag;
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }
}
