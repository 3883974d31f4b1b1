// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** Options and outcome of a contactless (entry point) transaction. */
public class ep_opt {
    public int emSeqTo, emSeqStart, _UI_message_id, nForceOnlineEnable, _UI_status, nTransRet, _ER_MSG_ON_ERROR,
            _ER_SW1, nIssSresLen;
    public long nRequestAmt;
    public byte ucTransType, ucCardNo, _OP_status, _OP_start, _OP_cvm, _OP_ui_request_on_outcome_present,
            _OP_data_record_present, _OP_discretionary_data_present, _OP_receipt,
            _OP_alternate_interface_preference, _OP_field_off_request, _OP_online_response_data, ucCtrl,
            ucRestart, _ER_SW2;
    public byte[] pusIssScriptRes;
}
