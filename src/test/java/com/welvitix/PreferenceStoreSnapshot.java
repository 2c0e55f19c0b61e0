/*
 * takeAndClear records every key of the four nodes and then clears them; restore must be called
 * later on the same snapshot to drop whatever the test wrote and put the recorded values back.
 */
package com.welvitix;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import com.welvitix.workspace.WorkspacePrefs;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderPrefs;

/**
 * Test helper: empties the USER, WORKSPACE, PROJECTLEADER and SYSTEM nodes that WELVITIXPreferences
 * uses (all under target/ through the surefire settings) and puts their former keys back (written at once)
 * afterwards, so a test sees a fresh store and leaves the store as it found it.
 */
public class PreferenceStoreSnapshot {

    /**
     * Keyed by node, each value map holds that node's keys and string values as they were before
     * clearing.
     */
    private final Map<Preferences, Map<String, String>> saved = new HashMap<>();

    public static PreferenceStoreSnapshot takeAndClear() throws Exception {
        // The instance is fetched before the nodes are read, so its first use falls before the
        // snapshot and not inside the test.
        WELVITIXPreferences.getInstance();
        PreferenceStoreSnapshot snapshot = new PreferenceStoreSnapshot();
        for (Preferences node : new Preferences[] {Preferences.userNodeForPackage(WELVITIXPreferences.class),
                Preferences.userNodeForPackage(WorkspacePrefs.class), Preferences.userNodeForPackage(ProjectLeaderPrefs.class),
                Preferences.systemRoot().node("com").node("welvitix")}) {
            Map<String, String> values = new HashMap<>();
            for (String key : node.keys()) values.put(key, node.get(key, null));
            snapshot.saved.put(node, values);
            node.clear();
        }
        return snapshot;
    }

    public void restore() throws Exception {
        for (Map.Entry<Preferences, Map<String, String>> entry : saved.entrySet()) {
            // Clearing first also drops keys the test added, which putting back the old values
            // alone would leave behind.
            entry.getKey().clear();
            entry.getValue().forEach(entry.getKey()::put);
            entry.getKey().flush();
        }
    }
}
