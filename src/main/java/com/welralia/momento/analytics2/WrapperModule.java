/*
 * Factory over AppModule.provideFramesCache(): get() delegates to provideInstance(), which
 * delegates to the proxy that calls the module and checks the result.
 */
package com.welralia.momento.analytics2;

import com.welralia.momento.wrapper.cache.FramesCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FramesCache binding from AppModule.provideFramesCache(); no caching happens here.
 */
public final class WrapperModule implements Factory<FramesCache> {
  private final AppModule module;

  public WrapperModule(AppModule module) {
    this.module = module;
  }

  @Override
  public FramesCache get() {
    return provideInstance(module);
  }

  public static FramesCache provideInstance(AppModule module) {
    return proxyProvideFramesCache(module);
  }

  public static WrapperModule create(AppModule module) {
    return new WrapperModule(module);
  }

  /**
   * A null FramesCache throws NullPointerException with this message rather than being returned.
   */
  public static FramesCache proxyProvideFramesCache(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideFramesCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
