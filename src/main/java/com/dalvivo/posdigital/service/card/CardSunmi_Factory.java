/*
 * Builds CardSunmi objects from a StatisticRepo, the PackageManager, a Context and a SunmiService.
 * The providers are kept from construction, and create is a static shorthand for the constructor.
 * On each get, every provider is asked for a value, and the four values go to newInstance, which
 * calls the CardSunmi constructor in the same order.
 */
package com.dalvivo.posdigital.service.card;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.SunmiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardSunmi_Factory implements Factory<CardSunmi> {
    private final Provider<StatisticRepo> dbProvider;

    private final Provider<PackageManager> packageManagerProvider;

    private final Provider<Context> contextProvider;

    private final Provider<SunmiService> hardwareServiceProvider;

    public CardSunmi_Factory(Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider, Provider<SunmiService> hardwareServiceProvider) {
        this.dbProvider = dbProvider;
        this.packageManagerProvider = packageManagerProvider;
        this.contextProvider = contextProvider;
        this.hardwareServiceProvider = hardwareServiceProvider;
    }

    @Override
    public CardSunmi get() {
        // The providers are queried left to right, from repo to hardware service. If one throws,
        // the later providers are skipped and no CardSunmi is created.
        return newInstance(dbProvider.get(), packageManagerProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
    }

    public static CardSunmi_Factory create(Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider, Provider<SunmiService> hardwareServiceProvider) {
        return new CardSunmi_Factory(dbProvider, packageManagerProvider, contextProvider, hardwareServiceProvider);
    }

    /**
     * Forwards its arguments unchanged, so it can build a CardSunmi without providers. Any null
     * passed in reaches the constructor as null.
     */
    public static CardSunmi newInstance(StatisticRepo db, PackageManager packageManager, Context context, SunmiService hardwareService) {
        return new CardSunmi(db, packageManager, context, hardwareService);
    }
}
