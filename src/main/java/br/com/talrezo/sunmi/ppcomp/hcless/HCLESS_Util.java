/*
 * Converts terminal, application and CA public key settings, held as hex strings keyed by integer
 * tag, into the payment SDK's AidV2, EmvTermParamV2 and CapkV2 beans, or pushes them one tag at a
 * time through the kernel's setTlv. The hex, BCD and byte helpers at the top feed those builders.
 * addCAPKList parses one packed key record and attaches it to every application whose AID starts
 * with the key's RID. The log level is raised with '+' on entry to the bigger builders and lowered
 * with '-' before they return, so each call must reach its end to keep nesting balanced.
 */
package br.com.talrezo.sunmi.ppcomp.hcless;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.AidV2;
import com.sunmi.pay.hardware.aidlv2.bean.CapkV2;
import com.sunmi.pay.hardware.aidlv2.bean.EmvTermParamV2;

import java.util.List;
import java.util.Map;

import sunmi.paylib.SunmiPayKernel;

public class HCLESS_Util {

    /**
     * Kernel identifiers are ASCII digit or letter codes; getKernelType maps them to the SDK's
     * numeric kernel types.
     */
    static final byte HCLESS_KNL_NOTSUPORT      = 0x30;  ///< 0: Kernel nao suportado
    static final byte HCLESS_KNL_VISA_MSD       = 0x31;  ///< 1: VISA MSD
    static final byte HCLESS_KNL_VISA_QVSDC     = 0x32;  ///< 2: VISA qVSDC
    static final byte HCLESS_KNL_MC_MAGSTR      = 0x33;  ///< 3: Mastercard Magstripe (Paypass)
    static final byte HCLESS_KNL_MC_MCHIP       = 0x34;  ///< 4: Mastercard Mag + mchip
    static final byte HCLESS_KNL_AMEX_MAGSTR    = 0x35;  ///< 5: Expresspay Mag Stripe
    static final byte HCLESS_KNL_AMEX_EMV       = 0x36;  ///< 6: Expresspay EMV
    static final byte HCLESS_KNL_PURE           = 0x37;  ///< 7: PURE
    static final byte HCLESS_KNL_DPAS_MAGSTR    = 0x38;  ///< 8: D-PAS Mag Stripe
    static final byte HCLESS_KNL_DPAS_EMV       = 0x39;  ///< 9: D-PAS EMV
    static final byte HCLESS_KNL_JCB            = 0x41;  ///< A: JCB J/Speedy
    static final byte HCLESS_KNL_MC_MCHIP_ONLY  = 0x10;  ///< 10:Mastercard PayPass - somente chip
    
    
    /**
     * Categories returned by getTagType, used to route each incoming tag into terminal data, AID
     * data, a key record or per-transaction data.
     */
    protected static final int HCLESS_TAG_TERMINAL = 1;
    protected static final int HCLESS_TAG_AID = 2;
    protected static final int HCLESS_TAG_CAPK = 3;
    protected static final int HCLESS_TAG_COMMON = 4;
    
	
	/**
	 * Renders each entry as "key:value" on its own line, then drops the final newline; a null or
	 * empty bundle gives an empty string.
	 */
	protected static String bundle2String(Bundle bundle) {
		
        if ((bundle==null) || bundle.keySet().isEmpty())
        	return "";
        
        StringBuilder sb = new StringBuilder();
        for(String key : bundle.keySet())
            sb.append(key).append(":").append(bundle.get(key)).append("\n");
        if(sb.length() > 0) 
        	sb.deleteCharAt(sb.length()-1);
        return sb.toString();
	}
	
	/**
	 * Each pair of hex characters becomes one byte, high nibble first; "9F66" yields {0x9F, 0x66}.
	 * Case is normalised first so Character.digit accepts either case. The loop stops once j
	 * passes the last character, so an odd trailing character is ignored.
	 */
	protected static byte[] hexStr2Bytes(String hex) {

        String hexaux = hex.toLowerCase();
        int len = hexaux.length();
        byte[] bytes = new byte[len/2];  // len deve ser par
        int i, j;
        for( i=0, j=0; i<len; i++ ) {
            if( j>(hexaux.length()-1) ) 
                return bytes;
            byte b2 = (byte)((byte)(Character.digit(hexaux.charAt(  j  ),16) & 0xFF) <<4);
            byte b1 = (byte) (Character.digit(hexaux.charAt(j+1),16) & 0xFF);
            bytes[i] = (byte) (b2 | b1);
            j=j+2;
        }
        return bytes;
    }	
	
	/**
	 * Parses the whole string as one base-16 value and keeps its low 8 bits, so "9F" gives 0x9F.
	 */
	protected static byte hexStr2Byte(String hex) {
		return (byte)Integer.parseInt(hex, 16);
	}
	
    /**
     * Parses the input as hexadecimal, then writes the resulting number's decimal digits as packed
     * BCD, two digits per byte, from the last byte backwards. The loop stops before index 0, which
     * stays zero. Example: "64" with len 3 is 100 decimal and yields {0x00, 0x01, 0x00}.
     */
    protected static byte[] hexStrToBCDByteArray(String hex, int len) {
        byte[] result = new byte[len];

        long digit = Long.parseLong(hex, 16);
        for( int i=len-1; i>0; i--) {
            result[i] = (byte)(digit % 10);
            digit /= 10;
            result[i] = (byte)(result[i] | (byte)(digit % 10 << 4));
            digit /= 10;
        }

        return result;
    }

    /**
     * Same BCD encoding returned as an uppercase hex string, so "64" with len 6 becomes
     * "000000000100".
     */
    protected static String hexStrToBCDStr(String hex, int len) {
        return bytes2HexStr(hexStrToBCDByteArray(hex, len));
    }	

    protected static String bytes2HexStr(byte[] bytes) {
        if (bytes == null)
            return "";

        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            // Masking with 0xFF turns negative bytes into 0..255 so toHexString never emits
            // sign-extended "ffffff.." text; single digits get a leading zero.
            int value = b & 0xFF;
            String strHex = Integer.toHexString(value);
            if (strHex.length() == 1) {
                sb.append("0");
            }
            sb.append(strHex);
        }

        return sb.toString().toUpperCase();
    }
    
    protected static String bytes2HexStr(byte b) {
        StringBuilder sb = new StringBuilder();
        String strHex = Integer.toHexString(b & 0xFF);
        if (strHex.length() == 1) {
            sb.append("0");
        }
        sb.append(strHex);

        return sb.toString().toUpperCase();
    }
	
    /**
     * Parses a decimal string and returns its hex form left-padded with zeros to nlen bytes; "100"
     * with nlen 2 gives "0064". A null or empty input pads an empty string, giving all zeros, and
     * a value already longer than nlen*2 characters is returned without cutting.
     */
    protected static String numStrToHexStrArray (String strNum, int nlen) {
    	String strHex="";
    	int len;
    	
    	if ((strNum != null) && !strNum.isEmpty())
    		strHex = Long.toHexString(Long.parseLong(strNum));

		HCLESS_Log.show("<HCLESS.UTIL: hexStrAux(len=%d)=[%s]>",strHex.length(), strHex);
    	
    	// A negative count, when the hex is already long enough, simply skips the padding loop.
    	len = (nlen)*2 - strHex.length();
    	for (int i=0; i < len;i++)
    		strHex = "0" + strHex;
    	
		HCLESS_Log.show("<HCLESS.UTIL: hexStr(len=%d)=[%s]>",strHex.length(), strHex);
    	
    	return strHex;
    }

    /**
     * Fills the contactless AID bean: terminal tags first (TTQ, currency code and exponent), then
     * the application tags. Tags not matched are only logged.
     */
    protected static AidV2 defDataAidV2(HCLESS_App app) {
    	String value;
    	
		AidV2 mAidV2 = new AidV2();
		Map<Integer, String> dataAID =  app.getDataAid();
		Map<Integer, String> dataTERM =  app.getDataTerm();
		
        HCLESS_Log.show("<defDataAidV2>");
        HCLESS_Log.setLevel('+');
        
        // dados comuns a todas as estruturas
        mAidV2.paramType = 2;
        mAidV2.kernelType = app.getKernelType();
        //TERMINAL
		for(Integer key : dataTERM.keySet()){
			value = dataTERM.get(key);
			HCLESS_Log.show("DATA TERM - TAG = [%s] - Value = [%s]", Integer.toHexString(key), value);
			
			switch(key){
				case HCLESS_Tag.HCLESSTAG_TTQ: // tag 9F66
					mAidV2.ttq = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TRNCURRCODE: // tag 5F2A
					mAidV2.referCurrCode = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TRNCURREXP: // tag 5F36
					mAidV2.referCurrExp = hexStr2Byte(value);
					break;
					
				default:
					HCLESS_Log.show("DATA TERM - TAG = [%s] nao alimentada a estrutura AidV2", Integer.toHexString(key));
					break;
					
			}
		}
		
		//AID
		for(Integer key : dataAID.keySet()){
			value = dataAID.get(key);
			HCLESS_Log.show("DATA  AID - TAG = [%s] - Value = [%s]",Integer.toHexString(key), value);

			if(key == HCLESS_Tag.HCLESSTAG_CVMLIM){
				// The three limits are BCD encoded to the lengths of the arrays AidV2 already
				// holds, so the output size follows the bean rather than the input string.
				mAidV2.cvmLmt = hexStrToBCDByteArray(value, mAidV2.cvmLmt.length);
				
			} else if(key == HCLESS_Tag.HCLESSTAG_TRNLIM){
				mAidV2.termClssLmt = hexStrToBCDByteArray(value, mAidV2.termClssLmt.length);
				
			} else if (key == HCLESS_Tag.HCLESSTAG_FLRLIM){
				mAidV2.termClssOfflineFloorLmt = hexStrToBCDByteArray(value, mAidV2.termClssOfflineFloorLmt.length);
				
			} else
			
			switch(key){
				case HCLESS_Tag.HTAG_AID_TERM:
					mAidV2.aid = hexStr2Bytes(value);
					break;

                case HCLESS_Tag.HTAG_FLOORLIMIT:
                    mAidV2.floorLimit = hexStr2Bytes(value);
                    break;
					
				case HCLESS_Tag.HCLESSTAG_TACDEN:
					mAidV2.TACDenial = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HCLESSTAG_TACONL:
					mAidV2.TACOnline = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HCLESSTAG_TACDEF:
					mAidV2.TACDefault = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_ACQUIRERID:
					mAidV2.AcquierId = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_DDOLDEF:
					mAidV2.dDOL = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TAPPVERNUM:
					mAidV2.version = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_MERCHCATCODE:
					mAidV2.merchCateCode = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_MERCHID:
					mAidV2.merchId = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TRMID:
					mAidV2.termId = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TRMRISKMGTDAT:
					mAidV2.riskManData = hexStr2Bytes(value);
					break;
					
				case HCLESS_Tag.HTAG_TDOLDEF:
					mAidV2.tDOL = hexStr2Bytes(value);
					break;
					
				default:
					HCLESS_Log.show("DATA  AID - TAG = [%s] Nao alimentada a estrutura AidV2", Integer.toHexString(key));
					break;		
			}	
		}
		HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</defDataAidV2>");

        return mAidV2;
    }
    
    /**
     * Sends each configured tag to the kernel under the operation code held by the app, using the
     * tag as a lowercase hex name (0x9F66 is sent as "9f66"). Only the six listed terminal tags
     * are sent; every AID tag except the kernel type is sent.
     */
    protected static void setTLVAidData(HCLESS_App app) throws RemoteException {
		int opCode;
		
        HCLESS_Log.show("<EMVOptV2.setTlv>");
        HCLESS_Log.setLevel('+');

        opCode = app.getOpCode();
        SunmiPayKernel mSk = SunmiPayKernel.getInstance();

		Map<Integer, String> dataAID =  app.getDataAid();
		Map<Integer, String> dataTERM =  app.getDataTerm();

		//TERMINAL
		for (Integer key : dataTERM.keySet()) {

			switch (key) {

				//String
				case HCLESS_Tag.HTAG_TRMCOUNTRY: // tag 9F1A
				case HCLESS_Tag.HTAG_TERMCAPAB: // tag 9F33
				case HCLESS_Tag.HTAG_TRMTYPE: // tag 9F35
				case HCLESS_Tag.HTAG_ADDTRMCAP: // tag 9F40
				case HCLESS_Tag.HTAG_TRNCURREXP: // tag 5F36
				case HCLESS_Tag.HTAG_TRNCURRCODE: // tag 5F2A
					HCLESS_Log.show("Tag = [%s] - Value = [%s]", Integer.toHexString(key), dataTERM.get(key));
					mSk.mEMVOptV2.setTlv(opCode, Integer.toHexString(key), dataTERM.get(key));
					break;

				default:
					HCLESS_Log.show("Tag = [%s] - Value = [%s] - Nao foi utilizada em SetTLV",  Integer.toHexString(key), dataTERM.get(key));
			}
		}

		//AID
		for (Integer key : dataAID.keySet()) {
			switch (key) {
				case HCLESS_Tag.HCCLESTAG_KRNTYPE:
                    HCLESS_Log.show("Tag = [HCCLESTAG_KRNTYPE] - do nothing");
					break;

				// limites enviados em BCD
				case HCLESS_Tag.HCLESSTAG_CVMLIM:
				case HCLESS_Tag.HCLESSTAG_TRNLIM:
				case HCLESS_Tag.HCLESSTAG_FLRLIM:
				// Limits, including the mobile transaction limit, are re-encoded as 6-byte BCD
				// strings; the conversion runs twice, once for the log and once for setTlv.
				case HCLESS_Tag.HCLESSTAG_TRNLIM_MOB:
					HCLESS_Log.show("Tag = [%s] - Value = [%s]", Integer.toHexString(key),  hexStrToBCDStr(dataAID.get(key), 6));
					mSk.mEMVOptV2.setTlv(opCode, Integer.toHexString(key), hexStrToBCDStr(dataAID.get(key), 6));
					break;

				// Remaining AID tags pass through as the stored hex string without conversion.
				default:
					HCLESS_Log.show("Tag = [%s] - Value = [%s]", Integer.toHexString(key), dataAID.get(key));
					mSk.mEMVOptV2.setTlv(opCode, Integer.toHexString(key), dataAID.get(key));
					break;
			}
		}
		HCLESS_Log.setLevel('-');
        HCLESS_Log.show("</EMVOptV2.setTlv>)");
    }

    /**
     * Unlike defDataAidV2, every value is copied as the original string with no byte or BCD
     * conversion; unknown tags are skipped silently.
     */
    protected static EmvTermParamV2  defDataEmvTermParamV2(HCLESS_App app) {
		String value;
		EmvTermParamV2 mEmvTermParamV2 = new EmvTermParamV2();

		Map<Integer, String> dataTERM =  app.getDataTerm();

		for(Integer key : dataTERM.keySet()){			
			value = dataTERM.get(key);				
			if(key == HCLESS_Tag.HTAG_TERMCAPAB) { // tag 9F33
				mEmvTermParamV2.capability = value;

			} else if(key == HCLESS_Tag.HTAG_TRMCOUNTRY) { // tag 9F1A
				mEmvTermParamV2.countryCode = value;

			} else if(key == HCLESS_Tag.HTAG_TRMTYPE) { // tag 9F35
				mEmvTermParamV2.terminalType = value;

			} else if(key == HCLESS_Tag.HTAG_ADDTRMCAP) { // tag 9F40
				mEmvTermParamV2.addCapability = value;

			} else if(key == HCLESS_Tag.HTAG_TRNCURRCODE) { // tag 5F2A
				mEmvTermParamV2.currencyCode = value;

			} else if(key == HCLESS_Tag.HTAG_TRNCURREXP) { // tag 5F36
				mEmvTermParamV2.currencyExp = value;

			} else if(key == HCLESS_Tag.HCLESSTAG_TTQ) { // tag 9F66
				mEmvTermParamV2.TTQ = value;
			}				
		}		
		return mEmvTermParamV2;	
	}

    /**
     * A null key yields null, which signals that there is no key to load.
     */
    protected static CapkV2  defDataCapkV2(HCLESS_CAPK mhcless_capk) {

        // se for nulo nao ha chave para adicionar ao terminal
        if (mhcless_capk == null)
            return null;

        CapkV2 mCapkV2 = new CapkV2();

        mCapkV2.rid = hexStr2Bytes(mhcless_capk.getRid());
        // The index is one byte, so only the low 8 bits of the parsed value are kept.
        mCapkV2.index = hexStr2Byte(mhcless_capk.getIndex());
        mCapkV2.modul = hexStr2Bytes(mhcless_capk.getMod());
        mCapkV2.exponent = hexStr2Bytes(mhcless_capk.getExp());
        mCapkV2.checkSum = hexStr2Bytes(mhcless_capk.getCheckSum());

        return mCapkV2;
    }

    /**
     * Record layout, in hex characters: RID (10), index (2), modulus length byte (2), modulus,
     * exponent length byte (2), exponent, checksum (40). With a modulus length of "80", 128 bytes,
     * the modulus spans 256 characters and ends at 270, where the exponent length is read.
     */
    protected static void addCAPKList(String tlvCapk, List<HCLESS_App> listApp) {

		String rid = tlvCapk.substring(0, 10);
		String index = tlvCapk.substring(10, 12);
		int len = 14 + (Integer.parseInt(tlvCapk.substring(12, 14), 16) * 2);
		String mod = tlvCapk.substring(14, len);
		int aux1 = len + 2;
		// len is reused: it now marks the end of the exponent and the start of the checksum.
		len = aux1 + (Integer.parseInt(tlvCapk.substring(len, aux1), 16) * 2);
		String exp = tlvCapk.substring(aux1, len);
		String checkSum = tlvCapk.substring(len, len + 40);

		//itera sobre as apps
		for(HCLESS_App app : listApp) {
			// The key is attached to every app whose AID begins with the same 5-byte RID; several
			// apps can share one key and none may match.
			if(app.getAID().substring(0, 10).equals(rid)) {
				app.setCapk(rid, index, mod, exp, checkSum);
			}
		}
	}

	/**
	 * Translates the incoming command byte into the kernel operation code, for example 4 gives 7;
	 * any other value gives 0.
	 */
	protected static int defineOpCode(byte emvCmd) {
		int opCode;

		switch (emvCmd) {
			case 2:
				opCode = 1;
				break;

			case 3:
				opCode = 2;
				break;

			case 4:
				opCode = 7;
				break;

			case 5:
				opCode = 9;
				break;

			case 6:
				opCode = 5;
				break;

			default:
				opCode = 0;
				break;
		}

		return opCode;
	}

	/**
	 * Both variants of a brand share one kernel type, for example MSD and qVSDC both give 3. PURE,
	 * unsupported and any other code fall to 0.
	 */
	protected static byte getKernelType(byte kernel) {
		byte tipo;
		
		switch(kernel){
	        case HCLESS_KNL_VISA_MSD:
	        case HCLESS_KNL_VISA_QVSDC: tipo = 3;
	                break;

	        case HCLESS_KNL_MC_MAGSTR:
	        case HCLESS_KNL_MC_MCHIP:
	        case HCLESS_KNL_MC_MCHIP_ONLY: tipo = 2;
	                break;

	        case HCLESS_KNL_JCB: tipo = 6;
	                break;

	        case HCLESS_KNL_AMEX_MAGSTR:
	        case HCLESS_KNL_AMEX_EMV: tipo = 4;
	                break;

	        case HCLESS_KNL_DPAS_MAGSTR:
	        case HCLESS_KNL_DPAS_EMV: tipo = 5;
	                break;

	        default: tipo = 0;
	                break;
		}		
		return tipo;
	}

	/**
	 * Only the listed tags are common, key or terminal tags; every other tag, including unknown
	 * ones, is treated as AID data.
	 */
	protected static int getTagType(int tag) {

		switch (tag){
			// TAGs comuns
			case HCLESS_Tag.HTAG_AMOUNT_BIN:                   // tag 81
			case HCLESS_Tag.HTAG_TRNDATE:                   // tag 9A
			case HCLESS_Tag.HTAG_TRNTYPE:                   // tag 9C
			case HCLESS_Tag.HTAG_AMOUNT_N:                 // tag 9F02
			case HCLESS_Tag.HTAG_AMOUNTOTH_N:                 // tag 9F03
			case HCLESS_Tag.HTAG_TRNTIME:                 // tag 9F21
				return HCLESS_TAG_COMMON;

			case HCLESS_Tag.HTAG_CAPK:                  // tag 1F01
				return HCLESS_TAG_CAPK;

			// TAGs de terminal
			case HCLESS_Tag.HTAG_TRNCURRCODE:                 // tag 5F2A
			case HCLESS_Tag.HTAG_TRNCURREXP:                 // tag 5F36
			case HCLESS_Tag.HTAG_TRMCOUNTRY:                 // tag 9F1A
			case HCLESS_Tag.HTAG_TERMCAPAB:                 // tag 9F33
			case HCLESS_Tag.HTAG_TRMTYPE:                 // tag 9F35
			case HCLESS_Tag.HTAG_ADDTRMCAP:                 // tag 9F40
			case HCLESS_Tag.HCLESSTAG_TTQ:                 // tag 9F66
				return HCLESS_TAG_TERMINAL;

			// demais TAGs sao tratadas como de app (AID)
			default:
				return HCLESS_TAG_AID;
		}
	}

}
