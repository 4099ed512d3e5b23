package com.welralia.momento.util;

import dagger.internal.Factory;

public final class CoroutineContextsFactory implements Factory<CoroutineContexts> {
  private static final CoroutineContextsFactory INSTANCE = new CoroutineContextsFactory();

  @Override
  public CoroutineContexts get() {
    return new CoroutineContexts();
  }

  public static CoroutineContextsFactory create() {
    return INSTANCE;
  }
}
