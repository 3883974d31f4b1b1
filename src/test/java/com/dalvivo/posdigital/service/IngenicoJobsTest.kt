/*
 * Robolectric tests run by TerminalRunner with the maker named by @Maker. They drive the service
 * end to end through the bound IMainService while a scripted Terminal plays the card readers,
 * scanner and printer. A fresh Host per test starts the service and keeps two logs: got for client
 * callbacks and did for device actions. start reads both once, so each test sees only what it
 * caused. The job tests check those log lines and read counters back through IStatService; the
 * rule tests call printer helpers directly, one of them by reflection.
 */
package com.dalvivo.posdigital.service

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.InfoResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.service.db.EnvVars
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.host.Host
import com.dalvivo.posdigital.service.host.Maker
import com.dalvivo.posdigital.service.host.TerminalRunner
import com.dalvivo.posdigital.service.printer.PrinterIngenico
import com.dalvivo.posdigital.service.printer.PrinterUtil
import com.dalvivo.posdigital.service.service.IngenicoService
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.IStatService
import com.dalvivo.posdigital.stat.StatResponse
import java.io.ByteArrayOutputStream
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import standin.IngenicoDeviceService
import standin.Terminal

/** The jobs on an Ingenico terminal (and one on LANDI) through the bound MainService, then the rules they rest on. */
@RunWith(TerminalRunner::class)
@Maker("INGENICO")
class IngenicoJobsTest {

    /**
     * Recreated in setUp for each test. It starts the service, records callbacks and device
     * actions, and can change the calling package.
     */
    private lateinit var host: Host
    /**
     * Set only by start; tests that skip start use host.main or bind the service themselves.
     */
    private lateinit var main: IMainService
    /**
     * A getter, so each use reads Terminal.get() again instead of keeping an instance from
     * construction time.
     */
    private val terminal get() = Terminal.get()
    /**
     * The package the per-app counters are expected under, as in "com.example.posclient=4.99".
     */
    private val app = "com.example.posclient"
    /**
     * A raw swipe's track 2; the card tests expect it back without the leading ';' and trailing
     * '?'.
     */
    private val track2 = ";4111111111111111=25121010000000000000?"

    @Before
    fun setUp() {
        host = Host()
    }

    /**
     * Binds and returns the main service, then reads got and did once, so later assertions start
     * from the test's own events.
     */
    private fun start() {
        main = host.start()
        host.got()
        host.did()
    }

    /**
     * Builds the exact line the host logs for a card error, with the text taken from the app's
     * string resources.
     */
    private fun cardError(text: Int) = "ICardCallback.onError(${host.app.getString(text)})"

    /**
     * Runs one IStatService call with an inline callback and returns the answer; onError throws
     * AssertionError and fails the test. The answer must arrive before the call returns, since
     * response!! throws if the callback has not run.
     */
    private fun stat(call: IStatService.(IStatCallback) -> Unit): StatResponse {
        var response: StatResponse? = null
        main.statistic.call(object : IStatCallback.Stub() {
            override fun onStatistic(r: StatResponse) { response = r }
            override fun onError(message: String) = throw AssertionError(message)
        })
        return response!!
    }

    /** Asks info and waits for the answer; an error message fails the cast. */
    private fun info(): InfoResponse {
        var answer: Any? = null
        // Uses host.main rather than main, so info also works in tests that never called start.
        host.main.info.info(object : IInfoCallback.Stub() {
            override fun onInfo(response: InfoResponse) { answer = response }
            override fun onError(message: String) { answer = message }
        })
        // Polls until either callback has set answer, because the info answer may come after the
        // call returns.
        host.until { answer != null }
        return answer as InfoResponse
    }

    /**
     * Keeps only did lines starting with "print " and strips that prefix, in print order.
     */
    private fun printed() = host.did().filter { it.startsWith("print ") }.map { it.removePrefix("print ") }

    /**
     * Blank ARGB_8888 bitmaps; only their sizes matter to the print expectations.
     */
    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    // ---- jobs ----

    @Test
    fun j1_bootSetsComponentAndPinpad() {
        // No start here, so both must already exist when the test body runs.
        assertNotNull(ApiContext.component)
        assertNotNull(ApiContext.getPp())
    }

    @Test
    fun j2_initializeAnswersInitializedAndServiceGoesForeground() {
        host.start()
        // (listeners of the earlier tests' apps stay in the static DeviceHelper and answer too)
        assertEquals(setOf("broadcast ${Host.INITIALIZED}"), host.received.toSet())
        // The foreground notification is looked up by its id 101 in the notification manager's
        // shadow.
        val notifications = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("getnet_service", notifications.getNotification(101).channelId)
    }

    @Test
    fun j3_mainServiceHandsOutEightServices() {
        start()
        // Compared in list order, so a getter returning the wrong service breaks the match at its
        // position.
        assertEquals(listOf("ICardService", "IMifareService", "IPrinterService", "ILedService", "ICameraService", "IBeeperService",
            "IInfoService", "IStatService"), with(main) { listOf(card, mifare, printer, led, camera, beeper, info, statistic) }.map(Host::describe))
    }

    @Test
    fun j4_cardReadersAnswerWithTheirTypes() {
        start()
        val card = main.card
        terminal.swipeCard("%B4111111111111111^DOE/JOHN^25121010000000000000?", track2, null)
        card.searchMag(10, host.callback())
        // Type 1 carries the track data. Track 2 "...=2512101..." gives expireDate 2512 and
        // serviceCode 101, and track 1 loses its '%' and '?'.
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=1, pan=4111111111111111, expireDate=2512, serviceCode=101, " +
            "track1=B4111111111111111^DOE/JOHN^25121010000000000000, track2=4111111111111111=25121010000000000000})"), host.got())
        terminal.insertChipCard()
        card.searchChip(10, host.callback())
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=2})"), host.got())
        // The card is taken out before searchNFC and tapped after it, so the contactless reader
        // starts with nothing present.
        terminal.removeCard()
        card.searchNFC(10, host.callback())
        terminal.tapCard("04A1B2C3")
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=3})"), host.got())
        // Only the contactless search switched LED 1, once on and once off; the magnetic and chip
        // searches touched no LED.
        assertEquals(listOf("LED 1 (blue) on", "LED 1 (blue) off"), host.did().filter { it.startsWith("LED") })
        terminal.removeCard()

        // the three at once: the first outcome wins and stops the other readers
        card.search(10, arrayOf("1", "2", "3"), host.callback())
        // The chip goes in after the combined search starts, so it is the first outcome.
        terminal.insertChipCard()
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=2})"), host.got())
        terminal.tapCard("04A1B2C3")
        terminal.swipeCard(null, track2, null)
        // The later tap and swipe must raise no second onCard.
        assertEquals(emptyList<String>(), host.got())
        terminal.removeCard()

        // Clears the device log, so the LED check below counts only this last search.
        host.did()
        card.searchNFC(10, host.callback())
        // Stopping before the tap means no callback follows, yet the LED still went on at search
        // start and goes off at stop.
        card.stopAllReaders()
        terminal.tapCard("04A1B2C3")
        assertEquals(emptyList<String>(), host.got())
        assertEquals(listOf("LED 1 (blue) on", "LED 1 (blue) off"), host.did().filter { it.startsWith("LED") })
    }

    @Test
    fun j5_mifareCard() {
        start()
        val mifare = main.mifare
        terminal.tapCard("04A1B2C3")
        // The card is already present, so searchCard answers at once with its type constant.
        mifare.searchCard(host.callback<IMifareCallback>())
        assertEquals(listOf("IMifareCallback.onCard(${Terminal.MIFARE_CLASSIC_1K})"), host.got())
        mifare.searchCardAndActivate(host.callback<IMifareActivateCallback>())
        // The activation answer is expected as "04" followed by the card's serial.
        assertEquals(listOf("IMifareActivateCallback.onActivate(0404A1B2C3)"), host.got())
        assertEquals("04A1B2C3", mifare.getCardSerialNo(0))
        assertEquals(0, mifare.activate(0))
        assertTrue(mifare.isExist)

        // key A goes as key type 1, key B as 2; a block is authenticated in its sector
        val keyA = Terminal.unhex("A0A1A2A3A4A5")
        val keyB = Terminal.unhex("B0B1B2B3B4B5")
        terminal.setSectorKeys(1, "A0A1A2A3A4A5", "B0B1B2B3B4B5")
        // Key B offered as key A fails with 143, the code that cardErrorsGiveTheirTexts maps to
        // the generic failed text. The right key B gives 0.
        assertEquals(listOf(143, 0), listOf(mifare.authenticateSectorWithKeyA(1, keyB), mifare.authenticateSectorWithKeyB(1, keyB)))
        // writeBlock takes lower-case hex, while readBlock answers in upper case.
        assertEquals(0, mifare.writeBlock(4, "00112233445566778899aabbccddeeff"))
        assertEquals("00112233445566778899AABBCCDDEEFF", mifare.readBlock(4))

        // value block 5 = 100: +20 into block 5, -5 into block 6, restored into block 4
        terminal.setValueBlock(5, 100)
        // Block 5 lies in sector 1 with blocks 4 and 6, so sector 1's keys authenticate it. Key A
        // offered as key B fails with 143, and key A succeeds.
        assertEquals(listOf(143, 0), listOf(mifare.authenticateBlockWithKeyB(5, keyA), mifare.authenticateBlockWithKeyA(5, keyA)))
        // increment, decrement and restore change only the card's working value; each transfer
        // writes it to the named block. Trace: 100 + 20 = 120 goes to block 5, 120 - 5 = 115 to
        // block 6, and block 5's 120 restored goes to block 4.
        assertEquals(listOf(0, 0, 0, 0, 0, 0), listOf(mifare.increment(5, 20), mifare.transfer(5), mifare.decrement(5, 5),
            mifare.transfer(6), mifare.restore(5), mifare.transfer(4)))
        val v120 = "78000000" + "87FFFFFF" + "78000000" + "05FA05FA"
        assertEquals(listOf(v120, v120, "73000000" + "8CFFFFFF" + "73000000" + "05FA05FA"), (4..6).map { mifare.readBlock(it) })

        terminal.setApdu("00A4040007A0000000031010", "6F0A84089000")
        val apdu = mifare.exchangeAPDU(Terminal.unhex("00A4040007A0000000031010"))
        // The scripted answer's last two bytes come back as sw1 and sw2, and the bytes before them
        // as data.
        assertEquals(listOf(0, "6F0A8408", 0x90, 0x00), listOf(apdu.apduRet, Terminal.hex(apdu.data), apdu.sw1, apdu.sw2))

        mifare.halt()
        // After halt, readBlock gives null rather than throwing.
        assertEquals(null, mifare.readBlock(4))

        terminal.removeCard()
        mifare.searchCard(host.callback<IMifareCallback>())
        // close before the tap, so the pending searchCard must never call back.
        mifare.close()
        terminal.tapCard("04A1B2C3")
        assertEquals(emptyList<String>(), host.got())
        terminal.failNextSearch(Terminal.Reader.RF, 251)
        mifare.searchCard(host.callback<IMifareCallback>())
        // The scripted code 251 reaches onError unchanged.
        assertEquals(listOf("IMifareCallback.onError(251)"), host.got())
    }

    @Test
    fun j6_printReceiptAddsPaperToTheCallingApp() {
        start()
        val printer = main.printer
        // Before any print, this app's paper counter reads plain "0".
        assertEquals("0", stat { getAllAppPaperStatus(it) }.appPaperStatus)
        printer.init()
        // 0 is the ready status in the table checked by printerStatusCodesAreMapped.
        assertEquals(0, printer.status)
        printer.setGray(4)
        printer.addText(1, "RECEIPT")
        printer.addBarCode(1, "1234567890")
        // 254 lies within resizeQrCode's 140..300 range, so the QR prints at 254 x 254.
        printer.addQrCode(1, 254, "https://example.com/pay")
        // Added as PNG bytes; it prints at its pixel size, 100 x 50.
        printer.addImageByteArray(0, ByteArrayOutputStream().also { bitmap(100, 50).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        printer.print(host.callback())
        assertEquals(listOf("IPrinterCallback.onSuccess()"), host.got())
        assertEquals(listOf("text (align 1, 24 dots): RECEIPT", "barcode (align 1, width 2, 72 dots): 1234567890",
            "QR code (align 1, 254 x 254 dots, ecc 2): https://example.com/pay", "image (align 0): 100 x 50"), printed())
        // 24 + 72 + 254 + 50 = 400 dots of 1/8 mm = 393 steps of 0.127 mm = 4.99 cm
        assertEquals("$app=4.99", stat { getAllAppPaperStatus(it) }.appPaperStatus)
    }

    @Test
    fun j7_cameraReadsFrontAndBack() {
        start()
        val camera = main.camera
        terminal.setScanCode("7891234567895")
        camera.readBack(5, host.callback())
        assertEquals(listOf("ICameraCallback.onSuccess(7891234567895)"), host.got())
        camera.readFront(1, host.callback())
        // The 1 s timeout has passed after 1100 ms, so onTimeout is the only answer.
        host.waitFor(1100)
        assertEquals(listOf("ICameraCallback.onTimeout()"), host.got())
        camera.readBack(5, host.callback())
        terminal.cancelScan()
        assertEquals(listOf("ICameraCallback.onCancel()"), host.got())
        // The scanner's code 3 reaches onError unchanged.
        terminal.failNextSearch(Terminal.Reader.SCANNER, 3)
        camera.readFront(5, host.callback())
        assertEquals(listOf("ICameraCallback.onError(3)"), host.got())
        // scanner 1 is the back camera, 0 the front; the timeout goes in seconds
        assertEquals(listOf("back: searching, timeout 5000", "front: searching, timeout 1000", "back: searching, timeout 5000",
            "front: searching, timeout 5000").map { "scanner $it ms" }, host.did().filter { it.contains("searching") })
    }

    @Test
    fun j8_ledsSwitchTheirIds() {
        start()
        with(main.led) {
            // turnOnAll and turnOffAll each switch ids 4, 3, 1, 2 in that order, as the first
            // eight entries of the expected string show.
            turnOnAll(); turnOffAll(); turnOnRed(); turnOffRed(); turnOnBlue(); turnOffBlue()
            turnOnYellow(); turnOffYellow(); turnOnGreen(); turnOffGreen()
        }
        // blue 1, yellow 2, green 3, red 4
        assertEquals("4 on, 3 on, 1 on, 2 on, 4 off, 3 off, 1 off, 2 off, 4 on, 4 off, 1 on, 1 off, 2 on, 2 off, 3 on, 3 off",
            host.did().joinToString { it.replace(Regex("LED (\\d) \\(\\w+\\)"), "$1") })
    }

    @Test
    fun j9_beepsLastTheirDurations() {
        start()
        with(main.beeper) {
            // Logged as 500, 1000 and 100 ms.
            success(); error(); digit()
            val before = System.nanoTime()
            nfc()
            // nfc blocks the caller for its whole 200 ms before returning.
            assertTrue(System.nanoTime() - before >= 200_000_000)
            // The argument is logged as the duration, 250 ms.
            custom(250)
        }
        assertEquals(listOf(500, 1000, 100, 200, 200, 250).map { "beep $it ms" }, host.did())
    }

    @Test
    fun j10_infoFromThePinpadAndTheDevice() {
        start()
        val info = info()
        // the BC version is characters 66..69 of the pinpad's GIN "00" answer; the serial is the device's
        assertEquals(ApiContext.getPp()!!.getInfo("00").output.substring(66, 70), info.bcVersion)
        // The device gives these four values, not the pinpad answer that feeds bcVersion.
        assertEquals(listOf("SN0123456789", "2.2.1", "APOS A8", "INGENICO"), listOf(info.serialNumber, info.sdkVersion, info.model, info.manufacture))
    }

    @Test
    fun j11_statisticsCountWhatTheJobsDid() {
        start()
        terminal.swipeCard(null, track2, null)
        main.card.searchMag(10, host.callback())
        host.got()
        terminal.failNextSearch(Terminal.Reader.CHIP, 251)
        main.card.searchChip(10, host.callback())
        host.got()
        main.card.searchNFC(10, host.callback())
        terminal.tapCard("04A1B2C3")
        host.got()
        main.mifare.searchCard(host.callback<IMifareCallback>())
        host.got()
        terminal.failNextSearch(Terminal.Reader.RF, 251)
        main.mifare.searchCard(host.callback<IMifareCallback>())
        host.got()

        // Expected counts follow the five searches above: one swipe, one failed chip search, one
        // NFC tap, one mifare find and one failed mifare search.
        val one = "$app=1"
        assertEquals(listOf("1", "0", "0", "1", "1", "0", "1", "1"), listOf(stat { getMagStatus(it) }.generalMagStatus,
            stat { getMagStatusFail(it) }.generalMagStatusFail, stat { getChipStatus(it) }.generalChipStatus,
            stat { getChipStatusFail(it) }.generalChipStatusFail, stat { getNfcStatus(it) }.generalNfcStatus,
            stat { getNfcStatusFail(it) }.generalNfcStatusFail, stat { getMifareStatus(it) }.generalMifareStatus,
            stat { getMifareStatusFail(it) }.generalMifareStatusFail))
        // A by-app counter with no count reads plain "0", not "package=0".
        assertEquals(listOf(one, "0", "0", one, one, "0"), listOf(stat { getAllAppMagStatus(it) }.appMagStatus,
            stat { getAllAppMagStatusFail(it) }.appMagStatusFail, stat { getAllAppChipStatus(it) }.appChipStatus,
            stat { getAllAppChipStatusFail(it) }.appChipStatusFail, stat { getAllAppNfcStatus(it) }.appNfcStatus,
            stat { getAllAppNfcStatusFail(it) }.appNfcStatusFail))
        val byApp = "StatResponse{appNfcStatus=$one, appNfcStatusFail=0, appChipStatus=0, appChipStatusFail=$one, " +
            "appMagStatus=$one, appMagStatusFail=0, appMifareStatus=$one, appMifareStatusFail=$one}"
        // One by-app answer holds all eight reader counters.
        assertEquals(byApp, Host.describe(stat { getAllStatisticsByApp(it) }))

        // the difference by app: for the MDM only, and once (its own counters start again)
        main.statistic.getAllStatisticsDifferenceByApp(host.callback())
        // Called from the test's own package, the difference query refuses with this text.
        assertEquals(listOf("IStatCallback.onError(Método não disponivel)"), host.got())
        // Switches the calling package for the calls that follow to the one package the difference
        // query serves.
        host.caller("br.com.getnet.mdm")
        assertEquals(byApp, Host.describe(stat { getAllStatisticsDifferenceByApp(it) }))
        // A second difference right after reads "0" because the first one restarted that package's
        // own counters, while the plain by-app counter keeps its 1.
        assertEquals(listOf("0", one), listOf(stat { getAllStatisticsDifferenceByApp(it) }.appMagStatus, stat { getAllAppMagStatus(it) }.appMagStatus))
    }

    @Test
    fun j12_activatedResetsCountersAndPaperMeter() {
        start()
        terminal.swipeCard(null, track2, null)
        main.card.searchMag(10, host.callback())
        val printer = main.printer
        printer.init()
        // 254 + 146 = 400 dots, the same total as the receipt job, since 146 also lies within the
        // QR size bounds.
        printer.addQrCode(0, 254, "a")
        printer.addQrCode(0, 146, "b")
        printer.print(host.callback())
        host.got()
        // the paper meter's first reading sets its baseline: 400 dots = 393 steps
        assertEquals("0", stat { getPaperStatus(it) }.generalPaperStatus)
        // 254 + 254 = 508 more dots take the meter to 908 in all. For the app, 893 steps x 0.127
        // mm = 113.41 mm, so 11.34.
        printer.addQrCode(0, 254, "c")
        printer.addQrCode(0, 254, "d")
        printer.print(host.callback())
        host.got()
        // 908 dots = 893 steps, 500 steps of 0.127 mm past the baseline; the app's counter adds up both jobs
        assertEquals(listOf("1", "6.35", "$app=11.34"), listOf(stat { getMagStatus(it) }.generalMagStatus,
            stat { getPaperStatus(it) }.generalPaperStatus, stat { getAllAppPaperStatus(it) }.appPaperStatus))

        // After ACTIVATED the reader counters, the by-app lists and both paper values all read
        // "0".
        host.broadcast(Host.ACTIVATED)
        assertEquals(listOf("0", "0", "0", "0"), listOf(stat { getMagStatus(it) }.generalMagStatus,
            stat { getAllStatisticsByApp(it) }.appMagStatus, stat { getPaperStatus(it) }.generalPaperStatus,
            stat { getAllAppPaperStatus(it) }.appPaperStatus))
    }

    @Test
    @Maker("LANDI")
    fun landiRunsOnTheIngenicoClasses() {
        // Calls host.start directly, so main stays unset and this test goes through host.main.
        host.start()
        assertEquals(setOf("broadcast ${Host.INITIALIZED}"), host.got().toSet())
        terminal.swipeCard(null, ";5555666677778888=30011200000000000000?", null)
        host.main.card.searchMag(10, host.callback())
        // A swipe with only track 2 still gives type 1 with pan, expiry and service code, and no
        // track1 field.
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=1, pan=5555666677778888, expireDate=3001, serviceCode=120, " +
            "track2=5555666677778888=30011200000000000000})"), host.got())

        // info's firmware is the terminal's ro.epay.firmware property, not the empty default
        assertTrue(Build.DISPLAY.isNotEmpty())
        assertEquals(Build.DISPLAY, info().firmwareVersion)
    }

    // ---- rules ----

    @Test
    fun printerStatusCodesAreMapped() {
        // parseStatus is private, so it is reached by reflection; isAccessible lets invoke call
        // it.
        val parse = PrinterIngenico::class.java.getDeclaredMethod("parseStatus", Int::class.java).apply { isAccessible = true }
        // Built directly with fresh EnvVars and service, outside the bound service, since
        // parseStatus only needs an instance.
        val printer = PrinterIngenico(EnvVars(), host.app, IngenicoService())
        // 230 and 247 both give 1; codes outside the table, such as 1, 239 and -1, give 1000.
        val expected = mapOf(0 to 0, 230 to 1, 247 to 1, 40961 to 2, 243 to 3, 245 to 4, 40962 to 5, 224 to 10,
            227 to 11, 225 to 12, 251 to 13, 240 to 15, 244 to 16, 238 to 17, 1 to 1000, 239 to 1000, -1 to 1000)
        // mapValues keeps the keys, so one equality checks every code's mapping.
        assertEquals(expected, expected.mapValues { parse.invoke(printer, it.key) })

        // the terminal's paper-out code 240, through getStatus and a print's error
        start()
        main.printer.init()
        terminal.paperOut()
        // The terminal's paper-out code 240 comes back mapped to 15.
        assertEquals(15, main.printer.status)
        main.printer.addText(0, "no paper")
        main.printer.print(host.callback())
        // print reports the same mapped 15 through onError.
        assertEquals(listOf("IPrinterCallback.onError(15)"), host.got())
    }

    @Test
    fun dashLinesAreCutToTheFontWidth() {
        val dashes = { n: Int -> "-".repeat(n) }
        // Font 0 allows 48 dashes in a run and fonts 1 and 2 allow 32. A longer run is cut to that
        // width, each run on its own, and other text stays as it is.
        assertEquals(listOf(dashes(48), dashes(48), "a${dashes(48)}b${dashes(48)}", "total: 10", dashes(32), dashes(32), dashes(32)),
            listOf(dashes(48) to 0, dashes(100) to 0, "a${dashes(49)}b${dashes(60)}" to 0, "total: 10" to 0,
                dashes(32) to 1, dashes(33) to 1, dashes(48) to 2).map { PrinterUtil.verifyAddText(it.first, it.second) })

        // the printer cuts by the last font format it was given
        start()
        with(main.printer) {
            init()
            // Format 1 cuts the 40 dashes to 32 and prints them 32 dots high.
            defineFontFormat(1)
            addText(0, dashes(40))
            // Back to format 0, so the 60 dashes are cut to 48 at 24 dots.
            defineFontFormat(0)
            addText(0, dashes(60))
            print(host.callback())
        }
        assertEquals(listOf("text (align 0, 32 dots): ${dashes(32)}", "text (align 0, 24 dots): ${dashes(48)}"), printed())
    }

    @Test
    fun wideImagesAreScaledAndOthersPrintInStrips() {
        start()
        with(main.printer) {
            init()
            // One pixel over the 378-dot width, so it is scaled to 378 x 378 and printed in one
            // call that logs offset and mode instead of the alignment.
            addImageBitmap(1, bitmap(379, 379))
            // Scaled keeping its ratio: 300 x 378 / 500 = 226.8, cut to 226.
            addImageBitmap(1, bitmap(500, 300))
            // Already 378 wide, so it is not scaled but cut into strips of at most 256 rows: 256 +
            // 256 + 88 = 600.
            addImageBitmap(1, bitmap(378, 600))
            // Exactly 256 rows high, so it prints as one strip with its own alignment 2.
            addImageBitmap(2, bitmap(100, 256))
            print(host.callback())
        }
        assertEquals(listOf("offset 0, mode 0): 378 x 378", "offset 0, mode 0): 378 x 226", "align 1): 378 x 256",
            "align 1): 378 x 256", "align 1): 378 x 88", "align 2): 100 x 256").map { "image ($it" }, printed())
    }

    @Test
    fun qrCodeSizeIsKeptWithinBounds() {
        // Sizes below 140 rise to 140 and those above 300 fall to 300; 141, 200 and 300 stay as
        // they are.
        assertEquals(listOf(140, 140, 141, 200, 300, 300, 300), listOf(0, 140, 141, 200, 300, 302, 1000).map(PrinterUtil::resizeQrCode))
    }

    /** The stand-in service, recording the Bundle that picks the contactless reader and the LEDs. */
    class RecordingDeviceService : IngenicoDeviceService() {
        /**
         * One line per reader or LED request, kept in a synchronized list.
         */
        val asked = Collections.synchronizedList(mutableListOf<String>())

        /**
         * Calls the parent first, then records the Bundle's rfDeviceName; a null Bundle records
         * "null".
         */
        override fun getRFReader(param: Bundle?): IBinder = super.getRFReader(param).also { asked += "rf ${param?.getString("rfDeviceName")}" }

        /**
         * The LED request is read under the same rfDeviceName key as the reader's.
         */
        override fun getLed(param: Bundle?): IBinder = super.getLed(param).also { asked += "led ${param?.getString("rfDeviceName")}" }
    }

    @Test
    fun modelAecrC10UsesTheExternalReader() {
        val recorder = RecordingDeviceService()
        // Robolectric now binds this action and package to the recorder, which the INITIALIZE
        // broadcast below then binds.
        shadowOf(host.app as Application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(IngenicoDeviceService.ACTION).setPackage(IngenicoDeviceService.PACKAGE),
            ComponentName(IngenicoDeviceService.PACKAGE, "recorder"), recorder)
        host.broadcast(Host.INITIALIZE)
        // Creates MainService directly and wraps its binder, without host.start.
        main = IMainService.Stub.asInterface(Robolectric.buildService(MainService::class.java).create().get().onBind(Intent()))

        // The first model must ask for EXTRFCARD and the second for USERCARD.
        for ((model, reader) in listOf("AECR C10" to "EXTRFCARD", "APOS A8" to "USERCARD")) {
            // The service is not rebuilt between rounds, so the model is read again at each
            // search.
            ShadowBuild.setModel(model)
            recorder.asked.clear()
            main.card.searchNFC(10, host.callback())
            main.card.stopAllReaders()
            // One reader request, then one LED request at search start and one at stop.
            assertEquals(listOf("rf $reader", "led $reader", "led $reader"), recorder.asked)
        }
    }

    @Test
    fun cardErrorsGiveTheirTexts() {
        start()
        // 143 gives the generic failed text, -1 the magnetic read error, and an unlisted code such
        // as 7 the default text.
        val texts = mapOf(0 to R.string.succeed, 99 to R.string.service_crash, 100 to R.string.request_exception,
            137 to R.string.device_used, 138 to R.string.card_timeout, 139 to R.string.param_error,
            141 to R.string.device_disable, 143 to R.string.failed, 162 to R.string.ic_atr_error,
            178 to R.string.ic_timeout, 193 to R.string.ic_need_reset, 194 to R.string.ic_type_error,
            226 to R.string.ic_data_error, 227 to R.string.ic_no_power, 230 to R.string.ic_for_response,
            231 to R.string.ic_sw_error, 251 to R.string.ic_no_card, 65281 to R.string.insert_error,
            65282 to R.string.power_up_error, -1 to R.string.card_mag_read_error, 7 to R.string.card_default_error)
        for (code in texts.keys) {
            terminal.failNextSearch(Terminal.Reader.CHIP, code)
            main.card.searchChip(10, host.callback())
            host.settle(20)
        }
        // mapOf keeps insertion order, so the texts must arrive in the order their codes were
        // sent.
        assertEquals(texts.values.map(::cardError), host.got())

        // a swipe with no track read; a swipe search that times out (the timeout goes in seconds)
        terminal.swipeCard(null, null, null)
        // A swipe with no track at all gives the same text as code -1.
        main.card.searchMag(10, host.callback())
        assertEquals(listOf(cardError(R.string.card_mag_read_error)), host.got())
        // A 1 s search with no card times out after 1100 ms with the text that code 138 also
        // gives.
        main.card.searchMag(1, host.callback())
        host.waitFor(1100)
        assertEquals(listOf(cardError(R.string.card_timeout)), host.got())
        assertTrue(host.did().contains("mag reader: searching, timeout 1000 ms"))
    }

    // Service app finds

    @Test
    fun failedRegistrationAnswersNotInitialized() {
        // register throws RemoteException, so registration with the device service fails.
        val device = object : IngenicoDeviceService() {
            override fun register(param: Bundle?, callback: IBinder?) { throw RemoteException("register") }
        }
        host.installDeviceService(device)

        // The failed registration is answered with NOT_INITIALIZED instead of INITIALIZED.
        host.broadcast(Host.INITIALIZE)
        // (listeners of the earlier tests' apps stay in the static DeviceHelper and answer too)
        assertEquals(setOf("broadcast ${Host.NOT_INITIALIZED}"), host.got().toSet())
    }
}
