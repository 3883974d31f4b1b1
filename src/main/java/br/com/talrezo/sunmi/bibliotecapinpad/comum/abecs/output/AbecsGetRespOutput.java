/*
 * Filled in by abecsGetResp: its return code and response bytes.
 */
package br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output;

public class AbecsGetRespOutput {
    public int returnCode;
    public byte[] respData;
}
