/*
 * Dagger factory that builds a new StatisticBinder around a Statistic on each get(), taking the
 * Statistic from the held provider at that moment. create() only wraps the provider, and
 * newInstance builds directly from a Statistic already in hand.
 */
package com.dalvivo.posdigital.service.statistic;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticBinder_Factory implements Factory<StatisticBinder> {
  private final Provider<Statistic> returnStatisticProvider;

  public StatisticBinder_Factory(Provider<Statistic> returnStatisticProvider) {
    this.returnStatisticProvider = returnStatisticProvider;
  }

  @Override
  public StatisticBinder get() {
    return newInstance(returnStatisticProvider.get());
  }

  public static StatisticBinder_Factory create(Provider<Statistic> returnStatisticProvider) {
    return new StatisticBinder_Factory(returnStatisticProvider);
  }

  public static StatisticBinder newInstance(Statistic returnStatistic) {
    return new StatisticBinder(returnStatistic);
  }
}
