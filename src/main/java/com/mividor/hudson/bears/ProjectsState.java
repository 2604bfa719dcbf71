package com.mividor.hudson.bears;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the status of a set of projects.
 */
public class ProjectsState {

  /**
   * All states that are available
   */
  @NotNull
  private final Set<ProjectState> statesSet = EnumSet.noneOf( ProjectState.class );

  /**
   * Returns true if this ProjectState has a project which is currently building
   *
   * @return true if there is a project that is currently building
   */
  public boolean hasBuildingProject() {
    return statesSet.contains( ProjectState.BUILDING );
  }

  /**
   * A new instance answers false to every query until enable is called.
   */
  public boolean hasStableProject() {
    return statesSet.contains( ProjectState.STABLE );
  }

  public boolean hasInstableProject() {
    return statesSet.contains( ProjectState.INSTABLE );
  }

  public boolean hasFailedProject() {
    return statesSet.contains( ProjectState.FAILED );
  }

  /**
   * Adding a state twice has no effect; only presence is kept, not how many projects share it.
   */
  public void enable( @NotNull ProjectState state ) {
    statesSet.add( state );
  }

  @Override public String toString() {
    return "ProjectsState{" +
      "statesSet=" + statesSet +
      '}';
  }
}
