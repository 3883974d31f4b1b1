/*
 * The contract a pinpad library must meet to be registered with RegistroBibliotecaPinpad and
 * driven by AcessoDiretoPinpad. Most operations come in pairs: a PP_Start call takes the command's
 * input text, and the same-named call without Start is then polled with an output buffer.
 * AcessoDiretoPinpad repeats that poll while it returns 1 (processing) or 2 (notify) and treats 0
 * as success. It reads any filled byte[] as ISO-8859-1 text up to the first zero byte, from a
 * 2048-byte buffer.
 */
package br.com.talrezo.sunmi.bibliotecapinpad.comum;

import br.com.talrezo.sunmi.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsFinishExecOutput;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsGetRespOutput;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output.AbecsLookRespOutput;

/**
 * The ABECS pinpad library calls (PP_*) and the serialized ABECS interface (abecs*). The int results
 * are ABECS return codes.
 */
public interface PPCompAndroid {

    /**
     * AcessoDiretoPinpad passes the user interface it was built with, once for each OPN command.
     */
    int PP_Open(InterfaceUsuarioPinpad pinpad);

    int PP_EncryptBuffer(String input, byte[] output);

    int PP_TableLoadInit(String input);

    int PP_TableLoadRec(String input);

    int PP_TableLoadEnd();

    int PP_StartGetCard(String input);

    /**
     * Polled after PP_StartGetCard; the GCR answer carries the buffer's data only when this
     * returns 0.
     */
    int PP_GetCard(byte[] output);

    int PP_StartGetPIN(String input);

    int PP_GetPIN(byte[] output);

    int PP_StartCheckEvent(String input);

    int PP_CheckEvent(byte[] output);

    int PP_StartGoOnChip(String input);

    int PP_GoOnChip(byte[] output);

    int PP_StartCmdGen(String input);

    int PP_CmdGen(byte[] output);

    int PP_Close();

    int PP_StartChipDirect(String input);

    int PP_ChipDirect(byte[] output);

    int PP_StartRemoveCard(String input);

    int PP_RemoveCard(byte[] output);

    int PP_GetInfo(String input, byte[] output);

    int PP_GetTimestamp(String input, byte[] output);

    int PP_GetDUKPT(String input, byte[] output);

    /**
     * AcessoDiretoPinpad calls this on a lone CAN byte from the caller's thread, while a polled
     * command may still be running on its worker thread.
     */
    int PP_Abort();

    int PP_FinishChip(String input1, String input2, byte[] output);

    int PP_CheckSerialization(byte[] output);

    int PP_ExecSerialization(byte[] output);

    void PP_AbortSerializedCmd();

    int abecsStartCmd(String input);

    int abecsSetParam(int paramID, int len, String input);

    int abecsExecNBlk();

    int abecsStartExec();

    void abecsFinishExec(AbecsFinishExecOutput finishExec);

    void abecsLookResp(int respID, AbecsLookRespOutput lookResp);

    void abecsGetResp(int respID, AbecsGetRespOutput getResp);

    void setInterfacePinpad(InterfaceUsuarioPinpad pinpad);
}
