/*
 * Reads single device properties for an info response, and each read getter turns any exception
 * into an empty string instead of letting it propagate. On failure a getter logs to Timber and
 * reports the exception to Crashlytics, tagged with the serial given at construction and the
 * message the caller supplies. Most reads go through the injected DeviceInfo, while the firmware
 * version comes from the SunmiPayKernel singleton. The BC and SDK versions are simply echoed back.
 */
package com.dalvivo.posdigital.service.info

import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import sunmi.paylib.SunmiPayKernel
import timber.log.Timber

/**
 * One instance serves one response, and its serial is fixed at construction, so reports from every
 * getter carry the same key value.
 */
class InfoSunmiUtils(val deviceInfo: DeviceInfo, val tag: String, private val serialNumber: String) {

    companion object {
        /**
         * Same key name as in InfoSunmi, so both classes write to one Crashlytics field.
         */
        const val SERIAL_NUMBER = "Serial Number"
    }

     /**
      * Reads the same property as getAndroidOSVersion, so both response fields receive the same
      * value.
      */
     fun getOsVersion(logMessage: String): String {
        // Starts empty so a throwing read returns "" and the caller never sees the exception; each
        // read getter below follows this pattern.
        var result = ""
        try {
            result = deviceInfo.androidOSVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getPsamId(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.getPsamId()
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getModel(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.model
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getManufacture(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.manufacture
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getImsi(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.getIMSI()
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getImei(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.getIMEI()
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getIccId(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.getICCID()
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getRomVersion(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.romVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getAndroidKernelVersion(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.androidKernelVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getAndroidOSVersion(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.androidOSVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getHardwareVersion(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.hardwareVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getHardwareSn(logMessage: String): String {
        var result = ""
        try {
            result = deviceInfo.getHardWareSn()
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    fun getFirmware(logMessage: String): String {
        var result = ""
        try {
            // Reads through the SunmiPayKernel singleton rather than deviceInfo. If its device
            // info field is null, the resulting exception is caught like any other.
            result = SunmiPayKernel.getInstance().mIDeviceInfo.firmwareVersion
        } catch (e: Exception) {
            Timber.tag(tag).e(e.localizedMessage)
            recordFirebaseException(serialNumber, logMessage, e)
        }
        return result
    }

    /**
     * Makes no read, so nothing can fail here; the version name is returned exactly as given.
     */
    fun getSdkVersion(versionName: String, logMessage: String): String {
        return versionName
    }

    /**
     * Returns the four characters InfoSunmi cut from the reply, unchanged, or an empty string if
     * that cut failed.
     */
    fun getBcVersion(bcVersion: String, logMessage: String): String {
        return bcVersion
    }

    /**
     * The key is set before log and recordException so the recorded report already carries the
     * serial; an empty serial is stored as an empty value.
     */
    private fun recordFirebaseException(customKeyValue: String, message: String, exception: Exception) {
        FirebaseCrashlytics.getInstance().setCustomKey(SERIAL_NUMBER, customKeyValue)
        FirebaseCrashlytics.getInstance().log(message)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
