/*
 * Fills the eight binder fields of a MainService from their providers: printer, card, mifare, LED,
 * camera, beeper, info and statistics. The providers are captured once, when the injector is
 * built. Each injectMembers call asks every provider for a value and hands it to the matching
 * static setter, which writes straight into the service's field. The static setters can also be
 * called on their own to set a single binder without any provider.
 */
package com.dalvivo.posdigital.service;

import com.dalvivo.posdigital.service.beeper.BeeperBinder;
import com.dalvivo.posdigital.service.camera.CameraBinder;
import com.dalvivo.posdigital.service.card.CardBinder;
import com.dalvivo.posdigital.service.info.InfoBinder;
import com.dalvivo.posdigital.service.led.LedBinder;
import com.dalvivo.posdigital.service.mifare.MifareBinder;
import com.dalvivo.posdigital.service.printer.PrinterBinder;
import com.dalvivo.posdigital.service.statistic.StatisticBinder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainService_MembersInjector implements MembersInjector<MainService> {
    /**
     * There is one provider per binder field. Whether repeated get calls return a fresh or a
     * shared binder depends on how each provider was bound, not on this class.
     */
    private final Provider<PrinterBinder> printerBinderProvider;

    private final Provider<CardBinder> cardBinderProvider;

    private final Provider<MifareBinder> mifareBinderProvider;

    private final Provider<LedBinder> ledBinderProvider;

    private final Provider<CameraBinder> cameraBinderProvider;

    private final Provider<BeeperBinder> beeperBinderProvider;

    private final Provider<InfoBinder> infoBinderProvider;

    private final Provider<StatisticBinder> statBinderProvider;

    public MainService_MembersInjector(Provider<PrinterBinder> printerBinderProvider, Provider<CardBinder> cardBinderProvider, Provider<MifareBinder> mifareBinderProvider, Provider<LedBinder> ledBinderProvider, Provider<CameraBinder> cameraBinderProvider, Provider<BeeperBinder> beeperBinderProvider, Provider<InfoBinder> infoBinderProvider, Provider<StatisticBinder> statBinderProvider) {
        this.printerBinderProvider = printerBinderProvider;
        this.cardBinderProvider = cardBinderProvider;
        this.mifareBinderProvider = mifareBinderProvider;
        this.ledBinderProvider = ledBinderProvider;
        this.cameraBinderProvider = cameraBinderProvider;
        this.beeperBinderProvider = beeperBinderProvider;
        this.infoBinderProvider = infoBinderProvider;
        this.statBinderProvider = statBinderProvider;
    }

    /**
     * Static shorthand for the constructor. The arguments must come in the same order, because all
     * eight are typed differently only by their binder parameter.
     */
    public static MembersInjector<MainService> create(Provider<PrinterBinder> printerBinderProvider, Provider<CardBinder> cardBinderProvider, Provider<MifareBinder> mifareBinderProvider, Provider<LedBinder> ledBinderProvider, Provider<CameraBinder> cameraBinderProvider, Provider<BeeperBinder> beeperBinderProvider, Provider<InfoBinder> infoBinderProvider, Provider<StatisticBinder> statBinderProvider) {
        return new MainService_MembersInjector(printerBinderProvider, cardBinderProvider, mifareBinderProvider, ledBinderProvider, cameraBinderProvider, beeperBinderProvider, infoBinderProvider, statBinderProvider);
    }

    /**
     * The fields are set in a fixed order from printer to statistics. If a provider throws, the
     * fields before it are already set and the ones after it keep their previous values.
     */
    @Override
    public void injectMembers(MainService instance) {
        // get is called again on every injection, so injecting twice may give the service
        // different binder objects.
        injectPrinterBinder(instance, printerBinderProvider.get());
        injectCardBinder(instance, cardBinderProvider.get());
        injectMifareBinder(instance, mifareBinderProvider.get());
        injectLedBinder(instance, ledBinderProvider.get());
        injectCameraBinder(instance, cameraBinderProvider.get());
        injectBeeperBinder(instance, beeperBinderProvider.get());
        injectInfoBinder(instance, infoBinderProvider.get());
        injectStatBinder(instance, statBinderProvider.get());
    }

    /**
     * A plain field assignment from another class, so the MainService fields must stay non-private
     * and in this package for these setters to compile.
     */
    public static void injectPrinterBinder(MainService instance, PrinterBinder printerBinder) {
        instance.printerBinder = printerBinder;
    }

    public static void injectCardBinder(MainService instance, CardBinder cardBinder) {
        instance.cardBinder = cardBinder;
    }

    public static void injectMifareBinder(MainService instance, MifareBinder mifareBinder) {
        instance.mifareBinder = mifareBinder;
    }

    public static void injectLedBinder(MainService instance, LedBinder ledBinder) {
        instance.ledBinder = ledBinder;
    }

    public static void injectCameraBinder(MainService instance, CameraBinder cameraBinder) {
        instance.cameraBinder = cameraBinder;
    }

    public static void injectBeeperBinder(MainService instance, BeeperBinder beeperBinder) {
        instance.beeperBinder = beeperBinder;
    }

    public static void injectInfoBinder(MainService instance, InfoBinder infoBinder) {
        instance.infoBinder = infoBinder;
    }

    public static void injectStatBinder(MainService instance, StatisticBinder statBinder) {
        instance.statBinder = statBinder;
    }
}
