/*
 * Checks that PrefDummyCore.clearPreferences empties the node that OnCorePreferences.create gives
 * for the same class.
 */
package com.fensabex.oncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fensabex.core.app.OnCorePreferences;

import java.util.prefs.Preferences;

import org.junit.Test;

public class PrefDummyCoreTest {

    @Test
    public void clearingRemovesKeysAndChildNodes() throws Exception {
        Preferences prefs = OnCorePreferences.create(PrefDummyCoreTest.class);
        prefs.put(OnCorePreferences.KEY_LICENSE_KEY, "key");
        prefs.node("child").put("inner", "value");
        PrefDummyCore.clearPreferences(PrefDummyCoreTest.class);
        assertNull(prefs.get(OnCorePreferences.KEY_LICENSE_KEY, null));
        // No child names left shows that the nested "child" node was removed too, not only its
        // keys.
        assertEquals(0, prefs.childrenNames().length);
    }
}
