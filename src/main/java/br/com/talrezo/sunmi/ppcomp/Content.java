/*
 * Uses a content provider only for its onCreate, which the platform runs when the app starts,
 * before Application.onCreate. It keeps the application context and, when library loading is
 * enabled, registers a PPCompImplementation with the pinpad library registry and initialises file
 * support. Every data operation returns null or 0.
 */
package br.com.talrezo.sunmi.ppcomp;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.com.talrezo.sunmi.bibliotecapinpad.RegistroBibliotecaPinpad;
import br.com.talrezo.sunmi.files.posplug.File;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class Content extends ContentProvider
{
    /**
     * Set in onCreate, so it is null before the provider is created.
     */
    private static Application context;

    public static Context getLibContext () { return context; }

    @Override
    public boolean onCreate ()
    {
        context = (Application) Objects.requireNonNull (getContext ()).getApplicationContext ();

        if (PPCompImplementation.getLoadLibrary ())
        {
            RegistroBibliotecaPinpad.informaClassesBiblioteca (new PPCompImplementation (context));
            File.iniciaArquivos (context);
        }
        return false;
    }

    @Override
    public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) { return null; }

    @Override
    public String getType (Uri uri ) { return null; }

    @Override
    public Uri insert (Uri uri, ContentValues values ) { return null; }

    @Override
    public int delete (Uri uri, String selection, String[] selectionArgs ) { return 0; }

    @Override
    public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs ) { return 0; }
}
