package br.com.talrezo.sunmi.bibliotecapinpad.definicoes;

/**
 * No pinpad library has been registered in this process.
 */
public class BibliotecaPinpadNaoEncontradaExcecao extends Exception {

    public BibliotecaPinpadNaoEncontradaExcecao() {
    }
}
