/*
 * Declares the hook a component implements to fill the injected fields of a
 * SmartIslandNotificationListenerService.
 */
package com.dortedex.smartisland.service;

public interface SmartIslandNotificationListenerService_GeneratedInjector {
  void injectSmartIslandNotificationListenerService(
      SmartIslandNotificationListenerService smartIslandNotificationListenerService);
}
