package com.fensabex.oncore;

import com.fensabex.core.app.OCDiscover;
import com.fensabex.core.app.OnCoreApplicationRemote;
import com.fensabex.core.lib.Logging;

import java.util.concurrent.CountDownLatch;

/**
 * Starts the daemon: the application with the project file given as first argument (or the one
 * its preferences name, or a new one), its remote servers and the discovery responder. It runs
 * until the application exits, for example on the OCP command quit.
 */
public class OnCoreDaemon {

  /**
   * System properties for the multicast group and port that discovery answers on; without them
   * OCDiscover's own defaults apply.
   */
  public static final String PROPERTY_DISCOVER_GROUP = "oncore.discover.group";
  public static final String PROPERTY_DISCOVER_PORT = "oncore.discover.port";

  public static void main(String[] args) throws Exception {
    // Opened only by exit() below, so main blocks until the application has shut down.
    CountDownLatch exited = new CountDownLatch(1);
    // exit() is overridden so that the latch opens after the application's own exit has run.
    OnCoreApplicationRemote onCore = new OnCoreApplicationRemote() {
      @Override
      public void exit() {
        super.exit();
        exited.countDown();
      }
    };
    onCore.init();
    // A project that fails to load is only logged; the servers and discovery still start.
    if (args.length > 0 && !onCore.loadReturnBoolean(args[0])) {
      Logging.error("could not open project: " + args[0]);
    }
    onCore.startRemoteAccess();

    // Integer.getInteger falls back to MCPORT when the property is missing or not a number.
    OCDiscover discover = new OCDiscover(onCore,
        Integer.getInteger(PROPERTY_DISCOVER_PORT, OCDiscover.MCPORT),
        System.getProperty(PROPERTY_DISCOVER_GROUP, OCDiscover.MCGROUP));
    Thread discoverThread = new Thread(discover, "OCDiscover");
    // Discovery never keeps the JVM alive on its own.
    discoverThread.setDaemon(true);
    discoverThread.start();

    exited.await();
    // Ends the JVM with status 0 whatever threads the servers still run.
    System.exit(0);
  }
}
