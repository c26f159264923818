/*
 * Command-line utility that wipes the preferences node that OnCorePreferences.create returns for
 * this class. It clears the node's own keys, then removes every child subtree depth-first, then
 * syncs so the changes reach the backing store.
 */
package com.fensabex.oncore;

import com.fensabex.core.app.OnCorePreferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PrefDummyCore {
	
  /**
   * Recurses first, so each child's descendants are cleared and removed before that child is
   * cleared and removed itself.
   */
  public static void clearChildren(Preferences parent) throws BackingStoreException {
    for(String child : parent.childrenNames()) {
      Preferences node = parent.node(child);
      clearChildren(node);
      node.clear();
      node.removeNode();
    }
  }
	
  public static void clearPreferences(Class<?> _class) throws BackingStoreException {
    Preferences preferences = OnCorePreferences.create(_class);
    preferences.clear();
    clearChildren(preferences);
    preferences.sync();
  }
  
	public static void main(String[] args) {
    
    try {
      System.out.println("--------------------------------");
      System.out.println("clear default oncore preferences");
      clearPreferences(PrefDummyCore.class);
    } catch (BackingStoreException _e) {
      _e.printStackTrace();
    }
    
	}
	
}
