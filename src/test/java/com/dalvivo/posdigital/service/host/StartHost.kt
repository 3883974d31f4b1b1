package com.dalvivo.posdigital.service.host

import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.service.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * Not a test (its name matches none of Surefire's includes, so `mvn test` skips it): the start
 * command. Boots the app on the terminal that -Dmaker names, prints what the version screen shows,
 * brings the app up, binds MainService, prints the eight services it hands out, then runs the script
 * file that -Dscript names.
 *
 *   mvn -q test -Dtest=StartHost -Dmaker=INGENICO -Dscript=scripts/jobs.txt
 */
@RunWith(TerminalRunner::class)
class StartHost {

    @Test
    fun start() {
        val host = Host()
        println("[host] ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}, application ${host.app.javaClass.name}")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("[host] version screen: ${screen.binding.mainVersion.text}")
        val main = host.start()
        for (name in listOf("Card", "Mifare", "Printer", "Led", "Camera", "Beeper", "Info", "Statistic")) {
            println("[host] IMainService.get$name() -> ${Host.describe(IMainService::class.java.getMethod("get$name").invoke(main))}")
        }
        System.getProperty("script")?.let { host.runScript(File(it).readLines()) }
    }
}
