/*
 * Drives the service on a simulated terminal through its jobs: boot, initialize, bind, card,
 * Mifare, printer, camera, LEDs, beeper, info, statistics and activation. It then checks the
 * pinpad-library rules for the maker set by @Maker. Each test gets a fresh Host from setUp, which
 * starts and binds the service, delivers broadcasts and records callbacks in host.received and
 * device actions in did(). Tests script the device through Terminal before calling the service,
 * wait with settle or until, and then check callbacks, the device log and the counters kept in
 * EnvVars. Lower-level tests swap the pinpad library, its callbacks or the payment kernel for
 * method-name proxies from fake or for SilentPayKernel, and then call the BC directly.
 */
package com.dalvivo.posdigital.service

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import br.com.talrezo.bcgetnet.BCGetnetImpl
import br.com.talrezo.bcgetnet.InterfaceUsuario
import br.com.talrezo.bcgetnet.tasks.TaskSendReceive
import br.com.talrezo.sunmi.bibliotecapinpad.GestaoBibliotecaPinpad
import br.com.talrezo.sunmi.bibliotecapinpad.InterfaceUsuarioPinpad
import br.com.talrezo.sunmi.bibliotecapinpad.RegistroBibliotecaPinpad
import br.com.talrezo.sunmi.bibliotecapinpad.comum.PPCompAndroid
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.TipoNotificacao
import br.com.talrezo.sunmi.ppcomp.PPCompImplementation
import com.dalvivo.bcgetnetinterfaces.interfaces.BCOutputCallback
import com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks
import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.InfoResponse
import com.dalvivo.posdigital.service.db.EnvVars
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.host.Host
import com.dalvivo.posdigital.service.host.Maker
import com.dalvivo.posdigital.service.host.TerminalRunner
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import standin.SunmiDeviceService
import standin.Terminal

/** The jobs of PLAN.md on a Sunmi terminal, then the Sunmi rules that differ from the other makers. */
@RunWith(TerminalRunner::class)
@Maker("SUNMI")
class SunmiJobsTest {

    /**
     * Rebuilt by setUp before each test, so recorded broadcasts, callbacks and device actions
     * never carry over from another test.
     */
    private lateinit var host: Host
    /**
     * A getter, not a stored value: each use of t calls Terminal.get() again and scripts whichever
     * terminal is current at that moment.
     */
    private val t get() = Terminal.get()
    /**
     * Reads and writes the same keys the service uses for its counters, so tests can seed values
     * before a call and check them after it.
     */
    private val store = EnvVars()
    /**
     * The caller package the service sees by default. Per-app counter keys end with it, as in
     * "chip_app_falha_$me", until host.caller switches to another package.
     */
    private val me = Host.DEFAULT_CALLER

    @Before
    fun setUp() {
        host = Host()
    }

    /**
     * got() after start takes the INITIALIZED broadcast out of host.received, so later assertions
     * list only the callbacks of the job under test.
     */
    private fun start(): IMainService = host.start().also { host.got() }

    /**
     * The fields are volatile because the service may answer on another thread while host.until
     * polls them from the test thread.
     */
    private class InfoCatcher : IInfoCallback.Stub() {
        @Volatile var response: InfoResponse? = null
        @Volatile var error: String? = null
        override fun onInfo(r: InfoResponse) { response = r }
        override fun onError(message: String) { error = message }
    }

    /**
     * Waits until either field is set, so the caller reads response on success and error on
     * failure; whichever was not set stays null.
     */
    private fun askInfo(main: IMainService) =
        InfoCatcher().also { main.info.info(it); host.until { it.response != null || it.error != null } }

    /**
     * init must run before the font and the text are set, and settle then lets the print job end
     * and its callback reach host.received. With font 1 each added line counts 4 mm of paper, so
     * two lines record 8.0 and three record 12.0.
     */
    private fun print(main: IMainService, vararg lines: String) {
        main.printer.init()
        main.printer.defineFontFormat(1) // 32-dot lines: 4 mm each
        lines.forEach { main.printer.addText(0, it) }
        main.printer.print(host.callback())
        host.settle()
    }

    /**
     * Builds a dynamic proxy of interface T that passes each called method's name to answer. A
     * null answer becomes 0 for an int return and false for a boolean return, because a proxy that
     * returns null for a primitive type throws on unboxing. Other return types get null.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            answer(m.name) ?: when (m.returnType) {
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as T

    // ---- the jobs ----

    @Test
    fun j1BootRegistersThePinpadLibraryBeforeTheApplicationBuildsItsBc() {
        // The pinpad library must already be registered when the test starts, before any BC is
        // asked for.
        assertTrue(PPCompImplementation.getLoadLibrary())
        val bc = ApiContext.getBcSunmi()
        assertTrue(bc is BCGetnetImpl)
        // Had the provider registered the library after ApiApplication.onCreate, the BC would have no channel (NPE).
        assertEquals(0, bc!!.open())
    }

    @Test
    fun j2InitializeBindsTheDeviceServiceAndAnnouncesInitialized() {
        // Calls host.start directly rather than start(), so the INITIALIZED broadcast is still in
        // host.received.
        host.start()
        assertEquals(listOf("broadcast ${Host.INITIALIZED}"), host.received)
        assertNotNull(host.app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("getnet_service"))
    }

    @Test
    fun j3BindHandsOutTheEightServices() {
        val main = start()
        listOf(main.card, main.mifare, main.printer, main.led, main.camera, main.beeper, main.info, main.statistic)
            .forEach { assertNotNull(it) }
    }

    @Test
    fun j4CardReadsASwipeAChipAndATapAndNamesReaderErrors() {
        val card = start().card
        val got = mutableListOf<String>()
        val callback = object : ICardCallback.Stub() {
            override fun onCard(r: CardResponse) { got += "${r.type} ${r.pan} ${r.expireDate} ${r.serviceCode}" }
            override fun onError(message: String) { got += message }
        }
        // The track data is scripted before searchMag so the search finds it at once; the chip is
        // likewise inserted before searchChip.
        t.swipeCard("%B4111111111111111^DOE/JOHN^25121010000000000000?", ";4111111111111111=25121010000000000000?", null)
        card.searchMag(10, callback)
        host.settle()
        t.insertChipCard()
        card.searchChip(10, callback)
        host.settle()
        // The chip is removed before the NFC search and the tap comes after the search starts, so
        // the contactless search has to wait for the card.
        t.removeCard()
        card.searchNFC(10, callback)
        t.tapCard("04A1B2C3")
        host.settle()
        // Makes only the next chip search fail, with the given reader code, which the service
        // reports as the localized no-card text.
        t.failNextSearch(Terminal.Reader.CHIP, 251)
        card.searchChip(10, callback)
        host.settle()

        // The swipe yields type 1 with the PAN, expiry 2512 and service code 101 taken from the
        // track. The chip and the tap yield types 2 and 3 with no track fields.
        assertEquals(listOf("1 4111111111111111 2512 101", "2 null null null", "3 null null null",
            host.app.getString(R.string.ic_no_card)), got)
        // Mag success is counted under a general key, while the chip failure and the contactless
        // success are counted under keys that end with the caller.
        assertEquals("1", store.getStr("tarja_sucesso_geral"))
        assertEquals("1", store.getStr("chip_app_falha_$me"))
        assertEquals("1", store.getStr("gn_nfc_app_sucesso_$me"))
    }

    @Test
    fun j5MifareFindsAuthenticatesWritesAndReadsACard() {
        val mifare = start().mifare
        t.tapCard("04A1B2C3")
        mifare.searchCard(host.callback())
        host.settle()
        assertEquals(listOf("IMifareCallback.onCard(8)"), host.received)
        assertEquals("04A1B2C3", mifare.getCardSerialNo(0))
        // Block 4 lies in sector 1 and block 8 in sector 2, four blocks per sector, so each read
        // depends on the authentication of its own sector.
        assertEquals(0, mifare.authenticateSectorWithKeyA(1, Terminal.unhex("FFFFFFFFFFFF")))
        assertEquals(0, mifare.writeBlock(4, "00112233445566778899aabbccddeeff"))
        // The block is written in lower-case hex and read back in upper case.
        assertEquals("00112233445566778899AABBCCDDEEFF", mifare.readBlock(4))
        // A failed authentication returns a non-zero code, and a later read of a block in that
        // sector returns null.
        assertEquals(143, mifare.authenticateSectorWithKeyA(2, Terminal.unhex("A0A1A2A3A4A5")))
        assertNull(mifare.readBlock(8))
        assertEquals("1", store.getStr("mifare_sucesso"))
    }

    @Test
    fun j6PrinterPrintsTheReceiptAndKeepsThePaperInMillimetres() {
        val main = start()
        // Empties the device log, so the next did() shows only the print job's actions.
        host.did()
        print(main, "RECEIPT", "TOTAL 10,00")
        assertTrue(host.did().contains("print text (align 0, 32 dots): RECEIPT"))
        assertEquals(listOf("IPrinterCallback.onSuccess()"), host.received)
        // Two lines at 4 mm each give 8.0 mm, which is added both to the general paper meter and
        // to the caller's own key.
        assertEquals("8.0", store.getStr("bob_offset_sunmi"))
        assertEquals("8.0", store.getStr("bob_app_$me"))
    }

    @Test
    fun j7BackCameraReadsACodeAndTheFrontAnswersAtOnceThatItIsMissing() {
        val camera = start().camera
        t.setScanCode("7891234567895")
        camera.readBack(5, host.callback())
        host.settle()
        // There is no settle before the assertion: the front camera's error is already delivered
        // when readFront returns.
        camera.readFront(1, host.callback())
        assertEquals(listOf("ICameraCallback.onSuccess(7891234567895)", "ICameraCallback.onError(Camera não disponivel)"),
            host.received)
    }

    @Test
    fun j8LedsSwitchByColour() {
        val led = start().led
        host.did()
        // turnOnAll switches the four LEDs on in the order red, green, blue, yellow; each turnOff
        // call then switches off only its own colour.
        led.turnOnAll(); led.turnOffYellow(); led.turnOffGreen()
        assertEquals(listOf("LED 4 (red) on", "LED 3 (green) on", "LED 1 (blue) on", "LED 2 (yellow) on",
            "LED 2 (yellow) off", "LED 3 (green) off"), host.did())
    }

    @Test
    fun j9BeepsLastTheirMilliseconds() {
        val beeper = start().beeper
        host.did()
        // Five calls produce six log entries, so one of these calls beeps twice.
        beeper.success(); beeper.error(); beeper.digit(); beeper.nfc(); beeper.custom(250)
        assertEquals(listOf("beep 500 ms", "beep 1000 ms", "beep 100 ms", "beep 100 ms", "beep 100 ms", "beep 250 ms"), host.did())
    }

    @Test
    fun j10InfoTakesBcVersionAndSerialFromTheBcAnswer() {
        val r = askInfo(start()).response!!
        assertEquals("2.02", r.bcVersion) // GIN "00" chars 60..63, SPECVER
        assertEquals("SN0123456789", r.serialNumber) // chars 80.., padded on the left, trimmed
        // The same release string the main activity shows in its version label.
        assertEquals("2.2.1", r.sdkVersion)
        assertEquals("P2", r.model)
        assertEquals(Build.ID, r.firmwareVersion) // from the PayLib that the BC's open connected
    }

    @Test
    fun j11StatisticsComeFromTheStoreAndOnlyTheMdmGetsTheDifference() {
        // No device service: bound without INITIALIZE.
        val stat = IMainService.Stub.asInterface(Robolectric.buildService(MainService::class.java).create().get()
            .onBind(Intent(host.app, MainService::class.java))).statistic
        // This service was created and bound without INITIALIZE, so the seeded counters reach the
        // statistics only through the store.
        store.putStr("tarja_sucesso_geral", "3")
        store.putStr("chip_app_sucesso_$me", "2")
        store.putStr("gn_chip_app_sucesso_$me", "2")
        store.putStr("bob_offset_sunmi", "12.5")
        stat.getMagStatus(host.callback())
        stat.getAllAppChipStatus(host.callback())
        stat.getPaperStatus(host.callback())
        // The default caller is refused the difference; only the MDM package, set through
        // host.caller below, is answered.
        stat.getAllStatisticsDifferenceByApp(host.callback())
        host.caller("br.com.getnet.mdm")
        stat.getAllStatisticsDifferenceByApp(host.callback())
        // The second MDM call reports 0 for the chip count, so each difference is taken against
        // the values of the previous MDM read.
        stat.getAllStatisticsDifferenceByApp(host.callback())
        // The %s takes the chip count: "$me=2" for the first MDM call and "0" for the second.
        val zeros = "appNfcStatus=0, appNfcStatusFail=0, appChipStatus=%s, appChipStatusFail=0, appMagStatus=0, " +
            "appMagStatusFail=0, appMifareStatus=0, appMifareStatusFail=0"
        assertEquals(listOf(
            "IStatCallback.onStatistic(StatResponse{generalMagStatus=3})",
            "IStatCallback.onStatistic(StatResponse{appChipStatus=$me=2})",
            "IStatCallback.onStatistic(StatResponse{generalPaperStatus=12.5})",
            "IStatCallback.onError(Método não disponivel)",
            "IStatCallback.onStatistic(StatResponse{${zeros.format("$me=2")}})",
            "IStatCallback.onStatistic(StatResponse{${zeros.format("0")}})"), host.received)
    }

    @Test
    fun j12ActivatedResetsCountersAndThePaperMeter() {
        start()
        store.putStr("tarja_sucesso_geral", "3")
        store.putStr("mifare_app_falha_$me", "1")
        store.putStr("bob_app_$me", "8.0")
        store.putStr("bob_offset_sunmi", "8.0")
        // The ACTIVATED broadcast empties each counter and sets the paper meter back to "0".
        host.broadcast(Host.ACTIVATED)
        assertEquals(listOf("", "", "", "0"),
            listOf("tarja_sucesso_geral", "mifare_app_falha_$me", "bob_app_$me", "bob_offset_sunmi").map { store.getStr(it) })
    }

    // ---- Sunmi rules ----

    @Test
    fun printerStatusAndPrintErrorsPassUnmapped() {
        val main = start()
        main.printer.init()
        // Paper runs out after init, so both the next status read and the next print see it.
        t.paperOut()
        assertEquals(15, main.printer.status) // the device's code as is (mapped, 15 would become 1000)
        print(main, "no paper")
        assertEquals(listOf("IPrinterCallback.onError(15)"), host.received)
        // A failed print adds nothing to the paper meter, which stays empty.
        assertEquals("", store.getStr("bob_offset_sunmi"))
    }

    @Test
    fun paperMeterAddsEveryJobPerAppInTheStoreAndPaperStatusReadsIt() {
        val main = start()
        print(main, "A")
        host.caller("br.com.other.app")
        // The other app prints three lines, 12.0 mm. The default caller prints one line twice, 4.0
        // + 4.0 = 8.0 mm. The general meter sums all five lines to 20.0.
        print(main, "B", "B", "B")
        host.caller(me)
        print(main, "A")
        // Takes the printer callbacks out of host.received, so only the statistics answers are
        // compared.
        host.got()
        main.statistic.getAllAppPaperStatus(host.callback())
        main.statistic.getPaperStatus(host.callback())
        // A negative meter and a value that is not a number are both reported as 0.
        store.putStr("bob_offset_sunmi", "-1.0")
        main.statistic.getPaperStatus(host.callback())
        store.putStr("bob_offset_sunmi", "x")
        main.statistic.getPaperStatus(host.callback())
        assertEquals(listOf(
            "IStatCallback.onStatistic(StatResponse{appPaperStatus=$me=8.0;br.com.other.app=12.0})",
            "IStatCallback.onStatistic(StatResponse{generalPaperStatus=20.0})",
            "IStatCallback.onStatistic(StatResponse{generalPaperStatus=0})",
            "IStatCallback.onStatistic(StatResponse{generalPaperStatus=0})"), host.received)
    }

    @Test
    fun infoSerialIsTheBcFieldAndWithoutThePinpadLibraryInfoFails() {
        val main = start()
        ReflectionHelpers.setStaticField(Build::class.java, "SERIAL", "SN0123456789ABCDEFGHIJ")
        val r = askInfo(main).response!!
        assertEquals("SN0123456789ABCDEFGH", r.serialNumber) // GIN's SERNUM field holds 20 chars
        // The hardware serial keeps all 22 characters, while the BC's serial field cut it to 20.
        assertEquals("SN0123456789ABCDEFGHIJ", r.hardWareSn)

        // Unregisters the pinpad library and swaps in a BC built after that, so the BC version
        // cannot be read and info answers with an error.
        RegistroBibliotecaPinpad.informaClassesBiblioteca(null)
        ApiContext.setBcSunmi(BCGetnetImpl.build(host.app, fake<Callbacks> { null }))
        assertEquals("Fail to get BC version", askInfo(main).error)
    }

    @Test
    fun abecsFramesCarryTheCrcAndEachCommandGetsAnAckThenOneFramedAnswer() {
        val opn = BCGetnetImpl.montaInput("OPN")
        // 0x16 OPN 0x17, CRC-16 (poly 0x1021, init 0) over "OPN" and 0x17, high byte first
        assertEquals("164F504E17A8A9", Terminal.hex(opn))
        val pinpad = GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad(fake<InterfaceUsuarioPinpad> { null })
        // Polls recebeResposta in 100 ms reads for up to five seconds until some bytes arrive,
        // then returns them as hex.
        fun next(): String {
            val buf = ByteArray(2048)
            var n = 0
            val end = System.currentTimeMillis() + 5000
            while (n <= 0 && System.currentTimeMillis() < end) n = pinpad.recebeResposta(buf, 100)
            return Terminal.hex(buf.copyOf(n))
        }
        // Each command gets two reads: first the single ACK byte, then the framed answer.
        fun send(frame: ByteArray): List<String> {
            pinpad.enviaComando(frame, frame.size)
            return listOf(next(), next())
        }
        // The expected answer to a payload is the ACK byte 06 followed by that payload framed the
        // same way montaInput frames a command.
        fun framed(payload: String) = listOf("06", Terminal.hex(BCGetnetImpl.montaInput(payload)))

        assertEquals(framed("OPN000"), send(opn))
        // Adding one to the last CRC byte makes the frame fail its check, and the pinpad answers
        // OPN010 instead of OPN000.
        val badCrc = opn.copyOf().also { it[it.size - 1] = (it.last() + 1).toByte() }
        assertEquals(framed("OPN010"), send(badCrc))
        val gin = send(BCGetnetImpl.montaInput("GIN00200"))
        // Drops the leading 0x16, and the trailing 0x17 with its two CRC bytes, from the framed
        // GIN answer, leaving the 109-character payload.
        val ginPayload = String(Terminal.unhex(gin[1]), Charsets.ISO_8859_1).drop(1).dropLast(3)
        assertTrue(ginPayload, ginPayload.startsWith("GIN000100SUNMI") && ginPayload.length == 109)
        assertEquals(framed(ginPayload), gin)
        // DWK000 is answered with DWK010, while CLO with a 32-space field closes with 000.
        assertEquals(framed("DWK010"), send(BCGetnetImpl.montaInput("DWK000")))
        assertEquals(framed("CLO000"), send(BCGetnetImpl.montaInput("CLO032" + " ".repeat(32))))
    }

    @Test
    fun abortWhileACommandWaitsAnswersTheCommandFirstThenCallsOnAbort() {
        // waiting opens when PP_GetCard starts; aborted opens when PP_Abort runs, which lets
        // PP_GetCard return.
        val waiting = CountDownLatch(1)
        val aborted = CountDownLatch(1)
        RegistroBibliotecaPinpad.informaClassesBiblioteca(fake<PPCompAndroid> {
            when (it) {
                // waits until aborted, then takes a moment to wind down; answers ST_CANCEL
                "PP_GetCard" -> { waiting.countDown(); aborted.await(5, TimeUnit.SECONDS); Thread.sleep(50); 13 }
                "PP_Abort" -> { aborted.countDown(); 0 }
                else -> null
            }
        })
        val events = Collections.synchronizedList(mutableListOf<String>())
        // The callbacks proxy records only onAbort, and the getCard output callback records the
        // result code.
        val bc = BCGetnetImpl(host.app, fake<Callbacks> { if (it == "onAbort") events.add("onAbort"); null })
        assertEquals(0, bc.open())
        var returned = -1
        val reader = thread { returned = bc.getCard("0000", BCOutputCallback { events.add("GCR ${it.resultCode}") }) }
        assertTrue(waiting.await(5, TimeUnit.SECONDS))
        // The reader holds the BC while it polls for the answer (after the ACK): only then is the command waiting.
        while (reader.isAlive && reader.state != Thread.State.TIMED_WAITING) Thread.sleep(1)
        // The abort arrives while getCard still waits for its answer, so getCard must still return
        // that answer.
        bc.abort()
        reader.join(5000)
        assertEquals(13, returned)
        // Compared as a set because the order of the two events is not checked; the size check
        // makes sure each one happens exactly once.
        assertEquals(setOf("GCR 13", "onAbort"), events.toSet())
        assertEquals(2, events.size)
    }

    // Sunmi BC (bcgetnet)

    @Test
    fun openThatThePinpadRefusesLeavesTheChannelClosed() {
        // PP_Open answers 40, and every other call falls back to the proxy defaults.
        RegistroBibliotecaPinpad.informaClassesBiblioteca(fake<PPCompAndroid> { if (it == "PP_Open") 40 else null })
        val bc = BCGetnetImpl(host.app, fake<Callbacks> { null })
        assertEquals(40, bc.open())
        assertEquals(15, bc.getInfo("00").resultCode) // not open
        // A second open returns the same refusal code rather than treating the channel as already
        // open.
        assertEquals(40, bc.open()) // OPN is sent again
    }

    @Test
    fun aCommandThatGetsTheAbortByteEndsCancelled() {
        val started = CountDownLatch(1)
        // started opens when the card search starts on the pinpad side; every other call answers
        // with defaults.
        RegistroBibliotecaPinpad.informaClassesBiblioteca(fake<PPCompAndroid> { if (it == "PP_StartGetCard") started.countDown(); null })
        val bc = BCGetnetImpl(host.app, fake<Callbacks> { null })
        assertEquals(0, bc.open())
        val got = Collections.synchronizedList(mutableListOf<String>())
        var returned = -1
        synchronized(bc) {
            // getCard waits for the BC while abort(), called first, reads its ACK and answer: getCard gets the EOT
            val reader = thread { returned = bc.getCard("0000", BCOutputCallback { got.add("GCR ${it.resultCode}") }) }
            assertTrue(started.await(5, TimeUnit.SECONDS))
            // BLOCKED means the reader is waiting to enter bc's monitor, which this block holds,
            // so abort() below runs before getCard goes on.
            while (reader.isAlive && reader.state != Thread.State.BLOCKED) Thread.sleep(1)
            bc.abort()
            // Returned as the block's value, so join runs only after the monitor is released and
            // getCard can continue.
            reader
        }.join(5000)
        assertEquals(13, returned) // ST_CANCEL
        assertEquals(listOf("GCR 13"), got)
    }

    @Test
    fun invalidPinMessageWaitsForPinEntryWithItsRemainingTries() {
        val shown = mutableListOf<String>()
        val ui = InterfaceUsuario.getInstance()
        ui.setCallbacks(Proxy.newProxyInstance(Callbacks::class.java.classLoader, arrayOf(Callbacks::class.java)) { _, m, a ->
            if (m.name == "onShowMessage") shown.add("${a[0]} ${a[1]}")
            if (m.returnType == Int::class.javaPrimitiveType) 0 else null
        } as Callbacks)
        // The invalid-PIN notice on its own shows nothing; its remaining-tries count is kept until
        // the PIN entry prompt.
        ui.mensagemNotificacao("SENHA INVALIDA (RESTAM 02)", TipoNotificacao.DSP_SENHA_INVALIDA)
        assertEquals(listOf<String>(), shown)
        ui.mensagemNotificacao("", TipoNotificacao.DSP_INICIA_PIN)
        // The PIN entry prompt then shows message 7 with "02", the tries taken from the earlier
        // notice text.
        assertEquals(listOf("7 02"), shown)
    }

    @Test
    fun sendTaskBuiltBeforeTheLibraryIsRegisteredStillReachesThePinpad() {
        // The task singleton is fetched while no library is registered; the library is registered
        // only afterwards.
        RegistroBibliotecaPinpad.informaClassesBiblioteca(null)
        val task = TaskSendReceive.getInstance()
        RegistroBibliotecaPinpad.informaClassesBiblioteca(fake<PPCompAndroid> { null })
        val answered = CountDownLatch(1)
        var status = -1
        val opn = BCGetnetImpl.montaInput("OPN")
        assertTrue(task.send(object : TaskSendReceive.ITaskSendReceiveCallback {
            override fun callback(response: ByteArray, s: Int) { status = s; answered.countDown() }
            override fun notification(notification: String) {}
            override fun getData() = opn
            override fun ack() {}
        }))
        assertTrue(answered.await(5, TimeUnit.SECONDS))
        // Status 0 shows that the send reached the library registered after the task was built.
        assertEquals(0, status)
    }

    // Sunmi ppcomp

    /** A PayLib kernel whose connect answers only when the test calls back. */
    private class SilentPayKernel : sunmi.paylib.SunmiPayKernel() {
        /**
         * Volatile because the test thread polls it while a connect thread sets it.
         */
        @Volatile var callback: sunmi.paylib.SunmiPayKernel.ConnectCallback? = null
        /**
         * Keeps the callback instead of connecting, so the connect stays pending until the test
         * calls onConnectPaySDK.
         */
        override fun initPaySDK(context: android.content.Context?, callback: sunmi.paylib.SunmiPayKernel.ConnectCallback) {
            this.callback = callback
        }
    }

    /**
     * Swaps the kernel singleton's static instance field and restores the previous instance in
     * finally, even when run throws.
     */
    private fun <T> withPayKernel(kernel: sunmi.paylib.SunmiPayKernel, run: () -> T): T {
        val real = sunmi.paylib.SunmiPayKernel.getInstance()
        ReflectionHelpers.setStaticField(sunmi.paylib.SunmiPayKernel::class.java, "instance", kernel)
        try { return run() } finally { ReflectionHelpers.setStaticField(sunmi.paylib.SunmiPayKernel::class.java, "instance", real) }
    }

    @Test
    fun payServiceConnectReportsItsOwnResultToEveryWaiterAndStartsOverAfterATimeout() {
        val kernel = br.com.talrezo.sunmi.ppcomp.SunmiKernel.getInstance()
        assertEquals(0, kernel.connectPayService(host.app))
        // The service drops the connection: its result must not answer the next connect.
        sunmi.paylib.SunmiPayKernel.getInstance().destroyPaySDK()
        assertEquals(0, kernel.connectPayService(host.app))

        val silent = SilentPayKernel()
        val rcs = Collections.synchronizedList(mutableListOf<Int>())
        withPayKernel(silent) {
            val first = thread { rcs += kernel.connectPayService(host.app) }
            // Waits until the silent kernel holds the callback and the first connect is waiting
            // with a timeout, so the second call finds a connect already pending.
            while (silent.callback == null || first.state != Thread.State.TIMED_WAITING) Thread.sleep(1)
            val second = thread { rcs += kernel.connectPayService(host.app) } // joins the pending connect
            while (second.state != Thread.State.TIMED_WAITING) Thread.sleep(1)
            // A single callback answers both waiters, so each thread adds 0.
            silent.callback!!.onConnectPaySDK()
            first.join(20000); second.join(20000)
        }
        assertEquals(listOf(0, 0), rcs)

        // A connect that never answers times out (15 s); the next one connects anew.
        assertEquals(42, withPayKernel(SilentPayKernel()) { kernel.connectPayService(host.app) })
        // The next connect, with the real kernel, starts over and succeeds.
        assertEquals(0, kernel.connectPayService(host.app))
    }

    @Test
    fun cardCheckStartsANewWorkerWhenTheReaderEndedTheLastOne() {
        assertEquals(0, br.com.talrezo.sunmi.ppcomp.SunmiKernel.getInstance().connectPayService(host.app))
        val cls = br.com.talrezo.sunmi.ppcomp.CheckCard.CARDTYPE_CLS
        // The first check finds no contactless card and starts the card-check worker thread.
        assertTrue(!br.com.talrezo.sunmi.ppcomp.CheckCard.checkFor(cls).cardFound())
        // The stand-in reader fails every call, so the worker ends.
        ReflectionHelpers.getStaticField<Thread>(
            Class.forName("br.com.talrezo.sunmi.ppcomp.CheckCard\$CheckCardManager"), "thread").join(5000)
        // Once the worker has ended, the next check must start a new worker rather than rely on
        // the finished thread; it again finds no card.
        assertTrue(!br.com.talrezo.sunmi.ppcomp.CheckCard.checkFor(cls).cardFound())
    }

    @Test
    fun contactlessAndEmvFlowsEndWithAnErrorWhenTheKernelCallFails() {
        assertEquals(0, br.com.talrezo.sunmi.ppcomp.SunmiKernel.getInstance().connectPayService(host.app))
        // The stand-in has no EMV kernel: every kernel call throws, so no callback ever comes.
        br.com.talrezo.sunmi.ppcomp.hcless.HCLESS.init()
        br.com.talrezo.sunmi.ppcomp.hcless.HCLESS.startTransaction()
        val rcs = Collections.synchronizedList(mutableListOf<Any>())
        // Daemon threads with a five-second join keep a hung flow from holding up the test run; a
        // thread that never returns adds nothing, and the list check then fails.
        thread(isDaemon = true) { rcs += br.com.talrezo.sunmi.ppcomp.hcless.HCLESS.processTransaction() }.join(5000)
        // execute is not public, so it is looked up by reflection with its six parameter types and
        // made accessible before invoke.
        val execute = br.com.talrezo.sunmi.ppcomp.hemv.HEMVProcess::class.java.getDeclaredMethod("execute",
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, ByteArray::class.java,
            Int::class.javaPrimitiveType, ByteArray::class.java, ByteArray::class.java).apply { isAccessible = true }
        thread(isDaemon = true) { rcs += execute.invoke(null, 0, 0, null, 0, null, ByteArray(2)) }.join(5000)
        // Both flows end with -3: the contactless one from processTransaction and the EMV one from
        // execute.
        assertEquals(listOf(-3, -3), rcs)
    }

    // Service app finds

    @Test
    fun failedRegistrationAnswersNotInitialized() {
        val device = object : SunmiDeviceService() {
            // Registration on this device service always throws RemoteException.
            override fun register(param: Bundle?, callback: IBinder?) { throw RemoteException("register") }
        }
        host.installDeviceService(device)

        host.broadcast(Host.INITIALIZE)
        // The failed registration leads to NOT_INITIALIZED as the only recorded broadcast.
        assertEquals(listOf("broadcast ${Host.NOT_INITIALIZED}"), host.got())
    }
}
