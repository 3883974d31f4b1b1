/*
 * Dagger module that hands out each hardware interface (printer, card reader, Mifare, LED, camera,
 * beeper, info, statistics) as the Ingenico, Newland or Sunmi class chosen from
 * Build.MANUFACTURER. providesHardwareService builds the vendor service first, and the
 * device-specific providers receive it from Dagger. Each provider passes the service to a private
 * helper that casts it to the vendor's concrete service type. The cast holds because the helper
 * and providesHardwareService run the same manufacturer test. StatisticRepo and the vendor service
 * are singletons shared by the objects built here, and an unrecognised manufacturer makes a
 * provider throw.
 */
package com.dalvivo.posdigital.service.di

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.dalvivo.posdigital.service.beeper.Beeper
import com.dalvivo.posdigital.service.beeper.BeeperIngenico
import com.dalvivo.posdigital.service.beeper.BeeperNewland
import com.dalvivo.posdigital.service.beeper.BeeperSunmi
import com.dalvivo.posdigital.service.camera.Camera
import com.dalvivo.posdigital.service.camera.CameraIngenico
import com.dalvivo.posdigital.service.camera.CameraNewland
import com.dalvivo.posdigital.service.camera.CameraSunmi
import com.dalvivo.posdigital.service.card.Card
import com.dalvivo.posdigital.service.card.CardIngenico
import com.dalvivo.posdigital.service.card.CardNewland
import com.dalvivo.posdigital.service.card.CardSunmi
import com.dalvivo.posdigital.service.db.EnvVars
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.info.Info
import com.dalvivo.posdigital.service.info.InfoIngenico
import com.dalvivo.posdigital.service.info.InfoNewland
import com.dalvivo.posdigital.service.info.InfoSunmi
import com.dalvivo.posdigital.service.led.Led
import com.dalvivo.posdigital.service.led.LedIngenico
import com.dalvivo.posdigital.service.led.LedNewland
import com.dalvivo.posdigital.service.led.LedSunmi
import com.dalvivo.posdigital.service.mifare.Mifare
import com.dalvivo.posdigital.service.mifare.MifareIngenico
import com.dalvivo.posdigital.service.mifare.MifareNewland
import com.dalvivo.posdigital.service.mifare.MifareSunmi
import com.dalvivo.posdigital.service.printer.Printer
import com.dalvivo.posdigital.service.printer.PrinterIngenico
import com.dalvivo.posdigital.service.printer.PrinterNewland
import com.dalvivo.posdigital.service.printer.PrinterSunmi
import com.dalvivo.posdigital.service.service.HardwareService
import com.dalvivo.posdigital.service.service.IngenicoService
import com.dalvivo.posdigital.service.service.NewlandService
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.posdigital.service.statistic.Statistic
import com.dalvivo.posdigital.service.statistic.StatisticIngenico
import com.dalvivo.posdigital.service.statistic.StatisticNewland
import com.dalvivo.posdigital.service.statistic.StatisticSunmi
import dagger.Module
import dagger.Provides
import java.util.Locale
import javax.inject.Singleton
import timber.log.Timber

/**
 * Each provider re-reads the manufacturer instead of caching it. It tests the names in a fixed
 * order: LANDI or INGENICO first, then NEWLAND, then SUNMI.
 */
@Module
class HardwareModule {

    /**
     * Fully qualified class name, used as the Timber tag for every log line in this module.
     */
    private val tag = javaClass.name

    // LANDI (APOS) terminals are driven by the Ingenico implementations
    private val apos = "LANDI"
    /**
     * Names compared against Build.MANUFACTURER with ignoreCase set to true, so a value such as
     * "Sunmi" still selects the Sunmi classes.
     */
    private val ingenico = "INGENICO"
    private val newland = "NEWLAND"
    private val sunmi = "SUNMI"

    /**
     * Upper-cases the manufacturer with the default locale and logs it. Each comparison calls this
     * anew, so a Sunmi or unknown device logs it four times per provider call.
     */
    private fun getDeviceName(): String {
        val deviceName = Build.MANUFACTURER.uppercase(Locale.getDefault())
        Timber.tag(tag).d("Build.MANUFACTURER [%s]", deviceName)
        return deviceName
    }

    /**
     * Binds StatisticRepo to one EnvVars instance for the whole graph. This is the db argument
     * shared by the printer, card, Mifare and statistic objects.
     */
    @Provides
    @Singleton
    fun providesStatisticRepo(): StatisticRepo {
        Timber.tag(tag).d("providesEnvVars")
        return EnvVars()
    }

    /**
     * Creates the single vendor service whose concrete type every helper below casts to. A
     * manufacturer outside the four names ends in a RuntimeException.
     */
    @Provides
    @Singleton
    fun providesHardwareService(): HardwareService {
        Timber.tag(tag).d("providesHardwareService")
        // Example: MANUFACTURER "Landi" becomes "LANDI", matches apos and yields IngenicoService,
        // the same type chosen for "INGENICO".
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            IngenicoService()
        } else if (newland.equals(getDeviceName(), true)) {
            NewlandService()
        } else if (sunmi.equals(getDeviceName(), true)) {
            SunmiService()
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Singleton printer built from the shared repo, Context and vendor service. The helper's cast
     * succeeds only because providesHardwareService applied the same manufacturer test.
     */
    @Provides
    @Singleton
    fun providesPrinter(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): Printer {
        Timber.tag(tag).d("providesPrinter")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getPrinterAPOS(db, context, hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getPrinterNEWLAND(db, context, hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getPrinterSUNMI(db, context, hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Singleton card reader. Besides the printer's inputs it needs the PackageManager, which is
     * passed unchanged to the vendor class.
     */
    @Provides
    @Singleton
    fun providesCard(
        db: StatisticRepo,
        packageManager: PackageManager,
        context: Context,
        hardwareService: HardwareService
    ): Card {
        Timber.tag(tag).d("providesCard")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getCardAPOS(db, packageManager, context, hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getCardNEWLAND(db, packageManager, context, hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getCardSUNMI(db, packageManager, context, hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }


    /**
     * Singleton Mifare reader built from the repo, PackageManager and vendor service. Unlike the
     * other providers, it logs nothing of its own before choosing.
     */
    @Provides
    @Singleton
    fun providesMifare(
        db: StatisticRepo,
        packageManager: PackageManager,
        hardwareService: HardwareService
    ): Mifare {
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getMifareAPOS(db, packageManager, hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getMifareNEWLAND(db, packageManager, hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getMifareSUNMI(db, packageManager, hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    @Provides
    fun providesLed(hardwareService: HardwareService): Led {
        Timber.tag(tag).d("providesLed")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getLedAPOS(hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getLedNEWLAND(hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getLedSUNMI(hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }

    }

    /**
     * Unscoped like the LED provider, so each injection gets its own camera wrapper around the
     * shared vendor service.
     */
    @Provides
    fun providesCamera(hardwareService: HardwareService): Camera {
        Timber.tag(tag).d("providesCamera")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getCameraAPOS(hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getCameraNEWLAND(hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getCameraSUNMI(hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Unscoped beeper, chosen in the same manufacturer order as the other providers.
     */
    @Provides
    fun providesBeeper(hardwareService: HardwareService): Beeper {
        Timber.tag(tag).d("providesBeeper")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getBeeperAPOS(hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getBeeperNEWLAND(hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getBeeperSUNMI(hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Unscoped device-information object, built from the Context and the vendor service.
     */
    @Provides
    fun providesInfo(context: Context, hardwareService: HardwareService): Info {
        Timber.tag(tag).d("providesInfo")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getInfoAPOS(context, hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getInfoNEWLAND(context, hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getInfoSUNMI(context, hardwareService)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Unscoped statistic object. The Sunmi branch builds it from the repo and Context alone, while
     * the other branches also take the service.
     */
    @Provides
    fun providesStatistic(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): Statistic {
        Timber.tag(tag).d("providesStatistic")
        return if (apos.equals(getDeviceName(), true) || ingenico.equals(getDeviceName(), true)) {
            getStatisticAPOS(db, context, hardwareService)
        } else if (newland.equals(getDeviceName(), true)) {
            getStatisticNEWLAND(db, context, hardwareService)
        } else if (sunmi.equals(getDeviceName(), true)) {
            getStatisticSUNMI(db, context)
        } else {
            throw RuntimeException("Unknown device!")
        }
    }

    /**
     * Downcasts to IngenicoService for both LANDI and INGENICO devices. A service of another type
     * would raise ClassCastException, which the shared manufacturer test prevents.
     */
    private fun getBeeperAPOS(hardwareService: HardwareService): Beeper {
        Timber.tag(tag).d("getBeeperAPOS")
        return BeeperIngenico(hardwareService as IngenicoService)
    }

    /**
     * Requires the injected service to be a NewlandService, which holds when the manufacturer
     * matched NEWLAND.
     */
    private fun getBeeperNEWLAND(hardwareService: HardwareService): Beeper {
        Timber.tag(tag).d("getBeeperNEWLAND")
        return BeeperNewland(hardwareService as NewlandService)
    }

    /**
     * Requires a SunmiService, which holds when the manufacturer matched SUNMI.
     */
    private fun getBeeperSUNMI(hardwareService: HardwareService): Beeper {
        Timber.tag(tag).d("getBeeperSUNMI")
        return BeeperSunmi(hardwareService as SunmiService)
    }

    /**
     * Camera helpers follow the beeper pattern: log the choice, then wrap the service cast to the
     * vendor type.
     */
    private fun getCameraAPOS(hardwareService: HardwareService): Camera {
        Timber.tag(tag).d("getCameraAPOS")
        return CameraIngenico(hardwareService as IngenicoService)
    }

    private fun getCameraNEWLAND(hardwareService: HardwareService): Camera {
        Timber.tag(tag).d("getCameraNEWLAND")
        return CameraNewland(hardwareService as NewlandService)
    }

    private fun getCameraSUNMI(hardwareService: HardwareService): Camera {
        Timber.tag(tag).d("getCameraSUNMI")
        return CameraSunmi(hardwareService as SunmiService)
    }

    /**
     * Declares the concrete MifareIngenico as its return type. providesMifare widens it to Mifare.
     */
    private fun getMifareAPOS(
        db: StatisticRepo,
        packageManager: PackageManager,
        hardwareService: HardwareService
    ): MifareIngenico {
        Timber.tag(tag).d("getMifareAPOS")
        return MifareIngenico(db, packageManager, hardwareService as IngenicoService)
    }

    private fun getMifareNEWLAND(
        db: StatisticRepo,
        packageManager: PackageManager,
        hardwareService: HardwareService
    ): MifareNewland {
        Timber.tag(tag).d("getMifareNEWLAND")
        return MifareNewland(db, packageManager, hardwareService as NewlandService)
    }

    private fun getMifareSUNMI(
        db: StatisticRepo,
        packageManager: PackageManager,
        hardwareService: HardwareService
    ): MifareSunmi {
        Timber.tag(tag).d("getMifareSUNMI")
        return MifareSunmi(db, packageManager, hardwareService as SunmiService)
    }

    /**
     * LED helpers also return concrete types, which providesLed widens to Led.
     */
    private fun getLedAPOS(hardwareService: HardwareService): LedIngenico {
        Timber.tag(tag).d("getLedAPOS")
        return LedIngenico(hardwareService as IngenicoService)
    }

    private fun getLedNEWLAND(hardwareService: HardwareService): LedNewland {
        Timber.tag(tag).d("getLedNEWLAND")
        return LedNewland(hardwareService as NewlandService)
    }

    private fun getLedSUNMI(hardwareService: HardwareService): LedSunmi {
        Timber.tag(tag).d("getLedSUNMI")
        return LedSunmi(hardwareService as SunmiService)
    }

    /**
     * Passes the shared repo and Context through to the vendor printer together with the cast
     * service.
     */
    private fun getPrinterAPOS(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): PrinterIngenico {
        Timber.tag(tag).d("getPrinterAPOS")
        return PrinterIngenico(db, context, hardwareService as IngenicoService)
    }

    private fun getPrinterNEWLAND(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): PrinterNewland {
        Timber.tag(tag).d("getPrinterNEWLAND")
        return PrinterNewland(db, context, hardwareService as NewlandService)
    }

    private fun getPrinterSUNMI(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): PrinterSunmi {
        Timber.tag(tag).d("getPrinterSUNMI")
        return PrinterSunmi(db, context, hardwareService as SunmiService)
    }

    /**
     * Card helpers return the Card interface and pass db, PackageManager and Context straight to
     * the vendor constructor.
     */
    private fun getCardAPOS(
        db: StatisticRepo,
        packageManager: PackageManager,
        context: Context,
        hardwareService: HardwareService
    ): Card {
        Timber.tag(tag).d("getCardAPOS")
        return CardIngenico(db, packageManager, context, hardwareService as IngenicoService)
    }

    private fun getCardNEWLAND(
        db: StatisticRepo,
        packageManager: PackageManager,
        context: Context,
        hardwareService: HardwareService
    ): Card {
        Timber.tag(tag).d("getCardNEWLAND")
        return CardNewland(db, packageManager, context, hardwareService as NewlandService)
    }

    private fun getCardSUNMI(
        db: StatisticRepo,
        packageManager: PackageManager,
        context: Context,
        hardwareService: HardwareService
    ): Card {
        Timber.tag(tag).d("getCardSUNMI")
        return CardSunmi(db, packageManager, context, hardwareService as SunmiService)
    }

    /**
     * Info helpers cast the service the same way and add only the Context.
     */
    private fun getInfoAPOS(context: Context, hardwareService: HardwareService): Info {
        Timber.tag(tag).d("getInfoAPOS")
        return InfoIngenico(context, hardwareService as IngenicoService)
    }

    private fun getInfoNEWLAND(context: Context, hardwareService: HardwareService): Info {
        Timber.tag(tag).d("getInfoNEWLAND")
        return InfoNewland(context, hardwareService as NewlandService)
    }

    private fun getInfoSUNMI(context: Context, hardwareService: HardwareService): Info {
        Timber.tag(tag).d("getInfoSUNMI")
        return InfoSunmi(context, hardwareService as SunmiService)
    }

    /**
     * Ingenico statistics serve LANDI and INGENICO devices and take the repo, Context and cast
     * service.
     */
    private fun getStatisticAPOS(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): Statistic {
        Timber.tag(tag).d("getStatisticAPOS")
        return StatisticIngenico(db, context, hardwareService as IngenicoService)
    }

    private fun getStatisticNEWLAND(
        db: StatisticRepo,
        context: Context,
        hardwareService: HardwareService
    ): Statistic {
        Timber.tag(tag).d("getStatisticNEWLAND")
        return StatisticNewland(db, context, hardwareService as NewlandService)
    }

    /**
     * The only helper without a service parameter, since StatisticSunmi takes just the repo and
     * Context.
     */
    private fun getStatisticSUNMI(db: StatisticRepo, context: Context): Statistic {
        Timber.tag(tag).d("getStatisticSUNMI")
        return StatisticSunmi(db, context)
    }
}
