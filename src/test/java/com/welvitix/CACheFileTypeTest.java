/*
 * Tests the CACheFileType lookups by suffix and by whole file name, the fallbacks of getFileType,
 * trimming suffixes for display, the compatibility tests for CSF, LAMMPS and CSV suffixes, and the
 * file dialog description and membership of CACheFileTypeFamily.
 */
package com.welvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * L9: file types looked up by suffix and by name, and their families.
 */
public class CACheFileTypeTest {

    @Test
    public void l9LookupsBySuffixAndName() {
        // forSuffix accepts a suffix with or without its dot but matches case, so ".PDB" gives
        // null.
        assertEquals(CACheFileType.PDB, CACheFileType.forSuffix("pdb"));
        assertEquals(CACheFileType.MOPACOUT, CACheFileType.forSuffix(".out"));
        assertNull(CACheFileType.forSuffix(".PDB"));
        // forName ignores case in the suffix.
        assertEquals(CACheFileType.PDB, CACheFileType.forName("Mol.PDB"));
        // A fixed whole name wins over its suffix, while "run.scf.in" falls to the generic QE
        // input type.
        assertEquals(CACheFileType.QE_PH_IN_FIXED, CACheFileType.forName("ph.in"));
        assertEquals(CACheFileType.QE_ANY_IN, CACheFileType.forName("run.scf.in"));
        assertNull(CACheFileType.forName("readme"));

        assertEquals(CACheFileType.MAP, CACheFileType.getFileType("Run.TRJ"));
        assertEquals(CACheFileType.GAMESS, CACheFileType.getFileType("water.inp"));
        // An unknown suffix falls back to CSF.
        assertEquals(CACheFileType.CSF, CACheFileType.getFileType("unknown.xyz"));

        // The trailing star survives removal of ".csf", while a non-CSF suffix such as ".ldt" is
        // kept.
        assertEquals("benzene*", CACheFileType.stripSuffixForDisplaying("benzene.csf*"));
        assertEquals("cell.ldt", CACheFileType.stripSuffixForDisplaying("cell.ldt"));
        // A fixed-name type has no suffix to strip and throws.
        assertThrows(IllegalArgumentException.class, () -> CACheFileType.QE_PH_IN_FIXED.stripSuffix("ph.in"));
        assertTrue(CACheFileType.endsWithCSFCompatibleSuffix("a.scf.out"));
        assertFalse(CACheFileType.endsWithCSFCompatibleSuffix("a.md.out"));

        assertEquals("HTML files (*.html, *.htm)", CACheFileTypeFamily.HTML.getFileDialogDescription());
        assertTrue(CACheFileTypeFamily.SDF.isMember("lig.sd"));
    }

    /** The LAMMPS ".dmp" test keeps its dot, and the CSV test covers its family's ".txt". */
    @Test
    public void suffixTestsMatchWholeSuffixes() {
        // ".dmp" matches in any case, but only with its dot, so "coredmp" fails.
        assertTrue(CACheFileType.endsWithIMAPCompatibleSuffix("run.DMP"));
        assertFalse(CACheFileType.endsWithIMAPCompatibleSuffix("coredmp"));
        assertTrue(CACheFileType.endsWithCSV("Table.CSV"));
        // ".txt" counts as CSV because it belongs to the CSV family; ".tsv" does not.
        assertTrue(CACheFileType.endsWithCSV("table.txt"));
        assertFalse(CACheFileType.endsWithCSV("table.tsv"));
    }

    /** The mixed-case fixed name MO-G.out, and analysis results ending in "sd". */
    @Test
    public void fixedMixedCaseNameAndSdEndings() {
        assertEquals(CACheFileType.MOG_OUTPUT_FIXED, CACheFileType.forName("MO-G.out"));
        assertTrue(CACheFileType.MOG_OUTPUT_FIXED.matches("MO-G.out"));
        String os = System.getProperty("os.name");
        // os.name is switched to Windows to check that the mixed-case name still matches, and
        // restored in finally.
        System.setProperty("os.name", "Windows 10");
        try {
            assertTrue(CACheFileType.MOG_OUTPUT_FIXED.matches("MO-G.out"));
        } finally {
            System.setProperty("os.name", os);
        }
        // Names ending in "msd" or "VSD" stay CSF, while the suffix ".SD" alone gives MDL.
        assertEquals(CACheFileType.CSF, CACheFileType.getFileType("run.msd"));
        assertEquals(CACheFileType.CSF, CACheFileType.getFileType("run.VSD"));
        assertEquals(CACheFileType.MDL, CACheFileType.getFileType("lig.SD"));
    }
}
