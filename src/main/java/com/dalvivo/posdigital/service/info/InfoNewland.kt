/*
 * Collects Newland terminal information and returns it through an IInfoCallback. info() subscribes
 * to getInfoBc on a new thread with a ten-second timeout. getInfoBc opens the BC module from
 * ApiContext and emits its getInfo output, or an error when that output is null or blank. On
 * success the output is cut into a BC version and a serial number. An InfoNewLandUtils built from
 * the device info fills the other fields, and the callback gets either one InfoResponse or one
 * error message.
 */
package com.dalvivo.posdigital.service.info

import android.content.Context
import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.InfoResponse
import com.dalvivo.posdigital.service.BuildConfig
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.service.NewlandService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class InfoNewland @Inject constructor(
    private val context: Context,
    private val hardwareService: NewlandService
) :
    Info {

    /**
     * The full runtime class name, used as the tag for every Timber log line in this class.
     */
    private val tag = this.javaClass.name
    /**
     * Assigned in onSuccess just before its getters run, and replaced on every successful info()
     * call.
     */
    private lateinit var infoUtils: InfoNewLandUtils

    // Offsets of the BC version and the serial number in the BC getInfo output
    private val VERSIONINDEX = 60
    private val SERIALNUMBERINDEX = 80
    /**
     * Input passed to the BC getInfo call by info().
     */
    private val TYPEINFO = "00"
    /**
     * Timeout in seconds. If getInfoBc has not emitted by then, the observer's onError runs
     * instead of onSuccess.
     */
    private val TEN_SECONDS: Long = 10

    override fun info(callback: IInfoCallback) {
        Timber.tag(tag).d("info")

        // subscribeOn moves the blocking open/getInfo calls off the caller's thread, and observeOn
        // delivers the result on the main thread. timeout sits after observeOn and uses RxJava's
        // computation scheduler by default, so a timeout error does not pass through observeOn.
        getInfoBc(TYPEINFO)
            .subscribeOn(
                Schedulers.newThread()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .timeout(TEN_SECONDS, TimeUnit.SECONDS)
            .subscribe(object : SingleObserver<String> {
                override fun onSuccess(it: String) {
                    var bcVersion: String
                    var startSerialNumber: String

                    try {
                        // The guard only ensures length > 60, but the version needs 64 characters.
                        // For a 62-character output, substring throws, and the catch resets both
                        // values to "".
                        if (it.length > VERSIONINDEX) {
                            // Example: for an 84-character output, bcVersion is characters 60 to
                            // 63 and the serial number is characters 80 to 83.
                            bcVersion = it.substring(VERSIONINDEX, VERSIONINDEX + 4)
                            // The serial number is everything from offset 80 to the end, "" for a
                            // shorter output. Padding is removed by trim() below.
                            startSerialNumber = it.drop(SERIALNUMBERINDEX)
                        } else {
                            bcVersion = ""
                            startSerialNumber = ""
                        }
                    } catch (e: Exception) {
                        bcVersion = ""
                        startSerialNumber = ""
                    }

                    val infoResponse = InfoResponse()

                    try {
                        // The trimmed serial number is what InfoNewLandUtils receives on the next
                        // step.
                        infoResponse.serialNumber = startSerialNumber.trim()
                    } catch (e: Exception) {
                        infoResponse.serialNumber = ""
                        Timber.tag(tag).e(e.localizedMessage)
                        FirebaseCrashlytics.getInstance().setCustomKey(SERIAL_NUMBER, infoResponse.serialNumber)
                        FirebaseCrashlytics.getInstance().log("NEWLAND - FALHA AO OBTER SERIAL NUMBER")
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    // The device info is fetched from hardwareService again on each successful
                    // call.
                    infoUtils =  InfoNewLandUtils(hardwareService.getDeviceManager().deviceInfo, tag, infoResponse.serialNumber)

                    // Every remaining field comes from infoUtils. Each call passes a message that
                    // names its own field, and only the BC version is given the value parsed
                    // above.
                    infoResponse.sdkVersion = infoUtils.getSdkVersion(
                        BuildConfig.VERSION_NAME,
                        "NEWLAND - FALHA AO OBTER SDK VERSION"
                    )
                    infoResponse.bcVersion = infoUtils.getBcVersion(bcVersion, "NEWLAND - FALHA AO OBTER BC VERSION")
                    infoResponse.osVersion = infoUtils.getOsVersion("NEWLAND - FALHA AO OBTER OS VERSION")
                    infoResponse.psamId = infoUtils.getPsamId("NEWLAND - FALHA AO OBTER PSAM ID")
                    infoResponse.model = infoUtils.getModel("NEWLAND - FALHA AO OBTER MODEL")
                    infoResponse.manufacture = infoUtils.getManufacture("NEWLAND - FALHA AO OBTER MANUFACTURE")
                    infoResponse.imsi = infoUtils.getImsi("NEWLAND - FALHA AO OBTER IMSI")
                    infoResponse.imei = infoUtils.getImei("NEWLAND - FALHA AO OBTER IMEI")
                    infoResponse.iccid = infoUtils.getIccId("NEWLAND - FALHA AO OBTER ICCID")
                    infoResponse.romVersion = infoUtils.getRomVersion("NEWLAND - FALHA AO OBTER ROM VERSION")
                    infoResponse.androidKernelVersion = infoUtils.getAndroidKernelVersion("NEWLAND - FALHA AO OBTER ANDROID KERNEL VERSION")
                    infoResponse.androidOSVersion = infoUtils.getAndroidOSVersion("NEWLAND - FALHA AO OBTER ANDROID OS VERSION")
                    infoResponse.hardwareVersion = infoUtils.getHardwareVersion("NEWLAND - FALHA AO OBTER HARDWARE VERSION")
                    infoResponse.hardWareSn = infoUtils.getHardwareSn("NEWLAND - FALHA AO OBTER HARDWARE SN")
                    infoResponse.firmwareVersion = infoUtils.getFirmware("NEWLAND - FALHA AO OBTER FIRMWARE VERSION")

                    // Reached once per successful emission, after every field has been assigned.
                    callback.onInfo(infoResponse)
                }

                // The Disposable is not kept, so this class has no way to cancel the request.
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    // The message is the same for every cause: a timeout, a blank output or an
                    // exception thrown inside getInfoBc.
                    callback.onError("Fail to get BC version")
                }

            })
    }

    /**
     * Only logs. infoUtils and the other fields keep their values.
     */
    override fun resetInfoService() {
        Timber.tag(tag).d("resetInfoService")
    }

    override fun getInfoBc(getInfoInput: String): Single<String> {

        // The lambda runs only when subscribed, so in info() it executes on the new thread.
        return Single.create { emitter: SingleEmitter<String> ->
            val ret =
                ApiContext.getBcNewland()?.open()
            val strOut =
                ApiContext.getBcNewland()?.getInfo(getInfoInput)?.output
            Timber.tag(tag).d("bcNewland.getInfo() -> ret [$ret] strOut = '$strOut'")
            if (!strOut.isNullOrBlank()) {
                emitter.onSuccess(strOut)
            } else {
                emitter.onError(RuntimeException("Could not get version"))
            }
        }
    }
    
    companion object {
        /**
         * Crashlytics custom key under which a failed serial-number read is recorded.
         */
        const val SERIAL_NUMBER = "Serial Number"
    }
}
