// Stand-in for the Sunmi PayLib EMV listener (not available here): the interface and its Stub, as plain Java.
package com.sunmi.pay.hardware.aidlv2.emv;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;

import java.util.List;

public interface EMVListenerV2 {

    /**
     * Unlike an AIDL-generated Stub, which extends android.os.Binder, this is a plain abstract
     * class with no binder behind it.
     */
    abstract class Stub implements EMVListenerV2 {
    }

    void onWaitAppSelect(List<EMVCandidateV2> candidates, boolean isFirstSelect) throws RemoteException;

    void onAppFinalSelect(String tag9F06Value) throws RemoteException;

    void onConfirmCardNo(String cardNo) throws RemoteException;

    void onRequestShowPinPad(int pinType, int remainTime) throws RemoteException;

    void onRequestSignature() throws RemoteException;

    void onCertVerify(int certType, String certInfo) throws RemoteException;

    void onOnlineProc() throws RemoteException;

    void onCardDataExchangeComplete() throws RemoteException;

    void onTransResult(int code, String desc) throws RemoteException;

    void onConfirmationCodeVerified() throws RemoteException;

    void onRequestDataExchange(String data) throws RemoteException;

    void onTermRiskManagement() throws RemoteException;
}
