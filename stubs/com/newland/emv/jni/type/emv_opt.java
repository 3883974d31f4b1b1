// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** Options and results of a contact EMV transaction. */
public class emv_opt {
    public int _seq_to, _trans_type, _request_amt, _account_type_enable, _field55_len, _force_online_enable,
            _signature_req, _online_result, _trans_ret;
    public byte[] _field55, _auth_resp_code;
}
