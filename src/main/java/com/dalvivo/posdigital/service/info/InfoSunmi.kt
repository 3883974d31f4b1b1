/*
 * Fetches device information for a Sunmi terminal and hands it to an IInfoCallback. info() runs
 * getInfoBc on a new thread, which opens and queries the BC handle from ApiContext, then handles
 * the text reply on the main thread under a ten-second timeout. From the reply it cuts a
 * four-character BC version and a serial number, builds an InfoSunmiUtils with that serial, and
 * fills the other InfoResponse fields from its getters. Any failure in the reply step reaches the
 * callback as one fixed error message.
 */
package com.dalvivo.posdigital.service.info

import android.content.Context
import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.InfoResponse
import com.dalvivo.posdigital.service.BuildConfig
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.service.SunmiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class InfoSunmi @Inject constructor(private val context: Context,
                                    private val hardwareService: SunmiService) : Info {


    private val tag = javaClass.name
    /**
     * Assigned only inside onSuccess, with a new instance for each reply; reading it before the
     * first successful reply throws.
     */
    private lateinit var infoUtils: InfoSunmiUtils

    companion object {
        /**
         * Crashlytics custom key under which the serial number is stored, or an empty value on
         * failure.
         */
        const val SERIAL_NUMBER = "Serial Number"
    }

    /**
     * Offset in the reply where the four-character BC version begins.
     */
    private val VERSIONINDEX = 60
    /**
     * Offset where the serial number begins; the serial runs to the end of the reply.
     */
    private val SERIALNUMBERINDEX = 80
    private val TYPEINFO = "00"
    /**
     * Timeout in seconds; if no reply arrives by then, the chain fails and onError runs.
     */
    private val TEN_SECONDS: Long = 10


    override fun info(callback: IInfoCallback) {

        Timber.tag(tag).d("info")

         val internalInfo: (InfoResponse) -> Unit = {
            callback.onInfo(it)
        }


        val internalError: (String) -> Unit = {
            callback.onError(it)
        }


        // subscribeOn runs the blocking open and getInfo calls on a fresh thread, and observeOn
        // moves the result to the main thread, so all the InfoSunmiUtils reads below run there.
        getInfoBc(TYPEINFO)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(TEN_SECONDS, TimeUnit.SECONDS)
                .subscribe(object : SingleObserver<String> {
                    override fun onSuccess(value: String) {
                        val response = InfoResponse()
                        var versionBC: String = ""
                        var serialNumberId: String = ""

                        try {
                            // Only replies longer than 60 chars are sliced. A 100-char reply gives
                            // version chars 60..63 and serial chars 80..99. A reply of 61 to 63
                            // chars makes substring throw, which is caught below and leaves both
                            // fields empty. A reply of 80 chars or fewer gives an empty serial.
                            if (value.length > VERSIONINDEX) {
                                versionBC =
                                        value.substring(startIndex = VERSIONINDEX, endIndex = VERSIONINDEX + 4)
                                serialNumberId =
                                        value.drop(SERIALNUMBERINDEX)
                            }

                        } catch (e: Exception) {
                            // Both fields are reset so a failed slice reports nothing, and the
                            // crash report carries an empty serial key.
                            FirebaseCrashlytics.getInstance().setCustomKey(SERIAL_NUMBER, "")
                            FirebaseCrashlytics.getInstance().log("SUNMI - FALHA AO OBTER BC VERSION")
                            FirebaseCrashlytics.getInstance().recordException(e)
                            serialNumberId = ""
                            versionBC = ""
                        }

                        try {
                            response.serialNumber = serialNumberId.trim()
                        } catch (e: Exception) {
                            response.serialNumber = ""
                            Timber.tag(tag).e(e.localizedMessage)
                            FirebaseCrashlytics.getInstance()
                                    .setCustomKey(SERIAL_NUMBER, response.serialNumber)
                            FirebaseCrashlytics.getInstance().log("SUNMI - FALHA AO OBTER SERIAL NUMBER")
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }

                        // Built after the serial is settled because every getter failure is
                        // reported under that serial. For example, a reply holding " AB12 " from
                        // char 80 on gives the key value "AB12".
                        infoUtils = InfoSunmiUtils(hardwareService.getDeviceManager().deviceInfo, tag, response.serialNumber)
                        // BC and SDK versions pass through unchanged. Every other field is read
                        // from the device and falls back to an empty string on error, so one
                        // failing field does not stop the rest.
                        response.bcVersion = infoUtils.getBcVersion(versionBC, "SUNMI - FALHA AO OBTER BC VERSION")
                        response.osVersion = infoUtils.getOsVersion("SUNMI - FALHA AO OBTER OS VERSION")
                        response.sdkVersion = infoUtils.getSdkVersion(BuildConfig.VERSION_NAME, "SUNMI - FALHA AO OBTER SDK VERSION")
                        response.psamId = infoUtils.getPsamId("SUNMI - FALHA AO OBTER PSAM ID")
                        response.model = infoUtils.getModel("SUNMI - FALHA AO OBTER MODEL")
                        response.manufacture = infoUtils.getManufacture("SUNMI - FALHA AO OBTER MANUFACTURE")
                        response.imsi = infoUtils.getImsi("SUNMI - FALHA AO OBTER IMSI")
                        response.imei = infoUtils.getImei("SUNMI - FALHA AO OBTER IMEI")
                        response.iccid = infoUtils.getIccId("SUNMI - FALHA AO OBTER ICCID")
                        response.romVersion = infoUtils.getRomVersion("SUNMI - FALHA AO OBTER ROM VERSION")
                        response.androidKernelVersion = infoUtils.getAndroidKernelVersion("SUNMI - FALHA AO OBTER ANDROID KERNEL VERSION")
                        response.androidOSVersion = infoUtils.getAndroidOSVersion("SUNMI - FALHA AO OBTER ANDROID OS VERSION")
                        response.hardwareVersion = infoUtils.getHardwareVersion("SUNMI - FALHA AO OBTER HARDWARE VERSION")
                        response.hardWareSn = infoUtils.getHardwareSn("SUNMI - FALHA AO OBTER HARDWARE SN")
                        response.firmwareVersion = infoUtils.getFirmware("SUNMI - FALHA AO OBTER FIRMWARE VERSION")

                        internalInfo(response)

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A blank reply, a missing BC handle, an exception from open or getInfo, and
                    // the timeout all reach the callback as this same message; the Throwable
                    // itself is not passed on.
                    override fun onError(e: Throwable) {
                        internalError("Fail to get BC version")
                    }
                 })
    }

    /**
     * There is no state to clear; the method only logs the call.
     */
    override fun resetInfoService() {
        Timber.tag(tag).d("resetInfoService")
    }
    /**
     * Emits the raw getInfo reply for the given input, or an error when that reply is null (no BC
     * handle) or blank.
     */
    override fun getInfoBc(getInfoInput: String): Single<String> {
        return Single.create { s ->
            val ret: Int? = ApiContext.getBcSunmi()?.open()
            val strOut = ApiContext.getBcSunmi()?.getInfo(getInfoInput)?.output
            Timber.tag(tag).d("bcSunmi.getInfo() -> ret [$ret] strOut = '$strOut'")
            if (strOut.isNullOrBlank()) {
                s.onError(RuntimeException("Could not get version"))
            } else {
                s.onSuccess(strOut)
            }
        }
    }
}
