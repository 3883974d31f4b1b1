package br.com.talrezo.sunmi.ppcomp;

import android.content.Context;
import android.util.Log;

import br.com.talrezo.sunmi.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.PPCompAndroid;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsFinishExecOutput;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsGetRespOutput;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsLookRespOutput;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.util.Utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Camada de dialogo (Java/C).
 * Possui metodos utilizados pela aplicacao para invocar a PPCompC. Tem metodos nativos (JNI), para a execucao direta na PPCompC. Utiliza o SunmiKernel para a conexao com o servico de pagamento.
 */

@SuppressWarnings("DanglingJavadoc")
public class PPCompImplementation implements PPCompAndroid{
	private static Context mContext;
	private SunmiKernel mSMPayKernel;

	private static boolean gfLoadLibrary;
	private static boolean gfAbortCmd;
	private static volatile boolean gfExecCmd;


	static{
		try{
			// If the library fails to load, the error is swallowed and only recorded; callers
			// check getLoadLibrary(), and any native method called afterwards throws
			// UnsatisfiedLinkError.
			System.loadLibrary("PPCompp2-v1.42");

			gfLoadLibrary = true;
		}catch(UnsatisfiedLinkError ule){
			gfLoadLibrary = false;
		}

	}


	/**
	 * Instancia um objeto.
	 * @param ctx - Contexto da aplicacao.
	 */
	PPCompImplementation(Context ctx){
		mSMPayKernel = SunmiKernel.getInstance();
		// The context is stored before PINplug receives it and before initBC runs.
		mContext = ctx;
		PINplug.setContext(mContext);
		initBC();
	}



	public static boolean getLoadLibrary(){
		return gfLoadLibrary;
	}


	public void setListener(IPPCompListener ppcompListener){
		UI.setListener(ppcompListener);
	}


	private native int ppcompMsgFunc(int emMSG, byte[] input, byte[] output);

	private int ppcompMsg(int emMSG, byte[] input, byte[] output){
		// Every command clears the abort flag first, so an abort left over from an earlier command
		// cannot cancel this one.
		gfAbortCmd = false;
		return ppcompMsgFunc(emMSG, input, output);
	}


	@Override
	public int PP_Open(final InterfaceUsuarioPinpad pinpad){
		PPCOMPLog.show("</PP_Open>");

		// The service is connected before the interface is registered; on failure PP_Open returns
		// without touching the UI or the native side.
		int ret = connectPayService();
		if(ret != 0){
			return ret;
		}

		UI.setInterface(pinpad);
		return ppcompMsg(MSG.J_MSG_OPN.ordinal(), null, null);
	}


	@Override
	public int PP_EncryptBuffer(String input, byte[] output){
		// ISO-8859-1 gives exactly one byte per character; characters outside it become '?'.
		// output must be non-null, since it is hex-formatted for the log.
		int ret = ppcompMsg(MSG.J_MSG_ENC.ordinal(), input.getBytes(ISO_8859_1), output);
		PPCOMPLog.show("</PP_EncryptBuffer - input = [%s] - output = [%s] - ret = [%d]>", input, PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_TableLoadInit(String input){
		int ret = ppcompMsg(MSG.J_MSG_TLI.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_TableLoadInit - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_TableLoadRec(String input){
		int ret = ppcompMsg(MSG.J_MSG_TLR.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_TableLoadRec - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_TableLoadEnd(){
		int ret = ppcompMsg(MSG.J_MSG_TLE.ordinal(), null, null);
		PPCOMPLog.show("</PP_TableLoadEnd - ret = [%d]>", ret);
		return ret;
	}


	@Override
	public int PP_StartGetCard(String input){
		int ret = ppcompMsg(MSG.J_MSG_SGC.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartGetCard - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_GetCard(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_GC.ordinal(), null, output);
		PPCOMPLog.show("</PP_GetCard - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_StartGetPIN(String input){
		int ret = ppcompMsg(MSG.J_MSG_SGP.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartGetPIN - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_GetPIN(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_GP.ordinal(), null, output);
		PPCOMPLog.show("</PP_GetPIN - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_StartCheckEvent(String input){
		int ret = ppcompMsg(MSG.J_MSG_SCE.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartCheckEvent - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_CheckEvent(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_CE.ordinal(), null, output);
		PPCOMPLog.show("</PP_CheckEvent - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_StartGoOnChip(String input){
		int ret = ppcompMsg(MSG.J_MSG_SGO.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartGoOnChip - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_GoOnChip(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_GO.ordinal(), null, output);
		PPCOMPLog.show("</PP_GoOnChip - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_StartCmdGen(String input){
		int ret = ppcompMsg(MSG.J_MSG_SGM.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartCmdGen - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_CmdGen(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_GCM.ordinal(), null, output);
		PPCOMPLog.show("</PP_CmdGen - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_Close(){
		// Close always sends 32 spaces, encoded with the default charset.
		int ret = ppcompMsg(MSG.J_MSG_CLO.ordinal(), "                                ".getBytes(), null);
		PPCOMPLog.show("</PP_Close ret = [%d]>", ret);
		return ret;
	}


	@Override
	public int PP_StartChipDirect(String input){
		int ret = ppcompMsg(MSG.J_MSG_SCD.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartChipDirect - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_ChipDirect(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_CD.ordinal(), null, output);
		PPCOMPLog.show("</PP_ChipDirect - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_StartRemoveCard(String input){
		int ret = ppcompMsg(MSG.J_MSG_SRC.ordinal(), input.getBytes(ISO_8859_1), null);
		PPCOMPLog.show("</PP_StartRemoveCard - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int PP_RemoveCard(byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_RC.ordinal(), null, output);
		PPCOMPLog.show("</PP_RemoveCard - output = [%s]>", PPCOMPLog.bytes2HexStr(output));
		return ret;
	}


	@Override
	public int PP_GetInfo(String input, byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_INF.ordinal(), input.getBytes(ISO_8859_1), output);
		PPCOMPLog.show("</PP_GetInfo - input = [%s] - output = [%s]>", input, PPCOMPLog.bytes2HexStr(output));
		return ret;
	}


	@Override
	public int PP_GetTimestamp(String input, byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_TMS.ordinal(), input.getBytes(ISO_8859_1), output);
		PPCOMPLog.show("</PP_GetTimestamp - input = [%s] - output = [%s]>", input, PPCOMPLog.bytes2HexStr(output));
		return ret;
	}


	@Override
	public int PP_GetDUKPT(String input, byte[] output){
		int ret = ppcompMsg(MSG.J_MSG_DKT.ordinal(), input.getBytes(ISO_8859_1), output);
		PPCOMPLog.show("</PP_GetDUKPT - input = [%s] - output = [%s]>", input, PPCOMPLog.bytes2HexStr(output));
		return ret;
	}


	@Override
	public int PP_Abort(){
		int ret;

		gfAbortCmd = true;
		// Calls the native function directly rather than ppcompMsg, so the abort flag set just
		// above stays true while the native side handles it.
		ret = ppcompMsgFunc(MSG.J_MSG_ABR.ordinal(), null, null);
		PPCOMPLog.show("</PP_Abort - ret = [%d]>", ret);
		// Returns only after a fixed 250 ms pause; an interrupt is printed and not rethrown, so
		// the thread's interrupt status is lost.
		try{
			Thread.sleep(250);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		return ret;
	}


	@Override
	public int PP_FinishChip(String input1, String input2, byte[] output){
		int ret;

		// The two inputs are sent as one buffer with no separator; a null input becomes the text
		// "null".
		ret = ppcompMsg(MSG.J_MSG_FCH.ordinal(), ((input1 + input2).getBytes(ISO_8859_1)), output);
		PPCOMPLog.show("</PP_FinishChip - input1 = [%s] - input2 = [%s] - output = [%s]>", input1, input2, PPCOMPLog.bytes2HexStr(output));
		return ret;
	}


	@Override
	public int PP_CheckSerialization(byte[] output){
		int ret;

		ret = connectPayService();
		if(ret != 0){
			PPCOMPLog.show("</PP_CheckSerialization - connectPayService error = [%d]>", ret);
			return ret;
		}

		// checkSerialization bypasses ppcompMsg, so the abort flag is cleared here by hand.
		gfAbortCmd = false;

		ret = checkSerialization(output);
		PPCOMPLog.show("</PP_CheckSerialization - input = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		return ret;
	}


	@Override
	public int PP_ExecSerialization(byte[] output){
		int ret;

		Log.d("BCSunMi v1.42", "PP_Exec (IN)");
		// Must be cleared on every return path, including a failed connection, because
		// PP_AbortSerializedCmd waits for it to become false.
		gfExecCmd = true;

		ret = connectPayService();
		if(ret != 0){
			gfExecCmd = false;
			PPCOMPLog.show("</PP_ExecSerialization - connectPayService error = [%d]>", ret);
			return ret;
		}

		ret = execSerialization(output);

		PPCOMPLog.show("</PP_ExecSerialization - ANTES de CheckCard.stopCheckFor");
		CheckCard.stopCheckFor();
		PPCOMPLog.show("</PP_ExecSerialization - DEPOIS de CheckCard.stopCheckFor");

		gfExecCmd = false;
		PPCOMPLog.show("</PP_ExecSerialization - output = [%s] - ret = [%d]>", PPCOMPLog.bytes2HexStr(output), ret);
		Log.d("BCSunMi v1.42", "PP_Exec (OUT)");
		return ret;
	}


	@Override
	public void PP_AbortSerializedCmd(){
		PPCOMPLog.show("<PP_AbortSerializedCmd>");

		int ret = connectPayService();
		if(ret != 0){
			PPCOMPLog.show("</PP_AbortSerializedCmd - connectPayService error = [%d]>", ret);
			return;
		}

		PPCOMPLog.show("<PP_AbortSerializedCmd - >");

		// Set before the native abort and before unblocking the UI with -1, so anything that polls
		// isGfAbortCmd() already sees the abort.
		gfAbortCmd = true;

		abortSerializedCmd();	//- aborta o comando JNI

		if(UI.getInstance() != null){
			UI.getInstance().informaOpcaoSelecionada(-1);	//- caso haja alguma UI, abortar!
		}

		PPCOMPLog.show("<PP_AbortSerializedCmd - gfExecCmd=[%s]>", gfExecCmd ? "TRUE" : "FALSE");
		// Blocks until PP_ExecSerialization clears the flag; if no serialized command is running,
		// the loop is skipped and only the 100 ms pause follows.
		while(gfExecCmd){
			try{
				Thread.sleep(10);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}

		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}

		PPCOMPLog.show("</PP_AbortSerializedCmd");
	}


	@Override
	public int abecsStartCmd(String input){
		// Unlike the PP_ calls, this encodes with the platform default charset, so non-ASCII text
		// may take more than one byte per character.
		int ret = ppcompMsg(MSG.J_MSG_ASC.ordinal(), input.getBytes(Charset.defaultCharset()), null);
		PPCOMPLog.show("</abecsStartCmd - input = [%s] - ret = [%d]>", input, ret);
		return ret;
	}


	@Override
	public int abecsSetParam(int paramID, int len, String input){
		int ret = -1;

		try{
			// These IDs take their value as a hex string, and len counts hex characters, so it is
			// halved: len 8 with "0A1B2C3D" gives 4 bytes. An odd len is rounded down, so 7 also
			// gives 3.
			if(
				(paramID == 1) ||
					(paramID == 10) ||
					(paramID == 12) ||
					(paramID == 15) ||
					(paramID == 26) ||
					(paramID == 29) ||
					(paramID == 31) ||
					(paramID == 33) ||
					(paramID == 4) ||
					(paramID == 5)
			){

				ret = abecsSetParam(paramID, len / 2, Utils.hexStringToByteArray(input));
				PPCOMPLog.show("</abecsSetParam - param = [%d] - len = [%d] - input = [%s] - ret = [%d]>", paramID, len / 2, input, ret);
			}else{
				ret = abecsSetParam(paramID, len, input.getBytes(Charset.defaultCharset()));
				PPCOMPLog.show("</abecsSetParam - param = [%d] - len = [%d] - input = [%s] - ret = [%d]>", paramID, len, input, ret);
			}
		}catch(IllegalArgumentException ile){
			ile.printStackTrace();
			PPCOMPLog.show("</abecsSetParam - param = [%d] - input = [%s] - Exception!>", paramID, input);
			ret = 11;
		}

		return ret;
	}


	@Override
	public int abecsExecNBlk(){
		int ret = ppcompMsg(MSG.J_MSG_AEN.ordinal(), null, null);
		PPCOMPLog.show("</abecsExecNBlk - ret = [%d]>", ret);
		return ret;
	}


	@Override
	public int abecsStartExec(){
		int ret = ppcompMsg(MSG.J_MSG_ASE.ordinal(), null, null);
		PPCOMPLog.show("</abecsStartExec - ret = [%d]>", ret);
		return ret;
	}


	@Override
	public void abecsFinishExec(AbecsFinishExecOutput finishExec){
		byte[] output = new byte[200];

		int ret = ppcompMsg(MSG.J_MSG_AFE.ordinal(), null, output);
		PPCOMPLog.show("</abecsFinishExec - ret = [%d]>", ret);

		finishExec.returnCode = ret;
		// The notify text is read only when the code is 2; it is decoded with the default charset
		// up to its first zero byte.
		if(ret == 2){
			finishExec.msgNotify = new String(output).split("\u0000", 2)[0];
		}
	}


	@Override
	public void abecsLookResp(int respID, AbecsLookRespOutput lookResp){
		int ret;
		int[] respIDOut = new int[1];
		int[] lenOut = new int[1];
		byte[] output = new byte[512];

		ret = abecsLookResponse(respID, output.length, respIDOut, lenOut, output);
		PPCOMPLog.show("</abecsLookResp - ret = [%d] - resp ID = [%d] - len = [%d]>", ret, respIDOut[0], lenOut[0]);

		lookResp.returnCode = ret;
		lookResp.respId = respIDOut[0];
		// respData is set only on success with data; otherwise it keeps whatever value the caller
		// left in it.
		if((lenOut[0] > 0) && (ret == 0)){
			lookResp.respData = new String(Arrays.copyOf(output, lenOut[0]));
		}
	}


	@Override
	public void abecsGetResp(int respID, AbecsGetRespOutput getResp){
		int ret;
		int[] lenOut = new int[1];
		byte[] output = new byte[512];

		ret = abecsGetResponse(respID, output.length, lenOut, output);
		PPCOMPLog.show("</abecsFinishExec - ret = [%d] - len = [%d]>", ret, lenOut[0]);

		getResp.returnCode = ret;
		if((lenOut[0] > 0) && (ret == 0)){
			getResp.respData = Arrays.copyOf(output, lenOut[0]);
		}else if((lenOut[0] == 0) && (ret == 0)){
			getResp.returnCode = 35;	//- sem dados de resposta: retorna 35
		}
	}


	/**
	 * @param pinpad a adapter to be used in the class
	 */
	@Override
	public void setInterfacePinpad(final InterfaceUsuarioPinpad pinpad){
		UI.setInterface(pinpad);
	}


	/**
	 * Mensagens da PPCompC; o ordinal e o codigo enviado a ppcompMsgFunc.
	 */

	private enum MSG{
		J_MSG_OPN,
		J_MSG_CLO,
		J_MSG_ABR,
		J_MSG_INF,
		J_MSG_TMS,
		J_MSG_DKT,
		J_MSG_SGC,
		J_MSG_GC,
		J_MSG_SGO,
		J_MSG_GO,
		J_MSG_FCH,
		J_MSG_TLI,
		J_MSG_TLR,
		J_MSG_TLE,
		J_MSG_SGP,
		J_MSG_GP,
		J_MSG_SCE,
		J_MSG_CE,
		J_MSG_SCD,
		J_MSG_CD,
		J_MSG_SRC,
		J_MSG_RC,
		J_MSG_ENC,
		J_MSG_SGM,
		J_MSG_GCM,
		J_MSG_ASC,
		J_MSG_ASP,
		J_MSG_AEN,
		J_MSG_ASE,
		J_MSG_AFE,
		J_MSG_ALR,
		J_MSG_AGR
	}


	/**
	 * Efetua a conexao com o servico de pagamento, caso ainda nao esteja conectado.
	 * @return 0 - Sucesso; outro valor - erro retornado pelo SunmiKernel.
	 */
	public int connectPayService(){
		int ret = 0;

		// Already connected: returns at once without changing the log indentation.
		if(mSMPayKernel.isSMPConnected()){
			return 0;
		}

		PPCOMPLog.show("<connectPayService>");

		PPCOMPLog.setLevel('+');

		ret = mSMPayKernel.connectPayService(mContext);

		PPCOMPLog.show("<connectPayService - ret = [%d]>", ret);

		if(ret != 0){
			return ret;
		}

		PPCOMPLog.setLevel('-');

		PPCOMPLog.show("<connectPayService>");

		return 0;
	}


	public int disconnectPayService(){
		return mSMPayKernel.disconnectPayService();
	}


	private native void initBC();

	private native int checkSerialization(byte[] output);

	private native int execSerialization(byte[] output);

	private native int abortSerializedCmd();

	private native int abecsSetParam(int paramID, int len, byte[] data);

	private native int abecsLookResponse(int respID_in, int len_in, int[] respID_out, int[] len_out, byte[] data);

	private native int abecsGetResponse(int respID, int len_in, int[] len_out, byte[] data);


	public static boolean checkCancel(){
		return testCancel();
	}


	/**
	 * Searches only the top level of the app's files directory for an exact, case-sensitive name;
	 * returns null when nothing matches or the directory cannot be listed.
	 */
	public static File getFile(String strFile){
		// mContext is static and holds the context of the last constructed instance; calling this
		// before any instance exists throws.
		File[] fileList = mContext.getFilesDir().listFiles();

		if(fileList != null){
			for(File f : fileList){
				if(f.getName().compareTo(strFile) == 0){
					return f;
				}
			}
		}

		return null;
	}


	private static native boolean testCancel();


	public static boolean isGfAbortCmd(){
		return gfAbortCmd;
	}


	private static class PPCOMPLog{
		private static String logTag = "PPCOMP-JAVA";
		private static StringBuilder logLevel;


		static{
			logLevel = new StringBuilder();
		}


		static void setLevel(char acao){
			if(acao == '+'){
				logLevel.append('\t');
			}
			if(acao == '-'){
				// A '-' without an earlier '+' throws, because deleting index 0 of an empty
				// builder is out of range.
				logLevel.deleteCharAt(0);
			}
		}


		protected static void show(String formatoMsg, Object... args){
		}


		protected static void showHex(String tag, byte[] inputByte, int plen){
		}


		private static String bytes2HexStr(byte[] in){
			StringBuilder builder = new StringBuilder();

			for(byte b : in){
				// Masking with 0xFF keeps negative bytes positive, and single digits get a leading
				// zero: 0x0A gives "0A", -1 gives "FF". A null array throws.
				String tmp = Integer.toHexString(b & 0xFF);

				if(tmp.length() == 1){
					builder.append("0");
				}

				builder.append(tmp);
			}

			return (builder.toString()).toUpperCase();
		}


	}
}
