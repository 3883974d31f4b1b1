// Stand-in for the Sunmi PayLib card-search callback (not available here): the interface and its Stub, as plain Java.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;

public interface CheckCardCallbackV2 {

    abstract class Stub implements CheckCardCallbackV2 {
    }

    void findMagCard(Bundle info) throws RemoteException;

    void findICCard(String atr) throws RemoteException;

    void findRFCard(String uuid) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void findICCardEx(Bundle info) throws RemoteException;

    void findRFCardEx(Bundle info) throws RemoteException;

    void onErrorEx(Bundle error) throws RemoteException;
}
