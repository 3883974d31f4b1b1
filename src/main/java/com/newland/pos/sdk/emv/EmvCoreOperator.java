/*
 * Implements the EMV kernel's emv_oper callbacks for one transaction at a time. Kernel requests
 * for application choice, account type, amount, PIN, ID check and messages become UI beans passed
 * to EmvUiListener, and each bean's StepResult is mapped back to the integer the kernel expects.
 * Card power-up, APDU exchange and power-down go to PublicLibJNIService. Per-transaction state is
 * kept between callbacks for the caller to read or clear afterwards: amount, PAN, chosen label,
 * PIN block, KSN, PIN flag and PIN result. The transaction counter is loaded from the listener and
 * saved back through it.
 */
package com.newland.pos.sdk.emv;

import android.util.Log;

import com.newland.emv.jni.type.candidate;
import com.newland.emv.jni.type.emv_oper;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.publickey;
import com.newland.emv.jni.type.ui_request_data;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.common.TransConst;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmvCoreOperator implements emv_oper {
    private String title = "";
    /**
     * Shown in the PIN screen and used by emv_get_bcdamt. After a successful amount entry it holds
     * the entered value.
     */
    private Long amount = 0L;
    private String pan = "";
    private String preferedLabel = "";
    /**
     * Replaced by the PasswordBean's KSN after an online PIN entry. Before that it is a
     * zero-filled 10-byte array.
     */
    private byte[] ksn = new byte[10];
    private EmvUiListener emvUiListener;
    /**
     * While true, emv_get_bcdamt asks the user for the amount. setAmount clears it so the preset
     * amount is used instead.
     */
    private boolean allowInputAmount = true;

    /**
     * Hex text of the last online PIN block. Offline PIN entry and resetPinBlock leave it empty.
     */
    private String pinBlock = "";


    @Override
    public int acctype_sel() {
        String stringMsg[] = {"Default", "Savings", "Cheque/debit", "Credit"};
        MenuSelectBean menuSelectBean = new MenuSelectBean();
        menuSelectBean.setTitle("Please select");
        menuSelectBean.setItems(stringMsg);
        menuSelectBean = emvUiListener.showUIMenuSelect(menuSelectBean);

        switch (menuSelectBean.getStepResult()) {
            case SUCCESS:// 成功
                // Menu positions 0 to 3 become 1 to 4, so "Savings" at index 1 is returned as 2.
                // Timeout and back both give -1.
                return menuSelectBean.getItemIndex() + 1;
            default:
                return -1;//超时或者返回
        }
    }

    public String getPreferedLabel() {
        return preferedLabel;
    }

    public TransConst.StepResult getPinResult() {
        return pinResult;
    }

    @Override
    public int candidate_sel(candidate[] c_list, int candidate_number, int first) {
        LoggerUtils.d("111 candidate_sel :" + candidate_number + " times:" + first);
        int[] index = new int[10];
        candidate c;
        preferedLabel = "";
        String name = null;
        // With a single candidate no menu is shown. Its name is recorded and the first list entry,
        // 0, is chosen.
        if (candidate_number == 1) {
            c = c_list[0];
            byte[] aid = new byte[c._aid_len];
            System.arraycopy(c._aid, 0, aid, 0, c._aid_len);
            if ((c._preferred_name_len & 0xff) > 0) {
                try {
                    name = new String(c._preferred_name, 0,
                            c._preferred_name_len);
                } catch (Exception e) {
                    LoggerUtils.d("111 error:" + e.getMessage());
                }

            } else if ((c._lable_len & 0xff) > 0) {
                try {
                    name = new String(c._lable, 0, c._lable_len);
                } catch (Exception e) {
                    LoggerUtils.d("111 error:" + e.getMessage());
                }
            }
            // The label falls back from preferred name to application label to the AID in hex. For
            // example, a candidate with neither name shows its AID bytes as hex text.
            preferedLabel = name == null ? BytesUtils.bytesToHex(aid) : name;
            return 0;
        } else {
            List<String> itemsNames = new ArrayList<String>();
            int itemCount = 0;
            // Builds the menu from usable candidates only. index maps each menu position back to
            // its slot in c_list, because skipped entries shift the positions.
            for (int i = 0; i < c_list.length; i++) {
                c = c_list[i];
                LoggerUtils.d("111 i:" + i + " c:" + c);
                if (c == null) {
                    // 跳过空的候选应用
                } else if (c._enable == 0) {
                    // 跳过不可选的候选应用
                } else if (c._aid_len < 1) {
                    // 跳过无AID的候选应用
                } else if (itemCount > 9) {
                    break;
                } else {
                    index[itemCount] = i;
                    byte[] aid = new byte[c._aid_len];

                    System.arraycopy(c._aid, 0, aid, 0, c._aid_len);

                    name = null;
                    if ((c._preferred_name_len & 0xff) > 0) {
                        try {
                            name = new String(c._preferred_name, 0,
                                    c._preferred_name_len);
                        } catch (Exception e) {
                            LoggerUtils.d("111 error:" + e.getMessage());
                            name = null;
                        }

                    } else if ((c._lable_len & 0xff) > 0) {
                        try {
                            name = new String(c._lable, 0, c._lable_len);
                        } catch (Exception e) {
                            LoggerUtils.d("111 error:" + e.getMessage());
                            name = null;
                        }
                    }
                    name = name == null ? BytesUtils.bytesToHex(aid) : name;

                    LoggerUtils.d("111 c.name :" + name);

                    itemsNames.add(name);
                    itemCount++;
                }
            }

            MenuSelectBean menuSelectBean = new MenuSelectBean();
            menuSelectBean.setCandidates(c_list);
            // A non-zero first means the kernel is asking again after an earlier choice failed, so
            // the title changes.
            if (first == 0) {
                menuSelectBean.setTitle("Selecione");
            } else {
                menuSelectBean.setTitle("Selecione Novamente");
            }
            menuSelectBean.setItems(itemsNames.toArray(new String[0]));
            menuSelectBean = emvUiListener.showUIMenuSelect(menuSelectBean);

            switch (menuSelectBean.getStepResult()) {
                case SUCCESS:// 成功
                    preferedLabel = itemsNames.get(menuSelectBean.getItemIndex());
                    LoggerUtils.d("选择AID序号:" + index[menuSelectBean.getItemIndex()]);
                    // Returns the c_list slot, not the menu position. If c_list[2] was skipped,
                    // menu item 2 maps to slot 3.
                    return index[menuSelectBean.getItemIndex()];

                default:
                    return -1;//超时或者返回
            }
        }
    }

    @Override
    public int cert_confirm(byte cert_type, byte[] cert_num, int cert_num_len) {
        LoggerUtils.d("111 执行回调--出示证件~~~~~~");
        String stringMsg[] = {"ID", "Military officer", "Passport", "Entry permit", "Temporary ID", "Other"};
        String tipsTitle = "Please show document";
        String tipsContent = MessageFormat
                .format("Type:{0}\r\nidentification number:{1}", stringMsg[cert_type],
                        new String(cert_num, 0, cert_num_len));
        MessageTipBean messageTipBean = new MessageTipBean();
        messageTipBean.setTitle(tipsTitle);
        messageTipBean.setContent(tipsContent);
        messageTipBean.setCancelable(true);
        messageTipBean = emvUiListener.showUIMessageTip(messageTipBean);

        switch (messageTipBean.getStepResult()) {
            case SUCCESS:// 成功
                // Only a confirmed tip returns 1. A declined tip, timeout or back all return 0.
                if (messageTipBean.getResult()) {
                    return 1;
                } else {
                    return 0;
                }
            default:
                //超时或者返回
                return 0;
        }
    }

    @Override
    public int emv_get_bcdamt(byte app_select_flag, byte[] bcdamt,
                              byte[] amt_other) {
        LoggerUtils.d("111 emv_get_bcdamt");
        if (!allowInputAmount) {
            // With a preset amount the UI is skipped. The value is written as twelve decimal
            // digits packed two per byte, so 1234 becomes 00 00 00 00 12 34 in the first six
            // bytes. amt_other is left as it is.
            System.arraycopy(BytesUtils.hexStringToBytes(String.format("%012d", amount)), 0, bcdamt, 0, 6);
            return 0;
        } else {
            AmountBean amountBean = new AmountBean();
            amountBean.setTitle(title);
            amountBean.setContent("Enter amount");
            LoggerUtils.d("111 emv befofe AmountBean->showUIInputAmount");

            amountBean = emvUiListener.showUIInputAmount(amountBean);

            switch (amountBean.getStepResult()) {
                case SUCCESS:// 成功
                    LoggerUtils.d("111 emv after AmountBean->SUCC");
                    byte[] amountTmp = BytesUtils.hexStringToBytes(String.format("%012d", amountBean.getAmount()));
                    LoggerUtils.d("111 emv after hexStringToBytes");
                    amount = amountBean.getAmount();
                    LoggerUtils.d("111 emv after amountBean.getAmount() cashbackPayload:" + amt_other.length);
                    System.arraycopy(amountTmp, 0, bcdamt, 0, 6);
                    // A user-entered amount carries no other amount, so amt_other is zeroed.
                    Arrays.fill(amt_other, (byte) 0);
                    LoggerUtils.d("111 emv before return 0");
                    return 0;

                default:
                    //超时或者返回
                    return -1;
            }
        }
    }

    /**
     * Holds the StepResult of the last PIN entry, so the caller can tell timeout or back apart
     * from failure after the kernel gets -3 or -1.
     */
    private TransConst.StepResult pinResult = TransConst.StepResult.SUCCESS;

    /**
     * pinType is 1 for offline, 2 last offline try, 3 online. Returns the block
     * length for online PIN and a status word for offline PIN. Returns -2 for an empty PIN or
     * bypass, -1 on failure, and -3 on timeout or back.
     */
    @Override
    public int emv_get_pinentry(int pinType, publickey pinPK,
                                byte[] pinBlock) {
        LoggerUtils.d("111 call back-emv_get_pinentry");
        LoggerUtils.d("111 emv_get_pinentry type: " + pinType);
        LoggerUtils.d("111 emv_get_pinentry pinPK: " + pinPK);
        LoggerUtils.d("111 emv_get_pinentry pinPK.pk_mod_len: " + pinPK.pk_mod_len);

        String content = "";
        // Only offline PIN types 1 and 2 ask the UI to encrypt with the card's public key. Online
        // and unknown types do not.
        boolean needRsaEnc = true;

        // 1-脱机PIN
        // 2-最后一次脱机PIN
        // 3-联机PIN
        switch (pinType) {
            case 3:
                content = "Enter online pin:";
                needRsaEnc = false;
                break;
            case 2:
                content = "Last offline pin try:";
                needRsaEnc = true;
                break;
            case 1:
                content = "Enter offline pin:";
                needRsaEnc = true;
                break;
            default:
                content = "Please enter pin:";
                needRsaEnc = false;
                break;
        }
        // Set before the PIN screen is shown, so it stays true even if entry then fails.
        // resetPinBlock clears it.
        isEmvInputPin = true;
        PasswordBean passwordBean = new PasswordBean();
        passwordBean.setTitle(title);
        passwordBean.setAmountContent(amount);
        passwordBean.setPan(pan);
        passwordBean.setContent(content);
        passwordBean.setPINPK(pinPK);

        passwordBean = emvUiListener.showUIPinInput(needRsaEnc, passwordBean, null);
        LoggerUtils.d("111 emv_get_pinentry return: " + passwordBean.getStepResult());
        pinResult = passwordBean.getStepResult();
        switch (passwordBean.getStepResult()) {
            case SUCCESS:// 成功
                LoggerUtils.d("执行成功");
                LoggerUtils.d("111 passwordBean.getPin() received");
                // A PIN value that starts with sixteen zero hex characters counts as empty, and -2
                // is returned just as for BYPASS.
                if (passwordBean.getPin().startsWith("0000000000000000")) {
                    LoggerUtils.d("111 输空的pin");
                    return -2;
                } else {
                    if (needRsaEnc) {//脱机密码
                        this.pinBlock = "";
                        // For offline PIN the UI returns the card's status as hex. Its first two
                        // bytes become the return value, and no PIN block is kept.
                        byte[] sw = BytesUtils.hexStringToBytes(passwordBean.getPin());
                        int result = BytesUtils.bytesToInt(sw, 0, 2);
                        LoggerUtils.d("111 SW=" + result);
                        return result;
                    }


                    // Only the first sixteen hex characters are kept as the online block. They are
                    // also copied as bytes into the kernel's buffer, and the byte count is
                    // returned.
                    this.pinBlock = passwordBean.getPin().substring(0, 16);
                    this.ksn = passwordBean.ksn;
                    byte[] tmp = BytesUtils.hexToBytes(this.pinBlock);
                    LoggerUtils.d("111 tmp len: " + tmp.length);
                    System.arraycopy(tmp, 0, pinBlock, 0, tmp.length);
                    return tmp.length;

                }
            case FAIL:// 失败
                return -1;
            case BYPASS:
                return -2;
            default:
                //超时或者返回
                return -3;
        }

    }

    @Override
    public int emv_icc_powerup(int[] ic_status) {
        LoggerUtils.d("111 emv_icc_powerup:" + ic_status);
        final byte[] atr = new byte[256];
        final int[] atrLen = new int[1];
        try {
            int returnCode = PublicLibJNIService.jnicardpowerup(atr, atrLen);
            // The ATR is read into a local buffer and discarded. The kernel gets 0 or the native
            // error code, and -1 on an exception.
            if (returnCode == 0) {
                Log.d("RRRR", "ICPO_OK");
                LoggerUtils.d("IC POWERUP____SUCC");
                return 0;
            } else {
                LoggerUtils.d("IC POWERUP____FAIL");
                Log.d("RRRR", "ICPO_OK");
                return returnCode;
            }
        } catch (Exception e) {
            LoggerUtils.e(
                    "power on failed!");
            e.printStackTrace();
            return -1;
        }
    }

    private boolean isEmvInputPin = false;

    public String getPinBlock() {
        return pinBlock;
    }

    /**
     * Clears both the stored PIN block and the PIN flag between transactions. ksn and pinResult
     * are left as they are.
     */
    public void resetPinBlock() {
        this.pinBlock = "";
        isEmvInputPin = false;
    }

    public void resetPan() {
        this.pan = "";
    }

    public byte[] getKsn() {
        return ksn;
    }

    public boolean isEmvInputPin() {
        return this.isEmvInputPin;
    }

    public void setEmvInputPin(boolean emvInputPin) {
        this.isEmvInputPin = emvInputPin;
    }

    /**
     * The response goes straight into outData and its length is returned. outLen is not passed
     * on, and any non-zero native code gives -1.
     */
    @Override
    public int emv_icc_rw(int slot, byte[] inData, int inLen, byte[] outData, int outLen) {
        int[] outDataLen = new int[1];
        try {
            int rc = PublicLibJNIService.jnicardrw(slot, inLen, inData, outDataLen, outData);
            if (rc == 0) {
                LoggerUtils.e(
                        "power on card succ!");
                // This is the byte count written by the native exchange. The log text names
                // power-on, but this is the APDU path.
                return outDataLen[0];
            } else {
                LoggerUtils.e(
                        "power on card fail!");
                return -1;
            }
        } catch (Exception e) {
            LoggerUtils.e("emv_icc_rw failed!");
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int emv_rf_powerdown(int slot) {
        LoggerUtils.d("111 emv_rf_powerdown:" + slot);
        try {
            // slot is not passed on, so the same native power-down runs whatever slot the kernel
            // names.
            int rc = PublicLibJNIService.jnicardpowerdown();
            if (rc == 0) {
                LoggerUtils.e(
                        "power off card succ!");
                return 0;
            } else {
                LoggerUtils.e(
                        "power off card fail!");
                return rc;
            }
        } catch (Exception e) {
            LoggerUtils.e("power off failed!");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 0 means not yet loaded. inc_tsc seeds it from the listener on the first call.
     */
    private int tsc = 0;

    @Override
    public int inc_tsc() {
        // Seeds from the listener's stored serial, then increments. A stored 41 yields 42.
        // Wrapping past the int maximum resets to 0, so the next call seeds from the listener
        // again.
        if (tsc == 0) {
            tsc = emvUiListener.getEmvTransSerial();
        }
        tsc = tsc + 1;
        if (tsc < 0) {
            tsc = 0;
        }
        return tsc;
    }

    /**
     * Writes the current counter back through the listener. It must run after inc_tsc, or it saves
     * 0.
     */
    public void saveEmvTransSerial() {
        emvUiListener.setEmvTransSerial(tsc);
    }

    @Override
    public int iss_ref(byte[] msg, int msg_len) {
        // Issuer referral is always refused with -1. The other callbacks below reply with fixed
        // values: 1 for emv_ec_switch and 0 for the rest.
        return -1;
    }

    @Override
    public int after_final_select(byte[] msg, int msg_len, byte[] origin, int[] rc) {
        return 0;
    }

    @Override
    public int lcd_msg_new(int type, int index, int reserve) {
        return 0;
    }

    @Override
    public int lcd_msg(String pack, byte[] acctpri, int pack_len, int opcode, int timeout) {
        MessageTipBean messageTipBean = new MessageTipBean();
        StringBuffer sb = new StringBuffer();
        // The body shows acctpri as hex, with pack_len passed as the length. The pack string
        // becomes the title.
        sb.append(BytesUtils.bytesToHex(acctpri, pack_len));
        sb.append("\r\n");
        // 1 表示需要用户确认/取消
        if (opcode == 1) {
            sb.append("YES(Confirm)\r\n NO(Cancel)");
            sb.append("\r\n");
            messageTipBean.setCancelable(true);
        } else {
            messageTipBean.setCancelable(false);
        }
        messageTipBean.setTitle(pack);
        messageTipBean.setContent(sb.toString());
        messageTipBean.setTimeOut(timeout);
        messageTipBean = emvUiListener.showUIMessageTip(messageTipBean);

        switch (messageTipBean.getStepResult()) {
            case SUCCESS:// 成功
                // Only SUCCESS with a positive result returns 1. Every other outcome, timeout
                // included, gives 0.
                if (messageTipBean.getResult()) {
                    return 1;
                } else {
                    return 0;
                }
            default:
                //超时或者返回
                return 0;
        }

    }

    @Override
    public int outcome_msg(ui_request_data ui_req) {
        return 0;
    }

    @Override
    public int language_select(byte[] languagens, int language_len, int set, int retry) {
        return 0;
    }

    @Override
    public int send_msg(ep_opt obj) {
        return 0;
    }

    @Override
    public int dek_det(byte det_type, byte[] num, int[] reserve) {
        return 0;
    }

    @Override
    public int emv_ec_switch() {
        return 1;
    }

    @Override
    public int emv_debug(byte[] tlv_data, int tlv_len) {
        return 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public Long getAmount() {
        return amount;
    }

    /**
     * Clears allowInputAmount so emv_get_bcdamt uses this value. Call it after
     * setAllowInputAmount, because that method resets the amount to 0.
     */
    public void setAmount(Long amount) {
        this.allowInputAmount = false;
        this.amount = amount;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public EmvCoreOperator(EmvUiListener emvUiListener) {
        this.emvUiListener = emvUiListener;
    }

    /**
     * Always resets the amount to 0, so setAllowInputAmount(false) followed by emv_get_bcdamt
     * sends an amount of 0 unless setAmount runs afterwards.
     */
    public void setAllowInputAmount(boolean allowInputAmount) {
        this.allowInputAmount = allowInputAmount;
        this.amount = 0L;
    }

    private DeviceLogger deviceLogger = DeviceLoggerFactory.getLogger("BC_EmvCoreOperator");

}
