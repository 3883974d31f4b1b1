package br.com.talrezo.sunmi.bibliotecapinpad;

import br.com.talrezo.sunmi.bibliotecapinpad.comum.PPCompAndroid;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.BibliotecaPinpadNaoEncontradaExcecao;

/**
 * Looks up the registered pinpad library. Every call returns a new direct-access channel over it.
 */
public class GestaoBibliotecaPinpad {

    public static AcessoDiretoPinpad obtemInstanciaAcessoDiretoPinpad(InterfaceUsuarioPinpad interfaceUsuario)
            throws BibliotecaPinpadNaoEncontradaExcecao {
        PPCompAndroid biblioteca = RegistroBibliotecaPinpad.biblioteca;
        if (biblioteca == null) {
            throw new BibliotecaPinpadNaoEncontradaExcecao();
        }
        return new AcessoDiretoPinpad(biblioteca, interfaceUsuario);
    }
}
