/*
 * Injection method that the ActivityC component below implements for MainActivity.
 */
package com.dortedex.smartisland;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
