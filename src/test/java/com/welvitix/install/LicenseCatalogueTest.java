/*
 * Checks the licence catalogue: per-engine heavy-atom limits and the engine and feature switches
 * in StudentRestrictions, the product lists and version in LicenseDictionary, and which procedures
 * a student licence forbids. Every call is a static or fresh-object lookup over fixed tables, so
 * no setup or cleanup is needed.
 */
package com.welvitix.install;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * L2: the licence catalogue and the student restrictions.
 */
public class LicenseCatalogueTest {

    @Test
    public void l2StudentRestrictionsAndProductLists() {
        // Enabled engines carry a heavy-atom limit; "Gaussian" is disabled and gets null, not a
        // number.
        assertEquals(15, StudentRestrictions.getHeavyAtomsLimit(KnownEngines.DGAUSS.getName()).intValue());
        assertEquals(1000, StudentRestrictions.getHeavyAtomsLimit("MD-ME").intValue());
        assertTrue(StudentRestrictions.isEngineEnabled("MO-G"));
        assertFalse(StudentRestrictions.isEngineEnabled("Gaussian"));
        assertNull(StudentRestrictions.getHeavyAtomsLimit("Gaussian"));
        assertTrue(StudentRestrictions.isFeatureLicensed(License.Feature.WORKSPACE));
        assertFalse(StudentRestrictions.isFeatureLicensed(License.Feature.SERVER));
        Set<License.Feature> features = StudentRestrictions.getFeaturesLicensed();
        // Clearing the returned set must not change what later calls return: the next call still
        // gives five features.
        features.clear();
        assertEquals(5, StudentRestrictions.getFeaturesLicensed().size());

        LicenseDictionary dictionary = new LicenseDictionary();
        assertArrayEquals(new String[] {LicenseDictionary.FEAT_CONFLEX_SERVER},
                dictionary.productList(LicenseDictionary.ADDON_CONFLEX_SERVER));
        assertEquals(7, dictionary.productList(LicenseDictionary.PROD_PERSONAL).length);
        // An unknown product gives an empty array rather than null.
        assertEquals(0, dictionary.productList("no such product").length);
        assertEquals("3.10.0", LicenseDictionary.getVersion());
        // The version string parses to a VersionNumber equal to the WELVITIX_3_10 constant.
        assertEquals(0, new VersionNumber(LicenseDictionary.getVersion()).compareTo(LicenseDictionary.WELVITIX_3_10));
    }

    @Test
    public void forbiddenProceduresFollowEachRule() {
        String[] none = {};
        String[] mog = {"Mechanics", KnownEngines.MO_G.getName()};
        String[] mos = {KnownEngines.MO_S.getName()};
        // A molecular dynamics restart is forbidden, a sample run is not.
        assertTrue(StudentRestrictions.isProcedureForbidden("molecular_dynamics", "Restart", none, "Restart"));
        assertFalse(StudentRestrictions.isProcedureForbidden("molecular_dynamics", "Sample", none, "Sample"));
        // With MO-G among the engines the method named in the description decides: pm3 is allowed,
        // PM6 is not.
        assertFalse(StudentRestrictions.isProcedureForbidden("energy", "Opt", mog, "optimized geometry in pm3"));
        assertTrue(StudentRestrictions.isProcedureForbidden("energy", "Opt", mog, "optimized geometry in PM6"));
        // With MO-S, INDO/S is allowed and ZINDO is not.
        assertFalse(StudentRestrictions.isProcedureForbidden("uv", "Spec", mos, "spectrum with indo/s"));
        assertTrue(StudentRestrictions.isProcedureForbidden("uv", "Spec", mos, "spectrum with ZINDO"));
        // The "_MOZYME" suffix is matched with its case: "Opt_MOZYME" is forbidden, "Opt_mozyme"
        // is not.
        assertTrue(StudentRestrictions.isProcedureForbidden("energy", "Opt_MOZYME", none, "Opt"));
        assertFalse(StudentRestrictions.isProcedureForbidden("energy", "Opt_mozyme", none, "Opt"));
    }
}
