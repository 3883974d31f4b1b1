package br.com.talrezo.sunmi.bibliotecapinpad;

import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.TipoNotificacao;

/**
 * What the pinpad library shows to the user: messages, contactless LEDs, PIN entry and menus.
 */
public interface InterfaceUsuarioPinpad {

    void mensagemNotificacao(String mensagem, TipoNotificacao tipoNotificacao);

    void ledsProcessamentoContactless(LedsContactless ledsContactless);

    void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin);

    void menu(Menu menu);
}
