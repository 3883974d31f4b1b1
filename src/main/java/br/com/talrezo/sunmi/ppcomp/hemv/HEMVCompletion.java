/*
 * Runs the EMV step after the online reply. It maps the caller's online result to a kernel
 * response code, collects the host response tags through HEMVCbk and passes them to the kernel
 * with importOnlineProcStatus. It may then store script results, and it polls until the kernel
 * finishes or reports an error. Kernel callbacks arrive through kernelFinished, kernelTransRefuse
 * and kernelTransApproved, which set static flags that execute and getTRNResult read. Only clear()
 * resets those flags, so it must run before each transaction or an earlier outcome carries over.
 */
package br.com.talrezo.sunmi.ppcomp.hemv;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;

//**************************************************************************************
// COMPLETION
// This is called after the primary action has been completed.
//**************************************************************************************

public class HEMVCompletion {

    // Deny or Accept final calculation
    private static final int HEMV_RESULT_DENIED = 0;
    private static final int HEMV_RESULT_APPROVED = 1;

    // Deny or Accept Online response
    private static final int HEMVACT_ONL_DENY = 0;
    private static final int HEMVACT_ONL_APPR = 1;
    private static final int HEMVACT_UNAB_ONL = 2;

    /**
     * Tags read from the terminal callback in this order and forwarded to the kernel; a tag with
     * no value is still sent, with an empty string as its value.
     */
    private static final List<Integer> hostData = Arrays.asList(new Integer[]{
            0x91,
            0x8A,
            0x1F03,
            0x71,
            0x72,
            0x89
    });

    /**
     * Set by kernelFinished and polled by execute's wait loop, hence volatile; once true it stays
     * true until clear().
     */
    private static volatile boolean wasFinished;

    /**
     * Outcome flags from the kernel callbacks; a refusal outranks an approval in getTRNResult and
     * also turns any error code into ERR_NONE in execute.
     */
    private static volatile boolean wasTransRefuse;
    private static volatile boolean wasTransApproved;

    /**
     * Must run before each execute, so that a flag left from an earlier transaction neither ends
     * the wait loop at once nor decides the result.
     */
    protected static void clear() {
        wasFinished = false;
        wasTransRefuse = false;
        wasTransApproved = false;
    }

    /**
     * Returns ERR_NONE or a negative HEMVRetCode value and writes the final approve/deny byte into
     * aabFnlAct[0], so that array needs at least one element.
     */
    protected static int execute(int iOnlineResult, byte[] aabFnlAct) {
        HEMVLog.show("<HEMVCompletion.execute>");
        HEMVLog.setLevel('+');
        //---------------------------------------------------------------------------------------------------
        //  ONLINE result parameter	Online response passed to the kernel
        //						 1	HEMVACT_ONL_DENY
        //						 2	HEMVACT_UNAB_ONL
        //				    others	HEMVACT_ONL_APPR
        //---------------------------------------------------------------------------------------------------

        HEMVLog.show("Online Result = %d", iOnlineResult);

        int iOnlRes = HEMVACT_ONL_APPR;

        if (iOnlineResult == 1) {
            iOnlRes = HEMVACT_ONL_DENY;
        } else if (iOnlineResult == 2) {
            iOnlRes = HEMVACT_UNAB_ONL;
        } else {// it means ALL the OTHERS
            iOnlRes = HEMVACT_ONL_APPR;
        }

        HEMVLog.show("Getting Online data...");

        // Get, one by one, tags to further analysis
        HEMVCbk cbk = new HEMVCbk();

        boolean IssuerScript1 = false;
        boolean IssuerScript2 = false;
        byte[] aabTagValue;

        // Parallel arrays: tag[i] and value[i] describe the same tag, and the tag is uppercase hex
        // with no prefix, e.g. 0x91 gives "91" and 0x1F03 gives "1F03".
        String[] tag = new String[hostData.size()];
        String[] value = new String[hostData.size()];

        for (int ii = 0; ii < hostData.size(); ++ii) {
            int iTagID = hostData.get(ii);
            aabTagValue = cbk.onGetTermData(iTagID);
            tag[ii] = String.format("%02X", iTagID);
            value[ii] = ((aabTagValue == null) ? "" : HEMVUtils.bytes2HexStr(aabTagValue));
            HEMVLog.setLevel('+');
            HEMVLog.show("update - tag = %-8.8s value = %s", tag[ii], value[ii]);
            HEMVLog.setLevel('-');

            //It will be used to build data in script results (TAG 9F5B)
            if (iTagID == 0x71) {
                // Records whether each script tag held data, so that the 10-byte kernel output can
                // later be trimmed to the matching halves.
                IssuerScript1 = (aabTagValue != null);
            }

            if (iTagID == 0x72) {
                IssuerScript2 = (aabTagValue != null);
            }
        }

        try {
            byte[] kernelOutput = new byte[1024];
            // The return value is the number of bytes written into kernelOutput, or a negative
            // value when the kernel gives none this way.
            int lenght = SunMi.sdk.mEMVOptV2.importOnlineProcStatus(iOnlRes, tag, value, kernelOutput);
            HEMVLog.show("Kernel response status = %d", lenght);
            if (lenght < 0) {

                // Fallback to the kernel output held in tag 0xDF51; if that tag is also null,
                // lenght stays negative and the wait below is skipped.
                kernelOutput = new HEMVTags().get(0xDF51);
                if (kernelOutput != null) {
                    lenght = kernelOutput.length;
                    if (kernelOutput.length > 0) {
                        HEMVLog.showHex("Output data from kernel DF51=", kernelOutput);
                    } else {
                        HEMVLog.show("Output data from kernel DF51=%d", kernelOutput.length);
                    }
                } else {
                    HEMVLog.show("Output data from kernel DF51=NULL");
                }
            }
            if (lenght > 0) {
                HEMVLog.showHex("Output data from kernel", kernelOutput, lenght);

                // A 10-byte output is split into two 5-byte halves, the first for the 0x71 script
                // and the second for 0x72. Example: with only 0x72 present, iStartPos is 5 and
                // iEndPos is 0, so bytes 5..9 are stored; with only 0x71, bytes 0..4; with both,
                // all ten.
                if (lenght == 10) {
                    if ((IssuerScript1) || (IssuerScript2)) {
                        // Constructing the 9F5B data object
                        HEMVLog.show("Building script results...");

                        int iStartPos = (IssuerScript1 == false) ? 5 : 0;
                        int iEndPos = (IssuerScript2 == false) ? 5 : 0;
                        byte[] data = Arrays.copyOfRange(kernelOutput, iStartPos, 10 - iEndPos);

                        new HEMVTags().set(0x9F5B, data);
                    }
                }

                // Wait for transaction result...
                HEMVLog.show("Waiting transaction result...");
                // Polls every SunMi.mySleep(1) and leaves only on a nonzero mapped error or after
                // kernelFinished, so one of the two must arrive for execute to return.
                while (true) {
                    if (HEMVRetCode.getLastError() != HEMVRetCode.ERR_NONE) {
                        HEMVLog.show("HEMVRetCode.getLastError()=(%d)", HEMVRetCode.getLastError());
                        break;
                    }
                    if (wasFinished) {
                        HEMVLog.show("wasFinished");
                        break;
                    }
                    SunMi.mySleep(1);
                }
            }// if lenght > 0
        } catch (RemoteException e) {
            return HEMVRetCode.ERR_EXECERR;
        }
        // Computed after the wait, so it reflects whichever outcome callback arrived; if the wait
        // ended on an error with no callback, the result is DENIED.
        aabFnlAct[0] = getTRNResult();

        int iRetVal = HEMVRetCode.getLastError();
        // A refusal is a valid outcome, not a failure, so an error code set along with it is
        // reported as ERR_NONE, and the denial travels in aabFnlAct[0].
        if (wasTransRefuse) {
            HEMVLog.show("wasTransRefuse(iLastError=(%d)->(%d)", iRetVal, HEMVRetCode.ERR_NONE);
            iRetVal = HEMVRetCode.ERR_NONE;
        }

        HEMVLog.show("TRN Result (Second GenAC) = [%02X]", aabFnlAct[0]);
        HEMVLog.show("Return = %d", iRetVal);
        HEMVLog.setLevel('-');
        HEMVLog.show("</HEMVCompletion.execute>");

        // getLastError yields only zero or negative codes, so errors pass through unchanged and
        // everything else becomes ERR_NONE.
        return (iRetVal < 0) ? iRetVal : HEMVRetCode.ERR_NONE;
    }

    protected static void kernelFinished() {
        wasFinished = true;
    }

    protected static void kernelTransRefuse() {
        HEMVLog.show("COMPLETION->kernelTransRefuse");
        wasTransRefuse = true;
    }

    protected static void kernelTransApproved() {
        HEMVLog.show("COMPLETION->kernelTransApproved");
        wasTransApproved = true;
    }

    /**
     * Refusal wins over approval; with neither flag set, the default is DENIED.
     */
    private static byte getTRNResult() {
        byte abRet = HEMV_RESULT_DENIED;

        if (wasTransRefuse) {
            abRet = HEMV_RESULT_DENIED;
            HEMVLog.show("COMPLETION -> getTRNResult (HEMV_RESULT_DENIED=(%d))", abRet);
        } else if (wasTransApproved) {
            abRet = HEMV_RESULT_APPROVED;
            HEMVLog.show("COMPLETION -> getTRNResult (HEMV_RESULT_APPROVED=(%d))", abRet);
        }

        return (abRet);
    }
}
