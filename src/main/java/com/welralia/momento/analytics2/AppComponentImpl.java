/*
 * Builds the application's object graph: an AppComponentBuilder collects one AppModule, build()
 * passes it to the private constructor, and initialize() turns each binding into a
 * DoubleCheck-wrapped Provider stored in a field. Module-backed bindings read from that AppModule,
 * while most other bindings receive the shared Application provider as their only dependency.
 * Every getter just calls get() on its field, so an object is created lazily on its first request
 * and the same instance is returned afterwards for the life of this component.
 */
package com.welralia.momento.analytics2;

import android.app.Application;

import com.welralia.momento.repository.MomentoRepository;
import com.welralia.momento.ads.InterstitialAds;
import com.welralia.momento.data.repository.ads.InterstitialAdsFactory;
import com.welralia.momento.analytics.AnalyticsInteractor;
import com.welralia.momento.data.repository.analytics.AnalyticsInteractorFactory;
import com.welralia.momento.billing.SubscriptionManager;
import com.welralia.momento.data.repository.billing.SubscriptionManagerFactory;
import com.welralia.momento.storage.FilterCatalog;
import com.welralia.momento.storage.MomentCache;
import com.welralia.momento.storage.MomentCacheFactory;
import com.welralia.momento.storage.MomentStorage;
import com.welralia.momento.storage.MomentStorageFactory;
import com.welralia.momento.storage.MusicPlayer;
import com.welralia.momento.storage.MusicPlayerFactory;
import com.welralia.momento.storage.Singleton;
import com.welralia.momento.storage.SingletonFactory;
import com.welralia.momento.storage.StickerCatalog;
import com.welralia.momento.storage.StickerCatalogFactory;
import com.welralia.momento.storage.StyleCatalog;
import com.welralia.momento.storage.StyleCatalogFactory;
import com.welralia.momento.util.CoroutineContexts;
import com.welralia.momento.util.CoroutineContextsFactory;
import com.welralia.momento.util.AppUtils;
import com.welralia.momento.util.UtilitiesFactory;
import com.welralia.momento.wrapper.cache.FramesCache;
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  /**
   * Created first in initialize() and handed to nine of the factories below, so all of them build
   * their objects from the same Application instance.
   */
  private Provider<Application> applicationProvider;

  private Provider<CoroutineContexts> coroutineContextsProvider;

  private Provider<FramesCache> framesCacheProvider;

  private Provider<MomentoRepository> repositoryProvider;

  private Provider<MomentStorage> momentStorageProvider;

  private Provider<MomentCache> momentCacheProvider;

  private Provider<AnalyticsInteractor> analyticsInteractorProvider;

  private Provider<AppUtils> appUtilsProvider;

  private Provider<InterstitialAds> interstitialAdsProvider;

  private Provider<SubscriptionManager> subscriptionManagerProvider;

  private Provider<Singleton> singletonProvider;

  private Provider<MusicPlayer> musicPlayerProvider;

  private Provider<StickerCatalog> stickerCatalogProvider;

  private Provider<StyleCatalog> styleCatalogProvider;

  private Provider<FontProvider> fontProviderProvider;

  private Provider<FilterCatalog> filterCatalogProvider;

  /**
   * Reachable only through AppComponentBuilder.build(), which has already checked that a module is
   * set, so builder.module is non-null inside initialize().
   */
  private AppComponentImpl(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Every binding is wrapped so that each instance is created only once.
  private void initialize(final AppComponentBuilder builder) {
    // Must be assigned before the factories that take applicationProvider: create() captures the
    // field's value at that moment, so moving this line below them would hand them null and make
    // their first get() fail.
    this.applicationProvider =
        DoubleCheck.provider(ApplicationModule.create(builder.module));
    // Takes no dependencies; DoubleCheck still limits it to one CoroutineContexts per component.
    this.coroutineContextsProvider =
        DoubleCheck.provider(CoroutineContextsFactory.create());
    // WrapperModule, PreferencesModule and MotionViewsModule call the AppModule method on every
    // get(); the DoubleCheck wrapper is what limits each of them to a single call per component.
    this.framesCacheProvider =
        DoubleCheck.provider(WrapperModule.create(builder.module));
    this.repositoryProvider =
        DoubleCheck.provider(PreferencesModule.create(builder.module));
    this.momentStorageProvider =
        DoubleCheck.provider(MomentStorageFactory.create(applicationProvider));
    this.momentCacheProvider =
        DoubleCheck.provider(MomentCacheFactory.create(applicationProvider));
    this.analyticsInteractorProvider =
        DoubleCheck.provider(AnalyticsInteractorFactory.create(applicationProvider));
    this.appUtilsProvider =
        DoubleCheck.provider(UtilitiesFactory.create(applicationProvider));
    this.interstitialAdsProvider =
        DoubleCheck.provider(InterstitialAdsFactory.create(applicationProvider));
    this.subscriptionManagerProvider =
        DoubleCheck.provider(SubscriptionManagerFactory.create(applicationProvider));
    // SingletonFactory.create() returns one shared factory object, but the cached Singleton
    // belongs to this component, because the caching happens in the DoubleCheck wrapper.
    this.singletonProvider =
        DoubleCheck.provider(SingletonFactory.create());
    this.musicPlayerProvider =
        DoubleCheck.provider(MusicPlayerFactory.create(applicationProvider));
    this.stickerCatalogProvider =
        DoubleCheck.provider(StickerCatalogFactory.create(applicationProvider));
    this.styleCatalogProvider =
        DoubleCheck.provider(StyleCatalogFactory.create(applicationProvider));
    this.fontProviderProvider =
        DoubleCheck.provider(MotionViewsModule.create(builder.module));
    // The constructor reference acts as a Provider whose get() calls new FilterCatalog() with no
    // arguments; DoubleCheck makes that happen once.
    this.filterCatalogProvider =
        DoubleCheck.provider(FilterCatalog::new);
  }

  @Override
  public Application getApplication() {
    // The first call to any getter builds the object, along with any dependency not yet built;
    // later calls return the cached instance.
    return this.applicationProvider.get();
  }

  @Override
  public CoroutineContexts getCoroutineContexts() {
    return this.coroutineContextsProvider.get();
  }

  @Override
  public FramesCache getFramesCache() {
    return this.framesCacheProvider.get();
  }

  @Override
  public MomentoRepository getRepository() {
    return this.repositoryProvider.get();
  }

  @Override
  public MomentStorage getMomentStorage() {
    return this.momentStorageProvider.get();
  }

  @Override
  public MomentCache getMomentCache() {
    return this.momentCacheProvider.get();
  }

  @Override
  public AnalyticsInteractor getAnalytics() {
    return this.analyticsInteractorProvider.get();
  }

  @Override
  public AppUtils getAppUtils() {
    return this.appUtilsProvider.get();
  }

  @Override
  public InterstitialAds getInterstitialAds() {
    return this.interstitialAdsProvider.get();
  }

  @Override
  public SubscriptionManager getSubscriptionManager() {
    return this.subscriptionManagerProvider.get();
  }

  public Singleton getSingleton() {
    return this.singletonProvider.get();
  }

  @Override
  public MusicPlayer getMusicPlayer() {
    return this.musicPlayerProvider.get();
  }

  @Override
  public StickerCatalog getStickers() {
    return this.stickerCatalogProvider.get();
  }

  @Override
  public StyleCatalog getStyles() {
    return this.styleCatalogProvider.get();
  }

  @Override
  public FontProvider getFontProvider() {
    return this.fontProviderProvider.get();
  }

  @Override
  public FilterCatalog filters() {
    return this.filterCatalogProvider.get();
  }

  /**
   * Holds the single AppModule that the module-backed factories share; it is handed to them during
   * initialize().
   */
  public static final class AppComponentBuilder {
    private AppModule module;

    private AppComponentBuilder() {}

    /**
     * Fails with IllegalStateException naming AppModule if setModule() was never called, so a
     * component never exists without a module.
     */
    public AppComponent build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder setModule(AppModule module) {
      // Rejects null at once with a NullPointerException rather than at build time; a second call
      // replaces the earlier module, and returning this allows chained calls.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
