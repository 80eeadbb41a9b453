/*
 * Supplies SmartIslandApp with its singleton component. The application context is bound through
 * ApplicationContextModule so that @ApplicationContext parameters can be filled.
 */
package com.dortedex.smartisland;

import android.content.Context;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * Builds the singleton component that dagger-compiler generates from SmartIslandApp_HiltComponents.
 * Kotlin is compiled before javac generates it, so only Java can name the generated class.
 */
final class SmartIslandComponents {
  /**
   * No instances; only the static factory is used.
   */
  private SmartIslandComponents() {
  }

  static SmartIslandApp_HiltComponents.SingletonC create(Context applicationContext) {
    return DaggerSmartIslandApp_HiltComponents_SingletonC.builder()
        .applicationContextModule(new ApplicationContextModule(applicationContext))
        .build();
  }
}
