/*
 * Runs a card search on the Newland readers for a calling app, starting the magnetic stripe, chip
 * and contactless readers from NewlandService as the requested types ask. Each reader gets a
 * listener from a get…Callback factory. Every listener records its outcome through saveStatus into
 * StatisticRepo, then hands a CardResponse or an error code to one shared pair of lambdas. Those
 * lambdas forward the result to the caller's ICardCallback and stop all readers, so the first
 * reader to report wins. getErrorMessage turns codes into localized text, and
 * stopAllReaders(userId) lets the caller cancel.
 */
package com.dalvivo.posdigital.service.card

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener
import br.com.dranomex.newland.newlandservice.icreader.UICCpuReader
import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener
import br.com.dranomex.newland.newlandservice.magreader.UMagReader
import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener
import br.com.dranomex.newland.newlandservice.rfreader.URFReader

import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.service.R
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.NewlandService

import javax.inject.Inject

import timber.log.Timber

class CardNewland @Inject constructor(
    private val db: StatisticRepo,
    private val packageManager: PackageManager,
    private val context: Context,
    private val hardwareService: NewlandService
) : Card() {
    /**
     * Filled in by search from the caller's uid, so the listeners can tag the app_ statistics
     * entries with the requesting package.
     */
    private lateinit var userPackageName: String
    /**
     * The reader fields are reassigned at the start of every search and read again by
     * stopAllReaders(userId), so they hold the readers fetched by the latest search.
     */
    lateinit var rfReader: URFReader
    lateinit var magReader: UMagReader
    lateinit var cpuReader: UICCpuReader

    /**
     * timeout is in seconds and limits only the stripe search, while the chip and contactless
     * readers start without one. searchType entries "1", "2" and "3" select stripe, chip and
     * contactless, and several may be given together.
     */
    override fun search(userId: Int, timeout: Long, searchType: Array<String>, callback: ICardCallback) {
        Timber.tag(tag).d("search [%d], [%s]", timeout, searchType)

        magReader = hardwareService.getMagReader()
        cpuReader = hardwareService.getIcCpuReader()
        rfReader = hardwareService.getRfReader()
        userPackageName = packageManager.getNameForUid(userId).toString()

        val stopAllReaders: () -> Unit = {
            magReader.stopSearch()
            cpuReader.stopSearch()
            rfReader.stopSearch()
        }
        // Whichever reader reports first ends the search on all three, so one card yields a single
        // callback. A contactless search that the stripe or chip ended gets no NFC callback, so its
        // LED is turned off here.
        val rfLedLeftOn = "3" in searchType && ("1" in searchType || "2" in searchType)
        // Shared by all three listeners: the caller's onCard runs first, then every reader is
        // stopped, including the one that just reported.
        val internalSuccess: (CardResponse) -> Unit = {
            callback.onCard(it)
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.getLed().turnOff(1)
        }
        // Codes are turned into text before reaching onError; for example, a stripe timeout
        // arrives as 138 and is sent as the card_timeout string.
        val internalError: (code: Int) -> Unit = {
            callback.onError(getErrorMessage(it))
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.getLed().turnOff(1)
        }

        // Readers still searching from an earlier call are stopped before new listeners are
        // attached.
        stopAllReaders()

        if ("1" in searchType) {
            magReader.enableTrack(1)
            magReader.enableTrack(2)
            magReader.enableTrack(4)
            // Seconds become milliseconds for the stripe reader, so a timeout of 30 is passed as
            // 30000.
            magReader.searchCard(timeout.toInt() * 1000, getMagCallback(internalSuccess, internalError))
        }
        if ("2" in searchType) {
            cpuReader.searchCard(getChipCallback(internalSuccess, internalError))
        }
        if ("3" in searchType) {
            // LED 1 is lit only for contactless searches. It is switched off by the NFC listener,
            // by the shared lambdas when another reader ends the search, or by
            // stopAllReaders(userId).
            hardwareService.getLed().turnOn(1)
            rfReader.searchCard(getNFCCallback(internalSuccess, internalError))
        }
    }

    /**
     * Cancels a search from outside, using the readers fetched by the most recent search, and
     * turns LED 1 off whether or not contactless was requested.
     */
    override fun stopAllReaders(userId: Int) {
        magReader.stopSearch()
        cpuReader.stopSearch()
        rfReader.stopSearch()
        hardwareService.getLed().turnOff(1)
    }

    private fun getString(message: Int): String = this.context.getString(message)

    /**
     * Maps reader error codes to localized strings. 0 maps to the success text, readMagError is
     * the code the stripe listener uses when a swipe yields no track, and any unlisted code falls
     * to card_default_error.
     */
    private fun getErrorMessage(error: Int): String =
        when (error) {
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

    /**
     * Each outcome is recorded three times through saveStatus: under the reader name, under the
     * reader name with the caller's package, and under the gn_ name with the package. Only then
     * does the shared lambda run, and the NFC and stripe listeners follow the same pattern.
     */
    private fun getChipCallback(
        internalSuccess: (CardResponse) -> Unit,
        internalError: (code: Int) -> Unit
    ) = object : OnInsertListener.Stub() {
        override fun onCardInsert() {
            val card = getCardResponseCHIP()
            saveStatus(db, "chip", "sucesso")
            saveStatus(db, "chip", "app_sucesso", userPackageName)
            saveStatus(db, "gn_chip", "app_sucesso", userPackageName)
            internalSuccess(card)
        }

        override fun onFail(error: Int) {
            saveStatus(db, "chip", "falha")
            saveStatus(db, "chip", "app_falha", userPackageName)
            saveStatus(db, "gn_chip", "app_falha", userPackageName)
            internalError(error)
        }
    }

    private fun getNFCCallback(
        internalSuccess: (CardResponse) -> Unit,
        internalError: (code: Int) -> Unit
    ) = object : OnPassListener.Stub() {
        override fun onCardPass(type: Int) {
            val card = getCardResponseNFC()
            saveStatus(db, "nfc", "sucesso")
            saveStatus(db, "nfc", "app_sucesso", userPackageName)
            saveStatus(db, "gn_nfc", "app_sucesso", userPackageName)
            // The LED is turned off here on both outcomes, so a contactless-only search, where
            // rfLedLeftOn is false, still ends with the LED off.
            hardwareService.getLed().turnOff(1)
            internalSuccess(card)
        }

        override fun onFail(error: Int) {
            saveStatus(db, "nfc", "falha")
            saveStatus(db, "nfc", "app_falha", userPackageName)
            saveStatus(db, "gn_nfc", "app_falha", userPackageName)
            hardwareService.getLed().turnOff(1)
            internalError(error)
        }
    }

    private fun getMagCallback(
        internalSuccess: (CardResponse) -> Unit,
        internalError: (code: Int) -> Unit
    ) = object : OnSwipeListener.Stub() {
        // Timeouts reuse code 138, which getErrorMessage maps to card_timeout.
        override fun onTimeout() {
            saveStatus(db, "tarja", "timeout")
            saveStatus(db, "tarja", "app_timeout", userPackageName)
            saveStatus(db, "gn_tarja", "app_timeout", userPackageName)
            internalError(138)
        }

        override fun onSuccess(bundle: Bundle) {
            // this@CardNewland selects the Card key properties, whose names the local vals track1
            // and track2 share.
            val track1 = bundle.getString(this@CardNewland.track1)
            val track2 = bundle.getString(this@CardNewland.track2)

            saveStatus(db, "tarja", "sucesso")
            saveStatus(db, "tarja", "app_sucesso", userPackageName)
            saveStatus(db, "gn_tarja", "app_sucesso", userPackageName)

            val card = getCardResponseMAG(
                track1,
                track2,
                bundle.getString(pan),
                bundle.getString(expiredDate),
                bundle.getString(serviceCode)
            )
            // track3 is not among the getCardResponseMAG arguments, so it is set on the response
            // afterwards.
            card.track3 = bundle.getString(this@CardNewland.track3)

            // A swipe counts as read if any track is non-blank, checked in the order 1, 2, 3. A
            // swipe with only track 3 still succeeds, and one with all three null or blank ends in
            // readMagError.
            if (!card.track1.isNullOrBlank()) internalSuccess(card)
            else if (!card.track2.isNullOrBlank()) internalSuccess(card)
            else if (!card.track3.isNullOrBlank()) internalSuccess(card)
            else internalError(readMagError)
        }

        // Reader errors pass their own code to getErrorMessage through internalError.
        override fun onError(error: Int) {
            saveStatus(db, "tarja", "falha")
            saveStatus(db, "tarja", "app_falha", userPackageName)
            saveStatus(db, "gn_tarja", "app_falha", userPackageName)
            internalError(error)
        }
    }
}
