/*
 * Produces MomentStorage objects, each built from the Application returned by the provider at the
 * moment of the call; create() only stores the provider.
 */
package com.welralia.momento.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MomentStorageFactory implements Factory<MomentStorage> {
  private final Provider<Application> applicationProvider;

  public MomentStorageFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MomentStorage get() {
    return newInstance(applicationProvider);
  }

  public static MomentStorageFactory create(Provider<Application> applicationProvider) {
    return new MomentStorageFactory(applicationProvider);
  }

  /**
   * Each call constructs a new MomentStorage; a single shared instance comes only from wrapping
   * this factory, as AppComponentImpl does.
   */
  public static MomentStorage newInstance(Provider<Application> applicationProvider) {
    return new MomentStorage(applicationProvider.get());
  }
}
