/*
 * Binds to an external device service through Android's bound-service mechanism and hands out
 * typed proxies for its printer, card readers, beeper, LED, scanners, device manager and system
 * statistics. initiate must run first. It builds a ServiceConnection around the caller's callback
 * and binds by explicit action and package. When the connection arrives, onServiceConnected stores
 * the UDeviceService proxy, registers, turns on remote debug logging and then reports success.
 * Every getter reads that shared deviceService field with !!, so calling one before a successful
 * connection, or after a disconnect, throws NullPointerException.
 */
package com.dalvivo.posdigital.service.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

import br.com.dranomex.newland.newlandservice.UDeviceService
import br.com.dranomex.newland.newlandservice.beeper.UBeeper
import br.com.dranomex.newland.newlandservice.device.UDeviceManager
import br.com.dranomex.newland.newlandservice.icreader.UICCpuReader
import br.com.dranomex.newland.newlandservice.led.ULed
import br.com.dranomex.newland.newlandservice.magreader.UMagReader
import br.com.dranomex.newland.newlandservice.printer.UPrinter
import br.com.dranomex.newland.newlandservice.rfreader.URFReader
import br.com.dranomex.newland.newlandservice.scanner.UScanner
import br.com.dranomex.newland.newlandservice.systemstatistics.USystemStatistics

import com.dalvivo.posdigital.service.receiver.StartServiceReceiver.InitializeCallback

import timber.log.Timber

class NewlandService: HardwareService {

    /**
     * Proxy to the bound service. It stays null until onServiceConnected sets it, and goes back to
     * null on disconnect or on a failed registration; initiate uses null to decide whether to bind
     * again.
     */
    private var deviceService: UDeviceService? = null

    /**
     * Connection from the most recent initiate call, kept so the next initiate can unbind it
     * before replacing it.
     */
    private lateinit var connection: ServiceConnection

    private val TAG = this.javaClass.name

    /**
     * Bundle keys that debugLog sends to the remote service, both set to true.
     */
    private val EMV_LOG = "emvLog"
    private val COMMON_LOG = "commonLog"

    /**
     * With a proxy already held, success is reported at once and nothing is rebound. Otherwise any
     * earlier connection is unbound first; the isInitialized check is needed because reading the
     * lateinit field before its first assignment throws. A new connection tied to this callback is
     * then bound, so later connect and disconnect events reach the newest callback only.
     */
    override fun initiate(context: Context, callback: InitializeCallback) {
        if (deviceService != null) {
            callback.onSuccess()
        } else {
            if (this::connection.isInitialized) context.unbindService(connection)
            connection = getServiceConnection(callback)
            bindSdkDeviceService(context)
        }
    }

    /**
     * Every getter follows one pattern: fetch the sub-service binder from deviceService and wrap
     * it with the matching Stub.asInterface. A RemoteException is logged and rethrown as
     * IllegalStateException carrying it as the cause.
     */
    fun getSystemStatistics(): USystemStatistics {
        try {
            return USystemStatistics.Stub.asInterface(deviceService!!.systemStatistics)
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get USystemStatistics service.", e)
        }

    }

    fun getPrinter(): UPrinter {
        try {
            return UPrinter.Stub.asInterface(deviceService!!.printer)
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get printer device service.", e)
        }

    }

    /**
     * This getter and the next two rethrow the RemoteException without logging it first.
     */
    fun getMagReader(): UMagReader {
        try {
            return UMagReader.Stub.asInterface(deviceService!!.magReader)
        } catch (e: RemoteException) {
            throw IllegalStateException("Fail to get magnetic card reader device service.", e)
        }

    }

    fun getIcCpuReader(): UICCpuReader {
        try {
            return UICCpuReader.Stub.asInterface(deviceService!!.icCpuReader)
        } catch (e: RemoteException) {
            throw IllegalStateException("Fail to get IC CPU reader device service.", e)
        }

    }

    fun  getRfReader(): URFReader {
        try {
            return URFReader.Stub.asInterface(deviceService!!.rfReader)
        } catch (e: RemoteException) {
            throw IllegalStateException("Fail to get RF card reader device service.", e)
        }

    }

    fun getBeeper(): UBeeper {
        try {
            return UBeeper.Stub.asInterface(deviceService!!.beeper)
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get beeper device service.", e)
        }

    }

    fun getLed(): ULed {
        try {
            return ULed.Stub.asInterface(deviceService!!.led)
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get beeper device service.", e)
        }

    }

    fun getDeviceManager(): UDeviceManager {
        try {
            return UDeviceManager.Stub.asInterface(deviceService!!.deviceManager)
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get device manager device service.", e)
        }

    }

    fun getFrontScanner(): UScanner {
        try {
            // Scanner index 0 is the one this class calls front; getBackScanner asks for index 1.
            return UScanner.Stub.asInterface(deviceService!!.getScanner(0))
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get front scanner device service.", e)
        }

    }

    fun getBackScanner(): UScanner {
        try {
            return UScanner.Stub.asInterface(deviceService!!.getScanner(1))
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get back scanner device service.", e)
        }

    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The boolean returned only says
     * whether the bind request was accepted; the proxy itself arrives later through the connection
     * callbacks.
     */
    private fun bindSdkDeviceService(context: Context) {
        Timber.d("bindSdkDeviceService")

        val intent = Intent()
        intent.setAction("newland.dranomex.com.br.newlandserviceapp.UDeviceServiceBind")
        intent.setPackage("newland.dranomex.com.br.newlandserviceapp")

        val bindService = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        Timber.tag(TAG).d("bindSdkDeviceService is connected [%b]", bindService)
    }

    private fun getServiceConnection(callback: InitializeCallback): ServiceConnection {
        Timber.d("getServiceConnection")

        return object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                Timber.tag(TAG).d("onServiceDisconnected NEWLANDService")

                // Clearing the proxy makes getters fail at once and lets the next initiate bind
                // again instead of reporting success.
                deviceService = null
                callback.onError()
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Timber.tag(TAG).d("onServiceConnected NEWLANDService")

                try {
                    deviceService = UDeviceService.Stub.asInterface(service)
                    // Registration comes before debugLog and onSuccess. A failure in this block
                    // calls onError and returns, so onSuccess and linkToDeath are skipped.
                    deviceService!!.register(null, Binder())

                    debugLog()
                } catch (ex: Exception) {
                    Timber.tag(TAG).e(ex)
                    deviceService = null
                    callback.onError()

                    return
                }
                // Reached only when register and debugLog both returned without throwing.
                callback.onSuccess()

                // This runs after onSuccess, so a failure here reports onError after success was
                // already reported and then throws out of the connection callback. The death
                // recipient only logs and leaves deviceService untouched.
                try {
                    service.linkToDeath(
                        { Timber.tag(TAG).e("LinkToDeath SDK service is dead.") },
                        0
                    )
                } catch (e: RemoteException) {
                    Timber.tag(TAG).e(e)
                    callback.onError()

                    throw RuntimeException("SDK service link to death error.", e)
                }
            }
        }
    }

    /**
     * Called only from onServiceConnected right after deviceService is set, and any exception it
     * throws is caught there and turned into onError.
     */
    private fun debugLog() {
        val b = Bundle()
        b.putBoolean(EMV_LOG, true)
        b.putBoolean(COMMON_LOG, true)
        deviceService!!.debugLog(b)
    }
}
