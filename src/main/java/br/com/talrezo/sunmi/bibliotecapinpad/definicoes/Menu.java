package br.com.talrezo.sunmi.bibliotecapinpad.definicoes;

import java.util.List;

/**
 * A menu to show: title, options, timeout, and where the choice goes.
 */
public class Menu {

    public interface MenuCallback {
        /**
         * @param index the chosen option, from 1; -1 aborts the menu.
         */
        void informaOpcaoSelecionada(int index);
    }

    private List<String> opcoes;
    private String titulo;
    private int timeout;
    private MenuCallback menuCallback;

    public Menu() {
    }

    public void informaOpcoesMenu(List<String> opcoes) {
        this.opcoes = opcoes;
    }

    public void informaTituloMenu(String titulo) {
        this.titulo = titulo;
    }

    public void informaTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void informaMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    public List<String> obtemOpcoesMenu() {
        return opcoes;
    }

    public String obtemTituloMenu() {
        return titulo;
    }

    public MenuCallback obtemMenuCallback() {
        return menuCallback;
    }
}
