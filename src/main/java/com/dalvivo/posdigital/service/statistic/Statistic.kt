/*
 * Declares the statistics queries for paper, chip, NFC, Mifare and magnetic-stripe reads, in
 * general, per-app (AllApp) and failure (Fail) variants. Results are not returned. They are pushed
 * to the IStatCallback passed in. Every method except the package-name default may throw
 * RemoteException, since the callbacks cross process boundaries.
 */
package com.dalvivo.posdigital.service.statistic

import android.os.RemoteException
import com.dalvivo.posdigital.stat.IStatCallback

interface Statistic {
    @Throws(RemoteException::class)
    fun getPaperStatus(callback: IStatCallback)
    /**
     * Takes no callback, so the caller gets no result back from a reset.
     */
    @Throws(RemoteException::class)
    fun resetPaperMeter()

    @Throws(RemoteException::class)
    fun getChipStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppChipStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getChipStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppChipStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getMifareStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getNfcStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppNfcStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getNfcStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppNfcStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getMifareStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getMagStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppPaperStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppMagStatus(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getMagStatusFail(callback: IStatCallback)

    @Throws(RemoteException::class)
    fun getAllAppMagStatusFail(callback: IStatCallback)

    /**
     * Default implementation returns a fixed package name string, which implementers inherit
     * unless they override it.
     */
    fun getMDM_PACKAGE_NAME() = "br.com.getnet.mdm"

    @Throws(RemoteException::class)
    fun getAllStatisticsByApp(callback: IStatCallback)
    /**
     * StatisticBinder fills userId with the caller's Binder uid, not with a value sent by the
     * client.
     */
    @Throws(RemoteException::class)
    fun getAllStatisticsDifferenceByApp(userId: Int, callback: IStatCallback)
}
