/*
 * Checks that ListPreference keeps a bounded list of unique entries, newest first, in a workspace
 * preference, joined by "||". The test then reads the list back with a smaller limit and writes it
 * again after a removal. The preference store is snapshotted and cleared first and restored in
 * finally, so the test starts empty and leaves other preferences as they were.
 */
package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.welvitix.PreferenceStoreSnapshot;
import com.welvitix.WELVITIXPreferences;

/**
 * L4: the bounded recent-items list kept in a preference.
 */
public class ListPreferenceTest {

    @Test
    public void l4ListKeepsNewestUniqueEntriesWithinItsLimit() throws Exception {
        PreferenceStoreSnapshot snapshot = PreferenceStoreSnapshot.takeAndClear();
        try {
            ListPreference recent = new ListPreference(WELVITIXPreferences.WORKSPACE, WELVITIXPreferences.MRU_FILES, 3);
            // Trace with limit 3: after a, b, c the list is c, b, a; d pushes out a to give d, c,
            // b; the repeated c adds nothing and does not move.
            for (String name : new String[] {"a.csf", "b.csf", "c.csf", "d.csf", "c.csf"})
                recent.addElement(name);
            assertEquals("d.csf||c.csf||b.csf", WELVITIXPreferences.getPreference(WELVITIXPreferences.MRU_FILES, WELVITIXPreferences.WORKSPACE));

            // Rereading with limit 2 keeps only the first two stored entries, d and c.
            ListPreference reread = new ListPreference(WELVITIXPreferences.WORKSPACE, WELVITIXPreferences.MRU_FILES, 2);
            assertArrayEquals(new Object[] {"d.csf", "c.csf"}, reread.toArray());
            reread.removeElement("d.csf");
            reread.updatePreferences();
            // With one entry left, the stored string has no separator.
            assertEquals("c.csf", WELVITIXPreferences.getPreference(WELVITIXPreferences.MRU_FILES, WELVITIXPreferences.WORKSPACE));
        } finally {
            snapshot.restore();
        }
    }
}
