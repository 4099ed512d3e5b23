/*
 * Factory that reads the FontProvider from the AppModule it was created with; get(),
 * provideInstance() and the proxy method all end in the same call to provideFontProvider().
 */
package com.welralia.momento.analytics2;

import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FontProvider binding from AppModule.provideFontProvider(); each get() calls
 * that method again.
 */
public final class MotionViewsModule implements Factory<FontProvider> {
  private final AppModule module;

  public MotionViewsModule(AppModule module) {
    this.module = module;
  }

  @Override
  public FontProvider get() {
    return provideInstance(module);
  }

  public static FontProvider provideInstance(AppModule module) {
    return proxyProvideFontProvider(module);
  }

  public static MotionViewsModule create(AppModule module) {
    return new MotionViewsModule(module);
  }

  /**
   * A null result throws NullPointerException with the given message, so no FontProvider consumer
   * receives null.
   */
  public static FontProvider proxyProvideFontProvider(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideFontProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
