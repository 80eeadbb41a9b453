package com.dortedex.smartisland.service;

/**
 * The component implements this so it can fill a SmartIslandOverlayService's fields.
 */
public interface SmartIslandOverlayService_GeneratedInjector {
  void injectSmartIslandOverlayService(SmartIslandOverlayService smartIslandOverlayService);
}
