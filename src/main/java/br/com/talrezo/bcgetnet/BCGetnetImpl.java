/*
 * Drives a pinpad through a text command protocol over a direct-access channel. Each public
 * operation builds an ASCII command: a three-letter code, then fields that each start with a
 * three-digit length. The command is framed with montaInput and sent, and the method then blocks
 * in recebeResposta until the reply arrives. Replies are read as a command code, a three-digit
 * status and a length-prefixed data field. The status becomes the return value, or is wrapped in a
 * BCResponse or passed to a BCOutputCallback. While mOpen is false, the guarded commands return 15
 * without contacting the pinpad, so open must succeed first.
 */
package br.com.talrezo.bcgetnet;

import android.content.Context;
import android.util.Log;

import br.com.talrezo.bcgetnet.utils.CRC16;
import br.com.talrezo.bcgetnet.utils.Utils;
import br.com.talrezo.sunmi.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.GestaoBibliotecaPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.BibliotecaPinpadNaoEncontradaExcecao;

import com.dalvivo.bcgetnetinterfaces.interfaces.BC;
import com.dalvivo.bcgetnetinterfaces.interfaces.BCOutputCallback;
import com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks;
import com.dalvivo.bcgetnetinterfaces.response.BCResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class BCGetnetImpl implements BC {
    private final String tag = "BCGetnetImpl";
    private Context context;
    private Callbacks callbacks;
    /**
     * Stays null when the constructor catches BibliotecaPinpadNaoEncontradaExcecao; every send and
     * receive path dereferences it.
     */
    private AcessoDiretoPinpad mAcessoDireto;
    private InterfaceUsuario interfaceUsuario;

    /**
     * Set by recebeResposta when a reply starts with byte 04 and cleared on every other reply;
     * abort reads it to decide whether to call onAbort.
     */
    private boolean mAbort;
    private int mLen;
    /**
     * True from a successful OPN until close; guards nearly every command method.
     */
    private boolean mOpen;

    public BCGetnetImpl(Context context, Callbacks callbacks){
        Log.d(tag, "BC_Getnet Version:1.5");
        Log.d(tag, "beepOn:"+context.getResources().getBoolean(R.bool.beep_on));
        Log.d(tag, "cleanPin:"+context.getResources().getBoolean(R.bool.clean_all_pin_data));
        this.context = context ;
        this.callbacks = callbacks ;

        // InterfaceUsuario is a process-wide singleton, so constructing a second BCGetnetImpl
        // overwrites the callbacks the first one registered there.
        try{
            interfaceUsuario = InterfaceUsuario.getInstance();
            interfaceUsuario.setCallbacks(callbacks);
            mAcessoDireto = GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad(interfaceUsuario);
        }catch (BibliotecaPinpadNaoEncontradaExcecao e) {
            e.printStackTrace();
        }

        mAbort =false;
        mOpen  =false;
    }
    public static BC build(Context context, Callbacks callbacks){
        return new BCGetnetImpl(context, callbacks);
    }
    @Override
    public int open() {
        synchronized (this) {
            // A repeated open while already open sends nothing and returns 0.
            if(mOpen== false) {
                String str = "OPN";
                byte arr[] = montaInput(str);
                mAcessoDireto.enviaComando(arr, arr.length);
                // The channel counts as open only when OPN answers 000.
                String retStr = new String(recebeResposta(), StandardCharsets.ISO_8859_1);
                // A first character of 4 is the abort byte, reported as 13; otherwise the status
                // is characters 3-5, so a reply beginning "OPN000" gives 0.
                int ret = retStr.charAt(0) == 4 ? 13 : Integer.parseInt(retStr.substring(3, 6));
                mOpen = ret == 0;
                return ret;
            }else{
                return 0;
            }
        }
    }

    @Override
    public void close() {
        // The reply is read and discarded, and mOpen is cleared whatever status comes back.
        if(mOpen== true) {
            String str = "CLO032                                ";
            byte arr[] = montaInput(str);
            mAcessoDireto.enviaComando(arr, arr.length);
            recebeResposta();
            mOpen = false;
        }
    }

    @Override
    public BCResponse getInfo(String tags) {
        if(mOpen== true) {
            BCResponse ret = execCMDBlocante(tags, "GIN");
            // Any occurrence of "2.12" in the GIN output is rewritten to "1.08" in the returned
            // response; the result code is kept.
            if (ret.getOutput().contains("2.12")) {
                return new BCResponse("GIN", ret.getOutput().replace("2.12", "1.08"), ret.getResultCode());
            } else {
                return ret;
            }
        }
        return new BCResponse("GIN", "", 15);
    }

    @Override
    public int tableLoadInit(String tags) {
        if(mOpen== true) {
            // execCMD returns only the status, so any data in the TLI, TLR or TLE reply is
            // discarded.
            return execCMD(tags, "TLI");
        }
        return 15;
    }

    @Override
    public int tableLoadRec(String tags) {
        if(mOpen== true) {
            return execCMD(tags, "TLR");
        }else{
            return 15;
        }
    }

    @Override
    public int tableLoadEnd() {
        if(mOpen== true) {
            // Empty tags make execCMD send the bare code "TLE" with no length field.
            return execCMD("", "TLE");
        }
        return 15;
    }

    @Override
    public int checkEvent(String tags, BCOutputCallback callback) {
        if(mOpen== true) {
            return execCMDBlocante(tags, "CKE", callback);
        }else{
            // Unlike getCard and getPIN, a closed channel here reports 15 through the callback as
            // well as through the return value.
            callback.onResult(new BCResponse("CKE", "", 15));
            return 15;
        }
    }
    private BCOutputCallback resumecallback;

    @Override
    public int getCard(String tags, BCOutputCallback callback) {
        // Stored before the mOpen check, so resumeGetCard can reissue GCR to the same callback
        // later, even when this call returned 15.
        this.resumecallback = callback;
        if(mOpen== true) {
            return execCMDBlocante(tags, "GCR", callback);
        }
        return 15;
    }

    @Override
    public int resumeGetCard() {
        if(this.resumecallback != null) {
            // Empty tags make execCMDBlocante send the bare code "GCR" with no length field.
            return execCMDBlocante("", "GCR", this.resumecallback);
        }else{
            return 10;
        }
    }

    @Override
    public int removeCard(String tags, BCOutputCallback callback) {
        if(mOpen== true) {
            return execCMDBlocante(tags, "RMC", callback);
        }else{
            callback.onResult(new BCResponse("RMC", "", 15));
            return 15;
        }
    }

    @Override
    public int getPIN(String tags, BCOutputCallback callback) {
        if(mOpen== true) {
            return execCMDBlocante(tags, "GPN", callback);
        }else {
            return 10;
        }
    }

    @Override
    public int goOnChip(final String tags, BCOutputCallback callback) {
        long amount;
        // Expected layout of tags: characters 0-11 hold the amount. Characters 0-85 form a fixed
        // block whose last three characters (83-85) give the optional block length, followed by
        // that many optional characters. Then comes a three-digit tag count with two characters
        // per tag, then a three-digit count that starts the optional callback tags. Input shorter
        // than 86 characters throws from the substrings below, outside any try.
        String amountStr = tags.substring(0, 12);

        try {
            amount = Long.parseLong(amountStr);
        } catch (Exception e){
            e.printStackTrace();
            // A non-numeric amount returns 10 without invoking the callback.
            return 10;
        }
        interfaceUsuario.setAmount(amount);
        String input = tags.substring(0,86);
        // For example, if characters 83-85 are "005", input grows to the first 91 characters of
        // tags.
        int lenOptionalTags = Integer.parseInt(tags.substring(83,86));

        if(lenOptionalTags > 0){
            input += tags.substring(86,86+lenOptionalTags);
        }

        String trailling = tags.substring(86+lenOptionalTags);

        String inputTags, inputOptionalTags;
        try {
            int lenTags = Integer.parseInt(trailling.substring(0,3));
            // The count prefix stays inside inputTags. For example, trailling "002ABCD001XY" gives
            // lenTags 2, inputTags "002ABCD", trail "001XY" and inputOptionalTags "001XY".
            inputTags = lenTags>0?trailling.substring(0,3 + 2 * lenTags):"";
            String trail = trailling.substring(3 + 2 * lenTags);
            int lenOptionalTagsCallback = Integer.parseInt(trail.substring(0,3));
            inputOptionalTags = lenOptionalTagsCallback>0?trail.substring(0):"";
            Log.d("PPCOMP", "tags:" + inputTags);
            Log.d("PPCOMP", "tagsOpt:" + inputOptionalTags);
        } catch (Exception e){
            e.printStackTrace();
            Log.d("PPCOMP", "Parametros GOC enviados incorretamente.");
            callback.onResult(new BCResponse("GOC", "", 11));
            return 11;
        }

        if(mOpen== true) {
            // The mOpen check comes after parsing, so a closed channel returns 15 without calling
            // back, while a parse failure calls back with 11.
            return execCMDBlocante(input, inputTags, inputOptionalTags, "GOC", callback);
        }
        return 15;
    }

    @Override
    public BCResponse finishChip(String tags) {
        if(mOpen== true) {
            try {
                String msgCMD;
                // For example, tags "ABCDE" gives "FNC005ABCDE003000": the tags field followed by
                // a second field of length 3 holding "000".
                msgCMD = "FNC" + String.format(Locale.getDefault(), "%03d", tags.length()) + tags;
                msgCMD += "003";
                msgCMD += "000";

                // Any exception while building or exchanging, including a status that cannot be
                // parsed, becomes result 10.
                return exec("FNC", montaInput(msgCMD));
            } catch (Exception e) {
                return new BCResponse("FNC", "", 10);
            }
        }
        return new BCResponse("FNC","", 15);
    }

    @Override
    public BCResponse getTimeStamp(String tags) {
        if ((mOpen ==true)) {
            // This two-argument form always writes the length, so empty tags still send "GTS000".
            return execCMDBlocante(tags, "GTS");
        }
        return new BCResponse("GTS","", 15);
    }

    @Override
    public BCResponse encryptBuffer(String tags) {
        if ((mOpen ==true)) {
            return  execCMDBlocante(tags, "ENB");
        }
        return new BCResponse("ENB", "", 15);
    }

    @Override
    public void abort() {
        // Sends the single cancel byte 24 unframed, bypassing montaInput, then waits for the
        // reply; it runs whether or not the channel is open.
        byte c[] = new byte[1];
        c[0] = 24;
        mAcessoDireto.enviaComando(c, c.length);
        recebeResposta();
        // onAbort fires only when that reply begins with byte 04, which recebeResposta records in
        // mAbort.
        if (mAbort == true) {
            callbacks.onAbort();
        }
    }

    @Override
    public BCResponse getDukpt(String tags) {
        if (mOpen == true) {
            return execCMDBlocante(tags, "GDU");
        }
        return new BCResponse("GDU","", 15);
    }

    @Override
    public BCResponse defineWKPAN(String tags) {
        if (mOpen == true) {
            return execCMDBlocante(tags, "DWK");
        }
        return new BCResponse("DWK", "", 15);
    }


    @Override
    public void setPinBypassEnable(boolean bEnable) {

    }

    /**
     * Frames a command as byte 22, the payload in ISO-8859-1, byte 23, then the two CRC16 bytes
     * computed over the payload alone, with crc[1] first. For example, "OPN" becomes 7 bytes: 22,
     * 'O', 'P', 'N', 23, crc[1], crc[0].
     */
    public static byte[] montaInput(String str) {
        byte crc[];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(22);
        try {
            outputStream.write(str.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream.write(23);
        crc = CRC16.calculateCRC(str);
        outputStream.write(crc[1]);
        outputStream.write(crc[0]);
        return outputStream.toByteArray();
    }

    public byte[] recebeResposta() {
        synchronized (this) {
            byte ret[] = waitResponse();
            mAbort =false;
            // The first read is checked for 04, which marks an abort, and for 06, which means the
            // framed reply follows in a second read. In both cases, and for any other first byte,
            // this first buffer is otherwise returned unchanged.
            if (ret[0] == 04) {
                mAbort =true;
            } else
            if ( ret[0] == 06 ) {

                ret = waitResponse();
                // Copies the bytes between the first 22 and the first 23, leaving out the CRC.
                // With 22 at index 0 and 23 at index 10, posfim is 9 and bytes 1-9 are returned.
                int posinicio = getIndexByte(ret, (byte)22);
                int posfim = getIndexByte(ret, (byte)23)-1;

                byte nova_ret[] = new byte[posfim];
                System.arraycopy(ret, posinicio+1, nova_ret, 0, posfim);

                ret = nova_ret;
            }
            return ret;
        }
    }

    public byte[] waitResponse() {
        synchronized (this) {
            byte[] readBit = new byte[2048];
            // A zero count loops again, so this blocks until the pinpad delivers data. A negative
            // count (a driver error) ends the wait with the buffer left empty, which the callers'
            // parse then rejects.
            // The full buffer is returned, not just mLen bytes.
            do {
                mLen = mAcessoDireto.recebeResposta(readBit, 10);
                if (mLen == 0)
                    continue;
                if (mLen > 0) {
                    break;
                }

            } while (mLen == 0);
            return readBit;
        }
    }

    /**
     * Returns the index of the first match, or bytes.length when the byte is absent, e.g. 2048 for
     * a full receive buffer.
     */
    public static int getIndexByte(byte[] bytes, byte searchByte) {
        int idx = 0;
        for (byte currentByte : bytes) {
            if (currentByte == searchByte) {
                return idx;
            }
            idx++;
        }

        return idx;
    }

    /**
     * Empty tags send only the command code; otherwise the tags follow a three-digit length, so
     * "RMC" with "AB" gives "RMC002AB".
     */
    public int execCMDBlocante(String tags, String cmd, BCOutputCallback callback) {
        String str = cmd;
        if (!tags.equals("")) {
            str = str + String.format(Locale.getDefault(), "%03d", tags.length()) + tags;
        }
        byte[] input = montaInput(str);
        return exec(cmd, input, callback);
    }

    public int execCMDBlocante(String inputStr, String inputTags, String inputOptionalTags, String cmd, BCOutputCallback callback) {
        String argStr;
        // Empty tag strings become the literal "000", so each such field is still sent, as
        // "003000".
        if(inputOptionalTags.equals("") || inputOptionalTags.isEmpty() || inputOptionalTags.equals(null)){
            inputOptionalTags = "000";
        }
        if(inputTags.equals("") || inputTags.isEmpty() || inputTags.equals(null)){
            inputTags = "000";
        }

        // An empty inputStr sends only the command code, dropping both tag fields.
        if(!inputStr.equals("")){
            argStr = cmd + String.format(Locale.getDefault(),"%03d", inputStr.length()) + inputStr +
                    String.format(Locale.getDefault(),"%03d", inputTags.length()) + inputTags +
                    String.format(Locale.getDefault(),"%03d", inputOptionalTags.length()) + inputOptionalTags;
        } else {
            argStr = cmd;
        }

        byte[] input = montaInput(argStr);
        return exec(cmd, input, callback);
    }

    /**
     * Sends a framed command and reports through the callback. Once the status parses, the
     * callback is called once. The return value is 0 on success and the status code otherwise.
     */
    public int exec(String cmd, byte input[], BCOutputCallback callback) {
        mAcessoDireto.enviaComando(input, input.length);
        String retStr = new String(recebeResposta(), StandardCharsets.ISO_8859_1);
        // Parsed before any success check. The abort byte 04 alone counts as ST_CANCEL (13); a reply
        // shorter than 6 characters, or with non-digits there, throws.
        int retCode = retStr.charAt(0) == 4 ? 13 : Integer.parseInt(retStr.substring(3, 6));
        String output;
        if (retCode == 0) {
            try{
                // After the status comes a three-digit length at 6-8, with data starting at 9; for
                // example, "GCR000004ABCD" yields output "ABCD".
                int len = Integer.parseInt(retStr.substring(6, 9));
                output = retStr.substring(9, len + 9);
                if(cmd.equals("GCR")) {
                    String resp = output;
                    // A GCR output beginning "00" has its track data rebuilt by the Utils helpers
                    // before delivery; other outputs pass through unchanged.
                    if (resp.substring(0, 2).equals("00")) {
                        String track1 = Utils.getTrack1(resp);
                        String track2 = Utils.getTrack2(resp);
                        byte[] trackData = Utils.decodeTrack1(track1);
                        trackData = Utils.mergeTracks(trackData, Utils.decodeTrack2(track2));
                        output = Utils.injectTrackDataResponse(trackData, resp);
                    }
                }
                callback.onResult(new BCResponse(cmd, output, retCode));
            }catch (StringIndexOutOfBoundsException e){
                output = "";
                callback.onResult(new BCResponse(cmd, output, retCode));
            }
            return 0;
        } else {
            callback.onResult(new BCResponse(cmd, "", retCode));
        }
        return retCode;
    }

    /**
     * Unlike the five-argument form, the input field always carries its length, and an empty
     * inputTags omits the tags field entirely.
     */
    public BCResponse execCMDBlocante(String inputStr, String inputTags, String cmd) {
        String argStr;
        if(!inputTags.equals("")&& !inputTags.isEmpty() && !inputTags.equals(null)){
            argStr = cmd + String.format(Locale.getDefault(),"%03d", inputStr.length()) + inputStr +
                    String.format(Locale.getDefault(),"%03d", inputTags.length()) + inputTags;
        } else {
            argStr = cmd + String.format(Locale.getDefault(),"%03d", inputStr.length()) + inputStr;
        }

        byte input[] = montaInput(argStr);
        return exec(cmd, input);
    }

    /**
     * Always writes the length, so an empty argStr sends, for example, "GTS000".
     */
    public BCResponse execCMDBlocante(String argStr, String cmd) {
        byte input[] = montaInput(cmd+String.format(Locale.getDefault(), "%03d", argStr.length())+argStr);
        return exec(cmd, input);
    }

    /**
     * Parses the reply the same way as the callback form but returns the result, and it does not
     * rewrite GCR track data.
     */
    public BCResponse exec(String cmd, byte input[]) {
        mAcessoDireto.enviaComando(input, input.length);
        String retStr = new String(recebeResposta(), StandardCharsets.ISO_8859_1);
        int retCode = retStr.charAt(0) == 4 ? 13 : Integer.parseInt(retStr.substring(3, 6));
        if (retCode == 0) {
            try{
                int len = Integer.parseInt(retStr.substring(6, 9));
                String output = retStr.substring(9, len + 9);
                return new BCResponse(cmd, output, 0);
            }catch (StringIndexOutOfBoundsException e){
                return new BCResponse(cmd, "", 0);
            }
        } else {
            return new BCResponse(cmd, "", retCode);
        }
    }

    /**
     * Logs non-empty tags before sending, and returns only the status, discarding the reply's
     * data.
     */
    public int execCMD(String tags, String cmd) {
        String str = cmd;
        if (!tags.equals("")) {
            Log.d("PPCOMP", tags);
            str = str + String.format(Locale.getDefault(), "%03d", tags.length()) + tags;
        }
        byte input[] = montaInput(str);
        mAcessoDireto.enviaComando(input, input.length);
        String retStr = new String(recebeResposta(), StandardCharsets.ISO_8859_1);
        int retCode = retStr.charAt(0) == 4 ? 13 : Integer.parseInt(retStr.substring(3, 6));
        return retCode;
    }
}
