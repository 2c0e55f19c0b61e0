/*
 * Holds the fixed procedure, category and property identifiers and maps procedure ID strings to
 * what each procedure runs and which file names and display names it uses. Callers pass a
 * procedure ID to a forProcID lookup or an is... predicate, and get null or false when nothing
 * matches. For Quantum ESPRESSO, a MultiStepQE chains QECalcType values, each of which expands
 * into QE steps that supply input and output suffixes and executable names. For GAMESS,
 * GAMESSCalcType expands into GAMESSStep values that build file names, and GAMESSFile splits such
 * names back into core, step and file type. All shared state is constants set at class load.
 */
package com.welvitix;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class KnownProcedures
{
    /**
     * Most procedures and categories come as an ID and display-name pair; IDs are what the lookups
     * below match against, while names are what gets shown.
     */
    public static final String CHEMICAL_SAMPLE_CATEGORY_ID = "ChemicalSample";
    public static final String CHEMICAL_SAMPLE_CATEGORY_NAME = "chemical sample";
    public static final String OPTIMIZE_GEOMETRY_PROPERTY_NAME = "optimized geometry";
    public static final String LAMMPS_MOLECULAR_DYNAMICS_PROPERTY_NAME = "LAMMPS molecular dynamics";
    public static final String BAND_PROPERTY_ID = "band";
    public static final String BAND_PROPERTY_NAME = "band structure";
    public static final String ZIPPED_FOLDER_PREFIX = "folder";

    public static final String PUBCHEM_DATA_CATEGORY_NAME = "Pubchem data";
    public static final String THERMODYNAMIC_CATEGORY_PREFIX = "thermodynamic data";
    /**
     * These entries repeat the literals of PL_MD_ANALYSIS_CATEGORY_ID and QSAR_PRECOND_PROP_ID as
     * separate strings, so renaming one constant leaves the other unchanged.
     */
    public static final String[] HIDDEN_CATEGORIES = new String[] { "md_analysis", };
    public static final String[] HIDDEN_PROPERTIES = new String[] { "QSARPreconditioning", };

    public static final String QSAR_PRECOND_PROP_ID = "QSARPreconditioning";
    public static final String QSAR_PRECOND_PROP_NAME = "electronic structure for QSAR";

    public static final String PL_QSAR_MODEL = "PM6";
    /**
     * The water variant differs from the plain ID only by "-H2O" after the model name.
     */
    public static final String PL_QSAR_PRECOND_PROC_ID = "QSAR_PM6_Geo_Tab_Polar";
    public static final String PL_QSAR_PRECOND_WATER_PROC_ID = "QSAR_PM6-H2O_Geo_Tab_Polar";
    public static final String PL_QSAR_CUSTOM_CATEGORY_ID = "customQSAR";
    public static final String PL_QSAR_TOPO_CATEGORY_ID = "completeQSAR";

    public static final String PL_GENERATE_DIH_LABELS_PROC_ID = "PLevalDihedralLabels";
    public static final String PL_GENERATE_DIH_LABELS_PROP_NAME = "generate dihedral labels";

    public static final String PL_MD_ANALYSIS_CATEGORY_ID = "md_analysis";
    public static final String PL_MD_ANALYSIS_SETTINGS_NAME = "customizable.set";

    /**
     * Each constant has an optional display name plus the surface-name prefixes it produces; a
     * surface belongs to a procedure when its name begins with one of those prefixes followed by a
     * space.
     */
    public enum TabulatorProcedures
    {
        // @formatter:off
        ALLMO_Tab(null, "HOMO", "LUMO"),
        HANDL_Tab(null, "HOMO", "LUMO"),
        H5_TO_L4_Tab(null, "HOMO", "LUMO"),
        VdW_Tab("Van der Waals Surface", "VonD"),
        EDVdW_Tab("Electrostatic Potential on Van der Waals Surface", "EonD"),
        EDens_Tab("Electrostatic Potential on Electron Density", "EonD"),
        EIso_Tab("Electrostatic Isopotential", "Elec"),
        ESuscE_Tab("Electrophilic Susceptibility", "EFonD"),
        ESuscN_Tab("Nucleophilic Susceptibility", "NFonD"),
        ESuscR_Tab("Radical Susceptibility", "RFonD"),
        ESDelocE_Tab("Electrophilic Superdelocalizability", "ESonD"),
        ESDelocN_Tab("Nucleophilic Superdelocalizability", "NSonD"),
        ESDelocR_Tab("Radical Superdelocalizability", "RSonD"),
        ;
        // @formatter:on

        public boolean isDisplayed(String surfaceName)
        {
            if (displayedSurfaces == null)
            {
                return false;
            }

            for (String displayedSurface : displayedSurfaces)
            {
                // The trailing space stops partial matches: "HOMO 12" matches the "HOMO" prefix,
                // but "HOMO" alone or "HOMOx 1" does not.
                if (surfaceName.startsWith(displayedSurface + " "))
                {
                    return true;
                }
            }

            return false;
        }

        public boolean isSelectedSurfaces()
        {
            // HANDL_Tab has the same HOMO/LUMO surfaces but is not counted here; only ALLMO_Tab
            // and H5_TO_L4_Tab are.
            return this == ALLMO_Tab || this == H5_TO_L4_Tab;
        }

        /**
         * Scans every constant without stopping, so the last match wins: "EonD 3" matches both
         * EDVdW_Tab and EDens_Tab and returns the EDens_Tab name. Constants with a null display
         * name are skipped, so "HOMO 5" returns null, as does any unmatched name; a null
         * surfaceName throws.
         */
        public static String getBeautifiedName(String surfaceName)
        {
            String beautifiedName = null;
            for (TabulatorProcedures proc : TabulatorProcedures.values())
            {
                // Unlike isDisplayed, this loop does not check displayedSurfaces for null before
                // iterating.
                for (String displayedSurface : proc.displayedSurfaces)
                {
                    if (surfaceName.startsWith(displayedSurface + " ") && (proc.beautifiedName != null))
                    {
                        beautifiedName = proc.beautifiedName;
                    }
                }
            }

            return beautifiedName;
        }

        private String beautifiedName;
        private String[] displayedSurfaces;

        private TabulatorProcedures(String beautifiedName, String... displayedSurfaces)
        {
            this.displayedSurfaces = displayedSurfaces;
            this.beautifiedName = beautifiedName;
        }

        /**
         * Builds a new array on each call; the JP edition adds VdW_Tab, and neither set includes
         * EDVdW_Tab.
         */
        public static TabulatorProcedures[] getSet(Edition edition)
        {
            if (edition == Edition.JP)
            {
                return new TabulatorProcedures[] { ALLMO_Tab, HANDL_Tab, H5_TO_L4_Tab, VdW_Tab, EDens_Tab, EIso_Tab,
                                ESuscE_Tab, ESuscN_Tab, ESuscR_Tab, ESDelocE_Tab, ESDelocN_Tab, ESDelocR_Tab, };
            }
            return new TabulatorProcedures[] { ALLMO_Tab, HANDL_Tab, H5_TO_L4_Tab, EDens_Tab, EIso_Tab,
                            ESuscE_Tab, ESuscN_Tab, ESuscR_Tab, ESDelocE_Tab, ESDelocN_Tab, ESDelocR_Tab, };
        }
    }

    /**
     * Surface names are matched against the lower-cased constant name plus a space, so "asf 2"
     * gives "Accessible Surface" while "ASF 2" gives null.
     */
    public enum TabulatorSurfaces
    {
        ASF("Accessible Surface"),
        AAS("Adjacent Surface - Pocket"),
        ACS("Crevice Surface"),
        ;

        public static String getBeautifiedName(String surfaceName)
        {
            String beautifiedName = null;
            for (TabulatorSurfaces surf : values())
            {
                if (surfaceName.startsWith(surf.name().toLowerCase() + " ") && (surf.beautifiedName != null))
                {
                    beautifiedName = surf.beautifiedName;
                }
            }

            return beautifiedName;
        }

        private String beautifiedName;

        private TabulatorSurfaces(String beautifiedName)
        {
            this.beautifiedName = beautifiedName;
        }
    }

    /**
     * Maps molecular-dynamics procedure IDs to display names; forProcID needs an exact,
     * case-sensitive match and returns null otherwise, including for a null ID.
     */
    public enum MDME
    {
        RELAXATION_SIMULATON("RelaxationSimulation", "relaxation & simulation"),
        MD_RELAXATION("Relaxation", "relaxation"),
        GENERAL_MD("GeneralMD", "simulation"),
        MD_ESTIMATE("Estimation", "estimation"),
        MD_RESTART("Restart", "simulation restart"),
        ;

        public static final String MOLECULAR_DYNAMICS_PROPERTY_ID = "molecular_dynamics";
        public static final String MOLECULAR_DYNAMICS_PROPERTY_NAME = "molecular dynamics";
        public static final String MAP_NAME_PREFIX = "Dynamics";

        public static MDME forProcID(String procID)
        {
            for (MDME mdmeEnum : MDME.values())
            {
                if (mdmeEnum.getProcedureID().equals(procID))
                {
                    return mdmeEnum;
                }
            }
            return null;
        }

        private String procID;
        private String procName;

        private MDME(String procID, String procName)
        {
            this.procID = procID;
            this.procName = procName;
        }

        public String getProcedureID()
        {
            return procID;
        }

        public String getProcedureName()
        {
            return procName;
        }

    }

    /**
     * Each LAMMPS procedure has a calculation-type suffix that getFullSuffix puts in front of a
     * file type's dot suffix, giving names such as ".min" followed by that type's suffix.
     */
    public enum LAMMPS
    {
        MINIMIZE("LAMMPS_MIN_MD", ".min"),
        GENERAL_MD("LAMMPS_MD", ".md"),
        ;

        public static final String CONTROL_FILE_NAME = "lmp_control_sg";

        private String procID;
        private String calcTypeSuffix;

        private LAMMPS(String procID, String calcTypeSuffix)
        {
            this.procID = procID;
            this.calcTypeSuffix = calcTypeSuffix;
        }

        public String getProcedureID()
        {
            return procID;
        }

        public String getCalcTypeSuffix()
        {
            return calcTypeSuffix;
        }

        public String getFullSuffix(CACheFileType generalSuffix)
        {
            return calcTypeSuffix + generalSuffix.getDotSuffix();
        }

        public static LAMMPS forProcID(String procID)
        {
            for (LAMMPS lammpsEnum : LAMMPS.values())
            {
                if (lammpsEnum.getProcedureID().equals(procID))
                {
                    return lammpsEnum;
                }
            }
            return null;
        }

        /**
         * Only the general MD run reports an open map; minimization does not.
         */
        public boolean isOpenMap()
        {
            return this == GENERAL_MD;
        }
    }

    /**
     * Exact-match lookup, so a null or unknown ID gives false.
     */
    public static boolean isLAMMPS(String procID)
    {
        return LAMMPS.forProcID(procID) != null;
    }

    /**
     * Each constant holds the calculation code written into the input, a display name and its
     * ordered QE steps. The code is not unique: DOS and REFRACTION both use "nscf" and three CP
     * types use "cp", so lookups go by constant name or display name, never by code.
     */
    public enum QECalcType
    {
        SCF("scf", "scf", QE.SCF),
        DOS("nscf", "nscf (dos)", QE.DOS_NSCF, QE.DOS_DOS),
        BAND("bands", "bands", QE.BAND_PW, QE.BAND_BAND),
        RELAX("relax", "relaxation (fixed cell)", QE.RELAX),
        VC_RELAX("vc-relax", "relaxation (variable cell)", QE.RELAX),
        MD("md", "molecular dynamics (fixed cell)", QE.MD),
        VC_MD("vc-md", "molecular dynamics (variable cell)", QE.MD),
        NEB("neb", "nudged elastic band", QE.NEB),
        PHONON("phonon", "phonon", QE.PH, QE.DYNMAT),
        REFRACTION("nscf", "refraction", QE.EPS_NSCF, QE.EPSILON),
        CP_GS("cp", "Car-Parrinello ground state", QE.CP_GS),
        CP_RELAX("cp", "Car-Parrinello relaxation", QE.CP_RELAX),
        CP_MD("cp", "Car-Parrinello dynamics (fixed cell)", QE.CP_MD),
        VC_CP_MD("vc-cp", "Car-Parrinello dynamics (variable cell)", QE.CP_MD),
        ;

        public static final int NEB_IMAGE_COUNT = 5;

        public static QECalcType getDefault()
        {
            return SCF;
        }

        private String pwCalcCode;
        private String prettyName;
        private QE[] steps;

        private QECalcType(String pwCalcCode, String prettyName, QE... steps)
        {
            this.pwCalcCode = pwCalcCode;
            this.prettyName = prettyName;
            this.steps = steps;
        }

        public String getPWCalcCode()
        {
            return pwCalcCode;
        }

        /**
         * The procedure ID is the constant name after "QE_", e.g. VC_RELAX gives "QE_VC_RELAX";
         * forProcID reverses this.
         */
        public String getProcID()
        {
            return "QE_" + name();
        }

        public QE[] getSteps()
        {
            return steps;
        }

        public QE getStep(int index)
        {
            // Past the last step this returns null rather than throwing, though a negative index
            // still throws.
            return (index < steps.length) ? steps[index] : null;
        }

        public QE getLastStep()
        {
            // Every constant declares at least one step, so the last index is never negative.
            return steps[steps.length - 1];
        }

        /**
         * Throws for the two-step types DOS, BAND, PHONON and REFRACTION, so callers must handle
         * those with getSteps.
         */
        public QE getOnlyStep()
        {
            if (steps.length != 1)
            {
                throw new RuntimeException("Internal error: multi-step procedure while single-step expected");
            }
            return steps[0];
        }

        /**
         * Counts fixed- and variable-cell relaxation as MD along with MD runs, but leaves out all
         * Car-Parrinello types.
         */
        public boolean isAnyMD()
        {
            return this == RELAX || this == VC_RELAX || this == MD || this == VC_MD;
        }

        public boolean isMD()
        {
            return this == MD || this == VC_MD;
        }

        public boolean isRelaxation()
        {
            return this == RELAX || this == VC_RELAX;
        }

        public boolean isCP()
        {
            return this == CP_GS || this == CP_RELAX || this == CP_MD || this == VC_CP_MD;
        }

        @Override
        public String toString()
        {
            return prettyName;
        }

        /**
         * Matches the display name exactly: "phonon" gives PHONON, while "PHONON" or "Phonon"
         * gives null.
         */
        public static QECalcType forString(String representation)
        {
            for (QECalcType calcType : QECalcType.values())
            {
                if (calcType.toString().equals(representation))
                {
                    return calcType;
                }
            }
            return null;
        }

        /**
         * Strips the prefix and compares with the constant names: "QE_CP_MD" gives CP_MD, while
         * "QE_SCF_DOS" gives null because multi-step IDs belong to MultiStepQE. A null ID throws
         * at the startsWith call.
         */
        public static QECalcType forProcID(String procID)
        {
            // the procedure ID is "QE_" followed by the constant name
            if (procID.startsWith("QE_"))
            {
                procID = procID.substring(3);
                for (QECalcType qeEnum : QECalcType.values())
                {
                    if (qeEnum.name().equals(procID))
                    {
                        return qeEnum;
                    }
                }
            }
            return null;
        }

        /**
         * Filters in declaration order; values(true, true) drops VC_RELAX, VC_MD, VC_CP_MD and
         * PHONON, leaving 10 of the 14 types. Variable-cell types are detected by the "VC" prefix
         * of the constant name.
         */
        public static QECalcType[] values(boolean fixedCellOnly, boolean skipPhonon)
        {
            ArrayList<QECalcType> screened = new ArrayList<QECalcType>();
            for (QECalcType calcType : values())
            {
                if ((calcType != PHONON || !skipPhonon) &&
                                (!fixedCellOnly || (fixedCellOnly && !calcType.name().startsWith("VC"))))
                    screened.add(calcType);
            }
            return screened.toArray(new QECalcType[screened.size()]);
        }
    }

    /**
     * Each constant's lower-cased name is the executable name that QE.getExecName returns.
     */
    public enum QEExec
    {
        PW, BANDS, DOS, NEB, PH, DYNMAT, EPSILON, CP
    }

    /**
     * One executable run in a calculation, with the input file type it reads. No constant passes
     * an output type, so getOutSuffix takes its name-based branch for all of them.
     */
    public enum QE
    {
        RELAX(CACheFileType.QE_RELAX_IN, QEExec.PW),
        SCF(CACheFileType.QE_SCF_IN, QEExec.PW),
        BAND_PW(CACheFileType.QE_BANDS_IN, QEExec.PW),
        BAND_BAND(CACheFileType.QE_BAND_IN_FIXED, QEExec.BANDS),
        DOS_NSCF(CACheFileType.QE_NSCF_IN, QEExec.PW),
        DOS_DOS(CACheFileType.QE_DOS_IN_FIXED, QEExec.DOS),
        MD(CACheFileType.QE_MD_IN, QEExec.PW),
        NEB(CACheFileType.QE_NEB_IN, QEExec.NEB),
        PH(CACheFileType.QE_PH_IN_FIXED, QEExec.PH),
        DYNMAT(CACheFileType.QE_DYNMAT_IN_FIXED, QEExec.DYNMAT),
        EPS_NSCF(CACheFileType.QE_NSCF_IN, QEExec.PW), // shares its input file type with DOS_NSCF
        EPSILON(CACheFileType.QE_EPS_IN, QEExec.EPSILON),
        CP_GS(CACheFileType.QE_CP_GS_IN, QEExec.CP),
        CP_RELAX(CACheFileType.QE_CP_RELAX_IN, QEExec.CP),
        CP_MD(CACheFileType.QE_CP_MD_IN, QEExec.CP),
        ;

        /**
         * These repeat the values of BAND_PROPERTY_ID and BAND_PROPERTY_NAME as separate literals.
         */
        public static final String QE_PROPERTY_ID = "band";
        public static final String QE_PROPERTY_NAME = "band structure";

        private CACheFileType inputType;
        private CACheFileType outputType;
        private QEExec execName;

        private QE(CACheFileType inputType, QEExec execName)
        {
            this(inputType, null, execName);
        }

        private QE(CACheFileType inputType, CACheFileType ouputType, QEExec execName)
        {
            this.inputType = inputType;
            this.outputType = ouputType;
            this.execName = execName;
        }

        public CACheFileType getInputFileType()
        {
            return inputType;
        }

        public String getSettingsSuffix()
        {
            // The step name keeps steps with the same input type apart: DOS_NSCF gives ".dos_nscf"
            // and EPS_NSCF ".eps_nscf", each followed by the settings-file suffix.
            return "." + name().toLowerCase() + CACheFileType.QE_SET.getDotSuffix();
        }

        public String getOutSuffix()
        {
            if (outputType != null)
            {
                return outputType.getDotSuffix();
            }
            else
            {
                // For example, SCF gives ".scf" followed by the generic output suffix.
                return "." + name().toLowerCase() + CACheFileType.QE_ANY_OUT.getDotSuffix();
            }
        }

        public QEExec getExec()
        {
            return execName;
        }

        public String getExecName(boolean windows)
        {
            // PW gives "pw" on Windows and "pw.x" elsewhere.
            return windows ? execName.name().toLowerCase() : execName.name().toLowerCase() + ".x";
        }

        public boolean isCP()
        {
            // There is no separate variable-cell step; VC_CP_MD runs the CP_MD step, so this
            // covers every CP calculation.
            return this == CP_GS || this == CP_RELAX || this == CP_MD;
        }
    }

    /**
     * Chains calculation types that run in the given order, always starting with an SCF run.
     */
    public enum MultiStepQE
    {
        SCF_DOS("QE_SCF_DOS", QECalcType.SCF, QECalcType.DOS),
        SCF_BAND("QE_SCF_BAND", QECalcType.SCF, QECalcType.BAND),
        SCF_BAND_DOS("QE_SCF_BAND_DOS", QECalcType.SCF, QECalcType.BAND, QECalcType.DOS),
        SCF_PHONON("QE_SCF_PHONON", QECalcType.SCF, QECalcType.PHONON),
        SCF_REFRACTION("QE_SCF_REFRACTION", QECalcType.SCF, QECalcType.REFRACTION),
        ;

        public static MultiStepQE forProcID(String procID)
        {
            for (MultiStepQE qeEnum : MultiStepQE.values())
            {
                if (qeEnum.procID.equals(procID))
                {
                    return qeEnum;
                }
            }
            return null;
        }

        /**
         * Tries multi-step IDs first and then single types: "QE_SCF_BAND" gives [SCF, BAND],
         * "QE_RELAX" gives [RELAX] and an unknown ID gives null. A null ID passes the first lookup
         * but throws in QECalcType.forProcID.
         */
        public static QECalcType[] getSteps(String procID)
        {
            MultiStepQE multiQE = MultiStepQE.forProcID(procID);
            if (multiQE != null)
            {
                return multiQE.getSteps();
            }

            QECalcType qe = QECalcType.forProcID(procID);
            if (qe != null)
            {
                return new QECalcType[] { qe };
            }

            return null;
        }

        private String procID;
        private QECalcType[] steps;

        private MultiStepQE(String procID, QECalcType... steps)
        {
            this.procID = procID;
            this.steps = steps;
        }

        public String getProcedureID()
        {
            return procID;
        }

        public QECalcType[] getSteps()
        {
            return steps;
        }
    }

    public static boolean isQuantumESPRESSO(String procID)
    {
        // A null ID throws here too, through QECalcType.forProcID.
        return MultiStepQE.forProcID(procID) != null || QECalcType.forProcID(procID) != null;
    }

    public static boolean isGAMESS(String procID)
    {
        // Goes by prefix, so any ID starting with a known GAMESS prefix counts, whatever follows
        // it.
        return GAMESSCalcType.forProcID(procID) != null;
    }

    public static boolean isAutoDock(String procID)
    {
        // Case-sensitive: any ID starting with "AutoDock" counts unless "prepare" appears anywhere
        // in it.
        if (procID.startsWith("AutoDock") && !procID.contains("prepare"))
        {
            return true;
        }
        return false;
    }

    public enum FastDock
    {
        FASTDOCK_DOCK1_RL_RT("FastDock_Dock1_RL_RT"),
        FASTDOCK_DOCK1_FL_RT("FastDock_Dock1_FL_RT"),
        FASTDOCK_DOCK1_FL_FT("FastDock_Dock1_FL_FT"),
        FASTDOCK_DOCK2_RL_RT("FastDock_Dock2_RL_RT"),
        FASTDOCK_DOCK2_FL_RT("FastDock_Dock2_FL_RT"),
        FASTDOCK_DOCK2_FL_FT("FastDock_Dock2_FL_FT"),
        ;

        private String procID;

        private FastDock(String procID)
        {
            this.procID = procID;
        }

        public String getProcedureID()
        {
            return procID;
        }
    }

    /**
     * Needs an exact match with one of the six docking IDs, unlike the prefix tests used for other
     * families.
     */
    public static boolean isFastDockDocking(String procID)
    {
        for (FastDock fdEnum : FastDock.values())
        {
            if (fdEnum.getProcedureID().equals(procID))
            {
                return true;
            }
        }
        return false;
    }

    public static final String EVAL_ADMET_PROC_ID = "EvalADMET";

    public enum KnownMaps
    {
        POTENTIAL_ENERGY_MAP("potential energy map", "Potential energy"),
        LIST_OF_MINIMA("list of minima", "List of minima"),
        CONFORMATIONS_FROM_DYNAMICS("conformations from dynamics", "Conformations from dynamics"),
        SEQUENCE_OF_CONFORMATIONS("sequence of conformations", "Sequence of conformations"),
        ;

        /**
         * Returns the fallback when the property name is null or unknown, so callers always get a
         * usable label when originalName is set.
         */
        public static String beautifyName(String propertyName, String originalName)
        {
            if (propertyName == null)
            {
                return originalName;
            }

            for (KnownMaps candidate : values())
            {
                if (candidate.propertyName.equals(propertyName))
                {
                    return candidate.prettyName;
                }
            }
            return originalName;
        }

        private String propertyName;
        private String prettyName;

        private KnownMaps(String propertyName, String prettyName)
        {
            this.propertyName = propertyName;
            this.prettyName = prettyName;
        }
    }

    /**
     * Each step's lower-cased name is inserted into file names between the core name and the
     * extension.
     */
    public enum GAMESSStep
    {
        SP, OPT, IR, TS, CIS, TDDFT, IRC, RAMAN, SURFACE, NMR, NEB,
        ;

        /**
         * Inserts the step before the last extension: "benzene.inp" with OPT gives
         * "benzene.opt.inp". A name without a dot throws, because lastIndexOf returns -1.
         */
        public String getStepDecoratedName(String fileName)
        {
            String prefix = fileName.substring(0, fileName.lastIndexOf('.'));
            String suffix = fileName.substring(fileName.lastIndexOf('.'));
            return prefix + "." + name().toLowerCase() + suffix;
        }

        public String getInputName(String sampleName)
        {
            // Only strips an extension when the first dot is not at index 0, so "mol.v2.csf"
            // becomes "mol.v2" while ".x" stays whole. The result is then, e.g., "water" plus
            // ".sp" plus the GAMESS suffix.
            if (sampleName.indexOf('.') > 0)
            {
                sampleName = sampleName.substring(0, sampleName.lastIndexOf('.'));
            }
            return sampleName + "." + name().toLowerCase() + CACheFileType.GAMESS.getDotSuffix();
        }

        /**
         * The trailing underscore in each prefix keeps "GAMESS_IR_" from matching
         * "GAMESS_IRC_...". CIS and TDDFT step IDs are expected without the "UV_" that
         * GAMESSCalcType.forProcID requires.
         */
        public static GAMESSStep forStepID(String stepID)
        {
            GAMESSStep result = null;

            if (stepID.startsWith("GAMESS_SP_"))
            {
                result = SP;
            }

            else if (stepID.startsWith("GAMESS_Opt_"))
            {
                result = OPT;
            }

            else if (stepID.startsWith("GAMESS_IR_"))
            {
                result = IR;
            }

            else if (stepID.startsWith("GAMESS_TS_"))
            {
                result = TS;
            }

            else if (stepID.startsWith("GAMESS_IRC_"))
            {
                result = IRC;
            }

            else if (stepID.startsWith("GAMESS_RAMAN_"))
            {
                result = RAMAN;
            }

            else if (stepID.startsWith("GAMESS_SURFACE_"))
            {
                result = SURFACE;
            }

            else if (stepID.startsWith("GAMESS_CIS_"))
            {
                result = CIS;
            }

            else if (stepID.startsWith("GAMESS_TDDFT_"))
            {
                result = TDDFT;
            }

            else if (stepID.startsWith("GAMESS_NMR_"))
            {
                result = NMR;
            }

            else if (stepID.startsWith("Saddle_GAMESS_"))
            {
                result = NEB;
            }

            return result;
        }
    }

    public enum GAMESSCalcType
    {
        SP(GAMESSStep.SP),
        OPT(GAMESSStep.OPT),
        IR(GAMESSStep.IR),
        TS(GAMESSStep.TS),
        CIS(GAMESSStep.CIS),
        TDDFT(GAMESSStep.TDDFT),
        /**
         * IRC and RAMAN run an IR step first; since getInputName uses the first step, their input
         * file is named with ".ir".
         */
        IRC(GAMESSStep.IR, GAMESSStep.IRC),
        RAMAN(GAMESSStep.IR, GAMESSStep.RAMAN),
        SURFACE(GAMESSStep.SURFACE),
        NMR(GAMESSStep.NMR),
        NEB(GAMESSStep.NEB),
        ;

        public String getInputName(String sampleName)
        {
            return steps[0].getInputName(sampleName);
        }

        /**
         * Returns null when no prefix matches; a null ID throws at the first startsWith.
         */
        public static GAMESSCalcType forProcID(String procID)
        {
            GAMESSCalcType result = null;

            // @formatter:off
            if (procID.startsWith("GAMESS_SP_"))           result = SP;
            else if (procID.startsWith("GAMESS_Opt_"))     result = OPT;
            else if (procID.startsWith("GAMESS_IR_"))      result = IR;
            else if (procID.startsWith("GAMESS_TS_"))      result = TS;
            else if (procID.startsWith("GAMESS_IRC_"))     result = IRC;
            else if (procID.startsWith("GAMESS_RAMAN_"))   result = RAMAN;
            else if (procID.startsWith("GAMESS_SURFACE_")) result = SURFACE;
            else if (procID.startsWith("UV_GAMESS_CIS_"))  result = CIS;
            else if (procID.startsWith("UV_GAMESS_TDDFT_"))  result = TDDFT;
            else if (procID.startsWith("GAMESS_NMR_"))     result = NMR;
            else if (procID.startsWith("Saddle_GAMESS_"))  result = NEB;
            // @formatter:on

            return result;
        }

        private GAMESSStep[] steps;

        private GAMESSCalcType(GAMESSStep... steps)
        {
            this.steps = steps;
        }
    }

    /**
     * Holds a GAMESS file name split into its core, step and file type, the reverse of
     * GAMESSStep.getInputName.
     */
    public static class GAMESSFile
    {

        /**
         * Tries steps in declaration order and, for each, the input type before the output type,
         * keeping the first match. A name ending in ".opt" plus the GAMESS suffix gives core
         * "water" from "water.opt…", step OPT and type GAMESS; null if nothing matches.
         */
        public static GAMESSFile forName(String fileName)
        {
            GAMESSFile gamessFile = null;

            for (GAMESSStep step : GAMESSStep.values())
            {
                gamessFile = forName(fileName, step, CACheFileType.GAMESS);
                if (gamessFile != null)
                {
                    break;
                }

                gamessFile = forName(fileName, step, CACheFileType.GAMESS_OUT);
                if (gamessFile != null)
                {
                    break;
                }
            }
            return gamessFile;
        }

        private static GAMESSFile forName(String fileName, GAMESSStep step, CACheFileType fileType)
        {
            GAMESSFile gamessFile = null;

            String fullSuffix = "." + step.name().toLowerCase() + fileType.getDotSuffix();
            if (fileName.endsWith(fullSuffix))
            {
                // endsWith has already been checked, so the last occurrence is the trailing
                // suffix, and only that part is removed from the name.
                gamessFile = new GAMESSFile(fileName.substring(0, fileName.lastIndexOf(fullSuffix)), step, fileType);
            }

            return gamessFile;
        }

        private String nameCore;
        private GAMESSStep step;
        private CACheFileType fileType;

        public GAMESSFile(String nameCore, GAMESSStep step, CACheFileType fileType)
        {
            this.nameCore = nameCore;
            this.step = step;
            this.fileType = fileType;
        }

        public String getNameCore()
        {
            return nameCore;
        }

        /**
         * Rebuilds the suffix from the step and type, e.g. ".opt" plus the type's dot suffix,
         * without the leading dot when asked.
         */
        public String getFullSuffix(boolean withStartingDot)
        {
            if (withStartingDot)
                return "." + step.name().toLowerCase() + fileType.getDotSuffix();
            else
                return step.name().toLowerCase() + fileType.getDotSuffix();
        }
    }

    public static boolean isTopologicalQSAR(String categoryID)
    {
        // A null category ID throws here and in isCustomQSAR.
        return categoryID.equals(PL_QSAR_TOPO_CATEGORY_ID);
    }

    public static boolean isCustomQSAR(String categoryID)
    {
        return categoryID.equals(PL_QSAR_CUSTOM_CATEGORY_ID);
    }

    public static boolean isQuantumQSAR(String categoryID)
    {
        // StringUtils makes the "quantum" test accept any case, e.g. "Quantum_PM6" counts, and
        // customQSAR also counts as quantum. A null ID still throws, because the second operand
        // calls equals on it.
        return StringUtils.contains(StringUtils.lowerCase(categoryID), "quantum") || categoryID.equals(PL_QSAR_CUSTOM_CATEGORY_ID);
    }

    public enum ConfS
    {
        CONFS64(), CONFS512(),
        ;

        public static ConfS forProcID(String procID)
        {
            // Upper-casing makes the lookup case-insensitive: "confs64" gives CONFS64.
            String ucProcID = procID.toUpperCase();
            for (ConfS candidate : values())
            {
                if (ucProcID.equals(candidate.name()))
                {
                    return candidate;
                }
            }
            return null;
        }

        public int getConformerCount()
        {
            // the count follows the "CONFS" prefix of the constant name
            return Integer.parseInt(this.name().substring(5));
        }
    }

    public enum Phase
    {
        PHASE_EV("PhaseEV"),
        PHASE_SCF("PhaseSCF"),
        PHASE_DOS("PhaseDOS"),
        PHASE_BAND("PhaseBand"),
        ADVANCE_PHASE_EV("AdvancePHASE_EV"),
        ADVANCE_PHASE_SCF("AdvancePHASE_SCF"),
        ADVANCE_PHASE_DOS("AdvancePHASE_DOS"),
        ADVANCE_PHASE_BAND("AdvancePHASE_BAND"),
        ;

        public static Phase forProcID(String procID)
        {
            // Exact, case-sensitive match; the basic and advanced IDs are spelled differently,
            // e.g. "PhaseSCF" against "AdvancePHASE_SCF".
            for (Phase phaseEnum : Phase.values())
            {
                if (phaseEnum.procID.equals(procID))
                {
                    return phaseEnum;
                }
            }
            return null;
        }

        private String procID;

        private Phase(String procID)
        {
            this.procID = procID;
        }
    }

    /**
     * A single training procedure whose ID is read through getProcedureID.
     */
    public enum DeePMD
    {
        MODEL_TRAINING("DeePMD_model_training"),
        ;

        private String procID;

        private DeePMD(String procID)
        {
            this.procID = procID;
        }

        public String getProcedureID()
        {
            return procID;
        }
    }
}
