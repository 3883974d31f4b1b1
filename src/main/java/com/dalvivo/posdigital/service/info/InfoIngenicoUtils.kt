/*
 * Reads device identity and version fields from a DeviceInfo service object, with one getter per
 * field, and turns any Exception thrown by a read into an empty string. A failing getter logs the
 * exception message under the configured tag. It then sends a non-fatal Crashlytics report through
 * recordFirebaseException, which stamps the report with the serial number given at construction.
 * getFirmware chooses its source from the manufacturer string in DeviceInfoFactory. The instance
 * holds only vals, so getters can be called in any order.
 */
package com.dalvivo.posdigital.service.info

import com.dalvivo.posdigital.service.device.DeviceInfoFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.usdk.apiservice.aidl.device.DeviceInfo
import timber.log.Timber

/**
 * serialNumber is used only as a Crashlytics key when a read fails. It is never compared with what
 * getSerialNumber reads from deviceInfo.
 */
class InfoIngenicoUtils(
    val deviceInfo: DeviceInfo,
    val tag: String,
    private val serialNumber: String
) {

    /**
     * Reads the same androidOSVersion property as getAndroidOSVersion. The two differ only in the
     * logMessage the caller passes.
     */
    fun getOsVersion(logMessage: String): String {
        return try {
            deviceInfo.androidOSVersion
        } catch (e: Exception) {
            // Timber.tag applies to the next log call only, so each catch block sets it again
            // before logging.
            Timber.tag(tag).e(e.localizedMessage)
            // Because failures collapse to an empty string, callers cannot tell a failed read from
            // a field that is really empty.
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getSerialNumber(logMessage: String): String {
        return try {
            deviceInfo.serialNo
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getPsamId(logMessage: String): String {
        return try {
            deviceInfo.psamId
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getModel(logMessage: String): String {
        return try {
            deviceInfo.model
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getManufacture(logMessage: String): String {
        return try {
            deviceInfo.manufacture
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getImsi(logMessage: String): String {
        return try {
            deviceInfo.imsi
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getImei(logMessage: String): String {
        return try {
            deviceInfo.imei
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getIccId(logMessage: String): String {
        return try {
            deviceInfo.iccid
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getRomVersion(logMessage: String): String {
        return try {
            deviceInfo.romVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getAndroidKernelVersion(logMessage: String): String {
        return try {
            deviceInfo.androidKernelVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getAndroidOSVersion(logMessage: String): String {
        return try {
            deviceInfo.androidOSVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getHardwareVersion(logMessage: String): String {
        return try {
            deviceInfo.hardwareVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    fun getHardwareSn(logMessage: String): String {
        return try {
            deviceInfo.hardWareSn
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            ""
        }
    }

    companion object {
        const val SERIAL_NUMBER = "Serial Number"
    }

    /**
     * Returns a firmware string from a system property when the manufacturer is LANDI and the ROM
     * version otherwise, with the same empty-string fallback as the other getters.
     */
    fun getFirmware(logMessage: String): String {
        try {
            // The comparison is exact and case-sensitive, so a value such as Landi takes the
            // romVersion branch.
            return if (DeviceInfoFactory.MANUFACTURER == "LANDI") {
                // Landi devices expose the firmware through a hidden system property
                val c = javaClass.classLoader.loadClass("android.os.SystemProperties")
                // SystemProperties is loaded by reflection and its static get(key, default) is
                // invoked. The receiver passed to invoke is ignored for a static method. The empty
                // default comes back when the property is unset, and a missing class or method
                // throws into the catch below.
                c.getMethod("get", String::class.java, String::class.java)
                    .invoke(c, "ro.epay.firmware", "") as String
            } else {
                deviceInfo.romVersion
            }
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            return ""
        }
    }

    /**
     * The custom key and log line are set before recordException so that the recorded non-fatal
     * report carries both. The key is rewritten with the same value on each failure.
     */
    private fun recordFirebaseException(message: String, exception: Exception) {
        FirebaseCrashlytics.getInstance().setCustomKey(SERIAL_NUMBER, serialNumber)
        FirebaseCrashlytics.getInstance().log(message)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Returns bcVersion unchanged without touching the device, so it cannot fail or report to
     * Crashlytics.
     */
    fun getBcVersion(bcVersion: String, logMessage: String): String {
        return bcVersion
    }

    fun getSdkVersion(versionName: String, logMessage: String): String {
        return versionName
    }
}
