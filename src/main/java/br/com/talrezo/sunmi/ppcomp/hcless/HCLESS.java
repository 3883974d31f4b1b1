/*
 * Runs a contactless card transaction on the SunmiPayKernel EMV service, keeping all state in
 * static fields that the entry points and the kernel listener share. The caller runs init once,
 * then for each transaction calls startTransaction, then defApp and defData to describe candidate
 * applications and common amounts, then processTransaction. processTransaction loads every AID,
 * starts the kernel with mEMVListener and polls flags that the listener callbacks set. At final
 * selection the listener matches the kernel's AID to one defined application and loads its AID
 * data, public keys and terminal parameters. After processTransaction returns, getResult,
 * getResultCVMStat, getData with getDataValue and getAppLabel read the outcome, and
 * completeTransaction hands the host decision back to the kernel.
 */
package br.com.talrezo.sunmi.ppcomp.hcless;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import br.com.talrezo.sunmi.bibliotecapinpad.comum.util.Utils;
import br.com.talrezo.sunmi.ppcomp.CheckCard;
import br.com.talrezo.sunmi.ppcomp.hemv.SunMi;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.bean.AidV2;
import com.sunmi.pay.hardware.aidlv2.bean.CapkV2;
import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;
import com.sunmi.pay.hardware.aidlv2.bean.EmvTermParamV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sunmi.paylib.SunmiPayKernel;

/**
 * Logica do fluxo de funcoes Kernel.
 * */
public class HCLESS {

    /**
     * Value of trnResult from startTransaction until a kernel callback or the polling loop sets an
     * outcome.
     */
    static final int HCLESS_RESULT_NONE = -1;

    /**
     * Outcomes stored in trnResult. NEG comes from callback codes -4000 and 2, or from a refund
     * decline found after error -4002. APR comes from callback code 1. ONL is set when the kernel
     * asks for online processing after an application was selected.
     */
    static final int HCLESS_RESULT_NEG = 0;
    static final int HCLESS_RESULT_APR = 1;
    static final int HCLESS_RESULT_ONL = 2;

    /**
     * Values returned by getResultCVMStat. Callbacks set ONLINEPIN, SIGNATURE and MOBDEV, and
     * getODCVM can raise the value to MOBDEV from card tags.
     */
    static final int HCLESS_CVMRES_NONE = 0;
    static final int HCLESS_CVMRES_ONLINEPIN = 2;
    static final int HCLESS_CVMRES_SIGNATURE = 3;
    static final int HCLESS_CVMRES_ONLPINSIGN = 5;
    static final int HCLESS_CVMRES_MOBDEV = 6;

    /**
     * Every field is static, so the object handed out by getInstance holds no state of its own.
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile HCLESS instance;
    /**
     * Kernel handle created by init; every other method dereferences it, so init has to run first.
     */
    private static SunmiPayKernel sdk;
    private static HCLESS_Tag hcless_Tag;
    /**
     * Candidate applications in defApp order. defData finds entries by iRefData,
     * processTransaction loads all of them and appFinalSelect picks one by AID.
     */
    private static List<HCLESS_App> appList;
    /**
     * Application chosen in appFinalSelect. It is null after startTransaction until the kernel
     * reports a final selection, and it decides the opCode used for tag reads.
     */
    private static HCLESS_App appSelected;
    private static boolean isFirstCall = false;
    private static boolean isCardPresent = false;
    /**
     * Set by the onOnlineProc callback while processTransaction is blocked polling on another
     * thread, hence volatile. The loop treats it as an online request only once appSelected is
     * also set.
     */
    private static volatile boolean onlineProc = false;
    /**
     * Raised by result code -4003 or by onConfirmationCodeVerified; the polling loop turns it into
     * -94.
     */
    private static volatile boolean onDeviceCVM = false;
    /**
     * Not reset by startTransaction, so it carries from one transaction to the next. When it is
     * set, the next processTransaction clears kernel data with mode 2, skips initEmvProcess and
     * then lowers the flag.
     */
    private static boolean onDeviceCVMAmex = false;
    /**
     * Result buffer of the last getData call. getDataValue copies its first dataLen bytes, so the
     * two calls go in that order and a later getData replaces the result.
     */
    private static byte[] dataValue;
    private static int dataLen = 0;
    /**
     * Outcome code shared with the callbacks. -1 means still waiting; zero or more means the
     * kernel finished with a usable result; any other negative value ends the wait as an error
     * that processTransaction translates.
     */
    private static volatile int mCbkError;
    private static volatile int trnResult;
    /**
     * CVM outcome, reset by startTransaction and updated by the PIN, signature and confirmation
     * callbacks and by getODCVM.
     */
    private static int cvmStat = HCLESS_CVMRES_NONE;
    /**
     * Authorisation response code from defData with iRefData 0; completeTransaction sends it as
     * tag 8A.
     */
    private static String _8A;
    /**
     * Common transaction values kept as strings by addCommonData. Only _amountOther is cleared by
     * startTransaction, so the others keep the previous transaction's values until they are
     * defined again.
     */
    private static String _amount = null;
    private static String _amountOther = null;
    private static String _trnType = null;
    private static String _trnDate = null;
    private static String _trnTime = null;
    private static int _trnResultHost;

    /**
     * Selectors for getVersion, each naming one kernel system parameter.
     */
    static final byte HCLESS_VERSION_KNL_MAIN  = 0x01;
    static final byte HCLESS_VERSION_KNL_VISA  = 0x02;
    static final byte HCLESS_VERSION_KNL_MC    = 0x03;
    static final byte HCLESS_VERSION_KNL_AMEX  = 0x04;
    static final byte HCLESS_VERSION_KNL_DPAS  = 0x05;
    static final byte HCLESS_VERSION_KNL_PURE  = 0x06;
    static final byte HCLESS_VERSION_KNL_JCB   = 0x07;

    /**
     * onResult codes for completeTransaction, which swaps approval and denial before passing them
     * to the kernel.
     */
    static final int HCLESSACT_ONL_DENY    = 0;
    static final int HCLESSACT_ONL_APPR    = 1;
    static final int HCLESSACT_UNAB_ONL    = 2;

    protected HCLESS() {}

    public static HCLESS getInstance(){
        if (instance == null){
            synchronized (HCLESS.class){
                if (instance == null){
                    instance = new HCLESS();
                    }
                }
            }
        return instance;
    }

    /**
     * Creates the kernel handle, an empty application list and the tag reader over that handle.
     * Calling it again drops any applications already defined.
     */
    public static void init(){
        Log.d("BCSunMi v1.42", "<HCLESS.init> in");
        HCLESS_Log.show("<HCLESS.init>");
        HCLESS_Log.setLevel('+');
        sdk = SunmiPayKernel.getInstance();
        appList = new ArrayList<>();
        hcless_Tag = new HCLESS_Tag(sdk);
        HCLESS_Log.show("Get SDK Instance");
        HCLESS_Log.show("New appList");
        HCLESS_Log.show("New HCLESS_Tag");
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</HCLESS.init>");
        Log.d("BCSunMi v1.42", "<HCLESS.init> out");
        }

    /**
     * Reads the version string of the chosen kernel and returns the run of digits that ends the
     * string after a space. For example, "Entry Kernel 105" gives "105". A null string from the
     * kernel gives an empty result.
     */
    public static String getVersion(byte version) throws RemoteException {
        String ver;
        String mask = "[\\w\\s]+ (\\d+)$";
        Pattern sRegex = Pattern.compile(mask);
        String tmp = "";
        switch (version){
            case HCLESS_VERSION_KNL_MAIN:
                tmp = sdk.mBasicOptV2.getSysParam("EntryVersion");
                break;
            case HCLESS_VERSION_KNL_VISA:
                tmp = sdk.mBasicOptV2.getSysParam("PaywaveVersion");
                break;
            case HCLESS_VERSION_KNL_MC:
                tmp = sdk.mBasicOptV2.getSysParam("PaypassVersion");
                break;
            case HCLESS_VERSION_KNL_AMEX:
                tmp = sdk.mBasicOptV2.getSysParam("AEVersion");
                break;
            case HCLESS_VERSION_KNL_DPAS:
                tmp = sdk.mBasicOptV2.getSysParam("DPASVersion");
                break;
            case HCLESS_VERSION_KNL_PURE:
                tmp = sdk.mBasicOptV2.getSysParam("PUREVersion");
                break;
            case HCLESS_VERSION_KNL_JCB:
                tmp = sdk.mBasicOptV2.getSysParam("JCBVersion");
                break;
            default:
                break;
            }
        ver = "";
        if (tmp != null) {
            HCLESS_Log.show("</HCLESS.getVersion: FULL Version = [%s]>", tmp);
            Matcher m = sRegex.matcher(tmp);
            m.find();
            ver = m.group(1);
            }
        HCLESS_Log.show("</HCLESS.getVersion: Version = [%s]>", ver);
        return ver;
        }

    /**
     * Powers down the NFC card slot through the kernel's card reader interface.
     */
    public static void powerOff () throws RemoteException {
        sdk.mReadCardOptV2.cardOff(AidlConstants.CardType.NFC.getValue());
        HCLESS_Log.show("</HCLESS.powerOff: ReadCardOptV2.cardOff - CardType = NFC>");
        }

    /**
     * Returns 0 when CheckCard finds a contactless card, the translated error when it reports one,
     * and -21 when it reports neither.
     */
    public static int checkCard () throws RemoteException {
        CheckCard.CardInfo cardInfo;
        cardInfo = CheckCard.checkFor(CheckCard.CARDTYPE_CLS);
        if (cardInfo.getErr() != 0) {
            HCLESS_Log.show("</HCLESS.checkCard: Error: [%d]>", cardInfo.getErr());
            return HCLESS_ErrorCode.translateError(cardInfo.getErr());
            }
        if (cardInfo.cardFound()) {
            HCLESS_Log.show("</HCLESS.checkCard: Card Present>");
            return 0;
            }
        return -21;
        }

    /**
     * Resets per-transaction state. Because it empties appList and clears appSelected, it has to
     * run before defApp and defData for the new transaction.
     */
    public static void startTransaction () throws RemoteException {
        Log.d("BCSunMi v1.42", "<HCLESS.startTransaction> in");
        HCLESS_Log.show("<HCLESS.startTransaction>");
        HCLESS_Log.setLevel('+');

        SunMi.startTransaction();
        appList.clear();
        appSelected = null;
        isFirstCall = false;
        isCardPresent = false;
        onlineProc = false;
        onDeviceCVM = false;
        dataLen = 0;
        mCbkError = -1;
        trnResult = HCLESS_RESULT_NONE;
        cvmStat = HCLESS_CVMRES_NONE;
        // Empty again, so completeTransaction sends an empty 8A unless defData supplies a new
        // response code.
        _8A = "";
        _amountOther = null;

        HCLESS_Log.show("sdk.mEMVOptV2.abortTransactProcess()");
        HCLESS_Log.show("sdk.mEMVOptV2.deleteAid(null)");
        HCLESS_Log.show("sdk.mEMVOptV2.deleteCapk(null,null)");
        HCLESS_Log.show("appList.clear()");
        HCLESS_Log.show("appSelected = [null]");
        HCLESS_Log.show("isFirstCall = [false]");
        HCLESS_Log.show("isCardPresent = [false]");
        HCLESS_Log.show("onlineProc = [false]");
        HCLESS_Log.show("onDeviceCVM = [false]");
        HCLESS_Log.show("onDeviceCVMAmex = [%s]", onDeviceCVMAmex?"true":"false");
        HCLESS_Log.show("dataLen = [0]");
        HCLESS_Log.show("error = [-1]");
        HCLESS_Log.show("trnResult = [HCLESS_RESULT_NONE]");
        HCLESS_Log.show("cvmStat = [HCLESS_CVMRES_NONE]");
        HCLESS_Log.show("_8A = [\"\"]");
        HCLESS_Log.show("_amountOther = [null]");
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</HCLESS.startTransaction>");
        Log.d("BCSunMi v1.42", "<HCLESS.startTransaction> out");
        }

    /**
     * Adds a candidate application keyed by iRefData. The AID is stored as a hex string and also
     * put into the application's AID data under HTAG_AID_TERM. Defining two with the same iRefData
     * keeps both, but defData only ever reaches the first.
     */
    public static void defApp (int iRef, byte[] Aid, int iRefData){
        HCLESS_Log.show("</HCLESS.defApp: iRef = [%d] - AID = [%s] - iRefData = [%d]>", iRef, HCLESS_Util.bytes2HexStr(Aid), iRefData);
        String _Aid = HCLESS_Util.bytes2HexStr(Aid);
        HCLESS_App _app = new HCLESS_App(iRef, _Aid, iRefData);
        appList.add(_app);
        _app.addDataAid(HCLESS_Tag.HTAG_AID_TERM, _Aid); // AID
        }

    /**
     * Routes one tag value. Any non-zero iRefData targets the first application defined with that
     * iRefData, and the method returns -84 when there is none.
     */
    public static int defData (int iRefData, int Tag, byte[] vValue) throws RemoteException {
        int     TagType  = HCLESS_Util.getTagType(Tag);
        HCLESS_App _app  = null;
        String _vValue = HCLESS_Util.bytes2HexStr(vValue);

        HCLESS_Log.show("</HCLESS.defData: TagType = [%s] - TAG =[%08X] - Value = [%s] - RefData [%d]>",
                HCLESS_Log.tagTypeToString(TagType), Tag, _vValue, iRefData);

        // RefData 0 holds data common to all applications
        if ( iRefData == 0 ) {
            // Checked in this order: common tags go to addCommonData, CAPK tags go to the
            // application list, the response code goes to _8A, and the host result goes to
            // _trnResultHost from its first byte. Any other tag with iRefData 0 is dropped, and
            // the call still returns 0.
            if (TagType == HCLESS_Util.HCLESS_TAG_COMMON)
                return addCommonData(Tag, _vValue);
             else if ( TagType == HCLESS_Util.HCLESS_TAG_CAPK ) {
                HCLESS_Util.addCAPKList(_vValue, appList);
                return 0;
                }
            else if (Tag == HCLESS_Tag.HTAG_ARC)
                _8A = _vValue;
            else if (Tag == HCLESS_Tag.HCLESSTAG_ONLRES)
                _trnResultHost = vValue[0];
            return 0;
        }

        for ( HCLESS_App app : appList ) {
                if ( app.getiRefData() == iRefData ) {
                    _app = app;
                    break;
                    }
                }

        if ( _app == null ) {
            HCLESS_Log.show("<HCLESS.defData - NOCANDIDATE>");
            HCLESS_Log.setLevel('+');
            HCLESS_Log.show("RefData [%d] - TagType = [%s] - TAG =[%08X] - Value = [%s]", iRefData,TagType,Tag,_vValue);
            HCLESS_Log.show("No APP for iRefData = [%d]", iRefData);
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</HCLESS.defData - NOCANDIDATE>");
            return -84;
            }

        // Terminal-type tags go to the application's terminal map, which feeds the terminal
        // parameters at final selection; every other tag goes to its AID map.
        if ( TagType == HCLESS_Util.HCLESS_TAG_TERMINAL )
            _app.addDataTerm(Tag, _vValue);
        else
            _app.addDataAid(Tag, _vValue);
        return 0;
        }

    /**
     * Stores a common value. For amount other, date and time it also writes the value to the
     * kernel right away with opCode 0. Unknown tags are ignored and a RemoteException is only
     * printed, so the result is 0 in every case.
     */
    private static int addCommonData(int Tag, String Value){
        switch (Tag){
            case HCLESS_Tag.HTAG_AMOUNT_BIN: // amount (binary)
                // The binary amount's first four bytes are read as a big-endian int and kept as a
                // decimal string; for example, "000003E8" becomes "1000".
                _amount = String.valueOf(ByteBuffer.wrap(HCLESS_Util.hexStr2Bytes(Value)).getInt());
                break;
            case HCLESS_Tag.HTAG_AMOUNTOTH_N: // amount other (numeric)
                _amountOther = Value;
                try {
                    // An all-zero amount other becomes null. Then neither this method nor
                    // loadKernelAidData sends 9F03 to the kernel, and getCommonData later reports
                    // twelve zeros.
                    if ( ( _amountOther != null ) && (_amountOther.equals("000000000000")) )
                        _amountOther = null;
                    else
                        sdk.mEMVOptV2.setTlv(0, Integer.toHexString(Tag), _amountOther);
                    HCLESS_Log.show("SetTLV - opCode = [OP_NORMAL=%d] - Tag = [9F03] - Value = [%s]", 0, _amountOther==null?"null":_amountOther);
                    } catch (RemoteException e) {
                    e.printStackTrace();
                    }
                break;
            case HCLESS_Tag.HTAG_TRNTYPE: // transaction type
                _trnType = Value;
                break;
            case HCLESS_Tag.HTAG_TRNDATE: // transaction date
                _trnDate = Value;
                try {
                    sdk.mEMVOptV2.setTlv(0, Integer.toHexString(Tag), _trnDate);
                    } catch (RemoteException e) {
                    e.printStackTrace();
                    }
                break;
            case HCLESS_Tag.HTAG_TRNTIME: // transaction time
                _trnTime = Value;
                try {
                    sdk.mEMVOptV2.setTlv(0, Integer.toHexString(Tag), _trnTime);
                    } catch (RemoteException e) {
                    e.printStackTrace();
                    }
                break;
            case HCLESS_Tag.HTAG_AMOUNT_N: // amount (numeric)
                _amount = Value;
                break;
            }
        return 0;
        }

    /**
     * Rebuilds a common value as a hex-digit string for getData. An unknown tag gives null, which
     * getData treats as not found.
     */
    private static String getCommonData(int Tag){
        String aux = "";
        HCLESS_Log.show("</HCLESS.COMMON: HTAG_AMOUNT_BIN=[%s]>", _amount);
        HCLESS_Log.show("</HCLESS.COMMON: HTAG_AMOUNTOTH_N=[%s]>", _amountOther);
        HCLESS_Log.show("</HCLESS.COMMON: HTAG_TRNTYPE=[%s]>", _trnType);
        HCLESS_Log.show("</HCLESS.COMMON: HTAG_TRNDATE=[%s]>", _trnDate);
        HCLESS_Log.show("</HCLESS.COMMON: HTAG_TRNTIME=[%s]>", _trnTime);
        switch(Tag) {
            case HCLESS_Tag.HTAG_AMOUNT_BIN:
                // The decimal string kept by addCommonData is turned back into four bytes by
                // HCLESS_Util.numStrToHexStrArray.
                return HCLESS_Util.numStrToHexStrArray(_amount, 4);
            case HCLESS_Tag.HTAG_AMOUNT_N:
                // Left-pads to twelve digits, so "1000" becomes "000000001000"; a value of twelve
                // digits or more is returned unchanged.
                for ( int i = 0 ; i < (12-_amount.length()); i++ )
                    aux += "0";
                    return aux + _amount;
            case HCLESS_Tag.HTAG_AMOUNTOTH_N:
                if (_amountOther != null) {
                    for (int i = 0; i < (12 - _amountOther.length()); i++)
                        aux += "0";
                        return aux + _amountOther;
                    }
                return "000000000000";
            case HCLESS_Tag.HTAG_TRNTYPE:
                return _trnType;
            case HCLESS_Tag.HTAG_TRNDATE:
                return _trnDate;
            case HCLESS_Tag.HTAG_TRNTIME:
                return _trnTime;
            }
        return null;
        }

    /**
     * Runs the kernel transaction and blocks until a callback reports an outcome. It returns 0
     * with trnResult set, -94 when the card asks for verification on the device, the first AID
     * load error, or the translated kernel error.
     */
    public static int processTransaction () {
        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> in(0)");
        HCLESS_Log.show("<HCLESS.processTransaction>");
        HCLESS_Log.setLevel('+');

        try {
            // This branch follows an Amex confirmation-code result in the previous transaction; it
            // uses mode 2 and leaves out initEmvProcess.
            if ( onDeviceCVMAmex ) {
                sdk.mEMVOptV2.clearData(2);
                HCLESS_Log.show("não realiza EMVOptV2.initEmvProcess");
                HCLESS_Log.show("onDeviceCVMAmex = true");
                onDeviceCVMAmex = false;
            } else {
                sdk.mEMVOptV2.clearData(0);
                HCLESS_Log.show("EMVOptV2.initEmvProcess");
                sdk.mEMVOptV2.initEmvProcess();
            }

            // Every defined application is loaded before the kernel starts, and the first failure
            // returns at once. A RemoteException here is only printed, and the transaction still
            // starts.
            for (HCLESS_App app : appList) {
                int err = loadKernelAidData(app);
                if (err != 0) {
                    HCLESS_Log.show("loadKernelData error - [%d]", err);
                    HCLESS_Log.setLevel('-');
                    HCLESS_Log.show("</HCLESS.processTransaction>");
                    Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(0,"+err+")");
                    return err;
                }
            }
        } catch (RemoteException e) {
            HCLESS_Log.show("EMVOptV2.initEmvProcess or loadKernelData - Exception");
            e.printStackTrace();
        }

        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> in(1)");
        HCLESS_Log.show("<Transaction Process>");
        HCLESS_Log.setLevel('+');
        try {
            HCLESS_Log.show("bundle - amount = [%s]", _amount);
            HCLESS_Log.show("bundle - transType = [%s]", _trnType);
            HCLESS_Log.show("bundle - flowType = [%d]", 1);
            HCLESS_Log.show("bundle - cardType = [%d]", AidlConstants.CardType.NFC.getValue());

            // Reset to -1 right before starting, so the poll waits for this run's callbacks
            // instead of a value left from loading.
            mCbkError = -1;
            Bundle bundle = new Bundle();
            bundle.putString("amount", _amount);
            bundle.putString("transType", _trnType);
            // flowType 1 and the NFC card type are fixed; amount and transType are the strings
            // kept by addCommonData.
            bundle.putInt("flowType", 1);
            bundle.putInt("cardType", AidlConstants.CardType.NFC.getValue());
            sdk.mEMVOptV2.transactProcessEx(bundle, mEMVListener);

            HCLESS_Log.show("EMVOptV2.transactProcessEx");
            } catch (Exception e) {
            e.printStackTrace();
            // No callback will come, so the polling loop ends at once with HCLESSERR_EXECERR.
            mCbkError = -3;
            }
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</Transaction Process>");
        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(1)in(2)");

        HCLESS_Log.show("Kernel Processing Waiting...");
        // Poll until the kernel callbacks report a result
        while (true){
            try {
                Thread.sleep(50);
                } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(2,0,0) - printStackTrace");
                }
            // Checked before mCbkError, so an online request wins over a result code that arrives
            // in the same period.
            if ( (onlineProc) && (appSelected != null) ) {
                trnResult = HCLESS_RESULT_ONL;
                HCLESS_Log.show("onlineProc && appSelected != null -- HCLESSERR_NONE");
                HCLESS_Log.show("Result = HCLESS_RESULT_ONL = [%d]", trnResult);
                HCLESS_Log.setLevel('-');
                HCLESS_Log.show("</HCLESS.processTransaction>");
                Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(2,0,0)");
                return 0;
                }

            if ( onDeviceCVM ) {
                HCLESS_Log.show("onDeviceCVM -- HCLESSERR_SEEPHONEERR");
                HCLESS_Log.setLevel('-');
                HCLESS_Log.show("</HCLESS.processTransaction>");
                Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(2,1,-94)");
                return -94;
                }
            // Reached with 0 from code -4000, or with 1 or 2 from an approval or decline result;
            // trnResult already holds the outcome.
            if ( HCLESS.mCbkError >= 0 ) {
                HCLESS_Log.show("mCbkError >= 0 - mCbkError = [%d] -- HCLESSERR_NONE", HCLESS.mCbkError);
                HCLESS_Log.show("Result = HCLESS_RESULT_XXX = [%d]", trnResult);
                HCLESS_Log.setLevel('-');
                HCLESS_Log.show("</HCLESS.processTransaction>");
                Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(2,2,"+HCLESS.mCbkError+")");
                return 0;
                }
            else if ( HCLESS.mCbkError != -1 ){
                HCLESS_Log.show("mCbkError != -1 - mCbkError = [%d] -- Break", HCLESS.mCbkError);
                Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(2,3,"+HCLESS.mCbkError+")");
                break;
                }
        }
        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> in(3,"+HCLESS.mCbkError+")");
        // Past the loop mCbkError is negative and not -1, so the kernel run is aborted before the
        // error is inspected.
        if (HCLESS.mCbkError != 0) {
            try {
                HCLESS_Log.show("EMVOptV2.abortTransactProcess()");
                sdk.mEMVOptV2.abortTransactProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
                }
            // For -4103 the status tag of the selected kernel is read and may turn the error into
            // -4105.
            if (HCLESS.mCbkError == -4103){
                byte[] aVal = new byte[10];
                int aTam = 0;
                int aOp = 0;
                if ( appSelected != null )
                    aOp = appSelected.getOpCode();
                // With no selected application the read uses opCode 0.
                aTam = hcless_Tag.getEMVTag(HCLESS_Tag.HCLESSTAG_PROP_SWAB, aVal, aOp);
                HCLESS_Log.show("TAG HCLESSTAG_PROP_SWAB=(%X)(opCode=%d)-len(%d)-[%02X%02X%02X]", HCLESS_Tag.HCLESSTAG_PROP_SWAB, aOp, aTam, aVal[0], aVal[1], aVal[2]);
                // Status word 6A81 reported by the card
                if (((aTam) >= 3) && ((aVal[1]) == 0x6a) && ((aVal[2]) == (byte) 0x81)) {
                    HCLESS.mCbkError = -4105;
                    HCLESS_Log.show("Ajuste mCbkError = [%d]", -4105);
                    }
                }
            else if ((HCLESS.mCbkError == -4002)&&(_trnType.equals("20"))) {
                if ( (appSelected != null) && (appSelected.getOpCode() == 0x01) ) {
                    byte[] tV = new byte[10];
                    int tL = hcless_Tag.getEMVTag(HCLESS_Tag.HTAG_CRYPTOINFO, tV, 1);
                    HCLESS_Log.show("TAG HTAG_CRYPTOINFO=(%X)(opCode=%d)-len(%d)-[%02X]", HCLESS_Tag.HTAG_CRYPTOINFO, 1, tL, tV[0]);
                    if ( (tL >= 1)&&(tV[0] == 0) ) {
                        trnResult = HCLESS_RESULT_NEG;
                        mCbkError = 0;
                        HCLESS_Log.show("mCbkError >= 0 - mCbkError = [%d] -- HCLESSERR_NONE", 0);
                        HCLESS_Log.show("Result = HCLESS_RESULT_XXX = [%d]", trnResult);
                        HCLESS_Log.setLevel('-');
                        HCLESS_Log.show("</HCLESS.processTransaction>");
                        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(3,0," + HCLESS.mCbkError + ")");
                        return 0;
                    }
                }
                else if (appSelected == null)
                    HCLESS_Log.show("appSelected == [null]");
                else if (appSelected != null)
                    HCLESS_Log.show("appSelected.getOpCode() = [%d]", appSelected.getOpCode());
            }
        }
        HCLESS_Log.show("Finish - Return = [%d]", HCLESS.mCbkError);
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</HCLESS.processTransaction>");
        Log.d("BCSunMi v1.42", "<HCLESS.processTransaction> out(3,"+HCLESS.mCbkError+")");
        // Every remaining error goes through HCLESS_ErrorCode.translateError.
        return HCLESS_ErrorCode.translateError(HCLESS.mCbkError);
        }

    /**
     * Only meaningful after appFinalSelect has chosen an application, as appSelected is read
     * without a null check.
     */
    public static int getAppRef (){
        int appRef = appSelected.getiRef();
        HCLESS_Log.show("</HCLESS.getAppRef: appRef = [%d]>", appRef);
        return appRef;
        }

    /**
     * Reads the extended label from the selected kernel into 50 bytes and turns every byte outside
     * printable ASCII into a space. The text is then padded or cut to exactly 16 characters, so
     * "VISA" becomes "VISA" followed by twelve spaces. Like getAppRef, it needs appSelected.
     */
    public static String getAppLabel () {
        StringBuilder _Label = new StringBuilder();
            int         Tag = HCLESS_Tag.HTAG_LABEL_EXT;
            byte[] Value = new byte[50];
            int Length = hcless_Tag.getPropTag(Tag, Value, appSelected.getOpCode());
            for (int i = 0; i < Length; i++) {
                _Label.append(String.format("%c", Value[i] < 0x20 || Value[i] > 0x7e ? 0x20 : Value[i]));
                }
        HCLESS_Log.show("<HCLESS.getAppLabel: AppLabel = [%s]>", String.format("%-16.16s", _Label.toString()));
        return String.format("%-16.16s", _Label.toString());
        }

    /**
     * Returns the outcome of the last processTransaction, or HCLESS_RESULT_NONE when no callback
     * or loop path set one.
     */
    public static int getResult () throws RemoteException {
        return trnResult;
        }

    /**
     * Calls getODCVM first, which can only move cvmStat to MOBDEV, then reports the combined
     * callback and tag result.
     */
    public static int getResultCVMStat (){
        getODCVM();
        HCLESS_Log.show("</HCLESS.getResultCVMStat: cvmStat = [%d]>", cvmStat);
        return cvmStat;
        }

    /**
     * Reads card tags for the selected kernel's opCode and sets cvmStat to MOBDEV when they show
     * on-device verification. It never lowers the value, and with no selection (opCode 0) or any
     * other opCode nothing changes.
     */
    private static void getODCVM(){
        byte[] _cvmStat = new byte[12];
        int err = 0;
        int opCode = 0;
        if (appSelected != null)
            opCode = appSelected.getOpCode();
        switch (opCode) {
            case 0x07:
                // For opCode 7 the card processing requirement tag is read into six bytes; byte 0
                // of 0x01 together with byte 2 of 0x02 marks device verification.
                _cvmStat = new byte[6];
                err = hcless_Tag.getEMVTag(HCLESS_Tag.HCLESSTAG_CARD_PROC_REQ, _cvmStat, opCode);
                if (err > 0) { 
                    HCLESS_Log.show("TAG 9F71");
                    HCLESS_Log.show("dataLen = [%d]", err);
                    HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr(_cvmStat));
                    if ((_cvmStat[0] == 0x01) && (_cvmStat[2] == 0x02))
                        cvmStat = HCLESS_CVMRES_MOBDEV;
                } else
                    HCLESS_Log.show("TAG 9F71 - NOT FOUND");
                break;
            case 0x01:
                // For opCode 1 the outcome parameter set is read, and its fourth byte holds the
                // CVM. For No CVM, the CVM Results are read into the same buffer, and 3F 00 02
                // counts as device verification.
                err = hcless_Tag.getEMVTag(HCLESS_Tag.HCLESSTAG_MC_OUTCOME_PS, _cvmStat, opCode);
                if (err > 0) {
                    HCLESS_Log.show("TAG DF8129");
                    HCLESS_Log.show("dataLen = [%d]", err);
                    HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr(_cvmStat));
                    switch (_cvmStat[3]) {
                        case 0x00://No CVM
                            err = hcless_Tag.getEMVTag(HCLESS_Tag.HTAG_CVMRESULTS, _cvmStat, opCode);
                            if (err > 0) {
                                HCLESS_Log.show("TAG 9F34");
                                HCLESS_Log.show("dataLen = [%d]", err);
                                HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr(_cvmStat));
                                if ((_cvmStat[0] == 0x3F) && (_cvmStat[1] == 0x00) && (_cvmStat[2] == 0x02)) {
                                    HCLESS_Log.show("HCLESS_CVMRES_MOBDEV");
                                    cvmStat = HCLESS_CVMRES_MOBDEV;
                                } else
                                    HCLESS_Log.show("9F34 = [%02X%02X%02X]", _cvmStat[0], _cvmStat[1], _cvmStat[2]);
                            } else
                                HCLESS_Log.show("TAG 9F34 - NOT FOUND");
                            break;
                        case 0x30://Confirmation Code Verified
                            cvmStat = HCLESS_CVMRES_MOBDEV;
                            break;
                        }
                } else
                        HCLESS_Log.show("TAG DF8129 - NOT FOUND");
                break;
            case 0x09:
                // For opCode 9, CVM Results with byte 0 of 0x24 and byte 2 of 0x02 mark device
                // verification.
                err = hcless_Tag.getEMVTag(HCLESS_Tag.HTAG_CVMRESULTS, _cvmStat, opCode);
                if (err > 0) {
                    HCLESS_Log.show("TAG 9F34");
                    HCLESS_Log.show("dataLen = [%d]", err);
                    HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr(_cvmStat));
                    if ((_cvmStat[0] == 0x24) && (_cvmStat[2] == 0x02))
                        cvmStat = HCLESS_CVMRES_MOBDEV;
                } else
                    HCLESS_Log.show("TAG 9F34 - NOT FOUND");
                break;
        }
    }

    /**
     * Looks a tag up in this order: proprietary kernel tag, standard kernel tag, the selected
     * application's kernel type, its terminal data, then the common values. The hit is left in
     * dataValue and dataLen for getDataValue, and -86 means nothing matched. For example,
     * HTAG_AMOUNT_N absent from the kernel but defined as "1000" yields the six bytes 00 00 00 00
     * 10 00.
     */
    public static int getData(int tag) throws RemoteException {
        int opCode = 0;
        if (appSelected != null)
            opCode = appSelected.getOpCode();
        int tagType = HCLESS_Util.getTagType(tag);

        HCLESS_Log.show("</HCLESS.getData: TagType = [%s] - TAG =[%08X] - opCode = [%d]>",
                HCLESS_Log.tagTypeToString(tagType), tag, opCode);

        // A fresh 512-byte buffer for each call, so a later lookup never mixes with an earlier
        // result.
        dataValue = new byte[512];
        dataLen = hcless_Tag.getPropTag(tag, dataValue, opCode);
        if (!(dataLen > 0)) {

            dataLen = hcless_Tag.getEMVTag(tag, dataValue, opCode);
            if (!(dataLen > 0)) {
                // The kernel type comes from the stored AID data as a single byte.
                if (tag == HCLESS_Tag.HCCLESTAG_KRNTYPE && appSelected != null) {
                    String tmp00 = appSelected.getDataAid().get(tag);
                    dataValue = new byte[1];
                    dataValue[0] = HCLESS_Util.hexStr2Byte(tmp00);
                    dataLen = dataValue.length;
                    HCLESS_Log.show("</HCLESS.getData: (appSelected.getDataAid().get(tag))=(%d)", dataLen);
                    return 0;
                }

                if (tagType == HCLESS_Util.HCLESS_TAG_TERMINAL) {
                    if (appSelected != null) {
                        String tmp00 = appSelected.getDataTerm().get(tag);
                        dataValue = HCLESS_Util.hexStr2Bytes(tmp00);
                        dataLen = dataValue.length;
                        // An empty terminal value falls through. The common check below cannot
                        // match a terminal tag, so the result is -86.
                        if ( dataLen > 0 ) {
                            HCLESS_Log.show("</HCLESS.getData: (appSelected.getDataTerm().get(tag))=(%d)", dataLen);
                            return 0;
                        }
                    }
                }
                if (tagType == HCLESS_Util.HCLESS_TAG_COMMON){
                    String tmp01 = getCommonData(tag);
                    HCLESS_Log.show("</HCLESS.COMMON: value[%08X]=[%s]>", tag, tmp01);
                    if ((tmp01 != null) && (!tmp01.isEmpty())) {
                        dataValue = HCLESS_Util.hexStr2Bytes(tmp01);
                        dataLen = dataValue.length;
                        HCLESS_Log.show("</HCLESS.COMMON: value(len=%d)=[%s]>", dataLen, HCLESS_Util.bytes2HexStr(dataValue));
                        if (dataLen > 0) {
                            return 0;
                        }
                    }
                }

                // On this path dataLen is zero or negative, so a following getDataValue also
                // reports -86.
                HCLESS_Log.show("</HCLESS.getData: DATA NOT FOUND>");
                return -86;
            }
            HCLESS_Log.show("</HCLESS.getData: (hcless_Tag.getEMVTag)=(%d)", dataLen);
        }
        return 0;
    }

    /**
     * Copies the last getData result into value, which must hold at least dataLen bytes, and
     * returns its length. The result stays available for repeated calls until the next getData.
     */
    public static int getDataValue(byte[] value) {
        if (dataLen > 0) {
            System.arraycopy(dataValue, 0, value, 0, dataLen);
            HCLESS_Log.show("</HCLESS.getDataValue: value(len=%d)=[%s]>", dataLen, HCLESS_Util.bytes2HexStr(dataValue));
            return dataLen;
            }
        HCLESS_Log.show("</HCLESS.getDataValue: DATA NOT FOUND");
        return -86;
        }

    /**
     * Passes the host decision to the kernel and returns onResult unchanged whatever the kernel
     * answers; failures of the kernel call are only logged.
     */
    public static int completeTransaction(int onResult) {
        Log.d("BCSunMi v1.42", "<HCLESS.completeTransaction> in(" + onResult);
        HCLESS_Log.show("<HCLESS.completeTransaction>");
        HCLESS_Log.setLevel('+');
        int stat = onResult;
        HCLESS_Log.show("onResult = [%d]", onResult);
        // The kernel's status numbering reverses this class's: approval (1) is sent as 0 and
        // denial (0) as 1. Unable to go online (2) is sent as 2, and any other onResult is passed
        // as it is.
        switch (onResult) {
            case HCLESSACT_ONL_APPR:
                HCLESS_Log.show("stat = [%d] - HCLESSACT_ONL_APPR", HCLESSACT_ONL_DENY);
                stat = HCLESSACT_ONL_DENY;
                break;
            case HCLESSACT_ONL_DENY:
                HCLESS_Log.show("stat = [%d] - HCLESSACT_ONL_DENY", HCLESSACT_ONL_APPR);
                stat = HCLESSACT_ONL_APPR;
                break;
            case HCLESSACT_UNAB_ONL:
                HCLESS_Log.show("stat = [%d] - HCLESSACT_UNAB_ONL", HCLESSACT_UNAB_ONL);
                stat = HCLESSACT_UNAB_ONL;
                break;
            }

        HCLESS_Log.show("<importOnlineProcStatus>");
        HCLESS_Log.setLevel('+');
        try {
            // Only tag 8A carries a value, the response code from defData; the other four go as
            // empty strings.
            String [] tags = new String[5];
            String [] values = new String[5];
            tags[0] = "71"; // Issuer Script Template 1
            values[0] = "";
            tags[1] = "72"; // Issuer Script Template 2
            values[1] = "";
            tags[2] = "91"; // Issuer Authentication Data
            values[2] = "";
            tags[3] = "8A"; // Authorisation Response Code
            values[3] = _8A;
            tags[4] = "89"; // Authorisation Code
            values[4]= "";

            HCLESS_Log.show("<TAGs>");
            HCLESS_Log.setLevel('+');
            for (int i = 0; i < 5; i++) {
                HCLESS_Log.show("TAG = [%s]", tags[i]);
                }
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</TAGs>");
            HCLESS_Log.show("<Values>");
            HCLESS_Log.setLevel('+');
            for (int i = 0; i < 5; i++) {
                HCLESS_Log.show("Value = [%s]", values[i]);
                }
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</Values>");

            byte[] out = new byte[1024];
            HCLESS_Log.show("EMVOptV2.importOnlineProcStatus(stat, tags, values, out)");
            // A negative return is logged as an error; otherwise the first ret bytes of out are
            // logged, and the output is not used further.
            int ret = sdk.mEMVOptV2.importOnlineProcStatus(stat, tags, values, out);
            if (ret < 0) {
                HCLESS_Log.show("EMVOptV2.importOnlineProcStatus - Error = [%d]", ret);
                }
            else {
                HCLESS_Log.show("EMVOptV2.importOnlineProcStatus - out = [%s]", HCLESS_Util.bytes2HexStr(Arrays.copyOf(out, ret)));
                }
                HCLESS_Log.show("EMVOptV2.importOnlineProcStatus - Não faz nada com a saida (out)");
            } catch (Exception e) {
            e.printStackTrace();
            HCLESS_Log.show("EMVOptV2.importOnlineProcStatus - Exception");
            }
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</importOnlineProcStatus>");


        HCLESS_Log.show("onResult = [%d]", onResult);
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("<HCLESS.completeTransaction>");
        Log.d("BCSunMi v1.42", "<HCLESS.completeTransaction> out()");
        return onResult;
        }


    /**
     * Loads one application into the kernel. It adds the AidV2 built from the AID map, applies the
     * Paypass adjustments for opCode 1, sends the amount other when set, then hands the app to
     * HCLESS_Util.setTLVAidData. It runs for each application before the kernel starts and again
     * for the selected one at final selection. An addAid failure returns -3, while a
     * RemoteException from addAid reaches the caller.
     */
    private static int loadKernelAidData(HCLESS_App app) throws RemoteException {
        HCLESS_Log.show("<HCLESS.loadKernelData>");
        HCLESS_Log.setLevel('+');
        int aopCode = app.getOpCode();
        HCLESS_Log.show("opCode = [%d]", aopCode);
        HCLESS_Log.show("AID = [%s]", app.getAID());

        // AID
        AidV2 aid = HCLESS_Util.defDataAidV2(app);
        HCLESS_Log.debugAidV2(aid);
        int iRet = 0;
        iRet = sdk.mEMVOptV2.addAid(aid);
        if (iRet != 0) {
            HCLESS_Log.show("EMVOptV2.addAid - Error = [%d] - return HCLESSERR_EXECERR", iRet);
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</HCLESS.loadKernelData>");
            return -3;
            }

        // addPaypassData runs after the AidV2 is built and edits the app's maps in place. Its
        // values therefore reach setTLVAidData and are kept for the second load at final
        // selection, where applying them again gives the same result.
        if ( aopCode == 1) {
            addPaypassData(app);
            }

            try {
                if ( _amountOther != null  ) {
                    // Sent for this application's kernel opCode, unlike the opCode 0 write in
                    // addCommonData.
                    sdk.mEMVOptV2.setTlv(aopCode, Integer.toHexString(HCLESS_Tag.HTAG_AMOUNTOTH_N), _amountOther);
                }
                HCLESS_Log.show("SetTLV - opCode = [%d] - Tag = [9F03] - Value = [%s]", aopCode, _amountOther==null?"null":_amountOther);
                } catch (RemoteException e) {
                HCLESS_Log.show("SetTLV - opCode = [%d] - Tag = [9F03] - exception", aopCode);
                e.printStackTrace();
                }

        HCLESS_Util.setTLVAidData(app);
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</HCLESS.loadKernelData>");
        return 0;
        }

    /**
     * Derives Paypass capability tags from terminal capabilities 9F33, a hex string of at least
     * six digits. Digits 0-1 become the card input capability and digits 4-5 the security
     * capability; for example, "E0F8C8" gives "E0" and "C8". For a refund (type "20") it also
     * edits the TAC denial and floor limit.
     */
    private static void addPaypassData(HCLESS_App _app) {
        HCLESS_Log.show("<opCode == OP_PAYPASS>");
        HCLESS_Log.setLevel('+');
        Map ap = _app.getDataAid();
        Map ad = _app.getDataTerm();
        String aPPart2 = (String) ad.get(HCLESS_Tag.HTAG_TERMCAPAB);
        HCLESS_Log.show("GET TAG 9F33 = [%s]", aPPart2);
        ap.put(HCLESS_Tag.HCLESSTAG_MC_SEC_CAPAB, aPPart2.substring(4, 6));
        HCLESS_Log.show("PUT TAG DF811F = [%s]", aPPart2.substring(4, 6));
        ap.put(HCLESS_Tag.HCLESSTAG_MC_CARD_INPUT_CAPAB, aPPart2.substring(0, 2));
        HCLESS_Log.show("PUT TAG DF8117 = [%s]", ap.get(HCLESS_Tag.HCLESSTAG_MC_CARD_INPUT_CAPAB));
        if (_trnType.equals("20")) {
            String TACDenial = _app.getDataAid().get(HCLESS_Tag.HCLESSTAG_TACDEN);
            String FloorLimit = _app.getDataAid().get(HCLESS_Tag.HCLESSTAG_FLRLIM);
            HCLESS_Log.show("REFUND PAYPASS _trnType=[%s]", _trnType);
            HCLESS_Log.show("REFUND PAYPASS HCLESSTAG_TACDEN(%s)=[%s]", Integer.toHexString(HCLESS_Tag.HCLESSTAG_TACDEN), TACDenial);
            HCLESS_Log.show("REFUND PAYPASS HCLESSTAG_FLRLIM(%s)=[%s]", Integer.toHexString(HCLESS_Tag.HCLESSTAG_FLRLIM), FloorLimit);
            byte[] s00 = Utils.hexStringToByteArray(TACDenial);
            // Sets the top bit of the fourth TAC denial byte, which needs at least four bytes; for
            // example, "0000000000" becomes "0000008000". An OR leaves an already set bit as it
            // is, so a repeated load gives the same string.
            s00[3] = (byte) (s00[3] | (1 << 7));
            TACDenial = HCLESS_Util.bytes2HexStr(s00);
            ap.put(HCLESS_Tag.HCLESSTAG_TACDEN, TACDenial);
            // In the EMV TVR layout that fourth-byte top bit is "transaction exceeds floor limit".
            // With a zero floor limit, any positive refund amount sets that bit, and the denial
            // code then matches it.
            ap.put(HCLESS_Tag.HCLESSTAG_FLRLIM, "000000000000");
        }
        HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</opCode == OP_PAYPASS>");
        }

    /**
     * Adds every public key of the selected application to the kernel. The first failure or
     * RemoteException sets mCbkError to -3 and stops, which ends the polling loop.
     */
    private static void loadKernelCAPK() {
        Log.d("BCSunMi v1.42", "loadKernelCAPK(in)");
        int ret = 0;

        for (HCLESS_CAPK capk : appSelected.getCapk()) {
            HCLESS_Log.show("EMVOptV2.addCapk - Index = [%s]", capk.getIndex());
            CapkV2 pubKey = HCLESS_Util.defDataCapkV2(capk);
            try {
                ret = sdk.mEMVOptV2.addCapk(pubKey);
                } catch (RemoteException e) {
                e.printStackTrace();
                ret = -1;
                }
            if (ret != 0) {
                HCLESS_Log.show("EMVOptV2.addCapk - Error = [%d] - return HCLESSERR_EXECERR", ret);
                mCbkError = -3;
                break;
            }
        }
        Log.d("BCSunMi v1.42", "loadKernelCAPK(out)");
    }

    /**
     * Builds terminal parameters from the selected application's terminal map and passes them to
     * the kernel. A non-zero result or a RemoteException sets mCbkError to -3.
     */
    private static void loadKernelTerminalData () {
        Log.d("BCSunMi v1.42", "loadKernelTerminalData(in)");
        int ret = 0;
        HCLESS_Log.debugDataTerm(appSelected.getDataTerm());
        EmvTermParamV2 term = HCLESS_Util.defDataEmvTermParamV2(appSelected);
        HCLESS_Log.debugEmvTermParam(term);
        HCLESS_Log.show("EMVOptV2.setTerminalParam");
        try {
            ret = sdk.mEMVOptV2.setTerminalParam(term);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        if (ret != 0) {
            HCLESS_Log.show("EMVOptV2.setTerminalParam - Error = [%d] - Return HCLESSERR_EXECERR", ret);
            mCbkError = -3;
        }
        Log.d("BCSunMi v1.42", "loadKernelTerminalData(out,"+mCbkError+")");
    }

    /**
     * Masks a card number for logs. Above ten characters the first six and last four stay, so
     * "4111111111111111" becomes "411111******1111". Ten or fewer characters are fully starred,
     * and null gives "null".
     */
    private static String maskCardNo(String cardNo) {
        if (cardNo == null) {
            return "null";
        }
        int len = cardNo.length();
        StringBuilder masked = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            if (len > 10 && (i < 6 || i >= len - 4)) {
                masked.append(cardNo.charAt(i));
            } else {
                masked.append('*');
            }
        }
        return masked.toString();
    }

    /**
     * Picks the application for the AID the kernel reports. An exact match wins and stops the
     * search; otherwise the longest defined AID found anywhere inside the reported one is chosen,
     * with ties going to the later entry. For example, with "A000000004" and "A00000000410"
     * defined, "A0000000041010C0" selects the second. On a match it loads that application and
     * returns true.
     */
    private static boolean appFinalSelect (String tag9F06Value) {
        Log.d("BCSunMi v1.42", "appFinalSelect(in)");
        if ( (tag9F06Value != null) && (tag9F06Value.length() > 0) ) {
            int lenAux = 0;
            // appSelected is only assigned inside this loop, so with a null or empty AID, or no
            // match, it keeps the value left by startTransaction.
            for (HCLESS_App app : appList) {
                if (tag9F06Value.equals(app.getAID())) {
                    appSelected = app;
                    HCLESS_Log.show("exactMatch - appSelected = [%s] tag9F06Value = [%s]", app.getAID(), tag9F06Value);
                    break;
                }
                else if (tag9F06Value.contains(app.getAID())) {
                    // Partial match: keep the longest matching AID
                    int lenHere = app.getAID().length();
                    if (lenHere >= lenAux) {
                        HCLESS_Log.show("_appAid = [%s] len = [%d] lenAux = [%d]", app.getAID(), lenHere, lenAux);
                        lenAux = lenHere;
                        appSelected = app;
                    }
                }
            }
        }
        Log.d("BCSunMi v1.42", "appFinalSelect(out)");
        if (appSelected != null) {
            HCLESS_Log.show("appSelected AID = [%s]", appSelected.getAID());
            HCLESS_Log.show("<FINAL loadKernelAidData>");
            HCLESS_Log.setLevel('+');
            try {
                if (loadKernelAidData(appSelected) != 0) mCbkError = -3;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</FINAL loadKernelAidData>");
            // Failures in the AID, CAPK and terminal loads only set mCbkError to -3, which ends the
            // polling loop. The final selection is still reported to the kernel as successful.
            loadKernelCAPK();
            loadKernelTerminalData();
            Log.d("BCSunMi v1.42", "appFinalSelect(out,true)");
            return true;
        }
        Log.d("BCSunMi v1.42", "appFinalSelect(out,false)");
        return false;
    }

    /**
     * kernel notify the current status
     */
    private static EMVListenerV2 mEMVListener = new EMVListenerV2.Stub() {
        // No selection is imported here; the application is chosen only through onAppFinalSelect
        // by AID.
        @Override
        public void onWaitAppSelect(List<EMVCandidateV2> candidateList, boolean isFirstSelect) throws RemoteException {
            HCLESS_Log.show("mEMVListener - onWaitAppSelect - do nothing");
            Log.d("BCSunMi v1.42", "mEMVListener - onWaitAppSelect - do nothing");
            }

        // Reports status 0 to the kernel when appFinalSelect found and loaded an application, and
        // -1 when none matched.
        @Override
        public void onAppFinalSelect(String tag9F06Value) throws RemoteException {
            HCLESS_Log.show("<mEMVListener - onAppFinalSelect>");
            HCLESS_Log.setLevel('+');
            HCLESS_Log.show("tag9F06Value = [%s]", tag9F06Value);
            if (appFinalSelect(tag9F06Value)) {
                sdk.mEMVOptV2.importAppFinalSelectStatus(0);
                HCLESS_Log.show("EMVOptV2.importAppFinalSelectStatus(0)");
                }
            else {
                sdk.mEMVOptV2.importAppFinalSelectStatus(-1);
                HCLESS_Log.show("EMVOptV2.importAppFinalSelectStatus(-1)");
                }
            HCLESS_Log.setLevel('-');
            HCLESS_Log.show("</mEMVListener - onAppFinalSelect>");
            Log.d("BCSunMi v1.42", "mEMVListener - onAppFinalSelect");
            }

        // Accepts every card number with status 0 after a 10 ms pause, logging only the masked
        // form.
        @Override
        public void onConfirmCardNo(String cardNo) throws RemoteException {
            HCLESS_Log.show("mEMVListener - onConfirmCardNo - cardNo = [%s]", maskCardNo(cardNo));
            HCLESS_Log.show("mEMVListener - onConfirmCardNo - EMVOptV2.importCardNoStatus(0)");
            Log.d("BCSunMi v1.42", "mEMVListener - onConfirmCardNo");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sdk.mEMVOptV2.importCardNoStatus(0);
            Log.d("BCSunMi v1.42", "mEMVListener - onConfirmCardNo - importCardNoStatus");
            }

        // Answers every PIN request with status 0 for the same pinType; no PIN is captured here,
        // and only type 0 changes cvmStat.
        @Override
        public void onRequestShowPinPad(int pinType, int remainTime) throws RemoteException {
            HCLESS_Log.show("mEMVListener - onRequestShowPinPad - pinType = [%d] - remainTime = [%d]", pinType, remainTime);
            if ( pinType == 0 ) {
                // PIN online
                cvmStat = HCLESS_CVMRES_ONLINEPIN;
                HCLESS_Log.show("mEMVListener - onRequestShowPinPad - cvmStat = [HCLESS_CVMRES_ONLINEPIN]");
                }
            sdk.mEMVOptV2.importPinInputStatus(pinType, 0);
            HCLESS_Log.show("mEMVListener - onRequestShowPinPad - EMVOptV2.importPinInputStatus(pinType, 0)");
            Log.d("BCSunMi v1.42", "mEMVListener - onRequestShowPinPad");
            }

        // Records signature as the CVM and confirms it with status 0.
        @Override
        public void onRequestSignature() throws RemoteException {
            HCLESS_Log.show("mEMVListener - onRequestSignature");
            HCLESS_Log.show("mEMVListener - onRequestSignature - cvmStat = [HCLESS_CVMRES_SIGNATURE]");
            HCLESS_Log.show("mEMVListener - onRequestSignature - EMVOptV2.importSignatureStatus(0)");
            cvmStat = HCLESS_CVMRES_SIGNATURE;
            sdk.mEMVOptV2.importSignatureStatus(0);
            Log.d("BCSunMi v1.42", "mEMVListener - importSignatureStatus");
            }

        // Nothing is imported for certificate checks.
        @Override
        public void onCertVerify(int certType, String certInfo) throws RemoteException {
            HCLESS_Log.show("mEMVListener - onCertVerify - do nothing");
            }

        // Only raises the flag. The polling loop then returns with HCLESS_RESULT_ONL, and
        // completeTransaction later sends the online outcome.
        @Override
        public void onOnlineProc() throws RemoteException {
            HCLESS_Log.show("mEMVListener - onOnlineProc - onlineProc = true;");
            onlineProc = true;
            Log.d("BCSunMi v1.42", "mEMVListener - onOnlineProc");
            }

        // Sounds the device buzzer when the card exchange ends, passing the four arguments to
        // buzzerOnDevice as they stand.
        @Override
        public void onCardDataExchangeComplete() throws RemoteException {
            HCLESS_Log.show("mEMVListener - onCardDataExchangeComplete - BasicOptV2.buzzerOnDevice");
            sdk.mBasicOptV2.buzzerOnDevice(1, 2750, 200, 0);
            Log.d("BCSunMi v1.42", "mEMVListener - onCardDataExchangeComplete");
            }

        // Turns the kernel result into trnResult and mCbkError. -4000 gives a decline with 0; 1
        // gives an approval and 2 a decline, each with the code itself; -4003 raises onDeviceCVM
        // and stores -4003. Any other code of 0 or more becomes -4002, and other negative codes
        // are stored as they are.
        @Override
        public void onTransResult(int code, String desc) throws RemoteException {
            Log.d("BCSunMi v1.42", "mEMVListener - onTransResult in(" + code + ")");
            HCLESS_Log.show("mEMVListener - onTransResult - code = [%d] - desc = [%s]", code, desc);
            switch (code) {
                case -4000:
                    HCLESS_Log.show("mEMVListener - onTransResult - trnResult = HCLESS_RESULT_NEG");
                    trnResult = HCLESS_RESULT_NEG;
                    mCbkError = 0;
                    return;
                case 1:
                    HCLESS_Log.show("mEMVListener - onTransResult - trnResult = HCLESS_RESULT_APR");
                    trnResult = HCLESS_RESULT_APR;
                    break;
                case 2:
                    HCLESS_Log.show("mEMVListener - onTransResult - trnResult = HCLESS_RESULT_NEG");
                    trnResult = HCLESS_RESULT_NEG;
                    break;
                case -4003:
                    HCLESS_Log.show("mEMVListener - onTransResult - onDeviceCVM = true");
                    onDeviceCVM = true;
                    break;
                default:
                    // Code 0 also lands here, since no case handles it.
                    if ( code >= 0 ) {
                        HCLESS_Log.show("mEMVListener - onTransResult (code >= 0(=%d)) -> mCbkError = -4002", code);
                        mCbkError = -4002;
                        return;
                    }
            }

            // Written after trnResult and onDeviceCVM, both volatile, so the poll sees those
            // values once it sees the new mCbkError.
            mCbkError = code;
            Log.d("BCSunMi v1.42", "mEMVListener - onTransResult out(" + mCbkError + ")");
            }

        // Marks on-device verification, which makes processTransaction return -94. For opCode 7 it
        // also sets onDeviceCVMAmex, which changes how the next processTransaction starts.
        @Override
        public void onConfirmationCodeVerified() throws RemoteException {
            HCLESS_Log.show("mEMVListener - onConfirmationCodeVerified");
            HCLESS_Log.show("mEMVListener - onConfirmationCodeVerified - cvmStat = HCLESS_CVMRES_MOBDEV");
            HCLESS_Log.show("mEMVListener - onConfirmationCodeVerified - onDeviceCVM = true");
            cvmStat = HCLESS_CVMRES_MOBDEV;
            onDeviceCVM = true;
            if (appSelected != null && appSelected.getOpCode() == 7) {
                onDeviceCVMAmex = true;
                HCLESS_Log.show("mEMVListener - onConfirmationCodeVerified - onDeviceCVMAmex = true");
            }
            Log.d("BCSunMi v1.42", "mEMVListener - onConfirmationCodeVerified");
            }

        // Nothing is imported for data exchange requests.
        @Override
        public void onRequestDataExchange(String data) throws RemoteException {
            HCLESS_Log.show("mEMVListener - onRequestDataExchange - do Nothing");
            Log.d("BCSunMi v1.42", "mEMVListener - onRequestDataExchange");
            }

        // Nothing is imported for terminal risk management.
        @Override
        public void onTermRiskManagement() throws RemoteException {
            HCLESS_Log.show("mEMVListener - onTermRiskManagement - do Nothing");
            Log.d("BCSunMi v1.42", "mEMVListener - onTermRiskManagement");
            }
        };
    }
