/*
 * Lets the activity component, ActivityC, fill a MainActivity's injected members.
 */
package com.lanmedex.miorders;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
