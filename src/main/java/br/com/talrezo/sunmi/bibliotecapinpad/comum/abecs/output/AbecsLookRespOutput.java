/*
 * Filled in by abecsLookResp: return code, response id and response text.
 */
package br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output;

public class AbecsLookRespOutput {
    public int returnCode;
    public int respId;
    public String respData;
}
