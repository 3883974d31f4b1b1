/*
 * Parses one fixed-width AID table record into an EmvParam that is handed to EmvModule, along with
 * contactless TAC and capability arrays kept on the record. The record is held as the raw string
 * cmdIn. Each CommandField constant gives a start offset and a width in characters. setEmv_param
 * reads the contact fields first. It reads a contactless section only when the length prefix is at
 * least 314, and a final capability section only when it is at least 340. The kernel chosen from
 * the contactless mode field decides which kernel-specific values are written, and only cmdIn is
 * serialized, so deserialization repeats the same parse.
 */
package br.com.dranomex.bc.tables;

import android.util.Log;

import br.com.dranomex.bc.CommandField;
import br.com.dranomex.bc.EmvParam;

import com.newland.emv.jni.type.emvparam;
import com.newland.pos.sdk.emv.EmvModule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class TableAID extends TableRecord {
	private static final long serialVersionUID = 2806421913585360625L;

	/**
	 * Offsets and widths count characters of cmdIn. The three-character length here gates the
	 * later sections: T1_CTLSTACONL spans 304 to 314, so the contactless TACs need a length of at
	 * least 314.
	 */
	static CommandField TAB_LEN = new CommandField(0, 3);
	static CommandField TAB_ID = new CommandField(3, 1);
	static CommandField TAB_ACQ = new CommandField(4, 2);
	static CommandField TAB_RECIDX = new CommandField(6, 2);
	static CommandField T1_AIDLEN = new CommandField(8, 2);
	static CommandField T1_AID = new CommandField(10, 32);
	static CommandField T1_APPTYPE = new CommandField(42, 2);
	static CommandField T1_DEFLABEL = new CommandField(44, 16);
	static CommandField T1_ICCSTD = new CommandField(60, 2);
	static CommandField T1_APPVER1 = new CommandField(62, 4);
	static CommandField T1_APPVER2 = new CommandField(66, 4);
	static CommandField T1_APPVER3 = new CommandField(70, 4);
	static CommandField T1_TRMCNTRY = new CommandField(74, 3);
	static CommandField T1_TRNCURR = new CommandField(77, 3);
	static CommandField T1_TRNCRREXP = new CommandField(80, 1);
	static CommandField T1_MERCHID = new CommandField(81, 15);
	static CommandField T1_MCC = new CommandField(96, 4);
	static CommandField T1_TRMID = new CommandField(100, 8);
	static CommandField T1_TRMCAPAB = new CommandField(108, 6);
	static CommandField T1_ADDTRMCP = new CommandField(114, 10);
	static CommandField T1_TRMTYP = new CommandField(124, 2);
	static CommandField T1_TACDEF = new CommandField(126, 10);
	static CommandField T1_TACDEN = new CommandField(136, 10);
	static CommandField T1_TACONL = new CommandField(146, 10);
	static CommandField T1_FLRLIMIT = new CommandField(156, 8);
	static CommandField T1_TCC = new CommandField(164, 1);
	static CommandField T1_CTLSZEROAM = new CommandField(165, 1);
	static CommandField T1_CTLSMODE = new CommandField(166, 1);
	static CommandField T1_CTLSTRNLIM = new CommandField(167, 8);
	static CommandField T1_CTLSFLRLIM = new CommandField(175, 8);
	static CommandField T1_CTLSCVMLIM = new CommandField(183, 8);
	static CommandField T1_CTLSAPPVER = new CommandField(191, 4);
	static CommandField T1_RUF1 = new CommandField(195 ,1);
	static CommandField T1_TDOLDEF = new CommandField(196, 40);
	/**
	 * Inside this subclass, index and length resolve to this field's own start and width, 236 and
	 * 40, not to TableAID's instance field index. A DDOL of 9F3704 followed by 34 zero characters
	 * is cut to 9F3704 before conversion.
	 */
	static CommandField T1_DDOLDEF = new CommandField(236, 40){
		// DDOL is right-padded with zeros; strip the padding before parsing
		@Override
		public byte[] parseByte(String s) {
			return hexStringToByteArray(s.substring(index, index+length).replaceAll("0+$", ""));
		}
	};
	static CommandField T1_ARCOFFLN = new CommandField(276, 8);
	static CommandField T1_CTLSTACDEF = new CommandField(284, 10);
	static CommandField T1_CTLSTACDEN = new CommandField(294, 10);
	static CommandField T1_CTLSTACONL = new CommandField(304, 10);
	static CommandField T1_CTLSTRMCP = new CommandField(314, 6);
	static CommandField T1_MOBCVM = new CommandField(320, 1);
	static CommandField T1_CTLSADDTC = new CommandField(321, 10);
	static CommandField T1_CTLSMBTLIM = new CommandField(331, 8);
	static CommandField T1_CTLSISSSCR = new CommandField(339, 1);
	/**
	 * Filled by setEmv_param from the record header and the application type field, and copied
	 * unchanged by the copy constructor.
	 */
	int appType;
	int acq;
	int index;
	
	public int getAppType() {
		return appType;
	}

	public int getAcq() {
		return acq;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * setEmv_param compares this same value against 314 and 340 to decide how many sections it
	 * parses.
	 */
	public int getRegisterLen(){
		return TAB_LEN.parseInt(cmdIn);
	}

	public String getMerchantID(){
		return T1_MERCHID.parseStr(cmdIn);
	}
	/**
	 * Copies the parsed state without re-parsing cmdIn and without calling EmvModule.setICS.
	 * emv_param comes from EmvParam's own clone, and each contactless array is cloned into a new
	 * array, so writes to the copy's arrays do not reach the source. tab_aid must already be
	 * parsed, or a null field throws NullPointerException.
	 */
	public TableAID(TableAID tab_aid)
	{
		super(tab_aid.cmdIn);
		this.type = tab_aid.type;
		this.id_rede = tab_aid.id_rede;
		this.acq = tab_aid.acq;
		this.index = tab_aid.index;
		this.appType = tab_aid.appType;
		this.emv_param = tab_aid.emv_param.clone();
		this.ctless_tac_default = tab_aid.ctless_tac_default.clone();
		this.ctless_tac_online = tab_aid.ctless_tac_online.clone();
		this.ctless_tac_denial = tab_aid.ctless_tac_denial.clone();

		this.ctless_cap  = tab_aid.ctless_cap.clone();
		this.ctless_add_cap = tab_aid.ctless_add_cap.clone();

	}

	/**
	 * Parses at once. Any runtime exception from parsing is logged and rethrown, so a malformed
	 * record yields no object.
	 */
	public TableAID(String msgIn) {
		super(msgIn);
		try {
			setEmv_param();
		} catch (Exception e) {
			Log.e("", String.valueOf(e));
			throw e;
		}
	}

	/**
	 * These start as zeroed arrays, but setEmv_param replaces every one of them before its first
	 * early return. Deserialization skips these initializers and relies on that.
	 */
	public byte [] ctless_tac_default = new byte[5];
	public byte [] ctless_tac_online = new byte[5];
	public byte [] ctless_tac_denial = new byte[5];

	public byte [] ctless_cap = new byte[3];
	public byte [] ctless_add_cap = new byte[5];

	/**
	 * Transient because writeObject stores only cmdIn, and readObject rebuilds this object from
	 * it.
	 */
	transient EmvParam emv_param;
	private void setEmv_param(){
		Log.d("TableRec:","AID start ==================");
		// A new EmvParam is passed to EmvModule.setICS before any of its fields are set. The rest
		// of the method fills in that same object.
		EmvModule.setICS(emv_param = new EmvParam());

		emv_param.ExtendAidSupport = 0x0f;
		emv_param._app_sel_indicator = 1;
		// The record type, acquirer and index come from the header, and id_rede is set to the
		// acquirer code.
		type =TAB_ID.parseInt(cmdIn);
		acq = TAB_ACQ.parseInt(cmdIn);
		index = TAB_RECIDX.parseInt(cmdIn);
		id_rede = acq;

		int aid_len = T1_AIDLEN.parseInt(cmdIn);
		emv_param._aid_len = (byte) aid_len;
		// The parsed AID is cut or zero-padded to the declared length, so a length of 7 keeps the
		// first seven bytes.
		emv_param._aid = Arrays.copyOf(T1_AID.parseByte(cmdIn), aid_len);
		Log.d("TableRec:","" + T1_AID.parseStr(cmdIn));
		appType = T1_APPTYPE.parseInt(cmdIn);
		emv_param._app_ver = T1_APPVER1.parseByte(cmdIn);
		Log.d("TableRec:","" +T1_APPVER1.parseStr(cmdIn));
		emv_param._term_country_code = T1_TRMCNTRY.parseByte(cmdIn);
		// The same currency field fills both the reference currency and the transaction currency.
		emv_param._trans_ref_curr_code = T1_TRNCURR.parseByte(cmdIn);
		emv_param._trans_curr_code = T1_TRNCURR.parseByte(cmdIn);
		emv_param._trans_curr_exp = (byte) T1_TRNCRREXP.parseInt(cmdIn);
		emv_param._merchant_id = T1_MERCHID.copyToBytes(cmdIn);

		Log.d("TableRec:","MERCHID " +  T1_MERCHID.parseStr(cmdIn));
		emv_param._mer_category_code = T1_MCC.parseByte(cmdIn);
		emv_param._terminal_id = T1_TRMID.copyToBytes(cmdIn);

		emv_param._cap = T1_TRMCAPAB.parseByte(cmdIn);

		// The ctless capability and TAC arrays are assigned the same array objects as the contact
		// values, not copies. They stay shared with emv_param until the contactless fields below
		// replace them.
		ctless_cap = emv_param._cap;
		Log.d("TableRec:","TRMCAPAB " +  T1_TRMCAPAB.parseStr(cmdIn));
		emv_param._add_cap = T1_ADDTRMCP.parseByte(cmdIn);
		ctless_add_cap = emv_param._add_cap;
		emv_param._type = T1_TRMTYP.parseByte(cmdIn)[0];
		emv_param._tac_default = T1_TACDEF.parseByte(cmdIn);
		emv_param._tac_online = T1_TACONL.parseByte(cmdIn);
		emv_param._tac_denial = T1_TACDEN.parseByte(cmdIn);
		ctless_tac_default = emv_param._tac_default;
		ctless_tac_denial = emv_param._tac_denial;
		ctless_tac_online = emv_param._tac_online;
		emv_param._floorlimit = T1_FLRLIMIT.parseByte(cmdIn);

		// Failures here are only logged. The DDOL, TDOL and contactless steps below still run,
		// keeping whatever was set before the failure.
		try {
			// TransType is the first byte of the one-character field in the platform default
			// charset.
			emv_param.TransType = T1_TCC.parseStr(cmdIn).getBytes()[0];
			emv_param.ZeroAmountAllow = T1_CTLSZEROAM.parseByte(cmdIn)[0];

			// contactless mode selects the kernel
			switch (T1_CTLSMODE.parseStr(cmdIn)){
				case "1":
				case "2":
					emv_param.KernelId[0] = 0x3;
					break;
				case "3":
				case "4":
					emv_param.KernelId[0] = 0x2;
					break;
				case "5":
				case "6":
					emv_param.KernelId[0] = 0x4;
					break;
				case "8":
				case "9":
					emv_param.KernelId[0] = 0x6;
					break;
				// An empty mode maps to kernel 7. Any unlisted value leaves kernel 0, which no
				// later switch handles, so no kernel-specific values are written.
				case "":
					emv_param.KernelId[0] = 0x7;
					break;
				default:
					emv_param.KernelId[0] = 0x0;
			}

			emv_param._cl_limit = T1_CTLSTRNLIM.parseByte(cmdIn,6);
			Log.d("TableRec:", "CTLSTRNLIM. " + T1_CTLSTRNLIM.parseStr(cmdIn));
			emv_param._cl_offline_limit = T1_CTLSFLRLIM.parseByte(cmdIn,6);
			Log.d("TableRec:", "" +T1_CTLSFLRLIM.parseStr(cmdIn));
			emv_param._cvm_limit = T1_CTLSCVMLIM.parseByte(cmdIn,6);

			Log.d("TableRec:","" +T1_CTLSCVMLIM.parseStr(cmdIn));
		}catch (Exception e){
			Log.d("TableAID","ctless error: " + e.getMessage());
		}

		// The DDOL length follows the trimmed array, while the TDOL length is that of the
		// untrimmed parse.
		emv_param._default_ddol = T1_DDOLDEF.parseByte(cmdIn);
		emv_param._default_ddol_len = (byte) emv_param._default_ddol.length;
		emv_param._default_tdol = T1_TDOLDEF.parseByte(cmdIn);
		emv_param._default_tdol_len = (byte) emv_param._default_tdol.length;

		// older records carry no contactless section
		if	(TAB_LEN.parseInt(cmdIn)<314)return;

		// From here the ctless TAC arrays take the contactless TACs, while emv_param keeps the
		// contact TACs set above.
		emv_param.MobileSupportIndicator = 0x01;

		ctless_tac_default= T1_CTLSTACDEF.parseByte(cmdIn);
		ctless_tac_denial = T1_CTLSTACDEN.parseByte(cmdIn);
		ctless_tac_online= T1_CTLSTACONL.parseByte(cmdIn);
		// This first pass derives kernel settings from ctless_cap, which still refers to the
		// contact capability array _cap.
		switch (emv_param.KernelId[0]){
			case 0x2:
				Log.d("TableRec:","PAYPASS");
				emv_param.MagStripeIndicator=0;
				if (Arrays.equals(Arrays.copyOf(emv_param._aid,7),new byte[]{})) {
					emv_param.KernelConfig = (byte) 0xa0;

					emv_param._riskmana_data[0] = 0x4c;
					emv_param._riskmana_data[1] = 0x7a;
					emv_param._riskmana_data[2] = (byte) 0x80;
					emv_param._riskmana_data[3] = 0x0;
					emv_param._riskmana_data[4] = 0x0;
					emv_param._riskmana_data[5] = 0x0;
					emv_param._riskmana_data[6] = 0x0;
					emv_param._riskmana_data[7] = 0x0;
					emv_param._riskmana_data_len = 8;
				}

				if (Arrays.equals(Arrays.copyOf(emv_param._aid,7),new byte[]{})) {

					emv_param._riskmana_data[0] = 0x6c;
					emv_param._riskmana_data[1] = 0x7a;
					emv_param._riskmana_data[2] = (byte) 0x80;
					emv_param._riskmana_data[3] = 0x0;
					emv_param._riskmana_data[4] = 0x0;
					emv_param._riskmana_data[5] = 0x0;
					emv_param._riskmana_data[6] = 0x0;
					emv_param._riskmana_data[7] = 0x0;
					emv_param._riskmana_data_len = 8;

					emv_param.MagStripeCvm = 0x10;
					System.arraycopy(new byte[]{}, 0, emv_param.MagAppVer, 0, 2);
					emv_param.MagStripeIndicator=1;
					emv_param.KernelConfig = (byte)0xb0;

				}

				// Copies bits 0x40, 0x20, 0x10 and 0x08 of the second capability byte into the
				// same bits of _riskmana_data[1], maps bit 0x80 onto 0x02, and keeps the other
				// bits. For example, _cap[1] = 0xC8 sets 0x40, 0x08 and 0x02 and clears 0x20 and
				// 0x10.
				if ((emv_param._cap[1]&0x40)!=0)
					emv_param._riskmana_data[1]|=0x40;
				else
					emv_param._riskmana_data[1]&=0xbf;
				if ((emv_param._cap[1]&0x20)!=0)
					emv_param._riskmana_data[1]|=0x20;
				else
					emv_param._riskmana_data[1] &=0xdf;

				if ((emv_param._cap[1]&0x10)!=0)
					emv_param._riskmana_data[1]|=0x10;
				else
					emv_param._riskmana_data[1] &=0xef;

				if ((emv_param._cap[1]&0x08)!=0)
					emv_param._riskmana_data[1]|=0x08;
				else
					emv_param._riskmana_data[1] &=0xf7;

				if ((emv_param._cap[1]&0x80)!=0)
					emv_param._riskmana_data[1]|= 0x02;
				else
					emv_param._riskmana_data[1] &=0xfd;

				emv_param.CapNoCvm = 0x08;

				emv_param.MagAppVer = T1_CTLSAPPVER.parseByte(cmdIn);
				System.arraycopy(new byte[]{}, 0, emv_param._ec_limit, 0, 6);

				emv_param._trans_prop[0] = (byte) 0x66;
				emv_param._trans_prop[1] = (byte) 0x20;
				emv_param._trans_prop[2] = (byte) 0x40;
				emv_param._trans_prop[3] = (byte) 0;
				emv_param.BalanceReadFlag = 0x0;

				emv_param.MaxNumTornLog = 0x0;
				emv_param.PPTlvLen = (byte)0x23;
				emv_param.PPTlv = new byte[]{};
				emv_param.DefaultUdol = new byte[]{};
				emv_param.DefaultUdolLen = 0x3;
				emv_param._status = (byte) 0x08;
				emv_param._limit_exist =  0x1f;
				break;
			case 0x3:
				Log.d("TableRec:", "PAYWAVE");
				emv_param.PwConfig[0] = 2;
				emv_param.PwConfig[1] = 0x26;
				emv_param.CvmReq = 0x2;
				emv_param.DdaVer = 0x00;
				emv_param.VisaTtqPresent = 1;
				// Byte 0 starts at 0x36, and masking with 0xaf then setting 0x20 leaves 0x26. The
				// checks below then set or clear 0x10, 0x04 and 0x02, so byte 0 ends between 0x20
				// (no bits present) and 0x36 (all present). Byte 2 ends at 0xC0.
				emv_param._trans_prop[0] = 0x36;
				emv_param._trans_prop[1] = 0x60;
				emv_param._trans_prop[2] = 0x40;
				emv_param._trans_prop[3] = 0;
				emv_param._trans_prop[0] &= (byte) 0xaf;
				emv_param._trans_prop[0] |= 0x20;

				if ((this.ctless_cap[0] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x10;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xef;
				}

				if ((this.ctless_cap[1] & 0x40) != 0) {
					emv_param._trans_prop[0] |= 0x04;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfb;
				}

				if ((this.ctless_cap[1] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x2;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfd;
				}

				if ((this.ctless_cap[1] & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}

				emv_param._trans_prop[2] |= 0x80;
				emv_param._trans_prop[2] |= 0x40;

				emv_param._status_check = 0;
				emv_param.DrlStatus = 0;
				emv_param.MagStripeIndicator=0;
				emv_param._status =  0x04;
				emv_param._limit_exist = 0x1f;

				break;
			case 0x4:
				Log.d("TableRec:", "EXPRESSPAY");
				emv_param.KernelId[0] = 4;

				emv_param.KernelConfig = (byte) 0x40;
				emv_param.PwConfig[0] = 5;
				emv_param.PwConfig[1] = (byte) 0x84;
				emv_param.CvmReq = (byte) 0x2;
				emv_param.DdaVer = (byte) 0x00;
				emv_param.VisaTtqPresent = (byte) 0x1;
				emv_param._trans_prop[0] = (byte) 0xd8;
				emv_param._trans_prop[1] = (byte) 0x80;
				emv_param._trans_prop[2] = (byte) 0;
				emv_param._trans_prop[3] = (byte) 0;
				emv_param.MagStripeIndicator = (byte) 0x01;
				emv_param.MagStripeCvm = (byte) 0x01;
				emv_param.MobileSupportIndicator = 1;
				emv_param._status = 0x20;
				emv_param._limit_exist = 0x1f;

				// For this kernel, options 4 and 2 are set or cleared through EmvModule.icsOptSet
				// and icsOptUnSet rather than by masking _trans_prop bytes directly.
				if ((this.ctless_cap[1] & 0x40) != 0) {
					EmvModule.icsOptSet(emv_param._trans_prop, 4);
				} else {
					EmvModule.icsOptUnSet(emv_param._trans_prop, 4);
				}

				if ((this.ctless_cap[1] & 0x20) != 0) {
					EmvModule.icsOptSet(emv_param._trans_prop, 2);
				} else {
					EmvModule.icsOptUnSet(emv_param._trans_prop, 2);
				}

				if ((this.ctless_cap[1] & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}
				emv_param.EXTerminalCap = (byte )0xc0;

				break;
			case 0x6:
				// Uses the same capability mapping as kernel 3 for byte 0 bits 0x04 and 0x02 and
				// byte 1 bit 0x20, on a base of 0x36, 0x00, 0x40 and 0x00. _limit_exist is 0x0e
				// here.
				emv_param.KernelId[0] = 6;
				emv_param._trans_prop[0] = (byte) 0x36;
				emv_param._trans_prop[1] = (byte) 0x00;
				emv_param._trans_prop[2] = (byte) 0x40;
				emv_param._trans_prop[3] = (byte) 0x00;
				emv_param.MagStripeIndicator=0;

				if ((this.ctless_cap[1] & 0x40) != 0) {
					emv_param._trans_prop[0] |= 0x04;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfb;
				}

				if ((this.ctless_cap[1] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x2;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfd;
				}

				if ((this.ctless_cap[1] & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}

				emv_param._status =  (byte)(0x80);
				Log.d("TableRec:", "DISCOVER");
				emv_param._limit_exist = 0x0e;
				break;
			case 0x7:
				emv_param._trans_prop[0] = (byte) 0x36;
				emv_param._trans_prop[1] = (byte) 0x00;
				emv_param._trans_prop[2] = (byte) 0x00;
				emv_param._trans_prop[3] = (byte) 0x80;
				emv_param.MagStripeIndicator=0;

				// Options 32 and 16 are set for every kernel 7 record, while options 4 and 2
				// follow the capability bits.
				EmvModule.icsOptSet(emv_param._trans_prop, 32);

				EmvModule.icsOptSet(emv_param._trans_prop, 16);

				if ((this.ctless_cap[1] & 0x40) != 0) {
					EmvModule.icsOptSet(emv_param._trans_prop, 4);
				} else {
					EmvModule.icsOptUnSet(emv_param._trans_prop, 4);
				}

				if ((this.ctless_cap[1] & 0x20) != 0) {
					EmvModule.icsOptSet(emv_param._trans_prop, 2);
				} else {
					EmvModule.icsOptUnSet(emv_param._trans_prop, 2);
				}

				if ((this.ctless_cap[1] & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}
				emv_param._status =  0x2;
				Log.d("TableRec:","UNION");
				emv_param._limit_exist = 0x0e;
				emv_param.CapNoCvm =0x08;
				break;
		}

		// Records shorter than 340 stop here, because T1_CTLSISSSCR, the last field, ends at
		// offset 340.
		if	(TAB_LEN.parseInt(cmdIn)<340)return;

		// ctless_cap now refers to the parsed contactless capability field instead of _cap, and
		// the switch below re-derives kernel settings from it.
		ctless_cap = T1_CTLSTRMCP.parseByte(cmdIn);
		// Both flags are compared with 1, and any other value counts as off.
		int t1_mobCvm = T1_MOBCVM.parseInt(cmdIn);
		ctless_add_cap = T1_CTLSADDTC.parseByte(cmdIn);
		int t1_ctlsissscr = T1_CTLSISSSCR.parseInt(cmdIn);

		switch (emv_param.KernelId[0]){

			case 0x2:
				// Bits 0x40 and 0x20 of the contactless capabilities go into _riskmana_data[0],
				// whereas the first pass wrote the contact bits into _riskmana_data[1].
				if ((ctless_cap[1] & 0x40) != 0) {
					emv_param._riskmana_data[0] |= 0x40;
				} else {
					emv_param._riskmana_data[0] &= (byte) 0xbf;
				}

				if ((ctless_cap[1] & 0x20) != 0) {
					emv_param._riskmana_data[0] |= 0x20;
				} else {
					emv_param._riskmana_data[0] &= (byte) 0xdf;
				}

				if(t1_mobCvm == 0x01)
				{
					emv_param.KernelConfig = (byte) (emv_param.KernelConfig |  (0x20));
					emv_param._riskmana_data[0] |= 0x04;
				}
				else
				{
					// Clears only bit 0x20 of KernelConfig and leaves its other bits as they were.
					emv_param.KernelConfig = (byte) (emv_param.KernelConfig & ~(0x20));
					emv_param._riskmana_data[0] &=  (byte)0xfb;
				}

				break;
			case 0x3:


				// Byte 0 is recomputed from the contactless capabilities the same way as in the
				// first pass. Byte 1 keeps its value from the contact capabilities. Byte 2 bits
				// 0x80 and 0x40 now follow the issuer-script and mobile CVM flags instead of being
				// forced on.
				emv_param.VisaTtqPresent = 1;

				emv_param._trans_prop[0] &= (byte) 0xaf;
				emv_param._trans_prop[0] |= 0x20;

				if ((ctless_cap[0] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x10;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xef;
			}

				if ((ctless_cap[1] & 0x40) != 0) {
					emv_param._trans_prop[0] |= 0x04;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfb;
				}

				if ((ctless_cap[1] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x2;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfd;
				}


				if (t1_ctlsissscr == 1) {
					emv_param._trans_prop[2] |= 0x80;
				} else
				{
					emv_param._trans_prop[2] &= (byte)0x7f;
				}


				if (t1_mobCvm == 1) {
					emv_param._trans_prop[2] |= 0x40;
				} else {
					emv_param._trans_prop[2] &= (byte)0xbf;
				}
				break;
			case 0x6:
				if ((ctless_cap[1] & 0x40) != 0) {
					emv_param._trans_prop[0] |= 0x04;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfb;
				}

				if ((ctless_cap[1] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x2;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfd;
				}

				if ((ctless_cap[1]  & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}

				// This bit is added to ctless_cap[1] after _trans_prop[1] was already derived from
				// it above, so it changes only the stored ctless_cap.
				if (t1_mobCvm == 1) {
					ctless_cap[1] |= (byte) 0x80;
					emv_param._trans_prop[2] |= 0x40;
				} else {
					emv_param._trans_prop[2] &= (byte) 0xbf;
				}

				break;
			case 0x7:
				if ((ctless_cap[1] & 0x40) != 0) {
					emv_param._trans_prop[0] |= 0x04;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfb;
				}

				if ((ctless_cap[1] & 0x20) != 0) {
					emv_param._trans_prop[0] |= 0x2;
				} else {
					emv_param._trans_prop[0] &= (byte) 0xfd;
				}

				if ((ctless_cap[1]  & (byte) 0x80) != 0) {
					emv_param._trans_prop[1] |= 0x20;
				} else {
					emv_param._trans_prop[1] &= (byte) 0xdf;
				}
				break;
			case 0x4:
				// A mobile CVM flag of 1 forces bit 0x80 into ctless_cap[1], and bit 0x10 is
				// always cleared. Only bit 0x20 then drives option 2.
				if(t1_mobCvm == 0x01)
				{
					ctless_cap[1] |= 0x80;
				}

				ctless_cap[1]&=0xef;
				if ((ctless_cap[1] & 0x20) != 0) {
					EmvModule.icsOptSet(emv_param._trans_prop, 2);
				} else {
					EmvModule.icsOptUnSet(emv_param._trans_prop, 2);
				}
				emv_param.EXTerminalCap = (byte )0xc0;
				break;
		}

		Log.d("TableRec:","");
	}

	/**
	 * Returns the raw record text, the same string that serialization stores.
	 */
	public String toString() {
		return cmdIn;
	}

	/**
	 * Only cmdIn is written, and writeUTF limits it to 65535 encoded bytes.
	 */
	private void writeObject(ObjectOutputStream o) throws IOException {
		o.writeUTF(this.cmdIn);
	}

	/**
	 * There is no defaultReadObject call. The header values, appType, the contactless arrays and
	 * emv_param are all rebuilt by re-parsing, which also calls EmvModule.setICS again.
	 */
	private void readObject(ObjectInputStream i) throws ClassNotFoundException, IOException {
		cmdIn = i.readUTF();
		setEmv_param();
	}

	/**
	 * Returns application version field 1, 2 or 3 as bytes, and any other number returns null.
	 */
	public byte[] getVersion(int ver){
		byte[] retVer = null;
		switch(ver){
			case 1:
				retVer = T1_APPVER1.parseByte(cmdIn);
				break;
			case 2:
				retVer = T1_APPVER2.parseByte(cmdIn);
				break;
			case 3:
				retVer = T1_APPVER3.parseByte(cmdIn);
				break;
		}
		return retVer;
	}

	/**
	 * Returns the object filled by setEmv_param, or cloned by the copy constructor, typed as the
	 * library's emvparam.
	 */
	public emvparam getEmv_param() {
		return emv_param;
	}
}
