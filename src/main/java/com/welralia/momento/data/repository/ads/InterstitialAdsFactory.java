/*
 * Builds InterstitialAds objects from an Application that it pulls from the supplied provider;
 * every get() constructs a new instance, so sharing one depends on the caller's caching.
 */
package com.welralia.momento.data.repository.ads;

import android.app.Application;

import com.welralia.momento.ads.InterstitialAds;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InterstitialAdsFactory implements Factory<InterstitialAds> {
  private final Provider<Application> applicationProvider;

  public InterstitialAdsFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public InterstitialAds get() {
    return newInstance(applicationProvider);
  }

  public static InterstitialAdsFactory create(Provider<Application> applicationProvider) {
    return new InterstitialAdsFactory(applicationProvider);
  }

  /**
   * The provider is queried here, on each call, and not in create(); a DoubleCheck-wrapped
   * provider returns the same Application every time.
   */
  public static InterstitialAds newInstance(Provider<Application> applicationProvider) {
    return new InterstitialAds(applicationProvider.get());
  }
}
