/*
 * Watches one directory on a background thread and forwards create, modify and delete events to
 * the registered listeners. `start` runs this Runnable on a new thread, and `run` registers only
 * the event kinds chosen in the flags. `stop` clears `threadRun` and interrupts the thread, which
 * ends the blocking wait, then joins it.
 */
package com.fensabex.core.lib;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DirectoryWatcher implements Runnable {
  
  /**
   * flags as combined integer
   */
  public static int CREATE = 1;
  /**
   * Flags combine with OR; for example CREATE|DELETE = 5 registers create and delete events but
   * not modify.
   */
  public static int MODIFY = 2;
  public static int DELETE = 4;
  
  private final Path path;
  private final int flags;
  /**
   * Listeners are called from the watcher thread while add and remove run on the caller's thread,
   * so the list is copied on each change.
   */
  private final CopyOnWriteArrayList<DirectoryWatcherListener> listeners = new CopyOnWriteArrayList<DirectoryWatcherListener>();
  private Thread dirWatcherThread;
  /**
   * Volatile because `stop` writes it on the caller's thread while `run` reads it on the watcher
   * thread.
   */
  private volatile boolean threadRun;
  
  
  public DirectoryWatcher(Path _path, int _flags) {
    super();
    path = _path;
    flags = _flags;
  }
  
  public void addListener(DirectoryWatcherListener _listener) {
    if(!listeners.contains(_listener)) {
      listeners.add(_listener);
    }
  }
  public void removeListener(DirectoryWatcherListener _listener) {
    if(listeners.contains(_listener)) {
      listeners.remove(_listener);
    }
  }
  
  public int getFlags() {
    return flags;
  }
  
  /**
   * A running watcher is stopped and joined first, so only one watcher thread exists per instance.
   */
  public void start() {
    if(dirWatcherThread!=null) {
      stop();
    }
    dirWatcherThread = new Thread(this);
    dirWatcherThread.start();
  }
  public void stop() {
    threadRun = false;
    // The interrupt makes the blocking `take()` throw, so the loop exits even when no file events
    // arrive.
    dirWatcherThread.interrupt();
    try {
      dirWatcherThread.join();
      dirWatcherThread = null;
    }
    catch (InterruptedException _e) {
      Logging.logException(_e);
    }
  }
  
  @Override
  public void run() {
    try (WatchService watchService = path.getFileSystem().newWatchService()) {
      ArrayList<WatchEvent.Kind<?>> evts = new ArrayList<WatchEvent.Kind<?>>();
      if((getFlags()&DirectoryWatcher.CREATE)!=0) {
        evts.add(StandardWatchEventKinds.ENTRY_CREATE);
      }
      if((getFlags()&DirectoryWatcher.MODIFY)!=0) {
        evts.add(StandardWatchEventKinds.ENTRY_MODIFY);
      }
      if((getFlags()&DirectoryWatcher.DELETE)!=0) {
        evts.add(StandardWatchEventKinds.ENTRY_DELETE);
      }
      WatchEvent.Kind<?>[] events = evts.toArray(new WatchEvent.Kind[evts.size()]);
      path.register(watchService, events);
      
      // Set only after registration has succeeded; an IOException before this point ends `run`
      // without entering the loop.
      threadRun = true;
      
      while (threadRun) {
        final WatchKey watchKey;
        try {
          // Blocks until at least one event is queued or the thread is interrupted.
          watchKey = watchService.take();
        }
        catch (InterruptedException _e) {
          break;
        }
        
        for (WatchEvent<?> event : watchKey.pollEvents()) {
          final WatchEvent.Kind<?> kind = event.kind();
          if(kind.equals(StandardWatchEventKinds.ENTRY_CREATE)) {
            // The context is the entry's name relative to the watched directory; this local
            // shadows the field `path`.
            Path path = (Path) event.context();
            for(DirectoryWatcherListener listener : listeners) {
              listener.fileCreated(path);
            }
          }
          else if(kind.equals(StandardWatchEventKinds.ENTRY_DELETE)) {
            Path path = (Path) event.context();
            for(DirectoryWatcherListener listener : listeners) {
              listener.fileDeleted(path);
            }
          }
          else if(kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
            Path path = (Path) event.context();
            for(DirectoryWatcherListener listener : listeners) {
              listener.fileModified(path);
            }
          }
        }
        // Without a reset the key is not queued again and no further events would be delivered for
        // it.
        boolean valid = watchKey.reset();
        if (!valid) {
          // key is no longer valid, e.g. the watched directory is gone
          watchKey.cancel();
          break;
        }
      }
    }
    catch (IOException _ex) {
      Logging.logException(_ex);
    }
    Logging.info("finishing directory watcher...");
  }
}
