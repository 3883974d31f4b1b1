/*
 * Builds a BeeperBinder around a Beeper. get pulls a Beeper from the stored provider on each call
 * and passes it to newInstance, which calls the BeeperBinder constructor.
 */
package com.dalvivo.posdigital.service.beeper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeeperBinder_Factory implements Factory<BeeperBinder> {
    private final Provider<Beeper> beeperProvider;

    public BeeperBinder_Factory(Provider<Beeper> beeperProvider) {
        this.beeperProvider = beeperProvider;
    }

    @Override
    public BeeperBinder get() {
        return newInstance(beeperProvider.get());
    }

    public static BeeperBinder_Factory create(Provider<Beeper> beeperProvider) {
        return new BeeperBinder_Factory(beeperProvider);
    }

    /**
     * Usable without any provider when a Beeper is already at hand.
     */
    public static BeeperBinder newInstance(Beeper beeper) {
        return new BeeperBinder(beeper);
    }
}
