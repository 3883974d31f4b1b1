// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.service;

import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_oper;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;

/** The EMV kernels (contact and contactless). No kernel is here: every call returns -1, or null for a version. */
public class EmvJNIService {

    public String jniemvgetVersion() {
        return null;
    }

    public String jniSDKEPGetVersion() {
        return null;
    }

    public String jniSDKPPGetVersion() {
        return null;
    }

    public String jniSDKPWGetVersion() {
        return null;
    }

    public String jniSDKQpbocGetVersion() {
        return null;
    }

    public String jniSDKXPGetVersion() {
        return null;
    }

    public String jniSDKDPGetVersion() {
        return null;
    }

    public String jniSDKPEGetVersion() {
        return null;
    }

    public String jniSDKJCBGetVersion() {
        return null;
    }

    public String jniRpcSDKEPGetCLL2Status() {
        return null;
    }

    public int jniemvbuildAidList() {
        return -1;
    }

    public int jniSDKEntryPointBuildAIDList() {
        return -1;
    }

    public int jniSDKEPErrorCode() {
        return -1;
    }

    public int jniRpcSDKEPErrorCode() {
        return -1;
    }

    public int jniemvErrorCode() {
        return -1;
    }

    /**
     * Gives -1 where the native layer gives the number of loaded AIDs; jniGetCAPKCount does the
     * same for CAPKs.
     */
    public int jniGetAIDCount() {
        return -1;
    }

    public int jniGetCAPKCount() {
        return -1;
    }

    public int jniDeleteEmvTransLog() {
        return -1;
    }

    public int jniRpcExportEmvDebugLog() {
        return -1;
    }

    public int jniSDKEPOperAID(emvparam param, int oper) {
        return -1;
    }

    public int jniSDKEPOperCAPK(capk param, int oper) {
        return -1;
    }

    public int jniemvInitialize(String path, emv_oper oper) {
        return -1;
    }

    public int jniSDKEntryPointInitialize(String path, emv_oper oper) {
        return -1;
    }

    public int jniemvStart(emv_opt opt) {
        return -1;
    }

    public int jniGetAID(int index, emvparam param) {
        return -1;
    }

    public int jniGetCAPK(int index, capk param) {
        return -1;
    }

    public int jniemvset9CTransType(byte transType) {
        return -1;
    }

    /**
     * No kernel processes the card: opt and data stay as passed, with nothing written back, and -1
     * is returned.
     */
    public int jniSDKEntryPointProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniRpcSDKEntryPointProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSDKPayPassProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSDKPayWaveProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSDKQpbocProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSDKExpressPayProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSDKDiscoverPayProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniRpcClssPreProcess(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniRpcClssGetResult(ep_opt opt, rf_transdata data) {
        return -1;
    }

    public int jniSyncRpcFiles(int value) {
        return -1;
    }

    public int jniemvSuspend(int value) {
        return -1;
    }

    public int jniemvSetDebugMode(int value) {
        return -1;
    }

    public int jniSDKEntryPointSuspend(int value) {
        return -1;
    }

    public int jniRpcSDKEntryPointSuspend(int value) {
        return -1;
    }

    public int jniSDKPayPassSuspend(int value) {
        return -1;
    }

    public int jniRpcSDKPayPassSuspend(int value) {
        return -1;
    }

    public int jniSDKPayWaveSuspend(int value) {
        return -1;
    }

    public int jniRpcSDKPayWaveSuspend(int value) {
        return -1;
    }

    public int jniSDKQpbocSuspend(int value) {
        return -1;
    }

    public int jniRpcSDKQpbocSuspend(int value) {
        return -1;
    }

    public int jniSDKExpressPaySuspend(int value) {
        return -1;
    }

    public int jniRpcSDKExpressPaySuspend(int value) {
        return -1;
    }

    public int jniSDKDiscoverPaySuspend(int value) {
        return -1;
    }

    public int jniRpcSDKDiscoverPaySuspend(int value) {
        return -1;
    }

    /**
     * Like the other fetch and get calls, leaves out untouched, so it holds whatever it held
     * before, where the kernel writes the tag values into it.
     */
    public int jniemvFetchData(int[] tags, int tagCount, byte[] out, int maxLen) {
        return -1;
    }

    public int jniRpcSDKEPFetchData(int[] tags, int tagCount, byte[] out, int maxLen) {
        return -1;
    }

    public int jniSDKEPFetchData(int[] tags, int tagCount, byte[] out, int maxLen) {
        return -1;
    }

    /**
     * Set calls store nothing, so a later get or fetch never returns the value set.
     */
    public int jniSDKEPSetData(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniRpcSDKEPSetData(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniemvsetdata(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniemvWriteNLTagData(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniSDKEPGetData(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniRpcSDKEPGetData(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniemvgetdata(int tag, byte[] data, int len) {
        return -1;
    }

    public int jniemvICCGetDataByTagName(int tag, byte[] data, int[] len) {
        return -1;
    }

    public int jniRpcSDKEPICCGetDataByTagName(int tag, byte[] data, int[] len) {
        return -1;
    }

    public int jniSDKEPSetCustomerTagList(int[] tags, int count) {
        return -1;
    }

    public int jniemvsetcustomertaglist(int[] tags, int count) {
        return -1;
    }
}
