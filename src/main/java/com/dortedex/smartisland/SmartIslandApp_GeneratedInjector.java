/*
 * Injection method for SmartIslandApp, implemented by SingletonC in SmartIslandApp_HiltComponents.
 */
package com.dortedex.smartisland;

public interface SmartIslandApp_GeneratedInjector {
  void injectSmartIslandApp(SmartIslandApp smartIslandApp);
}
