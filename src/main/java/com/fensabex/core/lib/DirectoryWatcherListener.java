/*
 * Callbacks run on the watcher thread, one per event kind, with the entry's relative path.
 */
package com.fensabex.core.lib;

import java.nio.file.Path;

public interface DirectoryWatcherListener {
  
  public void fileCreated(Path _path);
  
  public void fileModified(Path _path);
  
  public void fileDeleted(Path _path);
}
