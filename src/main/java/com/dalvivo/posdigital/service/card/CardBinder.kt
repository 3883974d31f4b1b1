/*
 * Publishes the injected Card over Binder as an ICardService stub. Each method logs its arguments,
 * reads the caller's UID and passes it as userId to the matching Card method together with the
 * timeout, search codes and callback, so results flow from the reader to the caller's
 * ICardCallback. stopAllReaders forwards only the UID.
 */
package com.dalvivo.posdigital.service.card

import android.os.Binder
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.card.ICardService
import javax.inject.Inject
import timber.log.Timber

class CardBinder @Inject constructor(private val card: Card) {

    private val tag = this.javaClass.name

    fun getBinder() = object : ICardService.Stub() {

        override fun searchMag(timeout: Long, callback: ICardCallback) {
            Timber.tag(tag).i("CardBinder searchMag [%d]", timeout)
            // getCallingUid is only meaningful while handling the incoming transaction, so it is
            // read here rather than inside Card.
            val uid = Binder.getCallingUid()
            card.searchMag(uid, timeout, callback)
        }

        override fun searchChip(timeout: Long, callback: ICardCallback) {
            Timber.tag(tag).i("CardBinder searchChip [%d]", timeout)
            val uid = Binder.getCallingUid()
            card.searchChip(uid, timeout, callback)
        }

        override fun searchNFC(timeout: Long, callback: ICardCallback) {
            Timber.tag(tag).i("CardBinder searchNFC [%d]", timeout)
            val uid = Binder.getCallingUid()
            card.searchNFC(uid, timeout, callback)
        }

        override fun search(timeout: Long, searchType: Array<String>, callback: ICardCallback) {
            Timber.tag(tag).i("CardBinder search  [%d] [%s]", timeout, searchType)
            val uid = Binder.getCallingUid()
            card.search(uid, timeout, searchType, callback)
        }

        override fun stopAllReaders() {
            Timber.tag(tag).i("CardBinder stopAllReader")
            val uid = Binder.getCallingUid()
            card.stopAllReaders(uid)
        }
    }

}
