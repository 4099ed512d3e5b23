/*
 * Creates AnalyticsInteractor objects, each constructed with the Application obtained from the
 * provider given to create() or the constructor; no instance is kept, so each get() yields a new
 * one.
 */
package com.welralia.momento.data.repository.analytics;

import android.app.Application;

import com.welralia.momento.analytics.AnalyticsInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsInteractorFactory implements Factory<AnalyticsInteractor> {
  private final Provider<Application> applicationProvider;

  public AnalyticsInteractorFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AnalyticsInteractor get() {
    return newInstance(applicationProvider);
  }

  public static AnalyticsInteractorFactory create(Provider<Application> applicationProvider) {
    return new AnalyticsInteractorFactory(applicationProvider);
  }

  /**
   * Calls applicationProvider.get() once per new interactor; the static form lets a caller build
   * one without a factory object.
   */
  public static AnalyticsInteractor newInstance(Provider<Application> applicationProvider) {
    return new AnalyticsInteractor(applicationProvider.get());
  }
}
