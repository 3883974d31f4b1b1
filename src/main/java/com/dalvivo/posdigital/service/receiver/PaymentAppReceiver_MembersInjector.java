/*
 * Dagger members injector that fills three fields of a PaymentAppReceiver: a Statistic, a
 * StatisticRepo and a HardwareService. injectMembers pulls one value from each held provider and
 * writes it through the static inject methods. Those methods assign the receiver's fields
 * directly, so the fields must stay non-private and reachable from this package.
 */
package com.dalvivo.posdigital.service.receiver;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.HardwareService;
import com.dalvivo.posdigital.service.statistic.Statistic;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentAppReceiver_MembersInjector implements MembersInjector<PaymentAppReceiver> {
  private final Provider<Statistic> statisticProvider;

  private final Provider<StatisticRepo> statRepoProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  public PaymentAppReceiver_MembersInjector(Provider<Statistic> statisticProvider,
      Provider<StatisticRepo> statRepoProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    this.statisticProvider = statisticProvider;
    this.statRepoProvider = statRepoProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  /**
   * Returns the injector typed only as MembersInjector, so callers use injectMembers rather than
   * the constructor.
   */
  public static MembersInjector<PaymentAppReceiver> create(Provider<Statistic> statisticProvider,
      Provider<StatisticRepo> statRepoProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    return new PaymentAppReceiver_MembersInjector(statisticProvider, statRepoProvider, hardwareServiceProvider);
  }

  @Override
  public void injectMembers(PaymentAppReceiver instance) {
    // Fields are set in the order statistic, statRepo, hardwareService. If a provider throws, the
    // fields after it keep their earlier values.
    injectStatistic(instance, statisticProvider.get());
    injectStatRepo(instance, statRepoProvider.get());
    injectHardwareService(instance, hardwareServiceProvider.get());
  }

  public static void injectStatistic(PaymentAppReceiver instance, Statistic statistic) {
    instance.statistic = statistic;
  }

  public static void injectStatRepo(PaymentAppReceiver instance, StatisticRepo statRepo) {
    instance.statRepo = statRepo;
  }

  public static void injectHardwareService(PaymentAppReceiver instance,
      HardwareService hardwareService) {
    instance.hardwareService = hardwareService;
  }
}
