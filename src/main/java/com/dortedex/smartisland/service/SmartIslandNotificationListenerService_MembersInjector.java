/*
 * Fills the three injected fields of SmartIslandNotificationListenerService: the settings
 * repository, the notification repository and the history repository. injectMembers asks each
 * stored Provider for a value in that order and passes it to the matching static setter, which
 * writes the field. Nothing checks whether a field is already set, so a second injectMembers call
 * replaces all three values.
 */
package com.dortedex.smartisland.service;

import com.dortedex.smartisland.data.INotificationHistoryRepository;
import com.dortedex.smartisland.data.INotificationRepository;
import com.dortedex.smartisland.data.SmartIslandSettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SmartIslandNotificationListenerService_MembersInjector implements MembersInjector<SmartIslandNotificationListenerService> {
  private final Provider<SmartIslandSettingsRepository> repositoryProvider;

  private final Provider<INotificationRepository> notificationRepositoryProvider;

  private final Provider<INotificationHistoryRepository> historyRepositoryProvider;

  private SmartIslandNotificationListenerService_MembersInjector(
      Provider<SmartIslandSettingsRepository> repositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider,
      Provider<INotificationHistoryRepository> historyRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public void injectMembers(SmartIslandNotificationListenerService instance) {
    // The providers are asked anew on every call. Whether the service gets a shared or a fresh
    // repository depends on how each binding is scoped, not on this class.
    injectRepository(instance, repositoryProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
    injectHistoryRepository(instance, historyRepositoryProvider.get());
  }

  public static MembersInjector<SmartIslandNotificationListenerService> create(
      Provider<SmartIslandSettingsRepository> repositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider,
      Provider<INotificationHistoryRepository> historyRepositoryProvider) {
    return new SmartIslandNotificationListenerService_MembersInjector(repositoryProvider, notificationRepositoryProvider, historyRepositoryProvider);
  }

  /**
   * The static setters assign fields directly, so repository, notificationRepository and
   * historyRepository must stay non-private for this package to reach them.
   */
  public static void injectRepository(SmartIslandNotificationListenerService instance,
      SmartIslandSettingsRepository repository) {
    instance.repository = repository;
  }

  public static void injectNotificationRepository(SmartIslandNotificationListenerService instance,
      INotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }

  public static void injectHistoryRepository(SmartIslandNotificationListenerService instance,
      INotificationHistoryRepository historyRepository) {
    instance.historyRepository = historyRepository;
  }
}
