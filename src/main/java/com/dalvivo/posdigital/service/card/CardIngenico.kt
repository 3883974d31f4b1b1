/*
 * Runs one card search across the magnetic stripe, chip and contactless readers that the injected
 * hardware service provides, and hands the first result to the caller's callback. search takes
 * fresh reader references and the caller's package name, stops any search still running, then
 * starts each requested reader with its own listener. Each listener writes statistic rows through
 * saveStatus and then calls a shared success or error lambda, which passes the outcome on and
 * stops every reader. Numeric error codes become localized text in getErrorMessage. The reader
 * fields are lateinit and only search sets them, so search must run before stopAllReaders(userId).
 */
package com.dalvivo.posdigital.service.card

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.service.R
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.IngenicoService
import com.usdk.apiservice.aidl.icreader.OnInsertListener
import com.usdk.apiservice.aidl.icreader.UICCpuReader
import com.usdk.apiservice.aidl.magreader.OnSwipeListener
import com.usdk.apiservice.aidl.magreader.UMagReader
import com.usdk.apiservice.aidl.rfreader.OnPassListener
import com.usdk.apiservice.aidl.rfreader.URFReader
import javax.inject.Inject
import timber.log.Timber

class CardIngenico @Inject constructor(
    private val db: StatisticRepo,
    private val packageManager: PackageManager,
    private val context: Context,
    private val hardwareService: IngenicoService,
) : Card() {

    /**
     * Replaced from hardwareService on every search call, so they always point to the readers used
     * by the latest search.
     */
    lateinit var magReader: UMagReader
    lateinit var rfReader: URFReader
    lateinit var cpuReader: UICCpuReader

    private lateinit var userPackageName: String

    override fun search(userId: Int, timeout: Long, searchType: Array<String>, callback: ICardCallback) {
        Timber.tag(tag).d("search [%d], [%s]", timeout, searchType)

        magReader = hardwareService.magReader
        cpuReader = hardwareService.icCpuReader
        rfReader = hardwareService.rfReader
        // getNameForUid can return null, and the string template then stores the text "null"
        // rather than failing. The statistic rows are tagged with this value.
        userPackageName = "${packageManager.getNameForUid(userId)}"

        val stopAllReaders = {
            magReader.stopSearch()
            cpuReader.stopSearch()
            rfReader.stopSearch()
        }
        // Each outcome is passed on first and then every reader is stopped, so once one reader
        // reports, the other searches end. A contactless search that the stripe or chip ended gets
        // no NFC callback, so its LED is turned off here.
        val rfLedLeftOn = "3" in searchType && ("1" in searchType || "2" in searchType)
        val internalSuccess = { response: CardResponse ->
            callback.onCard(response)
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.led.turnOff(1)
        }
        val internalError = { error: Int ->
            callback.onError(getErrorMessage(error))
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.led.turnOff(1)
        }

        // Clears any search left from an earlier call before new listeners are registered, so an
        // old listener cannot answer this search.
        stopAllReaders()

        // "1" = magnetic stripe, "2" = chip, "3" = contactless
        if ("1" in searchType) {
            magReader.enableTrack(1)
            magReader.enableTrack(2)
            magReader.enableTrack(4)
            // The timeout goes only to the stripe reader and is narrowed to Int. The chip and
            // contactless searches get no timeout here.
            magReader.searchCard(timeout.toInt(), getMagCallback(internalSuccess, internalError))
        }

        if ("2" in searchType) {
            cpuReader.searchCard(getChipCallback(internalSuccess, internalError))
        }

        if ("3" in searchType) {
            // The contactless LED stays lit until the NFC listener, the shared lambdas or
            // stopAllReaders(userId) turns it off.
            hardwareService.led.turnOn(1)
            rfReader.searchCard(getNFCCallback(internalSuccess, internalError))
        }
    }

    /**
     * userId is ignored. Unlike the lambda in search, this method always turns the LED off.
     */
    override fun stopAllReaders(userId: Int) {
        magReader.stopSearch()
        cpuReader.stopSearch()
        rfReader.stopSearch()

        hardwareService.led.turnOff(1)
    }

    private fun getMagCallback(internalSuccess: (response: CardResponse) -> Unit, internalError: (error: Int) -> Unit) =
        object : OnSwipeListener.Stub() {

            // 138 is the code that getErrorMessage maps to the card_timeout text.
            override fun onTimeout() {
                saveStatus(db, "tarja", "timeout")
                saveStatus(db, "tarja", "app_timeout", userPackageName)
                saveStatus(db, "gn_tarja", "app_timeout", userPackageName)
                internalError(138)
            }

            // The three success rows are written before the tracks are checked. A swipe with every
            // track blank is still counted as a success here, even though the caller then gets
            // readMagError.
            override fun onSuccess(bundle: Bundle) {
                val track1 = bundle.getString(this@CardIngenico.track1)
                val track2 = bundle.getString(this@CardIngenico.track2)

                saveStatus(db, "tarja", "sucesso")
                saveStatus(db, "tarja", "app_sucesso", userPackageName)
                saveStatus(db, "gn_tarja", "app_sucesso", userPackageName)

                val cardResponse = getCardResponseMAG(
                    track1,
                    track2,
                    bundle.getString(pan),
                    bundle.getString(expiredDate),
                    bundle.getString(serviceCode)
                )

                cardResponse.track3 = bundle.getString(track3)

                // The first track that is non-null and not blank after trimming decides success,
                // checked in the order 1, 2, 3. For example, track1 " " with track2 "1234"
                // succeeds on the second branch. If all three are null or blank, the result is
                // readMagError.
                when {
                    cardResponse.track1?.trim()?.isNotEmpty() == true -> internalSuccess(cardResponse)
                    cardResponse.track2?.trim()?.isNotEmpty() == true -> internalSuccess(cardResponse)
                    cardResponse.track3?.trim()?.isNotEmpty() != true -> internalError(readMagError)
                    else -> internalSuccess(cardResponse)
                }
            }

            override fun onError(error: Int) {
                saveStatus(db, "tarja", "falha")
                saveStatus(db, "tarja", "app_falha", userPackageName)
                saveStatus(db, "gn_tarja", "app_falha", userPackageName)
                internalError(error)
            }
        }

    private fun getChipCallback(internalSuccess: (response: CardResponse) -> Unit, internalError: (error: Int) -> Unit) =
        object : OnInsertListener.Stub() {

            // The chip listener writes its statistic rows and reports success as soon as a card is
            // inserted.
            override fun onCardInsert() {
                val cardResponse = getCardResponseCHIP()

                saveStatus(db, "chip", "sucesso")
                saveStatus(db, "chip", "app_sucesso", userPackageName)
                saveStatus(db, "gn_chip", "app_sucesso", userPackageName)

                internalSuccess(cardResponse)
            }

            override fun onFail(error: Int) {
                saveStatus(db, "chip", "falha")
                saveStatus(db, "chip", "app_falha", userPackageName)
                saveStatus(db, "gn_chip", "app_falha", userPackageName)
                internalError(error)
            }
        }

    private fun getNFCCallback(internalSuccess: (response: CardResponse) -> Unit, internalError: (error: Int) -> Unit) =
        object : OnPassListener.Stub() {

            override fun onCardPass(cardType: Int) {
                val cardResponse = getCardResponseNFC()

                saveStatus(db, "nfc", "sucesso")
                saveStatus(db, "nfc", "app_sucesso", userPackageName)
                saveStatus(db, "gn_nfc", "app_sucesso", userPackageName)

                // The LED is turned off before the shared lambda runs. When stripe or chip was
                // also requested, that lambda turns it off a second time.
                hardwareService.led.turnOff(1)
                internalSuccess(cardResponse)
            }

            // A contactless failure also turns the LED off before the error is passed on, so the
            // LED never stays lit after this listener reports.
            override fun onFail(error: Int) {
                saveStatus(db, "nfc", "falha")
                saveStatus(db, "nfc", "app_falha", userPackageName)
                saveStatus(db, "gn_nfc", "app_falha", userPackageName)

                hardwareService.led.turnOff(1)
                internalError(error)
            }
        }

    private fun getString(message: Int): String = context.getString(message)

    /**
     * Codes with no branch fall back to card_default_error. readMagError is not a literal, so it
     * is compared at runtime after every literal branch above it. If its value equaled one of
     * those codes, the earlier branch would win.
     */
    private fun getErrorMessage(error: Int): String = when (error) {
        0 -> getString(R.string.succeed)
        99 -> getString(R.string.service_crash)
        100 -> getString(R.string.request_exception)
        65281 -> getString(R.string.insert_error)
        65282 -> getString(R.string.power_up_error)
        137 -> getString(R.string.device_used)
        138 -> getString(R.string.card_timeout)
        139 -> getString(R.string.param_error)
        141 -> getString(R.string.device_disable)
        143 -> getString(R.string.failed)
        162 -> getString(R.string.ic_atr_error)
        178 -> getString(R.string.ic_timeout)
        193 -> getString(R.string.ic_need_reset)
        194 -> getString(R.string.ic_type_error)
        226 -> getString(R.string.ic_data_error)
        227 -> getString(R.string.ic_no_power)
        230 -> getString(R.string.ic_for_response)
        231 -> getString(R.string.ic_sw_error)
        251 -> getString(R.string.ic_no_card)
        readMagError -> getString(R.string.card_mag_read_error)
        else -> getString(R.string.card_default_error)
    }
}
