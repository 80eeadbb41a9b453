/*
 * Fills a MainActivity's two repository fields from Dagger providers. create stores both providers
 * in a new injector. injectMembers asks each provider for a value at call time, settings first and
 * then notifications, and passes each value to a static setter that writes straight into the
 * activity's field. Because the setters assign the fields directly, those fields must be
 * non-private and reachable from this package.
 */
package com.dortedex.smartisland;

import com.dortedex.smartisland.data.INotificationRepository;
import com.dortedex.smartisland.data.SmartIslandSettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Not resolved until injectMembers runs, so each call asks this provider again; whether the
  // activity gets a shared instance depends on how the binding is scoped.
  private final Provider<SmartIslandSettingsRepository> settingsRepositoryProvider;

  private final Provider<INotificationRepository> notificationRepositoryProvider;

  private MainActivity_MembersInjector(
      Provider<SmartIslandSettingsRepository> settingsRepositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  // Settings is fetched and assigned before notifications; neither value is null-checked here, so
  // a null from a provider lands in the field as is.
  @Override
  public void injectMembers(MainActivity instance) {
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<SmartIslandSettingsRepository> settingsRepositoryProvider,
      Provider<INotificationRepository> notificationRepositoryProvider) {
    return new MainActivity_MembersInjector(settingsRepositoryProvider, notificationRepositoryProvider);
  }

  // Static, so a component can set the field without creating an injector instance first.
  public static void injectSettingsRepository(MainActivity instance,
      SmartIslandSettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectNotificationRepository(MainActivity instance,
      INotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }
}
