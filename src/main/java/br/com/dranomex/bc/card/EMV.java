/*
 * Runs contact and contactless card transactions through an EmvModule and reports each stage back
 * to the caller. A caller-side parser supplies the input fields for each stage, and each stage
 * returns an integer result code and writes its answer back with addToResponse. The contact flow
 * is chooseApp, then getAproval, then resumePayment. All three reuse one emv_opt in options and
 * the result in module_ret, with _seq_to set to 1, 6 and 8 in turn. The contactless flow is
 * prePocessContactless, runContactless, contactlessGoc and contactlessFnc, which share rf_options
 * and transaction_data. The object is also the module's UI listener, and showUIPinInput captures
 * PINs on the secure touch keypad and leaves the PIN state that getAproval reports.
 */
package br.com.dranomex.bc.card;

import android.content.Context;
import android.util.Log;

import br.com.dranomex.bc.Callbacks;
import br.com.dranomex.bc.parser.BerTLV;
import br.com.dranomex.bc.parser.FncParser;
import br.com.dranomex.bc.parser.GcrParser;
import br.com.dranomex.bc.parser.GcrParser.GCR_RESPONSE;
import br.com.dranomex.bc.parser.GocParser;
import br.com.dranomex.bc.tables.TableAID;
import br.com.dranomex.bc.tables.TableCAPK;

import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.ndk.NdkApiManager;
import com.newland.ndk.napi.ByteUtils;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.common.TransConst;
import com.newland.pos.sdk.device.Device;
import com.newland.pos.sdk.emv.EmvCoreOperator;
import com.newland.pos.sdk.emv.EmvErrorCodeHelper;
import com.newland.pos.sdk.emv.EmvModule;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;
import com.newland.pos.sdk.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static br.com.dranomex.bc.parser.FncParser.FNC_RESPONSE.*;
import static br.com.dranomex.bc.parser.GocParser.GOC_RESPONSE.*;

/**
 * Implements EmvUiListener so the module built in the constructor calls back into this object for
 * menus, amounts, messages and PIN entry, and Callbacks.MenuResult so the UI can report a menu
 * choice through setResult.
 */
public class EMV implements EmvUiListener, Callbacks.MenuResult {
    /**
     * UI hooks used for messages, menus, alert dialogs and drawing the PIN pad; set by the
     * constructor and replaceable through setCallbacks.
     */
    Callbacks callbacks;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    private Context app_contex;
    /**
     * Shared by all instances; error codes are written at error level, and only when debug logging
     * is enabled.
     */
    private static DeviceLogger deviceLogger = DeviceLoggerFactory.getLogger("");

    /**
     * Set from GCR_AMOUNT in chooseApp and from GOC_AMOUNT in getAproval; showUIInputAmount hands
     * it to the module instead of asking the user.
     */
    private long amount;
    private EmvModule emvModule;

    /**
     * Taken from emvModule at the end of the public constructor; used for the amount, the
     * preferred label and RF/ICC power calls.
     */
    private EmvCoreOperator emvOper = null;
    /**
     * Only stored and returned through the listener's serial getter and setter.
     */
    private int trans_serial = 0;

    /**
     * Shared by showUIMenuSelect, which spins while its step result is WAITING, and setResult,
     * which fills in the outcome when the UI reports a choice.
     */
    private MenuSelectBean menu_select = new MenuSelectBean();

    /**
     * Result code of the last PIN entry: 12 timeout, 13 back or cancel, 16 general failure, 42 and
     * 43 for two specific failures (43 is set when the card is found removed). getAproval and
     * contactlessGoc pass it on as their own result.
     */
    private int pinRetCod = 0;

    /**
     * Contact-flow options: created by chooseApp, then changed and passed again to startEmv by
     * getAproval and resumePayment, so chooseApp must run first.
     */
    private emv_opt options;
    /**
     * Contactless amounts, date and kernel id; usKernelId[0] picks the kernel in runContactless
     * and decides CVM and TVR handling in contactlessGoc.
     */
    rf_transdata transaction_data;
    /**
     * Contactless options and outcome: prePocessContactless creates it, runContactless and
     * contactlessGoc read nTransRet, _OP_cvm and the error fields, and suspend sets it back to
     * null.
     */
    ep_opt rf_options;

    /**
     * Obtained in the constructor; supplies the IC card presence check and the secure keypad calls
     * used by showUIPinInput.
     */
    private NdkApiManager ndkApiManager;
    /**
     * Buffer for tag 0x9F17 read in showUIPinInput; only its first byte is used, as the count of
     * remaining PIN tries.
     */
    private byte[] pin_count = new byte[10];
    /**
     * Set by every showUIPinInput call that gets past the keypad setup; getAproval reports it as
     * GOC_PINOFF unless the PIN was bypassed.
     */
    private boolean isPinOffline = false;
    /**
     * Counts offline PIN entries after the first; getAproval reports it capped at 9 so it fits one
     * digit.
     */
    private int numWrongOfflinePinEntries = 0;
    /**
     * Set when an offline PIN entry starts with zero tries left; reported by getAproval as
     * GOC_PBLOCKED.
     */
    private boolean isPinBlocked = false;
    /**
     * When true, pressing enter with no digits ends PIN entry as BYPASS. When false, a -1121 poll
     * result restarts the capture.
     */
    private boolean bypass_enable = true;
    /**
     * Set by a bypassed PIN entry and consumed by getAproval, which then zeroes both PIN flags and
     * resets it.
     */
    private boolean is_bypass = false;
    /**
     * Card presence is checked during PIN polling only while this is false. That happens only
     * around getAproval's startEmv call.
     */
    private boolean ignore_card_present = true;
    private int module_ret;
    /**
     * Set from outside through setAbort_pin and polled in the PIN loop; each showUIPinInput call
     * clears it first, so an abort must arrive while entry is in progress.
     */
    private boolean abort_pin = false;

    public void setAbort_pin(boolean abort_pin) {
        this.abort_pin = abort_pin;
    }


    /**
     * When true, the next offline PIN entry resets the wrong-entry count and blocked flag and then
     * clears this flag. Later offline entries count as wrong attempts.
     */
    private boolean firstPinTry;

    /**
     * Set only when getAproval gets result 1. resumePayment then answers approved and suspends
     * without calling the module again.
     */
    boolean isAprovedOffline = false;

    public boolean isFirstPinTry() {
        return firstPinTry;
    }

    public void setFirstPinTry(boolean firstPinTry) {
        this.firstPinTry = firstPinTry;
    }

    public void setDukptKeyIndex(byte dukptKeyIndex) {
        this.dukptKeyIndex = dukptKeyIndex;
    }

    /**
     * Key index passed to the DUKPT PIN, KSN read and KSN increment calls.
     */
    private byte dukptKeyIndex;

    public void setDukptMethod(byte dukptMethod) {
        this.dukptMethod = dukptMethod;
    }

    /**
     * Values above 1 make online PIN entry use the DUKPT calls; 0 or 1 use jnigetpin and
     * jnigetpinresult. Offline PIN ignores it.
     */
    private byte dukptMethod;

    /**
     * Key codes the keypad reports in result[0] while polling; the switch in showUIPinInput acts
     * on them, and any other code ends the loop.
     */
    private static final int SEC_VPP_KEY_PIN = 0;
    private static final int SEC_VPP_KEY_BACKSPACE = 1;
    private static final int SEC_VPP_KEY_CLEAR = 2;
    private static final int SEC_VPP_KEY_ENTER = 3;
    private static final int SEC_VPP_KEY_ESC = 4;
    private static final int SEC_VPP_KEY_NULL = 5;


    public String getPreferedLabel() {
        return emvOper.getPreferedLabel();
    }

    /**
     * Starts the contact flow with a fresh emv_opt and the amount from GCR_AMOUNT. It puts the PAN
     * from tag 5A into the response, then turns a nonzero module result into this class's codes
     * using the module error code.
     */
    public int chooseApp(GcrParser gcrp) {
        // Keeps PIN entry inside this startEmv call from checking card presence; only getAproval
        // turns the check on.
        ignore_card_present = true;

        options = new emv_opt();
        options._seq_to = 1;
        options._trans_type = 0;
        options._request_amt = 1;
        options._account_type_enable = 0;
        options._field55_len = 0;
        // A new bean, so a selection left over from an earlier transaction cannot be read by
        // showUIMenuSelect.
        menu_select = new MenuSelectBean();
        // Long.parseLong throws NumberFormatException if GCR_AMOUNT is missing or not numeric,
        // before the module is started.
        amount = Long.parseLong(gcrp.getInData().get("GCR_AMOUNT"));
        emvModule.setCTCustomerTagList();
        // The result is kept in module_ret, so a later suspend passes this stage's result to
        // emvSuspend if nothing else runs in between.
        module_ret = emvModule.startEmv(options);
        Map<String, String> resp_params = new HashMap<>();

        // If reading the PAN throws (for example when it is not available), the exception is
        // swallowed and both PAN fields are left out.
        try {
            resp_params.put(GCR_RESPONSE.GCR_PANLEN.name(), Integer.toString(emvModule.getPanFrom5A().length()));

            resp_params.put(GCR_RESPONSE.GCR_PAN.name(), emvModule.getPanFrom5A());
        } catch (Exception e) {
        }

        int errorCode = emvModule.emvGetErrorCode();
        if (deviceLogger.isDebugEnabled()) deviceLogger.error("[BC]: errorCode " + errorCode);


        // The remap runs only for a nonzero result. Exact codes are tested before ranges, so -1361
        // gives 76 even though it lies in the -1499..-1300 range that otherwise gives 68. For
        // example -1320 gives 68 and -1550 gives 61. Any other negative code gives 16, and a
        // nonnegative error code leaves module_ret unchanged.
        if (module_ret != 0) {
            Log.d("chooseApp", "emv_ecode " + emvModule.emvGetErrorCode());
            if (errorCode == -3)
                module_ret = 60;
            else if (errorCode == -5)
                module_ret = 67;
            else if (errorCode == -6)
                module_ret = 70;
            else if (errorCode == -7)
                module_ret = 13;
            else if (errorCode == -18)
                module_ret = 63;
            else if (errorCode == -1361)
                module_ret = 76;
            else if (errorCode >= -1499 && errorCode <= -1300)
                module_ret = 68;
            else if (errorCode >= -1599 && errorCode <= -1500)
                module_ret = 61;
            else if (errorCode < 0)
                module_ret = 16;
        }

        // The PAN fields are added even when the start failed, as long as they could be read.
        gcrp.addToResponse(resp_params);

        return module_ret;
    }

    public ep_opt getRf_options() {
        return rf_options;
    }

    public rf_transdata getTransaction_data() {
        return transaction_data;
    }

    /**
     * Static, so it outlives any one EMV instance. runContactless stores a second-tap snapshot
     * here, and the next runContactless reads it once and clears it.
     */
    static LastRFTransactionInfo lastRFTransactionInfo = null;


    /**
     * Snapshot of the options and data from a run that asked for a second tap, with its creation
     * time taken when it is constructed.
     */
    private class LastRFTransactionInfo {
        ep_opt options;
        rf_transdata data;
        Date date = new Date();

        LastRFTransactionInfo(ep_opt options, rf_transdata data) {
            this.options = options;
            this.data = data;
        }

        int kernel_id = 0;

        public void setKernelId(int k_id) {
            kernel_id = k_id;
        }

        public int getKernelId() {
            return kernel_id;
        }

    }

    /**
     * Prepares a contactless transaction. It builds new rf_options and transaction_data, takes the
     * transaction type from tag 0x9C, and fills in the amount and date. It then runs the entry
     * point once: a result of 16 is returned as is, and any other result suspends the entry point
     * and returns 83.
     */
    public int prePocessContactless(GcrParser gcrp, long ammount_other) {
        ignore_card_present = true;

        rf_options = new ep_opt();
        transaction_data = new rf_transdata();

        rf_options.emSeqTo = 8;

        transaction_data.nAmountOther = 0;

        try {
            // A missing tag gives a null array. Indexing it throws, and the catch falls back to
            // type 0x00.
            byte[] client_trans_type = getTag(0x9C);
            if (client_trans_type[0] == 0x20) {

                Log.d("EMV Ctless:", "Refund");
                rf_options.ucTransType = 0x20;

            } else if (client_trans_type[0] == 0x09) {
                rf_options.ucTransType = 0x09;
                // ammount_other is used only for type 0x09; for every other type nAmountOther
                // stays 0.
                transaction_data.nAmountOther = ammount_other;

            } else {
                Log.d("EMV Ctless:", "GOODS and Services");
                rf_options.ucTransType = 0x00;
            }
        } catch (Exception e) {
            rf_options.ucTransType = 0x00;
        }

        rf_options.nRequestAmt = 0;
        rf_options.ucCardNo = (byte) 0xa1;
        rf_options.emSeqStart = 0;
        rf_options._UI_message_id = 0x16;
        // Throws NumberFormatException on a missing or non-numeric GCR_AMOUNT, before the entry
        // point is run.
        transaction_data.nAmount = Long.parseLong(gcrp.getInData().get("GCR_AMOUNT"));

        // The time string is read as hex and its first 7 bytes fill usDate; arraycopy throws if
        // the conversion yields fewer than 7 bytes.
        String temp_time = TimeUtils.getCurrentTime("");
        byte[] temp_time_hex = BytesUtils.hexToBytes(temp_time);
        System.arraycopy(temp_time_hex, 0, transaction_data.usDate, 0, 7);

        rf_options.nForceOnlineEnable = 0;

        rf_options._UI_status = 0x01;

        rf_options._OP_status = (byte) 0xF0;
        rf_options._OP_start = (byte) 0xF0;
        rf_options._OP_cvm = (byte) 0xF0;
        rf_options._OP_ui_request_on_outcome_present = 0;
        rf_options._OP_data_record_present = 0;
        rf_options._OP_discretionary_data_present = 0;
        rf_options._OP_receipt = 0;
        rf_options._OP_alternate_interface_preference = (byte) 0xF0;
        rf_options._OP_field_off_request = (byte) 0xFF;
        rf_options._OP_online_response_data = (byte) 0xF0;

        rf_options.ucCtrl |= 0x08;

        // Tag 0x1F8102 is set to 01 before the entry point runs; runContactless sets it again
        // before its own loop.
        emvModule.setEntryEmvTag(0x1F8102, new byte[]{0x01});
        int ret = emvModule.sdkEntryPointProcess(rf_options, transaction_data);
        // Example: an entry point result of 16 comes back as 16. A result of 5 suspends the entry
        // point and comes back as 83.
        if (ret != 16) {
            emvModule.sdkEntryPointSuspend(ret);
            ret = 83;
        }
        return ret;
    }

    /**
     * Suspends the entry point and every kernel with the same result, powers the RF field down and
     * turns the LEDs off. The value returned is the sum of the six suspend results, not any single
     * one.
     */
    public int clssSuspend(int trans_ret) {
        int ret = 0;
        ret += emvModule.sdkEntryPointSuspend(trans_ret);
        ret += emvModule.sdkPayPassSuspend(trans_ret);
        ret += emvModule.sdkPayWaveSuspend(trans_ret);
        ret += emvModule.sdkQpbocSuspend(trans_ret);
        ret += emvModule.sdkExpressSuspend(trans_ret);
        ret += emvModule.sdkDiscoverSuspend(trans_ret);
        emvOper.emv_rf_powerdown(0);
        PublicLibJNIService.jniledturnoff(1, 1, 1, 1);
        return ret;
    }

    /**
     * Runs the contactless transaction set up by prePocessContactless. It powers up, takes the
     * restart flag from a recent second-tap snapshot, and repeats entry point plus kernel
     * processing while the kernel returns 19. It then turns the outcome into codes: 0 with the PAN
     * for kernel results 11-14 and 20, 83 for failures, and 63, 80, 84, 86 or 87 for the specific
     * cases below.
     */
    public int runContactless(GcrParser gcrp) {

        int ret = 0;
        int trans_ret = 0;

        // A power-up failure suspends everything and returns 80 for -99 and 83 for anything else,
        // so no kernel runs.
        ret = emvOper.emv_icc_powerup(null);
        if (ret != 0) {
            Device.lightTurnOff(1, 1, 1, 0);
            clssSuspend(-1);
            if (ret == -99) {
                return 80;
            }
            return 83;
        } else {

            Device.lightTurnOn(0, 1, 0, 0);
        }

        try {
            // The snapshot is used only if it is under six whole minutes old (elapsed ms / 60000 <
            // 6, so up to 359999 ms). With no snapshot the null access is caught. The finally
            // block drops the snapshot in every case, so it serves one run at most.
            if (((new Date().getTime() - lastRFTransactionInfo.date.getTime()) / (60 * 1000)) < 6) {
                rf_options.ucRestart = lastRFTransactionInfo.options.ucRestart;

            }

        } catch (Exception e) {

        } finally {
            lastRFTransactionInfo = null;
        }


        Log.d("EMV Ctless:", "Set PPSE true");
        emvModule.setEntryEmvTag(0x1F8102, new byte[]{0x01});
        emvModule.setCTLSCustomerTagList();
        // Each pass re-runs the entry point with the same options, so a kernel result of 19 starts
        // the selection again.
        do {
            trans_ret = emvModule.sdkEntryPointProcess(rf_options, transaction_data);

            // Any entry point result other than 18 ends the run, and the contactless error code
            // picks the answer: -2105 gives 87, -6 gives 84, -18 gives 63, and anything else gives
            // 83.
            if (trans_ret != 18) {
                emvModule.sdkEntryPointSuspend(trans_ret);
                Device.lightTurnOff(1, 1, 1, 1);
                clssSuspend(trans_ret);
                ret = emvModule.sdkGetCtlessErrorCode();
                EmvErrorCodeHelper.getEmvErrorCode(ret);
                if (deviceLogger.isDebugEnabled()) deviceLogger.error("[BC]: errorCode " + ret);
                if (ret == -2105) {
                    return 87;
                }
                if (ret == -6) {
                    return 84;
                }
                if (ret == -18) {
                    return 63;
                }
                return 83;
            }

            // usKernelId[0] picks the kernel call: 0x02, 0x03, 0x04, 0x06 or 0x07. For any other
            // id trans_ret stays 18 from the entry point, so the loop exits and the switch below
            // answers 83.
            if (transaction_data.usKernelId[0] == 0x02) {
                trans_ret = emvModule.sdkPayPassProcess(rf_options, transaction_data);

                // For a refund (type 0x20) that the kernel ends with -1, a cryptogram information
                // byte of 0x00 turns the result into 13. The success switch below then accepts it
                // like the other 11-14 results.
                if (trans_ret == -1 && rf_options.ucTransType == (byte) 0x20) {
                    try {
                        byte[] cid = getTag(0x9F27);
                        if (cid[0] == (byte) 0x00) {
                            trans_ret = 13;
                        }

                    } catch (Exception e) {

                    }


                }
            } else if (transaction_data.usKernelId[0] == 0x03) {
                trans_ret = emvModule.sdkPayWaveProcess(rf_options, transaction_data);
            } else if (transaction_data.usKernelId[0] == 0x04) {
                trans_ret = emvModule.sdkExpressProcess(rf_options, transaction_data);
                if (trans_ret != -1) {

                    try {
                        byte[] tvr = getTag(0x95);
                        byte[] cryptogram = getTag(0x9F27);

                        Log.d("EMV Ctless:", "" + BytesUtils.bytesToHex(tvr));
                        Log.d("EMV Ctless:", "" + BytesUtils.bytesToHex(cryptogram));

                        // If TVR byte 0 has bit 0x04 set, the cryptogram byte is 0x80 and the
                        // kernel returned 0x0C (12), the result becomes 13. It is also written to
                        // nTransRet so contactlessGoc sees it; any other combination keeps the
                        // kernel result.
                        if ((tvr[0] & 0x4) != 0 && cryptogram[0] == (byte) 0x80 && trans_ret == 0x0C) {

                            rf_options.nTransRet = trans_ret = 13;
                            Log.d("EMV Ctless:", "sdkExpressProcess EMV_TRANS_RF_MCHIP_GOONLINE");
                        }
                    } catch (Exception e) {
                        Log.d("EMV Ctless:", e.getMessage());
                    }

                }

            } else if (transaction_data.usKernelId[0] == 0x06) {
                trans_ret = emvModule.sdkDiscoverProcess(rf_options, transaction_data);
            } else if (transaction_data.usKernelId[0] == 0x07) {
                trans_ret = emvModule.sdkQpbocProcess(rf_options, transaction_data);
            }

        }
        while (trans_ret == 19);


        // The kernel-stage error code decides the early answers: -18 gives 63 at once, and -2117
        // (or a kernel result of 17) gives 87.
        ret = emvModule.sdkGetCtlessErrorCode();

        if (ret == -18) {
            return 63;
        }


        if (deviceLogger.isDebugEnabled()) deviceLogger.error("[BC]: errorCode " + ret);
        if (trans_ret != 17
                && ret != -2117) {


            // Checked before the second-tap test, so error message 0x1C gives 84 whatever the UI
            // message id is.
            if (rf_options._ER_MSG_ON_ERROR == 0x1C) {
                return 84;


            } else if (rf_options._UI_message_id != 0x20 && !(ret == -1422 && transaction_data.usKernelId[0] == 0x7)) {

                // Kernel 0x03 with status words 69 86 gives 86 without saving a snapshot, unlike
                // the second-tap branch.
                if (transaction_data.usKernelId[0] == 0x03 && rf_options._ER_SW1 == 0x69 && rf_options._ER_SW2 == (byte) 0x86) {

                    return 86;


                } else {

                    Map<String, String> resp_params = new HashMap<>();

                    // A kernel result of 14 also reports card type 05 alongside the PAN.
                    if (trans_ret == 14) {
                        resp_params.put(GCR_RESPONSE.GCR_CARDTYPE.name(), "05");
                    }

                    // Results 11, 12, 13, 14 and 20 count as success: the PAN from tag 57 is added
                    // if it can be read, one LED is lit and 0 is returned. Any other result
                    // suspends everything and gives 83.
                    switch (trans_ret) {
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 20:
                            try {

                                resp_params.put(GCR_RESPONSE.GCR_PANLEN.name(), Integer.toString(emvModule.getPanFrom57().length()));
                                resp_params.put(GCR_RESPONSE.GCR_PAN.name(), emvModule.getPanFrom57());

                            } catch (Exception e) {
                            }
                            gcrp.addToResponse(resp_params);
                            PublicLibJNIService.jniledturnon(0, 0, 1, 0);

                            gcrp.addToResponse(resp_params);
                            return 0;

                        default:
                            clssSuspend(-1);
                            Device.lightTurnOff(1, 1, 1, 1);
                            return 83;
                    }

                }
            } else {
                // Reached when the UI message id is 0x20, or when the error is -1422 on kernel
                // 0x07. The options object is saved with ucRestart set to 1, so a runContactless
                // within six minutes starts from it.
                Log.d("EMV Ctless", "runContactless second tap");
                lastRFTransactionInfo = new LastRFTransactionInfo(rf_options, transaction_data);
                lastRFTransactionInfo.data = transaction_data;
                lastRFTransactionInfo.options = rf_options;
                lastRFTransactionInfo.options.ucRestart = 0x01;

                return 86;
            }
        } else {
            return 87;
        }

    }


    /**
     * Builds the first-stage contactless answer. Kernel 0x07 gets its CVM worked out here.
     * nTransRet becomes a decision (1, 11 and 15 give 0; 13 and 14 give 2; anything else gives 1),
     * the CVM picks signature or online PIN, and the requested tags are added. It returns 0 unless
     * online PIN entry did not succeed.
     */
    public int contactlessGoc(GcrParser gcrp, GocParser goc_parser) {
        // suspend() below clears the field; the rest of this method keeps reading these options.
        ep_opt rf_options = this.rf_options;
        int cvm_result = 0;
        int ret = 0;
        Map<String, String> resp_params = new HashMap<>();
        resp_params.put(GOC_ACQRDLEN.name(), "000");

        // A negative CVM result forces nTransRet to 2, which reaches the default case and decision
        // 1. A result of 0, 0x10 or 0x20 replaces _OP_cvm.
        if (transaction_data.usKernelId[0] == 0x07) {

            cvm_result = dealQpbocCvm(rf_options.nRequestAmt);
            if (cvm_result < 0) {
                rf_options.nTransRet = 2;
            } else {
                rf_options._OP_cvm = (byte) cvm_result;
            }
        }

        resp_params.put(GOC_PINOFF.name(), "0");

        switch (rf_options.nTransRet) {

            case 1:
            case 11:
            case 15:
                resp_params.put(GOC_DECISION.name(), "0");
                break;

            case 13:
            case 14:
                byte[] tvr = getTag(0x95);
                resp_params.put(GOC_DECISION.name(), "2");
                // CVM 0x10 asks for a signature. TVR byte 2 bit 0x04 or CVM 0x20 asks for online
                // PIN. CVM 0xF0 clears both flags, and any other CVM value sets neither.
                if (rf_options._OP_cvm == 0x10) {
                    resp_params.put(GOC_SIGNAT.name(), "1");

                } else if ((tvr != null && tvr.length > 2 && (tvr[2] & 0x04) != 0) || (rf_options._OP_cvm == 0x20)) {
                    resp_params.put(GOC_SIGNAT.name(), "0");

                    PasswordBean password_bean = new PasswordBean();
                    password_bean.setPan(emvModule.getPanFrom57());
                    password_bean.setAmountContent(transaction_data.nAmount);

                    // Called as online PIN with no title, so the isPinOffline field also becomes
                    // false for getAproval's report.
                    showUIPinInput(false, password_bean, null);
                    // After a failed entry the decision stays 2, the tags are still added, and the
                    // method returns 13 for a bypass or pinRetCod otherwise.
                    if (password_bean.getStepResult() != TransConst.StepResult.SUCCESS) {
                        // A bypass sets no pinRetCod, and the transaction is suspended all the same.
                        ret = password_bean.getStepResult() == TransConst.StepResult.BYPASS ? 13 : pinRetCod;
                        suspend();
                        break;
                    } else if (password_bean.getPin().length() > 0) {
                        resp_params.put(GocParser.GOC_RESPONSE.GOC_KSN.name(),
                                BytesUtils.bytesToHex(password_bean.ksn));
                        resp_params.put(GocParser.GOC_RESPONSE.GOC_PINBLK.name(),
                                password_bean.getPin().substring(0, 16));
                        resp_params.put(GOC_PINONL.name(), "1");
                    }
                } else if ((rf_options._OP_cvm & 0xff) == 0xF0) {
                    resp_params.put(GOC_SIGNAT.name(), "0");
                    resp_params.put(GOC_PINONL.name(), "0");
                }
                break;

            case -1:
            default:
                resp_params.put(GOC_DECISION.name(), "1");
                break;

        }

        String tags;
        if (transaction_data.usKernelId[0] == 0x06) {
            // For kernel 0x06 the TVR in the response is ORed with this mask: 0x80 into byte 0 for
            // results 13 and 14, and 0x04 into byte 2 when online PIN was chosen.
            byte[] mask = new byte[]{0, 0, 0, 0, 0};

            if (rf_options.nTransRet == 13 ||
                    rf_options.nTransRet == 14)
                mask[0] |= 0x80;

            if (rf_options._OP_cvm == 0x20)
                mask[2] |= 0x04;

            tags = getTags(goc_parser.getRequestedTags(), mask);


        } else {
            tags = getTags(goc_parser.getRequestedTags());
        }


        if (tags == null) {
            resp_params.put(GOC_EMVDTLEN.name(), "0");

        } else {
            // The length is in bytes: the hex string has two characters per byte, so "9F270180"
            // gives 4.
            resp_params.put(GOC_EMVDTLEN.name(), Integer.toString(tags.length() / 2));
            resp_params.put(GOC_EMVDAT.name(), tags);

        }

        PublicLibJNIService.jniledturnoff(1, 1, 1, 1);
        goc_parser.addToResponse(resp_params);
        return ret;
    }

    /**
     * Builds the final contactless answer after the host reply. It adds the requested tags and the
     * script results, sets the decision from nTransRet and the host status, and then suspends.
     * Because suspend clears rf_options, every read of it has to happen first.
     */
    public void contactlessFnc(FncParser fnc_parser) {

        Map<String, String> resp_params = new HashMap<>();
        // A null tag list gives an empty string, which reports length 0.
        String tags = getTags(fnc_parser.getRequestedTags());


        resp_params.put(FNC_EMVDTLEN.name(), "" + tags.length() / 2);
        resp_params.put(FNC_EMVDAT.name(), tags);
        // The script-result length field is nIssSresLen halved, so 10 is reported as 5.
        resp_params.put(FNC_ISRLEN.name(), "" + rf_options.nIssSresLen / 2);
        if (rf_options.nIssSresLen != 0) {
            resp_params.put(FNC_ISR.name(), BytesUtils.bytesToHex(rf_options.pusIssScriptRes));
        } else {
            resp_params.put(FNC_ISR.name(), "");
        }

        // Results 1 and 11 give decision 0, 13 and 14 depend on the host reply, and 2 gives 1. Any
        // other result adds no decision field at all.
        switch (rf_options.nTransRet) {
            case 1:
            case 11:

                resp_params.put(FNC_DECISION.getName(), "0");

                break;


            case 13:
            case 14:
                // A blank status counts as 0, as in resumePayment.
                String commst = fnc_parser.getInData().get("FNC_COMMST").trim();
                // A non-blank FNC_COMMST that is not a number makes parseInt throw before the
                // decision and the suspend.
                int commStatus = commst.length() > 0 ? Integer.parseInt(commst) : 0;
                // Status 0 approves only when FNC_ARC is "00" (decision 0, otherwise 2). Status 9
                // gives 0, and every other status gives 2.
                switch (commStatus) {
                    case 0:

                        if (fnc_parser.getInData().get(FncParser.FNC_ARC).compareTo("00") == 0) {
                            resp_params.put(FNC_DECISION.getName(), "0");
                        } else {
                            resp_params.put(FNC_DECISION.getName(), "2");
                        }
                        break;

                    case 9:

                        resp_params.put(FNC_DECISION.getName(), "0");
                        break;


                    default:
                        resp_params.put(FNC_DECISION.getName(), "2");
                        break;
                }

                break;

            case 2:
                resp_params.put(FNC_DECISION.getName(), "1");
                break;

            default:
                break;

        }
        suspend();
        fnc_parser.addToResponse(resp_params);
    }


    /**
     * Ends the contact module with module_ret. If contactless options exist, every kernel is
     * suspended with their result and rf_options is set to null, so a repeated call only suspends
     * the contact module again.
     */
    public void suspend() {
        emvModule.emvSuspend(module_ret);
        if (rf_options != null) {
            clssSuspend(rf_options.nTransRet);
            rf_options = null;
        }
    }

    /**
     * Second contact stage. It loads the amount and cashback into tags 81/9F02 and 9F04/9F03, sets
     * force-online from GOC_CONNECT, and runs startEmv with _seq_to 6, which may call
     * showUIPinInput. The PIN outcome, signature flag, decision and requested tags go into the
     * response, and module_ret is turned into the returned code.
     */
    public int getAproval(GcrParser gcrp, GocParser goc_parser) {

        long start_time = System.currentTimeMillis();
        String goc_amount = goc_parser.getInData().get("GOC_AMOUNT");


        // GOC_AMOUNT and GOC_CASHBACK must be numeric. The binary tags go through
        // Integer.parseInt, so a value above 2147483647 throws even though amount is a long.
        amount = Long.parseLong(goc_amount);
        emvOper.setAmount(amount);

        // Tag 0x81 gets the amount as a 4-byte integer and 0x9F02 as BCD digits, so "000000001000"
        // becomes 1000 in the first and digit pairs 00 00 00 00 10 00 in the second.
        emvModule.setEmvData(0x81, ByteUtils.intToBytes(
                Integer.parseInt(goc_amount), 4, true));
        emvModule.setEmvData(0x9F02, BytesUtils.stringToBcd(goc_amount));

        goc_amount = goc_parser.getInData().get("GOC_CASHBACK");

        emvModule.setEmvData(0x9F03, BytesUtils.stringToBcd(goc_amount));
        emvModule.setEmvData(0x9F04, ByteUtils.intToBytes(
                Integer.parseInt(goc_amount), 4, true));

        // A missing or non-numeric GOC_CONNECT throws here, before startEmv runs.
        options._force_online_enable = Integer.parseInt(goc_parser.getInData().get("GOC_CONNECT"));
        options._seq_to = 6;

        isAprovedOffline = false;

        // Clears the PIN block and PAN from any earlier run, so getPinBlock below only shows a PIN
        // entered during this startEmv.
        emvModule.resetPinBlock();

        emvModule.resetPan();
        // Turns on card-presence checks only for this call, so removing the card during PIN entry
        // ends it with code 43. The flag goes back to true right after.
        ignore_card_present = false;
        module_ret = emvModule.startEmv(options);
        Log.d("", "" + module_ret);

        ignore_card_present = true;
        Map<String, String> resp_params = new HashMap<>();
        resp_params.put(GOC_ACQRDLEN.name(), "000");

        String pin_block = emvModule.getPinBlock();

        // A non-empty PIN block means online PIN: the block and KSN are reported. A KSN that
        // cannot be turned into hex is left out.
        if (pin_block.length() > 0) {


            resp_params.put(GOC_PINONL.name(), "1");
            resp_params.put(GOC_PINBLK.name(), pin_block);
            byte[] ksn = emvModule.getKsn();

            try {
                resp_params.put(GOC_KSN.name(), BytesUtils.bytesToHex(ksn));
            } catch (Exception e) {
            }

        } else if (pinRetCod != 13) {
            try {

                if (((getTag(0x95)[2] & 0x20)) == 0x20) {
                    callbacks.onShowMessage(Callbacks.BcMessagePinBlocked, null);

                }
            } catch (Exception e) {
            }


        }

        // A bypass reported by the module clears both PIN flags. The is_bypass check below does
        // the same for a bypass seen in showUIPinInput.
        if (emvModule.getPinResult() == TransConst.StepResult.BYPASS) {
            resp_params.put(GOC_PINOFF.name(), "0");
            resp_params.put(GOC_PINONL.name(), "0");

        } else {
            resp_params.put(GOC_PINOFF.name(), isPinOffline ? "1" : "0");
        }
        // Capped at 9 so the count stays one digit; for example 12 wrong entries are reported as
        // 9.
        resp_params.put(GOC_ERRPINOFF.name(), "" + Math.min(numWrongOfflinePinEntries, 9));
        resp_params.put(GOC_PBLOCKED.name(), isPinBlocked ? "1" : "0");

        resp_params.put(GOC_SIGNAT.name(), Integer.toString(options._signature_req));

        if (is_bypass) {
            is_bypass = false;
            resp_params.put(GOC_PINOFF.name(), "0");
            resp_params.put(GOC_PINONL.name(), "0");
        }

        int errorCode = emvModule.emvGetErrorCode();

        if (deviceLogger.isDebugEnabled())
            deviceLogger.error("[BC] errorCode " + errorCode);


        // Results 1, 3 and 2 give decisions 0, 2 and 1 with code 0, and result 1 also marks an
        // offline approval. Results -2 and -15 give 76 and suspend with no decision field. Results
        // -1701..-1703 take pinRetCod and fall through to the default: decision 1, then error -5
        // gives 71 and error -13 gives -13. For example, -1702 after a PIN timeout returns 12.
        switch (module_ret) {

            case 1:
                resp_params.put(GOC_DECISION.name(), "0");
                isAprovedOffline = true;
                module_ret = 0;
                break;

            case 3:
                resp_params.put(GOC_DECISION.name(), "2");
                module_ret = 0;
                break;

            case 2:
                resp_params.put(GOC_DECISION.name(), "1");
                module_ret = 0;
                break;

            case -15:
            case -2:
                module_ret = 76;
                suspend();
                break;

            case -18:
                module_ret = 63;
                resp_params.put(GOC_DECISION.name(), "1");
                break;

            case -1703:
            case -1702:
            case -1701:
                module_ret = pinRetCod;
            default:


                resp_params.put(GOC_DECISION.name(), "1");


                if (errorCode == -5)
                    module_ret = 71;
                else if (errorCode == -13)
                    module_ret = -13;


        }


        String tags = getTags(goc_parser.getRequestedTags());


        if (tags == null) {
            resp_params.put(GOC_EMVDTLEN.name(), "0");


        } else {
            resp_params.put(GOC_EMVDTLEN.name(), Integer.toString(tags.length() / 2));
            resp_params.put(GOC_EMVDAT.name(), tags);


        }

        goc_parser.addToResponse(resp_params);
        Log.d("", (System.currentTimeMillis() - start_time) + " milliseconds");
        return module_ret;
    }

    /**
     * Final contact stage. An offline approval is answered at once. Otherwise the issuer data,
     * response code and host status are loaded into options, and the transaction is either
     * declined without the module or finished with startEmv at _seq_to 8. Either way the tags and
     * script results are reported and suspend runs.
     */
    public int resumePayment(FncParser fnc_parser) {

        String fnc_command_status_tmp;
        int fnc_command_status = 0;
        Map<String, String> resp_params = new HashMap<>();
        if (isAprovedOffline) {
            resp_params.put(FNC_DECISION.getName(), "0");
            fnc_parser.addToResponse(resp_params);
            // Setting module_ret to 1 before suspend passes 1 to emvSuspend, and the caller gets 1
            // back.
            module_ret = 1;
            suspend();
            return module_ret;
        }
        // FNC_ISSDAT is used only when the key is present. A length that cannot be parsed becomes
        // 0, but the data bytes are still set.
        if (fnc_parser.getInData().containsKey("FNC_ISSDAT")) {
            try {
                options._field55_len = Integer.parseInt(fnc_parser.getInData().get("FNC_ISSDATLEN"));
            } catch (Exception ex) {
                options._field55_len = 0;
            }
            options._field55 = BytesUtils.hexToBytes(fnc_parser.getInData().get("FNC_ISSDAT"));

        }

        // The response code is stored as its characters' bytes, so "00" becomes {0x30, 0x30} for
        // the comparison below.
        options._auth_resp_code = fnc_parser.getInData().get(FncParser.FNC_ARC).getBytes();

        fnc_command_status_tmp = fnc_parser.getInData().get("FNC_COMMST");

        if (fnc_command_status_tmp.trim().length() > 0) {
            fnc_command_status = Integer.parseInt(fnc_command_status_tmp);
        }

        // A nonzero status gives online result 6 if it is 9 and 5 otherwise. With status 0,
        // response code "00" gives 6, and otherwise a module result of 3 gives 7. Any other case
        // is answered here as decision 1 with code 2. For example, status 0, code "05" and module
        // result 2 ends without a second startEmv.
        if (fnc_command_status != 0) {

            if (fnc_command_status != 9) {
                options._online_result = 5;
                Log.d("resumePayment", "ONLINE FAIL");
            } else {
                options._online_result = 6;
                Log.d("resumePayment", "ONLINE ACCEPT 9");
            }
        } else {
            if (Arrays.equals(options._auth_resp_code, new byte[]{0x30, 0x30})) {
                options._online_result = 6;
                Log.d("resumePayment", "ONLINE ACCEPT");
            } else if (options._trans_ret == 3) {
                options._online_result = 7;
                Log.d("resumePayment", "ONLINE DENIAL");

            } else {

                resp_params.put(FNC_DECISION.getName(), "1");
                String tags = getTags(fnc_parser.getRequestedTags());
                resp_params.put(FNC_EMVDTLEN.name(), "" + tags.length() / 2);
                resp_params.put(FNC_EMVDAT.name(), tags);


                // Script results from tag 0xDF31. Here the length is reported in bytes, and a
                // missing tag throws inside the try and reports 0 and empty.
                byte[] temp_isr = getTag(0xDF31);


                try {
                    if (temp_isr.length != 0) {
                        resp_params.put(FNC_ISRLEN.name(), "" + temp_isr.length);
                        resp_params.put(FNC_ISR.name(), BytesUtils.bytesToHex(temp_isr));
                    } else {
                        resp_params.put(FNC_ISRLEN.name(), "0");
                        resp_params.put(FNC_ISR.name(), "");
                    }
                } catch (Exception e) {
                    resp_params.put(FNC_ISRLEN.name(), "0");
                    resp_params.put(FNC_ISR.name(), "");
                }
                fnc_parser.addToResponse(resp_params);
                module_ret = 2;
                suspend();
                return module_ret;
            }
        }

        options._seq_to = 8;

        module_ret = emvModule.startEmv(options);
        Log.d("resumePayment", "" + module_ret);

        // Result 1 gives decision 0. Result 2 gives 2 when the host denied (online result 7) and 1
        // otherwise. Any other result gives 1.
        switch (module_ret) {

            case 1:
                resp_params.put(FNC_DECISION.getName(), "0");
                break;

            case 2:

                if (options._online_result == 7) {
                    resp_params.put(FNC_DECISION.getName(), "2");
                } else {
                    resp_params.put(FNC_DECISION.getName(), "1");
                }

                break;

            default:

                resp_params.put(FNC_DECISION.getName(), "1");

                break;

        }

        String tags = getTags(fnc_parser.getRequestedTags());
        resp_params.put(FNC_EMVDTLEN.name(), "" + tags.length() / 2);
        resp_params.put(FNC_EMVDAT.name(), tags);


        byte[] temp_isr = getTag(0xDF31);


        try {
            if (temp_isr.length != 0) {
                resp_params.put(FNC_ISRLEN.name(), "" + temp_isr.length);
                resp_params.put(FNC_ISR.name(), BytesUtils.bytesToHex(temp_isr));
            } else {
                resp_params.put(FNC_ISRLEN.name(), "0");
                resp_params.put(FNC_ISR.name(), "");
            }
        } catch (Exception e) {
            resp_params.put(FNC_ISRLEN.name(), "0");
            resp_params.put(FNC_ISR.name(), "");
        }
        suspend();
        fnc_parser.addToResponse(resp_params);

        return module_ret;
    }

    /**
     * Clears the AID list and rebuilds it at once, so the module's list shows the empty table.
     */
    public void clearAID() {
        Log.d("", "Clear all AIDs");
        emvModule.clearAllAID();
        emvModule.buildAIDList();


    }

    /**
     * Clears the CAPKs and then calls buildAIDList, the same rebuild the AID and CAPK setters end
     * with.
     */
    public void clearCAPK() {
        Log.d("", "Clear all CAPKs");
        emvModule.clearAllCAPK();
        emvModule.buildAIDList();

    }

    /**
     * Adds every AID and rebuilds the list once at the end rather than after each entry.
     */
    public void setAID(ArrayList<TableAID> aid_list) {
        Log.d("", "Set aids number: " + aid_list.size());
        for (TableAID item : aid_list) {
            emvModule.setAID(item.getEmv_param());

        }
        emvModule.buildAIDList();
    }

    public void setAID(TableAID aid) {
        if (aid == null)
            return;
        emvModule.setAID(aid.getEmv_param());
        emvModule.buildAIDList();


    }

    /**
     * Adds every CAPK from the list and then rebuilds once, as setAID does.
     */
    public void setCAPK(ArrayList<TableCAPK> capk_list) {
        for (TableCAPK item : capk_list) {
            emvModule.setCAPK(item.getEmv_capk());
        }
        emvModule.buildAIDList();
    }

    /**
     * Result 0 records success with the chosen index, 13 records BACK, and any other code records
     * FAIL. The bean's wait object is then notified, which ends the wait in showUIMenuSelect as
     * soon as the step result is no longer WAITING.
     */
    @Override
    public void setResult(int resultCode, int selected_index) {
        Log.d("setResult", "resultCode:" + resultCode + " |selected_index:" + selected_index);

        switch (resultCode) {
            case 0:
                menu_select.setStepResult(TransConst.StepResult.SUCCESS);
                menu_select.setItemIndex(selected_index);
                break;

            case 13:
                menu_select.setStepResult(TransConst.StepResult.BACK);
                break;

            default:
                menu_select.setStepResult(TransConst.StepResult.FAIL);
        }
        synchronized (menu_select.getWaitObj()) {
            try {
                menu_select.getWaitObj().notify();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showToastMsg(String s) {

    }

    /**
     * Chooses an application. With no candidates it returns FAIL on the current bean. If
     * rf_options.emSeqStart is 2 or options._seq_to is 1, the first item is chosen without asking.
     * Otherwise the UI is asked and the choice is awaited through setResult.
     */
    @Override
    public MenuSelectBean showUIMenuSelect(MenuSelectBean bean) {
        Log.d("showUIMenuSelect", "Chamando onShowMenu");

        if (bean.getCandidates() == null) {
            menu_select.setStepResult(TransConst.StepResult.FAIL);
            return menu_select;
        }

        menu_select = bean;

        // If rf_options is null, the first test throws before options is checked, the exception is
        // swallowed and the menu is shown to the user.
        try {
            if (rf_options.emSeqStart == 2
                    || options._seq_to == 1) {

                menu_select.setStepResult(TransConst.StepResult.SUCCESS);
                menu_select.setItemIndex(0);
                return menu_select;
            }
        } catch (Exception e) {
        }
        callbacks.onShowMenu(Callbacks.BcMessageSelect, "", bean.getItems(), this);

        // busy-wait until setResult() reports the selection
        while (menu_select.getStepResult() == TransConst.StepResult.WAITING) {
        }
        Log.d("showUIMenuSelect", "selecionado: " + menu_select.getItemIndex());
        // The chosen index must point to a non-null candidate, or the step is marked FAIL.
        if (bean.getCandidates()[menu_select.getItemIndex()] == null) {
            menu_select.setStepResult(TransConst.StepResult.FAIL);
        }
        return menu_select;
    }

    /**
     * Shows an alert for a module message. Only the exact title "INCORRECT PIN" gets the wrong-PIN
     * type, and every other title uses type 0. The user's answer is kept only for cancelable
     * messages; others always report true.
     */
    @Override
    public MessageTipBean showUIMessageTip(MessageTipBean bean) {
        boolean result;
        int msgType = 0;

        if (bean.getTitle().compareTo("INCORRECT PIN") == 0) {
            msgType = Callbacks.BcMessageWrongPin_s;
        }

        result = callbacks.onShowAlertDialog(msgType, bean.isCancelable());

        if (bean.isCancelable()) {
            bean.setResult(result);
        } else {
            bean.setResult(true);
        }
        return bean;
    }

    /**
     * Supplies the stored amount without prompting and reports success.
     */
    @Override
    public AmountBean showUIInputAmount(AmountBean bean) {

        bean.setAmount(amount);
        bean.setStepResult(TransConst.StepResult.SUCCESS);
        return bean;

    }

    /**
     * Captures a PIN on the secure touch keypad. It warns about blocked or last tries, updates the
     * offline counters, and asks the UI to draw the pad. It then programs the keypad from the
     * button layout, starts offline, plain online or DUKPT capture, and polls every 100 ms,
     * echoing a masked entry. Enter, cancel, error, abort or card removal ends it with a step
     * result and pinRetCod.
     */
    @Override
    public PasswordBean showUIPinInput(boolean isPinOffline, PasswordBean bean, String title) {


        byte[] trans_tag;

        abort_pin = false;
        is_bypass = false;
        // Stays at 3 if reading tag 0x9F17 throws, so no blocked or last-try warning is shown.
        byte remaining_pins = 3;


        try {
            emvModule.emvICCGetDataByTagName(0x9F17, pin_count,
                    new int[]{pin_count.length});
            Log.d("showUIPinInput", "Tag:0x9F17 " + pin_count[0]);
            Log.d("showUIPinInput", "options._seq_to" + options._seq_to);


            trans_tag = getTag(0x95);
            remaining_pins = pin_count[0];

            int[] result = {0};
            ndkApiManager.getIcCard().NDK_IccDetect(result);

            // Bit 0x01 of the detect result means a card is present; the warnings are shown only
            // then.
            if ((result[0] & 1) == 1) {
                if (remaining_pins == 0 && ((trans_tag[2] & 0x20) == 0x20)) {

                    callbacks.onShowMessage(Callbacks.BcMessagePinBlocked, null);

                } else if (remaining_pins == 1 && isPinOffline) {
                    callbacks.onShowMessage(Callbacks.BcMessagePinLastTry, null);
                }


            }

        } catch (Exception e) {
        }

        Log.d("showUIPinInput", isPinOffline ? "Offline Pin" : "Online Pin");

        // The first offline entry resets the counters. Each later one counts as wrong: zero tries
        // left marks the PIN blocked, and more than one shows the wrong-PIN message with the
        // count. Exactly one left shows nothing here.
        if (isPinOffline) {
            if (isFirstPinTry()) {
                isPinBlocked = false;
                numWrongOfflinePinEntries = 0;
                setFirstPinTry(false);

            } else {
                try {
                    numWrongOfflinePinEntries++;
                    if (remaining_pins == 0) {

                        isPinBlocked = true;
                    } else if (remaining_pins > 1) {
                        callbacks.onShowMessage(Callbacks.BcMessageWrongPin_s, Integer.toString(pin_count[0]));
                    }
                } catch (Exception e) {
                    Log.d("showUIPinInput: ", e.getMessage());
                }
            }
        }


        Log.d("showUIPinInput", "onDrawPin [call]");

        ArrayList<Callbacks.ButtonPos> buttons_list = callbacks.onDrawPin(bean.getAmountContent(), title);

        // No layout from the UI ends with code 16 before the keypad is touched.
        if (buttons_list == null) {
            pinRetCod = 16;
            bean.setStepResult(TransConst.StepResult.FAIL);
            return bean;
        }

        // Buttons are ordered by their function value; the first three after sorting go into the
        // function-key table and the rest into the digit table.
        Collections.sort(buttons_list, new Comparator<Callbacks.ButtonPos>() {
            @Override
            public int compare(Callbacks.ButtonPos a, Callbacks.ButtonPos b) {
                return a.getFunc().value() - b.getFunc().value();
            }
        });

        Log.d("showUIPinInput ", "buttons_list.size() = " + buttons_list.size());

        for (Callbacks.ButtonPos btpo : buttons_list) {
            Log.d("btn ", "func[" + btpo.getFunc() + "] topleft]" + btpo.getTopLeft() + "] bottomright[" + btpo.getBottomRight() + "]");
        }


        // The layout must hold at least 3 buttons and at most 13: the digit table has room for ten
        // 8-byte positions.
        byte[] btn_array = new byte[80];
        byte[] btn_coordinates = new byte[3 * 12];

        // Each function key takes 12 bytes: its code, three zero bytes, then its 8 position bytes.
        // The second button (i = 1) fills bytes 12 to 23.
        for (int i = 0; i < 3; i++) {
            Callbacks.ButtonPos btpo = buttons_list.get(i);
            btn_coordinates[i * 12] = btpo.getFunc().value();
            btn_coordinates[(i * 12) + 1] = (byte) 0;
            btn_coordinates[(i * 12) + 2] = (byte) 0;
            btn_coordinates[(i * 12) + 3] = (byte) 0;
            System.arraycopy(btpo.getByteArray(), 0, btn_coordinates, (i * 12) + 4, 8);
        }

        Log.d("showUIPinInput", "btn_coordinates [ok]");


        // Button 3 goes to offset 0 and button 12 to offset 72, the last slot.
        for (int i = 3; i < buttons_list.size(); i++) {
            System.arraycopy(buttons_list.get(i).getByteArray(), 0, btn_array, (i - 3) * 8, 8);
        }

        Log.d("showUIPinInput", "btn_array [ok]");

        /*PIN Init*/
        Log.d("showUIPinInput", "NDK_SecVppTpInit [start]");
        int ret = ndkApiManager.getSecN().NDK_SecVppTpInit(btn_array, btn_coordinates, null);
        Log.d("PinInit", "retcode= " + ret);
        if (ret != 0) {
            pinRetCod = 16;
            bean.setStepResult(TransConst.StepResult.FAIL);
            return bean;
        }
        String pan = "";
        byte[] ctrl = new byte[20];
        byte pinmode = 1;


        // PAN mode uses the PAN bytes as the control data and mode 0. A blank PAN is taken from
        // tag 5A, or from 57 when 5A gives null, and padded with '0' to 14. Other modes use mode 1
        // and a zeroed 20-byte control array.
        switch (bean.getPinInputMode()) {
            case PINTYPE_WITH_PAN:

                if (bean.getPan().length() <= 0)

                {
                    pan = emvModule.getPanFrom5A();
                    if (pan == null)
                        pan = emvModule.getPanFrom57();
                    bean.setPan(StringUtils.padStart(pan, 14, '0'));
                }
                try {

                    Log.d("showUIPinInput", "PAN length: " + bean.getPan().length());
                    ctrl = bean.getPan().getBytes();
                } catch (Exception e) {

                }
                pinmode = 0;
                break;

            default:
                pinmode = 1;
        }

        // Recorded before capture starts, so getAproval reports the mode of the last entry even if
        // it failed.
        this.isPinOffline = isPinOffline;

        /*GET PIN   Online and Offline*/

        if (isPinOffline) {
            ret = PublicLibJNIService.jnigetpinoffline(pinmode, bean.getPINPK(),
                    bean.getPinMaxLen(), bean.getPinMinLen());
            Log.d("PinOffline", "retcode= " + ret);

        }
        else {

            // The DUKPT call gets a list of allowed lengths made of 0 and the range from min to
            // max. For min 4 and max 6 this is "0,4,5,6".
            if (dukptMethod <= 1) {
                ret = PublicLibJNIService.jnigetpin(pinmode, ctrl,
                        bean.getPinMaxLen(), bean.getPinMinLen());
                Log.d("PinOnline", "retcode= " + ret);


            } else {
                int n = 0;
                String offline_pin_len = "0," + Integer.toString(bean.getPinMinLen());
                for (n = bean.getPinMinLen() + 1; n <= bean.getPinMaxLen(); n++)
                    offline_pin_len = offline_pin_len + "," + n;

                ret = ndkApiManager.getSecN().NDK_SecGetPinDukpt(dukptKeyIndex,
                        offline_pin_len, bean.getPan().trim(),
                        bean.ksn, null, (byte) 3, 60 * 1000);
                Log.d("", "retcode= " + ret);
            }
        }
        // A start failure ends at once: -1209 gives 42, -1122 gives 12 with TIME_OUT, and anything
        // else gives 16.
        if (ret != 0) {

            if (ret == -1209) {
                pinRetCod = 42;
                bean.setStepResult(TransConst.StepResult.FAIL);

            } else if (ret == -1122) {
                pinRetCod = 12;
                bean.setStepResult(TransConst.StepResult.TIME_OUT);

            } else {
                pinRetCod = 16;
                bean.setStepResult(TransConst.StepResult.FAIL);

            }
            return bean;
        }

        boolean loop = true;
        String showText;
        StringBuilder tempStr = new StringBuilder();
        int[] result = {0};
        int i = 0;
        int result_ret;
        byte[] pin_block = new byte[16];


        // Each pass reads the keypad state from the DUKPT call for online DUKPT entry, and from
        // the plain call otherwise.
        while (loop) {
            if (dukptMethod > 1 && !isPinOffline)
                result_ret = ndkApiManager.getSecN().NDK_SecGetPinResultDukpt(pin_block, bean.ksn, result);
            else
                result_ret = PublicLibJNIService.jnigetpinresult(pin_block, result);

            // On -1121 the keypad is set up again. When bypass is disabled the capture is also
            // restarted the same way as above, and the loop continues either way.
            if (result_ret == -1121)
            {
                ndkApiManager.getSecN().NDK_SecVppTpInit(btn_array, btn_coordinates, null);

                if (!bypass_enable) {
                    if (isPinOffline) {
                        ret = PublicLibJNIService.jnigetpinoffline(pinmode, bean.getPINPK(),
                                bean.getPinMaxLen(), bean.getPinMinLen());
                        Log.d("PinOffline", "retcode= " + ret);

                    }
                    else {

                        if (dukptMethod <= 1) {
                            ret = PublicLibJNIService.jnigetpin(pinmode, ctrl,
                                    bean.getPinMaxLen(), bean.getPinMinLen());
                            Log.d("PinOnline", "retcode= " + ret);


                        } else {
                            int n = 0;
                            String offline_pin_len = "0," + Integer.toString(bean.getPinMinLen());
                            for (n = bean.getPinMinLen() + 1; n <= bean.getPinMaxLen(); n++)
                                offline_pin_len = offline_pin_len + "," + n;

                            ret = ndkApiManager.getSecN().NDK_SecGetPinDukpt(dukptKeyIndex,
                                    offline_pin_len, bean.getPan().trim(),
                                    bean.ksn, null, (byte) 3, 60 * 1000);
                            Log.d("", "retcode= " + ret);
                        }
                    }
                }

            } else if (result_ret != 0) {
                Log.d("GetPin Error", "retcode= " + ret);
                // A polling error ends the loop: -1209 gives 42, -1122 or -3 gives 12 with
                // TIME_OUT, and anything else gives 16.
                if (result_ret == -1209) {
                    pinRetCod = 42;
                    bean.setStepResult(TransConst.StepResult.FAIL);

                } else if (result_ret == -1122 || result_ret == -3) {
                    pinRetCod = 12;
                    bean.setStepResult(TransConst.StepResult.TIME_OUT);

                } else {
                    pinRetCod = 16;
                    bean.setStepResult(TransConst.StepResult.FAIL);

                }
                break;

            } else {
                // An abort gives BACK with code 13 and reads the keypad result once more into
                // scratch buffers. This pass still runs the key switch before the loop ends.
                if (abort_pin) {
                    abort_pin = false;
                    pinRetCod = 13;
                    bean.setStepResult(TransConst.StepResult.BACK);
                    byte[] tmpBuf = new byte[32];
                    byte[] dukpt_tmp = new byte[16];
                    result = new int[]{32795};

                    ndkApiManager.getSecN().NDK_SecGetPinResult(tmpBuf, result);
                    if (dukptMethod > 1 && !isPinOffline) {
                        result_ret = ndkApiManager.getSecN().NDK_SecGetPinResultDukpt(tmpBuf,
                                dukpt_tmp,
                                result);
                        Log.d("showUIPinInput", result_ret + "");
                    }
                    loop = false;
                }

                // Checked only while getAproval's startEmv runs. A missing card gives 43 with FAIL
                // and ends the loop after draining the keypad as for an abort.
                if (!ignore_card_present) {
                    int[] result_card = new int[1];
                    ndkApiManager.getIcCard().NDK_IccDetect(result_card);
                    if ((result_card[0] & 0x01) != 0x01) {//card removed
                        pinRetCod = 43;
                        bean.setStepResult(TransConst.StepResult.FAIL);
                        Log.d("showUIPinInput", "Card removed!");
                        byte[] tmpBuf = new byte[32];
                        byte[] dukpt_tmp = new byte[16];

                        result = new int[]{32795};
                        ndkApiManager.getSecN().NDK_SecGetPinResult(tmpBuf,
                                result);
                        if (dukptMethod > 1 && !isPinOffline) {
                            result_ret = ndkApiManager.getSecN().NDK_SecGetPinResultDukpt(tmpBuf,
                                    dukpt_tmp,
                                    result);
                            Log.d("showUIPinInput", result_ret + "");
                        }
                        loop = false;
                    }
                }

                // A digit key adds a '*' up to the maximum length, and backspace removes one.
                // Enter with no digits bypasses if allowed, and otherwise entry goes on. Enter
                // with digits succeeds with the block as hex. Clear or escape empties the entry,
                // or cancels with code 13 when it is already empty. Any unknown code ends the
                // loop.
                switch (result[0]) {
                    case SEC_VPP_KEY_PIN:
                        if (i < bean.getPinMaxLen()) {
                            i++;
                            showText = tempStr.toString() + "*";
                            tempStr.append("*");
                            callbacks.onShowPinEntry(showText, bean.getAmountContent(), i);
                        }
                        break;

                    case SEC_VPP_KEY_BACKSPACE:
                        if (i > 0) {
                            i--;
                            showText = tempStr.toString().substring(0, tempStr.length() - 1);
                            tempStr = new StringBuilder(showText);
                            callbacks.onShowPinEntry(showText, bean.getAmountContent(), i);
                        }

                        break;
                    case SEC_VPP_KEY_ENTER:


                        if (dukptMethod > 1 && !isPinOffline) {
                            // For online DUKPT entry the KSN is read into the bean before the
                            // result is decided, so contactlessGoc can report it.
                            result_ret = ndkApiManager.getSecN().NDK_SecGetDukptKsn(dukptKeyIndex, bean.ksn);
                            Log.d("showUIPinInput", "" + result_ret);
                        }
                        showText = tempStr.toString();
                        callbacks.onShowPinEntry(showText, bean.getAmountContent(), i);
                        if (bypass_enable && i == 0) {
                            bean.setStepResult(TransConst.StepResult.BYPASS);

                            is_bypass = true;
                            loop = false;

                            break;
                        }

                        if (i != 0) {
                            bean.setStepResult(TransConst.StepResult.SUCCESS);
                            bean.setPin(BytesUtils.bytesToHex(pin_block));

                            loop = false;
                        }
                        break;

                    case SEC_VPP_KEY_CLEAR:
                    case SEC_VPP_KEY_ESC:
                        if (i > 0) {
                            i = 0;
                            tempStr = new StringBuilder();
                            callbacks.onShowPinEntry(tempStr.toString(), bean.getAmountContent(), i);

                        } else {
                            pinRetCod = 13;
                            bean.setStepResult(TransConst.StepResult.BACK);
                            callbacks.onShowPinEntry(tempStr.toString(), bean.getAmountContent(), i);
                            loop = false;
                        }
                        break;
                    case SEC_VPP_KEY_NULL:
                        break;
                    default:
                        loop = false;
                        break;
                }
                try {
                    // Paces polling at about ten reads a second.
                    Thread.sleep(100);
                } catch (Exception e) {
                }

            }
        }
        // Every exit from the polling loop reaches here, so for online DUKPT entry the KSN is
        // advanced and the verified message shown whatever the step result.
        if (dukptMethod > 1 && !isPinOffline) {
            ret = ndkApiManager.getSecN().NDK_SecIncreaseDukptKsn(dukptKeyIndex);
            Log.d("showUIPinInput", "" + ret);
        }
        callbacks.onShowMessage(Callbacks.BcMessagePinVerified, "");
        return bean;
    }

    @Override
    public int getEmvTransSerial() {
        return trans_serial;
    }

    @Override
    public void setEmvTransSerial(int trans_serial) {
        this.trans_serial = trans_serial;
    }


    /**
     * Returns the module's value for the tag; callers treat null as the tag being absent.
     */
    public byte[] getTag(int tag_id) {

        return emvModule.getEmvData(tag_id);

    }

    /**
     * Reads the tag from the card into a 256-byte buffer and returns the first len bytes, using
     * the call's return value as the byte count.
     */
    public byte[] getICCTag(int tag_id) {
        byte[] buffer = new byte[256];
        int len = emvModule.emvICCGetDataByTagName(tag_id, buffer, new int[]{buffer.length});
        byte[] value = new byte[len];
        System.arraycopy(buffer, 0, value, 0, len);
        return value;

    }

    public void setTag(int tag_id, byte[] data) {

        emvModule.setEmvData(tag_id, data);
    }

    public void setEmvNLData(int tag_id, byte[] data) {
        emvModule.setEmvNLData(tag_id, data);
    }


    /**
     * Builds a hex TLV string for the requested tags. Each present tag adds its id, its length and
     * its value, with id and length padded to an even number of digits, and absent tags are
     * skipped. For example, TVR 00 00 00 80 00 gives "95" + "05" + "0000008000". A null list gives
     * "".
     */
    public String getTags(ArrayList<BerTLV.TAG> ids) {

        String tag_data = "";
        if (ids == null)
            return "";

        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i).id;
            byte[] temp_data = getTag(id);
            if (temp_data == null)
                continue;

            String hex = Integer.toString(id, 16);
            if (hex.length() % 2 != 0) {
                hex = 0 + hex;
            }
            tag_data += hex;
            hex = Integer.toString(temp_data.length, 16);
            if (hex.length() % 2 != 0) {
                hex = 0 + hex;
            }
            tag_data += hex;
            tag_data += BytesUtils.bcdToString(temp_data);
        }
        return tag_data.toUpperCase();
    }

    /**
     * Same encoding as the public getTags, except that tag 0x95 is ORed byte by byte with the mask
     * over the shorter of the two. TVR 00 00 00 00 00 with mask 80 00 04 00 00 gives
     * "95058000040000".
     */
    private String getTags(ArrayList<BerTLV.TAG> ids, byte[] mask) {

        String tag_data = "";
        if (ids == null)
            return "";

        for (int i = 0; i < ids.size(); i++) {

            int id = ids.get(i).id;
            byte[] temp_data = getTag(id);
            if (temp_data == null)
                continue;

            String hex = Integer.toString(id, 16);
            if (hex.length() % 2 != 0) {
                hex = 0 + hex;
            }
            tag_data += hex;
            hex = Integer.toString(temp_data.length, 16);
            if (hex.length() % 2 != 0) {
                hex = 0 + hex;
            }
            tag_data += hex;
            if (id == 0x95) {
                for (int j = 0; j < mask.length; j++) {
                    if (j < temp_data.length)
                        temp_data[j] |= mask[j];
                }
            }
            tag_data += BytesUtils.bcdToString(temp_data);
        }
        return tag_data.toUpperCase();
    }


    /**
     * Decides the CVM for kernel 0x07 from the terminal qualifiers (tag 9F66), the card qualifiers
     * (9F6C) and related tags. It returns 0 for no further CVM, 0x10 for signature, 0x20 for
     * online PIN and -1 for failure. contactlessGoc turns -1 into a decline.
     */
    public int dealQpbocCvm(long nRequestAmt) {

        LoggerUtils.d("");
        boolean ppse_ttq_support = false;
        boolean aid_ttq_support = false;
        byte[] temp;

        temp = getTag(0x4F);
        if (temp != null) {
            ppse_ttq_support = compareBytes(temp,
                    new byte[]{}, 8);
            aid_ttq_support = compareBytes(temp,
                    new byte[]{}, 8);


        }
        if (ppse_ttq_support || aid_ttq_support) {
            byte[] cvmLimit = getTag(0xDF21);
            byte[] transAmount = getTag(0x9F02);
            LoggerUtils.d("111 trans amount->" + BytesUtils.bcdBytesToLong(transAmount));
            LoggerUtils.d("111 cvm limit->" + BytesUtils.bcdBytesToLong(cvmLimit));
            if (BytesUtils.bcdBytesToLong(transAmount) <= BytesUtils.bcdBytesToLong(cvmLimit)) {
                return 0;
            }
        }

        // With no tag 9F66 it returns 0. A value shorter than 3 bytes returns -1.
        temp = getTag(0x9F66);
        if (temp == null) {
            LoggerUtils.d("111 No 9f66, return success");
            return 0;
        }
        LoggerUtils.d("" + BytesUtils.bytesToHex(temp));

        byte[] ttq = temp;
        if (ttq.length < 3) {
            return -1;
        }

        // Without card qualifiers, terminal byte 1 bit 0x40 makes the terminal bits decide, in
        // order: signature (byte 0, 0x02), online PIN (byte 0, 0x04), then byte 2 bit 0x40 giving
        // -1. For example 06 40 00 gives 0x10, because signature is tested first.
        temp = getTag(0x9F6C);
        if (temp == null) {
            LoggerUtils.d("");
            if ((ttq[1] & (byte) 0x40) != 0) {

                if ((ttq[0] & (byte) 0x02) != 0) {

                    LoggerUtils.d("111 no 9F6C,9F66 requires signature");
                    return 0x10;
                } else if ((ttq[0] & (byte) 0x04) != 0) {
                    LoggerUtils.d("111 no9F6C,9F66 requires online pin");
                    return 0x20;
                } else if ((ttq[2] & (byte) 0x40) != 0) {
                    LoggerUtils.d("111 no 9F6C,9F66 requires CDCVM,CVM execution failed");
                    return -1;
                }
            }

            LoggerUtils.d("111 no 9F6C,9F66 doesn't ask for CVM,return success");
            return 0;
        } else {
            LoggerUtils.d("" + BytesUtils.bytesToHex(temp));

            byte[] ctq = temp;
            // Card qualifiers shorter than 2 bytes return -1.
            if (ctq.length < 2) {
                return -1;
            }

            // Card byte 0 bit 0x80 together with terminal byte 0 bit 0x04 gives online PIN before
            // any other test.
            if (((ctq[0] & (byte) 0x80) != 0)
                    && ((ttq[0] & (byte) 0x04) != 0)) {

                LoggerUtils.d("111 card and terminal support online pin,requires pin");
                return 0x20;
            }
            // Card byte 1 bit 0x80: if 9F69 is present it must have at least 7 bytes and bytes 5
            // and 6 equal to the card qualifiers, or the result is -1. Without it, the top two
            // cryptogram bits 10 give 0, 01 give -1, and anything else gives 0. With no cryptogram
            // the later tests run.
            if ((ctq[1] & (byte) 0x80) != 0) {

                temp = getTag(0x9F69);
                if (temp != null) {
                    LoggerUtils.d("" + BytesUtils.bytesToHex(temp));

                    byte[] cdcvm = temp;
                    if (cdcvm.length > 6 && ctq[0] == cdcvm[5] && ctq[1] == cdcvm[6]) {
                        LoggerUtils.d("111 CDCVM executed,9f69 transaction attributes are consistent, return success");
                        return 0;
                    } else {
                        LoggerUtils.d("111 CDCVM executed,9f69 inconsistent transaction attributes,return failed");
                        return -1;
                    }

                } else {
                    LoggerUtils.d("111 9f69 has no return value");

                    temp = getTag(0x9F27);
                    if (temp != null && temp.length > 0) {
                        LoggerUtils.d("" + BytesUtils.bytesToHex(temp));
                        byte[] cryptogram = temp;
                        if ((cryptogram[0] & (byte) 0xC0) == (byte) 0x80) {
                            LoggerUtils.d("111 CDCVM executed,9f69 has no return value,9F27 requires ARQC,return success");
                            return 0;
                        } else if ((cryptogram[0] & (byte) 0xC0) == (byte) 0x40) {
                            LoggerUtils.d("111 CDCVM executed,9f69 has no return value,9F27 requires TC,return failed");
                            return -1;
                        } else {
                            LoggerUtils.d("111 CDCVM executed,9f69 has no return value,9F27no requires TC and ARQC,return success");
                            return 0;
                        }
                    }
                }
            }

            // Card byte 0 bit 0x40 gives signature if the terminal supports it, and -1 if the
            // terminal instead requires a CVM.
            if ((ctq[0] & (byte) 0x40) == (byte) 0x40) {


                if ((ttq[0] & (byte) 0x02) != 0) {
                    LoggerUtils.d("CDCVM doesn't execute,card requires sigature,return signature");
                    return 0x10;
                }
                if ((ttq[1] & (byte) 0x40) != 0) {
                    LoggerUtils.d("terminal requires CVM,CDCVM doesn't execute,card requires sigature,terminal doesn't support sigature");
                    return -1;
                }

            }


            // Neither card bit set while the terminal requires a CVM gives -1. For example card
            // qualifiers 00 00 with terminal byte 1 = 0x40 fail, and every other combination
            // reaching here gives 0.
            if ((ctq[0] & (byte) 0xC0) == (byte) 0x00
                    && (ctq[1] & (byte) 0x80) == (byte) 0x00
                    && (ttq[1] & (byte) 0x40) != 0) {
                LoggerUtils.d("111 CDCVM doesn't execute,card no requires sigature and online pin,terminal requires CVM,return failed");
                return -1;
            }
            LoggerUtils.d("111 CDCVM doesn't execute, card no requires sigature and online pin,terminal no requires CVM,return success");
            return 0;
        }
    }


    /**
     * Both arrays must hold at least length bytes. data1 is cut to length and compared with all of
     * data2, so a data2 longer than length never matches. With length 8, a 10-byte data1 matches
     * only an 8-byte data2 equal to its first 8 bytes.
     */
    private boolean compareBytes(byte[] data1, byte[] data2, int length) {
        if (data1.length < length
                || data2.length < length)
            return false;

        byte[] d1 = data1;

        if (data1.length > length) {
            d1 = Arrays.copyOfRange(data1, 0, length);
        }
        return Arrays.equals(d1, data2);
    }

    public void setPinBypassEnable(boolean bypass) {
        bypass_enable = bypass;
    }

    /**
     * Each version getter here returns the module's string unchanged.
     */
    public String getEmvVersion() {

        return emvModule.getEmvVersion();
    }

    public String getEntryPointVersion() {

        return emvModule.getEntryPointVersion();
    }

    public String getPayPassVersion() {

        return emvModule.getPayPassVersion();
    }

    public String getPayWaveVersion() {

        return emvModule.getPayWaveVersion();
    }

    public String getDiscoverVersion() {

        return emvModule.getDiscoverVersion();
    }

    public String getExpressVersion() {

        return emvModule.getExpressVersion();
    }

    public String getPureVersion() {

        return emvModule.getPureVersion();
    }

    public String getJCBVersion() {

        return emvModule.getJCBVersion();
    }


    /**
     * Leaves emvModule, emvOper and ndkApiManager null, so it creates nothing the other methods
     * can use.
     */
    private EMV() {

    }

    /**
     * Sets up the module with this object as its UI listener and the app's files directory, with a
     * trailing separator, as its path. It then loads the parameters and only then takes the
     * operator from the module. The order matters because emvOper comes from the module after it
     * is set up.
     */
    public EMV(Context context, Callbacks ui_callbacks) {


        callbacks = ui_callbacks;
        app_contex = context;
        ndkApiManager = NdkApiManager.getNdkApiManager();
        emvModule = new EmvModule();
        emvModule.initEmvEnv(this, app_contex.getFilesDir().toString() + File.separator, false);

        emvModule.initEmvParams();
        emvOper = emvModule.getEmvOperator();


    }
}
