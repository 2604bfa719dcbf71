/*
 * Stand-in for the plug connector, a networked power strip, for trying BearUpdater on a machine
 * without one. It listens on port 80, takes GET /ctrl.cgi?F<plug>=<value>, where 0 switches that
 * plug on and 1 off, keeps the states of plugs 0 to 7 and prints all eight after each request.
 *
 * Start (port 80 needs root): java stubs/PlugConnectorStub.java
 */

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public class PlugConnectorStub {
  private static final Pattern SWITCH = Pattern.compile( "F([0-7])=([01])" );
  private static final boolean[] plugs = new boolean[8];

  public static void main( String[] args ) throws IOException {
    HttpServer server = HttpServer.create( new InetSocketAddress( 80 ), 0 );
    server.createContext( "/ctrl.cgi", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      Matcher matcher = SWITCH.matcher( query == null ? "" : query );
      int status = 400;
      if ( matcher.matches() ) {
        status = 200;
        synchronized ( plugs ) {
          plugs[Integer.parseInt( matcher.group( 1 ) )] = matcher.group( 2 ).equals( "0" );
          StringBuilder states = new StringBuilder( "plugs:" );
          for ( int i = 0; i < plugs.length; i++ ) {
            states.append( ' ' ).append( i ).append( '=' ).append( plugs[i] ? "ON" : "off" );
          }
          System.out.println( states );
        }
      }
      exchange.sendResponseHeaders( status, -1 );
      exchange.close();
    } );
    server.start();
    System.out.println( "Plug connector stand-in on port 80" );
  }
}
