package com.mividor.hudson.bears;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Enumerates the states of projects.
 * The values are ordered by their criticality
 */
public enum ProjectState {
  /**
   * Each colour is searched in the status XML followed by "</color>", so changing a value changes
   * which projects count for that state.
   */
  FAILED( "red" ),
  INSTABLE( "yellow" ),
  BUILDING( "anime" ),
  STABLE( "blue" );
  @NotNull
  private final String hudsonColor;

  ProjectState( @NotNull @NonNls String hudsonColor ) {
    this.hudsonColor = hudsonColor;
  }

  @NotNull
  @NonNls
  public String getHudsonColor() {
    return hudsonColor;
  }
}
