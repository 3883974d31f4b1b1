/*
 * Connects to a remote device service over an Android bound service and exposes typed proxies for
 * its hardware units: printer, card readers, beeper, LED, back scanner, device manager and system
 * statistics. Call order matters: initiate binds, and only after onServiceConnected has stored the
 * UDeviceService proxy and registered with it does the callback get onSuccess. All getters share
 * the nullable deviceService field and dereference it with !!, so they throw NullPointerException
 * until connected or after a disconnect. The front scanner getter returns a message string instead
 * of a proxy.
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

import com.dalvivo.posdigital.service.receiver.StartServiceReceiver.InitializeCallback
import com.dalvivo.sdkgetnetinterfaces.UDeviceService
import com.dalvivo.sdkgetnetinterfaces.beeper.UBeeper
import com.dalvivo.sdkgetnetinterfaces.device.UDeviceManager
import com.dalvivo.sdkgetnetinterfaces.icreader.UICCpuReader
import com.dalvivo.sdkgetnetinterfaces.led.ULed
import com.dalvivo.sdkgetnetinterfaces.magreader.UMagReader
import com.dalvivo.sdkgetnetinterfaces.printer.UPrinter
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader
import com.dalvivo.sdkgetnetinterfaces.scanner.UScanner
import com.dalvivo.sdkgetnetinterfaces.systemstatistics.USystemStatistics

import timber.log.Timber

class SunmiService: HardwareService {

    /**
     * Shared proxy for the remote service. It is null before connection, after
     * onServiceDisconnected and after a failed register or debugLog.
     */
    private var deviceService: UDeviceService? = null

    /**
     * Last connection handed to bindService; it is replaced on each initiate that has no live
     * proxy.
     */
    private lateinit var connection: ServiceConnection

    private val TAG = this.javaClass.name

    private val EMV_LOG = "emvLog"
    private val COMMON_LOG = "commonLog"

    /**
     * A held proxy means an earlier bind succeeded, so the callback gets onSuccess without binding
     * again. Otherwise the previous connection, if one was ever assigned, is unbound before a new
     * one is created, so stale connections do not keep calling older callbacks.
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
     * The getters all turn a sub-service binder from deviceService into its typed interface via
     * Stub.asInterface. A RemoteException becomes an IllegalStateException.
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
     * Here, as in the IC and RF reader getters, the exception is rethrown without a log entry.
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

    /**
     * Returns a fixed message string, not a UScanner, so callers get a different type here than
     * from getBackScanner.
     */
    fun getFrontScanner(): String {
        return "Camera não disponivel"
    }

    fun getBackScanner(): UScanner {
        try {
            // Index 1 is the only scanner index this class requests.
            return UScanner.Stub.asInterface(deviceService!!.getScanner(1))
        } catch (e: RemoteException) {
            Timber.tag(TAG).e(e)
            throw IllegalStateException("Fail to get back scanner device service.", e)
        }

    }

    /**
     * The explicit package limits which app's service can answer this intent. The bindService
     * result is logged only; a false result produces no callback here.
     */
    private fun bindSdkDeviceService(context: Context) {
        Timber.d("bindSdkDeviceService")

        val intent = Intent()
        intent.setAction("com.dalvivo.getnetserviceapp.UDeviceServiceBind")
        intent.setPackage("com.dalvivo.getnetserviceapp")

        val bindService = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        Timber.tag(TAG).d("bindSdkDeviceService is connected [%b]", bindService)
    }

    /**
     * The returned object captures the caller's callback and writes the shared deviceService field
     * from its connection events.
     */
    private fun getServiceConnection(callback: InitializeCallback): ServiceConnection {
        Timber.d("getServiceConnection")

        return object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                Timber.tag(TAG).d("onServiceDisconnected SUNMIService")

                // Dropping the proxy forces the next initiate to bind again rather than report
                // success on a dead link.
                deviceService = null
                callback.onError()
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Timber.tag(TAG).d("onServiceConnected SUNMIService")

                try {
                    deviceService = UDeviceService.Stub.asInterface(service)
                    // Registration must succeed before debugLog and onSuccess. A failure anywhere
                    // in this block reports onError and returns, skipping onSuccess and linkToDeath.
                    deviceService!!.register(null, Binder())

                    debugLog()
                } catch (ex: Exception) {
                    Timber.tag(TAG).e(ex)
                    deviceService = null
                    callback.onError()

                    return
                }
                // Success is reported only after registration and debug logging both completed.
                callback.onSuccess()

                // A RemoteException here comes after onSuccess, so the callback sees success
                // followed by onError, and the callback then throws. A later service death is only
                // logged by the recipient.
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
     * Turns on both remote log channels by sending a Bundle with each key set to true. It is
     * called only right after deviceService is assigned, so the !! there holds.
     */
    private fun debugLog() {
        val b = Bundle()
        b.putBoolean(EMV_LOG, true)
        b.putBoolean(COMMON_LOG, true)
        deviceService!!.debugLog(b)
    }

}
