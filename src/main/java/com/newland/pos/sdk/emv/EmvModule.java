/*
 * Wraps one static EmvJNIService, shared by every instance, to load terminal parameters, AIDs and
 * CAPKs, to drive the contact flow (startEmv/emvSuspend) and the contactless flows (entry point
 * plus kernel-specific process and suspend calls), and to read, write and pack tag data for field
 * 55. AID and CAPK TLV hex strings are parsed into emvparam and capk structures, which are handed
 * to jniSDKEPOperAID or jniSDKEPOperCAPK. Two instance flags pick which native family serves later
 * calls: startEmv clears isRpc and isEntrypoint, sdkEntryPointProcess sets isEntrypoint, and
 * sdkClssGetResult or setRpc sets isRpc. initEmvEnv must run before anything that uses
 * emvOperator, because it is the only place that creates it. Bit flags inside the byte arrays are
 * changed only through icsOptSet/icsOptUnSet, using a two-byte offset code.
 */
package com.newland.pos.sdk.emv;

import android.content.Context;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.pos.sdk.common.TransConst;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.StringUtils;
import com.newland.pos.sdk.util.TLVUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EMV模块，基于EmvJNIService（EMV JNI接口）<br/>
 * 包含AID、CAPK的装载，接触与非接流程的调用，以及55域的打包等
 */
public class EmvModule {
    /**
     * EMV接口
     */
    private static EmvJNIService emvcore = new EmvJNIService();

    /**
     * 获取emv内核版本
     *
     * @return 返回版本号
     */
    public String getEmvVersion() {
        // Returns the native kernel's version string as it is, with no caching or formatting.
        return emvcore.jniemvgetVersion();
    }

    /**
     * 设置ICS参数
     */
    public static void setICS(emvparam params) {
        // Zeroing first means _ics ends up with exactly the bits set below. The icsOptUnSet calls
        // change nothing on the zeroed array, but they keep the list of bits complete. In every
        // offset the high byte picks the array byte and the low byte is the mask, so 0x0302 sets
        // mask 0x02 in _ics[3]. Any offset whose byte index is outside _ics is skipped silently.
        Arrays.fill(params._ics, (byte) 0);
        icsOptSet(params._ics, 0x0080);
        icsOptSet(params._ics, 0x0040);
        icsOptSet(params._ics, 0x0020);
        icsOptSet(params._ics, 0x0010);
        icsOptUnSet(params._ics, 0x0008);
        icsOptSet(params._ics, 0x0004);

        icsOptSet(params._ics, 0x0180);
        icsOptSet(params._ics, 0x0140);
        icsOptUnSet(params._ics, 0x0120);
        icsOptSet(params._ics, 0x0110);

        icsOptSet(params._ics, 0x0280);
        icsOptSet(params._ics, 0x0240);
        icsOptSet(params._ics, 0x0220);
        icsOptSet(params._ics, 0x0210);
        icsOptSet(params._ics, 0x0208);

        icsOptSet(params._ics, 0x0380);
        icsOptSet(params._ics, 0x0340);
        icsOptSet(params._ics, 0x0320);
        icsOptUnSet(params._ics, 0x0310);
        icsOptUnSet(params._ics, 0x0308);
        icsOptUnSet(params._ics, 0x0304);
        icsOptSet(params._ics, 0x0302);

        icsOptSet(params._ics, 0x0480);
        icsOptUnSet(params._ics, 0x0440);
        icsOptSet(params._ics, 0x0420);
        icsOptUnSet(params._ics, 0x0410);
        icsOptSet(params._ics, 0x0408);
        icsOptSet(params._ics, 0x0404);
        icsOptSet(params._ics, 0x0402);
        icsOptSet(params._ics, 0x0401);

        icsOptUnSet(params._ics, 0x0580);
        icsOptSet(params._ics, 0x0520);
        icsOptUnSet(params._ics, 0x0508);
        icsOptSet(params._ics, 0x0504);
        icsOptSet(params._ics, 0x0502);

        icsOptUnSet(params._ics, 0x0680);
        icsOptUnSet(params._ics, 0x0640);
        icsOptSet(params._ics, 0x0620);
        icsOptSet(params._ics, 0x0602);
        icsOptUnSet(params._ics, 0x0601);
    }

    /**
     * Reads the current terminal record into a fresh emvparam with operation code 32. It then
     * overwrites the fields below, writes the record back with code 64, and syncs the AID and CAPK
     * files. A failed read is only logged, so the write still goes ahead.
     */
    public void initEmvParams() {
        emvparam params = new emvparam();
        int uRet = emvcore.jniSDKEPOperAID(params, 32);
        if (uRet != 0) {
            LoggerUtils.e("failed to read trmnl config!" +uRet);
        }
        //_script_dev_limit
        Arrays.fill(params._trans_ref_conv, (byte) 0x00);
        params._script_dev_limit = 0;
        // The capability bit set is rebuilt from scratch here, so whatever _ics held after the
        // read above is discarded.
        setICS(params);

        params._status = 0x02;
        params._ec_indicator = 0x01;
        params._type = 0x22;
        // EMV_TERMINAL_CAPABILITY
        Arrays.fill(params._cap, (byte) 0x00);
        icsOptSet(params._cap, 0x0080);
        icsOptSet(params._cap, 0x0040);
        icsOptSet(params._cap, 0x0020);

        icsOptSet(params._cap, 0x0180);
        icsOptSet(params._cap, 0x0140);
        icsOptSet(params._cap, 0x0120);
        icsOptSet(params._cap, 0x0110);
        icsOptSet(params._cap, 0x0108);
        icsOptUnSet(params._cap, 0x0101);

        icsOptSet(params._cap, 0x0280);
        icsOptSet(params._cap, 0x0240);
        icsOptUnSet(params._cap, 0x0220);
        icsOptSet(params._cap, 0x0208);

        // _add_cap is zeroed and rebuilt the same way. In byte 4 only mask 0x01 stays set, because
        // all the other byte 4 calls are clears on a zeroed byte.
        Arrays.fill(params._add_cap, (byte) 0x00);
        icsOptSet(params._add_cap, 0x0080);
        icsOptSet(params._add_cap, 0x0040);
        icsOptSet(params._add_cap, 0x0010);

        icsOptSet(params._add_cap, 0x0280);
        icsOptSet(params._add_cap, 0x0240);
        icsOptSet(params._add_cap, 0x0220);
        icsOptSet(params._add_cap, 0x0210);

        icsOptSet(params._add_cap, 0x0380);
        icsOptUnSet(params._add_cap, 0x0340);
        icsOptSet(params._add_cap, 0x0320);
        icsOptUnSet(params._add_cap, 0x0310);
        icsOptUnSet(params._add_cap, 0x0302);
        icsOptUnSet(params._add_cap, 0x0301);

        icsOptUnSet(params._add_cap, 0x0480);
        icsOptUnSet(params._add_cap, 0x0440);
        icsOptUnSet(params._add_cap, 0x0420);
        icsOptUnSet(params._add_cap, 0x0410);
        icsOptUnSet(params._add_cap, 0x0408);
        icsOptUnSet(params._add_cap, 0x0404);
        icsOptUnSet(params._add_cap, 0x0402);
        icsOptSet(params._add_cap, 0x0401);

        params._pos_entry = (byte) 0x05;
        // merchant category code

        System.arraycopy(new byte[]{}, 0, params._acq_id, 0, 6);
        System.arraycopy(new byte[]{}, 0, params._mer_category_code, 0, 2);
        // Exactly 15 bytes are copied. emvSetMerchantId later compares the same 15-byte window to
        // decide whether a rewrite is needed.
        byte[] merchantID = "123456789012345".getBytes();
        System.arraycopy(merchantID, 0, params._merchant_id, 0, 15);
        // transaction curr code
        System.arraycopy(new byte[]{}, 0, params._trans_curr_code, 0, 2);
        params._trans_curr_exp = (byte) 0x02;
        System.arraycopy(new byte[]{}, 0, params._trans_ref_curr_code, 0, 2);
        params._trans_ref_curr_exp = (byte) 0x02;
        System.arraycopy(new byte[]{}, 0, params._term_country_code, 0, 2);
        // 终端序列号
        System.arraycopy("".getBytes(), 0, params._ifd_serial_num, 0, 8);
        // Eight bytes are copied, the same width that emvSetTerminalId compares and replaces.
        byte[] terminalID = "12345678".getBytes();
        System.arraycopy(terminalID, 0, params._terminal_id, 0, 8);

        params._fallback_posentry = (byte) 0x80;
        // Cleared so that no limit is marked as present. setAID builds this field per AID as a
        // bitmask from the optional limit tags.
        params._limit_exist = 0x00;
        System.arraycopy(new byte[]{}, 0, params._ec_limit, 0, 6);
        System.arraycopy(new byte[]{}, 0, params._cl_limit, 0, 6);
        System.arraycopy(new byte[]{}, 0, params._cl_offline_limit, 0, 6);
        System.arraycopy(new byte[]{}, 0, params._cvm_limit, 0, 6);
        // _trans_prop is zeroed and then has only masks 0x04 and 0x02 of byte 0, 0x40 of byte 2
        // and 0x80 of byte 3 set. The other calls clear bits that are already clear.
        Arrays.fill(params._trans_prop, (byte) 0x00);
        icsOptUnSet(params._trans_prop, 0x0080);
        icsOptUnSet(params._trans_prop, 0x0040);
        icsOptUnSet(params._trans_prop, 0x0020);
        icsOptUnSet(params._trans_prop, 0x0010);
        icsOptUnSet(params._trans_prop, 0x0008);
        icsOptSet(params._trans_prop, 0x0004);
        icsOptSet(params._trans_prop, 0x0002);
        icsOptUnSet(params._trans_prop, 0x0180);
        icsOptSet(params._trans_prop, 0x0240);
        icsOptSet(params._trans_prop, 0x0380);

        params._status_check = 0x00;
        params.ZeroAmountAllow =0x01;
        params._aid_len = (byte) 0x10;
        System.arraycopy(new byte[]{}, 0, params._threshold_value, 0, 4);
        System.arraycopy(new byte[]{}, 0, params._app_ver, 0, 2);
        System.arraycopy(new byte[]{}, 0, params._default_ddol, 0, 11);
        params._default_ddol_len = (byte) 0x0b;
        System.arraycopy(new byte[]{}, 0, params._default_tdol, 0, 3);
        params._default_tdol_len = (byte) 0x03;
        System.arraycopy(new byte[]{}, 0, params.DefaultUdol, 0, 3);
        params.DefaultUdolLen = 3;
        System.arraycopy(new byte[]{}, 0, params.MagAppVer, 0, 2);
        System.arraycopy(new byte[]{}, 0, params.PwConfig, 0, 2);
        System.arraycopy(new byte[]{}, 0, params.KernelId, 0, 8);
        // (0x01<<3) & 0xFF evaluates to 0x08.
        params.CapNoCvm = (byte)((0x01<<3) & 0xFF);
        params._app_sel_indicator = (byte)0x01 ;
        // 1<<6 | 1<<4 evaluates to 0x40 | 0x10 = 0x50.
        params.KernelConfig = (byte) (1<<6 | 1<<4);

        // The modified record is written back with code 64. A failure is only logged, and both
        // syncs below still run.
        int iRet = emvcore.jniSDKEPOperAID(params, 64);
        if (iRet != 0) {
            LoggerUtils.e("failed to init trmnl params!" + iRet);

        }

        // Both sync results are ignored. Type 0 is the AID file and type 1 is the CAPK file,
        // matching SyncAIDFile and SyncCAPKFile.
        SyncAIDFile();
        SyncCAPKFile();
    }

    /**
     * 初始化EMV环境，这个必须要调用一次，最好初始化系统时调用
     *
     * @param emvHandler EMVHandler
     * @param pathConfig 存放config等文件的目录
     * @param openDebug  是否打开EMV调试模式
     */
    public void initEmvEnv(EmvUiListener emvHandler, String pathConfig, boolean openDebug) {
        // Ensures that pathConfig is a directory before handing it to both kernels. A plain file
        // at that path is deleted and replaced by a directory. mkdir creates no parent
        // directories, and none of these results are checked.
        LoggerUtils.d("profilePath:" + pathConfig);
        File dir = new File(pathConfig);
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdir();
            }
        }
        try {
            // Debug mode is applied before either kernel is initialized.
            setOpenEmvDebug(openDebug);
            // This is the only assignment of emvOperator. getPinBlock, getKsn, powerOn and the
            // getPan methods dereference it, so they need this call to have reached this line
            // first.
            emvOperator = new EmvCoreOperator(emvHandler);
            // The contact kernel and the entry point are both initialized with the same directory
            // and the same callback operator.
            emvcore.jniemvInitialize(pathConfig, emvOperator);
            emvcore.jniSDKEntryPointInitialize(pathConfig, emvOperator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立AID列表
     */
    public void buildAIDList() {
        // Builds both the contact AID list and the entry-point AID list. Each native result is
        // only logged, so a failure goes unnoticed by the caller.
        LoggerUtils.d("");
        LoggerUtils.d("" + emvcore.jniemvbuildAidList());

        LoggerUtils.d("111 jniSDKEntryPointBuildAIDList return: " + emvcore.jniSDKEntryPointBuildAIDList());
        LoggerUtils.d("111 buildAIDList->end");
    }

    /**
     * When true, the entry-point suspend calls, the getters and setters, the pack methods and
     * emvGetErrorCode use the jniRpc variants. sdkClssGetResult and setRpc set it, and startEmv
     * clears it.
     */
    private boolean isRpc = false;
    /**
     * Chooses between the entry-point data calls (jniSDKEP*) and the contact-kernel calls
     * (jniemv*) in setEmvData, getEmvData, getEmvDataStr and FetchData. sdkEntryPointProcess sets
     * it and startEmv clears it.
     */
    private boolean isEntrypoint = false;

    /**
     * Sets isEntrypoint before running, so that tag reads and writes after a contactless
     * transaction go to entry-point data. The native return code is passed back unchanged.
     */
    public int sdkEntryPointProcess(ep_opt epOpt, rf_transdata transData) {
        isEntrypoint = true;
        int ret;
        if (isRpc) {
            LoggerUtils.d("111 jnirpcSDKEntryPointProcess->start");
            ret = emvcore.jniRpcSDKEntryPointProcess(epOpt, transData);
            LoggerUtils.d("" + ret);
        } else {
            LoggerUtils.d("111 jniSDKEntryPointProcess->start");
            ret = emvcore.jniSDKEntryPointProcess(epOpt, transData);
            LoggerUtils.d("111 jniSDKEntryPointProcess->ret:" + ret);
        }
        return ret;
    }

    /**
     * Unlike the matching suspend method, this call does not branch on isRpc and changes neither
     * flag.
     */
    public int sdkPayPassProcess(ep_opt epOpt, rf_transdata transData) {
        LoggerUtils.d("111 jniSDKPayPassProcess->start");
        int ret = emvcore.jniSDKPayPassProcess(epOpt, transData);
        LoggerUtils.d("111 jniSDKPayPassProcess->ret:" + ret);
        return ret;
    }

    public int sdkPayWaveProcess(ep_opt epOpt, rf_transdata transData) {
        LoggerUtils.d("111 jniSDKPayWaveProcess->start");
        int ret = emvcore.jniSDKPayWaveProcess(epOpt, transData);
        LoggerUtils.d("111 jniSDKPayWaveProcess->ret:" + ret);
        return ret;
    }

    public int sdkQpbocProcess(ep_opt epOpt, rf_transdata transData) {
        LoggerUtils.d("111 jniSDKQpbocProcess->start");
        int ret = emvcore.jniSDKQpbocProcess(epOpt, transData);
        LoggerUtils.d("" + ret);
        return ret;
    }

    public int sdkExpressProcess(ep_opt epOpt, rf_transdata transData) {
        LoggerUtils.d("111 jniSDKExpressPayProcess->start");
        int ret = emvcore.jniSDKExpressPayProcess(epOpt, transData);
        LoggerUtils.d("111 jniSDKExpressPayProcess->ret:" + ret);
        return ret;
    }

    public int sdkDiscoverProcess(ep_opt epOpt, rf_transdata transData) {
        LoggerUtils.d("111 jniSDKDiscoverPayProcess->start");
        int ret = emvcore.jniSDKDiscoverPayProcess(epOpt, transData);
        LoggerUtils.d("111 jniSDKDiscoverPayProcess->ret:" + ret);
        return ret;
    }

    /**
     * Always asks the non-RPC entry point for its error code, whatever isRpc holds;
     * emvGetErrorCode is the method that follows isRpc.
     */
    public int sdkGetCtlessErrorCode() {
        return emvcore.jniSDKEPErrorCode();
    }

    /**
     * Passes an empty emvparam with operation code 128 and reports success only when the native
     * result is 0.
     */
    public boolean clearAllAID() {
        emvparam params = new emvparam();
        int iRet = emvcore.jniSDKEPOperAID(params, 128);
        if (iRet != 0) {
            LoggerUtils.d("failed to clear aids!" + iRet);
        }
        return iRet == 0;
    }

    /**
     * Uses jniSDKEPOperCAPK with code 32 on an empty capk. The result is true only for a native 0.
     */
    public boolean clearAllCAPK() {
        capk capkParams = new capk();
        int iRet = emvcore.jniSDKEPOperCAPK(capkParams, 32);
        if (iRet != 0) {
            LoggerUtils.d("failed to clear capks!" + iRet);
        }
        return iRet == 0;
    }

    /**
     * Parses a hex TLV string and merges it into the stored record for its AID, falling back to
     * the terminal record when code 16 fails. It then writes the result with code 2. Tag 9F06
     * missing throws an exception. Any other mandatory tag missing returns false before anything
     * is written. Tags 9F7B, DF19, DF20 and DF21 are optional. Values longer than their field are
     * clamped with Math.min.
     */
    public boolean setAID(String aidTlv, boolean isAddEc) throws Exception {
        emvparam params = new emvparam();
        EmvTLV[] tlvlist = TLVUtils.getTLVList(BytesUtils.hexToBytes(aidTlv));
        byte[] val = TLVUtils.getValueFromTLVlist(0x9F06, tlvlist);

        if (val == null) {
            throw new Exception("aid should not be null!");
        }
        // Unlike the later copies, this one is not clamped, so the AID must fit in params._aid.
        System.arraycopy(val, 0, params._aid, 0, val.length);
        params._aid_len = (byte) val.length;

        //之前已存在AID时，先获取该AID的功能，然后修改和增加功能
        int rc = emvcore.jniSDKEPOperAID(params, 16);
        //当前已经支持该AID了，修改功能；否则增加功能
        if (0 != rc) {
            // If code 16 finds nothing for this AID, code 32 fills params instead, as the fallback
            // base. A failure here aborts with false.
            rc = emvcore.jniSDKEPOperAID(params, 32);
            if (0 != rc) {
                LoggerUtils.e("failed to read trmnl config!" + rc);
                return false;
            } else {
                LoggerUtils.d("111 jniemvOperAID params._status:" + params._status);
                LoggerUtils.d("111 jniemvOperAID params._ec_indicator:" + params._ec_indicator);
            }
        }

        // The AID and its length are written again after the native calls, so the AID from the TLV
        // wins over whatever those calls left in params.
        System.arraycopy(val, 0, params._aid, 0, val.length);
        params._aid_len = (byte) val.length;


        // terminal application version
        val = TLVUtils.getValueFromTLVlist(0x9f08, tlvlist);
        // Tag 9F08 is preferred, and 9F09 is accepted in its place. If both are absent, setAID
        // returns false.
        if (val == null) {
            LoggerUtils.d("");
            val = TLVUtils.getValueFromTLVlist(0x9f09, tlvlist);
            if (val == null) {
                LoggerUtils.d("");
                return false;
            }
        }
        // A shorter value overwrites only the leading bytes, so the rest of _app_ver keeps what
        // the native read put there. The TAC, floor limit and threshold copies below follow the
        // same rule.
        System.arraycopy(val, 0, params._app_ver, 0, Math.min(val.length, params._app_ver.length));


        // TAC default
        val = TLVUtils.getValueFromTLVlist(0xdf11, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        System.arraycopy(val, 0, params._tac_default, 0, Math.min(val.length, params._tac_default.length));

        // TAC online
        val = TLVUtils.getValueFromTLVlist(0xdf12, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        System.arraycopy(val, 0, params._tac_online, 0, Math.min(val.length, params._tac_online.length));

        // TAC denial
        val = TLVUtils.getValueFromTLVlist(0xdf13, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        System.arraycopy(val, 0, params._tac_denial, 0, Math.min(val.length, params._tac_denial.length));

        //floor limit
        val = TLVUtils.getValueFromTLVlist(0x9f1b, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        System.arraycopy(val, 0, params._floorlimit, 0, Math.min(val.length, params._floorlimit.length));

        // _threshold_value
        val = TLVUtils.getValueFromTLVlist(0xdf15, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        System.arraycopy(val, 0, params._threshold_value, 0, Math.min(val.length, params._threshold_value.length));

        // _max_target_percent
        val = TLVUtils.getValueFromTLVlist(0xdf16, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        // Only the first byte of DF16 is converted, so any further bytes are ignored. DF17 below
        // is handled the same way.
        params._max_target_percent = (byte) BytesUtils.bcdToInt(val[0]);


        // _target_percent
        val = TLVUtils.getValueFromTLVlist(0xdf17, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        params._target_percent = (byte) BytesUtils.bcdToInt(val[0]);

        // default DDOL
        val = TLVUtils.getValueFromTLVlist(0xdf14, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        // The length is clamped to the buffer and stored as a signed byte. The & 0xff on the next
        // line turns lengths from 128 to 255 back into positive counts, for example byte -128
        // becomes 128.
        params._default_ddol_len = (byte) Math.min(val.length, params._default_ddol.length);
        System.arraycopy(val, 0, params._default_ddol, 0, params._default_ddol_len & 0xff);

        // peekTypeByAid fills KernelId[0], adjusts _cap byte 1 and returns the status. It has to
        // run before the DF18 step, so that DF18's choice for mask 0x40 of _cap[1] overrides the
        // value peekTypeByAid set. It also has to run before the _ec_indicator decision, which
        // depends on _status.
        params._status = peekTypeByAid(params._aid, params._cap, params.KernelId);


        // 电子现金交易标志
       val = TLVUtils.getValueFromTLVlist(0xdf18, tlvlist);
       if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        // Only the first byte of DF18 counts. Any nonzero value sets mask 0x40 in _cap[1], and
        // 0x00 clears it.
        if (val[0] != (byte) 0x00) {
            icsOptSet(params._cap, 0x0140);
        } else {
            icsOptUnSet(params._cap, 0x0140);
        }

        // 应用选择指示符
        val = TLVUtils.getValueFromTLVlist(0xdf01, tlvlist);
        if (val == null) {
            LoggerUtils.d("");
            return false;
        }
        if (val[0] == (byte) 0x00) {
            params._app_sel_indicator = (byte)0x01;
        } else {
            params._app_sel_indicator = (byte)0x01;
        }
        // Rebuilt as a bitmask from the optional limit tags: 0x01 for 9F7B, 0x02 for DF20, 0x04
        // for DF19 and 0x08 for DF21. For example, only DF19 and DF21 present gives 0x0C. A tag
        // with an empty value copies nothing and sets no bit.
        params._limit_exist= 0x00;
        val = TLVUtils.getValueFromTLVlist(0x9f7b, tlvlist);
        if (val != null) {
            System.arraycopy(val, 0, params._ec_limit, 0, Math.min(val.length, params._ec_limit.length));
            if (val.length>0){
                params._limit_exist |=0x01<<0;
            }
            LoggerUtils.d("");
        }
        //TAG 0xDF19
        val = TLVUtils.getValueFromTLVlist(0xdf19, tlvlist);
        if (val != null) {
            System.arraycopy(val, 0, params._cl_offline_limit, 0, Math.min(val.length, params._cl_offline_limit.length));
            if (val.length>0){
                params._limit_exist |=0x01<<2;
            }
        }

        //TAG 0xDF20
        val = TLVUtils.getValueFromTLVlist(0xdf20, tlvlist);
        if (val != null) {
            System.arraycopy(val, 0, params._cl_limit, 0, Math.min(val.length, params._cl_limit.length));
            if (val.length>0){
                params._limit_exist |=0x01<<1;
            }
        }

        //TAG 0xDF21
        val = TLVUtils.getValueFromTLVlist(0xdf21, tlvlist);
        if (val != null) {
            System.arraycopy(val, 0, params._cvm_limit, 0, Math.min(val.length, params._cvm_limit.length));
            if (val.length>0){
                params._limit_exist |=0x01<<3;
            }
        }

        LoggerUtils.d("params._status:" + params._status);
        // The EC indicator can only be 1 when the status is 0x02 and the caller passed isAddEc.
        // peekTypeByAid returns 0x02 only from its last matched branch and from the unknown-RID
        // default.
        if (params._status != (byte) 0x02) {
            params._ec_indicator = 00;
        } else {
            if (isAddEc) {
                params._ec_indicator = 01;
            } else {
                params._ec_indicator = 00;
            }
        }

        LoggerUtils.d("params._ec_indicator:" + params._ec_indicator);
        // The merged record is written with code 2. This is the only success path, and it does not
        // sync the AID file; the caller has to call SyncAIDFile separately.
        int iRet = emvcore.jniSDKEPOperAID(params, 2);
        return iRet == 0;
    }

    /**
     * Writes a caller-built record as given, with no TLV parsing, no capability adjustment and no
     * file sync.
     */
    public boolean setAID(emvparam params) {
        int iRet = emvcore.jniSDKEPOperAID(params, 2);
        return iRet == 0;
    }

    /**
     * Same as synKernalFile(0). A failure is logged and returned as false.
     */
    public boolean SyncAIDFile() {
        int iRet = emvcore.jniSyncRpcFiles(0);
        if (iRet != 0) {
            LoggerUtils.d("failed to SyncAIDFile!" + iRet);
        }
        return iRet == 0;
    }

    /**
     * Builds a capk from a hex TLV string and writes it with code 2. The tags 9F06, 9F22, DF05,
     * DF06, DF07, DF02, DF04 and DF03 are all required. The first missing one logs its tag and
     * returns false before any write.
     */
    public boolean setCAPK(String tlv) {
        capk param = new capk();
        EmvTLV[] list = TLVUtils.getTLVList(BytesUtils.hexToBytes(tlv));
        byte[] val = TLVUtils.getValueFromTLVlist(0x9f06, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0x9F06");
            return false;
        }
        System.arraycopy(val, 0, param._rid, 0, Math.min(val.length, param._rid.length));

        val = TLVUtils.getValueFromTLVlist(0x9f22, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0x9F22");
            return false;
        }
        // Only the first byte of 9F22 is kept as the index. DF06 and DF07 below are handled the
        // same way.
        param._index = val[0];

        val = TLVUtils.getValueFromTLVlist(0xdf05, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF05");
            return false;
        }
        // DF05 is accepted in three lengths. Eight bytes are taken as text and passed to
        // hexStringToBytes, and the first 4 resulting bytes are kept. Four bytes are copied raw.
        // Three bytes get 0x20 prepended, so 30 12 31 becomes 20 30 12 31. Any other length
        // returns false.
        if (val.length == 8) {
            String dateExp = new String(val);
            LoggerUtils.d("setCAPK Date:" + dateExp);
            byte[] hexDate = BytesUtils.hexStringToBytes(dateExp);
            System.arraycopy(hexDate, 0, param._expired_date, 0, 4);
        } else if (val.length == 4) {
            System.arraycopy(val, 0, param._expired_date, 0, 4);
        } else if (val.length == 3) {
            param._expired_date[0] = 0x20;
            System.arraycopy(val, 0, param._expired_date, 1, 3);
        } else {
            LoggerUtils.d("setCAPK  else fail 0xDF05");
            return false;
        }

        val = TLVUtils.getValueFromTLVlist(0xdf06, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF06");
            return false;
        }
        param._hash_algorithm = val[0];

        val = TLVUtils.getValueFromTLVlist(0xdf07, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF07");
            return false;
        }
        param._pk_algorithm = val[0];

        val = TLVUtils.getValueFromTLVlist(0xdf02, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF02");
            return false;
        }
        // The modulus length is clamped to pk_modulus and masked back with & 0xff. A modulus of
        // 248 bytes is stored as byte -8 and copied as 248.
        param.pk_mod_len = (byte) Math.min(val.length, param.pk_modulus.length);
        System.arraycopy(val, 0, param.pk_modulus, 0, param.pk_mod_len & 0xff);

        val = TLVUtils.getValueFromTLVlist(0xdf04, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF04");
            return false;
        }
        System.arraycopy(val, 0, param.pk_exponent, 0, Math.min(param.pk_exponent.length, val.length));

        // 单字节指数右对齐
        if(val.length == 1){
            // The single byte moves from index 0 to index 2. With a zero-filled field, 03 00 00
            // becomes 00 00 03; byte 1 is left as it was.
            param.pk_exponent[2]=param.pk_exponent[0];
            param.pk_exponent[0]=00;
        }
        val = TLVUtils.getValueFromTLVlist(0xdf03, list);
        if (val == null) {
            LoggerUtils.d("setCAPK fail 0xDF03");
            return false;
        }
        System.arraycopy(val, 0, param._hashvalue, 0, Math.min(param._hashvalue.length,val.length));
        // Marks the key as enabled before the write. The method returns true only when the native
        // write returns 0.
        param._disable = (byte) 0x00;
        int iRet = emvcore.jniSDKEPOperCAPK(param, 2);
        if (iRet != 0) {
            LoggerUtils.d("failed to setCAPK:" + iRet);
            return false;
        }
        return iRet == 0;
    }

    /**
     * Writes a caller-built capk as it stands, with code 2. Nothing is validated and nothing is
     * synced.
     */
    public boolean setCAPK(capk param) {
        int iRet = emvcore.jniSDKEPOperCAPK(param, 2);
        if (iRet != 0) {
            LoggerUtils.d("failed to setCAPK:" + iRet);
            return false;
        }
        return true;
    }

    /**
     * Same as synKernalFile(1). The log line carries only the return code.
     */
    public boolean SyncCAPKFile() {
        int iRet = emvcore.jniSyncRpcFiles(0x01);
        if (iRet != 0) {
            LoggerUtils.d("" + iRet);
        }
        return iRet == 0;
    }

    // offset的高字节为字节下标，低字节为位掩码
    public static void icsOptSet(byte[] ics, int offset) {
        // For example, offset 0x0401 gives byte index 4 and mask 0x01. A mask may hold several
        // bits, so 0x0103 sets two bits in byte 1. A null array or an index outside the array
        // makes the call do nothing, with no error.
        int icsByteIndex = offset >> 8;
        byte icsBitOffset = (byte) (offset & 0xff);
        if (ics == null) {
            return;
        }

        if (icsByteIndex < 0 || icsByteIndex >= ics.length) {
            return;
        }

        // OR-ing keeps every other bit of the byte intact.
        ics[icsByteIndex] = (byte) (0xff & (icsBitOffset | ics[icsByteIndex]));
    }

    /**
     * Shares icsOptSet's decoding and its silent no-op on null or out-of-range input.
     */
    public static void icsOptUnSet(byte[] ics, int offset) {
        int icsByteIndex = offset >> 8;
        byte icsBitOffset = (byte) (offset & 0xff);
        if (ics == null) {
            return;
        }

        if (icsByteIndex < 0 || icsByteIndex >= ics.length) {
            return;
        }

        // AND with the inverted mask clears only the mask bits. For example, byte 0xFF with offset
        // 0x0140 becomes 0xBF.
        ics[icsByteIndex] = (byte) (0xff & ((~icsBitOffset) & ics[icsByteIndex]));
    }

    // 内部方法，根据AID设置内核ID和终端性能，返回AID的交易类型
    private byte peekTypeByAid(byte[] aid, byte[] tc, byte[] kernelID) {
        // Compares the first 5 bytes of the AID against each list entry in turn, and the first
        // match wins. Every branch writes kernelID[0] and changes tc (the caller's _cap array) in
        // place; the other bytes of kernelID are left untouched. Return values: 0x04, 0x08, 0x10,
        // 0x20 for the fourth branch (which keeps the default), 0x81, and 0x02 for the last branch
        // and the fallback.
        byte ret = 0x20;
        if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            kernelID[0] = (byte) 0x03;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptSet(tc, 0x0101);
            ret = 0x04;
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            kernelID[0] = (byte) 0x02;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptUnSet(tc, 0x0101);
            ret = 0x08;
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)){
			ret = 0x10;
			kernelID[0] = (byte) 0x05;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptUnSet(tc, 0x0101);

        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)){
            kernelID[0] = (byte) 0x04;
            icsOptSet(tc, 0x0180);
            icsOptUnSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptSet(tc, 0x0110);
            icsOptUnSet(tc, 0x0108);
            icsOptUnSet(tc, 0x0101);

        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)){
            kernelID[0] = (byte) 0x20;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptUnSet(tc, 0x0101);
			ret = (byte)0x81;
        }
        else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)){
			ret = 0x02;
			kernelID[0] = (byte) 0x07;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptUnSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptSet(tc, 0x0101);

        }
        else {
            // An unrecognised RID is logged and gets the same kernel ID, capability bits and
            // return value as the last matched branch.
            LoggerUtils.v("111 Unknown Rid:" + BytesUtils.bytesToHex(aid, 5));
            kernelID[0] = (byte) 0x07;
            icsOptSet(tc, 0x0180);
            icsOptSet(tc, 0x0140);
            icsOptSet(tc, 0x0120);
            icsOptUnSet(tc, 0x0110);
            icsOptSet(tc, 0x0108);
            icsOptSet(tc, 0x0101);
            ret = (byte) 0x02;
        }
        LoggerUtils.d("111 kernelID:" + BytesUtils.bytesToHex(kernelID,8));
        return ret;
    }

    /**
     * 打包55域
     *
     * @param hasArqc 是否需要arqc
     * @return 返回打包后的数据
     */
    public String packField55(boolean hasArqc) {
        // Twenty-two tags are always requested, and 9F26 is added only when hasArqc is false; the
        // 30-slot array leaves spare room. The fetch writes into a 9 KiB buffer. When isRpc is
        // false this uses jniemvFetchData, whatever isEntrypoint holds.
        int[] tagList = new int[30];
        tagList[0] = 0x9F27;
        tagList[1] = 0x9F10;
        tagList[2] = 0x9F37;
        tagList[3] = 0x9F36;
        tagList[4] = 0x95;
        tagList[5] = 0x9A;
        tagList[6] = 0x9C;
        tagList[7] = 0x9F02;
        tagList[8] = 0x5F2A;
        tagList[9] = 0x82;
        tagList[10] = 0x9F1A;
        tagList[11] = 0x9F03;
        tagList[12] = 0x9F33;
        tagList[13] = 0x9F34;
        tagList[14] = 0x9F35;
        tagList[15] = 0x9F1E;
        tagList[16] = 0x84;
		
			tagList[17] = 0x9F09;
        
		tagList[18] = 0x9F41;
        tagList[19] = 0x9F63;
        tagList[20] = 0x9F6E;
        tagList[21] = 0x9F53;
        int iTagNum = 22;
        // For example, hasArqc = false requests 23 tags, and true requests 22.
        if (!hasArqc) {
            tagList[22] = 0x9F26;
            iTagNum = 23;
        }
        byte[] temp = new byte[9 * 1024];
        int len;
        if (isRpc == true) {
            len = emvcore.jniRpcSDKEPFetchData(tagList, iTagNum, temp, temp.length);
        } else {

            len = emvcore.jniemvFetchData(tagList, iTagNum, temp, temp.length);


        }
        // A failed or empty fetch yields an empty string, not null as getEmvData gives.
        if (len <= 0) {
            return "";
        }

        byte[] field55Data = new byte[len];
        System.arraycopy(temp, 0, field55Data, 0, len);
        return BytesUtils.bytesToHex(field55Data);
    }

    /**
     * 打包撤销或取消中的55域
     *
     * @return 返回打包后的数据
     */
    public String packReversalField55(boolean isOffline) {
        // Requests 95, 9F1E and 9F10, then 9F36 only when isOffline, and DF31 last. That is 4 tags
        // online and 5 offline.
        int[] tagList = new int[30];
        tagList[0] = 0x95;
        tagList[1] = 0x9F1E;
        tagList[2] = 0x9F10;
        int iTagNum = 3;
        if (isOffline) {
            tagList[3] = 0x9F36;
            iTagNum = 4;
        }
        // The DF31 slot is taken from the running count, so DF31 always lands directly after the
        // last tag placed so far.
        tagList[iTagNum] = 0xDF31;
        iTagNum = iTagNum + 1;
        byte[] temp = new byte[9 * 1024];
        int len;
        if (isRpc == true) {
            len = emvcore.jniRpcSDKEPFetchData(tagList, iTagNum, temp, temp.length);
        } else {
            len = emvcore.jniemvFetchData(tagList, iTagNum, temp, temp.length);
        }

        if (len <= 0) {
            return "";
        }

        byte[] field55Data = new byte[len];
        System.arraycopy(temp, 0, field55Data, 0, len);
        return BytesUtils.bytesToHex(field55Data);
    }

    /**
     * 打包二次授权-脚本执行结果中的55域
     *
     * @return 返回打包后的数据
     */
    public String packScriptField55() {
        // Always requests the same 11 tags. The buffer handling and the empty-string result on
        // failure match packField55.
        int[] tagList = new int[15];
        tagList[0] = 0x9F33;
        tagList[1] = 0x9F37;
        tagList[2] = 0x95;
        tagList[3] = 0x9F1E;
        tagList[4] = 0x9F10;
        tagList[5] = 0x9F26;
        tagList[6] = 0x9F36;
        tagList[7] = 0x82;
        tagList[8] = 0xDF31;
        tagList[9] = 0x9F1A;
        tagList[10] = 0x9A;
        int iTagNum = 11;
        byte[] temp = new byte[9 * 1024];
        int len;
        if (isRpc == true) {
            len = emvcore.jniRpcSDKEPFetchData(tagList, iTagNum, temp, temp.length);
        } else {
            len = emvcore.jniemvFetchData(tagList, iTagNum, temp, temp.length);
        }
        if (len <= 0) {
            return "";
        }
        byte[] field55Data = new byte[len];
        System.arraycopy(temp, 0, field55Data, 0, len);
        return BytesUtils.bytesToHex(field55Data);
    }

    /**
     * 获取ARQC
     *
     * @return 返回ARQC
     */
    public String getArqc() {
        // Reads 9F26 through getEmvData, so the source follows isEntrypoint and isRpc. The value
        // is then wrapped again as a 9F26 TLV and returned as hex.
        byte[] arqc = getEmvData(0x9F26);

        TLVUtils.PackTLV packER = TLVUtils.newPackTLV();
        packER.append(0x9F26, arqc);
        return BytesUtils.bytesToHex(packER.pack());
    }

    /**
     * 向内核设置TLV格式的emv参数
     *
     * @param tag 标签
     * @param val 值
     */
    public void setEmvData(int tag, byte[] val) {
        // The target kernel is chosen by isEntrypoint first and then by isRpc. val must not be
        // null, because its length is read. Native return values are dropped.
        if(isEntrypoint){
            if (isRpc) {
                LoggerUtils.d("111 jniRpcSDKEPSetData");
                emvcore.jniRpcSDKEPSetData(tag, val, val.length);
                LoggerUtils.d("111 jniRpcSDKEPSetData end");
            } else {
                LoggerUtils.d("111 jniSDKEPSetData");
                emvcore.jniSDKEPSetData(tag, val, val.length);
                LoggerUtils.d("111 jniSDKEPSetData end");
            }
        }else {
            LoggerUtils.d("111 setEmvData");
            emvcore.jniemvsetdata(tag, val, val.length);
            LoggerUtils.d("111 setEmvData end");
        }
    }

    /**
     * Always writes to the non-RPC entry point, ignoring both flags.
     */
    public void setEntryEmvTag(int tag, byte[] val){
        LoggerUtils.d("111 jniSDKEPSetData");
        emvcore.jniSDKEPSetData(tag, val, val.length);
        LoggerUtils.d("111 jniSDKEPSetData end");
    }

    /**
     * 设置sdk EMV内核中tag为标签的非标准TLV数据
     * @param tag 标签
     * @param val  数据
     */
    public void setEmvNLData(int tag, byte[] val) {
        // Always goes to the contact kernel's tag-writing call, whatever the flags hold. The
        // native result is dropped.
        emvcore.jniemvWriteNLTagData(tag, val, val.length);
    }

    /**
     * 从内核获取emv参数
     *
     * @param tag 标签
     * @return 值
     */
    public byte[] getEmvData(int tag) {
        // Reads into a fixed 256-byte buffer, so longer values cannot come back whole. A length of
        // zero or less returns null. Otherwise an array of exactly len bytes is returned.
        byte[] result = new byte[256];
        int len ;
        if(isEntrypoint == true){
            if (isRpc == true) {
                LoggerUtils.d("111 jniRpcSDKEPGetData");
                len = emvcore.jniRpcSDKEPGetData(tag, result, result.length);
                LoggerUtils.d("111 jniRpcSDKEPGetData end");
            } else {
                LoggerUtils.d("111 jniSDKEPGetData");
                len = emvcore.jniSDKEPGetData(tag, result, result.length);
                LoggerUtils.d("111 jniSDKEPGetData tag[" + Integer.toHexString(tag) + "]");
                if (len > 0) {
                    LoggerUtils.d("111 jniSDKEPGetData data[" + BytesUtils.bytesToHex(result,len) + "]");
                } else {
                    LoggerUtils.d("111 jniSDKEPGetData data null");
                }
                LoggerUtils.d("111 jniSDKEPGetData end");
            }
        }else {
            LoggerUtils.d("111 getEmvData");
            len = emvcore.jniemvgetdata(tag, result, result.length);
            try {
                LoggerUtils.d("111 getEmvData data["
                        +  BytesUtils.bytesToHex(result,len) + "]");
            } catch (Exception e) {
                // 长度无效时不输出数据
            }
            LoggerUtils.d("111 getEmvData end");
        }

        if (len <= 0) {
            return null;
        }

        byte[] realRet = new byte[len];
        System.arraycopy(result, 0, realRet, 0, len);
        return realRet;
    }

    /**
     * 从内核获取emv参数，返回值不是byte数组而是String类型
     *
     * @param tag 标签
     * @return 值的字符串
     */
    public String getEmvDataStr(int tag) {
        // Uses the same routing and null rule as getEmvData, but returns the first len bytes as a
        // hex string. The getPan and getTrack methods rely on this form.
        byte[] result = new byte[256];
        int len;
        if(isEntrypoint == true){
            if (isRpc == true) {
                LoggerUtils.d("111 jniRpcSDKEPGetData");
                len = emvcore.jniRpcSDKEPGetData(tag, result, result.length);
            } else {
                LoggerUtils.d("111 jniSDKEPGetData");
                len = emvcore.jniSDKEPGetData(tag, result, result.length);
            }
        }else {
            LoggerUtils.d("");
            len = emvcore.jniemvgetdata(tag, result, result.length);
        }
        if (len <= 0) {
            return null;
        }

        return BytesUtils.bytesToHex(result, len);
    }


    /**
     * Uses the same routing as getEmvData, with caller-owned buffers, and returns the native
     * result unchanged. Unlike the pack methods, this one honours isEntrypoint.
     */
    public int FetchData(int[] inData, int length, byte[] outData, int size){
        int ret;
        if(isEntrypoint){
            if (isRpc) {
                ret = emvcore.jniRpcSDKEPFetchData(inData,length, outData, size);
            } else {
                ret = emvcore.jniSDKEPFetchData(inData, length, outData, size);
            }
        }else {
            ret = emvcore.jniemvFetchData(inData, length, outData, size);
        }
        return ret;
    }

    /**
     * 获取EMV操作类，可以操作密码等安全相关功能
     *
     * @return emv操作类
     */
    public EmvCoreOperator getEmvOperator() {
        // Returns null until initEmvEnv has created the operator.
        return emvOperator;
    }

    /**
     * 核心类EMVCoreOperator
     */
    private EmvCoreOperator emvOperator;


    public int startEmv(emv_opt opt) {
        emvparam params = new emvparam();
        // This read only logs its return code. The filled params are discarded.
        int uRet = emvcore.jniSDKEPOperAID(params, 32);
        LoggerUtils.d("" + uRet);


        // Clearing both flags sends every later get, set, fetch and error-code call to the contact
        // kernel.
        isRpc = false;
        isEntrypoint = false;
        LoggerUtils.d("111 startEmv");
        int iRet = emvcore.jniemvStart(opt);
        LoggerUtils.d("" + iRet);
        return iRet;
    }

    public int emvSuspend(int iResult) {
        LoggerUtils.d("111 emvSuspend");
        // Hands the caller's result back to the contact kernel so that it continues, and returns
        // the kernel's code.
        return emvcore.jniemvSuspend(iResult);
    }

    public int emvGetErrorCode() {
        if(isRpc){
            // The native call runs twice, once for the log and once for the return. The value
            // returned comes from the second call.
            LoggerUtils.d("111 emvcore.jniRpcSDKEPErrorCode():" + emvcore.jniRpcSDKEPErrorCode());
            return emvcore.jniRpcSDKEPErrorCode();
        }else {
            LoggerUtils.d("111 emvcore.jniemvErrorCode():" + emvcore.jniemvErrorCode());
            return emvcore.jniemvErrorCode();
        }
    }

    /**
     * 获取接触式EMV内核数据
     *
     * @param uTagNum 标签数量
     * @param tagList 标签列表
     * @param datalen 数据长度
     */
    public int emvICCGetDataByTagName(int uTagNum, byte[] tagList, int[] datalen) {
        // Always queries the contact kernel, whatever the flags; getIccData is the method that
        // uses the RPC entry point.
        int ret = emvcore.jniemvICCGetDataByTagName(uTagNum, tagList, datalen);
        LoggerUtils.d("" + ret + " count:" + uTagNum + " len:" + datalen);
        return ret;
    }

    final int[] customerTagList = new int[]{
    };

    /**
     * 获取所有aid
     *
     * @return aid列表
     */
    public List<emvparam> getAIDList() {
        // The count is read once, and indices 0 to count-1 are fetched. The result of each
        // jniGetAID is ignored, so every slot is added whatever happened. A count of zero or less
        // returns an empty list.
        List<emvparam> list = new ArrayList<>();
        int iCount = emvcore.jniGetAIDCount();
        for (int i = 0; i < iCount; i++) {
            emvparam params = new emvparam();
            emvcore.jniGetAID(i, params);
            list.add(params);
        }
        return list;
    }

    /**
     * 获取所有公钥
     *
     * @return 公钥列表
     */
    public List<capk> getCAPKList() {
        // Follows the same pattern as getAIDList, for public keys.
        List<capk> list = new ArrayList<>();
        int iCount = emvcore.jniGetCAPKCount();
        for (int i = 0; i < iCount; i++) {
            capk param = new capk();
            emvcore.jniGetCAPK(i, param);
            list.add(param);
        }
        return list;
    }

    /**
     * Overrides the routing for every later call that branches on isRpc, until startEmv or
     * sdkClssGetResult changes it.
     */
    public void setRpc(boolean rpc) {
        isRpc = rpc;
    }

    /**
     * Reads the terminal record and rewrites it only when the first 8 bytes differ, syncing the
     * AID file after the write. An unchanged ID returns true without writing. Any characters past
     * the eighth are ignored, so "ABCDEFGH12" stores "ABCDEFGH".
     */
    public boolean emvSetTerminalId(String terminalId) {
        emvparam params = new emvparam();
        LoggerUtils.d("" + terminalId + "]");
        int rc = emvcore.jniSDKEPOperAID(params, 32);
        if (rc != 0) {
            LoggerUtils.d("");
            return false;
        }
        // The length check runs only after the record read, and it counts characters while the
        // copy counts bytes.
        if (terminalId.length() < 8) {
            return false;
        }
        if (!BytesUtils.compareBytes(BytesUtils.getBytes(terminalId), params._terminal_id, 8)) {
            LoggerUtils.d("222 emvSetTerminalId->开始更新");
            System.arraycopy(BytesUtils.getBytes(terminalId), 0, params._terminal_id, 0, 8);
            rc = emvcore.jniSDKEPOperAID(params, 64);
            if (rc != 0) {
                LoggerUtils.d("");
                return false;
            }

            SyncAIDFile();
        }

        return true;
    }

    /**
     * Mirrors emvSetTerminalId with a 15-byte window, matching the 15 bytes that initEmvParams
     * stores.
     */
    public boolean emvSetMerchantId(String merchantId) {
        emvparam params = new emvparam();
        LoggerUtils.d("" + merchantId + "]");
        int rc = emvcore.jniSDKEPOperAID(params, 32);
        if (rc != 0) {
            LoggerUtils.d("");
            return false;
        }
        if (merchantId.length() < 15) {
            return false;
        }
        if (!BytesUtils.compareBytes(BytesUtils.getBytes(merchantId), params._merchant_id, 15)) {
            LoggerUtils.d("222 emvSetMerchantId->开始更新");
            System.arraycopy(BytesUtils.getBytes(merchantId), 0, params._merchant_id, 0, 15);
            rc = emvcore.jniSDKEPOperAID(params, 64);
            if (rc != 0) {
                LoggerUtils.d("");
                return false;
            }

            SyncAIDFile();
        }

        return true;
    }

    /**
     * 强制更新终端参数
     *
     * @param merchantName 终端名字
     * @return 是否成功
     */
    public boolean emvSetMerchantName(String merchantName) {
        // Unlike the ID setters, this always writes and syncs, even when the name has not changed.
        emvparam params = new emvparam();
        LoggerUtils.d("" + merchantName + "]");
        int rc = emvcore.jniSDKEPOperAID(params, 32);
        if (rc != 0) {
            LoggerUtils.d("");
            return false;
        }

        byte[] tempByte = BytesUtils.getBytes(merchantName);
        LoggerUtils.d("222 emvSetMerchantName->开始更新");
        Arrays.fill(params._merchant_name, (byte) 0);
        // The field is zeroed first, then at most 20 bytes are copied. A 25-byte name is cut to
        // 20, and a 12-byte name leaves 8 zero bytes after it.
        System.arraycopy(tempByte, 0, params._merchant_name, 0, tempByte.length < 21 ? tempByte.length : 20);
        rc = emvcore.jniSDKEPOperAID(params, 64);
        if (rc != 0) {
            LoggerUtils.d("");
            return false;
        }
        SyncAIDFile();
        return true;
    }

    /**
     * The record is written only when the indicator changes. No SyncAIDFile follows, unlike the ID
     * and name setters.
     */
    public boolean emvSetSupportEc(boolean supportEc) {
        emvparam params = new emvparam();
        LoggerUtils.d("dd emvSetSupportEc->设置是否支持电子现金:" + supportEc);
        int rc = emvcore.jniSDKEPOperAID(params, 32);
        if (rc != 0) {
            LoggerUtils.d("");
            return false;
        }

        byte ecIndicator = (byte) (supportEc ? 1 : 0);
        if (params._ec_indicator != ecIndicator) {
            params._ec_indicator = ecIndicator;

            rc = emvcore.jniSDKEPOperAID(params, 64);
            if (rc != 0) {
                LoggerUtils.d("");
                return false;
            }
        }

        return true;
    }

    protected void emvSet9CTransType(byte transType) {
        LoggerUtils.d("" + BytesUtils.byteToHex(transType) + "]");
        // Passes the byte directly to the contact kernel's 9C setter.
        emvcore.jniemvset9CTransType(transType);
    }

    public void clearEmvLog(Context context) {
        LoggerUtils.d("" + context.getFilesDir() + File.separator + "" + File.separator + "");
        File emvLogFile = new File(context.getFilesDir() + File.separator +
                "" + File.separator + "");
        // The result of the delete is ignored, and the kernel's transaction log is cleared
        // afterwards regardless.
        emvLogFile.delete();
        LoggerUtils.d("111 jniRpcDeleteEmvTransLog->");
        emvcore.jniDeleteEmvTransLog();
        LoggerUtils.d("111 jniRpcDeleteEmvTransLog->end");
    }

    public void setOpenEmvDebug(boolean isOpenEmvDebug) {
        LoggerUtils.d("111 isOpenEmvDebug:" + isOpenEmvDebug);
        // Debug level 3 when enabled, 0 when disabled. initEmvEnv calls this before either kernel
        // is initialized.
        if (isOpenEmvDebug) {
            LoggerUtils.d("");
            emvcore.jniemvSetDebugMode(3);
        } else {
            LoggerUtils.d("");
            emvcore.jniemvSetDebugMode(0);
        }
    }

    public int sdkClssPreProcess(ep_opt opt, rf_transdata data) {
        LoggerUtils.d("111 jniRpcClssPreProcess->start");
        // Always uses the RPC pre-process call and leaves isRpc unchanged.
        int ret = emvcore.jniRpcClssPreProcess(opt, data);
        LoggerUtils.d("" + ret);
        return ret;
    }

    public int sdkClssGetResult(ep_opt opt, rf_transdata data) {
        // Switching to RPC here makes the later suspend, get/set, pack and error-code calls use
        // the jniRpc variants. This lasts until startEmv or setRpc(false).
        isRpc = true;
        LoggerUtils.d("111 jniRpcClssGetResult->start");
        int ret = emvcore.jniRpcClssGetResult(opt, data);
        LoggerUtils.d("111 jniRpcClssGetResult->ret:" + ret);
        return ret;
    }

    public int sdkEntryPointSuspend(int iResult) {
        // Resumes whichever entry point isRpc points to. The kernel-specific suspend methods below
        // follow the same rule.
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKEntryPointSuspend->start");
            int ret = emvcore.jniRpcSDKEntryPointSuspend(iResult);
            LoggerUtils.d("111 jniRpcSDKEntryPointSuspend->ret:" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKEntryPointSuspend->start");
            int ret = emvcore.jniSDKEntryPointSuspend(iResult);
            LoggerUtils.d("111 jniSDKEntryPointSuspend->ret:" + ret);
            return ret;
        }
    }

    public int sdkPayPassSuspend(int iResult) {
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKPayPassSuspend->start");
            int ret = emvcore.jniRpcSDKPayPassSuspend(iResult);
            LoggerUtils.d("111 jniRpcSDKPayPassSuspend->ret:" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKPayPassSuspend->start");
            int ret = emvcore.jniSDKPayPassSuspend(iResult);
            LoggerUtils.d("111 jniSDKPayPassSuspend->ret:" + ret);
            return ret;
        }
    }

    public int sdkPayWaveSuspend(int iResult) {
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKPayWaveSuspend->start");
            int ret = emvcore.jniRpcSDKPayWaveSuspend(iResult);
            LoggerUtils.d("111 jniRpcSDKPayWaveSuspend->ret:" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKPayWaveSuspend->start");
            int ret = emvcore.jniSDKPayWaveSuspend(iResult);
            LoggerUtils.d("111 jniSDKPayWaveSuspend->ret:" + ret);
            return ret;
        }
    }

    public int sdkQpbocSuspend(int iResult) {
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKQpbocSuspend->start");
            int ret = emvcore.jniRpcSDKQpbocSuspend(iResult);
            LoggerUtils.d("" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKQpbocSuspend->start");
            int ret = emvcore.jniSDKQpbocSuspend(iResult);
            LoggerUtils.d("" + ret);
            return ret;
        }
    }

    public int sdkExpressSuspend(int iResult) {
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKExpressPaySuspend->start");
            int ret = emvcore.jniRpcSDKExpressPaySuspend(iResult);
            LoggerUtils.d("111 jniRpcSDKExpressPaySuspend->ret:" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKExpressPaySuspend->start");
            int ret = emvcore.jniSDKExpressPaySuspend(iResult);
            LoggerUtils.d("111 jniSDKExpressPaySuspend->ret:" + ret);
            return ret;
        }
    }

    public int sdkDiscoverSuspend(int iResult) {
        if (isRpc) {
            LoggerUtils.d("111 jniRpcSDKDiscoverPaySuspend->start");
            int ret = emvcore.jniRpcSDKDiscoverPaySuspend(iResult);
            LoggerUtils.d("111 jniRpcSDKDiscoverPaySuspend->ret:" + ret);
            return ret;
        } else {
            LoggerUtils.d("111 jniSDKDiscoverPaySuspend->start");
            int ret = emvcore.jniSDKDiscoverPaySuspend(iResult);
            LoggerUtils.d("111 jniSDKDiscoverPaySuspend->ret:" + ret);
            return ret;
        }
    }

    public String getEntryPointVersion() {
        // Each version getter returns its native string directly, with no flag checks.
        return emvcore.jniSDKEPGetVersion();
    }

    public String getPayPassVersion() {
        return emvcore.jniSDKPPGetVersion();
    }

    public String getPayWaveVersion() {
        // The flag is only logged here; the version call does not branch on it.
        LoggerUtils.i("isRpc:" + isRpc);
        return emvcore.jniSDKPWGetVersion();
    }

    public String getQpbocVersion() {
        return emvcore.jniSDKQpbocGetVersion();
    }

    public String getExpressVersion() {
        return emvcore.jniSDKXPGetVersion();
    }

    public String getDiscoverVersion() {
        return emvcore.jniSDKDPGetVersion();
    }

    public String getPureVersion() {
        return emvcore.jniSDKPEGetVersion();
    }

    public String getJCBVersion() {
        return emvcore.jniSDKJCBGetVersion();
    }

    public int getIccData(int uTagNum, byte[] tagList, int[] datalen) {
        LoggerUtils.d("111 jniRpcSDKEPICCGetDataByTagName");
        // Always reads through the RPC entry point, whatever isRpc holds.
        int ret = emvcore.jniRpcSDKEPICCGetDataByTagName(uTagNum, tagList, datalen);
        LoggerUtils.d("111 jniRpcSDKEPICCGetDataByTagName,ret=" + ret);
        return ret;
    }

    public String getCLL2Status() {
        LoggerUtils.d("");
        // Always an RPC call. The returned string is passed through after logging.
        String ret = emvcore.jniRpcSDKEPGetCLL2Status();
        LoggerUtils.d("" + ret);
        return ret;
    }

    public void exportEmvDebugLog() {
        LoggerUtils.d("111 jniRpcExportEmvDebugLog->");
        emvcore.jniRpcExportEmvDebugLog();
        LoggerUtils.d("111 jniRpcExportEmvDebugLog->end");
    }

    public String getPinBlock() {
        // Needs initEmvEnv to have run, since emvOperator is dereferenced directly. The PIN, PAN
        // and KSN delegates below share this requirement.
        return emvOperator.getPinBlock();
    }

    public TransConst.StepResult getPinResult() {
        return emvOperator.getPinResult();
    }

    public void resetPinBlock() {
        emvOperator.resetPinBlock();
    }

    public void resetPan() {
        emvOperator.resetPan();
    }

    public byte[] getKsn() {
        return emvOperator.getKsn();
    }

    public String getPanFrom57() {
        // Tag 57 comes back as hex, and everything from the first 'd' or 'D' on is cut off. For
        // example, "0011223344556677D2512" gives "0011223344556677". The result is also stored
        // with emvOperator.setPan.
        String tempTrace = getEmvDataStr(0x57);
        if (StringUtils.isEmpty(tempTrace)) {
            LoggerUtils.e("");
            return null;
        }

        for (int i = 0; i < tempTrace.length(); i++) {
            if (tempTrace.charAt(i) == 'd' || tempTrace.charAt(i) == 'D') {
                tempTrace = tempTrace.substring(0, i);
                break;
            }
        }

        emvOperator.setPan(tempTrace);
        return tempTrace;
    }

    public String getPanFrom5A() {
        // Tag 5A is cut at the first 'f' or 'F' pad nibble, so "001122334455667788F" keeps 18
        // digits. The result is stored as the PAN.
        String tempTrace = getEmvDataStr(0x5A);
        if (StringUtils.isEmpty(tempTrace)) {
            LoggerUtils.e("");
            return null;
        }
        for (int i = 0; i < tempTrace.length(); i++) {
            if (tempTrace.charAt(i) == 'f' || tempTrace.charAt(i) == 'F') {
                tempTrace = tempTrace.substring(0, i);
                break;
            }
        }

        emvOperator.setPan(tempTrace);
        return tempTrace;
    }

    public String getTrackFrom57() {
        // When tag 57 is absent, the eleven-zero string is used and stored as the PAN.
        String track = getEmvDataStr(0x57);
        LoggerUtils.d("888 Get Track");
        if (track == null || track.length() <= 0) {
            track = "00000000000";
        } else {
            // A PAN has at most 19 digits.
            track = track.substring(0, Math.min(track.length(), 19));
        }

        if (StringUtils.isEmpty(track)) {
            LoggerUtils.e("");
            return null;
        }

        for (int i = 0; i < track.length(); i++) {
            if (track.charAt(i) == 'd' || track.charAt(i) == 'D') {
                track = track.substring(0, i);

                break;
            }
        }

        emvOperator.setPan(track);
        return track;
    }

    public boolean synKernalFile(int uType) {
        LoggerUtils.d("111 SynKernalFile,type:" + uType);

        // The type is passed straight through. SyncAIDFile uses 0 and SyncCAPKFile uses 1.
        int iRet = emvcore.jniSyncRpcFiles(uType);
        if (iRet != 0) {
            LoggerUtils.e("111 failed to SynKernalFile!" + iRet);
        }
        return iRet == 0;

    }

    public int powerOn(){
        // Delegates power-up to the operator with a null argument, and needs initEmvEnv to have
        // run first.
        return emvOperator.emv_icc_powerup(null);
    }

    public boolean setCTLSCustomerTagList() {
        // Sends customerTagList to the non-RPC entry point and returns true only when the native
        // result is 0.
        int iRet = emvcore.jniSDKEPSetCustomerTagList(customerTagList,customerTagList.length);
        if (iRet != 0) {
            LoggerUtils.e("111 failed to jniSDKEPSetCustomerTagList!" + iRet);
        }
        return iRet == 0;

    }

    public boolean setCTCustomerTagList() {
        // Sends the same list to the contact kernel. The failure log reuses the entry-point call's
        // name.
        int iRet = emvcore.jniemvsetcustomertaglist(customerTagList,customerTagList.length);
        if (iRet != 0) {
            LoggerUtils.e("111 failed to jniSDKEPSetCustomerTagList!" + iRet);
        }
        return iRet == 0;

    }
}
