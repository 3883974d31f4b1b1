package br.com.talrezo.sunmi.bibliotecapinpad;

import br.com.talrezo.sunmi.bibliotecapinpad.comum.PPCompAndroid;

/**
 * Holds the pinpad library that the process registered at start-up (the last one registered wins).
 */
public class RegistroBibliotecaPinpad {

    static volatile PPCompAndroid biblioteca;

    public static void informaClassesBiblioteca(PPCompAndroid ppComp) {
        biblioteca = ppComp;
    }
}
