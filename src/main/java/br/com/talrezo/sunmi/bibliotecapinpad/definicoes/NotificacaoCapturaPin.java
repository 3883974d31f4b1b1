/*
 * Passed to InterfaceUsuarioPinpad.notificacaoCapturaPin; it carries the count of PIN digits.
 */
package br.com.talrezo.sunmi.bibliotecapinpad.definicoes;

public class NotificacaoCapturaPin {

    private int quantidadeDigitosPin;

    public int obtemQuantidadeDigitosPin() {
        return quantidadeDigitosPin;
    }
}
