/*
 * Stores and reads string settings in the ambiente table of DBInit's database, one row per
 * parametro key. Each call opens the database through the shared helper, runs its query and closes
 * the database again. Any exception is logged through Timber instead of thrown, so a failure shows
 * only as an empty result or an unsaved value.
 */
package com.dalvivo.posdigital.service.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import timber.log.Timber

class EnvVars : StatisticRepo {
    /**
     * Reassigned by every method, so no connection is kept between calls.
     */
    private lateinit var db:SQLiteDatabase
    private val tag = javaClass.name
    private var dbHelper = DBInit

    override fun putStr(chave:String, valor:String){
        try {
            db = dbHelper.writableDatabase
            val queryExists = "SELECT count(*) FROM ambiente WHERE parametro = ?"
            val result:Cursor? = db.rawQuery(queryExists, arrayOf(chave))
            // A count of zero, or no cursor at all, leaves existe false and leads to an insert;
            // otherwise the existing row is updated.
            var existe = false
            result?.run {
                moveToFirst()
                existe = (getInt(0)>0)
                result.close()
            }

            val values = ContentValues()
            values.put("parametro", chave)
            values.put("valor", valor)

            if (!existe)
                db.insert("ambiente", "", values)
            else
                db.update("ambiente", values, "parametro = ?", arrayOf(chave))
            db.close()
        } catch (e: Exception){
            Timber.tag(tag).e("putStr -> %s", e.toString())
        }
    }

    override fun getStr(chave:String): String{
        var res = ""
        try {
            db = dbHelper.readableDatabase
            val query = "SELECT valor FROM ambiente WHERE parametro = ?"
            val result:Cursor? = db.rawQuery(query, arrayOf(chave))
            result?.run {
                // An absent key, or an error, leaves res as the empty string that is returned.
                if (moveToFirst()) res = result.getString(0)
                result.close()
            }
            db.close()
        } catch (e: Exception){
            Timber.tag(tag).e("getStr -> %s", e.toString())
        }
        return res
    }

    override fun getAllStr(chave: String): String {
        var res = ""
        try {
            db = dbHelper.readableDatabase
            // The condition instr(...) = 1 keeps only rows whose parametro starts with chave.
            val query = "SELECT parametro, valor FROM ambiente WHERE instr(parametro, ?) = 1"
            val result:Cursor? = db.rawQuery(query, arrayOf(chave))
            result?.run {
                val columnQtd = columnCount
                if (moveToFirst() && columnQtd >= 2) {
                    var args = StringBuilder()
                    do {
                        val parm = getString(0)
                        // Keeps only the text after the last underscore. For example, rows
                        // shop_id=7 and shop_name=X with chave "shop" give "id=7;name=X;". A name
                        // with no underscore is kept whole, because lastIndexOf returns -1.
                        args = args.append(parm.substring(parm.lastIndexOf("_") + 1))
                            .append("=").append(getString(1)).append(";")
                    } while (moveToNext())
                    res = args.toString()
                }
                result.close()
            }
            db.close()
        } catch (e: Exception) {
            Timber.tag(tag).e("getAllStr -> %s", e.toString())
        }
        return res
    }

    override fun deleteALLKeys(chave: String) {
        try {
            db = dbHelper.readableDatabase
            // Uses the same prefix rule as getAllStr, removing every row whose key starts with
            // chave.
            db.delete("ambiente", "instr(parametro, ?) = 1", arrayOf(chave))
            db.close()
        } catch (e: Exception) {
            Timber.tag(tag).e("deleteALLKeys -> %s", e.toString())
        }
    }
}
