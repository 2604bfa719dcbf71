package com.mividor.hudson.bears;

import org.jetbrains.annotations.NotNull;

/**
 * Enumerates the states of a plug
 */
public enum PlugState {
  ON,
  OFF;

  @NotNull
  public static PlugState get( boolean state ) {
    return state ? ON : OFF;
  }
}
