/*
 * Checks ResourceManager lookups against the shipped ApplicationResources bundle: plain text, the
 * mnemonic character, formatted messages, sorted splitting of "::" lists, and getPropertyRange,
 * which gives null for an unknown key. Ampersand handling is tested on keys that have no entry and
 * so come back as their own text. Two tests set the private static fields m_initialized and
 * m_wsResources by reflection. They restore them in finally, because every later test shares that
 * state.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * L6: resource strings from the shipped com.welvitix.resources.ApplicationResources bundle.
 */
public class ResourceManagerTest {

    @Test
    public void l6ResourceMessageMnemonicListAndRange() {
        assertEquals("Clear Menu", ResourceManager.getResource("CLEAR_MENU"));
        assertEquals(Character.valueOf('C'), ResourceManager.getMnemonicChar("CLEAR_MENU"));
        assertEquals("The password must have at least 8 characters.", ResourceManager.getMessage("MASTER_PASS_TOO_SHORT", "8"));
        // With true the parts come back sorted: SSH, HTTP, QUEUE becomes HTTP, QUEUE, SSH.
        assertArrayEquals(new String[] {"HTTP", "QUEUE", "SSH"}, ResourceManager.getResourceList("SSH::HTTP::QUEUE", true));
        assertEquals("OK", ResourceManager.getPropertyRange("BUTTON_OK"));
        assertNull(ResourceManager.getPropertyRange("NO_SUCH_KEY"));

        // For a key with a bracketed suffix, the result is the base key's text with the suffix
        // kept. CPResource.getResourceValue gives the same when it is handed the bundle directly.
        assertEquals("OK[2]", ResourceManager.getResource("BUTTON_OK[2]"));
        assertEquals("OK[2]", CPResource.getResourceValue("BUTTON_OK[2]",
                ResourceBundle.getBundle("com.welvitix.resources.ApplicationResources")));
    }

    // a trailing "&" (here in a key without entry, which stands for its own text)
    @Test
    public void ampersandRules() {
        // The expected values show that getResource keeps a lone & before a space, turns && into
        // one &, and drops a trailing & so that no mnemonic is left. getMessage drops both single
        // & in "Save & {0}&" before filling {0}, hence the two spaces.
        assertEquals("Salt & Pepper", ResourceManager.getResource("Salt & Pepper"));
        assertEquals("Save &", ResourceManager.getResource("Save &&"));
        assertEquals("Save ", ResourceManager.getResource("Save &"));
        assertNull(ResourceManager.getMnemonicChar("Save &"));
        assertEquals("Save  now", ResourceManager.getMessage("Save & {0}&", "now"));
    }

    // getPropertyRange loads the bundle when it is the first call
    @Test
    public void propertyRangeAsFirstCall() throws Exception {
        Field initialized = ResourceManager.class.getDeclaredField("m_initialized");
        Field resources = ResourceManager.class.getDeclaredField("m_wsResources");
        initialized.setAccessible(true);
        resources.setAccessible(true);
        // The old values are saved so the shared static state is put back even if the assertion
        // fails.
        Object wasInitialized = initialized.get(null);
        Object wasResources = resources.get(null);
        try {
            // Clearing both fields makes getPropertyRange the first call on a manager that has not
            // loaded its bundle yet.
            initialized.set(null, false);
            resources.set(null, null);
            assertEquals("Cancel", ResourceManager.getPropertyRange("BUTTON_CANCEL"));
        } finally {
            initialized.set(null, wasInitialized);
            resources.set(null, wasResources);
        }
    }

    // a bundle that failed to load falls back to the key text, also in getMessage
    @Test
    public void missingBundleFallsBackToTheKey() throws Exception {
        Field resources = ResourceManager.class.getDeclaredField("m_wsResources");
        resources.setAccessible(true);
        // This first lookup makes sure the bundle is loaded, so the saved value that finally
        // restores is a working bundle.
        ResourceManager.getResource("BUTTON_OK");
        Object wasResources = resources.get(null);
        try {
            // m_initialized is left true with no bundle, so the manager has nothing to consult:
            // getMessage formats the key text itself and getPropertyRange gives null.
            resources.set(null, null);
            assertEquals("No bundle: x", ResourceManager.getMessage("No bundle: {0}", "x"));
            assertNull(ResourceManager.getPropertyRange("BUTTON_OK"));
        } finally {
            resources.set(null, wasResources);
        }
    }
}
