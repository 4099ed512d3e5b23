/*
 * Creates a MusicPlayer from the provider's Application on every get(); create() and the
 * constructor only capture the provider.
 */
package com.welralia.momento.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicPlayerFactory implements Factory<MusicPlayer> {
  private final Provider<Application> applicationProvider;

  public MusicPlayerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MusicPlayer get() {
    return newInstance(applicationProvider);
  }

  public static MusicPlayerFactory create(Provider<Application> applicationProvider) {
    return new MusicPlayerFactory(applicationProvider);
  }

  /**
   * Calling newInstance() directly bypasses any DoubleCheck caching and yields a separate player.
   */
  public static MusicPlayer newInstance(Provider<Application> applicationProvider) {
    return new MusicPlayer(applicationProvider.get());
  }
}
