/*
 * Builds the object graph that wires hardware features into MainService and two broadcast
 * receivers. Builder collects a required ApiModule and a HardwareModule that has a default, and
 * build hands both to ApiComponentImpl, whose initialize creates the provider chain once.
 * Providers wrapped in DoubleCheck memoize their first result, so the statistic repo, hardware
 * service, printer, card and mifare objects are shared for the component's lifetime. Every binder,
 * and the led, camera, beeper, info and statistic objects, is produced again through a module call
 * on each request. The inject methods fill MainService with eight binders and give each receiver
 * its dependencies.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.MainService;
import com.dalvivo.posdigital.service.MainService_MembersInjector;
import com.dalvivo.posdigital.service.beeper.Beeper;
import com.dalvivo.posdigital.service.beeper.BeeperBinder;
import com.dalvivo.posdigital.service.camera.Camera;
import com.dalvivo.posdigital.service.camera.CameraBinder;
import com.dalvivo.posdigital.service.card.Card;
import com.dalvivo.posdigital.service.card.CardBinder;
import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.info.Info;
import com.dalvivo.posdigital.service.info.InfoBinder;
import com.dalvivo.posdigital.service.led.Led;
import com.dalvivo.posdigital.service.led.LedBinder;
import com.dalvivo.posdigital.service.mifare.Mifare;
import com.dalvivo.posdigital.service.mifare.MifareBinder;
import com.dalvivo.posdigital.service.printer.Printer;
import com.dalvivo.posdigital.service.printer.PrinterBinder;
import com.dalvivo.posdigital.service.receiver.PaymentAppReceiver;
import com.dalvivo.posdigital.service.receiver.PaymentAppReceiver_MembersInjector;
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver;
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver_MembersInjector;
import com.dalvivo.posdigital.service.service.HardwareService;
import com.dalvivo.posdigital.service.statistic.Statistic;
import com.dalvivo.posdigital.service.statistic.StatisticBinder;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApiComponent {
  private DaggerApiComponent() {
  }

  // Entry point: call apiModule, optionally call hardwareModule, then call build.
  public static Builder builder() {
    return new Builder();
  }

  // Both setters reject null at once through checkNotNull, so a module that is never set only
  // surfaces in build.
  public static final class Builder {
    private ApiModule apiModule;

    private HardwareModule hardwareModule;

    private Builder() {
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder hardwareModule(HardwareModule hardwareModule) {
      this.hardwareModule = Preconditions.checkNotNull(hardwareModule);
      return this;
    }

    public ApiComponent build() {
      // Throws IllegalStateException when apiModule was never set; only HardwareModule has a
      // default, and it is created here when none was supplied.
      Preconditions.checkBuilderRequirement(apiModule, ApiModule.class);
      if (hardwareModule == null) {
        this.hardwareModule = new HardwareModule();
      }
      return new ApiComponentImpl(apiModule, hardwareModule);
    }
  }

  private static final class ApiComponentImpl implements ApiComponent {
    private final HardwareModule hardwareModule;

    private final ApiModule apiModule;

    private final ApiComponentImpl apiComponentImpl = this;

    /**
     * Provider fields are assigned once in initialize and read by the factory methods below; the
     * DoubleCheck-wrapped ones hold the component's shared instances.
     */
    private Provider<StatisticRepo> providesStatisticRepoProvider;

    private Provider<Context> providesContext$serviceposdigital_2_2_1_30_releaseProvider;

    private Provider<HardwareService> providesHardwareServiceProvider;

    private Provider<Printer> providesPrinterProvider;

    private Provider<PackageManager> providesPackageManager$serviceposdigital_2_2_1_30_releaseProvider;

    private Provider<Card> providesCardProvider;

    private Provider<Mifare> providesMifareProvider;

    private ApiComponentImpl(ApiModule apiModuleParam, HardwareModule hardwareModuleParam) {
      this.hardwareModule = hardwareModuleParam;
      this.apiModule = apiModuleParam;

      // initialize must run in the constructor, before any inject call reads the provider fields.
      initialize(apiModuleParam, hardwareModuleParam);

    }

    /**
     * Order matters: each provider is created after the ones it is handed. For example, the
     * statistic repo, context and hardware service providers exist before the printer provider
     * takes them, and the package-manager provider comes after the context provider it wraps.
     * Swapping two of these lines would pass null into a factory.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApiModule apiModuleParam,
        final HardwareModule hardwareModuleParam) {
      this.providesStatisticRepoProvider = DoubleCheck.provider(HardwareModule_ProvidesStatisticRepoFactory.create(hardwareModuleParam));
      // Context is not wrapped in DoubleCheck, so every get calls the module's context method
      // again.
      this.providesContext$serviceposdigital_2_2_1_30_releaseProvider = ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory.create(apiModuleParam);
      this.providesHardwareServiceProvider = DoubleCheck.provider(HardwareModule_ProvidesHardwareServiceFactory.create(hardwareModuleParam));
      this.providesPrinterProvider = DoubleCheck.provider(HardwareModule_ProvidesPrinterFactory.create(hardwareModuleParam, providesStatisticRepoProvider, providesContext$serviceposdigital_2_2_1_30_releaseProvider, providesHardwareServiceProvider));
      this.providesPackageManager$serviceposdigital_2_2_1_30_releaseProvider = ApiModule_ProvidesPackageManager$serviceposdigital_2_2_1_30_releaseFactory.create(apiModuleParam, providesContext$serviceposdigital_2_2_1_30_releaseProvider);
      this.providesCardProvider = DoubleCheck.provider(HardwareModule_ProvidesCardFactory.create(hardwareModuleParam, providesStatisticRepoProvider, providesPackageManager$serviceposdigital_2_2_1_30_releaseProvider, providesContext$serviceposdigital_2_2_1_30_releaseProvider, providesHardwareServiceProvider));
      this.providesMifareProvider = DoubleCheck.provider(HardwareModule_ProvidesMifareFactory.create(hardwareModuleParam, providesStatisticRepoProvider, providesPackageManager$serviceposdigital_2_2_1_30_releaseProvider, providesHardwareServiceProvider));
    }

    /**
     * Each public inject delegates to a private method that sets the members and returns the
     * instance; these methods do not use that return value.
     */
    @Override
    public void inject(MainService mainService) {
      injectMainService(mainService);
    }

    @Override
    public void inject(StartServiceReceiver startServiceReceiver) {
      injectStartServiceReceiver(startServiceReceiver);
    }

    @Override
    public void inject(PaymentAppReceiver paymentAppReceiver) {
      injectPaymentAppReceiver(paymentAppReceiver);
    }

    /**
     * Binders are built fresh on each call, but the printer, card and mifare binders wrap the
     * shared memoized instances.
     */
    private PrinterBinder printerBinder() {
      return new PrinterBinder(providesPrinterProvider.get());
    }

    private CardBinder cardBinder() {
      return new CardBinder(providesCardProvider.get());
    }

    private MifareBinder mifareBinder() {
      return new MifareBinder(providesMifareProvider.get());
    }

    /**
     * Led, camera, beeper, info and statistic have no provider field. Each call runs the module's
     * method again through the matching factory's static helper, and only the hardware service
     * passed in is shared.
     */
    private Led led() {
      return HardwareModule_ProvidesLedFactory.providesLed(hardwareModule, providesHardwareServiceProvider.get());
    }

    private LedBinder ledBinder() {
      return new LedBinder(led());
    }

    private Camera camera() {
      return HardwareModule_ProvidesCameraFactory.providesCamera(hardwareModule, providesHardwareServiceProvider.get());
    }

    private CameraBinder cameraBinder() {
      return new CameraBinder(camera());
    }

    private Beeper beeper() {
      return HardwareModule_ProvidesBeeperFactory.providesBeeper(hardwareModule, providesHardwareServiceProvider.get());
    }

    private BeeperBinder beeperBinder() {
      return new BeeperBinder(beeper());
    }

    private Info info() {
      // The Context comes from the context factory's static helper rather than the provider field;
      // both end in the same module call.
      return HardwareModule_ProvidesInfoFactory.providesInfo(hardwareModule, ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory.providesContext$serviceposdigital_2_2_1_30_release(apiModule), providesHardwareServiceProvider.get());
    }

    private InfoBinder infoBinder() {
      return new InfoBinder(info());
    }

    private Statistic statistic() {
      return HardwareModule_ProvidesStatisticFactory.providesStatistic(hardwareModule, providesStatisticRepoProvider.get(), ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory.providesContext$serviceposdigital_2_2_1_30_release(apiModule), providesHardwareServiceProvider.get());
    }

    private StatisticBinder statisticBinder() {
      return new StatisticBinder(statistic());
    }

    /**
     * Fills the eight binder members, each built at injection time; the printer, card and mifare
     * binders share their memoized objects with the rest of the component.
     */
    private MainService injectMainService(MainService instance) {
      MainService_MembersInjector.injectPrinterBinder(instance, printerBinder());
      MainService_MembersInjector.injectCardBinder(instance, cardBinder());
      MainService_MembersInjector.injectMifareBinder(instance, mifareBinder());
      MainService_MembersInjector.injectLedBinder(instance, ledBinder());
      MainService_MembersInjector.injectCameraBinder(instance, cameraBinder());
      MainService_MembersInjector.injectBeeperBinder(instance, beeperBinder());
      MainService_MembersInjector.injectInfoBinder(instance, infoBinder());
      MainService_MembersInjector.injectStatBinder(instance, statisticBinder());
      return instance;
    }

    /**
     * The receiver gets the shared hardware service and a Context from the module.
     */
    private StartServiceReceiver injectStartServiceReceiver(StartServiceReceiver instance) {
      StartServiceReceiver_MembersInjector.injectHardwareService(instance, providesHardwareServiceProvider.get());
      StartServiceReceiver_MembersInjector.injectContext(instance, ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory.providesContext$serviceposdigital_2_2_1_30_release(apiModule));
      return instance;
    }

    private PaymentAppReceiver injectPaymentAppReceiver(PaymentAppReceiver instance) {
      // statistic() builds a new Statistic here, while the repo and hardware service are the
      // memoized ones that are also handed to that Statistic.
      PaymentAppReceiver_MembersInjector.injectStatistic(instance, statistic());
      PaymentAppReceiver_MembersInjector.injectStatRepo(instance, providesStatisticRepoProvider.get());
      PaymentAppReceiver_MembersInjector.injectHardwareService(instance, providesHardwareServiceProvider.get());
      return instance;
    }
  }
}
