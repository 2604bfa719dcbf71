/*
 * Stand-in for a Hudson CI server, for trying BearUpdater on a machine without one. It serves only
 * the Critical Projects view, at /view/Critical%20Projects/api/xml, from a file that is read anew
 * at each request, so editing the file changes what the next poll sees.
 *
 * Start: java stubs/HudsonStub.java <port> <view file>
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class HudsonStub {
  public static void main( String[] args ) throws IOException {
    int port = Integer.parseInt( args[0] );
    Path view = Path.of( args[1] );
    HttpServer server = HttpServer.create( new InetSocketAddress( port ), 0 );
    server.createContext( "/view/Critical Projects/api/xml", exchange -> {
      byte[] body = Files.readAllBytes( view );
      exchange.getResponseHeaders().set( "Content-Type", "application/xml" );
      exchange.sendResponseHeaders( 200, body.length );
      try ( OutputStream out = exchange.getResponseBody() ) {
        out.write( body );
      }
    } );
    server.start();
    System.out.println( "Hudson stand-in on port " + port + ", serving " + view );
  }
}
