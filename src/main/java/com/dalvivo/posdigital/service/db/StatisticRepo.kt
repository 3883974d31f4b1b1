/*
 * A contract for string key/value storage by exact key and by key prefix.
 */
package com.dalvivo.posdigital.service.db

interface StatisticRepo {
    fun putStr(chave:String, valor:String)
    fun getStr(chave:String):String
    fun getAllStr(chave:String):String
    fun deleteALLKeys(chave: String)
}
