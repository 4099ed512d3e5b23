/*
 * Factory that constructs a new MomentCache around the Application taken from its provider each
 * time get() or newInstance() runs.
 */
package com.welralia.momento.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MomentCacheFactory implements Factory<MomentCache> {
  private final Provider<Application> applicationProvider;

  public MomentCacheFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MomentCache get() {
    return newInstance(applicationProvider);
  }

  public static MomentCacheFactory create(Provider<Application> applicationProvider) {
    return new MomentCacheFactory(applicationProvider);
  }

  /**
   * No instance is kept here; AppComponentImpl's DoubleCheck wrapper is what makes the cache one
   * shared object.
   */
  public static MomentCache newInstance(Provider<Application> applicationProvider) {
    return new MomentCache(applicationProvider.get());
  }
}
