/*
 * Bridges pinpad display, LED and menu requests to the app. Display and LED requests go to both
 * the registered IPPCompListener, when set, and the InterfaceUsuarioPinpad given to setInterface;
 * a menu goes to the listener when one is set and otherwise to the interface. Byte text is decoded
 * as ISO-8859-1 and display messages are classified into notification types by keyword. Without a
 * listener, menu blocks the calling thread, polling every 50 ms until informaOpcaoSelecionada
 * stores a choice. The interface and selection are static and the listener lives on a lazily
 * created singleton, so setInterface and setListener apply to every caller.
 */
package br.com.talrezo.sunmi.ppcomp;

import br.com.talrezo.sunmi.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.TipoNotificacao;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class UI implements Menu.MenuCallback {

    private static volatile UI INSTANCE;
    /**
     * Volatile because informaOpcaoSelecionada writes it from the menu's thread while menu polls
     * it; -2 means no choice yet.
     */
    private static volatile int menuSelected;
    /**
     * Must be set through setInterface before displayText or setVirtualLeds reach it.
     */
    static InterfaceUsuarioPinpad mUI;

    private IPPCompListener ippCompListener = null;

    public static UI getInstance() {
        UILog.show("</getInstance>");
        if (INSTANCE == null) {
            synchronized (UI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UI();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Passing null sends later calls to the interface alone.
     */
    public static void setListener(IPPCompListener ippCompListener) {
        getInstance().ippCompListener = ippCompListener;
    }

    public static IPPCompListener getListener() {
        return getInstance().ippCompListener;
    }

    /**
     * Checks run in order and the first match wins, so order matters. "REAPROXIME" also contains
     * "APROXIME", so that earlier check skips it. Matching is case-sensitive, and unmatched text
     * falls back to DSP_2X16.
     */
    private static TipoNotificacao convertStringTipoNotificacao(String message) {
        // E.g. "SENHA INVALIDA" passes every earlier check and ends as DSP_SENHA_INVALIDA, while
        // "APLICACAO INVALIDA" stops at the APLICA check first.
        if (message.contains("PROCESSANDO"))
            return TipoNotificacao.DSP_PROCESSANDO;

        if (message.contains("APROXIME") && !message.contains("REAPROXIME"))
            return TipoNotificacao.DSP_APROXIME_INSIRA_PASSE_CARTAO;

        if (message.contains("INSIRA"))
            return TipoNotificacao.DSP_INSIRA_PASSE_CARTAO;

        if (message.contains("SELECIONE:"))
            return TipoNotificacao.DSP_SELECIONE;

        if (message.contains("SELECIONADO:"))
            return TipoNotificacao.DSP_SELECIONADO;

        if (message.contains("APLICA") && message.contains("INV"))
            return TipoNotificacao.DSP_APP_INVALIDA;

        if (message.contains("BLOQUEAR") || message.contains("BLOQUEIA"))
            return TipoNotificacao.DSP_SENHA_ULTIMA_TENTATIVA;

        if (message.contains("INCORRETA") ||
                (message.contains("SENHA") && message.contains("INVALIDA")) ||
                (message.contains("INTENTOS")))
            return TipoNotificacao.DSP_SENHA_INVALIDA;

        if (message.contains("BLOQUEADA"))
            return TipoNotificacao.DSP_SENHA_BLOQUEADA;

        if (message.contains("RETIRE"))
            return TipoNotificacao.DSP_RETIRE_CARTAO;

        if (message.contains("TABELAS"))
            return TipoNotificacao.DSP_ATUALIZANDO_TABELAS;

        if (message.contains("NOVAMENTE") || message.contains("REAPROXIME"))
            return TipoNotificacao.DSP_REAPRESENTE_CARTAO;

        return TipoNotificacao.DSP_2X16;
    }

    public static void displayText(byte[] text) {
        // ISO-8859-1 maps each byte to one char, so any byte array decodes and Latin-1 accents are
        // kept.
        String msg = new String(text, StandardCharsets.ISO_8859_1);
        UILog.show("</displayText - Text = [%s]>", msg);

        if (getInstance().ippCompListener != null) {
            getInstance().ippCompListener.message(msg, IPPCompListener.MessageType.Display);
        }

        // While the abort flag is set the listener still gets the text but no notification is
        // shown.
        if (!PPCompImplementation.isGfAbortCmd()) {
            TipoNotificacao tipoNotificacao = convertStringTipoNotificacao(msg);
            mUI.mensagemNotificacao(msg, tipoNotificacao);
        }
    }

    public static void setVirtualLeds(int[] leds) {
        // Reads leds[0] to leds[3], so the array needs at least four entries.
        Integer aux[] = new Integer[4];
        int mask = 0x08;

        for (int i = 0; i < 4; i++) {
            aux[i] = leds[i];
        }

        // Each column is marked when that value appears anywhere in the array, not at a fixed
        // position.
        UILog.show("</setVirtualLeds - " +
                        "RED [%s] - GREEN [%s] - YELLOW [%s] - BLUE [%s]>",
                Arrays.asList(aux).contains(0x08) ? "X" : " ",
                Arrays.asList(aux).contains(0x04) ? "X" : " ",
                Arrays.asList(aux).contains(0x02) ? "X" : " ",
                Arrays.asList(aux).contains(0x01) ? "X" : " ");

        LedsContactless ledsContactless = new LedsContactless(aux);
        mUI.ledsProcessamentoContactless(ledsContactless);

        if (getInstance().ippCompListener != null) {
            byte m = 0;
            int i = 0;
            // Nonzero entries set bits from 0x08 down, e.g. {1, 0, 5, 0} gives 0x08 | 0x02 = 0x0A.
            while (i < 4) {
                if (leds[i] != 0) m |= mask;
                i += 1;
                mask = mask >> 1;
            }
            getInstance().ippCompListener.ledCallback(m);
        }
    }

    /**
     * Returns the listener's result unchanged; otherwise the callback index minus one, e.g. index
     * 3 returns 2.
     */
    public static int menu(byte[] strTitulo, byte[][] strOpcoes, int timeout) {
        UILog.show("<menu>");
        UILog.setLevel('+');
        // Reset before the menu is shown so a choice left from an earlier menu is not taken.
        menuSelected = -2;

        UILog.show("Titulo = [%s]", new String(strTitulo, StandardCharsets.ISO_8859_1));

        String sOpcoes[] = new String[strOpcoes.length];
        for (int i = 0; i < strOpcoes.length; i++) {
            sOpcoes[i] = new String(strOpcoes[i], StandardCharsets.ISO_8859_1);
            UILog.show("Item %d = [%s]", i, sOpcoes[i]);
        }

        if (getInstance().ippCompListener != null) {
            // The listener receives the timeout and does its own waiting; nothing is shown on the
            // interface.
            return getInstance().ippCompListener.menu(new String(strTitulo, StandardCharsets.ISO_8859_1), sOpcoes, timeout);
        } else {
            Menu menu = new Menu();
            ArrayList<String> lista = new ArrayList<>(Arrays.asList(sOpcoes));
            menu.informaOpcoesMenu(lista);
            menu.informaTituloMenu(new String(strTitulo, StandardCharsets.ISO_8859_1));
            // The timeout goes only to Menu; the loop below has no limit of its own.
            menu.informaTimeout(timeout);
            menu.informaMenuCallback(getInstance());

            UILog.show("Timeout = [%d]", timeout);
            if (mUI != null) {
                mUI.menu(menu);
            }

            /* Aguarda a opcao ser informada pelo callback do menu */
            do {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (menuSelected == -2);

            UILog.show("Selecionado = [%d]", menuSelected - 1);
            UILog.setLevel('-');
            UILog.show("</menu>");
            return menuSelected - 1;
        }
    }

    @Override
    public void informaOpcaoSelecionada(int index) {
        // Volatile write, seen by the polling loop in menu on its next check.
        menuSelected = index;
    }

    public static void setInterface(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        UILog.show("</setInterface>");
        mUI = interfaceUsuarioPinpad;
    }

    public static InterfaceUsuarioPinpad getInterface() {
        UILog.show("</getInterface>");
        return mUI;
    }

    private static class UILog {

        private static String logTag = "UI-JAVA";

        private static StringBuilder logLevel = new StringBuilder();

        protected static void show(String fmt, Object... args) {
        }

        protected static void showHex(String tag, byte[] bytes, int size) {
        }

        /*Arquitetura: Tipo nao identifica argumentos*/
        static void setLevel(char plusMinus) {
            // '+' adds one tab to the indent and '-' removes one.
            if (plusMinus == '+') {
                logLevel.append('\t');
            }

            if (plusMinus == '-') {
                logLevel.deleteCharAt(0);
            }
        }

        /**
         * Same two-digit uppercase hex encoding as the other helpers, e.g. {(byte) 0xAB, 0x01}
         * gives "AB01".
         */
        private static String bytes2HexStr(byte[] b) {
            StringBuilder ret = new StringBuilder();
            String s;
            for (byte aB : b) {
                s = Integer.toHexString(aB & 0xFF);
                if (s.length() == 1) {
                    ret.append("0");
                }
                ret.append(s);
            }
            return ret.toString().toUpperCase();
        }
    }
}
