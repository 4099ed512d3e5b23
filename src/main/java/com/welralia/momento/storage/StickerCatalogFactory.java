/*
 * Builds StickerCatalog objects from the Application supplied by the stored provider; each get()
 * constructs a new catalog, and create() only captures the provider.
 */
package com.welralia.momento.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StickerCatalogFactory implements Factory<StickerCatalog> {
  private final Provider<Application> applicationProvider;

  public StickerCatalogFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StickerCatalog get() {
    return newInstance(applicationProvider);
  }

  public static StickerCatalogFactory create(Provider<Application> applicationProvider) {
    return new StickerCatalogFactory(applicationProvider);
  }

  /**
   * The provider is read on every call, so the catalog receives whatever Application that provider
   * returns at that moment.
   */
  public static StickerCatalog newInstance(Provider<Application> applicationProvider) {
    return new StickerCatalog(applicationProvider.get());
  }
}
