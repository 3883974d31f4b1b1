package com.dalvivo.posdigital.service.host

import com.dalvivo.posdigital.IMainService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Not a test (its name matches none of Surefire's includes, so `mvn test` skips it): the start
 * command. Boots the app on the terminal that -Dmaker names, brings it up, binds MainService,
 * prints the eight services it hands out, then runs the script file that -Dscript names.
 *
 *   mvn -q test -Dtest=StartHost -Dmaker=INGENICO -Dscript=scripts/ingenico.txt
 */
@RunWith(TerminalRunner::class)
class StartHost {

    @Test
    fun start() {
        val host = Host()
        println("[host] ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}, application ${host.app.javaClass.name}")
        val main = host.start()
        for (name in listOf("Card", "Mifare", "Printer", "Led", "Camera", "Beeper", "Info", "Statistic")) {
            println("[host] IMainService.get$name() -> ${Host.describe(IMainService::class.java.getMethod("get$name").invoke(main))}")
        }
        System.getProperty("script")?.let { host.runScript(File(it).readLines()) }
    }
}
