/*
 * Dagger members injector that sets the hardwareService and context fields of a
 * StartServiceReceiver. Each injectMembers call takes one value from each provider and assigns it
 * through the static inject methods. Those methods write the fields directly, so the fields must
 * be reachable from this package.
 */
package com.dalvivo.posdigital.service.receiver;

import android.content.Context;

import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartServiceReceiver_MembersInjector implements MembersInjector<StartServiceReceiver> {
    private final Provider<HardwareService> hardwareServiceProvider;
    private final Provider<Context> contextProvider;

    public StartServiceReceiver_MembersInjector(Provider<HardwareService> hardwareServiceProvider, Provider<Context> contextProvider) {
        this.hardwareServiceProvider = hardwareServiceProvider;
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<StartServiceReceiver> create(Provider<HardwareService> hardwareService, Provider<Context> context) {
        return new StartServiceReceiver_MembersInjector(hardwareService, context);
    }

    @Override
    public void injectMembers(StartServiceReceiver instance) {
        // The hardware service is assigned before the context. If the hardware provider throws,
        // the context field is left as it was.
        injectHardwareService(instance, hardwareServiceProvider.get());
        injectContext(instance, contextProvider.get());
    }

    public static void injectHardwareService(StartServiceReceiver instance, HardwareService hardwareService) {
        instance.hardwareService = hardwareService;
    }

    public static void injectContext(StartServiceReceiver instance, Context context) {
        instance.context = context;
    }
}
