/*
 * Stateless factory: create() always returns the shared INSTANCE, while each get() or
 * newInstance() constructs a new Singleton.
 */
package com.welralia.momento.storage;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<Singleton> {
  private static final SingletonFactory INSTANCE = new SingletonFactory();

  @Override
  public Singleton get() {
    return newInstance();
  }

  public static SingletonFactory create() {
    return INSTANCE;
  }

  public static Singleton newInstance() {
    return new Singleton();
  }
}
