package com.dalvivo.posdigital.service.host

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.service.MainService
import com.dalvivo.posdigital.service.db.DBInit
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.Locale
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.IngenicoDeviceService
import standin.NewlandDeviceService
import standin.SunmiDeviceService
import standin.Terminal

/**
 * Plays Android and a client app around the application that TerminalRunner booted: installs the
 * maker's stand-in device service in Robolectric's bind table (as if the terminal's service app were
 * installed), sends INITIALIZE, starts and binds MainService, and runs script lines.
 *
 * A new Host starts clean: a new stand-in terminal, the app's store emptied (its helper DBInit is a
 * process singleton that outlives each test's application) and no terminal lines kept. The terminal's
 * `[terminal] ` lines are kept, for did(), by one System.out wrapper that the first Host installs.
 *
 * Script lines: `<service>.<method> args` calls one of the eight services that IMainService hands out
 * (card, mifare, printer, led, camera, beeper, info, statistic); callback arguments are left out: the
 * host passes callbacks that print what they receive. `terminal.<method> args` acts on the stand-in
 * terminal. `wait <ms>` lets time pass, `broadcast <action>` sends a broadcast to the app, and
 * `caller <package>` names the calling app's uid. Arguments: numbers, text ("quoted" when it has
 * spaces, `null`), lists as a,b,c, bytes as hex, a Bitmap as WxH, encoded image bytes as png:WxH.
 */
class Host(private val out: (String) -> Unit = ::println) {

    val app: Context = RuntimeEnvironment.getApplication()
    val received = mutableListOf<String>()
    lateinit var main: IMainService

    init {
        Terminal.reset()
        DBInit.writableDatabase.delete("ambiente", null, null)
        terminalLines.take()
        caller(DEFAULT_CALLER)
        val filter = IntentFilter(INITIALIZED).apply { addAction(NOT_INITIALIZED) }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = print("broadcast ${intent.action}")
        }, filter, Context.RECEIVER_EXPORTED)
    }

    /** Installs the device service, sends INITIALIZE and binds MainService. */
    fun start(): IMainService {
        installDeviceService()
        broadcast(INITIALIZE)
        val service = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1).get()
        main = IMainService.Stub.asInterface(service.onBind(Intent(app, MainService::class.java)))
        settle()
        return main
    }

    /** Installs the maker's stand-in device service, or [device] in its place. */
    fun installDeviceService(device: IBinder? = null) {
        val (action, pkg, binder) = when (Build.MANUFACTURER.uppercase(Locale.ROOT)) {
            "INGENICO", "LANDI" -> Triple(IngenicoDeviceService.ACTION, IngenicoDeviceService.PACKAGE, device ?: IngenicoDeviceService())
            "NEWLAND" -> Triple(NewlandDeviceService.ACTION, NewlandDeviceService.PACKAGE, device ?: NewlandDeviceService())
            "SUNMI" -> Triple(SunmiDeviceService.ACTION, SunmiDeviceService.PACKAGE, device ?: SunmiDeviceService())
            else -> return
        }
        shadowOf(app as android.app.Application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(pkg), ComponentName(pkg, binder.javaClass.name), binder as IBinder)
    }

    fun broadcast(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        settle()
    }

    /** Names the uid that the services see as their caller. */
    fun caller(packageName: String) {
        shadowOf(app.packageManager).setNameForUid(Binder.getCallingUid(), packageName)
    }

    /** Runs the terminal's due answers and the main looper until nothing more comes. */
    fun settle(quietMs: Long = 60) {
        var quiet = 0L
        while (quiet < quietMs) {
            val before = received.size
            Terminal.get().awaitIdle()
            shadowOf(Looper.getMainLooper()).idle()
            if (received.size == before) {
                Thread.sleep(10)
                quiet += 10
            } else {
                quiet = 0
            }
        }
    }

    fun waitFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Terminal.get().awaitIdle()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        settle()
    }

    /** Runs the terminal and the main looper until done (five seconds at most). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) settle(10)
    }

    /** What the callbacks and the receiver got since the last call (after settling). */
    fun got(): List<String> {
        settle()
        return synchronized(received) { received.toList().also { received.clear() } }
    }

    /** What the terminal did since the last call (after settling): its lines without the `[terminal] ` prefix. */
    fun did(): List<String> {
        settle()
        return terminalLines.take()
    }

    fun runScript(lines: List<String>) {
        for (line in lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            out("> $line")
            try {
                run(line)
            } catch (e: Exception) {
                val cause = (e as? InvocationTargetException)?.targetException ?: e
                out("  ! ${cause.javaClass.simpleName}: ${cause.message}")
            }
            settle()
        }
    }

    fun run(line: String) {
        val words = split(line)
        val (target, name) = words[0].substringBefore('.') to words[0].substringAfter('.', "")
        val args = words.drop(1)
        when (target) {
            "wait" -> waitFor(args[0].toLong())
            "broadcast" -> broadcast(args[0])
            "caller" -> caller(args[0])
            "terminal" -> show(invoke(Terminal.get(), Terminal::class.java, name, args))
            else -> {
                val getter = IMainService::class.java.methods.firstOrNull { it.name.equals("get$target", true) }
                    ?: throw IllegalArgumentException("unknown service '$target'")
                val service = getter.invoke(main)
                show(invoke(service, getter.returnType, name, args))
            }
        }
    }

    private fun show(result: Any?) {
        if (result != Unit) out("  = ${describe(result)}")
    }

    private fun invoke(target: Any, type: Class<*>, name: String, words: List<String>): Any? {
        val method = type.methods.firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("no method '$name' on ${type.simpleName}")
        val words = words.iterator()
        val args = method.parameterTypes.map { if (isCallback(it)) callback(it) else convert(words.next(), it) }
        val result = method.invoke(target, *args.toTypedArray())
        return if (method.returnType == Void.TYPE) Unit else result
    }

    private fun isCallback(type: Class<*>) = type.isInterface && type.simpleName.endsWith("Callback")

    /** A client callback of type T that prints every call it receives. */
    inline fun <reified T> callback(): T = callback(T::class.java) as T

    /** A client callback that prints every call it receives. */
    fun callback(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        if (method.name == "asBinder") return@newProxyInstance Binder()
        print("${type.simpleName}.${method.name}(${args.orEmpty().joinToString { describe(it) }})")
        null
    }

    private fun print(text: String) {
        synchronized(received) { received.add(text) }
        out("  < $text")
    }

    private fun convert(word: String, type: Class<*>): Any? = when {
        word == "null" -> null
        type == Int::class.javaPrimitiveType -> word.toInt()
        type == Long::class.javaPrimitiveType -> word.toLong()
        type == Boolean::class.javaPrimitiveType -> word.toBoolean()
        type == String::class.java -> word
        type == Array<String>::class.java -> word.split(',').toTypedArray()
        type == ByteArray::class.java && word.startsWith("png:") -> png(bitmap(word.removePrefix("png:")))
        type == ByteArray::class.java -> Terminal.unhex(word)
        type == Bitmap::class.java -> bitmap(word)
        type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == word }
        else -> throw IllegalArgumentException("can't pass '$word' as ${type.simpleName}")
    }

    private fun bitmap(size: String): Bitmap {
        val (width, height) = size.split('x').map { it.toInt() }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    private fun png(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** The System.out wrapper: passes every line on and keeps the terminal's, without their `[terminal] ` prefix. */
    private class TerminalLines(out: PrintStream) : PrintStream(out, true) {
        private val lines = mutableListOf<String>()

        override fun println(x: String?) {
            if (x != null && x.startsWith("[terminal] ")) synchronized(lines) { lines += x.removePrefix("[terminal] ") }
            super.println(x)
        }

        /** The lines kept since the last take. */
        fun take(): List<String> = synchronized(lines) { lines.toList().also { lines.clear() } }
    }

    companion object {
        const val INITIALIZE = "com.dalvivo.posdigital.service.INITIALIZE"
        const val INITIALIZED = "com.dalvivo.posdigital.service.INITIALIZED"
        const val NOT_INITIALIZED = "com.dalvivo.posdigital.service.NOT_INITIALIZED"
        const val ACTIVATED = "com.dalvivo.smartpos.launcher.ACTIVATED"
        const val DEFAULT_CALLER = "com.example.posclient"

        /** Installed once, when Host is first used. */
        private val terminalLines = TerminalLines(System.out).also { System.setOut(it) }

        /** Words separated by spaces; "double quotes" keep spaces in one word. */
        fun split(line: String): List<String> =
            Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groups[1]?.value ?: it.value }.toList()

        /** Beans and parcelables as Name{field=value, ...} (null fields left out), bytes as hex, services by their interface. */
        fun describe(value: Any?): String = when (value) {
            null -> "null"
            is ByteArray -> Terminal.hex(value)
            is Array<*> -> value.joinToString(",", "[", "]") { describe(it) }
            is IInterface -> generateSequence<Class<*>>(value.javaClass) { it.superclass }.flatMap { it.interfaces.asSequence() }
                .first { it != IInterface::class.java && IInterface::class.java.isAssignableFrom(it) }.simpleName
            is String, is Number, is Boolean, is Enum<*> -> value.toString()
            else -> value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
                .onEach { it.isAccessible = true }.filter { it.get(value) != null }
                .joinToString(", ", "${value.javaClass.simpleName}{", "}") { "${it.name}=${describe(it.get(value))}" }
        }
    }
}
