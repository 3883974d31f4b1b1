// Stand-in for the Sunmi PayLib card reader (not available here): there is no reader behind it, so every call fails with RemoteException.
package sunmi.paylib;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class ReadCardOptV2 {

    public void cancelCheckCard() throws RemoteException {
        throw unavailable();
    }

    public int getCardExistStatus(int cardType) throws RemoteException {
        throw unavailable();
    }

    public void checkCardEx(int cardType, int ctrCode, int stopOnError, CheckCardCallbackV2 callback, int timeout)
            throws RemoteException {
        throw unavailable();
    }

    public void cardOff(int cardType) throws RemoteException {
        throw unavailable();
    }

    private static RemoteException unavailable() {
        return new RemoteException("No PayLib card reader in this stand-in");
    }
}
