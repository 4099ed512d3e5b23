/*
 * Creates SubscriptionManager objects from the Application held by its provider; the factory keeps
 * only the provider, so each get() returns a freshly constructed manager.
 */
package com.welralia.momento.data.repository.billing;

import android.app.Application;

import com.welralia.momento.billing.SubscriptionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionManagerFactory implements Factory<SubscriptionManager> {
  private final Provider<Application> applicationProvider;

  public SubscriptionManagerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SubscriptionManager get() {
    return newInstance(applicationProvider);
  }

  public static SubscriptionManagerFactory create(Provider<Application> applicationProvider) {
    return new SubscriptionManagerFactory(applicationProvider);
  }

  /**
   * The Application is looked up at call time; wrapping this factory in DoubleCheck, as
   * AppComponentImpl does, is what yields a single manager.
   */
  public static SubscriptionManager newInstance(Provider<Application> applicationProvider) {
    return new SubscriptionManager(applicationProvider.get());
  }
}
