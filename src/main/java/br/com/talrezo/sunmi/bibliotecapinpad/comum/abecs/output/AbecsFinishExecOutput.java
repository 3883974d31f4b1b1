/*
 * Filled in by abecsFinishExec: its return code and notification message.
 */
package br.com.talrezo.sunmi.bibliotecapinpad.comum.abecs.output;

public class AbecsFinishExecOutput {
    public int returnCode;
    public String msgNotify;
}
