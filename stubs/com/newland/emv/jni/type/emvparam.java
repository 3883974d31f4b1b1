// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.emv.jni.type;

/** One AID's EMV parameters as the kernel takes them. */
public class emvparam {
    public byte[] _tac_default, _tac_denial, _tac_online, _threshold_value, _trans_ref_conv, _ics, _cap,
            _add_cap, _aid, _app_ver, _floorlimit, _acq_id, _mer_category_code, _merchant_id,
            _trans_curr_code, _trans_ref_curr_code, _term_country_code, _ifd_serial_num, _terminal_id,
            _default_ddol, _default_tdol, _riskmana_data, _merchant_name, _ec_limit, _cl_limit,
            _cl_offline_limit, _cvm_limit, _trans_prop, _resv_old, PPTlv, DefaultUdol, MagAppVer,
            PwConfig, ResvPw, KernelId, DrlData, MaxLifetimeTornLog, CombinationOP, TIP, Resv;
    public byte _target_percent, _max_target_percent, _script_dev_limit, _status, _ec_indicator, _type,
            _aid_len, _pos_entry, _trans_curr_exp, _trans_ref_curr_exp, _default_ddol_len,
            _default_tdol_len, _riskmana_data_len, _app_sel_indicator, _fallback_posentry, _limit_exist,
            _status_check, _appid, PPTlvLen, DefaultUdolLen, MagStripeIndicator, DataExchangeSupport,
            KernelConfig, MaxNumTornLog, BalanceReadFlag, CvmReq, DdaVer, VisaTtqPresent,
            StatusCheckSupport, ZeroAmountAllow, ExtendAidSupport, ClssCardholderVerifyAllow, DrlStatus,
            MagStripeCvm, MobileSupportIndicator, MagStripeNoCvm, CapNoCvm, EXTerminalCap,
            EXRandomScope, EXTimeExpire, TerminalPriority, TransType, TransTypeCheckFlag;
}
