/*
 * Runs a card search on the hardware's magnetic stripe, chip and contactless readers and reports
 * the outcome to an ICardCallback. search fetches the three readers from SunmiService and stops
 * any running search. It then starts only the readers whose code is in searchType: "1" for stripe,
 * "2" for chip, "3" for contactless. Each reader gets a listener from getMagCallback,
 * getChipCallback or getNFCCallback. The listener writes status rows to StatisticRepo through
 * saveStatus, then calls the shared internalSuccess or internalError closures, which notify the
 * caller and stop every reader. stopAllReaders(userId) needs search to have run once, because the
 * reader fields are lateinit.
 */
package com.dalvivo.posdigital.service.card

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.service.R
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener
import com.dalvivo.sdkgetnetinterfaces.icreader.UICCpuReader
import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener
import com.dalvivo.sdkgetnetinterfaces.magreader.UMagReader
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader
import javax.inject.Inject
import timber.log.Timber

/**
 * context resolves the error messages, and packageManager turns the caller's uid into the package
 * name stored with the per-app status rows.
 */
class CardSunmi @Inject constructor(
    private val db: StatisticRepo,
    private val packageManager: PackageManager,
    private val context: Context,
    private val hardwareService: SunmiService
) : Card() {

    /**
     * Reassigned on every search call. Reading any reader field before the first search throws
     * UninitializedPropertyAccessException.
     */
    lateinit var magReader: UMagReader
    lateinit var cpuReader: UICCpuReader
    lateinit var rfReader: URFReader
    /**
     * Written into the app_* status rows by every listener. It is built with a string template, so
     * a uid with no name from getNameForUid is stored as the text "null".
     */
    private lateinit var userPackageName: String

    override fun search(
        userId: Int,
        timeout: Long,
        searchType: Array<String>,
        callback: ICardCallback
    ) {
        Timber.tag(tag)
            .d("search [%d], [%s]", timeout, searchType)
        // Fetched again on each search, which replaces the objects that the override
        // stopAllReaders(userId) stops later.
        magReader = hardwareService.getMagReader()
        cpuReader = hardwareService.getIcCpuReader()
        rfReader = hardwareService.getRfReader()
        userPackageName = "${packageManager.getNameForUid(userId)}"

        // Local helper that stops all three readers. Unlike the override below, it leaves the LED
        // as it is.
        fun stopAllReaders() {
            magReader.stopSearch()
            cpuReader.stopSearch()
            rfReader.stopSearch()
        }

        // The caller is notified before the readers are stopped. A second reader that reports in
        // between can therefore reach the callback too. A contactless search that the stripe or
        // chip ended gets no NFC callback, so its LED is turned off here.
        val rfLedLeftOn = searchType.contains("3") && (searchType.contains("1") || searchType.contains("2"))
        fun internalSuccess(cardResponse: CardResponse) {
            callback.onCard(cardResponse)
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.getLed().turnOff(1)
        }

        fun internalError(error: Int) {
            val msg = getErrorMessage(error)
            callback.onError(msg)
            stopAllReaders()
            if (rfLedLeftOn) hardwareService.getLed().turnOff(1)
        }
        // Stops a search left running by an earlier call before new listeners are registered.
        stopAllReaders()

        if (searchType.contains("1")) {
            magReader.enableTrack(1)
            magReader.enableTrack(2)
            magReader.enableTrack(4)
            // The caller's timeout is in seconds and the stripe reader takes milliseconds, so a
            // timeout of 30 becomes 30000.
            magReader.searchCard(timeout.toInt() * 1000, getMagCallback(::internalSuccess, ::internalError))
        }
        if (searchType.contains("2")) {
            // The chip search takes no timeout argument, unlike the stripe search above.
            cpuReader.searchCard(getChipCallback(::internalSuccess, ::internalError))
        }
        if (searchType.contains("3")) {
            // LED 1 stays lit while the contactless reader waits. The NFC listener turns it off on
            // either outcome, and so does stopAllReaders(userId).
            hardwareService.getLed().turnOn(1)
            rfReader.searchCard(getNFCCallback(::internalSuccess, ::internalError))
        }
    }

    /**
     * Stops all three readers and turns LED 1 off. This differs from the local helper in search,
     * which leaves the LED alone.
     */
    override fun stopAllReaders(userId: Int) {
        magReader.stopSearch()
        cpuReader.stopSearch()
        rfReader.stopSearch()
        hardwareService.getLed().turnOff(1)
    }

    private fun getString(message: Int): String {
        return context.getString(message)
    }

    /**
     * Maps a reader error code to a localized message. Codes not listed fall to
     * card_default_error. For example, 138, which the stripe listener also sends on timeout, gives
     * card_timeout, and 0 gives the succeed message.
     */
    private fun getErrorMessage(error: Int): String {
        return when (error) {
            0 -> {
                getString(R.string.succeed)
            }
            65281 -> {
                getString(R.string.insert_error)
            }
            65282 -> {
                getString(R.string.power_up_error)
            }
            100 -> {
                getString(R.string.request_exception)
            }
            99 -> {
                getString(R.string.service_crash)
            }
            226 -> {
                getString(R.string.ic_data_error)
            }
            193 -> {
                getString(R.string.ic_need_reset)
            }
            162 -> {
                getString(R.string.ic_atr_error)
            }
            227 -> {
                getString(R.string.ic_no_power)
            }
            230 -> {
                getString(R.string.ic_for_response)
            }
            231 -> {
                getString(R.string.ic_sw_error)
            }
            178 -> {
                getString(R.string.ic_timeout)
            }
            194 -> {
                getString(R.string.ic_type_error)
            }
            141 -> {
                getString(R.string.device_disable)
            }
            139 -> {
                getString(R.string.param_error)
            }
            251 -> {
                getString(R.string.ic_no_card)
            }
            137 -> {
                getString(R.string.device_used)
            }
            138 -> {
                getString(R.string.card_timeout)
            }
            143 -> {
                getString(R.string.failed)
            }
            // Literal branches are tested first. If readMagError equals one of the codes
            // above, that earlier message wins.
            readMagError -> {
                getString(R.string.card_mag_read_error)
            }
            else -> {
                getString(R.string.card_default_error)
            }
        }
    }

    /**
     * On either outcome, the chip listener writes three rows under chip and gn_chip, two of them
     * tagged with userPackageName, before it hands off to the closures. On insert, the response
     * comes from getCardResponseCHIP, with nothing taken from the callback.
     */
    private fun getChipCallback(
        internalSuccess: (cardResponse: CardResponse) -> Unit,
        internalError: (error: Int) -> Unit
    ): OnInsertListener {
        return object : OnInsertListener.Stub() {
            override fun onFail(error: Int) {
                saveStatus(db, "chip", "falha")
                saveStatus(db, "chip", "app_falha", userPackageName)
                saveStatus(db, "gn_chip", "app_falha", userPackageName)
                internalError(error)
            }

            override fun onCardInsert() {
                val response = getCardResponseCHIP()
                saveStatus(db, "chip", "sucesso")
                saveStatus(db, "chip", "app_sucesso", userPackageName)
                saveStatus(db, "gn_chip", "app_sucesso", userPackageName)
                internalSuccess(response)
            }
        }
    }

    /**
     * Follows the chip listener's pattern, but it turns LED 1 off itself before calling the
     * closures. internalSuccess or internalError may then turn the same LED off again.
     */
    private fun getNFCCallback(
        internalSuccess: (cardResponse: CardResponse) -> Unit,
        internalError: (error: Int) -> Unit
    ): OnPassListener {
        return object : OnPassListener.Stub() {
            override fun onCardPass(type: Int) {
                val response = getCardResponseNFC()
                saveStatus(db, "nfc", "sucesso")
                saveStatus(db, "nfc", "app_sucesso", userPackageName)
                saveStatus(db, "gn_nfc", "app_sucesso", userPackageName)
                hardwareService.getLed().turnOff(1)
                internalSuccess(response)
            }

            override fun onFail(error: Int) {
                saveStatus(db, "nfc", "falha")
                saveStatus(db, "nfc", "app_falha", userPackageName)
                saveStatus(db, "gn_nfc", "app_falha", userPackageName)
                hardwareService.getLed().turnOff(1)
                internalError(error)
            }
        }
    }

    /**
     * Returns the stripe listener. A timeout carries no code from the reader, so it is reported as
     * 138, which getErrorMessage maps to card_timeout.
     */
    private fun getMagCallback(
        internalSuccess: (cardResponse: CardResponse) -> Unit,
        internalError: (error: Int) -> Unit
    ): OnSwipeListener.Stub {
        return object : OnSwipeListener.Stub() {

            override fun onTimeout() {
                saveStatus(db, "tarja", "timeout")
                saveStatus(db, "tarja", "app_timeout", userPackageName)
                saveStatus(db, "gn_tarja", "app_timeout", userPackageName)
                internalError(138)
            }

            override fun onSuccess(bundle: Bundle) {
                // this@CardSunmi makes the bundle keys resolve against CardSunmi instead of the
                // anonymous listener's scope.
                val track1 = bundle.getString(this@CardSunmi.track1)
                val track2 = bundle.getString(this@CardSunmi.track2)
                // The success status is saved before the tracks are checked. It is stored even
                // when the swipe ends in readMagError.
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
                // track3 is set after construction because getCardResponseMAG takes only the first
                // two tracks.
                cardResponse.track3 = bundle.getString(track3)
                // A swipe succeeds if any track is non-blank, checked in the order 1, 2, 3. For
                // example, track1 blank, track2 null and track3 "abc" gives success. All three
                // null or blank sends readMagError instead.
                if (cardResponse.track1?.isNotBlank() == true) {
                    internalSuccess(cardResponse)
                } else if (cardResponse.track2?.isNotBlank() == true) {
                    internalSuccess(cardResponse)
                } else {
                    if (cardResponse.track3 == null) {
                        internalError(readMagError)
                    } else if (cardResponse.track3!!.isBlank()) {
                        internalError(readMagError)
                    } else {
                        internalSuccess(cardResponse)
                    }
                }
            }

            /**
             * Reader errors pass their own code straight to getErrorMessage. Only the timeout path
             * substitutes a fixed code.
             */
            override fun onError(error: Int) {
                saveStatus(db, "tarja", "falha")
                saveStatus(db, "tarja", "app_falha", userPackageName)
                saveStatus(db, "gn_tarja", "app_falha", userPackageName)
                internalError(error)
            }
        }
    }
}
