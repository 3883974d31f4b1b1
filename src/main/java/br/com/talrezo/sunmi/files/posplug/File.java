package br.com.talrezo.sunmi.files.posplug;

import android.content.Context;

/**
 * The library's files. Nothing needs to be prepared before use.
 */
public class File {

    public static void iniciaArquivos(Context context) {
    }
}
