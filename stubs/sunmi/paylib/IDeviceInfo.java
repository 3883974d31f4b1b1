// Stand-in for the Sunmi PayLib device-info service (not available here): versions from the terminal's identity (Build).
package sunmi.paylib;

import android.os.Build;
import android.os.RemoteException;

public class IDeviceInfo {

    public String getROMVersion() throws RemoteException {
        return Build.DISPLAY;
    }

    public String getFirmwareVersion() throws RemoteException {
        return Build.ID;
    }
}
