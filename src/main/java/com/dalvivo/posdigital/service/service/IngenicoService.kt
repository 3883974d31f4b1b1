/*
 * Binds to the device SDK service through DeviceHelper and, once bound, exposes its printer, card
 * readers, scanners, beeper, LED, statistics and device manager as typed stubs. initiate is the
 * entry point: if a UDeviceService is already held it reports success at once, otherwise it
 * installs a ServiceConnection whose callbacks fill or clear deviceService and report back through
 * the InitializeCallback. Every device getter reads deviceService, so initiate must have completed
 * successfully first. Connecting also opens, and disconnecting also closes, the object from
 * ApiContext.getPp(), each on its own thread.
 */
package com.dalvivo.posdigital.service.service

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver
import com.alnolix.lar.apos.DeviceHelper
import com.usdk.apiservice.aidl.UDeviceService
import com.usdk.apiservice.aidl.beeper.UBeeper
import com.usdk.apiservice.aidl.device.UDeviceManager
import com.usdk.apiservice.aidl.icreader.UICCpuReader
import com.usdk.apiservice.aidl.led.ULed
import com.usdk.apiservice.aidl.magreader.UMagReader
import com.usdk.apiservice.aidl.printer.UPrinter
import com.usdk.apiservice.aidl.rfreader.URFReader
import com.usdk.apiservice.aidl.scanner.UScanner
import com.usdk.apiservice.aidl.systemstatistics.USystemStatistics
import timber.log.Timber

class IngenicoService : HardwareService {

    private val TAG = this.javaClass.name
    private val MODEL_AECR_C10 = "AECR C10"

    private val EMV_LOG = "emvLog"
    private val COMMON_LOG = "commonLog"

    /**
     * Shared between the connection callbacks and every getter: set in onServiceConnected, reset
     * to null on disconnect or on a registration failure, and checked by initiate to skip
     * rebinding.
     */
    private var deviceService: UDeviceService? = null

    /**
     * Replaced on each initiate call that finds no service, so the callback it captures is the one
     * from the latest binding request.
     */
    private lateinit var connection: ServiceConnection

    /**
     * A call after a successful connection returns through onSuccess synchronously without
     * touching DeviceHelper; otherwise the result arrives later on the connection callbacks.
     */
    override fun initiate(context: Context, callback: StartServiceReceiver.InitializeCallback) {
        if (deviceService != null) {
            callback.onSuccess()
        } else {
            Timber.tag(TAG).i("Entramos initiate y bindeamos")
            connection = getServiceConnection(callback)
            DeviceHelper.me().addConnectionListener(connection)
            DeviceHelper.me().bindService()
        }
    }

    /**
     * Each getter asks the service for a fresh binder and wraps it in its stub; a RemoteException
     * becomes IllegalStateException, and reading any of them while deviceService is null throws
     * NullPointerException from the !! instead.
     */
    val printer: UPrinter
        get() {
            return try {
                UPrinter.Stub.asInterface(deviceService!!.getPrinter())
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get printer device service.", e)
            }

        }

    val magReader: UMagReader
        get() {
            try {
                return UMagReader.Stub.asInterface(deviceService!!.getMagReader())
            } catch (e: RemoteException) {
                throw IllegalStateException("Fail to get magnetic card reader device service.", e)
            }

        }

    val icCpuReader: UICCpuReader
        get() {
            try {
                // 4 is the IC CPU driver id
                return UICCpuReader.Stub.asInterface(deviceService!!.getICReader(4, null))
            } catch (e: RemoteException) {
                throw IllegalStateException("Fail to get IC CPU reader device service.", e)
            }

        }

    /**
     * Every model other than the AECR C10, including a null model, which fails the case-sensitive
     * equals, gets USERCARD; reading this property first makes an extra remote call through
     * deviceManager.
     */
    val rfReader: URFReader
        get() {
            try {
                val params = Bundle()
                // The AECR C10 uses the external RF card reader
                if (MODEL_AECR_C10.equals(deviceManager.deviceInfo.model)) {
                    params.putString("rfDeviceName", "EXTRFCARD")
                    return URFReader.Stub.asInterface(deviceService!!.getRFReader(params))
                } else {
                    params.putString("rfDeviceName", "USERCARD")
                    return URFReader.Stub.asInterface(deviceService!!.getRFReader(params))
                }
            } catch (e: RemoteException) {
                throw IllegalStateException("Fail to get RF card reader device service.", e)
            }

        }

    val systemStatistics: USystemStatistics
        get() {
            return try {
                USystemStatistics.Stub.asInterface(deviceService!!.getSystemStatistics())
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get USystemStatistics service.", e)
            }

        }

    val beeper: UBeeper
        get() {
            try {
                return UBeeper.Stub.asInterface(deviceService!!.getBeeper())
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get beeper device service.", e)
            }

        }

    /**
     * Picks the LED with the same model test and rfDeviceName values as rfReader, so on an AECR
     * C10 it is requested with EXTRFCARD.
     */
    val led: ULed
        get() {
            try {
                val params = Bundle()
                if (MODEL_AECR_C10.equals(deviceManager.deviceInfo.model)) {
                    params.putString("rfDeviceName", "EXTRFCARD")
                    return ULed.Stub.asInterface(deviceService!!.getLed(params))
                } else {
                    params.putString("rfDeviceName", "USERCARD")
                    return ULed.Stub.asInterface(deviceService!!.getLed(params))
                }
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get led device service.", e)
            }

        }

    val deviceManager: UDeviceManager
        get() {
            try {
                return UDeviceManager.Stub.asInterface(deviceService!!.getDeviceManager())
            } catch (err: RemoteException) {
                Timber.tag(TAG).e(err)
                throw IllegalStateException("Fail to get device manager device service.", err)
            }

        }

    val frontScanner: UScanner
        get() {
            try {
                return UScanner.Stub.asInterface(deviceService!!.getScanner(0))
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get front scanner device service.", e)
            }

        }

    val backScanner: UScanner
        get() {
            try {
                return UScanner.Stub.asInterface(deviceService!!.getScanner(1))
            } catch (e: RemoteException) {
                Timber.tag(TAG).e(e)
                throw IllegalStateException("Fail to get back scanner device service.", e)
            }

        }

    private fun getServiceConnection(callback: StartServiceReceiver.InitializeCallback): ServiceConnection {
        Timber.d("getServiceConnection")
        return object : ServiceConnection {
            // Runs when the bound service goes away: clearing deviceService makes the next
            // initiate bind again, and the callback receives onError.
            override fun onServiceDisconnected(name: ComponentName) {
                Timber.tag(TAG).d("onServiceDisconnected")
                deviceService = null
                // The close runs on a new thread so this callback does not wait for it; if getPp
                // returns null, nothing is closed.
                Thread(Runnable {
                    ApiContext.getPp()?.close()
                    Timber.tag(TAG).d("Fechamos a BC")
                }).start()
                callback.onError()
            }


            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Timber.tag(TAG).d("onServiceConnected")
                // A RemoteException from anything in this block, from the registration up to the
                // debug log call, clears deviceService and reports onError, so a later initiate
                // retries the bind.
                try {
                    deviceService = UDeviceService.Stub.asInterface(service)
                    deviceService!!.register(null, Binder())
                    debugLog()
                    // The open is started in the background and onSuccess follows immediately, so
                    // callers are not told when it completes.
                    Thread(Runnable {
                        ApiContext.getPp()?.open()
                        Timber.tag(TAG).d("Abrimos a BC")
                    }).start()
                    callback.onSuccess()
                } catch (e: RemoteException) {
                    Timber.tag(TAG).e(e)
                    deviceService = null
                    callback.onError()
                    return
                }

                // Linking happens only after onSuccess has been sent; if it fails, onError follows
                // that success and the RuntimeException propagates out of this callback. The death
                // recipient itself only logs.
                try {
                    service.linkToDeath({ Timber.tag(TAG).e("LinkToDeath SDK service is dead.") }, 0)
                } catch (e: RemoteException) {
                    Timber.tag(TAG).e(e)
                    callback.onError()
                    throw RuntimeException("SDK service link to death error.", e)
                }

            }
        }
    }

    /**
     * Turns on both the EMV and common SDK logs in one call, relying on deviceService having just
     * been set by onServiceConnected.
     */
    private fun debugLog() {
        val args = Bundle()
        args.putBoolean(EMV_LOG, true)
        args.putBoolean(COMMON_LOG, true)
        deviceService!!.debugLog(args)
    }
}
