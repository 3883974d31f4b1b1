/*
 * A singleton SQLite helper that opens servicepos.db at version 1 and creates the ambiente
 * key/value table. It reads ApiApplication.instance when first touched.
 */
package com.dalvivo.posdigital.service.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dalvivo.posdigital.service.context.ApiApplication

object DBInit : SQLiteOpenHelper(ApiApplication.instance, "servicepos.db", null, 1
) {
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE IF NOT EXISTS ambiente (parametro primary key, valor text)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
