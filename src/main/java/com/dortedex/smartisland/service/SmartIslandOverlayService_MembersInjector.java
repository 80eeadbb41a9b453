/*
 * Fills the two injected fields of SmartIslandOverlayService, the settings repository and the
 * notification repository. injectMembers draws one value from each stored Provider, settings
 * first, and hands each value to a static setter that assigns the field.
 */
package com.dortedex.smartisland.service;

import com.dortedex.smartisland.data.INotificationRepository;
import com.dortedex.smartisland.data.SmartIslandSettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SmartIslandOverlayService_MembersInjector implements MembersInjector<SmartIslandOverlayService> {
  private final Provider<SmartIslandSettingsRepository> repositoryProvider;

  private final Provider<INotificationRepository> notificationRepositoryProvider;

  private SmartIslandOverlayService_MembersInjector(
      Provider<SmartIslandSettingsRepository> repositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public void injectMembers(SmartIslandOverlayService instance) {
    // The providers are asked on every injection. Whether this service shares its
    // INotificationRepository with the listener service depends on the binding's scope, which this
    // class does not set.
    injectRepository(instance, repositoryProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
  }

  public static MembersInjector<SmartIslandOverlayService> create(
      Provider<SmartIslandSettingsRepository> repositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider) {
    return new SmartIslandOverlayService_MembersInjector(repositoryProvider, notificationRepositoryProvider);
  }

  /**
   * These direct field writes need repository and notificationRepository to stay non-private.
   */
  public static void injectRepository(SmartIslandOverlayService instance,
      SmartIslandSettingsRepository repository) {
    instance.repository = repository;
  }

  public static void injectNotificationRepository(SmartIslandOverlayService instance,
      INotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }
}
