package com.obviza.capacitor.widgetcommunication;

/** Aapt-generated resource IDs. */
public final class R {
  private R() {
  }
}
