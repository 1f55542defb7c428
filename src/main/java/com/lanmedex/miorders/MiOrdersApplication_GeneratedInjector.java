/*
 * Lets the singleton component, SingletonC, fill the application's injected members.
 */
package com.lanmedex.miorders;

public interface MiOrdersApplication_GeneratedInjector {
  void injectMiOrdersApplication(MiOrdersApplication miOrdersApplication);
}
