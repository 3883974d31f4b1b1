/*
 * Sets up the process at start: it publishes itself as a static instance, builds the Dagger
 * component, picks a terminal library by device manufacturer and registers it in ApiContext, then
 * configures Crashlytics and AppDynamics reporting. onCreate fixes the order, because
 * initCrashlytics reads the device info that is filled in just before it. The three callback
 * objects give each library fixed answers. Messages and PIN prompts get 0, menus report result (0,
 * 0), PIN layout requests get an empty list and alert dialogs get true, so none of them draws
 * anything.
 */
package com.dalvivo.posdigital.service.context

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import br.com.dranomex.bc.BC
import br.com.dranomex.bc.Callbacks
import br.com.talrezo.bcgetnet.BCGetnetImpl
import com.appdynamics.eumagent.runtime.AgentConfiguration
import com.appdynamics.eumagent.runtime.Instrumentation
import com.dalvivo.posdigital.service.BuildConfig
import com.dalvivo.posdigital.service.device.DeviceInfo
import com.dalvivo.posdigital.service.device.DeviceInfoFactory
import com.dalvivo.posdigital.service.di.ApiComponent
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.di.ApiModule
import com.dalvivo.posdigital.service.di.DaggerApiComponent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.alnolix.lar.bc.Pinpad
import com.alnolix.lar.bc.PinpadCallbacks
import java.util.HashMap
import java.util.Locale

class ApiApplication : Application() {
    companion object {
        /**
         * Set only in onCreate. Reading it earlier throws UninitializedPropertyAccessException,
         * and DBInit reads it when it is first used.
         */
        lateinit var instance: ApiApplication
            private set
    }

    /**
     * Filled in onCreate before initCrashlytics, which reads its firmware and OS versions from it.
     */
    private lateinit var dispositivo: DeviceInfo
    private val COLLECTOR = "https://gru-col.eum-appdynamics.com"
    private val ingenicoCallbacks = object : PinpadCallbacks {
        override fun onShowMessage(messageId: Int, parameter: String): Int {
            return 0
        }

        override fun onShowPinEntry(message: String, amount: Long, numDigits: Int): Int {
            return 0
        }

        override fun onShowMenu(
            titleId: Int,
            titleParameter: String,
            items: Array<out String>,
            menuResult: PinpadCallbacks.MenuResult
        ) {
            // Chooses result (0, 0) for every menu without looking at the title or items.
            menuResult.setResult(0, 0)
        }

        override fun onAbort() {
        }
    }
    private val newlandCallbacks = object : Callbacks {
        override fun onShowMessage(messageId: Int, parameter: String?): Int {
            return 0
        }

        override fun onShowPinEntry(message: String?, amount: Long, numDigits: Int): Int {
            return 0
        }

        override fun onShowMenu(
            titleId: Int,
            titleParameter: String?,
            items: Array<out String>?,
            menuResult: Callbacks.MenuResult?
        ) {
            // The null-safe call skips the answer when the library passes no result holder.
            menuResult?.setResult(0, 0)
        }

        override fun onDrawPin(amount: Long, message: String): ArrayList<Callbacks.ButtonPos> {
            return ArrayList()
        }

        override fun onAbort() {
        }

        override fun onShowAlertDialog(alertId: Int, defaultResult: Boolean): Boolean {
            return true
        }
    }
    private val sunmiCallbacks = object : com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks {
        override fun onShowMessage(messageId: Int, parameter: String?): Int {
            return 0
        }

        override fun onShowPinEntry(message: String?, amount: Long, numDigits: Int): Int {
            return 0
        }

        override fun onShowMenu(
            titleId: Int,
            titleParameter: String?,
            items: Array<out String>?,
            menuResult: com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks.MenuResult?
        ) {
            menuResult?.setResult(0, 0)
        }

        override fun onDrawPin(amount: Long): ArrayList<com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks.ButtonPos> {
            return ArrayList()
        }

        override fun onAbort() {
        }

        override fun onShowAlertDialog(alertId: Int, defaultResult: Boolean): Boolean {
            return true
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so code reached afterward, such as DBInit, finds the
        // static instance set.
        instance = this
        initDagger()
        dispositivo = DeviceInfoFactory.getDeviceInfo()
        initCrashlytics()
        initAppDynamics()
    }

    private fun initDagger() {
        val component: ApiComponent = DaggerApiComponent.builder()
            .apiModule(ApiModule(this))
            .build()

        ApiContext.component = component

       // Upper-casing makes the match ignore case, so a lower-case manufacturer name still reaches
       // its branch. For any manufacturer not listed, none of the ApiContext setters below runs
       // and no library is registered.
       when(Build.MANUFACTURER.uppercase(Locale.getDefault())) {
            "INGENICO", "LANDI" -> {
                // This library takes its start-up options as a string-keyed map: the application
                // context plus the bypass-allowed flag set to true.
                val startupMap = HashMap<String, Any>()
                startupMap["context"] = applicationContext
                startupMap["bypass-allowed"] = true
                ApiContext.setPp(Pinpad.build(startupMap, ingenicoCallbacks))
            }
            "NEWLAND" -> {
                ApiContext.setBcNewland(BC.build(applicationContext, newlandCallbacks))
            }
            "SUNMI" -> {
                ApiContext.setBcSunmi(BCGetnetImpl.build(applicationContext, sunmiCallbacks))
            }
        }
    }

    /**
     * HardwareIds is suppressed because both this method and initAppDynamics read Build.SERIAL.
     */
    @SuppressLint("HardwareIds")
    private fun initCrashlytics() {
        // Verifica se o tipo de build é release (ou outro desejado)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildConfig.BUILD_TYPE == "release")
        // Each report is tagged with the device serial as user id, and with version, build and
        // device details as custom keys.
        FirebaseCrashlytics.getInstance().setUserId(Build.SERIAL)
        FirebaseCrashlytics.getInstance().setCustomKey("Version", BuildConfig.VERSION_NAME)
        FirebaseCrashlytics.getInstance().setCustomKey("Version Code", BuildConfig.VERSION_CODE)
        FirebaseCrashlytics.getInstance().setCustomKey("Build Type", BuildConfig.BUILD_TYPE)
        FirebaseCrashlytics.getInstance().setCustomKey("Compile Date", BuildConfig.BUILD_DATETIME)
        FirebaseCrashlytics.getInstance().setCustomKey("MODEL", Build.MODEL)
        FirebaseCrashlytics.getInstance().setCustomKey("Firmware", dispositivo.firmwareVersion)
        FirebaseCrashlytics.getInstance().setCustomKey("OS Version", dispositivo.osVersion)
    }

    @SuppressLint("HardwareIds")
    private fun initAppDynamics() {
        // The agent is built from the app key, this context and the COLLECTOR endpoint before it
        // is started.
        val config = AgentConfiguration.builder()
            .withAppKey("YOUR_APPDYNAMICS_APP_KEY")
            .withContext(this)
            .withCollectorURL(COLLECTOR)
            .build()
        Instrumentation.start(config)
        // Called right after start, so the agent captures no screenshots for the rest of the run.
        Instrumentation.blockScreenshots()
        Instrumentation.setUserData("SN", Build.SERIAL)
        Instrumentation.setUserData("Version", BuildConfig.VERSION_NAME)
        // The version code is numeric in BuildConfig, so it is turned into text for setUserData,
        // while Crashlytics takes it as it is.
        Instrumentation.setUserData("Version Code", BuildConfig.VERSION_CODE.toString())
        Instrumentation.setUserData("Build Type", BuildConfig.BUILD_TYPE)
        Instrumentation.setUserData("Compile Date", BuildConfig.BUILD_DATETIME)
        Instrumentation.setUserData("MODEL", Build.MODEL)
    }
}
