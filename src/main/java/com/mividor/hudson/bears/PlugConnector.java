/*
 * Switches plugs on a network plug controller with one HTTP request per plug to the server's
 * /ctrl.cgi. switchPlugs sets plug i to the i-th state, disableAll turns off plugs 0 through 7,
 * and both go through the boolean switchPlug, which builds the URL in createUrl.
 */
package com.mividor.hudson.bears;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PlugConnector {
  @NotNull
  @NonNls
  private final String server;

  @NotNull
  private final ReadWriteLock lock = new ReentrantReadWriteLock();

  public PlugConnector( @NotNull @NonNls String server ) {
    this.server = server;
  }

  /**
   * A four-element array switches only plugs 0 to 3. An IOException stops the loop, so later plugs
   * keep their previous state.
   */
  public void switchPlugs( @NotNull PlugState[] states ) throws IOException {
    for ( int i = 0; i < states.length; i++ ) {
      switchPlug( i, states[i] );
    }
  }

  public void disableAll() throws IOException {
    for ( int i = 0; i < 8; i++ ) {
      switchPlug( i, PlugState.OFF );
    }
  }

  public void switchPlug( int plugIndex, @NotNull PlugState state ) throws IOException {
    switchPlug( plugIndex, state == PlugState.ON );
  }

  /**
   *
   * @param plugIndex the index of the plug
   * @param enabled whether the plug is switched on
   */
  public void switchPlug( int plugIndex, boolean enabled ) throws IOException {
    // Opening the stream sends the request, and the response is closed unread.
    createUrl( plugIndex, enabled ).openStream().close();
  }

  @NotNull
  private URL createUrl( int plugIndex, boolean enabled ) throws MalformedURLException {
    // On is sent as 0 and off as 1, so switching plug 2 on requests /ctrl.cgi?F2=0.
    int type = enabled ? 0 : 1;
    return new URL( "http", server, "/ctrl.cgi?F" + plugIndex + "=" + type );
  }
}
