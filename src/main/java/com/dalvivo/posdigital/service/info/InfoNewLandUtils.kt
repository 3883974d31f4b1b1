/*
 * Reads device identity and version fields from a DeviceInfo object, one getter per field, and
 * returns an empty string whenever a read throws an Exception. On failure each getter logs the
 * message under the instance tag. It then passes its logMessage to recordFirebaseException, which
 * attaches the construction-time serial number to a Crashlytics non-fatal report. Firmware comes
 * from a static NlBuild field instead of deviceInfo, and the last two getters only echo their
 * argument.
 */
package com.dalvivo.posdigital.service.info

import android.newland.os.NlBuild
import br.com.dranomex.newland.newlandservice.device.DeviceInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * serialNumber is only written to Crashlytics on failures. No getter in this class returns it.
 */
class InfoNewLandUtils(
    val deviceInfo: DeviceInfo,
    val tag: String,
    private val serialNumber: String
) {

    /**
     * Reads the same androidOSVersion property as getAndroidOSVersion, so both return identical
     * values and fail together.
     */
    fun getOsVersion(logMessage: String): String {
        return try {
            deviceInfo.androidOSVersion
        } catch (e: Exception) {
            // The tag must be set right before this call, since Timber applies it to a single log
            // statement.
            Timber.tag(tag).e(e.localizedMessage)
            // The caller's logMessage becomes the Crashlytics log line for this failure, which is
            // what distinguishes one getter's report from another's.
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

    /**
     * getFirmware does not use this value. It reads its firmware string from NlBuild instead.
     */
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
     * Reads NlBuild.VERSION.NL_FIRMWARE on each call, with no manufacturer check and no use of
     * deviceInfo. An Exception while reading yields an empty string as in the other getters.
     */
    fun getFirmware(logMessage: String): String {
        try {
            return NlBuild.VERSION.NL_FIRMWARE
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(logMessage, e)
            return ""
        }
    }

    /**
     * The serial number key and the message are set before recordException so that the non-fatal
     * report includes them.
     */
    private fun recordFirebaseException(message: String, exception: Exception) {
        FirebaseCrashlytics.getInstance().setCustomKey(SERIAL_NUMBER, serialNumber)
        FirebaseCrashlytics.getInstance().log(message)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Returns the passed bcVersion as is. Nothing here can throw, so there is no logging or
     * reporting path.
     */
    fun getBcVersion(bcVersion: String, logMessage: String): String {
        return bcVersion
    }

    /**
     * Echoes versionName unchanged, without any device access.
     */
    fun getSdkVersion(versionName: String, logMessage: String): String {
        return versionName
    }
}
