package com.mividor.hudson.bears;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Polls the Hudson critical view once a minute and shows the result on four plugs until shutdown.
 */
public class BearUpdater {
  @NonNls
  @NotNull
  private final StatusUrls statusUrls;
  @NotNull
  private final PlugConnector plugConnector;

  private volatile boolean shuttingDown;

  public static void main( @NotNull String[] args ) throws Exception {
    // Arguments beyond the first two are ignored, and both are trimmed before use.
    if ( args.length < 2 ) {
      throw new IllegalArgumentException( "Need two parameters: <URL to Hudson> <Host/IP of plug connector>" );
    }

    @NonNls String hudsonUrl = args[0].trim();
    @NonNls String hostPlugConnector = args[1].trim();

    new BearUpdater( hudsonUrl, hostPlugConnector ).run();
  }

  public BearUpdater( @NotNull @NonNls String hudsonUrl, @NonNls @NotNull String hostPlugConnector ) throws MalformedURLException {
    this.statusUrls = new StatusUrls( hudsonUrl );
    this.plugConnector = new PlugConnector( hostPlugConnector );
    
    //todo: use logging
    System.out.println( "Starting Bear Updater..." );
    System.out.println( "\tConnecting to Hudson @ <" + hudsonUrl + ">" );
    System.out.println( "\tConnecting to Plug Connector @ <" + hostPlugConnector + ">" );
  }

  private void run() throws IOException {
    //disable all plugs on shutdown
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
      @Override
      public void run() {
        // Set before the plugs are disabled, and under the lock that the loop holds while switching,
        // so that a poll finishing its fetch afterwards returns instead of switching plugs back on.
        synchronized ( BearUpdater.this ) {
          shuttingDown = true;
        }

        System.out.println( "Disabling all" );
        try {
          plugConnector.disableAll();
        } catch ( IOException e ) {
          e.printStackTrace();
        }
      }
    } ) );
    
    while ( !Thread.currentThread().isInterrupted() ) {
      ProjectsState projectsState = parseProjectsState();

      // Checked after the slow fetch and right before switching, so a shutdown during the request
      // leaves the plugs off; a shutdown during the switching waits for it under the lock.
      synchronized ( this ) {
        if ( shuttingDown ) {
          return;
        }

        switchBears( projectsState );
      }

      try {
        Thread.sleep( 60000 );
      } catch ( InterruptedException ignore ) {
      }
    }
  }

  private void switchBears( @NotNull ProjectsState criticalState ) throws IOException {
    // Plug 0 shows a running build and plugs 1 to 3 show stable, unstable and failed; any plug not
    // set below is switched off.
    PlugState[] plugStates = new PlugState[]{PlugState.OFF, PlugState.OFF, PlugState.OFF, PlugState.OFF};

    // The building plug is independent of the result plugs, so two plugs can be on at once.
    if ( criticalState.hasBuildingProject() ) {
      plugStates[0] = PlugState.ON;
    }

    //the most critical Bear is switched on only
    if ( criticalState.hasFailedProject() ) {
      plugStates[3] = PlugState.ON;
    } else if ( criticalState.hasInstableProject() ) {
      plugStates[2] = PlugState.ON;
    } else if ( criticalState.hasStableProject() ) {
      plugStates[1] = PlugState.ON;
    }

    plugConnector.switchPlugs( plugStates );
  }

  @NotNull
  private ProjectsState parseProjectsState() throws IOException {
    // An IOException here is not caught in the loop and ends run.
    String statusXml;
    try ( InputStream in = statusUrls.getCritical().openStream() ) {
      statusXml = IOUtils.toString( in );
    }

    ProjectsState projectsState = new ProjectsState();

    //todo: use a cool regex
    for ( ProjectState state : ProjectState.values() ) {
      // Only the end of the colour is matched, so "anime</color>" matches any colour ending in
      // anime, while "blue</color>" does not match "blue_anime</color>".
      if ( statusXml.contains( state.getHudsonColor() + "</color>" ) ) {
        projectsState.enable( state );
      }
    }

    return projectsState;
  }
}
