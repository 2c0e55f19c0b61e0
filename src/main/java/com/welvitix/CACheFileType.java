/*
 * Describes known file kinds as enum constants, each pairing a dotted suffix with a file-dialog
 * description; a few constants also carry a fixed whole file name. Instance methods test or cut a
 * name against one constant, ignoring case only on Windows, while the static helpers classify raw
 * name strings by lower-cased suffix tests on every platform. forSuffix and forName map a string
 * back to a constant by walking values() in declaration order, so the first declared constant wins
 * when suffixes repeat. getFileType, fixFileName and getUniqueCSFFile turn names into a type or a
 * File, the last keeping a caller-owned counter map between calls.
 */
package com.welvitix;

import java.io.File;
import java.util.HashMap;

/**
 * Standard types of files, with their corresponding suffixes.
 */
public enum CACheFileType {
    /**
     * Several suffixes appear on more than one constant (".mol2", ".inp", ".log", ".cif", ".csv",
     * ".out", ".trj", ".gro", ".txt", ".mol"), and lookups return the earliest one declared, so
     * forSuffix("mol2") gives TRIPOS and forSuffix(".csv") gives CSV_SMILES; reordering constants
     * changes these results.
     */
    CSF           (".csf", "WELVITIX ChemicalSample"),
    CSS           (".plf", "WELVITIX ChemicalSpreadsheet"),
    CIS           (".cis", "WELVITIX ChemInformatics Spreadsheet"),
    PKL           (".pkl", "WELVITIX ChemInformatics Model"),
    CSV_SMILES    (".csv", "CSV Data with SMILES"),
    ADM           (".adm", "ADMET Spreadsheet"),
    PDB           (".pdb", "Protein Databank"),
    ENT           (".ent", "Protein Databank"),
    BDL           (".bdl", "MatExp unit cell"),
    C3XML         (".c3xml", "CambridgeSoft ChemBio3D"),
    CDX           (".cdx", "CambridgeSoft"),
    CDXML         (".cdxml", "CambridgeSoft"),
    MDL_SDF       (".sdf", "MDL"),
    MDL_SD        (".sd", "MDL"),
    MDL_MOL       (".mol", "MDL"),
    MDL           (".mdl", "MDL"),
    MMCIF         (".cif", "Macro Molecular CIF"),
    SHELX         (".ins", "ShelX"),
    XSF           (".xsf", "WELVITIX crystal"),
    TRIPOS        (".mol2", "Tripos"),
    /**
     * Shares ".mol2" with TRIPOS, which is declared first, so forSuffix and forName never return
     * this constant; it is reached only by direct reference.
     */
    TRIPOS_ANT    (".mol2", "Tripos Antechamber"),
    SIM           (".sim", "MatExp simulation"),
    MAP           (".map", "WELVITIX ChemicalSample map"),
    SEQ           (".seq", "WELVITIX"),
    TRJ           (".trj", "WELVITIX"),
    IRC           (".irc", "WELVITIX"),
    DRC           (".drc", "WELVITIX"),
    GAMESS        (".inp", "GAMESS Input"),
    GAMESS_OUT    (".log", "GAMESS Output"),
    GAMESS_TRJ    (".trj", "GAMESS Trajectory"),
    MOPAC         (".mop", "MOPAC Input"),
    MOPAC_DAT     (".dat", "MOPAC Input"),
    MATEXP_INP    (".inp", "MatExp Input"),
    MATEXP_MOL    (".mol", "MatExp Mol"),
    FCH           (".fch", "Gaussian Checkpoint"),
    FCHK          (".fchk", "Gaussian Checkpoint"),
    CIF           (".cif", "Crystallographic Information"),
    XYZ           (".xyz", "XMol XYZ"),
    MOPACOUT      (".out", "MOPAC Output"),
    LAMMPS_LDT    (".ldt", "LAMMPS geometry file"),
    LAMMPS_LIN    (".lin", "LAMMPS script file"),
    LAMMPS_LCO    (".lco", "Hidden, binary LAMMPS settings file"),
    LAMMPS_LPO    (".lpo", "Hidden, binary LAMMPS potential file"),
    LAMMPS_LME    (".lme", "Hidden LAMMPS file with atomic masses and charges"),
    LAMMPS_RESTART(".lrs", "Hidden, binary LAMMPS restart data file"),
    LAMMPS_BINARY_OUTPUT (".dmp", "LAMMPS simulation output file"),
    LAMMPS_LOG_OUTPUT   (".log", "LAMMPS output file"),
    CSV           (".csv", "Comma seperated values"),
    TSV           (".tsv", "Tab seperated values"),
    TXT           (".txt", "Comma seperated values"),
    JPG           (".jpg", "JPEG Image"),
    PNG           (".png", "PNG Image"),
    SPA           (".spa", "WELVITIX archived project"),
    STL           (".stl", "Standard Tessellation Language"),
    PAR           (".par", "Pair Corellation Function"),
    RIN           (".rin", "Running Integration Number"),
    PCF           (".pcf", "Pair Corellation Function"),
    MSD           (".msd", "Mean Square Displacement"),
    DD            (".dd", "Density Distribution"),
    VOR           (".vor", "Voronoi Analysis"),
    ICR           (".icr", "Internal Coordinate Analysis"),
    XIN           (".xin", "X-Ray Interference Function"),
    NIN           (".nin", "Neutron Interference Function"),
    VSC           (".vsc", "Shear Viscosity Analysis"),
    VCF           (".vcf", "Velocity Autocorrelation Function"),
    VSD           (".vsd", "Velocity Autocorrelation Spectrum"),
    RCF           (".rcf", "Rotation Autocorrelation Function"),
    RSD           (".rsd", "Rotation Autocorrelation Spectrum"),
    SFF           (".sff", "Modulus of Elasticity"),
    RG_NM         (".rgnm", "Radius of Gyration"),
    RGH_NM        (".rghnm", "Radius of Gyration Histogram"),
    HTM           (".htm", "HTML file"),
    HTML          (".html", "HTML file"),
    LOG           (".log", "Any log file"),
    /**
     * Shares ".txt" with TXT, so forSuffix(".txt") returns TXT.
     */
    SSC           (".txt", "WELVITIX script"),
    PYT           (".py", "Python script"),
    GRO_SAMPLE    (".gro", "Gromacs Molecular Structure"),
    GRO_MAP       (".gro", "Gromacs Simulation"),
    GRO_XVG       (".xvg", "Gromacs chart data"),
    
    //LAMMPS/DeePMD
    DPD           (".dpd", "DeePMD Training Data"),
    DPB           (".pb", "DeePMD Potential for LAMMPS"),
    
    /**
     * Suffix holds two dots; stripSuffixForDisplaying looks up only the text after the last dot
     * (".gz"), finds no constant, and so leaves "x.tar.gz" unchanged, while matches("x.tar.gz") is
     * true because it uses endsWith.
     */
    TGZ           (".tar.gz", "tar.gz archive"),
    
    //MO-G
    MOG_OUTPUT_FIXED    ("MO-G.out", ".out", "MO-G output (fixed name)"),
    
    	
    //QuantumESspresso
    QE_ANY_IN(".in", "Quantum ESPRESSO Input"),
    QE_ANY_OUT(".out", "Quantum ESPRESSO Output"),
    
    QE_SCF_IN(".scf.in", "Quantum ESPRESSO SCF Input"),
    QE_SCF_OUT(".scf.out", "Quantum ESPRESSO SCF Output"),
    
    QE_BANDS_IN(".bands.in", "Quantum ESPRESSO BAND Input"),
    
    QE_NSCF_IN(".nscf.in", "Quantum ESPRESSO non-SCF Input"),
    QE_RELAX_IN(".relax.in", "Quantum ESPRESSO Relaxation Input"),
    QE_RELAX_OUT(".relax.out", "Quantum ESPRESSO Relaxation Output"),
    
    QE_MD_IN(".md.in", "Quantum ESPRESSO Molecular Dynamics Input"),
    QE_MD_OUT(".md.out", "Quantum ESPRESSO Molecular Dynamics Output"),
    
    QE_NEB_IN(".neb.in", "Quantum ESPRESSO Nudget Elastic Band Input"),
    QE_EPS_IN(".eps.in", "Quantum ESPRESSO Post Processing Input"),
    QE_EPS_OUT(".eps", "Quantum ESPRESSO Combined Calculated Epsilon data"),
    
    QE_CP_GS_IN(".cp_gs.in", "Quantum ESPRESSO Car-Parrinello GS Input"),
    QE_CP_RELAX_IN(".cp_relax.in", "Quantum ESPRESSO Car-Parrinello Relax Input"),
    QE_CP_MD_IN(".cp_md.in", "Quantum ESPRESSO Car-Parrinello MD Input"),
    QE_CP_MD_OUT(".cp_md.out", "Quantum ESPRESSO Car-Parrinello MD Output"),
    
    /**
     * forName checks fixed names before suffixes, so "PH.IN" resolves here rather than to
     * QE_ANY_IN; "run/ph.in" has no exact fixed-name match and falls through to QE_ANY_IN.
     */
    QE_PH_IN_FIXED("ph.in", ".in", "Quantum ESPRESSO Phonon Input (fixed name)"),
    
    //Dynamical matrix
    QE_DYNMAT_IN_FIXED("dynmat.in", ".in", "Quantum ESPRESSO Dynamical Matrix (fixed name)"),
    
    //Band structure
    QE_BAND_IN_FIXED("band.in", ".in", "Quantum ESPRESSO band.in (fixed name)"),
    
    //DOS
    QE_DOS_IN_FIXED("dos.in", ".in", "Quantum ESPRESSO dos.in (fixed name)"),
    
    //PDOS
    QE_PDOS_IN_FIXED("pdos.in", ".in", "Quantum ESPRESSO pdos.in (fixed name)"),
    
    
    QE_DOS(".dos", "Quantum ESPRESSO DOS result"),
    QE_BAND_GNU(".band.gnu", "Quantum ESPRESSO BAND GNU result"),
    QE_PATH(".path", "Quantum ESPRESSO NEB result"),
    
    QE_SET(".qes", "Quantum ESPRESSO settings"),
    
    QE_ATDAT(".qad", "Quantum ESPRESSO atomic data"),
    QE_DATA(".save", "Quantum ESPRESSO data"),
    
    /**
     * Only constant with ".mold", so forSuffix(".mold") returns this fixed-name constant, since
     * forSuffix does not skip fixed-name entries.
     */
    QE_DYNMAT_MOLD("dynmat.mold", ".mold", "Quantum ESPRESSO dynmat.mold (fixed name)"),
	;

    // File types whose contents can be shown as plain text
    private static final CACheFileType[] TEXT_VIEWABLE = {
        PDB, ENT, BDL, C3XML, CDX, MMCIF, SHELX, XSF, TRIPOS, GAMESS, MOPAC,
        MOPAC_DAT, LAMMPS_LDT, LAMMPS_LIN, MATEXP_INP, CIF, XYZ, MOPACOUT, TXT, LOG,
        MDL_SD, MDL_MOL, GRO_SAMPLE
    };

    // Standard File suffixes as static Strings for easy access
    public final static String ANY      = ".*";
    /**
     * Enum constants are built before these static fields are set, so getDotSuffix already returns
     * the constructor's suffix here.
     */
    public final static String CSFsuffix      = CSF.getDotSuffix();
    public final static String CSSsuffix      = CSS.getDotSuffix();
    public final static String PDBsuffix      = PDB.getDotSuffix();
    public final static String BDLsuffix      = BDL.getDotSuffix();
    public final static String C3XMLsuffix    = C3XML.getDotSuffix();
    public final static String CDXsuffix      = CDX.getDotSuffix();
    public final static String MDLsuffix      = MDL.getDotSuffix();
    public final static String MMCIFsuffix    = MMCIF.getDotSuffix();
    public final static String SHELXsuffix    = SHELX.getDotSuffix();
    public final static String XSFsuffix      = XSF.getDotSuffix();
    public final static String TRIPOSsuffix   = TRIPOS.getDotSuffix();
    
    public final static String SIMsuffix      = SIM.getDotSuffix();
    public final static String MAPsuffix      = MAP.getDotSuffix();
    public final static String SEQsuffix      = SEQ.getDotSuffix();
    public final static String TRJsuffix      = TRJ.getDotSuffix();
    public final static String IRCsuffix      = IRC.getDotSuffix();
    public final static String DRCsuffix      = DRC.getDotSuffix();

    /**
     * INPsuffix is ".inp", taken from MATEXP_INP, and FCHKsuffix is ".fch", taken from FCH; the
     * ".fchk" form is reached through FCHK.getDotSuffix().
     */
    public final static String INPsuffix      = MATEXP_INP.getDotSuffix();
    public final static String FCHKsuffix     = FCH.getDotSuffix();
    public final static String CIFsuffix      = CIF.getDotSuffix();
    public final static String XYZsuffix      = XYZ.getDotSuffix();
    public final static String MOPACOUTsuffix = MOPACOUT.getDotSuffix();
    
    public final static String JPGsuffix      = JPG.getDotSuffix();
    public final static String PNGsuffix      = PNG.getDotSuffix();
    
    /**
     * Null for every constant built with two arguments; when set, matches compares the whole name
     * against it, forName finds it in its first pass, and stripSuffix throws.
     */
    private final String m_fixedName;   //The fixed name pattern, or null
    private final String m_suffix;
    private final String m_description;
            
    /**
     * Used by all constants with no fixed name; m_fixedName stays null so isFixedName reports
     * false.
     */
    private CACheFileType(String suffix, String description) {
        m_fixedName = null;
        m_suffix = suffix;
        m_description = description;
    }
    
    /**
     * Used by the fixed-name constants; the suffix is stored too, so getDotSuffix and getSuffix
     * still work on them.
     */
    private CACheFileType(String fixedName, String suffix, String description) {
        m_fixedName = fixedName;
        m_suffix = suffix;
        m_description = description;
    }
    
    /**
     * Appends the suffix in a glob pattern, e.g. PNG gives "PNG Image files (*.png)"; fixed-name
     * constants show their suffix, not their fixed name, so QE_PH_IN_FIXED ends in "(*.in)".
     */
    public String getFileDialogDescription() {
        return m_description + " files (*" + m_suffix + ")";
    }
    
    /**
     * True for exactly six constants; GAMESS_TRJ shares ".trj" with TRJ but is not among them, and
     * SIM is included here although endsWithMAPCompatibleSuffix does not accept ".sim".
     */
    public boolean isMap() {
        return  (this == MAP) || (this == SEQ) || (this == TRJ) ||
                (this == IRC) || (this == DRC) || (this == SIM);
    }
    
    public boolean matches(String filename) {
        // On Windows the name is lower-cased before comparing, so matching ignores case there;
        // elsewhere it is case-sensitive. Fixed-name types compare the whole string, so a name
        // carrying a directory path never matches them.
        if (Util.isWindowsPlatform()) {
            // A null filename throws NullPointerException on either branch; on Windows, "Data.CSF"
            // lower-cases to end with ".csf" and CSF.matches returns true, elsewhere it returns
            // false.
            if (m_fixedName != null)
                return filename.equalsIgnoreCase(m_fixedName);
            else
                return filename.toLowerCase().endsWith(m_suffix);
        } else {
            if (m_fixedName != null)
                return filename.equals(m_fixedName);
            else
                return filename.endsWith(m_suffix);
        }
    }
    
    /**
     * Returns the input unchanged when the suffix is absent; on Windows the test ignores case but
     * the cut still removes suffix-length characters from the original, so
     * MAP.stripSuffix("Run.MAP") gives "Run".
     */
    public String stripSuffix(String filename) {
        String strippedFilename = filename;
        if (Util.isWindowsPlatform()) {
            // Fixed-name constants are rejected on both platforms before any test, so callers must
            // check isFixedName first.
            if (m_fixedName != null)
                throw new IllegalArgumentException("Fixed name " + m_fixedName);
            if (filename.toLowerCase().endsWith(m_suffix))
                strippedFilename = filename.substring(0, filename.length() - m_suffix.length());
        } else {
            if (m_fixedName != null)
                throw new IllegalArgumentException("Fixed name " + m_fixedName);
            if (filename.endsWith(m_suffix))
                strippedFilename = filename.substring(0, filename.length() - m_suffix.length());
        }
        return strippedFilename;
    }

    /**
     * Null-safe and case-insensitive on every platform, unlike CSF.matches, which ignores case
     * only on Windows.
     */
    public static boolean endsWithCSF(String filename) {
        if (filename != null) {
            return filename.toLowerCase().endsWith(".csf");
        } else
            return false;
    }

    /**
     * The point of this function is to "Join or Open" based not only on .csf
     * but on the standardized WELVITIX CSF extensions.
     * @param filename
     * @return
     */
    public static boolean endsWithCSFCompatibleSuffix(String filename) {
        // Every suffix tested is lower-case and compared against the lower-cased name; the two
        // exclusions matter because ".md.out" and ".cp_md.out" names pass the ".out" test, so
        // "run.md.out" is accepted by MOPACOUTsuffix and then rejected, while "run.scf.out" stays
        // accepted, as does any ".log" name through GAMESS_OUT.
        if (filename != null) {
            String lowerCaseName = filename.toLowerCase();
            return ((lowerCaseName.endsWith(CACheFileType.CSFsuffix)
                    || endsWithPDBSuffix(lowerCaseName)
                    || lowerCaseName.endsWith(CACheFileType.CIFsuffix)
                    || lowerCaseName.endsWith(CACheFileType.TRIPOSsuffix)
                    || lowerCaseName.endsWith(CACheFileType.MDLsuffix)
                    || lowerCaseName.endsWith(MDL_MOL.getDotSuffix())
                    || lowerCaseName.endsWith(CACheFileType.CDXsuffix)
                    || lowerCaseName.endsWith(CACheFileType.C3XMLsuffix)
                    || lowerCaseName.endsWith(CACheFileType.XYZsuffix)
                    || lowerCaseName.endsWith(CACheFileType.XSFsuffix)
                    || lowerCaseName.endsWith(CACheFileType.INPsuffix) 
                    || lowerCaseName.endsWith(CACheFileType.BDLsuffix)
                    || lowerCaseName.endsWith(CACheFileType.MOPACOUTsuffix)
                    || lowerCaseName.endsWith(CACheFileType.MOPAC.getDotSuffix())
                    || lowerCaseName.endsWith(CACheFileType.MOPAC_DAT.getDotSuffix())
                    || lowerCaseName.endsWith(CACheFileType.FCHKsuffix)
                    || lowerCaseName.endsWith(CACheFileType.FCHK.getDotSuffix())
                    || lowerCaseName.endsWith(GRO_SAMPLE.getDotSuffix())
                    || lowerCaseName.endsWith(GAMESS_OUT.getDotSuffix())
                    ))
                    && !lowerCaseName.endsWith(QE_MD_OUT.getDotSuffix())
                    && !lowerCaseName.endsWith(QE_CP_MD_OUT.getDotSuffix());
        } else
            return false;
    }
    
    /**
     * Tests the literal ".plf", which is the suffix of the CSS constant.
     */
    public static boolean endsWithCSSCompatibleSuffix(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".plf");
        else
            return false;
    }

    /**
     * Exact end test, so "a.cdxml" is not accepted here; endsWithCDXML handles that suffix, and
     * endsWithCamSoft makes the same ".cdx" test as this method.
     */
    public static boolean endsWithCDX(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".cdx");
        else
            return false;
    }

    public static boolean endsWithCDXML(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".cdxml");
        else
            return false;
    }

    public static boolean endsWithC3XML(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".c3xml");
        else
            return false;
    }

    public static boolean endsWithMol2(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".mol2");
        else
            return false;
    }

    /**
     * Accepts both the MDL_SDF and MDL_SD suffixes; ".sd" alone does not match "a.sdf", so both
     * tests are needed.
     */
    public static boolean endsWithSDF(String filename) {
        if (filename != null) {
            String lowerCaseName = filename.toLowerCase();
            return (lowerCaseName.endsWith(".sdf") || lowerCaseName.endsWith(".sd"));
        } else
            return false;
    }
    
    public static boolean endsWithHTML(String filename) {
        if (filename != null) {
            String lowerCaseName = filename.toLowerCase();
            return (lowerCaseName.endsWith(".html") || lowerCaseName.endsWith(".htm"));
        } else
            return false;
    }

    /**
     * Also accepts ".txt", matching the TXT constant's comma-separated description.
     */
    public static boolean endsWithCSV(String filename) {
        if (filename != null) {
            String lowerCaseName = filename.toLowerCase();
            return (lowerCaseName.endsWith(".csv") || lowerCaseName.endsWith(".txt"));
        } else
            return false;
    }
    
    /**
     * Expects the name to contain lower-case ".sd"; "a.sdf" gives "a", but with no ".sd"
     * lastIndexOf is -1 and substring throws StringIndexOutOfBoundsException, as it does for
     * "a.SDF".
     */
    public static String stripSDF(String filename) {
        return filename.substring(0, filename.lastIndexOf(".sd"));
    }

    public static boolean endsWithCamSoft(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".cdx");
        else
            return false;
    }

    /**
     * "a.mol2" does not end with ".mol", so Tripos-style names are not accepted here.
     */
    public static boolean endsWithMol(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".mol");
        else
            return false;
    }
    
    public static boolean endsWithCif(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".cif");
        else
            return false;
    }
    
    public static boolean endsWithXYZ(String filename) {
        if (filename != null)
            return filename.toLowerCase().endsWith(".xyz");
        else
            return false;
    }
    
    /**
     * Accepts the suffixes of MAP, SEQ, IRC, DRC and TRJ but not SIM's ".sim"; each test
     * lower-cases the name again, so case is ignored.
     */
    public static boolean endsWithMAPCompatibleSuffix(String filename) {
        if (filename != null) {
            return (filename.toLowerCase().endsWith(".map") || 
                    filename.toLowerCase().endsWith(".seq") || 
                    filename.toLowerCase().endsWith(".irc") || 
                    filename.toLowerCase().endsWith(".drc") || 
                    filename.toLowerCase().endsWith(".trj"));
        } else {
            return false;
        }
    }
    
    /**
     * Widens the map test with ".sim" and the ".dmp" suffix of LAMMPS_BINARY_OUTPUT.
     */
    public static boolean endsWithIMAPCompatibleSuffix(String filename) {
        if (filename != null) {
            return (endsWithMAPCompatibleSuffix(filename) || 
                    filename.toLowerCase().endsWith(SIMsuffix) ||
                    filename.toLowerCase().endsWith(LAMMPS_BINARY_OUTPUT.getDotSuffix()));
        } else {
            return false;
        }
    }
    
    /**
     * Fourteen x-y result suffixes; VOR, ICR and RGH_NM are left to
     * endsWithAnalysisHistResultSuffix, and ".rghnm" names do not end in ".rgnm", so the two sets
     * stay apart.
     */
    public static boolean endsWithAnalysisXYResultSuffix(String filename) {
        if (filename == null) return false;
        filename = filename.toLowerCase();
        return  filename.endsWith(VSC.getDotSuffix()) || filename.endsWith(PAR.getDotSuffix()) || 
                filename.endsWith(RIN.getDotSuffix()) || filename.endsWith(MSD.getDotSuffix()) ||
                filename.endsWith(XIN.getDotSuffix()) || filename.endsWith(NIN.getDotSuffix()) ||
                filename.endsWith(SFF.getDotSuffix()) || filename.endsWith(RCF.getDotSuffix()) ||
                filename.endsWith(RSD.getDotSuffix()) || filename.endsWith(VCF.getDotSuffix()) ||
                filename.endsWith(VSD.getDotSuffix()) || filename.endsWith(PCF.getDotSuffix()) ||
                filename.endsWith(DD.getDotSuffix()) || filename.endsWith(RG_NM.getDotSuffix());
    }
    
    /**
     * Walks TEXT_VIEWABLE in order and stops at the first suffix the lower-cased name ends with,
     * so "RUN.LOG" is accepted through LOG; types absent from that array, such as CSF, yield
     * false.
     */
    public static boolean endsWithTextViewableSuffix(String filename) {
        if (filename == null) return false;
        filename = filename.toLowerCase();
        for (CACheFileType type : TEXT_VIEWABLE) {
            if (filename.endsWith(type.getDotSuffix())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Strip the suffix from a file name, to obtain just the entry name.
     * @param filename
     * @return base name
     */
    public static String stripSuffixForDisplaying(String filename) {
        // A trailing asterisk is removed before lookup and put back at the end, so "Benzene.csf*"
        // becomes "Benzene*".
        boolean modified = filename.endsWith("*");
        if (modified) {
            filename = filename.substring(0, filename.length() - 1);
        }
        String stripped = null;
        // Requires a dot after the first character, so ".csf" or a dot-less name is returned
        // unchanged.
        if (filename.indexOf('.') > 0) {
            // Only the text from the last dot is looked up, lower-cased, so "A.PDB" finds PDB and
            // becomes "A", while "notes.xyz1" finds nothing and stays whole.
            String suffix = filename.substring(filename.lastIndexOf('.')).toLowerCase();
            CACheFileType type = CACheFileType.forSuffix(suffix);
            if (type == null || type == CACheFileType.LAMMPS_LDT || type == CACheFileType.LAMMPS_LIN) {
                // Only strip the suffix off of files that have a known suffix
                // (but don't remove it from the LAMMPS geometry and script files)
                stripped = filename;
            } else {
                stripped = filename.substring(0, filename.lastIndexOf('.'));
            }
        } else {
            stripped = filename;
        }
        if (modified) {
            stripped = stripped + "*";
        }
        return stripped;
    }
    
    /**
     * Covers both PDB and ENT suffixes, ignoring case; null gives false.
     */
    public static boolean endsWithPDBSuffix(String filename) {
        if (filename == null)
            return false;
        filename = filename.toLowerCase();
        return (filename.endsWith(".pdb") || filename.endsWith(".ent"));
    }
    
    public static boolean endsWithAnalysisHistResultSuffix(String filename) {
        if (filename == null) return false;
        filename = filename.toLowerCase();
        // Lower-casing first makes these matches case-insensitive on every platform; none of the
        // three has a fixed name, so matches reduces to an endsWith test.
        return VOR.matches(filename) || ICR.matches(filename) || RGH_NM.matches(filename);
    }
    
    public static String trimMAPCompatibleSuffix(String filename){
        // A null filename throws NullPointerException at toLowerCase on the next line.
        int endIndex = 0;
        String lowerCase = filename.toLowerCase();
        if(lowerCase != null){
            if (filename.toLowerCase().endsWith(".map")){
                endIndex = lowerCase.lastIndexOf(".map");
            } else if (filename.toLowerCase().endsWith(".seq")){
                endIndex = lowerCase.lastIndexOf(".seq");
            } else if (filename.toLowerCase().endsWith(".irc")){
                endIndex = lowerCase.lastIndexOf(".irc");
            } else if (filename.toLowerCase().endsWith(".drc")){
                endIndex = lowerCase.lastIndexOf(".drc");
            } else if (filename.toLowerCase().endsWith(".trj")){
                endIndex = lowerCase.lastIndexOf(".trj");
            }
            // endIndex must be positive, so "x.map" gives "x" while ".map" alone, or a name with
            // none of the five suffixes, is returned as given; ".sim" is not trimmed.
            if(endIndex > 0) return filename.substring(0, endIndex); else return filename;
        } else return "null";
    }
    
    /**
     * Cuts at the last ".csf" anywhere in the name, ignoring case, so "a.CSF" gives "a" and
     * "a.csf.bak" also gives "a"; a name starting with ".csf" is kept, and null returns the string
     * "null".
     */
    public static String trimCSFType(String filename) {
        if(filename != null){
            int endIndex;
            String lowerCase = filename.toLowerCase();
            endIndex = lowerCase.lastIndexOf(".csf");
            if(endIndex > 0) return filename.substring(0, endIndex); else return filename;
        } else return "null";
    }

    /**
     * Return the suffix, including the "."
     * @return suffix
     */
    public String getDotSuffix() {
        return m_suffix;
    }
    
    /**
     * Return the suffix, without the initial dot
     * @return suffix
     */
    public String getSuffix() {
        // Drops only the first character, so TGZ gives "tar.gz".
        return m_suffix.substring(1);
    }
    
    public boolean isFixedName() {
        return m_fixedName != null;
    }
    
    public String getFixedName() {
        return m_fixedName;
    }
    
    public boolean canBeOpened() {
        // Every constant except PKL reports true.
        return (this != PKL);
    }
        
    /**
     * Tests run top to bottom and the first hit decides, on the lower-cased name; a null name
     * throws NullPointerException. ".sd", ".sdf", ".mdl" and ".mol" all give MDL; "a.mol2" skips
     * the ".mol" test and reaches the "mol2" test for TRIPOS; the five map suffixes all give MAP;
     * ".fch" gives FCHK; names ending in "out" give MOPACOUT; anything unrecognised, such as
     * "notes.txt" or "run.log", falls through to CSF.
     */
    public static CACheFileType getFileType(String fileName) {
        String name = fileName.toLowerCase();
        
        if( endsWithCSF(name))
            return CACheFileType.CSF;
        
        else if( name.endsWith(".pdb") || name.endsWith(".ent"))
            return CACheFileType.PDB;
        
        else if( name.endsWith("inp"))
            return CACheFileType.GAMESS;
        
        else if( name.endsWith(".sd") || name.endsWith(".sdf") || name.endsWith(".mdl") || name.endsWith(".mol"))
            return CACheFileType.MDL;
        
        else if( name.endsWith("mop"))
            return CACheFileType.MOPAC;
        
        else if( name.endsWith("mol2"))
            return CACheFileType.TRIPOS;
        
        else if( endsWithMAPCompatibleSuffix(name))
            return CACheFileType.MAP;
        
        else if( name.endsWith(SIMsuffix))
            return CACheFileType.SIM;
        
        else if( name.endsWith(BDLsuffix))
            return CACheFileType.BDL;
        
        else if( name.endsWith(INPsuffix))
            return CACheFileType.MATEXP_INP;
        
        else if( name.endsWith("fch") || name.endsWith("fchk"))
            return CACheFileType.FCHK;
        
        else if( name.endsWith("out"))
            return CACheFileType.MOPACOUT;
        
        else if( name.endsWith("jpg"))
            return CACheFileType.JPG;
        
        else if( name.endsWith("png"))
            return CACheFileType.PNG;
        
        // Default type, if suffix was not recognized
        else
            return CACheFileType.CSF;
    }
    
    /**
     * Make sure the given file name has an appropriate suffix for its file type.
     * @param file to use as base
     * @param fileType
     * @return file with fixed name
     */
    public static File fixFileName(File file, CACheFileType fileType) {
        // Only MAP, SEQ, TRJ, IRC and DRC choose their own suffix; every other type, SIM and null
        // included, gets ".csf".
        File newFile = file;
        String ext = CACheFileType.CSFsuffix;//default to CSF
        if (fileType == CACheFileType.MAP) {
            ext = CACheFileType.MAPsuffix;
        } else if (fileType == CACheFileType.SEQ) {
            ext = CACheFileType.SEQsuffix;
        } else if (fileType == CACheFileType.TRJ) {
            ext = CACheFileType.TRJsuffix;
        } else if (fileType == CACheFileType.IRC) {
            ext = CACheFileType.IRCsuffix;
        } else if (fileType == CACheFileType.DRC) {
            ext = CACheFileType.DRCsuffix;
        }
        String pathName = file.getPath();
        // The path is lower-cased for the test, so "out/RUN.TRJ" with TRJ is kept, while "out/run"
        // becomes "out/run.trj" and "out/run.map" with CSF becomes "out/run.map.csf".
        if (!pathName.toLowerCase().endsWith(ext)) {
            newFile = new File(pathName + ext);
        }
        return newFile;
    }
    
    public static CACheFileType forSuffix(String suffix) {
        // A dot is prefixed when missing, then equals is exact and case-sensitive, so "csf" finds
        // CSF but "CSF" gives null; a null suffix throws NullPointerException.
        if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        for (CACheFileType candidate : values()) {
            if (candidate.m_suffix.equals(suffix)) {
                return candidate;
            }
        }
        return null;
    }
    
    /**
     * Two passes: fixed names are tried first, compared ignoring case, and only then suffixes via
     * endsWith on the lower-cased name, skipping fixed-name constants; no hit returns null.
     */
    public static CACheFileType forName(String name) {
        name = name.toLowerCase();
        for (CACheFileType candidate : values()) {
            if (candidate.m_fixedName != null && candidate.m_fixedName.equalsIgnoreCase(name)) {
                return candidate;
            }
        }
        for (CACheFileType candidate : values()) {
            if (candidate.m_fixedName == null && name.endsWith(candidate.m_suffix)) {
                return candidate;
            }
        }
        return null;
    }
    
    /**
     * Get a filename (File object) based on the given entry name. Will consult
     * with the table of file names that have already been used, and return an
     * available file based on the given entry name, with a suffix ("_1" or
     * similar) added if necessary.
     * @param inbuff name to use for file
     * @param f containing the desired parent directory
     * @param filesAdded map keeping track of file names that are in use
     * @return File with a unique file name in the given directory
     */
    public static synchronized File getUniqueCSFFile(String inbuff, File f, HashMap<String, Integer> filesAdded) {
        // synchronized on the class, so callers sharing one filesAdded map cannot interleave
        // inside this method; the map holds, per base name, the next numeric index to try.
        String cmpdName = inbuff;
        // Only the parent of f is used as the directory prefix; f's own name plays no part.
        String subDirectory = f.getParent() + Util.FILE_SEPARATOR;
        // endsWithCSF ignores case and trimCSFType cuts at the last ".csf", so "Benzene.CSF" and
        // "Benzene" share the key "Benzene".
        if (CACheFileType.endsWithCSF(cmpdName)) {
            cmpdName = CACheFileType.trimCSFType(cmpdName);
        }
        File csfFile = null;
        String newCSFString = cmpdName;
        // Ensure the filename does not already exist
        Integer iLow = 0;
        // A new base name is stored with 0, so the first candidate is the bare name.
        if (filesAdded.containsKey(cmpdName)) {
            iLow = filesAdded.get(cmpdName);
        } else {
            filesAdded.put(cmpdName, iLow);
        }
        int iLowValue = iLow;
        // At most 999 candidates are tried; if all exist, the loop ends without break, the map
        // keeps its old value and the returned File is the last candidate, which exists.
        int limit = iLowValue + 999;
        for (int i = iLowValue; i < limit; i++) {
            // Index 0 keeps the bare name; later indices rebuild from cmpdName, which also stops
            // the directory prefix added below from piling up across iterations.
            if (i > 0) {
                newCSFString = cmpdName + "_" + Integer.toString(i);
            }
            newCSFString = subDirectory + newCSFString + CACheFileType.CSFsuffix;
            csfFile = new File(newCSFString);
            // Only existence is checked and no file is created; storing i + 1 lets the next call
            // start past this index even before the caller writes the file, e.g. "Benzene" then
            // gives "Benzene_1.csf" if free, with the map moving to 2.
            if (!csfFile.exists()) {
                filesAdded.remove(cmpdName);
                filesAdded.put(cmpdName, i + 1);
                break;
            }
        }
        return csfFile;
    }
    
}
