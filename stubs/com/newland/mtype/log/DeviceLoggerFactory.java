// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.mtype.log;

public class DeviceLoggerFactory {

    public static DeviceLogger getLogger(String name) {
        return new DeviceLogger(name);
    }
}
