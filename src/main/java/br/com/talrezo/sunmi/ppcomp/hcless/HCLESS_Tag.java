/*
 * Reads EMV and proprietary tag values for a contactless transaction from the payment kernel and
 * returns them in the formats the library expects. getEMVTag is the single access path: it fetches
 * a TLV for a kernel number, strips the tag and length bytes, and copies the value into the
 * caller's buffer. getPropTag dispatches derived values to private helpers, all built on
 * getEMVTag: expiry date with a track 2 fallback, track 1 and track 2 data, contactless mode, and
 * a padded application label. Every instance shares one static kernel handle, so the constructor
 * must run before any read.
 */
package br.com.talrezo.sunmi.ppcomp.hcless;

import android.os.RemoteException;

import java.util.Arrays;

import sunmi.paylib.SunmiPayKernel;

public class HCLESS_Tag {

	/**
	 * Static, so each new instance replaces the handle used by every existing instance.
	 */
	private static SunmiPayKernel sdk;

	/**
	 * Several names share one value, for example 0x9F6D, 0x9F6E and 0x9F06, so they cannot appear
	 * together as labels in one switch.
	 */
	final public static int HCCLESTAG_KRNTYPE                     = 0xDF14;
	final public static int HCLESSTAG_AE_TRM_CAPAB                = 0x9F6D;
	final public static int HCLESSTAG_APPVERSION                  = 0x9F6D;
	final public static int HCLESSTAG_AE_ENHANCED_TRM_CAPAB       = 0x9F6E;
	final public static int HCLESSTAG_TRM_ISSAUTHDATA             = 0x91;

	final public static int KRNCFNSUP_ONLYEMV         = 0x80;
	final public static int KRNCFNSUP_ONLYMAGSTRIPE   = 0x40;
	final public static int KRNCFNSUP_ONDEVICECARDHOLDER = 0x20;
	final public static int KRNCFNSUP_RRP              = 0x10;

	final public static int HCLESSTAG_TTQ                         = 0x9F66;

	final public static int HCLESSTAGTAG_MC_USRIFREQDATA          = 0xDF8116;
	final public static int HCLESSTAG_MC_CARD_INPUT_CAPAB         = 0xDF8117;
	final public static int HCLESSTAG_MC_ERR_INDICATION           = 0xDF8115;

	final public static int HCLESSTAG_MC_3RD_PARTYDATA            = 0x9F6E;
	final public static int HCLESSTAG_CARD_PROC_REQ               = 0x9F71;

	final public static int HCLESSTAG_SUPAMOUNTZERO              = 0xDF13;
	protected final static int HCLESSTAG_EXPDATE                     = 0x5F24;
	final public static int HCLESSTAG_CVMLIM                      = 0xDF8126;
	final public static int HCLESSTAG_CVMREQ                      = 0xDF8118;

	final public static int HCLESSTAG_TRNLIM                    = 0xDF8124;
	final public static int HCLESSTAG_TRNLIM_MOB                    = 0xDF8125;
	final public static int HCLESSTAG_NOCVMREQ                  = 0xDF8119;
	final public static int HCLESSTAG_ONLRES                    = 0xDF8E02;
	final public static int HCLESSTAG_FLRLIM                        = 0xDF8123;
	final public static int HCLESSTAG_SECOND_TAP                    = 0xDFD1;

	protected final static int HCLESSTAG_PROP_AE_TRK1                = 0xDF8173;
	protected final static int HCLESSTAG_PROP_AE_TRK2                = 0xDF8174;
	protected final static int HCLESSTAG_PROP_DPAS_CTLSMODE          = 0x9F7D;
	protected final static int HCLESSTAG_PROP_MC_CTLSMODE            = 0xDF8178;
	protected final static int HCLESSTAG_PROP_SWAB                   = 0xDF817F;
	final public static int HCLESSTAG_TACDEF                      = 0xDF8120;
	final public static int HCLESSTAG_TACDEN                      = 0xDF8121;
	final public static int HCLESSTAG_TACONL                      = 0xDF8122;
	final public static int HCLESSTAG_JCB_CVSTATUS                    = 0x9F50;

	final public static int HCLESSTAG_VS_CTQ                            = 0x9F6C;
	final public static int HCLESSTAG_VS_FFI                            = 0x9F6E;
	final public static int HCLESSTAG_AE_TRM_TRN_CAPAB                = 0x9F70;

	final public static int HCLESSTAG_KRNCONFIG                    = 0xDF811B;

	protected final static int HCLESSTAG_TRK2                        = 0x57;

	final public static int HCLESSTAG_MC_SEC_CAPAB                = 0xDF811F;
	final public static int HCLESSTAG_MC_OUTCOME_PS               = 0xDF8129;

	protected final static int HTAG_ACQUIRERID                  = 0x9F01;
	protected final static int HTAG_ADDTRMCAP                   = 0x9F40;
	protected final static int HTAG_AID_TERM                    = 0x9F06;
	protected final static int HTAG_AIP                         = 0x0082;
	protected final static int HTAG_AMOUNTOTH_N                 = 0x9F03;
	protected final static int HTAG_AMOUNT_BIN                  = 0x0081;
	protected final static int HTAG_AMOUNT_N                    = 0x9F02;
	protected final static int HTAG_APPLABEL                    = 0x0050;
	protected final static int HTAG_APPPREFNAME                 = 0x9F12;
	protected final static int HTAG_ARC                         = 0x008A;
	protected final static int HTAG_AUTHCODE                    = 0x0089;
	protected final static int HTAG_CAPK                        = 0x1F01;
	protected final static int HTAG_CAPKIDX                     = 0x008F;
	protected final static int HTAG_CAPPVERNUM                  = 0x9F08;
	protected final static int HTAG_CRYPTOINFO                  = 0x9F27;
	protected final static int HTAG_CVMRESULTS                  = 0x9F34;
	protected final static int HTAG_DDOLDEF                     = 0x1F02;
	protected final static int HTAG_DFNAME                      = 0x0084;
	protected final static int HTAG_EXCEPFILE                   = 0x1F97;
	protected final static int HTAG_FLOORLIMIT                  = 0x9F1B;
	protected final static int HTAG_ISSAUTHDATA                 = 0x0091;
	protected final static int HTAG_ISSCODETBLIDX               = 0x9F11;
	protected final static int HTAG_ISSSCRPT1                   = 0x0071;
	protected final static int HTAG_ISSSCRPT2                   = 0x0072;
	protected final static int HTAG_LABEL_EXT                   = 0x1F0C;
	protected final static int HTAG_MAXTPBRS                    = 0x1F05;
	protected final static int HTAG_MECH_ONLINE                 = 0x1F99;
	protected final static int HTAG_MERCHCATCODE                = 0x9F15;
	protected final static int HTAG_MERCHID                     = 0x9F16;
	protected final static int HTAG_NAME_LOCATION               = 0x9F4E;
	protected final static int HTAG_NO_RISKMAN                  = 0x1F98;
	protected final static int HTAG_PDOL                        = 0x9F38;
	protected final static int HTAG_PINTRYCOUNTER               = 0x9F17;
	protected final static int HTAG_SCRIPTRES                   = 0x9F5B;
	protected final static int HTAG_TACDEF                      = 0x1F07;
	protected final static int HTAG_TACDEN                      = 0x1F08;
	protected final static int HTAG_TACONL                      = 0x1F09;
	protected final static int HTAG_TAPPVERNUM                  = 0x9F09;
	protected final static int HTAG_TCC                         = 0x9F53;
	protected final static int HTAG_TDOLDEF                     = 0x1F03;
	protected final static int HTAG_TERMCAPAB                   = 0x9F33;
	protected final static int HTAG_TPBRS                       = 0x1F06;
	protected final static int HTAG_TRK1                        = 0x0056;
	protected final static int HTAG_TRMCOUNTRY                  = 0x9F1A;
	protected final static int HTAG_TRMID                       = 0x9F1C;
	protected final static int HTAG_TRMRISKMGTDAT               = 0x9F1D;
	protected final static int HTAG_TRMTYPE                     = 0x9F35;
	protected final static int HTAG_TRM_AID                     = 0x9F06;
	protected final static int HTAG_TRNCURRCODE                 = 0x5F2A;
	protected final static int HTAG_TRNCURREXP                  = 0x5F36;
	protected final static int HTAG_TRNDATE                     = 0x009A;
	protected final static int HTAG_TRNSEQCOUNT                 = 0x9F41;
	protected final static int HTAG_TRNTIME                     = 0x9F21;
	protected final static int HTAG_TRNTYPE                     = 0x009C;
	protected final static int HTAG_TVBRS                       = 0x1F0A;

	protected HCLESS_Tag(SunmiPayKernel sdk)
	{
		// Writes the shared static field through the instance reference, so the most recent
		// construction wins.
		this.sdk = sdk;
	}

	/**
	 * Returns the value length (0 or more) with the bytes copied to o_pbValue from index 0, or -86
	 * when the tag is refused, missing, too short or does not fit. The kernel's result is treated
	 * as the full TLV length, and the tag and length bytes are subtracted from it.
	 */
	protected int getEMVTag( int i_iTag, byte[] o_pbValue, int i_iKernel )
	{
		int iRet = 0;
		byte dataValue[] = new byte[300];
		// %02X gives the tag as hex digits, so 0x57 becomes "57" (one byte) and 0x5F24 becomes
		// "5F24" (two bytes); half the string length is the tag's byte count.
		String tag1 = String.format("%02X", i_iTag);
		int tagLen = tag1.length();
		int retLen = 0;

		int offset = 0;


		// On kernel 1, track 1 is refused when checkTrack1 reports the card's contactless mode
		// flag.
		if (i_iTag == HTAG_TRK1 && i_iKernel == 1)
		{
			boolean isValid = checkTrack1();
			if (!isValid)
			{
				return -86;
			}
		}

		// If the remote call throws, iRet stays 0, which makes retLen negative and the method
		// return -86 below.
		try
		{
			iRet = sdk.mEMVOptV2.getTlv(i_iKernel, tag1, dataValue);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}


		// Example: tag "5F24" gives offset 2; if the kernel returns 6, retLen is 4, which passes
		// the check below.
		offset = tagLen / 2;
		retLen = iRet - offset;

		if(retLen < 2)
			return -86;

		// skip the tag and the length byte (plus one more when the long length form is used)
		offset += 1;

		// A set high bit on the first length byte means one extra length byte follows, so the
		// value starts one byte later. Continuing the example, length byte 0x03 has no high bit,
		// the value starts at index 3 and 3 bytes are copied.
		if((dataValue[offset - 1] & 0x80) > 0)
			offset += 1;

		retLen = iRet - offset;
		// Guards both the 300-byte scratch buffer and the caller's buffer before copying.
		if (retLen < 0 || offset + retLen > dataValue.length || retLen > o_pbValue.length)
			return -86;

		System.arraycopy(dataValue, offset, o_pbValue, 0, retLen);

		return (retLen);
	}


	/**
	 * Returns the helper's length, or -86 for any tag without a handler. Tag 0x57 is matched
	 * through HCLESSTAG_TRK2, and tag 0x56 through HTAG_TRK1.
	 */
	protected int getPropTag( int i_iTag, byte[] o_pbValue, int i_iKernel )
	{
		int iRet = 0;
		switch (i_iTag)
		{
		case HCLESSTAG_EXPDATE:
			iRet = getExpDate(o_pbValue, i_iKernel);
			break;
		case HCCLESTAG_KRNTYPE:
			iRet = getCtlsMode(i_iKernel, o_pbValue);
			break;
		case HTAG_TRK1:
			iRet = getTrk1Magstripe(o_pbValue, i_iKernel);
			break;
		case HCLESSTAG_TRK2:
			iRet = getTrk2Magstripe(o_pbValue, i_iKernel);
			break;
		case HTAG_LABEL_EXT:
			iRet = getLabelExt(i_iKernel, o_pbValue);
			break;
		default:
			iRet = -86;
			break;
		}
		return (iRet);
	}

	/**
	 * Reads a packed BCD byte as decimal: 0x25 gives 2*10+5 = 25.
	 */
	private static int bcdToDec( byte i_bValue )
	{
		return ((i_bValue / 0x10) * 10 + (i_bValue % 0x10));
	}
	/**
	 * Expects YY and MM in bytes 0 and 1 and writes the month's last day into byte 2 as BCD. For
	 * example, 41 is 0x29, 29 days for February in a leap year, and 0x24 0x02 gives 2024, which is
	 * divisible by 4 and not by 100, so 0x29. Years are always taken as 2000 plus YY.
	 */
	private static void CalcDiaVencto( byte[] i_pbDatVen )
	{
		switch (bcdToDec(i_pbDatVen[1]))
		{
		case 2:
			if (((bcdToDec(i_pbDatVen[0]) + 2000) % 400 == 0) ||
					((bcdToDec(i_pbDatVen[0]) + 2000) % 4 == 0) && (((bcdToDec(i_pbDatVen[0]) + 2000) % 100 != 0)))
			{
				i_pbDatVen[2] = 41;
			}
			else
			{
				i_pbDatVen[2] = 40;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			i_pbDatVen[2] = 48;
			break;
		default:
			i_pbDatVen[2] = 49;
			break;
		}
	}

	/**
	 * Returns the tag 5F24 value length when the kernel has it. Otherwise, on kernel 2 only, the
	 * YYMM is taken from track 2 and a day byte is added, giving length 3. Returns -86 when
	 * neither source yields data.
	 */
	private int getExpDate(byte[] o_pbValue, int kernel)
	{
		int 	o_iDatVen = 0;
		byte[] 	dataTrk2 	= new byte[300];
		int lenTrk2 = getEMVTag(HCLESSTAG_EXPDATE,  o_pbValue,kernel );

		// A direct 5F24 hit is returned exactly as read, without CalcDiaVencto.
		if (lenTrk2 < 1)
		{
			if (kernel == 2)
			{
				lenTrk2 = getEMVTag(HCLESSTAG_TRK2,  dataTrk2, kernel);
				if (lenTrk2 >= 1)
				{
					int lenData = lenTrk2;
					lenTrk2 = 0;
					// look for the field separator and take the YYMM that follows it
					for (int i = 0; i + 2 < lenData; i++)
					{
						// The low-nibble test runs first: a byte whose low nibble is the separator
						// is followed by YY and MM in the next two whole bytes.
						if ((dataTrk2[i] & 0x0D) == 0x0D)
						{
							o_pbValue[0] = dataTrk2[i + 1];
							o_pbValue[1] = dataTrk2[i + 1 + 1];
							lenTrk2 = 3;
							break;
						}
						// The separator is in the high nibble, so the date nibbles straddle bytes.
						// Example: 0xD2 0x40 0x21 gives o_pbValue 0x24 0x02, that is YYMM 2402.
						// The loop bound i + 2 < lenData keeps i + 2 inside the data.
						if ((dataTrk2[i] & 0xD0) == 0xD0)
						{
							o_pbValue[0] = (byte)((dataTrk2[i] & 0x0F) << 4);
							o_pbValue[0] |= (byte)((dataTrk2[i + 1] & 0xF0) >> 4);
							o_pbValue[1] = (byte)((dataTrk2[i + 1] & 0x0F) << 4);
							o_pbValue[1] |= (byte)((dataTrk2[i + 2] & 0xF0) >> 4);
							lenTrk2 = 3;
							break;
						}
					}
					if (lenTrk2 > 0)
					{
						// Runs only when a separator was found. If none is, lenTrk2 stays 0 and
						// the method returns -86.
						CalcDiaVencto(o_pbValue);
					}
				}
			}
		}

		if (lenTrk2 >= 1)
		{
			o_iDatVen = lenTrk2;
		}
		else
		{
			o_iDatVen = -86;
		}

		return (o_iDatVen);
	}

	/**
	 * Handles only kernel 7; every other kernel gets -86. The raw value holds track 2 as hex
	 * characters, and it is returned packed, two characters per byte.
	 */
	private int getTrk2Magstripe(byte[] o_pbValue, int kernel)
	{
		int lenTrk2 = 0;

		if (kernel == 7) // aexp cl
		{
			byte[] trk2 = new byte[100];
			String 	trk2_aux 	= "";
			lenTrk2 = this.getEMVTag(HCLESSTAG_PROP_AE_TRK2, trk2, kernel);

			// Results of 2 or less are returned unchanged, including negative results from
			// getEMVTag.
			if (lenTrk2 > 2)
			{
				HCLESS_Log.show("TAG 57 - OP_AE - value aux iLen = [%d]", lenTrk2);
				// Drops the first and last bytes of the raw value, copying from index 1.
				lenTrk2=lenTrk2-2;
				System.arraycopy(trk2, 1, o_pbValue, 0, lenTrk2);

				trk2_aux = new String(Arrays.copyOf(o_pbValue, lenTrk2));

				HCLESS_Log.show("TAG 57 - OP_AE - auxString.Len = [%d], iLen = [%d]", trk2_aux.length(), lenTrk2);
				// hexStr2Bytes needs an even number of digits, so an odd string is padded with F.
				// For example, 37 characters become 38 and pack into 19 bytes, and that is the
				// final returned length.
				if(trk2_aux.length()%2 != 0){
					trk2_aux = trk2_aux + "F";
					lenTrk2++;
				}
				HCLESS_Log.show("TAG 57 - OP_AE - auxString ajustada auxString.Len = [%d], iLen = [%d]", trk2_aux.length(), lenTrk2);

				byte aux2[] = HCLESS_Util.hexStr2Bytes(trk2_aux);
				System.arraycopy(aux2, 0, o_pbValue, 0, aux2.length);
				HCLESS_Log.show("TAG 57 - OP_AE - aux2.length = [%d]", aux2.length);
				lenTrk2 = aux2.length;
				HCLESS_Log.show("TAG 57 - OP_AE - value iLen = [%d]", lenTrk2);
			}
			else
			{
				HCLESS_Log.show("TAG 57 - OP_AE - NOT FOUND");
			}
		}
		else
		{
			return (-86);
		}
		return (lenTrk2);
	}
	/**
	 * Handles only kernel 7, otherwise -86. It drops the first byte of the proprietary track 1
	 * value and returns the remaining length. A negative result from getEMVTag is passed through
	 * unchanged.
	 */
	private int getTrk1Magstripe(byte[] o_pbValue, int kernel)
	{
		int 		lenTrk1 = 0;

		if (kernel == 7) // aexp cl
		{
			byte[] trck1 = new byte[100];

			lenTrk1 = this.getEMVTag(HCLESSTAG_PROP_AE_TRK1, trck1, kernel);

			if (lenTrk1 > 0)
			{
				lenTrk1--;
				System.arraycopy(trck1, 1, o_pbValue, 0, lenTrk1);
				HCLESS_Log.show("TAG 56 - OP_AE - value iLen = [%d]", lenTrk1);
			}
			else
			{
				HCLESS_Log.show("TAG 56 - OP_AE - NOT FOUND");
			}
		}
		else
		{
			return (-86);
		}
		return (lenTrk1);
	}
	/**
	 * Writes one mode byte to o_pbValue[0] and returns 1, or returns -86 when the mode cannot be
	 * found. This happens for kernels other than 1, 9 and 7, as well as for the cases below.
	 */
	private int getCtlsMode( int i_iKernel, byte[] o_pbValue )
	{
		int iRet = -86;

		byte ctrlData[] = new byte[12];

		switch (i_iKernel)
		{
		case 1: //mc
			HCLESS_Log.show("HCCLESTAG_KRNTYPE - OP_PAYPASS");
			iRet = getEMVTag(HCLESSTAG_PROP_MC_CTLSMODE, ctrlData, i_iKernel);
			if (iRet > 0)
			{
				HCLESS_Log.show("TAG DF8178");
				HCLESS_Log.show("dataLen = [%d]", iRet);
				HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr( ctrlData ) );

				// Kernel 1: first byte 0x02 selects chip mode and 0x01 selects magstripe mode; any
				// other value, or a missing tag, gives -86.
				if (ctrlData[0] == 0x02)
				{
					o_pbValue[0] = HCLESS_Util.HCLESS_KNL_MC_MCHIP;
					HCLESS_Log.show("[HCLESS_KNL_MC_MCHIP]");
					iRet = 1;
				}
				else if (ctrlData[0] == 0x01)
				{
					o_pbValue[0] = HCLESS_Util.HCLESS_KNL_MC_MAGSTR;
					HCLESS_Log.show("[HCLESS_KNL_MC_MAGSTR]");
					iRet = 1;
				}
				else
				{
					iRet = -86;
				}
			}
			else
			{
				HCLESS_Log.show("TAG DF8178 - NOT FOUND");
				iRet = -86;
			}

			break;
		case 9:
			HCLESS_Log.show("HCCLESTAG_KRNTYPE - OP_DPAS");
			// Kernel 9 never fails: the presence of 9F7D selects magstripe mode, and its absence
			// selects EMV mode.
			iRet = getEMVTag(HCLESSTAG_PROP_DPAS_CTLSMODE, ctrlData, i_iKernel);

			if (iRet > 0)
			{
				HCLESS_Log.show("TAG 9F7D ");
				HCLESS_Log.show("dataLen = [%d]", iRet);
				HCLESS_Log.show("dataValue = [%s]", HCLESS_Util.bytes2HexStr( ctrlData ) );
				HCLESS_Log.show("[HCLESS_KNL_DPAS_MAGSTR]");
				o_pbValue[0] = HCLESS_Util.HCLESS_KNL_DPAS_MAGSTR;
				iRet = 1;
			}
			else
			{
				HCLESS_Log.show("TAG 97FD - NOT FOUND");
				o_pbValue[0] = HCLESS_Util.HCLESS_KNL_DPAS_EMV;
				HCLESS_Log.show("[HCLESS_KNL_DPAS_EMV]");
				iRet = 1;
			}

			break;
		case 7:
			HCLESS_Log.show("HCCLESTAG_KRNTYPE - OP_AE");
			byte[] dataAIP = new byte[4];
			int hasAIP = getEMVTag(HTAG_AIP, dataAIP, i_iKernel);
			if(hasAIP > 0){
				HCLESS_Log.show("TAG 82 = [%s]", HCLESS_Util.bytes2HexStr( dataAIP ) );
				// Kernel 7: AIP is missing gives -86. If the 0x80 bit of the second AIP byte is
				// clear, magstripe mode is chosen.
				if((dataAIP[1] & 0x80) == 0x80){
					// testar caso mag-stripe
					byte ctrlData2[] = new byte[4];
					int hastControl2 = getEMVTag(HCLESSTAG_AE_TRM_CAPAB, ctrlData2, i_iKernel);
					if((hastControl2 > 0)){
						HCLESS_Log.show("TAG 9F6D = [%s]", HCLESS_Util.bytes2HexStr( ctrlData2 ) );
						// EMV is chosen when bit 0x80 of 9F6D is set, unless 0x40 is clear and
						// 0x08 is set. For example, 0xC0 gives EMV while 0x88 and 0x40 give
						// magstripe.
						if((ctrlData2[0 ] & 0x80) == 0x80 && (ctrlData2[0] & 0x40) != 0x40 && (ctrlData2[0] & 0x08) != 0x08){
							HCLESS_Log.show("[HCLESS_KNL_AMEX_EMV] #1");
							o_pbValue[0] = HCLESS_Util.HCLESS_KNL_AMEX_EMV;
							iRet = 1;
						}else if((ctrlData2[0 ] & 0x80) == 0x80 && (ctrlData2[0] & 0x40) == 0x40 && (ctrlData2[0] & 0x08) != 0x08){
							HCLESS_Log.show("[HCLESS_KNL_AMEX_EMV] #2");
							o_pbValue[0] = HCLESS_Util.HCLESS_KNL_AMEX_EMV;
							iRet = 1;
						}else if((ctrlData2[0 ] & 0x80) == 0x80 && (ctrlData2[0] & 0x40) == 0x40 && (ctrlData2[0] & 0x08) == 0x08){
							HCLESS_Log.show("[HCLESS_KNL_AMEX_EMV] #3");
							o_pbValue[0] = HCLESS_Util.HCLESS_KNL_AMEX_EMV;
							iRet = 1;
						}else{
							HCLESS_Log.show("[HCLESS_KNL_AMEX_MAGSTR] #1");
							o_pbValue[0] = HCLESS_Util.HCLESS_KNL_AMEX_MAGSTR;
							iRet = 1;
						}
					}
					else{
						// iRet stays -86 here, and o_pbValue is not written.
						HCLESS_Log.show("TAG 9F6D = [not found]");
					}
				}
				else{
					HCLESS_Log.show("[HCLESS_KNL_AMEX_MAGSTR] #2");
					o_pbValue[0] = HCLESS_Util.HCLESS_KNL_AMEX_MAGSTR;
					iRet = 1;
				}
			}
			else{
				HCLESS_Log.show("TAG 82 = [not found]");
			}

			break;
		default:
			break;
		}

		return (iRet);
	}
	/**
	 * Returns the application label, preferring 9F12 only when 9F11 exists and its first byte is
	 * 1, otherwise tag 50. Returns -86 when tag 50 is also missing.
	 */
	private int getLabelExt(int kernel, byte[] o_pbValue)
	{
		int     	lenLabelExtClss 	= 0;
		int     	returnValue         = 0;
		byte[] 	curCfgLabelExt 	= new byte[4];


		lenLabelExtClss = this.getEMVTag( HTAG_ISSCODETBLIDX, curCfgLabelExt, kernel );

		if ( ( lenLabelExtClss > 0 ) && ( curCfgLabelExt[0] == 1 ) )
		{
			HCLESS_Log.show("Using 9F12");
			returnValue = this.getEMVTag( HTAG_APPPREFNAME, o_pbValue, kernel );

			if(returnValue > 0)
			{
				HCLESS_Log.show( "TAG 9F12 = [%s]",
						HCLESS_Util.bytes2HexStr(o_pbValue));
			}
			else
			{
				HCLESS_Log.show( "TAG 9F12 - NOT FOUND" );
			}

		}

		// Also covers a missing 9F12, so tag 50 is the fallback in both paths.
		if ( returnValue < 1 )
		{
			returnValue = this.getEMVTag( HTAG_APPLABEL, o_pbValue, kernel );

			if ( returnValue < 1 )
			{
				HCLESS_Log.show( "TAG 50 - NOT FOUND" );
				return -86;
			}
			else
			{
				HCLESS_Log.show( "TAG 50 = [%s]",
						HCLESS_Util.bytes2HexStr(o_pbValue));
			}

		}

		// pad the label with spaces up to 16 characters
		for(;returnValue < 16;returnValue++)
		{
			o_pbValue[returnValue] = (byte)0x20;
		}

		// Shorter labels end space-padded with a result of 16; labels of 16 bytes or more are
		// returned unchanged. The caller's buffer therefore needs at least 16 bytes.
		return returnValue;

	}

	/**
	 * Always queries kernel 1's DF8178, whichever kernel the caller asked about. This does not
	 * loop back into itself because getEMVTag only calls checkTrack1 for tag 0x56.
	 */
	private boolean checkTrack1()
	{
		byte mask[] = new byte[12];
		int iRet = getEMVTag(HCLESSTAG_PROP_MC_CTLSMODE, mask, 1);
		if(iRet > 0)
		{
			HCLESS_Log.show( "TAG DF8178");
			HCLESS_Log.show( "dataLen = [%d]", iRet );
			HCLESS_Log.show( "dataValue = [%s]", HCLESS_Util.bytes2HexStr( mask ) );

			// Only a present tag with first byte 0x02 blocks track 1; a missing tag or any other
			// value allows it.
			if(mask[0] == 0x02)
			{
				HCLESS_Log.show( "TRILHA 1 PARA EMV CTLS N\u00c3O DEVE SER RETORNADA");
				return false;
			}
		}
		else
		{
			HCLESS_Log.show( "TAG DF8178 - NOT FOUND" );
		}

		return true;
	}
}
