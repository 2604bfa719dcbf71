/*
 * Tests BearUpdater and PlugConnector against an HTTP fake on localhost port 80 that serves a
 * Hudson view and records plug switch queries. The fake is started once for the class, and each
 * test rewrites the shared view XML and clears the shared request queue before acting. firstPoll
 * runs main on its own thread and collects the plug queries it sends. Each test then compares
 * those queries, in the order they were sent, with the expected on and off states.
 */
package com.mividor.hudson.bears;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Runs BearUpdater against one fake on port 80 of localhost that serves the Critical Projects view
 * and records the plug requests. Plugs are sent as F&lt;n&gt;=0 for on and F&lt;n&gt;=1 for off.
 */
public class BearUpdaterTest {
  @NotNull
  private static final BlockingQueue<String> plugRequests = new LinkedBlockingQueue<>();
  @NonNls
  @NotNull
  private static volatile String viewXml = "";
  private static HttpServer server;

  @BeforeClass
  public static void startFake() throws IOException {
    // Backlog 0 asks for the system default.
    server = HttpServer.create( new InetSocketAddress( "localhost", 80 ), 0 );
    server.createContext( "/view/Critical Projects/api/xml", exchange -> answer( exchange, viewXml ) );
    server.createContext( "/ctrl.cgi", exchange -> {
      plugRequests.add( exchange.getRequestURI().getQuery() );
      answer( exchange, "ok" );
    } );
    server.start();
  }

  @AfterClass
  public static void stopFake() {
    server.stop( 0 );
  }

  private static void answer( @NotNull HttpExchange exchange, @NotNull String body ) throws IOException {
    byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
    // When the body is empty, a length of 0 makes HttpServer use chunked encoding, which still
    // sends no bytes.
    exchange.sendResponseHeaders( 200, bytes.length );
    try ( OutputStream out = exchange.getResponseBody() ) {
      out.write( bytes );
    }
  }

  /**
   * Starts main on a view with jobs of the given colours and returns the plug requests of its first poll.
   */
  @NotNull
  private static List<String> firstPoll( @NonNls @NotNull String... colors ) throws InterruptedException {
    StringBuilder xml = new StringBuilder( "<listView><name>Critical Projects</name>" );
    for ( String color : colors ) {
      xml.append( "<job><name>job</name><color>" ).append( color ).append( "</color></job>" );
    }
    viewXml = xml.append( "</listView>" ).toString();
    plugRequests.clear();

    // main runs on its own thread so the test can read requests while main is running.
    Thread updater = new Thread( () -> {
      try {
        BearUpdater.main( new String[]{"http://localhost", " localhost "} );
      } catch ( Exception e ) {
        throw new RuntimeException( e );
      }
    } );
    // As a daemon, the thread does not keep the JVM alive after the tests end.
    updater.setDaemon( true );
    updater.start();

    List<String> requests = new ArrayList<>();
    // At most four queries are read, one per plug F0 to F3. Each wait lasts 10 seconds, and a
    // timeout ends the loop early with a shorter list.
    for ( int i = 0; i < 4; i++ ) {
      String request = plugRequests.poll( 10, TimeUnit.SECONDS );
      if ( request == null ) {
        break;
      }
      requests.add( request );
    }
    return requests;
  }

  @Test
  public void pollSwitchesBuildingAndMostCriticalPlug() throws Exception {
    // With red and blue_anime, F0 and F3 are sent as 0 (on), and F1 and F2 as 1 (off).
    assertEquals( Arrays.asList( "F0=0", "F1=1", "F2=1", "F3=0" ), firstPoll( "red", "blue_anime" ) );
  }

  @Test( expected = IllegalArgumentException.class )
  public void mainNeedsTwoArguments() throws Exception {
    BearUpdater.main( new String[]{"http://localhost"} );
  }

  @Test
  public void disableAllSwitchesPlugsZeroToSevenOff() throws Exception {
    // The queue may still hold queries left over from earlier polls.
    plugRequests.clear();
    new PlugConnector( "localhost" ).disableAll();
    // The assertion assumes all eight queries were recorded by the time disableAll returned.
    assertEquals( Arrays.asList( "F0=1", "F1=1", "F2=1", "F3=1", "F4=1", "F5=1", "F6=1", "F7=1" ),
                  new ArrayList<>( plugRequests ) );
  }

  @Test
  public void colourRules() throws Exception {
    assertEquals( "yellow with blue lights the unstable plug alone",
                  Arrays.asList( "F0=1", "F1=1", "F2=0", "F3=1" ), firstPoll( "yellow", "blue" ) );
    assertEquals( "blue_anime alone is building, not stable",
                  Arrays.asList( "F0=0", "F1=1", "F2=1", "F3=1" ), firstPoll( "blue_anime" ) );
    assertEquals( "no matching colour leaves all four off",
                  Arrays.asList( "F0=1", "F1=1", "F2=1", "F3=1" ), firstPoll( "grey", "disabled" ) );
  }
}
