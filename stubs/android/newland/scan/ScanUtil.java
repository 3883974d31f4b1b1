// Stand-in for the Newland platform framework (not available here): only the members this app calls.
package android.newland.scan;

import android.content.Context;

/** The terminal's barcode scanner. No scanner is here: init fails and no code is read. */
public class ScanUtil {

    public ScanUtil(Context context) {
    }

    public int init() {
        return -1;
    }

    public int init(int baudrate, int port, int model, boolean checkScan) {
        return -1;
    }

    public int setModeContinuous(int interval, int overTime) {
        return -1;
    }

    public Object doScan() {
        return null;
    }

    public void stopScan() {
    }

    public void relese() {
    }
}
