/*
 * Supplies the INotificationHistoryRepository binding by delegating to the AppModule singleton's
 * provider method. Each get() call takes a fresh Context from the stored Provider and passes it
 * in. The module method decides which implementation comes back, and this class only wires the
 * Context in and checks the result.
 */
package com.dortedex.smartisland.di;

import android.content.Context;

import com.dortedex.smartisland.data.INotificationHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideNotificationHistoryRepositoryFactory implements Factory<INotificationHistoryRepository> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideNotificationHistoryRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public INotificationHistoryRepository get() {
    return provideNotificationHistoryRepository(contextProvider.get());
  }

  public static AppModule_ProvideNotificationHistoryRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideNotificationHistoryRepositoryFactory(contextProvider);
  }

  public static INotificationHistoryRepository provideNotificationHistoryRepository(Context context) {
    // A null from the module method fails here with an exception instead of reaching an injected
    // field.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationHistoryRepository(context));
  }
}
