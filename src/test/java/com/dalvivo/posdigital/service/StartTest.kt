/*
 * Starts the main activity and the main service under the terminal runner, with the maker set by
 * @Maker. It checks the text of the version label and checks that creating the service fails with
 * a RuntimeException.
 */
package com.dalvivo.posdigital.service

import com.dalvivo.posdigital.service.host.Maker
import com.dalvivo.posdigital.service.host.TerminalRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(TerminalRunner::class)
@Maker("ACME")
class StartTest {

    @Test
    fun versionScreenShowsTheVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("2.2.1", activity.binding.mainVersion.text.toString())
    }

    @Test
    fun mainServiceRefusesAnUnknownDevice() {
        val error = assertThrows(RuntimeException::class.java) {
            // create() runs onCreate, so the refusal happens while the service is being created,
            // before any bind.
            Robolectric.buildService(MainService::class.java).create()
        }

        assertEquals("Unknown device!", error.message)
    }
}
