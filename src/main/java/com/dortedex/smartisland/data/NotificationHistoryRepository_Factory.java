/*
 * Builds NotificationHistoryRepository objects for Dagger from a Context supplier. Each get() call
 * pulls a Context from the stored Provider and passes it to newInstance, which calls the
 * repository constructor directly.
 */
package com.dortedex.smartisland.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationHistoryRepository_Factory implements Factory<NotificationHistoryRepository> {
  private final Provider<Context> contextProvider;

  private NotificationHistoryRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationHistoryRepository get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationHistoryRepository_Factory create(Provider<Context> contextProvider) {
    return new NotificationHistoryRepository_Factory(contextProvider);
  }

  /**
   * Lets a caller that already holds a Context build the repository without going through a
   * Provider.
   */
  public static NotificationHistoryRepository newInstance(Context context) {
    return new NotificationHistoryRepository(context);
  }
}
