// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** The callbacks the EMV kernel makes into the app during a transaction. */
public interface emv_oper {
    int acctype_sel();

    int candidate_sel(candidate[] list, int count, int first);

    int cert_confirm(byte certType, byte[] certNum, int certNumLen);

    int emv_get_bcdamt(byte appSelectFlag, byte[] bcdAmt, byte[] amtOther);

    int emv_get_pinentry(int tryTimes, publickey pk, byte[] pin);

    int emv_icc_powerup(int[] status);

    int emv_icc_rw(int slot, byte[] in, int inLen, byte[] out, int outLen);

    int emv_rf_powerdown(int slot);

    int inc_tsc();

    int iss_ref(byte[] data, int len);

    int after_final_select(byte[] aid, int aidLen, byte[] data, int[] dataLen);

    int lcd_msg_new(int type, int index, int reserve);

    int lcd_msg(String title, byte[] data, int len, int opcode, int timeout);

    int outcome_msg(ui_request_data request);

    int language_select(byte[] languages, int len, int set, int retry);

    int send_msg(ep_opt opt);

    int dek_det(byte type, byte[] num, int[] reserve);

    int emv_ec_switch();

    int emv_debug(byte[] tlv, int len);
}
