/*
 * Builds an InfoResponse for an Ingenico terminal from a raw info string returned by the object
 * from ApiContext.getPp(), plus fields read through InfoIngenicoUtils over the IngenicoService
 * device info. info() subscribes to getInfoBc on a new thread and observes on the main thread with
 * a six second timeout. On success it cuts a four-character version out of the raw string, then
 * fills the response. Callback invocations are wrapped so that exceptions they throw are only
 * logged.
 */
package com.dalvivo.posdigital.service.info

import android.content.Context
import android.os.Build

import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.InfoResponse
import com.dalvivo.posdigital.service.BuildConfig
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.service.IngenicoService
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class InfoIngenico @Inject constructor(
    private val context: Context,
    private val hardwareService: IngenicoService
) : Info {
    internal val tag = this.javaClass.name

    override fun info(callback: IInfoCallback) {

        Timber.tag(tag).d("info")

        // Guards onInfo so an exception thrown by the callback is logged under tag instead of
        // escaping onSuccess.
        val internalInfo: (result: InfoResponse) -> Unit =
            {
                try {
                    callback.onInfo(it)
                }catch (e: Exception){
                    Timber.tag(tag).e(e.toString())
                }
            }

        // Same guard for onError, used only when getInfoBc fails or times out.
        val internalError: (message: String) -> Unit =
            {
                try {
                    callback.onError(it)
                }catch (e: Exception){
                    Timber.tag(tag).e(e.toString())
                }
            }

        // The blocking getInfo call runs on the new thread, and the result is delivered on the
        // main thread. If nothing arrives within six seconds, the timeout sends an error to
        // onError.
        getInfoBc("00")
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(6, TimeUnit.SECONDS)
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {}

                override fun onSuccess(result: String) {
                    // Stays empty when the output is 66 characters or shorter, or when the cut
                    // fails. getBcVersion receives it either way.
                    var subResult = ""
                    val response = InfoResponse()
                    try {
                        // With 70 or more characters this takes zero-based indexes 66 to 69. With
                        // 67 to 69 characters, substring throws and the catch below handles it.
                        if (result.length > 66) {
                            // Extract the BC version when the output is long enough
                            subResult = result.substring(66, 70)
                        }
                    } catch (e: Exception) {
                        // A failed cut is reported to Crashlytics as a custom key, a log line and
                        // the exception, and the response is still built.
                        FirebaseCrashlytics.getInstance().setCustomKey(
                            SERIAL_NUMBER,
                            ""
                        )
                        FirebaseCrashlytics.getInstance()
                            .log(
                                "APOS - FALHA AO OBTER BC VERSION"
                            )
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    // Rebuilt on every success from the current device info and Build.SERIAL. Each
                    // getter below is passed its own failure text.
                    infoUtils =
                        InfoIngenicoUtils(hardwareService.deviceManager.deviceInfo, tag, Build.SERIAL)
                    response.bcVersion = infoUtils.getBcVersion(subResult,
                        "APOS - FALHA AO OBTER BC VERSION")
                    response.serialNumber = infoUtils.getSerialNumber(
                        "APOS - FALHA AO OBTER SERIAL NUMBER")
                    response.osVersion = infoUtils.getOsVersion(
                        "APOS - FALHA AO OBTER OS VERSION")
                    response.sdkVersion = infoUtils.getSdkVersion(BuildConfig.VERSION_NAME,
                        "APOS - FALHA AO OBTER SDK VERSION")
                    response.psamId = infoUtils.getPsamId(
                            "APOS - FALHA AO OBTER PSAM ID")
                    response.model = infoUtils.getModel(
                            "APOS - FALHA AO OBTER MODEL")
                    response.manufacture = infoUtils.getManufacture(
                            "APOS - FALHA AO OBTER MANUFACTURE")
                    response.imsi = infoUtils.getImsi(
                            "APOS - FALHA AO OBTER IMSI")
                    response.imei = infoUtils.getImei(
                            "APOS - FALHA AO OBTER IMEI")
                    response.iccid = infoUtils.getIccId(
                            "APOS - FALHA AO OBTER ICCID")
                    response.romVersion = infoUtils.getRomVersion(
                            "APOS - FALHA AO OBTER ROM VERSION")
                    response.androidKernelVersion = infoUtils.getAndroidKernelVersion(
                            "APOS - FALHA AO OBTER ANDROID KERNEL VERSION")
                    response.androidOSVersion = infoUtils.getAndroidOSVersion(
                            "APOS - FALHA AO OBTER ANDROID OS VERSION")
                    response.hardwareVersion = infoUtils.getHardwareVersion(
                            "APOS - FALHA AO OBTER HARDWARE VERSION")
                    response.hardWareSn = infoUtils.getHardwareSn(
                            "APOS - FALHA AO OBTER HARDWARE SN")
                    response.firmwareVersion = infoUtils.getFirmware(
                            "APOS - FALHA AO OBTER FIRMWARE VERSION")

                    internalInfo(response)
                }

                // Every error, including the timeout or a null or blank output, is reduced to one
                // fixed message, and the throwable itself is not passed on.
                override fun onError(e: Throwable) {
                    internalError("Fail to get BC version")
                }
            })
    }


    /**
     * Only logs. InfoBinder calls it each time a binder is handed out.
     */
    override fun resetInfoService() {
        Timber.tag(tag).d("resetInfoService comentado")
    }

    override fun getInfoBc(getInfoInput: String): Single<String> {
        // Runs on subscription. A null from getPp() leaves strOut null, which ends in onError just
        // like a blank output.
        return Single.create { emitter ->
            val pp = ApiContext.getPp()
            val info = pp?.let { pp.getInfo(getInfoInput) }
            val strOut = info?.output

            Timber.tag(tag).d("pp.getInfo() -> strOut = '${strOut}'")

            if (!strOut.isNullOrBlank()) {
                emitter.onSuccess(strOut)
            } else {
                emitter.onError(Exception("Could not return BC version"))
            }

        }
    }

    /**
     * Assigned in onSuccess before any getter uses it. A read before the first success would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var infoUtils: InfoIngenicoUtils

    companion object {
        const val SERIAL_NUMBER = "Serial Number"
    }
}
