/*
 * Robolectric tests that drive the POS service through a Host and a shared simulated Terminal.
 * Most tests start the main service, stage an event on the terminal (swipe, tap, insert, staged
 * failure), call an IMainService sub-service and let queued work run with host.settle(),
 * host.waitFor() or host.until(). They then compare host.got(), the callback lines, and
 * host.did(), the device lines, in order. Each read returns only the events since the previous
 * read, which is why start() reads both once before a test acts. The later tests skip the service
 * and drive the SDK and BC library classes directly, swapping native parts through
 * ReflectionHelpers, Robolectric shadows or the small fakes defined here.
 */
package com.dalvivo.posdigital.service

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.newland.scan.ScanUtil
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import br.com.dranomex.bc.Callbacks
import br.com.dranomex.bc.CommandField
import br.com.dranomex.bc.card.CardManager
import br.com.dranomex.bc.card.EMV
import br.com.dranomex.bc.parser.BerTLV
import br.com.dranomex.bc.parser.CkeParser
import br.com.dranomex.bc.parser.FncParser
import br.com.dranomex.bc.parser.GocParser
import br.com.dranomex.bc.tables.TableManagement
import br.com.dranomex.newland.newlandservice.printer.OnPrintListener
import br.com.dranomex.newland.newlandservice.printer.UPrinter
import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.camera.ICameraCallback
import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.printer.IPrinterCallback
import com.dalvivo.posdigital.service.card.Card
import com.dalvivo.posdigital.service.card.CardNewland
import com.dalvivo.posdigital.service.db.EnvVars
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.host.Host
import com.dalvivo.posdigital.service.host.Maker
import com.dalvivo.posdigital.service.host.TerminalRunner
import com.dalvivo.posdigital.service.mifare.MifareNewland
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver
import com.dalvivo.posdigital.service.service.NewlandService
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.IStatService
import com.newland.emv.jni.service.EmvJNIService
import com.newland.emv.jni.type.emv_opt
import com.newland.emv.jni.type.emvparam
import com.newland.emv.jni.type.ep_opt
import com.newland.emv.jni.type.rf_transdata
import com.newland.pos.sdk.bean.CardBean
import com.newland.pos.sdk.card.CardModule
import com.newland.pos.sdk.device.Device
import com.newland.pos.sdk.device.ScanModule
import com.newland.pos.sdk.emv.EmvCoreOperator
import com.newland.pos.sdk.emv.EmvModule
import com.newland.pos.sdk.interfaces.CardListener
import com.newland.pos.sdk.interfaces.ScanListener
import com.newland.pos.sdk.util.BytesUtils
import com.newland.pos.sdk.util.PublicLibJNIService
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import standin.NewlandDeviceService
import standin.Terminal

@RunWith(TerminalRunner::class)
@Maker("NEWLAND")
class NewlandJobsTest {

    private lateinit var host: Host
    /**
     * Set only by start() or startOn(); a test that calls neither must not read it, as an unset
     * lateinit throws.
     */
    private lateinit var main: IMainService
    private lateinit var terminal: Terminal

    @Before
    fun setUp() {
        host = Host()
        terminal = Terminal.get()
    }

    // J1

    @Test
    fun bootSetsTheNewlandBc() {
        // No start() call comes first, so the BC from getBcNewland is already in ApiContext when
        // the test begins, while the other two BC slots stay null.
        assertNotNull(ApiContext.getBcNewland())
        assertNull(ApiContext.getPp())
        assertNull(ApiContext.getBcSunmi())
    }

    // J2, J3

    @Test
    fun initializeBindsTheNewlandDeviceServiceAndBroadcastsInitialized() {
        // Calls host.start() directly rather than the start() helper, so the broadcast and device
        // lines it produces are still there to check: one INITIALIZED broadcast, a registration
        // with no bundle, then debug logging switched on.
        host.start()

        assertEquals(listOf("broadcast ${Host.INITIALIZED}"), host.received)
        assertEquals(listOf("device service: register (none)", "device service: debug log commonLog=true, emvLog=true"), host.did())
        // Initialization also creates the service's notification channel, looked up here by its
        // id.
        assertNotNull(host.app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("getnet_service"))
    }

    @Test
    fun mainServiceHandsOutTheEightServices() {
        start()

        // Order matters in both lists: each binder's interface descriptor must match the name at
        // the same position.
        val services = listOf(main.card, main.mifare, main.printer, main.led, main.camera, main.beeper, main.info, main.statistic)
        assertEquals(
            listOf("card.ICardService", "mifare.IMifareService", "printer.IPrinterService", "led.ILedService",
                "camera.ICameraService", "beeper.IBeeperService", "info.IInfoService", "stat.IStatService")
                .map { "com.dalvivo.posdigital.$it" },
            services.map { it.asBinder().interfaceDescriptor })
    }

    // J4

    @Test
    fun cardIsReadFromStripeChipAndContactless() {
        start()
        // One recording callback is reused by all three searches; its lines come back in order
        // through host.got().
        val cb = host.callback<ICardCallback>()

        // Track 3 is null. The expected response drops the start and end sentinels of tracks 1 and
        // 2 and takes the PAN 4111111111111111. From the characters after '=' in track 2 it takes
        // 2512 as the expiry and 101 as the service code.
        terminal.swipeCard("%B4111111111111111^DOE/JOHN^25121010000000000000?", ";4111111111111111=25121010000000000000?", null)
        main.card.searchMag(10, cb)
        host.settle()
        terminal.insertChipCard()
        main.card.searchChip(10, cb)
        host.settle()
        // The chip card is removed before the contactless search, so only the later tap answers
        // it; settle() runs each search's queued work before the next step.
        terminal.removeCard()
        main.card.searchNFC(10, cb)
        host.settle()
        terminal.tapCard("04A1B2C3")
        host.settle()

        // Types 1, 2 and 3 are the answers to the mag, chip and contactless searches, in that
        // order; only the swipe fills card fields.
        assertEquals(listOf(
            "ICardCallback.onCard(CardResponse{type=1, pan=4111111111111111, expireDate=2512, serviceCode=101, " +
                "track1=B4111111111111111^DOE/JOHN^25121010000000000000, track2=4111111111111111=25121010000000000000})",
            "ICardCallback.onCard(CardResponse{type=2})",
            "ICardCallback.onCard(CardResponse{type=3})"), host.got())
        // Across all three searches the blue LED goes on and off exactly once.
        assertEquals(listOf("LED 1 (blue) on", "LED 1 (blue) off"), host.did().filter { it.startsWith("LED") })
    }

    @Test
    fun magTimeoutGivenInSecondsReachesTheReaderInMillis() {
        start()
        val cb = host.callback<ICardCallback>()

        // A timeout of 1 second reaches the reader as 1000 ms, and nothing is answered before that
        // time has passed.
        main.card.searchMag(1, cb)
        assertTrue(host.did().contains("mag reader: searching, timeout 1000 ms"))
        assertEquals(listOf<String>(), host.got())

        host.waitFor(1000)
        // waitFor(1000) lets the whole timeout pass, after which the reader's timeout arrives as
        // an error text.
        assertEquals(listOf("ICardCallback.onError(Tempo esgotado)"), host.got())
    }

    @Test
    fun readerErrorsComeAsTheirTexts() {
        start()
        val cb = host.callback<ICardCallback>()

        // Each staged code becomes an error text. Chip 251, contactless 143, mag 65281 and mag 7
        // give the first four texts in that order, and a swipe with no track data gives the last
        // one.
        terminal.failNextSearch(Terminal.Reader.CHIP, 251)
        main.card.searchChip(10, cb)
        host.settle()
        terminal.failNextSearch(Terminal.Reader.RF, 143)
        main.card.searchNFC(10, cb)
        host.settle()
        terminal.failNextSearch(Terminal.Reader.MAG, 65281)
        main.card.searchMag(10, cb)
        host.settle()
        terminal.failNextSearch(Terminal.Reader.MAG, 7)
        main.card.searchMag(10, cb)
        host.settle()
        terminal.swipeCard(null, null, null)
        main.card.searchMag(10, cb)
        host.settle()

        assertEquals(listOf("Nenhum cartão inserido", "Falha", "Erro ao inserir o cartão", "Erro no cartão", "Erro na leitura da tarja")
            .map { "ICardCallback.onError($it)" }, host.got())
        // As in the read test, these five searches produce only one blue LED on/off pair.
        assertEquals(listOf("LED 1 (blue) on", "LED 1 (blue) off"), host.did().filter { it.startsWith("LED") })
    }

    @Test
    fun searchOnAllReadersAnswersOnceAndStopsTheOthers() {
        start()
        val cb = host.callback<ICardCallback>()

        // Searches readers "1", "2" and "3" at once; the did() call that follows drops the lines
        // produced by starting the search.
        main.card.search(10, arrayOf("1", "2", "3"), cb)
        host.did()
        terminal.insertChipCard()
        // The chip insertion answers at once, with no settle(), and only one callback comes.
        assertEquals(listOf("ICardCallback.onCard(CardResponse{type=2})"), host.got())
        // Once one reader has answered, the mag and contactless searches are stopped.
        assertTrue(host.did().containsAll(listOf("mag reader: search stopped", "contactless reader: search stopped")))

        main.card.searchNFC(10, cb)
        host.did()
        // stopAllReaders stops only the running contactless search and turns the blue LED off; it
        // sends no callback.
        main.card.stopAllReaders()
        assertEquals(listOf("contactless reader: search stopped", "LED 1 (blue) off"), host.did())
        assertEquals(listOf<String>(), host.got())
    }

    // J5

    @Test
    fun mifareCardIsFoundAuthenticatedReadWrittenAndHalted() {
        start()
        val mifare = main.mifare
        // Key passed to authenticate sector 1 below; each 0 that follows means the operation
        // succeeded.
        val ff = Terminal.unhex("FFFFFFFFFFFF")
        terminal.tapCard("04A1B2C3")

        mifare.searchCard(host.callback<IMifareCallback>())
        host.settle()
        mifare.searchCardAndActivate(host.callback<IMifareActivateCallback>())
        // Both searches answer from the one tapped card, and the activate answer ends with its
        // serial 04A1B2C3.
        assertEquals(listOf("IMifareCallback.onCard(8)", "IMifareActivateCallback.onActivate(0404A1B2C3)"), host.got())
        assertTrue(mifare.isExist)
        assertEquals("04A1B2C3", mifare.getCardSerialNo(0))
        assertEquals(0, mifare.activate(0))
        assertEquals(0, mifare.authenticateSectorWithKeyA(1, ff))
        // The block is written as lowercase hex and read back as uppercase.
        assertEquals(0, mifare.writeBlock(4, "00112233445566778899aabbccddeeff"))
        assertEquals("00112233445566778899AABBCCDDEEFF", mifare.readBlock(4))

        // Block 5 starts as a value block of 100. Increment 20 and decrement 5, each followed by
        // transfer, give 100 + 20 - 5 = 115. restore then loads block 5 and transfer(6) stores it
        // in block 6, so both blocks read the same.
        terminal.setValueBlock(5, 100)
        assertEquals(listOf(0, 0, 0, 0, 0, 0), listOf(mifare.increment(5, 20), mifare.transfer(5),
            mifare.decrement(5, 5), mifare.transfer(5), mifare.restore(5), mifare.transfer(6)))
        assertEquals(listOf("730000008CFFFFFF7300000005FA05FA", "730000008CFFFFFF7300000005FA05FA"),
            listOf(mifare.readBlock(5), mifare.readBlock(6)))

        // The terminal answers this APDU with the staged response. The result splits off the last
        // two bytes, 90 and 00, as sw1=144 and sw2=0 and keeps the rest as data.
        terminal.setApdu("00A404000E325041592E5359532E444446303100", "6F0E4AA19F053D91204FFE")
        assertEquals("APDUResponse{apduRet=0, data=6F0A8407A000000003, sw1=144, sw2=0}",
            Host.describe(mifare.exchangeAPDU(Terminal.unhex("00A404000E325041592E5359532E444446303100"))))

        // After halt the card no longer answers, so readBlock gives null; after the card is
        // removed, a new search stays pending until close() stops it.
        mifare.halt()
        assertNull(mifare.readBlock(4))
        terminal.removeCard()
        mifare.searchCard(host.callback<IMifareCallback>())
        host.did()
        mifare.close()
        assertEquals(listOf("contactless reader: search stopped"), host.did())
    }

    @Test
    fun mifareKeyAIsType1KeyBType2AndFailuresComeAsCodes() {
        start()
        val mifare = main.mifare
        // Sector 2 is given distinct A and B keys; blocks 9 and 10 lie in sector 2, which holds
        // blocks 8 to 11 at 4 blocks a sector.
        val (keyA, keyB) = Terminal.unhex("A0A1A2A3A4A5") to Terminal.unhex("B0B1B2B3B4B5")
        terminal.tapCard("04A1B2C3")
        terminal.setSectorKeys(2, "A0A1A2A3A4A5", "B0B1B2B3B4B5")
        mifare.activate(0)

        // Key A passes the KeyA calls and key B passes the KeyB calls, both returning 0; each
        // wrong key gives 143.
        assertEquals(listOf(0, 143, 0, 143, 0, 143, 0, 143), listOf(
            mifare.authenticateSectorWithKeyA(2, keyA), mifare.authenticateSectorWithKeyA(2, keyB),
            mifare.authenticateSectorWithKeyB(2, keyB), mifare.authenticateSectorWithKeyB(2, keyA),
            mifare.authenticateBlockWithKeyA(9, keyA), mifare.authenticateBlockWithKeyA(9, keyB),
            mifare.authenticateBlockWithKeyB(10, keyB), mifare.authenticateBlockWithKeyB(10, keyA)))
        // The last authentication failed, so block 8 cannot be read.
        assertNull(mifare.readBlock(8))

        terminal.failNextSearch(Terminal.Reader.RF, 251)
        mifare.searchCard(host.callback<IMifareCallback>())
        host.settle()
        terminal.failNextSearch(Terminal.Reader.RF, 139)
        mifare.searchCardAndActivate(host.callback<IMifareActivateCallback>())
        // MIFARE search failures come back as their raw codes, not as the texts the card service
        // gives.
        assertEquals(listOf("IMifareCallback.onError(251)", "IMifareActivateCallback.onError(139)"), host.got())
    }

    // J6

    @Test
    fun receiptIsPrintedAndCountedForTheCallingApp() {
        start()
        val printer = main.printer
        val cb = host.callback<IPrinterCallback>()

        printer.init()
        // Status is 0 after init; the five items added below give the "printing 5 items" line.
        assertEquals(0, printer.status)
        printer.setGray(4)
        printer.defineFontFormat(1)
        printer.addText(1, "RECEIPT")
        printer.addBarCode(1, "1234567890")
        printer.addQrCode(1, 400, "https://example.com/pay")
        // The 756 x 504 bitmap prints as 378 x 252, half of each side, while the 100 x 944 PNG
        // keeps its size.
        printer.addImageBitmap(0, Bitmap.createBitmap(756, 504, Bitmap.Config.ARGB_8888))
        printer.addImageByteArray(1, png(100, 944))
        printer.print(cb)

        assertEquals(listOf("IPrinterCallback.onSuccess()"), host.got())
        assertEquals(listOf("printer: printing 5 items, gray 4", "print text (align 1, 32 dots): RECEIPT",
            "print barcode (align 1, width 2, 72 dots): 1234567890",
            "print QR code (align 1, 300 x 300 dots, ecc 2): https://example.com/pay",
            "print image (align 0): 378 x 252", "print image (align 1): 100 x 944",
            "printer: fed 200.000 mm, 200.000 mm in all"), host.did())
        // Paper use is counted for the calling app in centimetres: the 200 mm fed gives 20.0.
        assertEquals("com.example.posclient=20.0", appPaper())

        printer.addImageBitmap(0, Bitmap.createBitmap(10, 1504, Bitmap.Config.ARGB_8888))
        // printAndRemovePaper answers success like print, and it raises the same app's total to
        // 40.0.
        printer.printAndRemovePaper(cb)
        assertEquals(listOf("IPrinterCallback.onSuccess()"), host.got())
        assertEquals("com.example.posclient=40.0", appPaper())
    }

    @Test
    fun printerStatusFontsAndDashCutFollowNewlandCodes() {
        val spy = PrinterSpy()
        startOn(spy)
        val printer = main.printer
        printer.init()

        // Each status read follows spy.code: 0 stays 0, 2 becomes 15, and both 240 and 15 become
        // 1000.
        assertEquals(listOf(0, 15, 1000, 1000), listOf(0, 2, 240, 15).map { spy.code = it; printer.status })
        val cb = host.callback<IPrinterCallback>()
        spy.code = 2
        // A print that fails with 2 or 240 reports the same mapped codes, 15 and 1000.
        printer.print(cb)
        spy.code = 240
        printer.print(cb)
        assertEquals(listOf("IPrinterCallback.onError(15)", "IPrinterCallback.onError(1000)"), host.got())

        // With no font defined, the 60 dashes are cut to 48; after each format is set, the run of
        // dashes is cut to that font's width.
        val dashes = "-".repeat(60)
        printer.addText(0, dashes)
        for (format in listOf(1, 0, 2, 7)) {
            printer.defineFontFormat(format)
            printer.addText(0, "a$dashes")
        }
        // Format 1 sends font 15 and keeps 32 dashes, 0 sends 11 and keeps 48, and 2 sends 22 and
        // keeps 32. Format 7 gives the same as 1. The leading "a" is kept outside the cut.
        assertEquals(listOf("text " + "-".repeat(48),
            "font 15", "text a" + "-".repeat(32), "font 11", "text a" + "-".repeat(48),
            "font 22", "text a" + "-".repeat(32), "font 15", "text a" + "-".repeat(32)), spy.calls)
    }

    @Test
    fun paperMeterCountsCentimetersFromItsFirstReading() {
        start()
        main.printer.init()
        // The first print only sets the meter's starting reading, so the status is 0; the 1600-dot
        // print, 200 mm at 8 dots a mm, then reads as 20.
        printImage(792)
        assertEquals("0", paperStatus())

        printImage(1600)
        assertEquals("20", paperStatus())
    }

    // J7, J8, J9

    @Test
    fun cameraScansFrontAndBackWithTheTimeoutInMillis() {
        start()
        val cb = host.callback<ICameraCallback>()

        terminal.setScanCode("7891234567895")
        // Timeouts in seconds reach the scanner in ms, so 5 becomes 5000 and 1 becomes 1000; the
        // back scan reads the staged code.
        main.camera.readBack(5, cb)
        host.settle()
        main.camera.readFront(1, cb)
        host.settle()
        assertEquals(listOf("scanner back: searching, timeout 5000 ms", "scanner back: read 7891234567895",
            "scanner front: searching, timeout 1000 ms"), host.did().filter { it.startsWith("scanner") })
        // The staged code was taken by the back scan, so the front scan times out after its 1000
        // ms and answers onTimeout.
        host.waitFor(1000)
        terminal.failNextSearch(Terminal.Reader.SCANNER, 3)
        main.camera.readBack(5, cb)
        host.settle()
        main.camera.readFront(5, cb)
        // cancelScan ends the pending front scan, which answers onCancel without a settle().
        terminal.cancelScan()

        assertEquals(listOf("onSuccess(7891234567895)", "onTimeout()", "onError(3)", "onCancel()").map { "ICameraCallback.$it" }, host.got())
    }

    @Test
    fun ledsSwitchByColour() {
        start()
        val led = main.led

        // turnOnAll and turnOffAll switch all four LEDs in the order red 4, green 3, blue 1,
        // yellow 2; each single-colour call switches only its own LED.
        led.turnOnAll()
        led.turnOffAll()
        led.turnOnRed(); led.turnOffRed(); led.turnOnBlue(); led.turnOffBlue()
        led.turnOnYellow(); led.turnOffYellow(); led.turnOnGreen(); led.turnOffGreen()

        assertEquals(listOf("4 (red) on", "3 (green) on", "1 (blue) on", "2 (yellow) on",
            "4 (red) off", "3 (green) off", "1 (blue) off", "2 (yellow) off",
            "4 (red) on", "4 (red) off", "1 (blue) on", "1 (blue) off",
            "2 (yellow) on", "2 (yellow) off", "3 (green) on", "3 (green) off").map { "LED $it" }, host.did())
    }

    @Test
    fun beepsLastTheirMilliseconds() {
        start()
        val beeper = main.beeper

        // Five calls give six lines: success lasts 500 ms, error 1000 ms and custom its own 250
        // ms, while digit and nfc together give the three 100 ms beeps.
        beeper.success()
        beeper.error()
        beeper.digit()
        beeper.nfc()
        beeper.custom(250)

        assertEquals(listOf(500, 1000, 100, 100, 100, 250).map { "beep $it ms" }, host.did())
    }

    // J10

    @Test
    fun infoTakesBcVersionAndSerialFromTheBcGinBlock() {
        // The serial is set before start() so that the info answer carries it.
        ReflectionHelpers.setStaticField(Build::class.java, "SERIAL", "N910SN0123456789ABCD")
        start()

        main.info.info(host.callback<IInfoCallback>())
        // The test waits with until() for the callback to arrive rather than using settle().
        host.until { host.received.isNotEmpty() }
        val info = host.got().single()
        // Only the prefix, up to the manufacturer field, is compared.
        assertTrue(info, info.startsWith("IInfoCallback.onInfo(InfoResponse{bcVersion=1.08, serialNumber=N910SN0123456789ABCD, " +
            "osVersion=${Build.VERSION.RELEASE}, sdkVersion=2.2.1, psamId=, model=N910, manufacture=NEWLAND, "))

        // With no BC in ApiContext the BC version cannot be read, and the whole call answers an
        // error.
        ApiContext.setBcNewland(null)
        main.info.info(host.callback<IInfoCallback>())
        host.until { host.received.isNotEmpty() }
        assertEquals(listOf("IInfoCallback.onError(Fail to get BC version)"), host.got())
    }

    // J11, J12

    @Test
    fun statisticsCountPerKindAndAppAndOnlyMdmGetsTheDifference() {
        start()
        // Staged outcomes: a mag success, a chip failure with 251, a contactless success, then one
        // MIFARE success and one MIFARE failure; these give the counts checked below.
        terminal.swipeCard(null, ";4111111111111111=25121010000000000000?", null)
        main.card.searchMag(10, host.callback<ICardCallback>())
        host.settle()
        terminal.failNextSearch(Terminal.Reader.CHIP, 251)
        main.card.searchChip(10, host.callback<ICardCallback>())
        host.settle()
        terminal.tapCard("04A1B2C3")
        main.card.searchNFC(10, host.callback<ICardCallback>())
        host.settle()
        main.mifare.searchCard(host.callback<IMifareCallback>())
        host.settle()
        terminal.failNextSearch(Terminal.Reader.RF, 251)
        main.mifare.searchCard(host.callback<IMifareCallback>())
        host.got()

        val stat = main.statistic
        val cb = host.callback<IStatCallback>()
        // Each getter answers with only its own field; the general counters count each kind over
        // all apps.
        listOf(stat::getMagStatus, stat::getMagStatusFail, stat::getChipStatus, stat::getChipStatusFail, stat::getNfcStatus,
            stat::getNfcStatusFail, stat::getMifareStatus, stat::getMifareStatusFail, stat::getAllAppMagStatus,
            stat::getAllAppChipStatusFail).forEach { it(cb) }
        assertEquals(listOf("generalMagStatus=1", "generalMagStatusFail=0", "generalChipStatus=0", "generalChipStatusFail=1",
            "generalNfcStatus=1", "generalNfcStatusFail=0", "generalMifareStatus=1", "generalMifareStatusFail=1",
            "appMagStatus=com.example.posclient=1", "appChipStatusFail=com.example.posclient=1")
            .map { "IStatCallback.onStatistic(StatResponse{$it})" }, host.got())

        // Expected per-app answer: each nonzero count shows as an app=count pair, and each zero
        // count as a plain 0.
        val byApp = "IStatCallback.onStatistic(StatResponse{appNfcStatus=com.example.posclient=1, appNfcStatusFail=0, " +
            "appChipStatus=0, appChipStatusFail=com.example.posclient=1, appMagStatus=com.example.posclient=1, " +
            "appMagStatusFail=0, appMifareStatus=com.example.posclient=1, appMifareStatusFail=com.example.posclient=1})"
        // getAllStatisticsByApp answers for this caller, but the difference call is refused until
        // host.caller switches the caller package.
        stat.getAllStatisticsByApp(cb)
        stat.getAllStatisticsDifferenceByApp(cb)
        host.caller("br.com.getnet.mdm")
        // For that caller, the first difference call answers the full counts and the second
        // answers all zeros, since nothing was counted in between.
        stat.getAllStatisticsDifferenceByApp(cb)
        stat.getAllStatisticsDifferenceByApp(cb)
        assertEquals(listOf(byApp, "IStatCallback.onError(Método não disponivel)", byApp,
            "IStatCallback.onStatistic(StatResponse{appNfcStatus=0, appNfcStatusFail=0, appChipStatus=0, appChipStatusFail=0, " +
                "appMagStatus=0, appMagStatusFail=0, appMifareStatus=0, appMifareStatusFail=0})"), host.got())
    }

    @Test
    fun activatedPaymentAppResetsCountersAndPaperMeter() {
        start()
        terminal.swipeCard(null, ";4111111111111111=25121010000000000000?", null)
        main.card.searchMag(10, host.callback<ICardCallback>())
        host.got()
        main.printer.init()
        printImage(792)
        // One mag read and one 792-dot print are counted before the reset.
        assertEquals("1", statistic(IStatService::getMagStatus))

        // The ACTIVATED broadcast zeroes the general and per-app counters and the paper figures;
        // after it, a 1600-dot print again reads 20.
        host.broadcast(Host.ACTIVATED)

        assertEquals(listOf("0", "0", "0", "0"), listOf(paperStatus(), appPaper(),
            statistic(IStatService::getMagStatus), statistic(IStatService::getAllAppMagStatus)))
        printImage(1600)
        assertEquals("20", paperStatus())
    }

    // Newland SDK

    @Test
    @Config(shadows = [SwipedTrack2::class])
    fun swipedCardKeepsItsClearPanUnderTrackEncryptionAndAsksTheConfirmationSetLater() {
        // The confirmation flag is set on the bean, which the module receives only through setBean
        // after it is constructed.
        val bean = CardBean().apply { setInputMode(CardModule.SWIPE); setIsComfrim(true) }
        val module = CardModule(null, host.callback<CardListener>())
        module.setBean(bean)
        // Track encryption is on, yet the bean must keep the clear PAN from the 24-character track
        // 2 that the SwipedTrack2 shadow supplies.
        CardModule.setIs_encrypt_track("1")
        module.startCheckCard()
        // startCheckCard answers asynchronously, so the test waits for the listener's confirmation
        // request.
        host.until { host.received.isNotEmpty() }
        assertEquals(listOf("CardListener.onCardComfrim()"), host.got())
        assertEquals("4111111111111111", bean.pan)
    }

    @Test
    fun scanRestartStopsTheEarlierScanAndAFailedScanCancelsOnTheMainThread() {
        // Two scans are started back to back; the second start must stop the first, so at most one
        // doScan runs at a time.
        val scanner = BlockingScanner()
        val cancels = mutableListOf<Thread>()
        val module = ScanModule(host.app, object : ScanListener {
            override fun onScanSucess() = Unit
            override fun onScanCancel() { cancels += Thread.currentThread() }
        })
        // The module's static scanUtil is replaced before initData, so both scans use the blocking
        // scanner.
        ReflectionHelpers.setStaticField(ScanModule::class.java, "scanUtil", scanner)
        module.initData()
        module.startScan()
        // Each tryAcquire waits up to 5 s for a scan to enter doScan, so the second startScan runs
        // while the first scan is still blocked.
        assertTrue(scanner.entered.tryAcquire(5, TimeUnit.SECONDS))
        module.startScan()
        assertTrue(scanner.entered.tryAcquire(5, TimeUnit.SECONDS))
        // Two stops let every scan still blocked return; each then reads the empty result, and the
        // module cancels.
        repeat(2) { scanner.stopScan() }
        scanner.threads.forEach { it.join(5000) }
        // Running the main looper delivers the cancels posted from the scan threads; both must
        // arrive on the test's own thread.
        shadowOf(Looper.getMainLooper()).idle()
        // A peak of 1 shows that the two scans never overlapped.
        assertEquals(1, scanner.most)
        assertEquals(listOf(Thread.currentThread(), Thread.currentThread()), cancels)
    }

    @Test
    fun deviceSerialHasNoTrailingNuls() {
        // Device.getSN() must equal Build.SERIAL exactly, with no trailing NULs.
        assertEquals(Build.SERIAL, Device.getSN())
    }

    @Test
    fun emvKernelFollowsSetRpcAndTheTransactionLastStarted() {
        val kernel = FakeEmvKernel()
        withKernel(kernel) {
            val emv = EmvModule()
            // setRpc(true) sends the entry-point process to the rpc kernel call, and false sends
            // it to the plain one; after startEmv, getEmvData reads from the contact kernel.
            emv.setRpc(true)
            emv.sdkEntryPointProcess(ep_opt(), rf_transdata())
            emv.setRpc(false)
            emv.sdkEntryPointProcess(ep_opt(), rf_transdata())
            emv.startEmv(emv_opt())
            emv.getEmvData(0x9F02)
        }
        // The absence of an "entry point get" line shows that getEmvData followed the transaction
        // started last, the contact one.
        assertEquals(listOf("rpc entry point", "entry point", "contact get 9F02"), kernel.calls)
    }

    @Test
    fun emvPanFromTag57Or5AIsGivenToTheOperator() {
        val got = withKernel(FakeEmvKernel()) {
            val emv = EmvModule()
            val operator = EmvCoreOperator(null)
            ReflectionHelpers.setField(emv, "emvOperator", operator)
            listOf(EmvModule::getPanFrom57, EmvModule::getPanFrom5A, EmvModule::getTrackFrom57)
                .map { operator.pan = null; "${it(emv)} ${operator.pan}" }
        }
        // Tag 57, 4111111111111D2512101F, gives the 13 digits before the D separator; tag 5A,
        // 411111111111111F, gives 15 digits with the padding F dropped.
        assertEquals(listOf("4111111111111 4111111111111", "411111111111111 411111111111111",
            "4111111111111 4111111111111"), got)
    }

    @Test
    fun emvShorterMerchantNameLeavesNothingOfTheOldOne() {
        val kernel = FakeEmvKernel()
        withKernel(kernel) {
            EmvModule().emvSetMerchantName("LONGER MERCHANT")
            // The fake kernel keeps the name between the two modules; "SHOP" followed only by NULs
            // means no byte of the longer name was left.
            EmvModule().emvSetMerchantName("SHOP")
        }
        assertEquals("SHOP", String(kernel.merchantName).trimEnd('\u0000'))
    }

    /** Runs [block] with [kernel] in place of the EMV module's native kernel. */
    private fun <T> withKernel(kernel: EmvJNIService, block: () -> T): T {
        // Saved so the finally block restores it; later tests then see the native kernel even if
        // block throws.
        val native = ReflectionHelpers.getStaticField<EmvJNIService>(EmvModule::class.java, "emvcore")
        ReflectionHelpers.setStaticField(EmvModule::class.java, "emvcore", kernel)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(EmvModule::class.java, "emvcore", native)
        }
    }

    /** An EMV kernel that notes which of its kernels is called, holds tags 57 and 5A and keeps a merchant name. */
    private class FakeEmvKernel : EmvJNIService() {
        /**
         * One line per kernel call, in call order, read by the tests.
         */
        val calls = mutableListOf<String>()
        /**
         * Starts as 20 zero bytes. Oper 32 hands out a copy, and any other oper stores a copy of
         * the param's name.
         */
        var merchantName = ByteArray(20)
        private val tags = mapOf(0x57 to "4111111111111D2512101F", 0x5A to "411111111111111F")

        /**
         * Each entry-point call only records which kernel was used and returns 0.
         */
        override fun jniSDKEntryPointProcess(opt: ep_opt, data: rf_transdata) = 0.also { calls += "entry point" }
        override fun jniRpcSDKEntryPointProcess(opt: ep_opt, data: rf_transdata) = 0.also { calls += "rpc entry point" }
        override fun jniSDKEPGetData(tag: Int, data: ByteArray, len: Int) = 0.also { calls += "entry point get %X".format(tag) }
        override fun jniemvgetdata(tag: Int, data: ByteArray, len: Int): Int {
            calls += "contact get %X".format(tag)
            // An unknown tag returns 0 and leaves data untouched; a known tag's bytes are written
            // from the start of data and their count is returned.
            val value = BytesUtils.hexToBytes(tags[tag] ?: return 0)
            value.copyInto(data)
            return value.size
        }
        override fun jniSDKEPOperAID(param: emvparam, oper: Int): Int {
            if (oper == 32) param._merchant_name = merchantName.copyOf() else merchantName = param._merchant_name.copyOf()
            return 0
        }
    }

    /** A scanner whose doScan blocks until stopScan and then reads nothing; it notes how many scans ran at once. */
    private class BlockingScanner : ScanUtil(null) {
        /**
         * Released once per doScan, so the test can wait for each scan to start.
         */
        val entered = Semaphore(0)
        val threads = CopyOnWriteArrayList<Thread>()
        /**
         * Holds one permit per stopScan; doScan gives up after 5 s, so a missing stop cannot hang
         * the test.
         */
        private val stops = Semaphore(0)
        private val running = AtomicInteger()
        /**
         * Highest number of doScan calls running at once, written by the scan threads and read by
         * the test.
         */
        @Volatile var most = 0

        override fun doScan(): Any {
            threads += Thread.currentThread()
            most = maxOf(most, running.incrementAndGet())
            entered.release()
            stops.tryAcquire(5, TimeUnit.SECONDS)
            running.decrementAndGet()
            // The empty result is the scan that read nothing.
            return ""
        }

        override fun stopScan() = stops.release()
    }

    /** The native card reader with a swiped card whose track 2 is 24 characters long. */
    @Implements(PublicLibJNIService::class)
    class SwipedTrack2 {
        /**
         * Replaces the static jnireadcard: it writes the 24-character track 2 into tk2, sets
         * result[0] to 1 and returns 0, leaving tk1 and tk3 as given.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun jnireadcard(type: Int, timeout: Int, clssMark: Int, tk1: ByteArray, tk2: ByteArray, tk3: ByteArray,
                            result: IntArray): Int {
                "4111111111111111=2512101".toByteArray().copyInto(tk2)
                result[0] = 1
                return 0
            }
        }
    }

    // helpers

    private fun start() {
        // host.start() returns the bound main service; the got() and did() calls drop its startup
        // lines, so each test sees only its own events.
        main = host.start()
        host.got()
        host.did()
    }

    /** Starts as Host.start() does, with this device service bound in place of the plain stand-in. */
    private fun startOn(device: NewlandDeviceService) {
        // A bind to the device service's action and package now reaches the given device, under a
        // component named "spy".
        shadowOf(host.app as Application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(NewlandDeviceService.ACTION).setPackage(NewlandDeviceService.PACKAGE),
            ComponentName(NewlandDeviceService.PACKAGE, "spy"), device)
        // INITIALIZE makes the service bind and register with that device; MainService is then
        // built and bound directly to obtain the IMainService.
        host.broadcast(Host.INITIALIZE)
        val service = Robolectric.buildService(MainService::class.java).create().get()
        main = IMainService.Stub.asInterface(service.onBind(Intent(host.app, MainService::class.java)))
        host.got()
    }

    /**
     * PNG bytes of a blank bitmap at quality 100, for addImageByteArray.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Prints an image this many dots (8 a mm) high. */
    private fun printImage(dots: Int) {
        main.printer.addImageBitmap(0, Bitmap.createBitmap(10, dots, Bitmap.Config.ARGB_8888))
        main.printer.print(host.callback<IPrinterCallback>())
        // Each print must succeed, so the paper checks that follow read a completed job.
        assertEquals(listOf("IPrinterCallback.onSuccess()"), host.got())
    }

    /** The one value a statistics call answers. */
    private fun statistic(call: IStatService.(IStatCallback) -> Unit): String {
        main.statistic.call(host.callback<IStatCallback>())
        // Keeps what follows the first '=' up to the closing "})": generalMagStatus=1 gives 1, and
        // a per-app answer gives its app=value pair.
        return host.got().single().substringAfter("=").removeSuffix("})")
    }

    private fun paperStatus() = statistic(IStatService::getPaperStatus)

    private fun appPaper() = statistic(IStatService::getAllAppPaperStatus)

    /** A Newland printer that notes the font codes and text it gets, reports [code] as its status and fails a print with it. */
    private class PrinterSpy : NewlandDeviceService() {
        // Font codes and texts in the order the service sent them.
        val calls = mutableListOf<String>()
        // Used both as the status and as the print error.
        var code = 0
        private val printer = object : UPrinter.Stub() {
            override fun getStatus() = code
            override fun setPrnGray(gray: Int) = Unit
            override fun addText(align: Int, text: String) {
                calls += "text $text"
            }
            override fun addBarCode(align: Int, width: Int, height: Int, barcode: String) = Unit
            override fun addQrCode(align: Int, imageHeight: Int, eccLevel: Int, qrCode: String) = Unit
            override fun addBitmap(align: Int, bitmap: Bitmap) = Unit
            override fun defineFontFormat(font: Int) {
                calls += "font $font"
            }
            // A print finishes when code is 0 and otherwise fails with code itself.
            override fun startPrint(listener: OnPrintListener) = if (code == 0) listener.onFinish() else listener.onError(code)
        }

        // The service hands out this stub as its printer binder.
        override fun getPrinter(): IBinder = printer
    }

    // Newland BC library

    @Test
    fun bcResponseLogLeavesOutTheCardTracks() {
        // A CKE response with a track 2: the generated response must carry the track, while no log
        // line holds the PAN.
        val cke = CkeParser("0110")
        cke.addToResponse(mapOf("CKE_EVENT" to "1", "CKE_TRK2LEN" to "37", "CKE_TRK2" to "4111111111111111=25121010000000000000"))

        assertTrue(cke.generateResponse().contains("4111111111111111=2512"))
        assertEquals(listOf<String>(), ShadowLog.getLogs().map { it.msg }.filter { it.contains("4111111111111111") })
    }

    @Test
    fun cardWaitSeesACallbackThatComesFirstAndForgetsTheLastSwipe() {
        val manager = CardManager()
        // A reader that answers at once, before waitCard() waits: a swipe (2), then a chip (4).
        val reader = object : CardModule(null, manager) {
            lateinit var card: CardBean
            var input = 2
            override fun setBean(bean: CardBean) { card = bean }
            override fun startCheckCard() {
                card.trueInput = input
                card.pan = "4111111111111111"
                // The callback comes inside startCheckCard, before waitCard starts waiting, and
                // waitCard must still see it.
                manager.onCardSucess()
            }
        }
        // The manager's own card module is replaced with this reader.
        ReflectionHelpers.setField(manager, "cardModule", reader)
        // Each read runs waitCard on a daemon thread with a 5 s limit, so a missed callback fails
        // the test instead of hanging it.
        val read = { FutureTask { manager.waitCard(false).let { listOf(it.resultCode, it.type, it.pan) } }
            .also { Thread(it).apply { isDaemon = true }.start() }.get(5, TimeUnit.SECONDS) }

        assertEquals(listOf(0, CardManager.CardType.SWIPE, "4111111111111111"), read())
        reader.input = 4
        // The reader sets a PAN on every call, yet the chip result gives none: the earlier swipe's
        // PAN is not carried over.
        assertEquals(listOf(0, CardManager.CardType.ICCARD, null), read())
    }

    @Test
    fun hexAmountIsPackedAsDecimalDigitsEvenBelowTen() {
        // Eight digit characters are packed into 6 bytes; the value 9 comes out as 000000000009,
        // its decimal digits kept rather than turned into a hex number.
        assertEquals("000000000009", Terminal.hex(CommandField(0, 8).parseByte("00000009", 6)))
    }

    @Test
    fun tlvWithALongFormLengthKeepsTheNextTagInStep() {
        // 9F10 has length bytes 81 80: 81 says that one length byte follows, and 80 is 128. So 128
        // bytes of AB form the value, and 5A 01 41 is read as the next tag.
        val tags = BerTLV.getTagValue("9F1081" + "80" + "AB".repeat(128) + "5A0141")

        assertEquals(listOf(0x9F10 to 128, 0x5A to 1), tags.map { it.id to it.value.size })
    }

    @Test
    fun tableInitComparesTheTimestampOfTheAcquirerItLoads() {
        // Two acquirers are loaded and saved; a fresh TableManagement then returns 0 for each
        // saved acquirer and 20 for the third, never saved.
        val tables = TableManagement(host.app)
        for (acquirer in listOf("011111111111", "022222222222")) {
            tables.initTable(acquirer)
            tables.saveRecordsOnFile()
        }

        assertEquals(listOf(0, 0, 20), listOf("011111111111", "022222222222", "013333333333").map { TableManagement(host.app).initTable(it) })
    }

    @Test
    fun contactlessFinishesAfterAFailedPinAndOnABlankStatus() {
        // Built as EMV(context, callbacks) builds it, less the terminal parameters that the native layer fills.
        val emv = ReflectionHelpers.callConstructor(EMV::class.java)
        // The EMV environment uses the app's files directory, with a trailing slash.
        val module = EmvModule().apply { initEmvEnv(emv, host.app.filesDir.toString() + "/", false) }
        ReflectionHelpers.setField(emv, "emvModule", module)
        ReflectionHelpers.setField(emv, "emvOper", module.emvOperator)
        emv.setCallbacks(host.callback<Callbacks>())
        ReflectionHelpers.setField(emv, "transaction_data", rf_transdata().apply { usKernelId = byteArrayOf(6) })

        // Online PIN (CVM 0x20) that the PIN pad does not take
        ReflectionHelpers.setField(emv, "rf_options", ep_opt().apply { nTransRet = 13; _OP_cvm = 0x20 })
        // The GOC step still finishes, returning 16, when the online PIN is not taken.
        assertEquals(16, emv.contactlessGoc(null, GocParser("0".repeat(83) + "000000", "")))

        // With a blank CVM and the same nTransRet, the FNC step must still end, with FNC_DECISION
        // 2.
        ReflectionHelpers.setField(emv, "rf_options", ep_opt().apply { nTransRet = 13 })
        val fnc = FncParser()
        emv.contactlessFnc(fnc)
        assertEquals("2", fnc.outData["FNC_DECISION"])
    }

    // Service app finds

    @Test
    fun mifareRfReaderIsTheReaderOfTheServiceSetAfterConstruction() {
        // The device service is installed before initiate, so binding can complete during
        // settle().
        host.installDeviceService()
        val service = NewlandService()
        service.initiate(host.app, object : StartServiceReceiver.InitializeCallback {
            override fun onError() = Unit
            override fun onSuccess() = Unit
        })
        host.settle()

        // rfReader must come from the service given at construction, set up by initiate
        // beforehand.
        assertNotNull(MifareNewland(EnvVars(), host.app.packageManager, service).rfReader)
    }

    @Test
    fun checkEventStripeOutputGivesTrack1FromItsField() {
        val parse = Card::class.java.getDeclaredMethod("parseCheckEventOutputToCardResponse", String::class.java)
            .apply { isAccessible = true }
        val (track1, track2) = "B4111111111111111^DOE/JOHN^25121010000000000000" to "4111111111111111=25121010000000000000"
        // The stripe output is "1", then each track's length as two digits followed by the track,
        // with track 1 padded to 76; here that gives 147, and 37 before track 2.
        val output = "1%02d%s%02d%s".format(track1.length, track1.padEnd(76), track2.length, track2)

        // The private parser is called by reflection on a CardNewland; track 1 must come from its
        // own field, without the padding.
        val card = parse.invoke(CardNewland(EnvVars(), host.app.packageManager, host.app, NewlandService()), output) as CardResponse
        assertEquals(listOf(track1, track2, "2512", "101"), listOf(card.track1, card.track2, card.expireDate, card.serviceCode))
    }

    @Test
    fun failedRegistrationAnswersNotInitializedEachTime() {
        val device = object : NewlandDeviceService() {
            // Every register call throws, so no initialization can succeed.
            override fun register(param: Bundle?, callback: IBinder?) { throw RemoteException("register") }
        }
        host.installDeviceService(device)
        // as on Android, unbinding (before the second bind) calls no onServiceDisconnected
        shadowOf(host.app as Application).setUnbindServiceCallsOnServiceDisconnected(false)

        // Each INITIALIZE is answered NOT_INITIALIZED, the second too, after the first
        // registration failed.
        host.broadcast(Host.INITIALIZE)
        host.broadcast(Host.INITIALIZE)
        assertEquals(listOf("broadcast ${Host.NOT_INITIALIZED}", "broadcast ${Host.NOT_INITIALIZED}"), host.got())
    }
}
