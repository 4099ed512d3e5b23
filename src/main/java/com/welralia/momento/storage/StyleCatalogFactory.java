/*
 * Builds StyleCatalog objects from the Application supplied by the stored provider; each get()
 * constructs a new catalog, and create() only captures the provider.
 */
package com.welralia.momento.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StyleCatalogFactory implements Factory<StyleCatalog> {
  private final Provider<Application> applicationProvider;

  public StyleCatalogFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StyleCatalog get() {
    return newInstance(applicationProvider);
  }

  public static StyleCatalogFactory create(Provider<Application> applicationProvider) {
    return new StyleCatalogFactory(applicationProvider);
  }

  /**
   * The provider is read on every call; one shared catalog exists only when this factory is
   * wrapped, as in AppComponentImpl.
   */
  public static StyleCatalog newInstance(Provider<Application> applicationProvider) {
    return new StyleCatalog(applicationProvider.get());
  }
}
