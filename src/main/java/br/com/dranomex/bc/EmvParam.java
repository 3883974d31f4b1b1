/*
 * Makes a copy of an EMV parameter record whose fields can be changed without touching the source
 * record. clone() hands the current object to a private constructor, which calls copy() to fill
 * the new instance field by field. Fields that are copied through their own clone() get new
 * instances. All other fields are assigned directly.
 */
package br.com.dranomex.bc;

import com.newland.emv.jni.type.emvparam;

public class EmvParam extends emvparam implements Cloneable {

    /**
     * Accepts any emvparam, not only an EmvParam, so the same copy logic could also turn a
     * base-class record into an EmvParam; here only clone() calls it.
     */
    private EmvParam(emvparam o) {
        copy(this, o);
    }

    /**
     * Leaves every field as the base class initializes it.
     */
    public EmvParam() {
    }

    /**
     * 描述：完成对象copy
     */
    private static void copy(EmvParam to, emvparam from) {
        // Each of these fields is copied through its own clone(), so the copy holds a new instance
        // rather than a shared reference. If any of them is null in the source, a
        // NullPointerException escapes from the constructor and no copy is returned.
        to._tac_default = from._tac_default.clone();
        to._tac_denial = from._tac_denial.clone();
        to._tac_online = from._tac_online.clone();
        to._threshold_value = from._threshold_value.clone();
        to._trans_ref_conv = from._trans_ref_conv.clone();
        to._ics = from._ics.clone();
        to._cap = from._cap.clone();
        to._add_cap = from._add_cap.clone();
        to._aid = from._aid.clone();
        to._app_ver = from._app_ver.clone();
        to._floorlimit = from._floorlimit.clone();
        to._acq_id = from._acq_id.clone();
        to._mer_category_code = from._mer_category_code.clone();
        to._merchant_id = from._merchant_id.clone();
        to._trans_curr_code = from._trans_curr_code.clone();
        to._trans_ref_curr_code = from._trans_ref_curr_code.clone();
        to._term_country_code = from._term_country_code.clone();
        to._ifd_serial_num = from._ifd_serial_num.clone();
        to._terminal_id = from._terminal_id.clone();
        to._default_ddol = from._default_ddol.clone();
        to._default_tdol = from._default_tdol.clone();
        to._riskmana_data = from._riskmana_data.clone();
        to._merchant_name = from._merchant_name.clone();
        to._ec_limit = from._ec_limit.clone();
        to._cl_limit = from._cl_limit.clone();
        to._cl_offline_limit = from._cl_offline_limit.clone();
        to._cvm_limit = from._cvm_limit.clone();
        to._trans_prop = from._trans_prop.clone();
        to._resv_old = from._resv_old.clone();
        to.PPTlv = from.PPTlv.clone();
        to.DefaultUdol = from.DefaultUdol.clone();
        to.MagAppVer = from.MagAppVer.clone();
        to.PwConfig = from.PwConfig.clone();
        to.ResvPw = from.ResvPw.clone();
        to.KernelId = from.KernelId.clone();
        to.DrlData = from.DrlData.clone();
        to.MaxLifetimeTornLog = from.MaxLifetimeTornLog.clone();
        to.CombinationOP = from.CombinationOP.clone();
        to.TIP = from.TIP.clone();
        to.Resv = from.Resv.clone();
        // These fields are assigned directly, so the copy holds the same value or reference as the
        // source. A field added to emvparam but not listed here keeps its default in the copy.
        to._target_percent = from._target_percent;
        to._max_target_percent = from._max_target_percent;
        to._script_dev_limit = from._script_dev_limit;
        to._status = from._status;
        to._ec_indicator = from._ec_indicator;
        to._type = from._type;
        to._aid_len = from._aid_len;
        to._pos_entry = from._pos_entry;
        to._trans_curr_exp = from._trans_curr_exp;
        to._trans_ref_curr_exp = from._trans_ref_curr_exp;
        to._default_ddol_len = from._default_ddol_len;
        to._default_tdol_len = from._default_tdol_len;
        to._riskmana_data_len = from._riskmana_data_len;
        to._app_sel_indicator = from._app_sel_indicator;
        to._fallback_posentry = from._fallback_posentry;
        to._limit_exist = from._limit_exist;
        to._status_check = from._status_check;
        to._appid = from._appid;
        to.PPTlvLen = from.PPTlvLen;
        to.DefaultUdolLen = from.DefaultUdolLen;
        to.MagStripeIndicator = from.MagStripeIndicator;
        to.DataExchangeSupport = from.DataExchangeSupport;
        to.KernelConfig = from.KernelConfig;
        to.MaxNumTornLog = from.MaxNumTornLog;
        to.BalanceReadFlag = from.BalanceReadFlag;
        to.CvmReq = from.CvmReq;
        to.DdaVer = from.DdaVer;
        to.VisaTtqPresent = from.VisaTtqPresent;
        to.StatusCheckSupport = from.StatusCheckSupport;
        to.ZeroAmountAllow = from.ZeroAmountAllow;
        to.ExtendAidSupport = from.ExtendAidSupport;
        to.ClssCardholderVerifyAllow = from.ClssCardholderVerifyAllow;
        to.DrlStatus = from.DrlStatus;
        to.MagStripeCvm = from.MagStripeCvm;
        to.MobileSupportIndicator = from.MobileSupportIndicator;
        to.MagStripeNoCvm = from.MagStripeNoCvm;
        to.CapNoCvm = from.CapNoCvm;
        to.EXTerminalCap = from.EXTerminalCap;
        to.EXRandomScope = from.EXRandomScope;
        to.EXTimeExpire = from.EXTimeExpire;
        to.TerminalPriority = from.TerminalPriority;
        to.TransType = from.TransType;
        to.TransTypeCheckFlag = from.TransTypeCheckFlag;
    }

    /**
     * 描述：复制当前对象
     */
    @Override
    public EmvParam clone() {
        // The object is built through the copy constructor instead of super.clone(), so no
        // CloneNotSupportedException can arise and callers get an EmvParam without a cast.
        return new EmvParam(this);
    }
}
