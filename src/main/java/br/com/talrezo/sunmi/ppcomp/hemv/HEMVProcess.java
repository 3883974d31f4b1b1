/*
 * Runs the EMV primary action on the kernel up to the first GenAC decision. It writes option tags,
 * optional TDOL/DDOL defaults, the CAPK and terminal data into HEMVTags, then starts the kernel
 * with importCardNoStatus. It then polls until an offline request, a go-online request or an error
 * ends the wait. The kernel reaches the class through kernelRequestPIN, kernelRequestGoOnline,
 * kernelRequestOffline, kernelTransRefuse and kernelTransApproved, which set the static flags that
 * execute and getTRNResult read. kernelRequestPIN runs the PIN prompts through HEMVCbk and reports
 * each result back with importPinInputStatus. clear() resets every flag and must come before each
 * execute.
 */
package br.com.talrezo.sunmi.ppcomp.hemv;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//**************************************************************************************
// PROCESS
// This procedure handles what happens during the Primary Action.
//**************************************************************************************

public class HEMVProcess {

    /**
     * Bits of iTransOpt. execute copies the first three into one-byte tags, while HEMVOPT_ONL_ONLY
     * is only checked after the wait, to turn an approval into going online.
     */
    protected static final int HEMVOPT_MERCH_ONL = 0x01;// bit 1 = 1 (Forced Online Processing)
    protected static final int HEMVOPT_NORISKMAN = 0x02;// bit 2=1 , Ignore Limit Checking
    protected static final int HEMVOPT_EXCP_FILE = 0x04;// bit 3 = 1 (Ignore Hot card file)
    protected static final int HEMVOPT_ONL_ONLY = 0x08;// bit 4 = 1 (Online Only)

    // TAGS
    private static final List<Integer> trmTags = Arrays.asList(new Integer[]{
            0x9F1B,
            0x1F05,
            0x1F06,
            0x1F0A,
            0x9F02,
            0x9F03,
            0x009C,
            0x9F41,
            0x1F08,
            0x1F09,
            0x1F07,
            0x9F35,
            0x9F1A,
            0x5F2A,
            0x5F36,
            0x9F53,
            0x9F40,
            0x9F33,
            0x9F15,
            0x9F16,
            0x9F1C,
            0x9F09,
            0x9F21,
            0x009A// TRANS_DATE
    });

    /**
     * Values written into aabRetResults[0] by getCVMResult.
     */
    protected static final int HEMV_CVMRES_NONE = 0;// CVM was not performed
    protected static final int HEMV_CVMRES_OFFLINEPIN = 1;// Offline PIN
    protected static final int HEMV_CVMRES_ONLINEPIN = 2;// Online PIN
    protected static final int HEMV_CVMRES_SIGNATURE = 3;// Sig
    protected static final int HEMV_CVMRES_OFFLPINSIGN = 4;// Offline PIN + Sig
    protected static final int HEMV_CVMRES_ONLPINSIGN = 5;// Online PIN + Sig

    /**
     * Set by kernel callbacks and polled by execute's wait loop; either one becoming true ends the
     * wait.
     */
    private static volatile boolean wasRequestedOffline;
    private static volatile boolean wasRequestedGoOnline;
    /**
     * wasTransRefuse and wasTransApproved decide getTRNResult. wasPINByPass records a bypassed PIN
     * entry, and getOffLine records that an offline PIN was asked for, which changes the notice
     * kernelRequestPIN sends on a later online PIN bypass.
     */
    private static boolean wasTransRefuse;
    private static boolean wasTransApproved;
    private static boolean wasPINByPass;
    private static boolean getOffLine;

    /**
     * Values written into aabRetResults[1] by getTRNResult and by the online-only override in
     * execute.
     */
    protected static final int HEMV_1GAC_DENIED = 0;// Denied
    protected static final int HEMV_1GAC_APPROVED = 1;// Approved
    protected static final int HEMV_1GAC_GOONLINE = 2;// Online

    /**
     * Nothing else resets these flags, so this must run before each execute or a stale flag would
     * end the wait at once or decide the result.
     */
    protected static void clear() {
        wasPINByPass = false;
        wasRequestedOffline = false;
        wasRequestedGoOnline = false;
        wasTransRefuse = false;
        wasTransApproved = false;
        getOffLine = false;
    }

    /**
     * Returns ERR_NONE or a negative HEMVRetCode value. aabRetResults needs at least two elements:
     * [0] gets the CVM result and [1] the first GenAC result. aabTDOL and aabDDOL are stored
     * whole, and only when their length arguments are positive.
     */
    protected static int execute(int iTransOpt, int iTDOL, byte[] aabTDOL, int iDDOL, byte[] aabDDOL, byte[] aabRetResults) {
        HEMVLog.show("<HEMVProcess.execute>");
        HEMVLog.setLevel('+');

        HEMVLog.show("Options: %08X", iTransOpt);

        HEMVCbk cbk = new HEMVCbk();
        HEMVTags tags = new HEMVTags();

        // Maps each option tag to its bit in iTransOpt. Example: iTransOpt 0x05 writes 01 to
        // 0x1F97, 00 to 0x1F98 and 01 to 0x1F99. HashMap iteration order does not matter, because
        // each tag is written on its own.
        Map<Integer, Integer> bitData = new HashMap<>();
        bitData.put(0x1F97, HEMVOPT_EXCP_FILE);
        bitData.put(0x1F98, HEMVOPT_NORISKMAN);
        bitData.put(0x1F99, HEMVOPT_MERCH_ONL);

        HEMVLog.show("Updating options...");
        byte[] tagValue;
        for (Integer iTagID : bitData.keySet()) {
            byte[] abTemp = {0x00};

            // A tag gets 01 only when every bit of its mask is set in iTransOpt; otherwise it
            // keeps 00.
            if ((iTransOpt & bitData.get(iTagID)) == bitData.get(iTagID)) {
                abTemp[0] = 0x01;
            }
            tagValue = abTemp;
            tags.set(iTagID, tagValue);
            HEMVLog.setLevel('+');
            HEMVLog.showHex(String.format("update - tag = %-8.8s Value ", String.format("%02X", iTagID)), tagValue);
            HEMVLog.setLevel('-');
        }

        if (iTDOL > 0) {
            HEMVLog.show(String.format("update - HEMVTags.HTAG_TDOLDEF"));
            tagValue = aabTDOL;
            tags.set(0x1F03, tagValue);
            HEMVLog.setLevel('+');
            HEMVLog.showHex(String.format("update - tag = [%-8.8s] Value ", String.format("%02X", 0x1F03)), tagValue);
            HEMVLog.setLevel('-');
        }

        if (iDDOL > 0) {
            HEMVLog.show(String.format("update - HEMVTags.HTAG_DDOLDEF"));
            tagValue = aabDDOL;
            tags.set(0x1F02, tagValue);
            HEMVLog.setLevel('+');
            HEMVLog.showHex(String.format("update - tag = [%-8.8s] Value ", String.format("%02X", 0x1F02)), tagValue);
            HEMVLog.setLevel('-');
        }

        HEMVLog.show("Getting CAPK...");

        // Check for CAPK data
        byte[] aabAID = tags.get(0x84);
        // The CAPK is looked up only when tag 0x84 has at least 5 bytes and tag 0x8F holds exactly
        // one byte, which serves as the key index; otherwise 0x1F01 is not written.
        if ((aabAID != null) && (aabAID.length >= 5)) {
            byte abKeyIndex[] = tags.get(0x8F);
            if ((abKeyIndex != null) && (abKeyIndex.length == 1)) {
                byte[] capk = cbk.onGetCAPK(aabAID, abKeyIndex[0]);

                tags.set(0x1F01, capk);
                HEMVLog.setLevel('+');
                HEMVLog.showHex("CAPK found it!", capk);
                HEMVLog.setLevel('-');
            }
        }

        // Look for terminal data
        HEMVLog.show("Updating data...");

        int iTagID;

        for (int ii = 0; ii < HEMVProcess.trmTags.size(); ++ii) {
            byte[] aabTagValue;

            iTagID = HEMVProcess.trmTags.get(ii);
            aabTagValue = cbk.onGetTermData(iTagID);
            // Tag Checking !!!!
            aabTagValue = checkingData(iTagID, aabTagValue);

            if (aabTagValue != null) {
                tags.set(iTagID, aabTagValue);
                HEMVLog.setLevel('+');
                HEMVLog.showHex(String.format("update - tag = %-8.8s Value ", String.format("%02X", iTagID)), aabTagValue);
                HEMVLog.setLevel('-');
            }
        }

        // Hand over to the kernel and wait for its result...
        HEMVLog.show("Going to kernel processing...");

        try {
            // From here the kernel drives the flow through the callbacks below, possibly including
            // kernelRequestPIN, while this thread only polls.
            SunMi.sdk.mEMVOptV2.importCardNoStatus(0);
        } catch (RemoteException e) {
            e.printStackTrace();
            // No callback will come to end the wait below.
            return HEMVRetCode.ERR_EXECERR;
        }

        // Polls every SunMi.mySleep(1) until a nonzero mapped error, an offline request or a
        // go-online request; approval or refusal callbacks alone do not end this loop.
        while (true) {
            if (HEMVRetCode.getLastError() != HEMVRetCode.ERR_NONE) {
                HEMVLog.show("HEMVRetCode.getLastError()=(%d)", HEMVRetCode.getLastError());
                break;
            }
            if (wasRequestedOffline) {
                HEMVLog.show("wasRequestedOffline");
                break;
            }

            if (wasRequestedGoOnline) {
                HEMVLog.show("wasRequestedGoOnline");
                break;
            }
            SunMi.mySleep(1);
        }

        int iRetVal = HEMVRetCode.getLastError();
        // A refusal is a normal outcome, so an error code set with it is reported as ERR_NONE, and
        // the denial travels in aabRetResults[1].
        if (wasTransRefuse) {
            HEMVLog.show("wasTransRefuse(retVal=(%d)->(%d)", iRetVal, HEMVRetCode.ERR_NONE);
            iRetVal = HEMVRetCode.ERR_NONE;
        }

        //----------------------------------------------------------------
        // Get Transaction Results
        //----------------------------------------------------------------
        HEMVLog.show("Getting Transaction Result...");

        //get CVM Result (was CVM performed?)
        aabRetResults[0] = getCVMResult();

        //get 1GAC Result (Transaction status)
        aabRetResults[1] = getTRNResult();// Check if it is Approved or Denied

        // Applied after getTRNResult, so only a plain approval is changed; a refusal or a
        // go-online result stays as it is.
        if ((aabRetResults[1] == HEMV_1GAC_APPROVED) && ((iTransOpt & HEMVProcess.HEMVOPT_ONL_ONLY) == HEMVProcess.HEMVOPT_ONL_ONLY)) {
            aabRetResults[1] = HEMV_1GAC_GOONLINE; // To be sure if it is 1GAC will go online (Online Only)
            HEMVLog.show("Forcing go Online...");
        }

        HEMVLog.show("CVM Result = %d", aabRetResults[0]);
        HEMVLog.show("TRN Result (First GenAC) = %d", aabRetResults[1]);
        HEMVLog.show("Return = %d", iRetVal);
        HEMVLog.setLevel('-');
        HEMVLog.show("</HEMVProcess.execute>");

        // getLastError yields zero or negative codes, so negative values pass through unchanged.
        return (iRetVal < 0) ? iRetVal : HEMVRetCode.ERR_NONE;
    }

    /**
     * Called from the kernel's PIN-pad callback. The entry result from HEMVCbk goes back to the
     * kernel through importPinInputStatus. A pinType other than 0 or 1 returns at once without
     * reporting anything back.
     */
    protected static void kernelRequestPIN(int pinType, int remainTime) {
        HEMVLog.show("<HEMVProcess.kernelRequestPIN>");
        HEMVLog.setLevel('+');
        HEMVLog.show("Called by SunMi Callback: onRequestShowPinPad");

        //****************************************************************************************
        //  PIN REQUEST CALLBACK
        // pinType = 0 - Online PIN, pinType = 1 - Offline PIN.
        // After PIN entry, its result is passed back with importPinInputStatus().
        //****************************************************************************************

        HEMVLog.show("pinType = %d", pinType);
        HEMVLog.show("remainTime = %d", remainTime);

        int iRet;
        HEMVCbk cbk = new HEMVCbk();
        if (pinType == 0) {
            byte[] aabCVMListData;

            // Verify if it is a PIN BYPASS! ---------
            aabCVMListData = new HEMVTags().get(0x95);
            // When bit 0x20 is set in byte 2 of tag 0x95, a notice is sent before the online PIN
            // prompt: info code 2 if an offline PIN was requested earlier in this transaction,
            // otherwise 3.
            if ((aabCVMListData != null) && ((aabCVMListData[2] & 0x20) != 0)) {
                if (getOffLine)// If you have requested offline pin
                {
                    cbk.onInfResult(2);
                } else {
                    cbk.onInfResult(3);
                }
            }

            // Obtain Pin...
            iRet = cbk.onGetOnlinePIN();
            HEMVLog.show("Online PIN result = %d", iRet);
        } else if (pinType == 1) {
            // Offline PIN
            getOffLine = true;

            // remainTime picks the notice. A value of 0 sends info code 3 and a positive count
            // sends 1. A negative value means the count is unknown: no notice is sent, and the
            // count is read from tag 0x9F17 instead, giving -1 if that tag is missing or not one
            // byte.
            if (remainTime == 0) {
                cbk.onInfResult(3);
            } else if (remainTime > -1) {
                cbk.onInfResult(1);
            } else {
                // read the counter from the card data
                remainTime = getPINTryCounter();
            }
            iRet = cbk.onGetOfflinePIN(remainTime);
            HEMVLog.show("Offline PIN result = %d", iRet);
        } else {
            return;
        }

        // 2 = PIN bypassed
        if (iRet == 2) {
            // wasPINByPass is set here for either PIN type and stays set until clear().
            wasPINByPass = true;
        }

        try {
            SunMi.sdk.mEMVOptV2.importPinInputStatus(pinType, iRet);
        } catch (RemoteException e) {
        }

        HEMVLog.setLevel('-');
        HEMVLog.show("</HEMVProcess.kernelRequestPIN>");
    }

    protected static void kernelRequestGoOnline() {
        HEMVLog.show("PROCESS->wasRequestedGoOnline");
        wasRequestedGoOnline = true;
    }

    protected static void kernelRequestOffline() {
        HEMVLog.show("PROCESS->wasRequestedOffline");
        wasRequestedOffline = true;
    }

    protected static void kernelTransRefuse() {
        HEMVLog.show("PROCESS->kernelTransRefuse");
        wasTransRefuse = true;
    }

    protected static void kernelTransApproved() {
        HEMVLog.show("PROCESS->kernelTransApproved");
        wasTransApproved = true;
    }

    /**
     * Adjusts a terminal tag before it is stored; every tag other than 0x9F09 is returned as it
     * came in.
     */
    private static byte[] checkingData(int aiTagID, byte[] aabTagData) {
        String CountryDefaultCode = "0000";

        // The terminal application version is matched against the card's one (9F08)
        switch (aiTagID) {
            // Application Version Number (terminal)
            case 0x9F09: {
                // With a terminal value of at least 2 bytes and a card 0x9F08 of at least 2 bytes,
                // a non-null result from searchInByteArray replaces the value, otherwise the
                // CountryDefaultCode bytes do. If the card value is missing or short, the terminal
                // value is cut to its first two bytes. Example: a 4-byte terminal value with no
                // 0x9F08 becomes its first 2 bytes.
                if ((aabTagData != null) && (aabTagData.length >= 2)) {
                    byte[] MerchLang = new HEMVTags().get(0x9F08);

                    if ((MerchLang != null) && (MerchLang.length >= 2)) {
                        byte[] aabCurrCode = HEMVUtils.searchInByteArray(aabTagData, MerchLang);

                        if (aabCurrCode == null) {
                            aabTagData = HEMVUtils.hexStr2Bytes(CountryDefaultCode);
                        } else {
                            aabTagData = aabCurrCode;
                        }
                    } else// no card version: keep the first two bytes
                    {
                        aabTagData = Arrays.copyOf(aabTagData, 2);
                    }
                } else// no usable terminal version
                {
                    aabTagData = HEMVUtils.hexStr2Bytes(CountryDefaultCode);
                }
            }
            break;
        }

        return (aabTagData);
    }

    /**
     * Precedence is refusal, then go-online, then approval; with none set, e.g. after an error or
     * an offline request with no approval callback, the result is DENIED.
     */
    private static byte getTRNResult() {
        byte abRet = HEMV_1GAC_DENIED;

        if (wasTransRefuse) {
            abRet = HEMV_1GAC_DENIED;
            HEMVLog.show("PROCESS -> getTRNResult (HEMV_1GAC_DENIED=(%d))", abRet);
        } else if (wasRequestedGoOnline) {
            abRet = HEMV_1GAC_GOONLINE;
            HEMVLog.show("PROCESS -> getTRNResult (HEMV_1GAC_GOONLINE=(%d))", abRet);
        } else if (wasTransApproved) {
            abRet = HEMV_1GAC_APPROVED;
            HEMVLog.show("PROCESS -> getTRNResult (HEMV_1GAC_APPROVED=(%d))", abRet);
        }

        return (abRet);
    }

    /**
     * Reads tag 0x9F34 and needs exactly three bytes; otherwise the result is HEMV_CVMRES_NONE.
     * The low five bits of byte 0 choose the method, and a byte 2 equal to 1 turns any PIN method
     * into NONE. Example: 42 03 00 masks to 0x02 and byte 2 is not 1, so the result is
     * HEMV_CVMRES_ONLINEPIN (2).
     */
    private static byte getCVMResult() {
        byte[] aabCVMListData;
        byte abCVMRes = HEMV_CVMRES_NONE;// 00 - No CVM Performed

        aabCVMListData = new HEMVTags().get(0x9F34);
        if ((aabCVMListData != null) && (aabCVMListData.length == 3)) {
            HEMVLog.show("PROCESS -> getCVMResult (%02X %02X %02X)", aabCVMListData[0], aabCVMListData[1], aabCVMListData[2]);

            // 0x3F is compared on the whole byte before masking; a byte such as 0x7F is not caught
            // here, but it masks to 0x1F, which reaches the default and also gives NONE.
            if (aabCVMListData[0] == (byte) 0x3F) {
                abCVMRes = HEMV_CVMRES_NONE;// No CVM Performed
            } else {
                switch (aabCVMListData[0] & 0x1F)// interesting bits
                {
                    case 0x01: // Plain?
                    case 0x04: { // Enc?
                        if (aabCVMListData[2] == 1)// Fail?
                        {
                            abCVMRes = HEMV_CVMRES_NONE;// No CVM Performed
                        } else {
                            abCVMRes = HEMV_CVMRES_OFFLINEPIN;// Offline Pin
                        }
                    }
                    break;
                    case 0x02: { // Online PIN
                        if (aabCVMListData[2] == 1) {
                            abCVMRes = HEMV_CVMRES_NONE;
                        } else {
                            abCVMRes = HEMV_CVMRES_ONLINEPIN;
                        }
                    }
                    break;
                    case 0x03: // Plain offline PIN + Sig
                    case 0x05: // Enciphered offline PIN + Sig
                    {
                        if (aabCVMListData[2] == 1) {
                            abCVMRes = HEMV_CVMRES_NONE;
                        } else {
                            abCVMRes = HEMV_CVMRES_OFFLPINSIGN;
                        }
                    }
                    break;
                    // Signature is reported whatever byte 2 holds.
                    case 0x1E: // Signature
                    {
                        abCVMRes = HEMV_CVMRES_SIGNATURE;
                    }
                    break;
                    default: // CVM was not performed
                    {
                        abCVMRes = HEMV_CVMRES_NONE;
                    }
                    break;
                }// switch
            }// else
        }// if

        return (abCVMRes);
    }

    /**
     * Returns the single byte of tag 0x9F17 widened to int, or -1 when the tag is missing or not
     * exactly one byte; kernelRequestPIN passes the value to onGetOfflinePIN as the remaining
     * count.
     */
    private static int getPINTryCounter() {
        HEMVTags tags = new HEMVTags();
        byte[] PINCounter = tags.get(0x9F17);

        if ((PINCounter != null) && (PINCounter.length == 1)) {
            return (PINCounter[0]);
        }

        return (-1);
    }
}
