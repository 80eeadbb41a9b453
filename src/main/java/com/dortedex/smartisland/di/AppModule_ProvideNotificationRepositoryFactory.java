/*
 * Supplies the INotificationRepository binding by calling the AppModule singleton's provider
 * method, which takes no arguments, so the factory keeps no state of its own.
 */
package com.dortedex.smartisland.di;

import com.dortedex.smartisland.data.INotificationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNotificationRepositoryFactory implements Factory<INotificationRepository> {
  @Override
  public INotificationRepository get() {
    return provideNotificationRepository();
  }

  public static AppModule_ProvideNotificationRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static INotificationRepository provideNotificationRepository() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationRepository());
  }

  /**
   * The JVM initializes this holder on first use, so create() hands out one shared factory that is
   * built only when it is first needed.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideNotificationRepositoryFactory INSTANCE = new AppModule_ProvideNotificationRepositoryFactory();
  }
}
