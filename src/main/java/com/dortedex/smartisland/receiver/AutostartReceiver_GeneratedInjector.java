/*
 * Declares the hook a component implements to fill an AutostartReceiver's injected fields.
 */
package com.dortedex.smartisland.receiver;

public interface AutostartReceiver_GeneratedInjector {
  void injectAutostartReceiver(AutostartReceiver autostartReceiver);
}
