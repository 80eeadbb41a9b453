/*
 * Fills an AutostartReceiver's settingsRepository field. On each call, injectMembers takes one
 * value from the stored Provider and passes it to the static setter, which writes the field.
 */
package com.dortedex.smartisland.receiver;

import com.dortedex.smartisland.data.SmartIslandSettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AutostartReceiver_MembersInjector implements MembersInjector<AutostartReceiver> {
  private final Provider<SmartIslandSettingsRepository> settingsRepositoryProvider;

  private AutostartReceiver_MembersInjector(
      Provider<SmartIslandSettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public void injectMembers(AutostartReceiver instance) {
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static MembersInjector<AutostartReceiver> create(
      Provider<SmartIslandSettingsRepository> settingsRepositoryProvider) {
    return new AutostartReceiver_MembersInjector(settingsRepositoryProvider);
  }

  /**
   * Writes the field directly, so settingsRepository must stay non-private for this package to
   * reach it. Callers can also use this setter on its own with a value they already hold.
   */
  public static void injectSettingsRepository(AutostartReceiver instance,
      SmartIslandSettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
