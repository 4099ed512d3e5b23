package com.welralia.momento.util;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilitiesFactory implements Factory<AppUtils> {
  private final Provider<Application> applicationProvider;

  public UtilitiesFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppUtils get() {
    return new AppUtils(applicationProvider.get());
  }

  public static UtilitiesFactory create(Provider<Application> applicationProvider) {
    return new UtilitiesFactory(applicationProvider);
  }
}
