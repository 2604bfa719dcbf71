package com.mividor.hudson.bears;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Contains the URLs that represent the status of the builds
 */
public class StatusUrls {

  /**
   * Points to all Hudson data
   */
  @NotNull
  @NonNls
  public static final String SUFFIX = "/api/xml";

  /**
   * The space is already percent-encoded because java.net.URL does not encode the path.
   */
  @NotNull
  @NonNls
  public static final String CRITICAL_PROJECTS = "view/Critical%20Projects";

  @NotNull
  @NonNls
  public final String server;

  @NotNull
  private final URL all;

  @NotNull
  private final URL critical;

  public StatusUrls( @NotNull @NonNls String server ) throws MalformedURLException {
    if ( server.endsWith( "/" ) ) {
      this.server = server;
    }
    else {
      this.server = server + "/";
    }
    // Both URLs are built here, so a malformed server fails in the constructor rather than on the
    // first poll.
    this.all = new URL( this.server + SUFFIX );
    this.critical = new URL( this.server + CRITICAL_PROJECTS + SUFFIX );
  }

  /**
   * Returns the url that represents the status of all critical projects
   *
   * @return the url of the critical projects
   */
  @NotNull
  public URL getCritical() {
    return critical;
  }

  /**
   * Returns the url that represents the status of all projects
   *
   * @return the url of all projects
   */
  @NotNull
  public URL getAll() {
    return all;
  }
}
