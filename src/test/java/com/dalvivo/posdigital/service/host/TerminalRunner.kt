package com.dalvivo.posdigital.service.host

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.util.ReflectionHelpers

/** The terminal a test runs on: its maker (Build.MANUFACTURER) and model. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class Maker(val manufacturer: String, val model: String = "")

/**
 * Boots the app as it boots on a terminal: Build.MANUFACTURER, MODEL and SERIAL (and on LANDI the
 * ro.epay.firmware property) are set before the application is created (from @Maker, else from -Dmaker,
 * -Dmodel, -Dserial), and the manifest's content providers are created before Application.onCreate,
 * as Android does.
 */
class TerminalRunner(private val klass: Class<*>) : RobolectricTestRunner(klass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        val maker = method.getAnnotation(Maker::class.java) ?: klass.getAnnotation(Maker::class.java)
        val manufacturer = maker?.manufacturer ?: System.getProperty("maker")
        if (manufacturer != null) {
            val model = maker?.model?.ifEmpty { null } ?: System.getProperty("model") ?: DEFAULT_MODELS[manufacturer] ?: manufacturer
            val build = sandbox.robolectricClassLoader.loadClass("org.robolectric.shadows.ShadowBuild")
            build.getMethod("setManufacturer", String::class.java).invoke(null, manufacturer)
            build.getMethod("setModel", String::class.java).invoke(null, model)
            val androidBuild = sandbox.robolectricClassLoader.loadClass("android.os.Build")
            ReflectionHelpers.setStaticField(androidBuild, "SERIAL", System.getProperty("serial", "SN0123456789"))
            if (manufacturer == "LANDI") {
                // a LANDI terminal tells its firmware in this property; the other makers report Build.DISPLAY
                sandbox.robolectricClassLoader.loadClass("org.robolectric.shadows.ShadowSystemProperties")
                    .getMethod("override", String::class.java, String::class.java)
                    .invoke(null, "ro.epay.firmware", ReflectionHelpers.getStaticField<String>(androidBuild, "DISPLAY"))
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        private val DEFAULT_MODELS = mapOf("INGENICO" to "APOS A8", "LANDI" to "APOS A8", "NEWLAND" to "N910", "SUNMI" to "P2")
    }
}
