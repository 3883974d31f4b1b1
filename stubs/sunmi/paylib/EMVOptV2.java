// Stand-in for the Sunmi PayLib EMV kernel (not available here): there is no kernel behind it, so every call fails with RemoteException.
package sunmi.paylib;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.AidV2;
import com.sunmi.pay.hardware.aidlv2.bean.CapkV2;
import com.sunmi.pay.hardware.aidlv2.bean.EmvTermParamV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2;

/**
 * Every method throws RemoteException at once, so no TLV, AID, CAPK or transaction call returns a
 * code or reaches a listener, unlike PayLib, whose calls go to the terminal's EMV kernel.
 */
public class EMVOptV2 {

    public int getTlv(int opCode, String tag, byte[] out) throws RemoteException {
        throw unavailable();
    }

    public void setTlv(int opCode, String tag, String value) throws RemoteException {
        throw unavailable();
    }

    public void clearData(int type) throws RemoteException {
        throw unavailable();
    }

    public void initEmvProcess() throws RemoteException {
        throw unavailable();
    }

    public int addAid(AidV2 aid) throws RemoteException {
        throw unavailable();
    }

    public int addCapk(CapkV2 capk) throws RemoteException {
        throw unavailable();
    }

    public int setTerminalParam(EmvTermParamV2 param) throws RemoteException {
        throw unavailable();
    }

    public void transactProcessEx(Bundle bundle, EMVListenerV2 listener) throws RemoteException {
        throw unavailable();
    }

    public void abortTransactProcess() throws RemoteException {
        throw unavailable();
    }

    public void importAppFinalSelectStatus(int status) throws RemoteException {
        throw unavailable();
    }

    public void importCardNoStatus(int status) throws RemoteException {
        throw unavailable();
    }

    public void importPinInputStatus(int pinType, int inputResult) throws RemoteException {
        throw unavailable();
    }

    public void importSignatureStatus(int status) throws RemoteException {
        throw unavailable();
    }

    public int importOnlineProcStatus(int status, String[] tags, String[] values, byte[] out) throws RemoteException {
        throw unavailable();
    }

    private static RemoteException unavailable() {
        return new RemoteException("No PayLib EMV kernel in this stand-in");
    }
}
