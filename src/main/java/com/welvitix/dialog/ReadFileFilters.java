package com.welvitix.dialog;

import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;

/**
 * A list of supported by Welvitix filters for the Read file dialog.
 */
public enum ReadFileFilters {

    /**
     * Declaration order is the order values() walks, so it decides which constant wins in the
     * lookups below; the flag marks types eligible for the CSF tree.
     */
    WELVITIX(CACheFileTypeFamily.WELVITIX_NATIVE, false),
    SPREADSHEET(CACheFileType.CSS, false),
    SIM(CACheFileType.SIM, false),
    LAMMPS_BINARY_OUTPUT(CACheFileType.LAMMPS_BINARY_OUTPUT, false ),
    QE_MD_OUTPUT(CACheFileType.QE_MD_OUT, false),
    QE_CP_MD_OUTPUT(CACheFileType.QE_CP_MD_OUT, false),
    PDB(CACheFileTypeFamily.PDB, true),
    TRIPOS(CACheFileType.TRIPOS, true),
    MDL(CACheFileTypeFamily.MDL_MOL, true),

    CAMBRIDGESOFT(CACheFileTypeFamily.CAMBRIDGESOFT, true),
    CAMBRIDGESOFT3D(CACheFileType.C3XML, true),
    XYZ(CACheFileType.XYZ, true),
    SHELX(CACheFileType.SHELX, true),

    XSF(CACheFileType.XSF, true),
    CIF(CACheFileType.CIF, true),
    BDL(CACheFileType.BDL, true),
    MATEXP_INP(CACheFileType.MATEXP_INP, true),
    MATEXP_MOL(CACheFileType.MATEXP_MOL, true),
    GAMESS_OUT(CACheFileType.GAMESS_OUT, true),
    MOPAC_INP(CACheFileTypeFamily.MOPAC_INPUT, true),
    MOPAC_OUT(CACheFileType.MOPACOUT, true),
    GAUSS(CACheFileTypeFamily.GAUSS_CHECKPOINT, true),
    GRO_SAMPLE(CACheFileType.GRO_SAMPLE, true),
    GRO_MAP(CACheFileType.GRO_MAP, false),
    CSV_SMILES(CACheFileType.CSV_SMILES, false);


    /**
     * Built once per constant; every caller shares this instance.
     */
    private CACheFileFilter filter;

    /* Whether this filters type can be imported to CSF -> eligible to be populated to the CSF tree */
    private boolean canBeImporedToCSF;


    ReadFileFilters(CACheFileTypeFamily family, boolean canBeImportedToCSF) {
        filter = new CACheFileFilter(family);
        this.canBeImporedToCSF = canBeImportedToCSF;
    }

    ReadFileFilters(CACheFileType type, boolean canBeImportedToCSF) {
        filter = new CACheFileFilter(type);
        this.canBeImporedToCSF = canBeImportedToCSF;
    }

    public CACheFileFilter getFilter() {
        return filter;
    }

    /**
     * Returns a {@link ReadFileFilters#filter} by the specified signature.
     *
     * @param filterSignature the description of the filter, as returned by its toString() method.
     * @return if no filter accept such a signature, the returned value is null.
     */
    public static CACheFileFilter getReadFilter(String filterSignature) {

        // Matches on the dialog description, so if two filters share a description the one
        // declared first is returned.
        for (ReadFileFilters readFilter : ReadFileFilters.values())
            if (readFilter.getFilter().toString().equals(filterSignature)) {
                return readFilter.getFilter();
            }
        return null;
    }

    /**
     * Returns true if the specified file filter is registered in the list of read filter mappings and if the filter
     * can be imported as an external file in the CSF tree view.
     */
    public static boolean canBeImportedToCSF(CACheFileFilter filter) {

        // Uses CACheFileFilter.equals, so a separately built filter for the same type or family
        // also matches, but only among constants flagged true.
        for (ReadFileFilters readFilter : ReadFileFilters.values())
            if (readFilter.canBeImporedToCSF && readFilter.getFilter().equals(filter)) {
                return true;
            }
        return false;

    }

    /**
     * Returns true if any of the registered in the list of read filter mappings filters accepts the specified file type.
     */
    public static boolean canBeImportedToCSF(CACheFileType fileType) {

        // A type matches a flagged family constant when it is a member of that family, not only
        // when it is a filter's single type.
        for (ReadFileFilters readFilter : ReadFileFilters.values())
            if (readFilter.canBeImporedToCSF && readFilter.getFilter().accepts(fileType)) {
                return true;
            }
        return false;

    }

}
