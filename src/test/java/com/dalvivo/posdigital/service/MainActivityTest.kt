package com.dalvivo.posdigital.service

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun versionScreenShowsTheVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("2.2.1", activity.binding.mainVersion.text.toString())
    }
}
