/*
 * Runs an Android service that gives clients one remote entry point to the terminal's printer,
 * card, Mifare, LED, camera, beeper, info and statistic features. onCreate injects the binders.
 * onStartCommand registers a receiver for the initialize action and, on Android O and later, goes
 * foreground with a hidden notification. onBind returns an IMainService stub whose getters
 * delegate to those binders, and onDestroy unregisters the receiver kept in the field.
 */
package com.dalvivo.posdigital.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dalvivo.posdigital.IMainService
import com.dalvivo.posdigital.beeper.IBeeperService
import com.dalvivo.posdigital.camera.ICameraService
import com.dalvivo.posdigital.card.ICardService
import com.dalvivo.posdigital.info.IInfoService
import com.dalvivo.posdigital.led.ILedService
import com.dalvivo.posdigital.mifare.IMifareService
import com.dalvivo.posdigital.printer.IPrinterService
import com.dalvivo.posdigital.service.beeper.BeeperBinder
import com.dalvivo.posdigital.service.camera.CameraBinder
import com.dalvivo.posdigital.service.card.CardBinder
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.info.InfoBinder
import com.dalvivo.posdigital.service.led.LedBinder
import com.dalvivo.posdigital.service.mifare.MifareBinder
import com.dalvivo.posdigital.service.printer.PrinterBinder
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver
import com.dalvivo.posdigital.service.statistic.StatisticBinder
import com.dalvivo.posdigital.stat.IStatService
import javax.inject.Inject
import timber.log.Timber

class MainService : Service() {

    //region Inject

    @Inject
    lateinit var printerBinder: PrinterBinder

    @Inject
    lateinit var mifareBinder: MifareBinder

    @Inject
    lateinit var cardBinder: CardBinder

    @Inject
    lateinit var ledBinder: LedBinder

    @Inject
    lateinit var cameraBinder: CameraBinder

    @Inject
    lateinit var beeperBinder: BeeperBinder

    @Inject
    lateinit var statBinder: StatisticBinder

    @Inject
    lateinit var infoBinder: InfoBinder

    //endregion

    //region Variables

    private val tag: String = javaClass.name

    // Kept so the same instance that was registered can be unregistered
    private var startServiceReceiver: StartServiceReceiver? = null

    //endregion

    //region Override methods

    override fun onCreate() {
        super.onCreate()
        // Fills every @Inject binder field from the shared component; this must run before any
        // stub getter reads a lateinit binder, or that read throws
        // UninitializedPropertyAccessException.
        ApiContext.component.inject(this)
    }

    /**
     * Builds an ongoing, minimum-priority service notification on the channel made below and
     * promotes the service to foreground with it.
     */
    private fun startForeground() {
        val channelId = createNotificationChannel()
        val notification = NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setSmallIcon(android.R.mipmap.sym_def_app_icon)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // The id must be non-zero, because startForeground rejects 0.
        startForeground(101, notification)
    }

    /**
     * Registers the channel and returns its id; the returned literal has to match the id given to
     * the constructor, because the builder finds the channel by it. Creating an id that already
     * exists does not add a second channel.
     */
    private fun createNotificationChannel(): String {
        val chan = NotificationChannel(
            "getnet_service",
            "Getnet Background Service",
            NotificationManager.IMPORTANCE_NONE
        );
        chan.setLightColor(Color.BLUE);
        // With no importance and secret lockscreen visibility, this channel's notifications stay
        // out of the shade and off the lock screen.
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        val manager = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        manager.createNotificationChannel(chan);
        return "getnet_service"
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val filter = IntentFilter("com.dalvivo.posdigital.service.INITIALIZE")
        // Creates the receiver only on the first start and keeps it in the field, so onDestroy
        // unregisters that same instance.
        val receiver = startServiceReceiver ?: StartServiceReceiver().also { startServiceReceiver = it }
        registerReceiver(receiver, filter);
        // NotificationChannel exists only from Android O onward, so older versions skip foreground
        // promotion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground()
        }

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        Timber.tag(tag).d("onBind")
        // Every bind returns a new stub; each getter logs, then returns its binder's getBinder
        // result, which for the beeper is a new stub on each call.
        return object : IMainService.Stub() {

            override fun getCard(): ICardService {
                Timber.tag(tag).d("getCard")
                return cardBinder.getBinder()
            }

            override fun getMifare(): IMifareService {
                Timber.tag(tag).d("getMifare")
                return mifareBinder.getBinder()
            }

            override fun getPrinter(): IPrinterService {
                Timber.tag(tag).d("getPrinter")
                return printerBinder.getBinder()
            }

            override fun getLed(): ILedService {
                Timber.tag(tag).d("getLed")
                return ledBinder.getBinder()
            }

            override fun getCamera(): ICameraService {
                Timber.tag(tag).d("getCamera")
                return cameraBinder.getBinder()
            }

            override fun getBeeper(): IBeeperService {
                Timber.tag(tag).d("getBeeper")
                return beeperBinder.getBinder()
            }

            override fun getInfo(): IInfoService {
                Timber.tag(tag).d("getInfo")
                return infoBinder.getBinder()
            }

            override fun getStatistic(): IStatService {
                Timber.tag(tag).d("getStatistic")
                return statBinder.getBinder()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters only when a receiver was stored, then clears the field so that a later start
        // builds a new one.
        startServiceReceiver?.let { unregisterReceiver(it) }
        startServiceReceiver = null
    }

    //endregion

}
