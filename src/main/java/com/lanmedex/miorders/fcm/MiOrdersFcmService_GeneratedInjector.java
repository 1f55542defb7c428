/*
 * Declares the entry point through which a component injects dependencies into a
 * MiOrdersFcmService instance.
 */
package com.lanmedex.miorders.fcm;

public interface MiOrdersFcmService_GeneratedInjector {
  void injectMiOrdersFcmService(MiOrdersFcmService miOrdersFcmService);
}
