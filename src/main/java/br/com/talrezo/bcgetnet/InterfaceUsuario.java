/*
 * Receives display, PIN-entry and menu events from the pinpad library and forwards them to the
 * application's Callbacks as message ids, PIN prompts and menus. One instance is shared
 * process-wide. BCGetnetImpl sets its callbacks when it is constructed and sets the amount before
 * GOC, and that amount is shown with each PIN prompt. Wrong-PIN and last-try messages are held
 * back and shown when the next PIN entry begins.
 */
package br.com.talrezo.bcgetnet;

import android.graphics.Point;
import android.util.Log;

import br.com.talrezo.bcgetnet.utils.Utils;
import br.com.talrezo.sunmi.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.sunmi.ppcomp.PINplug;

import com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks;

import java.util.ArrayList;
import java.util.List;

public class InterfaceUsuario implements InterfaceUsuarioPinpad {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile InterfaceUsuario instance;

    private Callbacks callbacks;
    private String mTag = "InterfaceUsuario";
    private long amount = 0;
    /**
     * Message id held back until the next DSP_INICIA_PIN, with sInc holding its text; -1 when
     * nothing is pending.
     */
    private int messageIdInc = -1;
    private String sInc = "";
    private List<Callbacks.ButtonPos> buttons;
    private boolean fCapturaPin;

    /**
     * Define the singleton on get instance.
     */
    public static InterfaceUsuario getInstance(){
        if(instance == null){
            synchronized (InterfaceUsuario.class){
                if (instance == null){
                    instance = new InterfaceUsuario();
                }
            }
        }
        return instance;
    }

    protected InterfaceUsuario(){
        defineButtonLocation();
        fCapturaPin = false;
    }

    public void setAmount(long amount){
        this.amount = amount;
    }

    public void setCallbacks (Callbacks callbacks){
        this.callbacks = callbacks;
    }

    @Override
    public void mensagemNotificacao(String sInc, TipoNotificacao tipoNotificacao) {
        if(callbacks != null) {
            // Events are dropped while no callbacks are set. Types not listed below keep
            // BcMessageText_s and pass the library's text through unchanged.
            int iInc = Callbacks.BcMessageText_s;
            String json = "";
            switch (tipoNotificacao) {

                case DSP_PROCESSANDO:
                    iInc = Callbacks.BcMessageProcessing;
                    break;
                case DSP_INSIRA_PASSE_CARTAO:
                    iInc = Callbacks.BcMessageInsertSwipeCard;
                    break;
                case DSP_APROXIME_INSIRA_PASSE_CARTAO:
                    iInc = Callbacks.BcMessageTapInsertSwipeCard;
                    break;
                case DSP_SELECIONE:
                    iInc = Callbacks.BcMessageSelect;
                    break;
                case DSP_APP_INVALIDA:
                    iInc = Callbacks.BcMessageInvalidApp;
                    break;
                case DSP_SENHA_ULTIMA_TENTATIVA:
                    iInc = Callbacks.BcMessagePinLastTry;
                    break;
                case DSP_SENHA_BLOQUEADA:
                    iInc = Callbacks.BcMessagePinBlocked;
                    break;
                case DSP_SENHA_VERIFICADA:
                    iInc = Callbacks.BcMessagePinVerified;
                    break;
                case DSP_CARTAO_BLOQUEADO:
                    iInc = Callbacks.BcMessageCardBlocked;
                    break;
                case DSP_RETIRE_CARTAO:
                    iInc = Callbacks.BcMessageRemoveCard;
                    break;
                case DSP_ATUALIZANDO_TABELAS:
                    iInc = Callbacks.BcMessageUpdatingTables;
                    break;
                case DSP_REAPRESENTE_CARTAO:
                    iInc = Callbacks.BcMessageSecondTap;
                    break;
                case DSP_SENHA_INVALIDA:
                    // Keeps the two characters after "RESTAM ", so "SENHA INVALIDA (RESTAM 02)"
                    // reduces to "02"; text without "(RESTAM" is kept whole.
                    if(sInc.contains("(RESTAM")){
                        sInc = sInc.substring(sInc.indexOf("RESTAM ")+"RESTAM ".length(), sInc.indexOf("RESTAM ")+"RESTAM ".length()+2);
                    }
                    iInc = Callbacks.BcMessageWrongPin_s;
                    break;
                case DSP_SELECIONADO:
                    iInc = Callbacks.BcMessageSelected_s;
                    break;

                case DSP_INICIA_PIN:
                    json = "";
                    // Asks the app for a keypad layout. A non-empty layout is turned into JSON by
                    // Utils and handed to PINplug with type 1; otherwise PINplug is not called.
                    List<Callbacks.ButtonPos> layout = callbacks.onDrawPin(0);
                    if(layout!=null && layout.size()>0) {
                        for(Callbacks.ButtonPos button :layout){
                            Log.d(mTag, "ButtonPos:" + String.format("%s -> (%d, %d) - (%d, %d)", button.getFunc().toString(), button.getTopLeft().x, button.getTopLeft().y, button.getBottomRight().x, button.getBottomRight().y));
                        }
                        json = Utils.createPinpadJson(layout);
                        PINplug.setPinpadType(1, json);
                    }
                    // Shows the deferred wrong-PIN or last-try message, if its stored id is above
                    // 0, then clears it so it appears only once.
                    if(messageIdInc > 0){
                        callbacks.onShowMessage(messageIdInc, this.sInc);
                        messageIdInc = -1;
                        this.sInc = "";
                    }
                    fCapturaPin = true;
                    return;

                // No message is shown when PIN entry ends.
                case DSP_ENCERRA_PIN:
                    return;


            }
            // Wrong-PIN and last-try messages are stored rather than shown, replacing any earlier
            // pending one.
            if (iInc != Callbacks.BcMessageWrongPin_s && iInc != Callbacks.BcMessagePinLastTry) {
                callbacks.onShowMessage(iInc, sInc);
            }else{
                messageIdInc = iInc;
                this.sInc = sInc;
            }
        }
    }

    @Override
    public void ledsProcessamentoContactless(LedsContactless ledsContactless) {

    }

    @Override
    public void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin) {
        if (callbacks!=null) {
            // The text is empty, and amount is the last value given to setAmount, or 0 if it was
            // never set.
            callbacks.onShowPinEntry("", amount, notificacaoCapturaPin.obtemQuantidadeDigitosPin());
        }
    }

    @Override
    public void menu(final Menu menu) {
        Log.d(mTag, "menu");
        String[] options;
        if(callbacks!=null) {
            options = new String[menu.obtemOpcoesMenu().size()];
            menu.obtemOpcoesMenu().toArray(options);
            Callbacks.MenuResult menuResult = new Callbacks.MenuResult() {
                @Override
                public void setResult(int id, int menuOption) {
                    // Converts the app's zero-based choice to the library's one-based option; the
                    // id argument is ignored.
                    menu.obtemMenuCallback().informaOpcaoSelecionada(menuOption+1);
                }
            };
            callbacks.onShowMenu(2, menu.obtemTituloMenu(), options, menuResult);
        }
    }

    /**
     * Functions to initialize the patern buttons position.
     *
     */

    private void defineButtonLocation(){
        // Fills buttons with two fixed rectangles, one for KEY_1 and one for KEY_ESC.
        buttons = new ArrayList<>();
        Point topLeft1 = new Point(2,738);
        Point bottomRight1 = new Point(240, 858);
        Callbacks.ButtonPos button1 = new Callbacks.ButtonPos(topLeft1, bottomRight1, Callbacks.ButtonPos.Function.KEY_1);
        buttons.add(button1);
        Point topLeft2 = new Point(2,1125);
        Point bottomRight2 = new Point(240, 1365);
        Callbacks.ButtonPos button2 = new Callbacks.ButtonPos(topLeft2, bottomRight2, Callbacks.ButtonPos.Function.KEY_ESC);
        buttons.add(button2);
    }

}
