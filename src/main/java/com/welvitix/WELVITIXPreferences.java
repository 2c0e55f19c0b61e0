/*
 * Central static store for application settings, kept in java.util.prefs nodes. Each key constant
 * names one entry. The private constructor runs once during class initialization and fills
 * m_defaultValues with a default per key, and the Java type of that default decides which typed
 * getter may read the key. The typed get/set helpers send a key to one of four nodes, chosen by
 * the USER, WORKSPACE, PROJECTLEADER and SYSTEM codes, and the many named accessors only pick a
 * key and a node. Several engine-path getters fall back from a stored path to environment
 * variables and hard-coded folders, checking that the expected files exist, while
 * parseEnforcedPreferences applies "digit:key=value" overlay files on top of the stored values.
 */
package com.welvitix;

import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.WorkspacePrefs;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every member is static. The single private instance exists so that its constructor runs during
 * class initialization, filling the defaults and binding the node handles before any accessor can
 * be called.
 */
public class WELVITIXPreferences
{
    private static final Logger log = LogManager.getLogger(WELVITIXPreferences.class);

    /**
     * Names of the default projects folder in the user's home. The constructor uses the spaced EU
     * name for the EU edition and the underscore name for every other edition.
     */
    public static final String PROJECTS_FOLDER_NAME_EU = "WELVITIX Projects";
    public static final String PROJECTS_FOLDER_NAME_JP = "WELVITIX_Projects"; 

    /**
     * Sentinel stored in place of a null String. setPreference writes it for a null value and
     * getPreference turns it back into null, so a default of NULL_VALUE reads as null, and so does
     * any stored literal "null".
     */
    private static final String NULL_VALUE = "null"; 

    /**
     * Overlay file name, looked for both in the program folder (getCAChePath) and in the user
     * folder (getCACheUserPath).
     */
    private static final String PREF_OVERLAY_FILE_NAME = "pref_overlay.txt"; 

    /**
     * One overlay entry is a single-digit subsystem code, a colon, then a key and a value with no
     * whitespace in either. For example "2:MRULimit=25" gives subsystem 2 (WORKSPACE), key
     * MRULimit and value 25. A value containing a space cannot be written this way, and a
     * two-digit code does not match.
     */
    private static final Pattern PREF_OVERLAY_PATTERN = Pattern.compile("^(\\d):(\\S+)=(\\S+)$"); 

    /**
     * Marker appended to the default calculation server's name. getServerName adds or strips it,
     * so "localhost" and "localhost (default)" name the same server.
     */
    private static final String DEFAULT_SERVER_SUFFIX = " (default)"; 

    /**
     * Node handles for the user, workspace and project-leader nodes, bound by the constructor.
     * systemPrefs is different: it stays null until the first SYSTEM access in setPreference or
     * getPreference opens it.
     */
    private static Preferences userPrefs = null;
	private static Preferences workspacePrefs = null;

	private static Preferences projectLeaderPrefs = null;

	private static Preferences systemPrefs = null;   

    /**
     * In-memory debug switch that is never written to a node; isDebugModeEnabled also honours a
     * system property.
     */
    private static boolean debugModeEnabled = false;

    /**
     * Static initializers run in textual order, so this runs the constructor after the fields
     * above are set to null or false and after log and PREF_OVERLAY_PATTERN exist.
     * currentCalculationServer, declared later with an initializer, is reassigned after the
     * constructor. m_defaultValues, edition and testingMode have no initializer and keep what the
     * constructor stored; giving any of them one would wipe out the constructor's work.
     */
    private static final WELVITIXPreferences INSTANCE = new WELVITIXPreferences();

    public static final String delimiters = "=;"; 
    public static final String delimiter1 = "=";
    public static final String delimiter2 = ";";

	public static final String SHOW_STATUSBAR = "ShowStatusbar";
    public static final String SHOW_TOOLBAR = "ShowToolbar"; 

    public static final String AUTOSPROUT_TOOL_ENABLED = "AutoSproutToolEnabled";

    public static final String BEAUTIFY_AUTO = "BeautifyAuto";
    public static final String CLOSE_STATUS_AUTO = "CloseStatusAuto";
    public static final String ATOM_ATTRIBUTES = "AtomAttributes";

    public static final String BOND_ATTRIBUTES = "BondAttributes";

    public static final String LABEL_ATTRIBUTES = "LabelAttributes";

    public static final String GROUP_ATTRIBUTES = "GroupAttributes";

    public static final String SURFACE_ATTRIBUTES = "SurfaceAttributes";

    public static final String LINE_WIDTH_MULTIPLIER = "LineWidthMultiplier";

    public static final String TEXT_WIDTH_MULTIPLIER = "TextWidthMultiplier";

    public static final String FASTDOCK_SETTINGS = "FastDockSettings";

    public static final String VIEW_SETTINGS = "ViewSettings"; 

    public static final String VALENCE_SETTINGS = "ValenceSettings";

    public static final String COLOR_PALETTE = "ColorPalette";

    public static final String AA_REPOSITORY = "AARepository";

    public static final String DATA_DICTIONARY = "DataDictionary";

    public static final String MRU_FILES = "MRUFiles";

    public static final String MRU_LIMIT = "MRULimit";
    public static final String MRU_PROJECTS = "MRUProjects";

    public static final String DONT_SHOW_STARTUP_DIALOG = "DontShowStartupDialog";    
    public static final String ALWAYSIMPORTHITLIST_AS_PLF = "AlwaysImportHitListAsPLF";

    public static final String TIP_COUNTER = "TipCounter";
    public static final String SHOW_TIPS = "ShowTips";
    public static final String SHOW_SYSTEM_PROPERTIES = "ShowSystemProperties";

    public static final String DOCK_INTO_ACTIVESITE_SIZE_SETTINGS = "DockIntoActiveSiteSizeSettings";

    public static final String TOTD_WIDTH = "tipOfTheDayWidth"; 
    public static final String TOTD_HEIGHT = "tipOfTheDayHeight"; 
public static final String MAX_NUM_CONCURRENT_COMPUTE_THREADS = "maximumNumberOfConcurrentComputeThreads"; 
    /**
     * Key of the stored default calculation server. DEFAULT_LOCALHOST_CALCULATION_SERVER is both
     * its default and the value getDefaultCalculationServer returns when the stored value reads as
     * null.
     */
    public static final String CALCULATION_SERVER = "calculationServer"; 
    public static final String DEFAULT_LOCALHOST_CALCULATION_SERVER = "localhost"; 

    /**
     * Server chosen for this session only. It is never written to a node;
     * getCurrentCalculationServer fills it lazily from the stored default.
     */
    private static String currentCalculationServer = null;

    public static final String DEFAULT_2D_EDITOR = "Editor2d";

    public static final String QSAR_QM_MODEL = "QSARQMPodel";

    public static final String QSAR_PRECONDITIONING_PROCEDURE = "QSARPreconditioningProcedure";

    public static final String QSAR_ACCEPTABLE_OVERLAP_MAXIMUM = "QSARAcceptableOverlapMaximum";

    public static final String QSAR_TEST_SAMPLING_FREQUENCY = "QSARTestSamplingFrequency";

    public static final String THRESHOLD_FOR_QSAR_TEST = "thresholdForQSARTest";

    public static final String NUMBER_OF_OTHER_QSARS = "numberOfOtherQSARS";

    public static final String SHOW_MICROSCOPE = "showMicroscope";

    public static final String GASTEIGER_CHARGES_IN_QUICK = "gasteigerChargesInQuickQSAR";

    public static final String SHOW_ATOM_NUMBERS = "showAtomNumbersInMicroscope";

    public static final String SHOW_SAVE_AS_CSF_DIALOG = "ShowSaveAsCSFDialog";

    public static final String SHOW_HITLIST_IMPORT_DIALOG = "ShowHitListImportDialog";
    public static final String LAST_FILE_TYPE_READ = "LastFileTypeRead";
    public static final String LAST_FILE_TYPE_WRITTEN = "LastFileTypeWritten";

    public static final String SHOW_ITEMS_REMOVED_DIALOG = "ShowItemsRemovedDialog";

    public static final String SHOW_NEW_WINDOW_DIALOG = "ShowNewSampleWindowDialog";
    public static final String SHOW_READSDF_DIALOG = "ShowReadSDFDialog";
    public static final String ALWAYSREADSDF_AS_PLF = "AlwaysReadSDFAsPLF";

    public static final String HARDWARE_ACCELERATION_ENABLED = "HardwareAccelerationEnabled";
    public static final String HIGH_QUALITY_RENDERING = "HighQualityRendering";
    public static final String HIGH_QUALITY_STATIC_ONLY = "HighQualityStaticOnly";
    public static final String ROTATE_ABOUT_SELECTION_CENTER = "RotateAboutSelectionCenter";
    public static final String OPTIMIZE_QUALITY_ON_MAGNIFY = "OptimizeQualityOnMagnify";
    public static final String USES_SPECULAR_HIGHLIGHTS = "UsesSpecularHighlights";
    public static final String USES_REFLECTIONS = "UsesReflections";
    public static final String USES_FOG = "UsesFog";
    public static final String MULTIPLE_BOND_FACE_FORWARD = "MultipleBondsFaceForward";
    public static final String USES_PERSPECTIVE = "UsesPerspective";

    /**
     * Private key read only by isDontShowSaveWarnOnUnsatisfiedValence, which uses its inverse once
     * to seed DONT_SHOW_SAVE_WARN_UNSAT_VALENCE. That key has no default entry of its own.
     */
    private static final String SAVE_WARN_UNSAT_VALENCE = "SaveWarnUnsatValence"; 
    public static final String DONT_SHOW_SAVE_WARN_UNSAT_VALENCE = "DontShowSaveWarnUnsatValence"; 


    public static final String SHOW_ELECTRONS_UNSAT_VALENCE = "ShowElectronsUnsatValence"; 
    public static final String SUPPRESS_CARBON_HYDROGENS = "SuppressCarbonHydrogens"; 
    public static final String SUPPRESS_HYDROGENS = "SuppressHydrogens"; 
    public static final String SHOW_LOCKED_UNSAT_VALENCE_ATOMS = "ShowLockedUnsatValenceAtoms"; 

    public static final String CREDENTIALS = "FastDockConf"; 

    public static final String EXTENDED_HEADER = "ExtendedSpreadsheetHeader"; 

    //Preferences for L4J
    public static final String L4J_SERVER = "L4JServer"; 
    public static final String L4J_PORT = "L4JPort"; 
    public static final String L4J_ONLINE_KEY = "L4JOnlineKey"; 
    public static final String L4J_FILE = "L4JFile"; 

    //Preferences for SIM
    public static final String APPLY_PBC2SIM = "ApplyPBC2SIM"; 

    public static final String DISCRETE_SPECTRA_PEAKS = "DiscreteSpectraPeaks"; 

    //Preferences associated with Engines Installation Wizards
    public static final String ADF_WINDOWS_HOME_PATH = "ADFPath"; 
    public static final String SCI_ADF_DIR_ENV_VAR = "WELVITIX_ADF_DIR";

    public static final String GAUSSIAN_HOME_PATH = "GaussianPath"; 
    public static final String GAUSSIAN_EXE_DIR_ENV_VAR = "GAUSS_EXEDIR";


    public static final String GAMESS_EXE_PATH = "GAMESSexePath"; 
    public static final String GAMESS_VERSION = "GAMESS_VERSION"; 
    public static final String GAMESS_EXE_ENV_VAR = "GAMESS_EXE";

    public static final String MPICH2_WINDOWS_HOME_PATH = "MPICH2Path"; 
    public static final String UFF_EXE_PATH = "UFFPath"; 

    public static final String MPIEXEC_PATH = "MpiExecPath"; 
    public static final String MPIEXEC_ENV_VAR = "MPIEXEC_PATH"; 

    public static final String AUTODOCK_TOOLS_PATH = "AutoDockToolsPath"; 
    public static final String AUTODOCK_VINA_EXE  = "AutoDockVinaExe"; 

    public static final String ANALYSIS_XY_INTERVAL_COUNT = "AnalysisXYIntervalCount"; 

    //Preferences for STL export
    public static final String STL_VDW_SPHERE = "STL_VDW_Sphere"; 
    public static final String STL_SMOOTHNESS = "STL_Smoothness"; 
    public static final String STL_COORD_SCALE = "STL_CoordScale"; 
    public static final String STL_BOND_RADIUS = "STL_BondRadius"; 
    public static final String STL_SPHERE_FIXED_RADIUS = "STL_SphereFixedRadius"; 
    public static final String STL_VDW_SPHERE_FACTOR = "STL_VDW_SphereFactor"; 

    //Developers' preferences
    public static final String SS_ALL_ENGINES = "SS_ALL_ENGINES";

    //Default user part of the application
    //Preferences associated with Engines Installation Wizards
    public static final String LAMMPS_HOME_PATH = "LAMMPSPath"; 
    public static final String LAMMPS_EXE_PATH = "LAMMPSExePath"; 
    public static final String USE_WSL_LAMMPS = "LAMMPSonWSL"; 
    public static final String USE_DOCKER_LAMMPS = "LAMMPSinDocker"; 
    public static final String LAMMPS_DOCKER_IMAGE = "LAMMPSDockerImage"; 

    public static final String QE_PSEUDO_POT_PATH = "QEPseudoPotPath"; 

    //Default user part of the application
    //Preferences for customizable keyboard shortcuts
    public static final String DEFAULT_SHORTCUTS = "DefaultKeyboardShortcuts"; 

    //Default user part of the application
    //Preferences for stereo
    public static final String SWAPPED_STEREO = "SwappedStereoEyes"; 

    //Application
    //Preferences for the update of the predefined fragment library
    public static final String FRAGMENT_LIBRARY_UPDATE_LEVEL = "FragmentLibraryUpdateLevel"; 

public static final String NMR_PEAK_WIDTH = "NMRPeakWidth"; 

    //Application
    //Preferences for NMR legend
    public static final String SHOW_SPECTRA_LEGEND = "ShowSpectraLegend"; 

    public static final String DONT_SHOW_WARN_SUBMIT_PUBCHEM = "DontShowWarnSubmitPubchem"; 

    //Development
    public static final String PARALLELIZATION_LEVEL = "ParallelizationLevel"; 
    public static final String DIHEDRAL_SEARCH_PARAMS = "DihedralLabelSearchParams"; 
    public static final String FASTER_MOTION_TRESHOLD = "FasterMotionTreshold"; 

    //Quantum ESPRESSO preferences
    public static final String ALL_SPREADSHEET_CALCULATIONS_SERIAL = "AllRemoteCalculationsSerial"; 
    public static final String RECENT_QE_CALC_TYPE = "RecentQECalcType"; 
    public static final String TRAJECTORIES_COLOR_PALETTE = "TrajectoriesColorPalette"; 

    //Default user part of the application
    //New engines integration
    public static final String QUANTUM_ESPRESSO_BIN_PATH = "QuantumESPRESSOBinPath"; 
    public static final String MOPAC_DIR = "MOPACDir"; 

    public static final String MOPAC_DIR_ENV_VAR = "MOPAC_LICENSE";

    public static final String AMBER_SCRIPT_PATH = "AmberScriptPath"; 

    public static final String QSAR_FIXED_SEED = "QSARFixedSeed"; 

    public static final String PYTHONHOME = "PythonHomeLocal"; 

    public static final String USE_WSL_QE = "WSLQuantumESPRESSO"; 

    public static final String EXP_AMB_OCCL_AVAILABLE = "ExperimentalAmbientOcclusionAvailable";

    public static final String LAMMPS_GPU_COUNT = "LAMMPSUseGPUCount"; 

    public static final String USE_BOLD_FONT = "UseBoldFont"; 

    public static final String QUANTUM_ESPRESSO_HEADER_SCRIPT_PATH = "QuantumESPRESSOHeaderScriptPath"; 
    public static final String LAMMPS_HEADER_SCRIPT_PATH = "LAMMPSHeaderScriptPath"; 
    public static final String GAMESS_HEADER_SCRIPT_PATH = "GAMESSHeaderScriptPath"; 

    public static final String EXT_EDITOR_PATH = "ExtEditorPath"; 

    public static final String DEEPMD_DOCKER_IMAGE = "DeePMDDockerImage"; 
    public static final String DEEPMD_CONDA_EVAL = "DeePMDCondaEval"; 
    public static final String DEEPMD_CONDA_ENV = "DeePMDCondaEnvironment"; 
    public static final String DEEPMD_PYTHON_PATH = "DeePMDPythonPath"; 

    // Application preferences
    public static final String OWNER_NAME = "Owner_name";

    public static final String ID = "GenID";

    public static final String WELVITIX_LOCALE = "CACheLocale";

    public static final String CURRENT_VERSION = "Current_version";

    public static final String CURRENT_BUILD = "Current_build";

    public static final String COMPANY_NAME = "Company_name";

    public static final String WELVITIX_USER_PATH = "CACheUserPath";
    /**
     * Private key holding a pending change of the user folder. Its default is the empty string, so
     * getCACheUserPathChangeRequested returns "" rather than null until a value is set.
     */
    private static final String WELVITIX_USER_PATH_CHANGE_REQUESTED = "CACheUserPathChangeRequested";

    public static final String SEARCH_STORE = "SearchStorePath";	    

    public static final String WELVITIX_PROGRAM_GROUP = "CACheProgramGroup";	    

    public static final String WELVITIX_PATH = "CAChePath";

    public static final String WELVITIX_GROUP_PATH = "CACheGroupPath";
    public static final String WELVITIX_PROJECTS_DEFAULT = "WELVITIXProjectsDefault";

    public static final String WELVITIX_OPEN_FROM_PATH = "CACheOpenFromPath";

    public static final String WELVITIX_LICENSE_KEY = "licenseKey";

    public static final String WELVITIX_TMP = "CACheTmp";

    public static final String COPYRIGHT = "Copyright 2007, Example Vendor";

    public static final String GROUP_SERVER_LOGIN_LIST = "loginName";

    public static final String GROUP_SERVER_PC_IDENTITY = "pcIdent";

    public static final String GROUP_SERVER_PROTOCOL_LIST = "protocol";

    public static final String GROUP_SERVER_HOST_LIST = "hostList";

    public static final String GROUP_SERVER_HOST_PATH = "hostPath";

    public static final String SHOW_STATUS_LINE = "ShowStatusLine";
    public static final String SHOW_RIBBON = "ShowRibbon";
    public static final String SHOW_2DEDITOR = "Show2DEditor";
    public static final String USE_CHEM_PAINT = "UseChempaint";
    public static final String USE_CHEMDRAW = "UseChemdraw";

    /**
     * Seven select-similar keys with Integer defaults 1, 1, 0, 0, 0, 1, 0 in this declaration
     * order. getSimilarSettings and setSelectSimilarSettings handle them as one array in the same
     * order.
     */
    public static final String SELECT_SIMILAR_ATOMS_ELEMENT = "Select Similar At Element"; 
    public static final String SELECT_SIMILAR_ATOMS_HYBRIDIZATION = "Select Similar At Hybridization"; 
    public static final String SELECT_SIMILAR_ATOMS_CHARGE = "Select Similar At Charge"; 
    public static final String SELECT_SIMILAR_ATOMS_NT_BONDED = "Select Similar At Bonded"; 
    public static final String SELECT_SIMILAR_ATOMS_TYPE_BONDS = "Select Similar At Bond Type"; 
    public static final String SELECT_SIMILAR_BONDS_TYPE = "Select Similar Bonds Type"; 
    public static final String SELECT_SIMILAR_BONDS_ELEMENT = "Select Similar Bonds Element"; 

    /**
     * Subsystem codes passed to the get/set helpers and written as the leading digit of overlay
     * lines. String values work with all four codes. The int, double, boolean and byte-array
     * helpers handle only USER and WORKSPACE: with any other code a setter writes nothing and a
     * getter returns the default.
     */
    public static final int USER = 1;
    public static final int WORKSPACE = 2;

    public static final int PROJECTLEADER = 3;
	public static final int SYSTEM = 4;

    /**
     * Per-key defaults. The class of each value fixes the key's type for the typed getters and for
     * overlay parsing. A key absent from this map reads as 0 from getIntPreference, false from
     * getBooleanPreference and null from getPreference, and overlay lines naming it are skipped.
     */
    private static HashMap<String, Object> m_defaultValues;

    /**
     * Edition taken from the "edition" system property once, during class initialization. It picks
     * the projects folder name and decides whether the toolbar flag is honoured.
     */
    private static Edition edition;

    /**
     * Read once from the testing.mode system property; when true, isShowMicroscope always answers
     * false.
     */
    private static boolean testingMode;
    
    /**
     * Runs exactly once, from the INSTANCE initializer, because the constructor is private. The
     * typed getters cast these default objects, so each default must have the Java type of the
     * getter that reads its key: Integer for getIntPreference, Double for getDoublePreference,
     * Boolean for getBooleanPreference and String for getPreference.
     */
    private WELVITIXPreferences()
    {
        m_defaultValues = new HashMap<>();

        // Set the default values of the preferences
        // user/workspace preferences
		m_defaultValues.put(SHOW_STATUSBAR, Boolean.valueOf(true));
        m_defaultValues.put(SHOW_TOOLBAR, Boolean.valueOf(true)); 

        m_defaultValues.put(AUTOSPROUT_TOOL_ENABLED, false);

        m_defaultValues.put(BEAUTIFY_AUTO, Boolean.valueOf(true));
        m_defaultValues.put(CLOSE_STATUS_AUTO,Boolean.valueOf(false));

        m_defaultValues.put(MRU_FILES, ""); 
        m_defaultValues.put(MRU_PROJECTS, ""); 
        m_defaultValues.put(MRU_LIMIT,Integer.valueOf(19)); 

        m_defaultValues.put(GROUP_ATTRIBUTES, "FFFFFFFFF"); 

        m_defaultValues.put(ATOM_ATTRIBUTES, "FFFFFFFFFF"); 

        m_defaultValues.put(LABEL_ATTRIBUTES, ""); 

        m_defaultValues.put(BOND_ATTRIBUTES, ""); 

        m_defaultValues.put(SURFACE_ATTRIBUTES, ""); 

        m_defaultValues.put(LINE_WIDTH_MULTIPLIER,Integer.valueOf(1));
        m_defaultValues.put(TEXT_WIDTH_MULTIPLIER,Integer.valueOf(3));

        m_defaultValues.put(FASTDOCK_SETTINGS, ""); 

        m_defaultValues.put(VIEW_SETTINGS, ""); 
        
        m_defaultValues.put(VALENCE_SETTINGS, "");

        m_defaultValues.put(COLOR_PALETTE, ""); 

        m_defaultValues.put(AA_REPOSITORY, ""); 

        m_defaultValues.put(DATA_DICTIONARY, "m_showSystemPart=false;"); 
      
        m_defaultValues.put(DOCK_INTO_ACTIVESITE_SIZE_SETTINGS, "x=640;y=545");

        m_defaultValues.put(DEFAULT_2D_EDITOR, "JCHEMPAINT");


        m_defaultValues.put(TIP_COUNTER, Integer.valueOf(1));
        m_defaultValues.put(TOTD_WIDTH, Integer.valueOf(500));
        m_defaultValues.put(TOTD_HEIGHT, Integer.valueOf(500));
        m_defaultValues.put(SHOW_TIPS, Boolean.valueOf(true));

        m_defaultValues.put(SHOW_SYSTEM_PROPERTIES, Boolean.valueOf(false));

        // user/application preferences

        m_defaultValues.put(CURRENT_VERSION, "7.1");

        m_defaultValues.put(CURRENT_BUILD, "0000");

        m_defaultValues.put(WELVITIX_LOCALE, "US");

        // JVM-dependent defaults are computed here, once. The program path default is the working
        // directory at class initialization, so starting the application from another folder
        // changes it unless a value was stored in the user node.
        m_defaultValues.put(WELVITIX_PATH, System.getProperty("user.dir")); 

        //
        // Default Welvitix user data location is "WelvitixUser" in user home
        //
        m_defaultValues.put(WELVITIX_USER_PATH,System.getProperty("user.home") + System.getProperty("file.separator") + 
            "WelvitixUser");

        m_defaultValues.put(WELVITIX_USER_PATH_CHANGE_REQUESTED, "");

        // With an unchanged home this gives, for example, /home/u/WelvitixUser/SearchStore.
        // getQueryStorePath and getHitListsStorePath extend this path with Query or HitList.
        m_defaultValues.put(SEARCH_STORE, System.getProperty("user.home") + System.getProperty("file.separator") + 
                            "WelvitixUser" + System.getProperty("file.separator") + "SearchStore");

        m_defaultValues.put(WELVITIX_OPEN_FROM_PATH, System.getProperty("user.home") + System.getProperty("file.separator") + 
                            "WelvitixUser");

        m_defaultValues.put(WELVITIX_GROUP_PATH,"NONE");

        m_defaultValues.put(WELVITIX_PROGRAM_GROUP,"CAChe");

        m_defaultValues.put(OWNER_NAME, "Unknown"); 

        m_defaultValues.put(COMPANY_NAME, "Unknown");

        m_defaultValues.put(ID, "UseGenID"); 

        m_defaultValues.put(WELVITIX_LICENSE_KEY, "InvalidLicense"); 

        m_defaultValues.put(WELVITIX_TMP, System.getProperty("java.io.tmpdir")); 

        // The login list defaults to the operating-system account name of the user running the
        // JVM.
        m_defaultValues.put(GROUP_SERVER_LOGIN_LIST, System.getProperty("user.name")); 

        m_defaultValues.put(GROUP_SERVER_PC_IDENTITY, "CACHE"); 

        m_defaultValues.put(GROUP_SERVER_PROTOCOL_LIST, "default||ssh"); 

        m_defaultValues.put(GROUP_SERVER_HOST_LIST, "localhost"); 

        m_defaultValues.put(GROUP_SERVER_HOST_PATH, "default"); 

        // Stored default for the thread-count key; getMaximumNumberOfConcurrentComputeThreads
        // computes its answer from the processor count instead.
        m_defaultValues.put(MAX_NUM_CONCURRENT_COMPUTE_THREADS,Integer.valueOf(1));

        m_defaultValues.put(QSAR_ACCEPTABLE_OVERLAP_MAXIMUM,Double.valueOf(0.95));
        
       m_defaultValues.put(QSAR_TEST_SAMPLING_FREQUENCY,Integer.valueOf(5));


        m_defaultValues.put(THRESHOLD_FOR_QSAR_TEST,Integer.valueOf(25));

        m_defaultValues.put(NUMBER_OF_OTHER_QSARS,Integer.valueOf(25));

        m_defaultValues.put(SHOW_MICROSCOPE,Boolean.valueOf(true));

        // Kept as an int flag where 1 means on; setIncludeGasteigerChargesInQuickQSAR and
        // getIncludeGasteigerChargesInQuickQSAR convert to and from boolean.
        m_defaultValues.put(GASTEIGER_CHARGES_IN_QUICK,Integer.valueOf(1));

        m_defaultValues.put(QSAR_PRECONDITIONING_PROCEDURE,"QSAR_PM5_Geo_Tab_Polar");

        m_defaultValues.put(QSAR_QM_MODEL,"PM5");

        m_defaultValues.put(CALCULATION_SERVER,DEFAULT_LOCALHOST_CALCULATION_SERVER);

        m_defaultValues.put(SHOW_ATOM_NUMBERS,Boolean.valueOf(false));

        m_defaultValues.put(SHOW_SAVE_AS_CSF_DIALOG,Boolean.valueOf(true));
        m_defaultValues.put(SHOW_HITLIST_IMPORT_DIALOG,Boolean.valueOf(true));
        m_defaultValues.put(ALWAYSIMPORTHITLIST_AS_PLF,Boolean.valueOf(true));
        m_defaultValues.put(DONT_SHOW_STARTUP_DIALOG,Boolean.valueOf(false));
        // LAST_FILE_TYPE_READ is a String key that reads as null until set, while
        // LAST_FILE_TYPE_WRITTEN is an int key that reads as 0.
        m_defaultValues.put(LAST_FILE_TYPE_READ,NULL_VALUE);
        m_defaultValues.put(LAST_FILE_TYPE_WRITTEN,Integer.valueOf(0));

        m_defaultValues.put(SHOW_ITEMS_REMOVED_DIALOG,Boolean.valueOf(true));
        m_defaultValues.put(SHOW_NEW_WINDOW_DIALOG,Boolean.valueOf(true));

        m_defaultValues.put(SHOW_READSDF_DIALOG,Boolean.valueOf(true));
        m_defaultValues.put(ALWAYSREADSDF_AS_PLF,Boolean.valueOf(true));

        m_defaultValues.put(SHOW_STATUS_LINE, Boolean.valueOf(true));
        m_defaultValues.put(SHOW_RIBBON, Boolean.valueOf(true));
        m_defaultValues.put(SHOW_2DEDITOR, Boolean.valueOf(true));
        m_defaultValues.put(USE_CHEM_PAINT, Boolean.valueOf(true));
        m_defaultValues.put(USE_CHEMDRAW , Boolean.valueOf(false));

        m_defaultValues.put(HARDWARE_ACCELERATION_ENABLED,Boolean.valueOf(true));
        m_defaultValues.put(HIGH_QUALITY_RENDERING,Boolean.valueOf(true));
        m_defaultValues.put(HIGH_QUALITY_STATIC_ONLY,Boolean.valueOf(false));
        m_defaultValues.put(ROTATE_ABOUT_SELECTION_CENTER,Boolean.valueOf(false));
        m_defaultValues.put(OPTIMIZE_QUALITY_ON_MAGNIFY, Boolean.valueOf(true));
        m_defaultValues.put(USES_SPECULAR_HIGHLIGHTS,Boolean.valueOf(true));
        m_defaultValues.put(USES_REFLECTIONS,Boolean.valueOf(true));
        m_defaultValues.put(USES_FOG,Boolean.valueOf(true));
        m_defaultValues.put(MULTIPLE_BOND_FACE_FORWARD,Boolean.valueOf(true));
        m_defaultValues.put(USES_PERSPECTIVE,Boolean.valueOf(true));

        m_defaultValues.put(SAVE_WARN_UNSAT_VALENCE,Boolean.valueOf(true));

        m_defaultValues.put(SHOW_ELECTRONS_UNSAT_VALENCE, Boolean.valueOf(true));
        m_defaultValues.put(SUPPRESS_HYDROGENS, Boolean.valueOf(false));
        m_defaultValues.put(SUPPRESS_CARBON_HYDROGENS, Boolean.valueOf(true));
        m_defaultValues.put(SHOW_LOCKED_UNSAT_VALENCE_ATOMS, Boolean.valueOf(true));

        m_defaultValues.put(SELECT_SIMILAR_ATOMS_ELEMENT, 1); 
        m_defaultValues.put(SELECT_SIMILAR_ATOMS_HYBRIDIZATION, 1); 
        m_defaultValues.put(SELECT_SIMILAR_ATOMS_CHARGE, 0); 
        m_defaultValues.put(SELECT_SIMILAR_ATOMS_NT_BONDED, 0); 
        m_defaultValues.put(SELECT_SIMILAR_ATOMS_TYPE_BONDS, 0); 
        m_defaultValues.put(SELECT_SIMILAR_BONDS_TYPE, 1);
        m_defaultValues.put(SELECT_SIMILAR_BONDS_ELEMENT, 0); 

        m_defaultValues.put(EXTENDED_HEADER, Boolean.valueOf(false));

        // The server and key defaults are the literal "null", which getPreference returns as null.
        // getL4JServer and getL4JOnlineKey therefore report an unset value as null.
        m_defaultValues.put(L4J_SERVER,"null");
        m_defaultValues.put(L4J_PORT,Integer.valueOf(16090));
        m_defaultValues.put(L4J_ONLINE_KEY,"null");
        m_defaultValues.put(L4J_FILE,NULL_VALUE);

        m_defaultValues.put(APPLY_PBC2SIM, Boolean.valueOf(true));

        m_defaultValues.put(DISCRETE_SPECTRA_PEAKS, Boolean.valueOf(false));

        // Engine path defaults read as null. The path getters treat null as "not configured" and
        // go on to search environment variables or hard-coded folders.
        m_defaultValues.put(ADF_WINDOWS_HOME_PATH,NULL_VALUE);
        m_defaultValues.put(GAUSSIAN_HOME_PATH,NULL_VALUE);
        m_defaultValues.put(GAMESS_EXE_PATH, NULL_VALUE);
        m_defaultValues.put(GAMESS_VERSION, "default");
        m_defaultValues.put(MPICH2_WINDOWS_HOME_PATH,NULL_VALUE);
        m_defaultValues.put(UFF_EXE_PATH, NULL_VALUE);
        m_defaultValues.put(MPIEXEC_PATH, NULL_VALUE);

        m_defaultValues.put(AUTODOCK_TOOLS_PATH, NULL_VALUE);
        m_defaultValues.put(AUTODOCK_VINA_EXE, NULL_VALUE);

        m_defaultValues.put(ANALYSIS_XY_INTERVAL_COUNT,Integer.valueOf(1000));

        //Preferences for STL export
        m_defaultValues.put(STL_VDW_SPHERE,Boolean.valueOf(true));
        m_defaultValues.put(STL_SMOOTHNESS,Integer.valueOf(8));
        m_defaultValues.put(STL_COORD_SCALE,Double.valueOf(10.0));
        m_defaultValues.put(STL_BOND_RADIUS,Double.valueOf(1.0));
        m_defaultValues.put(STL_SPHERE_FIXED_RADIUS,Double.valueOf(4.0));
        m_defaultValues.put(STL_VDW_SPHERE_FACTOR,Double.valueOf(2.0));

        // Preferences for LAMMPS
        m_defaultValues.put(LAMMPS_DOCKER_IMAGE,"ghcr.io/deepmodeling/deepmd-kit:2.2.8_cpu");
        m_defaultValues.put(QE_PSEUDO_POT_PATH, NULL_VALUE);

        m_defaultValues.put(SS_ALL_ENGINES, Boolean.valueOf(false));

        // Default user part of the application
        //Preferences associated with Engines Installation Wizards
        m_defaultValues.put(LAMMPS_HOME_PATH,NULL_VALUE);

        m_defaultValues.put(DEFAULT_SHORTCUTS, Boolean.valueOf(true));

        m_defaultValues.put(SWAPPED_STEREO, Boolean.valueOf(false));

        // Application
        //Preferences for the update of the predefined fragment library

        m_defaultValues.put(FRAGMENT_LIBRARY_UPDATE_LEVEL,0);

        m_defaultValues.put(NMR_PEAK_WIDTH,Double.valueOf(0.05));

        // Application
        //Preferences for NMR legend

        m_defaultValues.put(SHOW_SPECTRA_LEGEND, Boolean.valueOf(true));

        //Development

        m_defaultValues.put(PARALLELIZATION_LEVEL, 1);
       
        m_defaultValues.put(DIHEDRAL_SEARCH_PARAMS, NULL_VALUE);
 
        m_defaultValues.put(FASTER_MOTION_TRESHOLD, 5000);

        // Quantum ESPRESSO preferences
        m_defaultValues.put(ALL_SPREADSHEET_CALCULATIONS_SERIAL,Boolean.valueOf(false));
        m_defaultValues.put(RECENT_QE_CALC_TYPE,NULL_VALUE);
        m_defaultValues.put(TRAJECTORIES_COLOR_PALETTE,NULL_VALUE);

        m_defaultValues.put(LAMMPS_EXE_PATH, NULL_VALUE);

        m_defaultValues.put(QUANTUM_ESPRESSO_BIN_PATH,NULL_VALUE);

        m_defaultValues.put(MOPAC_DIR, NULL_VALUE);
        
        m_defaultValues.put(AMBER_SCRIPT_PATH, NULL_VALUE);
        
        m_defaultValues.put(QSAR_FIXED_SEED, 42);
        
       m_defaultValues.put(PYTHONHOME, NULL_VALUE);
  
       
        m_defaultValues.put(USE_WSL_QE, false);
        m_defaultValues.put(USE_WSL_LAMMPS, false);
        m_defaultValues.put(USE_DOCKER_LAMMPS, false);
        m_defaultValues.put(EXP_AMB_OCCL_AVAILABLE, false);
        m_defaultValues.put(LAMMPS_GPU_COUNT, 0);
        m_defaultValues.put(USE_BOLD_FONT,Boolean.valueOf(false));

        m_defaultValues.put(QUANTUM_ESPRESSO_HEADER_SCRIPT_PATH, NULL_VALUE);
        m_defaultValues.put(LAMMPS_HEADER_SCRIPT_PATH, NULL_VALUE);
        m_defaultValues.put(GAMESS_HEADER_SCRIPT_PATH, NULL_VALUE);

        m_defaultValues.put(EXT_EDITOR_PATH,NULL_VALUE);

        m_defaultValues.put(DEEPMD_DOCKER_IMAGE,NULL_VALUE);
        m_defaultValues.put(DEEPMD_CONDA_EVAL,NULL_VALUE);
        m_defaultValues.put(DEEPMD_CONDA_ENV,NULL_VALUE);
        m_defaultValues.put(DEEPMD_PYTHON_PATH,NULL_VALUE);

        // userNodeForPackage takes the node path from the class's package: "/com/welvitix" here,
        // "/com/welvitix/workspace" for WorkspacePrefs, and
        // "/com/welvitix/workspace/chemicalspreadsheet" for ProjectLeaderPrefs. Moving any of
        // these classes to another package points the store at a new, empty node, and saved values
        // stop being read.
        userPrefs = Preferences.userNodeForPackage(WELVITIXPreferences.class); 
        // Each handle is bound once here and reused by every setter and getter. Class
        // initialization guarantees this happens before any accessor runs.
        workspacePrefs = Preferences.userNodeForPackage(WorkspacePrefs.class); 
                
        projectLeaderPrefs = Preferences.userNodeForPackage(ProjectLeaderPrefs.class); 
        
        // The edition name comes from the "edition" system property and is "JP" when the property
        // is not set.
        String editionCode = System.getProperty("edition", "JP");
        edition = Edition.valueOf(editionCode);
        if (edition == null) {
            edition = Edition.JP;  
        }
        // The default projects folder in user home is named per edition, so it is set once the
        // edition is known.
        m_defaultValues.put(WELVITIX_PROJECTS_DEFAULT, System.getProperty("user.home") + System.getProperty("file.separator") +
            (edition == Edition.EU ? PROJECTS_FOLDER_NAME_EU : PROJECTS_FOLDER_NAME_JP));

        // Boolean.getBoolean is true only when the system property testing.mode equals "true",
        // ignoring case.
        testingMode = Boolean.getBoolean("testing.mode");
    }

    // Get a singleton instance
    public static WELVITIXPreferences getInstance()
    {
        // Returns the single instance. Every other member is static, so calling this is needed
        // only to force class initialization.
        return INSTANCE;
    }

    /**
     * Writes an int to the USER or WORKSPACE node. Preferences keeps it as decimal text, so
     * getPreference on the same key would return, for example, "25". Codes 3, 4 and unknown codes
     * write nothing.
     */
    public static void setIntPreference(String p_key,int p_val,int subSystem)
    {
        switch(subSystem)
        {
        case(USER):
            {
                userPrefs.putInt(p_key,p_val);
                break;
            }
        case(WORKSPACE):
            {
                workspacePrefs.putInt(p_key, p_val);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Same routing as setIntPreference, for a double. Codes other than USER and WORKSPACE write
     * nothing.
     */
    public static void setDoublePreference(String p_key,double p_val,int subSystem)
    {
        switch(subSystem)
        {
        case(USER):
            {
                userPrefs.putDouble(p_key,p_val);
                break;
            }
        case(WORKSPACE):
            {
                workspacePrefs.putDouble(p_key, p_val);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Writes "true" or "false" text to the USER or WORKSPACE node. Other codes write nothing, so
     * an overlay boolean aimed at subsystem 3 or 4 has no effect.
     */
    public static void setBooleanPreference(String p_key,boolean p_val,int subSystem)
    {
        switch(subSystem)
        {
        case(USER):
            {
                userPrefs.putBoolean(p_key,p_val);
                break;
            }
        case(WORKSPACE):
            {
                workspacePrefs.putBoolean(p_key,p_val);
                break;
            }
        default:
            break;
        }
    }

    /**
     * The only setter that reaches all four nodes. A null value is replaced by NULL_VALUE, because
     * Preferences.put rejects null; getPreference later maps that text back to null.
     */
    public static void setPreference(String p_key,String p_val,int subSystem)
    {
        if (p_val == null) {
            p_val = NULL_VALUE;
        }
        switch(subSystem)
        {
        case(USER):
            {
                userPrefs.put(p_key,p_val);
                break;
            }
        case(WORKSPACE):
            {
                workspacePrefs.put(p_key, p_val);
                break;
            }
		case(PROJECTLEADER):
		    {
                projectLeaderPrefs.put(p_key, p_val);
                break;
            }
		case(SYSTEM):
		    {
                if (systemPrefs == null) {
                    // The system node /com/welvitix is opened on first use only. getPreference
                    // does the same, so whichever runs first binds the shared handle.
                    systemPrefs = Preferences.systemRoot().node("com").node("welvitix");
                }
                systemPrefs.put(p_key, p_val);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Stores a byte array under USER or WORKSPACE; Preferences encodes it as Base64 text. Other
     * codes write nothing.
     */
    public static void setDataPreference(String p_key,byte[] p_val,int subSystem)
    {
        switch(subSystem)
        {
        case(USER):
            {
                userPrefs.putByteArray(p_key,p_val);
                break;
            }
        case(WORKSPACE):
            {
                workspacePrefs.putByteArray(p_key,p_val);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Needs an Integer default. With no entry in m_defaultValues it returns 0 without reading any
     * node, so a value stored under an unlisted key is never seen. Otherwise Preferences parses
     * the stored text and returns the default when the key is missing or not an int; for example,
     * stored "abc" for MRULimit gives 19. PROJECTLEADER and SYSTEM always return the default.
     */
    public static int getIntPreference(String p_key,int subSystem)
    {
        Integer intDefault = (Integer)m_defaultValues.get(p_key);
        int defaultValue = 0;
        if (intDefault != null) {
            defaultValue = intDefault.intValue();
        }
        else {
            return 0;
        }
        int result = defaultValue;
        switch (subSystem)
        {
        case(USER):
            {
				result = userPrefs.getInt(p_key,defaultValue);
				break;
            }
        case(WORKSPACE):
            {
				result = workspacePrefs.getInt(p_key,defaultValue);
				break;
            }
        default:
            break;
        }
        return result;
    }

    /**
     * Unboxes the Double default before looking at any node, so the key must have a Double entry
     * in m_defaultValues. A missing or non-numeric stored value yields the default, as does any
     * code other than USER and WORKSPACE.
     */
    public static double getDoublePreference(String p_key,int subSystem)
    {
        double defaultValue = ((Double)m_defaultValues.get(p_key)).doubleValue();
        double result = defaultValue;
        switch(subSystem)
        {
        case(USER):
            {
				result = userPrefs.getDouble(p_key,defaultValue);
				break;
            }
        case(WORKSPACE):
            {
				result = workspacePrefs.getDouble(p_key,defaultValue);
				break;
            }
        default:
            break;
        }
        return result;
    }

    /**
     * Uses the Boolean default when one exists and false otherwise. Preferences reads stored
     * "true" or "false" text ignoring case and falls back to the default for any other text. Only
     * the USER and WORKSPACE nodes are read.
     */
    public static boolean getBooleanPreference(String p_key,int subSystem)
    {
        boolean defaultValue = false;   // TODO is this the correct def ?
        if(m_defaultValues.get(p_key)!=null)
            defaultValue = ((Boolean)m_defaultValues.get(p_key)).booleanValue();
        boolean result = defaultValue;
        switch(subSystem)
        {
        case(USER):
            {
				result = userPrefs.getBoolean(p_key,defaultValue);
				break;
            }
        case(WORKSPACE):
            {
                result =  workspacePrefs.getBoolean(p_key,defaultValue);
				break;
            }
        default:
            break;
        }
        return result;
    }

    /**
     * Returns the node value, the String default when the key is missing from the node, or null
     * when the key has no default at all. NULL_VALUE is turned into null last, whatever the
     * source, so a NULL_VALUE default and a stored null both read as null.
     */
    public static String getPreference(String p_key,int subSystem)
    {
        String defaultValue = (String)m_defaultValues.get(p_key);
        String result = defaultValue;
        switch(subSystem)
        {
        case(USER):
            {
				result = userPrefs.get(p_key,defaultValue);
				break;
            }
        case(WORKSPACE):
            {
				result = workspacePrefs.get(p_key,defaultValue);
				break;
            }
		case(PROJECTLEADER):
		    {
				result = projectLeaderPrefs.get(p_key, defaultValue);
				break;
            }
		case(SYSTEM):
		    {
                if (systemPrefs == null) {
                    systemPrefs = Preferences.systemRoot().node("com").node("welvitix");
                }
                result = systemPrefs.get(p_key, defaultValue);
                break;
            }
        default:
            break;
        }
        if (result != null && result.equals(NULL_VALUE)) {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the key is missing, when the stored text is not valid Base64, or for codes
     * other than USER and WORKSPACE. Byte arrays have no entry in the default table.
     */
    public static byte[] getDataPreference(String p_key,int subSystem)
    {
        byte[] result = null;
        switch(subSystem)
        {
        case(USER):
            {
                result =  userPrefs.getByteArray(p_key,result);
                break;
            }
        case(WORKSPACE):
            {
                result = workspacePrefs.getByteArray(p_key,result);
                break;
            }
        default:
            break;
        }
        return result;
    }

    /**
     * Kept in the workspace node; defaults to false.
     */
    public static boolean isShowSystemProperties()
    {
        return (getBooleanPreference(SHOW_SYSTEM_PROPERTIES,WORKSPACE));
    }
    
    public static void setShowSystemProperties(boolean showSystemProperties)
    {
        setBooleanPreference(SHOW_SYSTEM_PROPERTIES, showSystemProperties,WORKSPACE);
    }

    /**
     * Returns true if beautify sketches automatically.
     * @return True if beautify sketches automatically.
     */
    public static boolean isBeautifyAuto()
    {
        // Kept in the workspace node; defaults to true.
        return (getBooleanPreference(BEAUTIFY_AUTO,WORKSPACE));
    }

    /**
     * Set whether to beautify the sketch automatically.
     * @param beautifyAuto Set whether to beautify the sketch 
     * automatically.
     */
    public static void setBeautifyAuto(boolean beautifyAuto)
    {
        setBooleanPreference(BEAUTIFY_AUTO, beautifyAuto,WORKSPACE);
    }


    /**
     * Returns true if status messages should be closed automatically.
     * @return True if status messages should be closed automatically.
     */
    public static boolean isCloseStatusAuto()
    {
        // Kept in the workspace node; defaults to false.
        return (getBooleanPreference(CLOSE_STATUS_AUTO,WORKSPACE));
    }

    /**
     * Set whether to close status messages automatically.
     * @param closeAuto Set whether to close status messages automatically.
     */
    public static void setCloseStatusAuto(boolean closeAuto)
    {
        setBooleanPreference(CLOSE_STATUS_AUTO, closeAuto,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to true.
     */
    public static boolean isShowStatusbar()
    {
        return(getBooleanPreference(SHOW_STATUSBAR,WORKSPACE));
    }


    public static void setShowStatusbar(boolean showStatusbar)
    {
        setBooleanPreference(SHOW_STATUSBAR, showStatusbar,WORKSPACE);
    }

    /**
     * Outside the JP edition the toolbar is always reported hidden, whatever was stored.
     * setShowToolbar still writes the value under every edition.
     */
    public static boolean isShowToolbar()
    {
        if (getEdition() == Edition.JP) {
            return(getBooleanPreference(SHOW_TOOLBAR,WORKSPACE));
        }
        return false;
    }


    public static void setShowToolbar(boolean showToolbar)
    {
        setBooleanPreference(SHOW_TOOLBAR, showToolbar,WORKSPACE);
    }

    /**
     * Locale code stored in the workspace node; it defaults to "US".
     */
    public static String getCACheLocale()
    {
        return(getPreference(WELVITIX_LOCALE,WORKSPACE));
    }

    public static void setCACheLocale(String locale)
    {
        setPreference(WELVITIX_LOCALE,locale,WORKSPACE);
    }

    /**
     * Program folder, stored in the user node. Until a value is set it is the working directory
     * captured at class initialization. getDefaultLayoutPath and the application-wide overlay file
     * are both located from it.
     */
    public static String getCAChePath()
    {
        return(getPreference(WELVITIX_PATH,USER));
    }

    public static void setCAChePath(String path)
    {
        setPreference(WELVITIX_PATH,path,USER);
    }

    public static String getCACheOpenFromPath()
    {
        return(getPreference(WELVITIX_OPEN_FROM_PATH,WORKSPACE));
    }

    public static void setCACheOpenFromPath(String path)
    {
        setPreference(WELVITIX_OPEN_FROM_PATH,path,WORKSPACE);
    }

    /**
     * Returns the per-edition projects folder under the user's home until a value is stored in the
     * user node.
     */
    public static String getDefaultProjectsPath()
    {
        return(getPreference(WELVITIX_PROJECTS_DEFAULT,USER));
    }
    
    public static void setDefaultProjectsPath(String path)
    {
        setPreference(WELVITIX_PROJECTS_DEFAULT,path,USER);
    }


    /**
     * Written to the system node, which is opened on first use.
     */
    public static void setOwner_Name(String owner_Name)
    {
        setPreference(OWNER_NAME,owner_Name,SYSTEM);
    }

    public static String getID()
    {
        return(getPreference(ID,USER));
    }

    public static void setID(String id)
    {
        setPreference(ID,id,USER);
    }

    /**
     * Version and build are read from the system node. When nothing is stored there they come from
     * the defaults "7.1" and "0000".
     */
    public static String getCurrent_version()
    {
        return(getPreference(CURRENT_VERSION,SYSTEM));
    }

    public static String getCurrent_build()
    {
        return(getPreference(CURRENT_BUILD,SYSTEM));
    }

    public static void setCurrent_build(String current_build)
    {
        setPreference(CURRENT_BUILD,current_build,SYSTEM);
    }

    public static void setCompany_Name(String company_Name)
    {
        setPreference(COMPANY_NAME,company_Name,SYSTEM);
    }

    /**
     * User data folder from the user node, defaulting to <home>/WelvitixUser. The CommonData,
     * Messages and user overlay paths are all built on it.
     */
    public static String getCACheUserPath()
    {
        return(getPreference(WELVITIX_USER_PATH,USER));
    }

    public static void setCACheUserPath(String CACheUserPath)
    {
        setPreference(WELVITIX_USER_PATH,CACheUserPath,USER);
    }

    /**
     * Returns "" rather than null while no change has been requested.
     */
    public static String getCACheUserPathChangeRequested()
    {
        return(getPreference(WELVITIX_USER_PATH_CHANGE_REQUESTED,USER));
    }

    public static void setCACheUserPathChangeReqested(String CACheUserPath)
    {
        setPreference(WELVITIX_USER_PATH_CHANGE_REQUESTED,CACheUserPath,USER);
    }

    /**
     * Appends CommonData to the current user path. For example, /home/u/WelvitixUser gives
     * /home/u/WelvitixUser/CommonData.
     */
    public static String getCACheUserCommonDataPath()
    {
        String cacheUser = getCACheUserPath();
        return (cacheUser + System.getProperty("file.separator")+"CommonData");
    }

    /**
     * Returns <user folder>/Messages as a File. The folder is neither created nor checked here.
     */
    public static File getCACheUserMessagesFolder()
    {
        String cacheUser = getCACheUserPath();
        return(new File(cacheUser, "Messages")); 
    }

    public static void setSearchStorePath(String path)
    {
        setPreference(SEARCH_STORE,path,USER);
    }

    public static String getSearchStorePath()
    {
        return(getPreference(SEARCH_STORE,USER));
    }

    /**
     * Built from the stored search store with the platform file.separator. For example,
     * /home/u/WelvitixUser/SearchStore gives /home/u/WelvitixUser/SearchStore/Query.
     */
    public static String getQueryStorePath()
    {
        String searchStore = getPreference(SEARCH_STORE,USER);
        return (searchStore + System.getProperty("file.separator")+"Query");
    }

    /**
     * Same construction as getQueryStorePath, with HitList as the last folder.
     */
    public static String getHitListsStorePath()
    {
        String searchStore = getPreference(SEARCH_STORE,USER);
        return (searchStore + System.getProperty("file.separator")+"HitList");
    }

    public static String getCACheProgramGroup()
    {
        return(getPreference(WELVITIX_PROGRAM_GROUP,USER));
    }

    public static void setCACheProgramGroup(String CACheProgramGroup)
    {
        setPreference(WELVITIX_PROGRAM_GROUP,CACheProgramGroup,USER);
    }

    /**
     * Defaults to the literal text "NONE", which is returned as is and not converted to null.
     */
    public static String getCACheGroupPath()
    {
        return(getPreference(WELVITIX_GROUP_PATH,USER));
    }

    public static void setCACheGroupPath(String CACheGroupPath)
    {
        setPreference(WELVITIX_GROUP_PATH,CACheGroupPath,USER);
    }

    public static String getCACheLicense_KeyR()
    {
        return(getPreference(WELVITIX_LICENSE_KEY,USER));
    }

    public static void setCACheLicense_KeyR(String CACheLicense_KeyR)
    {
        setPreference(WELVITIX_LICENSE_KEY,CACheLicense_KeyR,USER);
    }

    public static boolean isAutoSproutToolEnabled()
    {
        return(getBooleanPreference(AUTOSPROUT_TOOL_ENABLED,WORKSPACE));
    }


    public static void setAutoSproutToolEnabled(boolean autoSproutToolEnabled)
    {
        setBooleanPreference(AUTOSPROUT_TOOL_ENABLED, autoSproutToolEnabled,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to 19 entries.
     */
    public static int getMRULimit()
    {
        return(getIntPreference(MRU_LIMIT,WORKSPACE));
    }

    public static void setMRULimit(int limit)
    {
        setIntPreference(MRU_LIMIT, limit,WORKSPACE);
    }

    /**
     * Stored in the user node; defaults to the JVM's java.io.tmpdir at class initialization.
     */
    public static String getCACheTmp()
    {
        return(getPreference(WELVITIX_TMP,USER));
    }

    public static void setCACheTmp(String tmp)
    {
        setPreference(WELVITIX_TMP,tmp,USER);
    }

    /**
     * The attribute, settings, palette and dictionary setters below store opaque strings in the
     * workspace node, and their getters return them unchanged. A null argument is stored as
     * NULL_VALUE, so the matching getter then returns null instead of the default.
     */
    public static void setGroupAttributes(String groupAttributesString)
    {
        setPreference(GROUP_ATTRIBUTES,groupAttributesString,WORKSPACE);
    }

    public static void setAtomAttributes(String atomAttributesString)
    {
        setPreference(ATOM_ATTRIBUTES,atomAttributesString,WORKSPACE);
    }

    public static void setBondAttributes(String bondAttributesString)
    {
        setPreference(BOND_ATTRIBUTES,bondAttributesString,WORKSPACE);
    }

    public static void setLabelAttributes(String geometryLabelAttributesString)
    {
        setPreference(LABEL_ATTRIBUTES,geometryLabelAttributesString,WORKSPACE);
    }

    public static void setSurfaceAttributes(String surfaceAttributesString)
    {
        setPreference(SURFACE_ATTRIBUTES,surfaceAttributesString,WORKSPACE);
    }

    public static void setLineWidthMultiplier(int lineWidthMultiplier)
    {
        setIntPreference(LINE_WIDTH_MULTIPLIER,lineWidthMultiplier,WORKSPACE);
    }

    public static void setTextWidthMultiplier(int textWidthMultiplier)
    {
        setIntPreference(TEXT_WIDTH_MULTIPLIER,textWidthMultiplier,WORKSPACE);
    }

    public static void setFastDockSettings(String fastDockSettingsString)
    {
        setPreference(FASTDOCK_SETTINGS,fastDockSettingsString,WORKSPACE);
    }

    public static void setDockIntoActiveSiteDialogSizeSettings(String settings)
    {
        setPreference(DOCK_INTO_ACTIVESITE_SIZE_SETTINGS,settings,WORKSPACE);
    }
    
    public static void setViewSettings(String viewSettingsString)
    {
        setPreference(VIEW_SETTINGS,viewSettingsString,WORKSPACE);
    }

    public static void setValenceSettings(String valenceSettings)
    {
        setPreference(VALENCE_SETTINGS,valenceSettings,WORKSPACE);
    }

    public static void setColorPalette(String colorPaletteString)
    {
        setPreference(COLOR_PALETTE,colorPaletteString,WORKSPACE);
    }

    public static void setAARepository(String aaRepositoryString)
    {
        setPreference(AA_REPOSITORY,aaRepositoryString,WORKSPACE);
    }

    public static void setDataDictionary(String dataDictionaryPrefString)
    {
        setPreference(DATA_DICTIONARY,dataDictionaryPrefString,WORKSPACE);
    }

    public static void setMaximumNumberOfConcurrentComputeThreads(int maximumNumberOfConcurrentComputeThreads)
    {
        setIntPreference(MAX_NUM_CONCURRENT_COMPUTE_THREADS,maximumNumberOfConcurrentComputeThreads,USER);
    }

    /**
     * Writes QSAR_ACCEPTABLE_OVERLAP_MAXIMUM in the user node, the same key
     * getQSARAcceptableCorrelationMaximum reads, whose default is 0.95.
     */
    public static void setAcceptableCorrelationMaximum(double acceptableOverlapMaximum)
    {
        setDoublePreference(QSAR_ACCEPTABLE_OVERLAP_MAXIMUM,acceptableOverlapMaximum,USER);
    }

    public static void setQSARTestSamplingFrequency(int QSARTestSamplingFrequency)
    {
        setIntPreference(QSAR_TEST_SAMPLING_FREQUENCY,QSARTestSamplingFrequency,USER);
    }

    public static void setThresholdForQSARTest(int thresholdForQSARTest)
    {
        setIntPreference(THRESHOLD_FOR_QSAR_TEST,thresholdForQSARTest,USER);
    }


    public static void setShowMicroscope(boolean showMicroscope)
    {
        setBooleanPreference(SHOW_MICROSCOPE,showMicroscope,USER);
    }

    /**
     * Stores the flag as int 1 or 0 because the key's default is an Integer.
     * getIncludeGasteigerChargesInQuickQSAR compares the stored value against 1.
     */
    public static void setIncludeGasteigerChargesInQuickQSAR(boolean includeGasteigerChargesInQuickQSAR)
    {
        if(includeGasteigerChargesInQuickQSAR)
            setIntPreference(GASTEIGER_CHARGES_IN_QUICK, 1, USER);
        else
            setIntPreference(GASTEIGER_CHARGES_IN_QUICK, 0, USER);
    }

    public static void setQSARQMModel(String QSARQMModel)
    {
        setPreference(QSAR_QM_MODEL,QSARQMModel,USER);
    }

    /**
     * Persists the default server in the user node. setCurrentCalculationServer changes only the
     * session value.
     */
    public static void setDefaultCalculationServer(String calculationServer)
    {
        setPreference(CALCULATION_SERVER,calculationServer,USER);
    }

    /**
     * Affects this session only. Passing null makes the next getCurrentCalculationServer fall back
     * to the stored default again.
     */
    public static void setCurrentCalculationServer(String calculationServer)
    {
        currentCalculationServer = calculationServer;
    }


    public static void setQSARPreconditioningProcedure(String QSARPreconditioningProcedure)
    {
        setPreference(QSAR_PRECONDITIONING_PROCEDURE,QSARPreconditioningProcedure,USER);
    }


    /**
     * ATOM_ATTRIBUTES and GROUP_ATTRIBUTES default to the text set in the constructor. The label,
     * bond and surface attributes default to the empty string, which reads as "" rather than null.
     */
    public static String getAtomAttributes()
    {
        return getPreference(ATOM_ATTRIBUTES,WORKSPACE);
    }

    public static String getBondAttributes()
    {
        return getPreference(BOND_ATTRIBUTES,WORKSPACE);
    }

    public static String getLabelAttributes()
    {
        return getPreference(LABEL_ATTRIBUTES,WORKSPACE);
    }

    public static String getSurfaceAttributes()
    {
        return getPreference(SURFACE_ATTRIBUTES,WORKSPACE);
    }

    public static int getLineWidthMultiplier()
    {
        return(getIntPreference(LINE_WIDTH_MULTIPLIER,WORKSPACE));
    }

    public static int getTextWidthMultiplier()
    {
        return(getIntPreference(TEXT_WIDTH_MULTIPLIER,WORKSPACE));
    }

    public static String getFastDockSettings()
    {
        return getPreference(FASTDOCK_SETTINGS,WORKSPACE);
    }

    public static String getDockIntoActiveSiteDialogSizeSettings()
    {
        return getPreference(DOCK_INTO_ACTIVESITE_SIZE_SETTINGS,WORKSPACE);
    }

    public static String getViewSettings()
    {
        return getPreference(VIEW_SETTINGS,WORKSPACE);
    }


    public static String getValenceSettings()
    {
        return getPreference(VALENCE_SETTINGS,WORKSPACE);
    }

    public static String getColorPalette()
    {
        return getPreference(COLOR_PALETTE,WORKSPACE);
    }

    public static String getGroupAttributes()
    {
        return getPreference(GROUP_ATTRIBUTES,WORKSPACE);
    }

    public static String getAARepository()
    {
        return getPreference(AA_REPOSITORY,WORKSPACE);
    }

    /**
     * The default is "m_showSystemPart=false;", a semicolon-ended key=value list.
     */
    public static String getDataDictionary()
    {
        return getPreference(DATA_DICTIONARY,WORKSPACE);
    }

    /**
     * Returns Runtime.availableProcessors(), so the answer depends on the machine and is at least
     * 1.
     */
    public static int getMaximumNumberOfConcurrentComputeThreads()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getQSARQMModel()
    {
        return getPreference(QSAR_QM_MODEL,USER);
    }

    /**
     * A stored null, or a stored literal "null", reads as null here and is replaced by
     * "localhost", so the result is never null.
     */
    public static String getDefaultCalculationServer()
    {
        String calculationServer =  getPreference(CALCULATION_SERVER,USER);
        return calculationServer != null ? calculationServer : DEFAULT_LOCALHOST_CALCULATION_SERVER;
    }

    /**
     * Caches the stored default on the first call. Later calls to setDefaultCalculationServer do
     * not change the cached value until setCurrentCalculationServer(null) clears it.
     */
    public static String getCurrentCalculationServer()
    {
        if(currentCalculationServer == null)
            currentCalculationServer = getDefaultCalculationServer();
        return currentCalculationServer;
    }


    public static String getQSARPreconditioningProcedure()
    {
        return getPreference(QSAR_PRECONDITIONING_PROCEDURE,USER);
    }

    /**
     * Read from the user node; defaults to 0.95.
     */
    public static double getQSARAcceptableCorrelationMaximum()
    {
        return getDoublePreference(QSAR_ACCEPTABLE_OVERLAP_MAXIMUM,USER);
    }

    /**
     * Read from the user node; the sampling frequency defaults to 5, and the threshold and count
     * below both default to 25.
     */
    public static int getQSARSamplingFrequency()
    {
        return getIntPreference(QSAR_TEST_SAMPLING_FREQUENCY,USER);
    }

    public static int getThresholdForQSARTest()
    {
        return getIntPreference(THRESHOLD_FOR_QSAR_TEST,USER);
    }

    public static int getNumberOfOtherQSARS()
    {
        return getIntPreference(NUMBER_OF_OTHER_QSARS,USER);
    }

    /**
     * In testing mode the microscope is reported hidden without reading the store; otherwise the
     * user-node value is used, which defaults to true.
     */
    public static boolean isShowMicroscope()
    {
        if (isTestingMode()) return false;
        
        return getBooleanPreference(SHOW_MICROSCOPE,USER);
    }

    
    /**
     * True only for the stored value 1, which is also the default. Any other number, such as 2,
     * reads as false.
     */
    public static boolean getIncludeGasteigerChargesInQuickQSAR()
    {
        if (WELVITIXPreferences.getIntPreference(GASTEIGER_CHARGES_IN_QUICK, USER) == 1)
            return true;
        else
            return false;
    }

    public static void setShowAtomNumbers(boolean showAtomNumbers)
    {
        setBooleanPreference(SHOW_ATOM_NUMBERS,showAtomNumbers,USER);
    }

    /**
     * Read from the user node; defaults to false.
     */
    public static boolean getShowAtomNumbers()
    {
        return getBooleanPreference(SHOW_ATOM_NUMBERS,USER);
    }

    public static void setNumberOfOtherQSARS(int numberOfOtherQSARS)
    {
        setIntPreference(NUMBER_OF_OTHER_QSARS,numberOfOtherQSARS,USER);
    }

    public static void setShowSaveAsCSFDialog(boolean show)
    {
        setBooleanPreference(SHOW_SAVE_AS_CSF_DIALOG,show,USER);
    }

    /**
     * Read from the user node; defaults to true.
     */
    public static boolean getShowSaveAsCSFDialog()
    {
        return(getBooleanPreference(SHOW_SAVE_AS_CSF_DIALOG,USER));
    }


    public static void setShowHitListImportDialog(boolean show)
    {
        setBooleanPreference(SHOW_HITLIST_IMPORT_DIALOG,show,USER);
    }

    public static boolean getShowHitListImportDialog()
    {
        return(getBooleanPreference(SHOW_HITLIST_IMPORT_DIALOG,USER));
    }

    /**
     * Kept in the workspace node, unlike SHOW_HITLIST_IMPORT_DIALOG, which lives in the user node;
     * defaults to true.
     */
    public static void setAlwaysImportHitListAsPLF(boolean flag)
    {
        setBooleanPreference(ALWAYSIMPORTHITLIST_AS_PLF,flag,WORKSPACE);
    }


    public static boolean getAlwaysImportHitListAsPLF()
    {
        return(getBooleanPreference(ALWAYSIMPORTHITLIST_AS_PLF,WORKSPACE));
    }


    public static void setShowReadSDFDialog(boolean show)
    {
        setBooleanPreference(SHOW_READSDF_DIALOG,show,USER);
    }

    public static boolean getShowReadSDFDialog()
    {
        return(getBooleanPreference(SHOW_READSDF_DIALOG,USER));
    }

    /**
     * Kept in the workspace node, unlike SHOW_READSDF_DIALOG, which lives in the user node;
     * defaults to true.
     */
    public static void setAlwaysReadSDFAsPLF(boolean flag)
    {
        setBooleanPreference(ALWAYSREADSDF_AS_PLF,flag,WORKSPACE);
    }


    public static boolean getAlwaysReadSDFAsPLF()
    {
        return(getBooleanPreference(ALWAYSREADSDF_AS_PLF,WORKSPACE));
    }

    /**
     * Both this flag and the new-window flag below live in the user node and default to true.
     */
    public static void setShowItemsRemovedMessageDialog(boolean flag)
    {
        setBooleanPreference(SHOW_ITEMS_REMOVED_DIALOG,flag,USER);
    }

    public static boolean getShowItemsRemovedMessageDialog()
    {
        return(getBooleanPreference(SHOW_ITEMS_REMOVED_DIALOG,USER));
    }

    public static void setShowNewWindowDialog(boolean show)
    {
        setBooleanPreference(SHOW_NEW_WINDOW_DIALOG,show,USER);
    }

    public static boolean getShowNewWindowDialog()
    {
        return(getBooleanPreference(SHOW_NEW_WINDOW_DIALOG,USER));
    }

    /**
     * Turns back on only the save-as-CSF and hit-list import dialogs. The other show-dialog flags,
     * such as SHOW_READSDF_DIALOG and SHOW_ITEMS_REMOVED_DIALOG, keep their stored values.
     */
    public static void resetAllStickyDialogs()
    {
        setBooleanPreference(SHOW_SAVE_AS_CSF_DIALOG,true,USER);
        setBooleanPreference(SHOW_HITLIST_IMPORT_DIALOG,true,USER);
    }

    /**
     * Reads as null until a file type has been stored.
     */
    public static String getLastFileTypeRead()
    {
        return(getPreference(LAST_FILE_TYPE_READ,WORKSPACE));
    }

    public static void setLastFileTypeRead(String type)
    {
        setPreference(LAST_FILE_TYPE_READ,type,WORKSPACE);
    }

    /**
     * Reads as 0 until a value has been written.
     */
    public static int getLastFileTypeWritten()
    {
        return(getIntPreference(LAST_FILE_TYPE_WRITTEN,WORKSPACE));
    }

    public static void setLastFileTypeWritten(int type)
    {
        setIntPreference(LAST_FILE_TYPE_WRITTEN,type,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to false.
     */
    public static void setDontShowStartupDialog(boolean flag)
    {
        setBooleanPreference(DONT_SHOW_STARTUP_DIALOG, flag, WORKSPACE);
    }

    public static boolean isDontShowStartupDialog()
    {
        return(getBooleanPreference(DONT_SHOW_STARTUP_DIALOG, WORKSPACE));
    }

    public static String get2DEditor()
    {
        return(getPreference(DEFAULT_2D_EDITOR,WORKSPACE));
    }

    public static void set2DEditor(String editor)
    {
        setPreference(DEFAULT_2D_EDITOR, editor,WORKSPACE);
    }

    /**
     * The rendering flags below all live in the workspace node. All default to true except
     * HIGH_QUALITY_STATIC_ONLY and ROTATE_ABOUT_SELECTION_CENTER, which default to false.
     */
    public static boolean isHardwareAccelerationEnabled()
    {
        return(getBooleanPreference(HARDWARE_ACCELERATION_ENABLED,WORKSPACE));
    }

    public static void setHardwareAccelerationEnabled(boolean flag)
    {
        setBooleanPreference(HARDWARE_ACCELERATION_ENABLED, flag,WORKSPACE);
    }

    public static boolean isHighQualityRendering()
    {
        return(getBooleanPreference(HIGH_QUALITY_RENDERING,WORKSPACE));
    }

    public static void setHighQualityRendering(boolean flag)
    {
        setBooleanPreference(HIGH_QUALITY_RENDERING, flag,WORKSPACE);
    }

    public static boolean isHighQualityStaticOnly()
    {
        return(getBooleanPreference(HIGH_QUALITY_STATIC_ONLY,WORKSPACE));
    }

    public static void setHighQualityStaticOnly(boolean flag)
    {
        setBooleanPreference(HIGH_QUALITY_STATIC_ONLY, flag,WORKSPACE);
    }

    public static boolean isRotateAboutSelectionCenter()
    {
        return(getBooleanPreference(ROTATE_ABOUT_SELECTION_CENTER,WORKSPACE));
    }

    public static void setRotateAboutSelectionCenter(boolean flag)
    {
        setBooleanPreference(ROTATE_ABOUT_SELECTION_CENTER, flag,WORKSPACE);
    }

    public static boolean isOptimizeQualityOnMagnify()
    {
        return(getBooleanPreference(OPTIMIZE_QUALITY_ON_MAGNIFY,WORKSPACE));
    }

    public static void setOptimizeQualityOnMagnify(boolean flag)
    {
        setBooleanPreference(OPTIMIZE_QUALITY_ON_MAGNIFY, flag,WORKSPACE);
    }

    public static boolean isUsesSpecularHighlights()
    {
        return(getBooleanPreference(USES_SPECULAR_HIGHLIGHTS,WORKSPACE));
    }

    public static void setUsesSpecularHighlights(boolean flag)
    {
        setBooleanPreference(USES_SPECULAR_HIGHLIGHTS, flag,WORKSPACE);
    }

    public static boolean isUsesReflections()
    {
        return(getBooleanPreference(USES_REFLECTIONS,WORKSPACE));
    }

    public static void setUsesReflections(boolean flag)
    {
        setBooleanPreference(USES_REFLECTIONS, flag,WORKSPACE);
    }

    public static boolean isUsesFog()
    {
        return(getBooleanPreference(USES_FOG,WORKSPACE));
    }

    public static void setUsesFog(boolean flag)
    {
        setBooleanPreference(USES_FOG, flag,WORKSPACE);
    }

    public static boolean isMultipleBondsFaceForward()
    {
        return(getBooleanPreference(MULTIPLE_BOND_FACE_FORWARD,WORKSPACE));
    }

    public static void setMultipleBondsFaceForward(boolean flag)
    {
        setBooleanPreference(MULTIPLE_BOND_FACE_FORWARD, flag,WORKSPACE);
    }

    public static boolean isUsesPerspective()
    {
        return(getBooleanPreference(USES_PERSPECTIVE,WORKSPACE));
    }

    public static void setUsesPerspective(boolean flag)
    {
        setBooleanPreference(USES_PERSPECTIVE, flag,WORKSPACE);
    }

    public static boolean isDontShowSaveWarnOnUnsatisfiedValence()
    {
        // Reads the new key with a raw get so that absence can be told apart from a stored false.
        // On the first call it seeds the new key with the inverse of SAVE_WARN_UNSAT_VALENCE,
        // whose default is true: an unset flag gives false, and a stored false gives true. After
        // that write the raw get finds the key, so the seeding never runs again.
        if (workspacePrefs.get(DONT_SHOW_SAVE_WARN_UNSAT_VALENCE, null) == null) {
            //migrate from old setting
            setDontShowSaveWarnOnUnsatisfiedValence(!getBooleanPreference(SAVE_WARN_UNSAT_VALENCE,WORKSPACE));
        }
        return(getBooleanPreference(DONT_SHOW_SAVE_WARN_UNSAT_VALENCE,WORKSPACE));
    }

    public static void setDontShowSaveWarnOnUnsatisfiedValence(boolean flag)
    {
        setBooleanPreference(DONT_SHOW_SAVE_WARN_UNSAT_VALENCE, flag,WORKSPACE);
    }


    /**
     * Valence display flags in the workspace node: SHOW_ELECTRONS_UNSAT_VALENCE defaults to true,
     * SUPPRESS_HYDROGENS to false, SUPPRESS_CARBON_HYDROGENS to true and
     * SHOW_LOCKED_UNSAT_VALENCE_ATOMS to true.
     */
    public static boolean isShowElectronsForUnsatisfiedValence()
    {
        return(getBooleanPreference(SHOW_ELECTRONS_UNSAT_VALENCE,WORKSPACE));
    }

    public static void setShowElectronsForUnsatisfiedValence(boolean flag)
    {
        setBooleanPreference(SHOW_ELECTRONS_UNSAT_VALENCE, flag,WORKSPACE);
    }

    public static boolean isSuppressHydrogens()
    {
        return(getBooleanPreference(SUPPRESS_HYDROGENS,WORKSPACE));
    }

    public static void setSuppressHydrogens(boolean flag)
    {
        setBooleanPreference(SUPPRESS_HYDROGENS, flag,WORKSPACE);
    }

    public static boolean isSuppressOnlyHydrogensBondedToCarbon()
    {
        return(getBooleanPreference(SUPPRESS_CARBON_HYDROGENS,WORKSPACE));
    }

    public static void setSuppressOnlyHydrogensBondedToCarbon(boolean flag)
    {
        setBooleanPreference(SUPPRESS_CARBON_HYDROGENS, flag,WORKSPACE);
    }

    public static boolean isShowLockedAndUnsatisfiedValenceAtoms()
    {
        return(getBooleanPreference(SHOW_LOCKED_UNSAT_VALENCE_ATOMS,WORKSPACE));
    }

    public static void setShowLockedAndUnsatisfiedValenceAtoms(boolean flag)
    {
        setBooleanPreference(SHOW_LOCKED_UNSAT_VALENCE_ATOMS, flag,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to false.
     */
    public static boolean isSpreadsheetExtendedHeader()
    {
        return(WELVITIXPreferences.getBooleanPreference(WELVITIXPreferences.EXTENDED_HEADER,WELVITIXPreferences.WORKSPACE));
    }

    public static void setSpreadsheetExtendedHeader(boolean flag)
    {
        setBooleanPreference(EXTENDED_HEADER, flag,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to true, while DISCRETE_SPECTRA_PEAKS below defaults to
     * false.
     */
    public static boolean isApplyPBC2SIM()
    {
        return(WELVITIXPreferences.getBooleanPreference(WELVITIXPreferences.APPLY_PBC2SIM,WORKSPACE));
    }

    public static void setApplyPBC2SIM(boolean flag)
    {
        setBooleanPreference(APPLY_PBC2SIM, flag,WORKSPACE);        
    }

    public static boolean isDiscreteSpectraPeaks()
    {
        return(WELVITIXPreferences.getBooleanPreference(WELVITIXPreferences.DISCRETE_SPECTRA_PEAKS,WORKSPACE));
    }

    public static void setDiscreteSpectraPeaks(boolean flag)
    {
        setBooleanPreference(DISCRETE_SPECTRA_PEAKS, flag,WORKSPACE);        
    }

    /**
     * Kept in the workspace node; defaults to 1000 intervals.
     */
    public static int getAnalysisXYIntervalCount()
    {
        return(WELVITIXPreferences.getIntPreference(WELVITIXPreferences.ANALYSIS_XY_INTERVAL_COUNT,WORKSPACE));        
    }

    public static void setAnalysisXYIntervalCount(int count)
    {
        setIntPreference(ANALYSIS_XY_INTERVAL_COUNT, count ,WORKSPACE);                
    }

    /**
     * Appends welvitix_default.layout to the stored program folder without checking that the file
     * exists.
     */
    public static String getDefaultLayoutPath()
    {
        return(getCAChePath() + Util.FILE_SEPARATOR + "welvitix_default.layout");
    }

    /**
     * Returns the built-in default user folder, <home>/WelvitixUser, regardless of what is stored.
     */
    public static String getDefaultCACheUserPath()
    {
        return (String)m_defaultValues.get(WELVITIX_USER_PATH);
    }

    /**
     * Returns the i.p. or dns of the L4J server host
     * @param systemWide indicates whether system or user scope is used
     * @return the i.p. or dns of the L4J server
     */
    public static String getL4JServer(boolean systemWide)
    {
        // systemWide picks the system node; otherwise the workspace node is read. Surrounding
        // whitespace is trimmed and blank text becomes null, so both "  " and the default give
        // null.
        String pref = getPreference(L4J_SERVER, systemWide ? SYSTEM : WORKSPACE);
        if (pref != null) pref = pref.trim();
        if (pref != null && pref.length() == 0) pref = null;
        return(pref);
    }

    /**
     * Returns the port # of the L4J server
     * @return the port # of the L4J server
     */
    public static int getL4JPort(boolean systemWide)
    {
        // With systemWide false the workspace value is read, defaulting to 16090.
        return(getIntPreference(L4J_PORT,systemWide ? SYSTEM : WORKSPACE));        
    }

    /**
     * Returns the online key for the L4J server
     * @return the String with the online key
     */
    public static String getL4JOnlineKey(boolean systemWide)
    {
        // Same trimming and blank-to-null rule as getL4JServer.
        String pref = getPreference(L4J_ONLINE_KEY, systemWide ? SYSTEM : WORKSPACE);
        if (pref != null) pref = pref.trim();
        if (pref != null && pref.length() == 0) pref = null;
        return(pref);
    }

    /**
     * Returns the path to the L4J file
     * @return the String with the path name for the file
     */
    public static String getL4JFile()
    {
        // Workspace node only; reads as null until a path is stored.
        return(getPreference(L4J_FILE, WORKSPACE));                
    }

    /**
     * Sets the i.p. or dns of the L4J server host
     * @param value i.p. or dns of the L4J server
     */
    public static void setL4JServer(String value)
    {
        // The L4J setters write the workspace node only, so values read with systemWide true come
        // from elsewhere. A null argument is stored as NULL_VALUE.
        setPreference(L4J_SERVER,value,WORKSPACE);        
    }

    /**
     * Sets the port # of the L4J server
     * @param value port # of the L4J server
     */
    public static void setL4JPort(int value)
    {
        setIntPreference(L4J_PORT,value,WORKSPACE);                
    }

    /**
     * Sets the online key for the L4J server
     * @param l4jOnlineKey the String with the online key
     */
    public static void setL4JOnlineKey(String l4jOnlineKey)
    {
        setPreference(L4J_ONLINE_KEY,l4jOnlineKey,WORKSPACE);                        
    }

    /**
     * Sets the path to the L4J file
     * @param l4jFile path to the L4J file
     */
    public static void setL4JFile(String l4jFile)
    {
        setPreference(L4J_FILE,l4jFile,WORKSPACE);                     
    }

    /**
     * Search order: the stored home's bin folder, then bin under WELVITIX_ADF_DIR, then ADFBIN
     * itself. In the first two, adf.3.exe is tried before runadf.3.exe. ADFBIN is used as the bin
     * folder directly and only adf.exe is looked for there. A stored home without either
     * executable is logged and skipped, not treated as an error.
     */
    public static String getADFExePath()
    {
        String adfPath = getPreference(ADF_WINDOWS_HOME_PATH,WORKSPACE);
        if (adfPath != null) {
            // The stored path names the home folder, and the executables are expected in its bin
            // subfolder.
            adfPath = new File(adfPath,"bin").getAbsolutePath();
            File candidate1 = new File(adfPath,"adf.3.exe");
            File candidate2 = new File(adfPath,"runadf.3.exe");
            if (candidate1.exists()) {
                adfPath = candidate1.getAbsolutePath();
            }
            else if (candidate2.exists()) {
                adfPath = candidate2.getAbsolutePath();
            }
            else {
                // Clearing adfPath here lets the WELVITIX_ADF_DIR variable be tried next.
                adfPath = null;
                log.warn("Misleading ADF_HOME_PATH value: "+getPreference(ADF_WINDOWS_HOME_PATH, WORKSPACE));
            }
        }

        if (adfPath == null) {
            adfPath = System.getenv(SCI_ADF_DIR_ENV_VAR);
            if (adfPath != null) {
                adfPath = new File(adfPath,"bin").getAbsolutePath();
                File candidate1 = new File(adfPath,"adf.3.exe");
                File candidate2 = new File(adfPath,"runadf.3.exe");
                if (candidate1.exists()) {
                    adfPath = candidate1.getAbsolutePath();
                }
                else if (candidate2.exists()) {
                    adfPath = candidate2.getAbsolutePath();
                }
                else {
                    adfPath = null;
                    log.warn("Misleading " + SCI_ADF_DIR_ENV_VAR + " value: "+System.getenv(SCI_ADF_DIR_ENV_VAR));
                }
                
            }
        }

        if (adfPath == null) {
            // ADFBIN already names the bin folder itself, so nothing is appended to it.
            adfPath = System.getenv("ADFBIN");
            if (adfPath != null) {
                File candidate = new File(adfPath,"adf.exe");
                if (candidate.exists()){
                    adfPath = candidate.getAbsolutePath();
                }
                else {
                    log.warn("Misleading ADFBIN value: "+System.getenv("ADFBIN"));
                    adfPath = null;
                }
            }
        }

        return(adfPath);
    }

    /**
     * Same search order as getADFExePath, but each step looks only for adfview.exe. A home that is
     * valid for the executable can therefore still fail here and fall through to the environment
     * variables.
     */
    public static String getADFViewerPath()
    {
        String adfPath = getPreference(ADF_WINDOWS_HOME_PATH,WORKSPACE);
        if (adfPath != null) {
            adfPath = new File(adfPath,"bin").getAbsolutePath();
            File candidate = new File(adfPath,"adfview.exe");
            if (candidate.exists()) {
                adfPath = candidate.getAbsolutePath();
            }
            else {
                adfPath = null;
                log.warn("Misleading ADF_HOME_PATH value: "+getPreference(ADF_WINDOWS_HOME_PATH, WORKSPACE));
            }
        }

        if (adfPath == null) {
            adfPath = System.getenv(SCI_ADF_DIR_ENV_VAR);
            if (adfPath != null) {
                adfPath = new File(adfPath,"bin").getAbsolutePath();
                File candidate = new File(adfPath,"adfview.exe");
                if (candidate.exists()) {
                    adfPath = candidate.getAbsolutePath();
                }
                else {
                    adfPath = null;
                    log.warn("Misleading " + SCI_ADF_DIR_ENV_VAR + " value: "+System.getenv(SCI_ADF_DIR_ENV_VAR));
                }

            }
        }

        if (adfPath == null) {
            adfPath = System.getenv("ADFBIN");
            if (adfPath != null) {
                File candidate = new File(adfPath,"adfview.exe");
                if (candidate.exists()){
                    adfPath = candidate.getAbsolutePath();
                }
                else {
                    log.warn("Misleading ADFBIN value: "+System.getenv("ADFBIN"));
                    adfPath = null;
                }
            }
        }

        return(adfPath);
    }

    /**
     * Climbs two levels from the executable found, so <home>/bin/adf.3.exe gives <home>. When the
     * executable came from ADFBIN, the result is the parent of the ADFBIN folder.
     */
    public static String getADFWindowsHomePath()
    {
        String adfExePath = getADFExePath();
        return(adfExePath!=null?new File(adfExePath).getParentFile().getParentFile().getAbsolutePath():null);
    }

    public static void setADFWindowsHomePath(String adfPath)
    {
        setPreference(ADF_WINDOWS_HOME_PATH,adfPath,WORKSPACE);
    }

    /**
     * Same test as the first two steps of getADFExePath; adfview.exe is not required.
     */
    public static boolean isADFWindowsHomeValid(File adfHome)
    {
        File adfBin = new File(adfHome,"bin");
        File candidate1 = new File(adfBin,"adf.3.exe");
        File candidate2 = new File(adfBin,"runadf.3.exe");
        return(candidate1.exists() || candidate2.exists());
    }

    /**
     * A blank stored path counts as unset. On Windows the MSMPI_BIN variable is used without
     * checking that the file exists, and only the hard-coded fallback location is checked. On
     * other platforms the bare command name mpiexec is returned. Only on Windows can the result be
     * null.
     */
    public static String getMpiExecPath()
    {
        String mpiexecPath = getPreference(MPIEXEC_PATH,WORKSPACE);
        if (mpiexecPath != null && mpiexecPath.trim().length() == 0) mpiexecPath = null;
        if (mpiexecPath == null) {
            if (Util.isWindowsPlatform()) {
                String msmpiBin = System.getenv("MSMPI_BIN");
                if (msmpiBin != null  && msmpiBin.length() > 0) {
                    // The separator is added only when missing, so C:\MPI\Bin and C:\MPI\Bin\ both
                    // give C:\MPI\Bin\mpiexec.exe.
                    if (!msmpiBin.endsWith(File.separator)) {
                        msmpiBin = msmpiBin + File.separator;
                    }
                    mpiexecPath = msmpiBin + "mpiexec.exe";
                }

                // The hard-coded location is tried only when MSMPI_BIN was unset or empty.
                if (mpiexecPath == null) {  
                    File defaultLocation = new File("c:\\Program Files\\Microsoft MPI\\Bin\\mpiexec.exe");
                    if (defaultLocation.exists()) {
                        mpiexecPath = defaultLocation.getAbsolutePath();
                    }
                }

            }
           else {
                mpiexecPath = "mpiexec";
            }
        }

        return(mpiexecPath);
    }

    /**
     * Builds <home>/bin/mpiexec.exe from the stored home without checking that it exists; a blank
     * or unset home gives null. isMPICH2PathValid performs the existence check.
     */
    public static String getMPICH2ExecutablePath()
    {
        String mpichPath = getPreference(MPICH2_WINDOWS_HOME_PATH,WORKSPACE);
        if (mpichPath != null && mpichPath.trim().length() == 0) mpichPath = null;
        if (mpichPath != null) {
            File mpich2Bin = new File(mpichPath,"bin");
            File mpiexec = new File(mpich2Bin,"mpiexec.exe");
            mpichPath = mpiexec.getAbsolutePath();
        }
        return(mpichPath);
    }

    public static String getMPICH2Path()
    {
        return(getPreference(MPICH2_WINDOWS_HOME_PATH,WORKSPACE));
    }

    public static void setMPICH2Path(String mpich2Path)
    {
        setPreference(MPICH2_WINDOWS_HOME_PATH,mpich2Path,WORKSPACE);
    }

    public static boolean isMPICH2PathValid(File mpich2Path)
    {
        File mpich2Bin = new File(mpich2Path,"bin");
        File candidate = new File(mpich2Bin,"mpiexec.exe");
        return(candidate.exists());
    }

    public static String getUFFExecutablePath()
    {
        return(getPreference(UFF_EXE_PATH,WORKSPACE));
    }

    public static void setUFFExecutablePath(String uffExePath)
    {
        setPreference(UFF_EXE_PATH,uffExePath,WORKSPACE);
    }

    /**
     * Returns the raw stored value, without the blank check and platform fallbacks of
     * getMpiExecPath.
     */
    public static String getMpiExecUserPath()
    {
        return(getPreference(MPIEXEC_PATH,WORKSPACE));
    }

    public static void setMpiExecUserPath(String mpiexecPath)
    {
        setPreference(MPIEXEC_PATH,mpiexecPath,WORKSPACE);
    }

    /**
     * Tries g16.exe, g09.exe and g03.exe in the stored folder, then the same three in
     * GAUSS_EXEDIR, then checkLinuxGaussian for g16, g09 and g03, in that order. The first hit
     * ends each step, so a folder holding both g16.exe and g09.exe yields g16.exe. A null result
     * means every step failed.
     */
    public static String getGaussianExePath()
    {   
        String gaussianPath = getPreference(GAUSSIAN_HOME_PATH,WORKSPACE);
        if (gaussianPath != null)
        {       
            File candidate1 = new File(gaussianPath,"g16.exe");
            File candidate2 = new File(gaussianPath,"g09.exe");
            File candidate3 = new File(gaussianPath,"g03.exe");
            if (candidate1.exists()) {
                gaussianPath = candidate1.getAbsolutePath();
            }
            else if (candidate2.exists()) {
                gaussianPath = candidate2.getAbsolutePath();
            }
            else if (candidate3.exists()) {
                gaussianPath = candidate3.getAbsolutePath();
            }
            else {
                gaussianPath = null;
                log.warn("Misleading " + GAUSSIAN_HOME_PATH + " value: "+getPreference(GAUSSIAN_HOME_PATH,WORKSPACE));
            }
            if (gaussianPath != null) {
                log.info(String.format("Gaussian directory specified in Path Preferences and the executable located as %s",gaussianPath));
            }
        }

        // GAUSS_EXEDIR is tried only when the stored folder was unset or held none of the three
        // executables.
        if (gaussianPath == null) {
            gaussianPath = System.getenv(GAUSSIAN_EXE_DIR_ENV_VAR);
            if (gaussianPath != null)
            {       
                File candidate1 = new File(gaussianPath,"g16.exe");
                File candidate2 = new File(gaussianPath,"g09.exe");
                File candidate3 = new File(gaussianPath,"g03.exe");
                if (candidate1.exists()) {
                    gaussianPath = candidate1.getAbsolutePath();
                }
                else if (candidate2.exists()) {
                    gaussianPath = candidate2.getAbsolutePath();
                }
                else if (candidate3.exists()) {
                    gaussianPath = candidate3.getAbsolutePath();
                }
                else {
                    gaussianPath = null;
                    log.warn("Misleading " + GAUSSIAN_EXE_DIR_ENV_VAR + " value: "+System.getenv(GAUSSIAN_EXE_DIR_ENV_VAR));
                }
                if (gaussianPath != null) {
                    log.info(String.format("Gaussian directory specified in " + GAUSSIAN_EXE_DIR_ENV_VAR + " environmental variable and the executable located as %s",gaussianPath));
                }
            }
        }

        // check g16root, g09root, etc. on Linux
        if (gaussianPath == null) {
            gaussianPath = checkLinuxGaussian("g16");
        }

        if (gaussianPath == null) {
            gaussianPath = checkLinuxGaussian("g09");
        }

        if (gaussianPath == null) {
            gaussianPath = checkLinuxGaussian("g03");
        }

        return gaussianPath;
    }

    /**
     * When a folder is stored, only <stored>/<prefix> is tried and the <prefix>root variable is
     * ignored. Otherwise <prefix>root names the root, so g16root=/opt gives /opt/g16. Either way
     * the file must exist, or null is returned.
     */
    private static String checkLinuxGaussian(String versionPrefix)
    {
        String gaussianPath = getPreference(GAUSSIAN_HOME_PATH,WORKSPACE);
        if (gaussianPath != null)
        {
            File candidate = new File(gaussianPath,versionPrefix);
            if (candidate.exists()) {
                gaussianPath = candidate.getAbsolutePath();
            }
            else {
                log.info(gaussianPath + " does not exist");

                gaussianPath = null;
            }
        }
        else {
            gaussianPath = System.getenv(versionPrefix + "root");
            if (gaussianPath != null) {
                File candidate = new File(gaussianPath,versionPrefix);
                if (candidate.exists()) {
                    gaussianPath = candidate.getAbsolutePath();
                }
                else {
                    log.warn("Misleading " + versionPrefix + "root value: "+System.getenv(versionPrefix + "root"));
                    gaussianPath = null;
                }
            }

        }
        return gaussianPath;
    }

    /**
     * Parent folder of whatever getGaussianExePath found. A result of checkLinuxGaussian such as
     * /opt/g16 therefore yields the root, /opt.
     */
    public static String getGaussianWindowsHomePath()
    {
        String gaussExePath = getGaussianExePath();
        return(gaussExePath!=null?new File(gaussExePath).getParentFile().getAbsolutePath():null);
    }

    public static void setGaussianHomePath(String gaussianPath)
    {
        setPreference(GAUSSIAN_HOME_PATH,gaussianPath,WORKSPACE);
    }

    /**
     * Accepts the folder when any of the three Windows executables is present, matching the first
     * step of getGaussianExePath.
     */
    public static boolean isGaussianWindowsHomeValid(File gaussHome)
    {
        File candidate1 = new File(gaussHome,"g16.exe");
        File candidate2 = new File(gaussHome,"g09.exe");
        File candidate3 = new File(gaussHome,"g03.exe");
        return(candidate1.exists() || candidate2.exists() || candidate3.exists());
    }

    /**
     * The WSL and Docker flags live in the workspace node and both default to false.
     */
    public static boolean isLAMMPSonWSL()
    {
        return(getBooleanPreference(USE_WSL_LAMMPS,WORKSPACE));
    }

    public static void setLAMMPSonWSL(boolean lammpsOnWSL)
    {
        setBooleanPreference(USE_WSL_LAMMPS,lammpsOnWSL,WORKSPACE);
    }

    public static boolean isLAMMPSinDocker()
    {
        return(getBooleanPreference(USE_DOCKER_LAMMPS,WORKSPACE));
    }

    public static void setLAMMPSinDocker(boolean lammpsInDocker)
    {
        setBooleanPreference(USE_DOCKER_LAMMPS,lammpsInDocker,WORKSPACE);
    }

    public static String getLAMMPSDockerImageName()
    {
        return(getPreference(LAMMPS_DOCKER_IMAGE,WORKSPACE));
    }

    public static void setLAMMPSDockerImageName(String lammpsDockerImageName)
    {
        setPreference(LAMMPS_DOCKER_IMAGE,lammpsDockerImageName,WORKSPACE);
    }

    /**
     * Kept in the workspace node; defaults to 0.
     */
    public static int getLAMMPSGPUCount()
    {
        return(getIntPreference(LAMMPS_GPU_COUNT,WORKSPACE));
    }

    public static void setLAMMPSGPUCount(int newCount)
    {
        setIntPreference(LAMMPS_GPU_COUNT,newCount,WORKSPACE);
    }

    public static String getLAMMPSHomePath()
    {
        return(getPreference(LAMMPS_HOME_PATH,WORKSPACE));
    }

    public static void setLAMMPSHomePath(String lammpsPath)
    {
        setPreference(LAMMPS_HOME_PATH,lammpsPath,WORKSPACE);
    }

    /**
     * The folder is valid when any of the three executable names exists directly inside it; no bin
     * subfolder is searched.
     */
    public static boolean isLAMMPSHomeValid(File lammpsHome)
    {
        File candidate1 = new File(lammpsHome,"lmp_g++");
        File candidate2 = new File(lammpsHome,"lmp_serial.exe");
        File candidate3 = new File(lammpsHome,"lammps");
        return(candidate1.exists() || candidate2.exists() || candidate3.exists());
    }


    /**
     * The stored preference names the executable, so the run script is looked for beside it,
     * rungms first and then rungms.bat. Only on Windows is WinGamess_Base tried next, and only for
     * rungms.bat. On other platforms an unset or mismatched preference gives null.
     */
    public static String getGAMESSRungmsPath()
    {
        String gamessPath = getPreference(GAMESS_EXE_PATH,WORKSPACE);
        if (gamessPath != null) {
            String gamessDirPath = new File(gamessPath).getParentFile().getAbsolutePath();
            File candidate1 = new File(gamessDirPath,"rungms");
            File candidate2 = new File(gamessDirPath,"rungms.bat");
            if (candidate1.exists()) {
                gamessPath = candidate1.getAbsolutePath();
            }
            else if (candidate2.exists()) {
                gamessPath = candidate2.getAbsolutePath();
            }
            else {
                gamessPath = null;
                log.warn("Misleading GAMESS_EXE_PATH value: "+getPreference(GAMESS_EXE_PATH,WORKSPACE));
            }
        }

        if (gamessPath == null && Util.isWindowsPlatform()) {
            //environment variable WinGamess_Base
            String gamessDirPath = System.getenv("WinGamess_Base");
            if (gamessDirPath != null) {
                gamessDirPath = new File(gamessDirPath).getAbsolutePath();
                File candidate = new File(gamessDirPath,"rungms.bat");
                if (candidate.exists()) {
                    gamessPath = candidate.getAbsolutePath();
                }
                else {
                    log.warn("Misleading value of \"WinGamess_Base\" environment variable: "+System.getenv("WinGamess_Base"));
                }

            }
        }

        return(gamessPath);
    }

    /**
     * The stored path only has to exist. Values found in GAMESS_EXE or under WinGamess_Base must
     * also pass isGAMESSExePathValid, and are then saved through setGAMESSExePath, which updates
     * GAMESS_VERSION too. After one successful fallback, later calls therefore find the stored
     * path first.
     */
    public static String getGAMESSExePath()
    {
        String gamessPath = getPreference(GAMESS_EXE_PATH,WORKSPACE);
        if (gamessPath != null && !(new File(gamessPath).exists())) {
            log.warn("Misleading value of GAMESS_EXE_PATH: "+gamessPath);
            gamessPath = null;

        }
        
        if (gamessPath == null) {
            gamessPath = System.getenv(GAMESS_EXE_ENV_VAR);
            if (gamessPath != null) {
                File gamessExe = new File(gamessPath);
                if (isGAMESSExePathValid(gamessExe)) {
                    gamessPath = gamessExe.getAbsolutePath();
                    // Saving here also records the version parsed from the file name.
                    setGAMESSExePath(gamessPath); //update preferences
                }
                else {
                    log.warn("Misleading value of \"" + GAMESS_EXE_ENV_VAR + "\" environment variable: "+System.getenv(GAMESS_EXE_ENV_VAR));
                    gamessPath = null;
                }
            }
        }

        if (gamessPath == null && Util.isWindowsPlatform()) {
            //environment variable WinGamess_Base
            String gamessDirPath = System.getenv("WinGamess_Base");
            File gamessDir = gamessDirPath!=null?new File(gamessDirPath):null;
            if (gamessDir != null && gamessDir.exists()) {
                // Takes the first valid entry in listFiles order, which the File API does not
                // define. With several valid executables in the folder, the choice can differ
                // between systems.
                for (File candidate: gamessDir.listFiles()) {
                    if (isGAMESSExePathValid(candidate)) {
                        gamessPath = candidate.getAbsolutePath();
                        setGAMESSExePath(gamessPath); //update preferences
                        break;
                    }
                }
                if (gamessPath == null) {
                    log.warn("Misleading value of \"WinGamess_Base\" environment variable: "+System.getenv("WinGamess_Base"));
                }
            }
        }

        return(gamessPath);
    }

    //normalization for gamess executable
    public static void setGAMESSExePath(String gamessExePath)
    {
        setPreference(GAMESS_EXE_PATH,gamessExePath,WORKSPACE);
        if (gamessExePath != null) {
            //parse version
            File file = new File(gamessExePath);
            String name = file.getName();
            // The version is the text between the first and the last dot of the file name. For
            // example, "gamess.01.exe" gives first "gamess", last "exe" and version "01". The
            // version is written only when the name starts with "gamess" and ends with "exe" or
            // "x". Otherwise, as for names with fewer than two dots, the previously stored version
            // is left unchanged.
            int begin = name.indexOf(".");
            int end = name.lastIndexOf(".");
            String first = (begin < end) ? name.substring(0,begin) : null;
            String last = name.substring(end+1);
            if ("gamess".equals(first) && ("exe".equals(last) || "x".equals(last))) {
                //version confirmed, extract
                String gamessVersion = name.substring(begin+1,end);
                setPreference(GAMESS_VERSION,gamessVersion,WORKSPACE);
            }
        }
        else {
            // A null path also stores a null version, which then reads as null rather than the
            // "default" default.
            setPreference(GAMESS_VERSION,null,WORKSPACE);
        }
    }

    public static String getGAMESSVersion()
    {
        return(getPreference(GAMESS_VERSION,WORKSPACE));
    }

    /**
     * Needs an existing regular file with a run script beside it: on Windows a name ending in exe
     * next to rungms.bat, on other platforms a name ending in x next to rungms. For example,
     * /opt/gamess/gamess.00.x with /opt/gamess/rungms passes on a non-Windows system, while the
     * same files fail on Windows.
     */
    public static boolean isGAMESSExePathValid(File gamessExePath)
    {
        if (gamessExePath.exists() && !gamessExePath.isDirectory()) {
            if (Util.isWindowsPlatform()) {
                if (gamessExePath.getName().endsWith("exe")) {
                    File runFile = new File(gamessExePath.getParentFile(),"rungms.bat");
                    if (runFile.exists()) return(true);
                }
            }
            else {
                if (gamessExePath.getName().endsWith("x")) {
                    File runFile = new File(gamessExePath.getParentFile(),"rungms");
                    if (runFile.exists()) return(true);
                }
            }
        }
        return(false);
    }

    /**
     * The stored folder only has to exist. The environment variable shares the preference key's
     * name, AutoDockToolsPath, and its folder must pass isAutoDockToolsDirPathValid before it is
     * stored and returned.
     */
    public static String getAutoDockToolsDirPath()
    {
        String autodockToolsPath = getPreference(AUTODOCK_TOOLS_PATH,WORKSPACE);
        if (autodockToolsPath != null && !(new File(autodockToolsPath).exists())) {
            log.warn("Misleading value of "+ AUTODOCK_TOOLS_PATH +": "+autodockToolsPath);
            autodockToolsPath = null;

        }
        if (autodockToolsPath == null) {
            autodockToolsPath = System.getenv(AUTODOCK_TOOLS_PATH);
            if (autodockToolsPath != null) {
                File autodockToolsDir = new File(autodockToolsPath);
                if (isAutoDockToolsDirPathValid(autodockToolsDir)) {
                    autodockToolsPath = autodockToolsDir.getAbsolutePath();
                    setAutoDockToolsDirPath(autodockToolsPath); //update preferences
                }
                else {
                    log.warn("Misleading value of \"" + AUTODOCK_TOOLS_PATH + "\" environment variable: "+System.getenv(AUTODOCK_TOOLS_PATH));
                    autodockToolsPath = null;
                }
            }
        }

        return(autodockToolsPath);
    }

    public static void setAutoDockToolsDirPath(String autodockToolsDirPath)
    {
        setPreference(AUTODOCK_TOOLS_PATH,autodockToolsDirPath,WORKSPACE);
    }

    /**
     * The folder's own name must equal AutoDockTools exactly, with case, so /x/AutoDockTools
     * passes and /x/autodocktools fails.
     */
    public static boolean isAutoDockToolsDirPathValid(File autodockToolsDirPath)
    {
        if (autodockToolsDirPath.exists() && autodockToolsDirPath.isDirectory() && autodockToolsDirPath.getName().equals("AutoDockTools")) {
            return(true);
        }
        return(false);
    }

    /**
     * Same pattern as getAutoDockToolsDirPath, using the AutoDockVinaExe environment variable and
     * isAutoDockVinaExePathValid.
     */
    public static String getAutoDockVinaExePath()
    {
        String autodockVinaPath = getPreference(AUTODOCK_VINA_EXE,WORKSPACE);
        if (autodockVinaPath != null && !(new File(autodockVinaPath).exists())) {
            log.warn("Misleading value of "+ AUTODOCK_VINA_EXE +": "+autodockVinaPath);
            autodockVinaPath = null;

        }
        if (autodockVinaPath == null) {
            autodockVinaPath = System.getenv(AUTODOCK_VINA_EXE);
            if (autodockVinaPath != null) {
                File autodockVinaExe = new File(autodockVinaPath);
                if (isAutoDockVinaExePathValid(autodockVinaExe)) {
                    autodockVinaPath = autodockVinaExe.getAbsolutePath();
                    setAutoDockVinaExePath(autodockVinaPath); //update preferences
                }
                else {
                    log.warn("Misleading value of \"" + AUTODOCK_VINA_EXE + "\" environment variable: "+System.getenv(AUTODOCK_VINA_EXE));
                    autodockVinaPath = null;
                }
            }
        }

        return(autodockVinaPath);
    }

    public static void setAutoDockVinaExePath(String autodockVinaExePath)
    {
        setPreference(AUTODOCK_VINA_EXE,autodockVinaExePath,WORKSPACE);
    }

    /**
     * Checks only the ending of the file name: vina.exe on Windows and vina elsewhere. A file
     * named, for example, myvina therefore passes on non-Windows systems.
     */
    public static boolean isAutoDockVinaExePathValid(File autodockVinaExePath)
    {
        if (autodockVinaExePath.exists() && !autodockVinaExePath.isDirectory()) {
            if (Util.isWindowsPlatform()) {
                if (autodockVinaExePath.getName().endsWith("vina.exe")) {
                    return(true);
                }
            }
            else {
                if (autodockVinaExePath.getName().endsWith("vina")) {
                    return(true);
                }
            }
        }
        return(false);
    }

    public static void setMOPACDirPath(String mopacDirPath)
    {
        setPreference(MOPAC_DIR,mopacDirPath,WORKSPACE);
    }

    /**
     * Returns the stored folder only if it holds one of the KnownEngines.SUPPORTED_MOPAC names.
     * Otherwise it logs and returns null, which makes getMOPACExePath search the hard-coded
     * folders instead.
     */
    public static String getMOPACNonDefaultDir()
    {
        String mopacDir = getPreference(MOPAC_DIR,WORKSPACE);
        if (mopacDir != null) {
            File candidate = findExisting(
                    new String[] {mopacDir},
                    KnownEngines.SUPPORTED_MOPAC);
            if (candidate == null) {
                log.warn("Misleading MOPAC directory: "+mopacDir);
                mopacDir = null;
            }
        }
        return(mopacDir);
    }

    public static String getMOPACExePath()
    {   
        String mopacDir = getMOPACNonDefaultDir();

        // With no usable stored folder, both hard-coded folders are searched whatever the
        // platform. findExisting tries every name in the first folder before moving to the second.
        String[] searchDirs = (mopacDir != null)?new String[] {mopacDir}:
            new String[] {"C:\\Program Files\\MOPAC","/opt/mopac"};

        String mopacExePath = null;
        File executable = findExisting(
            searchDirs,
            KnownEngines.SUPPORTED_MOPAC);
        
        if (executable != null) {
            mopacExePath = executable.getAbsolutePath();
        }     
        else {
            log.warn("Cannot find any known MOPAC executable in any known location");

        }

        return mopacExePath;
    }

    public static void setAmberScriptPath(String amberScriptPath)
    {
        setPreference(AMBER_SCRIPT_PATH, amberScriptPath, WORKSPACE);
    }

    public static String getAmberScriptPath()
    {
        return getPreference(AMBER_SCRIPT_PATH, WORKSPACE);
    }

    /**
     * Returns the raw stored path, null until set, with no existence check.
     */
    public static String getLAMMPSExePath()
    {
        return getPreference(LAMMPS_EXE_PATH, WORKSPACE);
    }

    public static void setLAMMPSExePath(String lammpsExePath)
    {
        setPreference(LAMMPS_EXE_PATH, lammpsExePath, WORKSPACE);
    }

    public static String getQuantumESPRESSOBinPath()
    {
        return getPreference(QUANTUM_ESPRESSO_BIN_PATH, WORKSPACE);

    }

    public static void setQuantumESPRESSOBinPath(String quantumESPRESSOBinPath)
    {
        setPreference(QUANTUM_ESPRESSO_BIN_PATH, quantumESPRESSOBinPath, WORKSPACE);
    }

    /**
     * The array order matches the seven SELECT_SIMILAR keys, with defaults {1,1,0,0,0,1,0}. Values
     * written as text by setSelectSimilarSettings are parsed back as ints by getIntPreference.
     */
    public static int[] getSimilarSettings()
    {
        int[] result = new int[7];
        result[0] = getIntPreference(SELECT_SIMILAR_ATOMS_ELEMENT, USER);
        result[1] = getIntPreference(SELECT_SIMILAR_ATOMS_HYBRIDIZATION, USER);
        result[2] = getIntPreference(SELECT_SIMILAR_ATOMS_CHARGE, USER);
        result[3] = getIntPreference(SELECT_SIMILAR_ATOMS_NT_BONDED, USER);
        result[4] = getIntPreference(SELECT_SIMILAR_ATOMS_TYPE_BONDS, USER);
        result[5] = getIntPreference(SELECT_SIMILAR_BONDS_TYPE, USER);
        result[6] = getIntPreference(SELECT_SIMILAR_BONDS_ELEMENT, USER);
        return result;
    }

    /**
     * Arrays whose length is not exactly 7 are ignored and nothing is written. Each value goes to
     * the user node as decimal text through setPreference, which Preferences.getInt later reads
     * back as an int.
     */
    public static void setSelectSimilarSettings(int[] vals)
    {
        if(vals.length==7)
        {
            Integer integerVal = Integer.valueOf(vals[0]);
            setPreference(SELECT_SIMILAR_ATOMS_ELEMENT,integerVal.toString(),USER);   
            integerVal = Integer.valueOf(vals[1]);
            setPreference(SELECT_SIMILAR_ATOMS_HYBRIDIZATION,integerVal.toString(),USER);   
            integerVal = Integer.valueOf(vals[2]);
            setPreference(SELECT_SIMILAR_ATOMS_CHARGE,integerVal.toString(),USER);   
            integerVal = Integer.valueOf(vals[3]);
            setPreference(SELECT_SIMILAR_ATOMS_NT_BONDED,integerVal.toString(),USER);   
            integerVal = Integer.valueOf(vals[4]);
            setPreference(SELECT_SIMILAR_ATOMS_TYPE_BONDS,integerVal.toString(),USER);   
            integerVal = Integer.valueOf(vals[5]);
            setPreference(SELECT_SIMILAR_BONDS_TYPE,integerVal.toString(),USER);                           
            integerVal = Integer.valueOf(vals[6]);
            setPreference(SELECT_SIMILAR_BONDS_ELEMENT,integerVal.toString(),USER);           
        }
    }

    /**
     * Applies the preferences defined in the global overlay file in WELVITIX home directory 
     * as well as the user specific overlay (in the WELVITIX user directory).
     */
    public static void parseEnforcedPreferences(JFrame frame)
    {
        //parse application wide overlay file
        File appWideFile = new File(getCAChePath(),PREF_OVERLAY_FILE_NAME);
        // The application-wide file is applied first and the user file second. For a key that both
        // files set in the same subsystem, the user file's value is the one left stored.
        if (appWideFile.exists()) {
            parseEnforcedPreferences(frame,appWideFile);
        }

        // The user folder reads as null when it was stored as null; only the application-wide file
        // is used then.
        if (getCACheUserPath() != null) {
            File userSpecificFile = new File(getCACheUserPath(),PREF_OVERLAY_FILE_NAME);
            if (userSpecificFile.exists()) {
                parseEnforcedPreferences(frame,userSpecificFile);
            }
        }
    }

    /**
     * Applies each matching entry as soon as its line is read, so entries before a read error stay
     * applied. Misformatted lines, and int or double values that do not parse, are collected and
     * shown in one dialog at the end. Unknown keys are only logged.
     */
    private static void parseEnforcedPreferences(JFrame frame, File file) 
    {
        log.info("Processing external settings from " + file.getAbsolutePath());
        ArrayList<String> misformatted = new ArrayList<>();
        BufferedReader br = null;
        try
        {
            try
            {
                br = new BufferedReader(new FileReader(file));
                String line = null;
                while(((line = br.readLine()) != null))
                {
                    // Trimming first lets indented comments and padded lines pass; a value with
                    // spaces inside still fails the pattern.
                    line = line.trim();
                    //don't analyze comments or empty lines
                    if (line.startsWith("#") || line.length() == 0) {
                        continue;
                    }

                    Matcher matcher = PREF_OVERLAY_PATTERN.matcher(line);
                    if (!matcher.matches()) {
                        misformatted.add(line);
                        log.info("Misformatted preference overlay: " + line);
                        continue;
                    }

                    // The single captured digit always parses. Codes 0 and 5 to 9 reach the
                    // setters, which ignore them, as the typed setters also do for 3 and 4.
                    int subSystem = Integer.parseInt(matcher.group(1));
                    String key = matcher.group(2);
                    String value = matcher.group(3);
                    // The default's class decides how the value is parsed, so a key needs an entry
                    // in m_defaultValues to be settable from a file.
                    Object defaultValue = m_defaultValues.get(key);
                    if (defaultValue == null) {
                        log.info("Non-recognized preference overlay: " + line);
                        continue;
                    }

                    //setting value type agnostically
                    if (defaultValue instanceof String) {
                        // String keys can target any of the four subsystems. Writing null as the
                        // value stores NULL_VALUE text, which later reads as null.
                        log.info(String.format("Setting string value %s for key %s in subsytem %d",value,key,subSystem));
                        setPreference(key, value, subSystem);
                    }
                    else if (defaultValue instanceof Integer) {
                        log.info(String.format("Setting integer value %s for key %s in subsytem %d",value,key,subSystem));
                        try {
                            setIntPreference(key,Integer.parseInt(value),subSystem);
                        }
                        catch (NumberFormatException nfe) {
                            log.info("Misformatted integer preference overlay: " + line);
                            misformatted.add(line);
                        }
                    }
                    else if (defaultValue instanceof Double) {
                        log.info(String.format("Setting double value %s for key %s in subsytem %d",value,key,subSystem));
                        try {
                            setDoublePreference(key,Double.parseDouble(value),subSystem);
                        }
                        catch (NumberFormatException nfe) {
                            log.info("Misformatted double preference overlay: " + line);
                            misformatted.add(line);
                        }
                    }
                    else if (defaultValue instanceof Boolean) {
                        log.info(String.format("Setting boolean value %s for key %s in subsytem %d",value,key,subSystem));
                        // Boolean.parseBoolean is true only for "true" in any case, so a value
                        // such as "yes" stores false without being reported.
                        setBooleanPreference(key,Boolean.parseBoolean(value),subSystem);
                    }
                }
            }
            finally
            {
                // Closing in finally also runs when reading fails. An IOException from either
                // reading or closing ends up in the dialog below.
                if (br != null) {
                    br.close();
                }
            }
        }
        catch (IOException ioe) {
            String errorMsg = "I/O error when parsing " + file.getAbsolutePath() + ":\n" + ioe.getMessage();
            // The read-error dialog appears first; the misformatted-entry dialog can still follow
            // for lines read before the failure.
            JOptionPane.showMessageDialog(frame,errorMsg,"External Settings",JOptionPane.INFORMATION_MESSAGE);
        }
        
        // At most ten entries are listed. With 13 bad entries the dialog shows the first 10
        // followed by "...and 3 more".
        if (misformatted.size() > 0) {
            String errMsg = "Following entries present in " + file.getAbsolutePath() + " are misformatted or not recognized:";
            for (int i = 0; i < misformatted.size() && i < 10; i++) {
                errMsg += "\n" + misformatted.get(i);
            }
            if (misformatted.size() > 10) errMsg += "\n...and " + (misformatted.size() - 10) + " more";
            JOptionPane.showMessageDialog(frame,errMsg,"External Settings",JOptionPane.INFORMATION_MESSAGE);
        }
    }

	/**
	 * STL export settings, all in the workspace node: VDW sphere true, smoothness 8, coordinate
	 * scale 10.0, bond radius 1.0, STL_SPHERE_FIXED_RADIUS 4.0 and VDW factor 2.0.
	 */
	public static boolean isSTLVDWSphere()
	{
	    return(getBooleanPreference(STL_VDW_SPHERE,WORKSPACE));
	}

    public static void setSTLVDWSphere(boolean flag)
    {
	    setBooleanPreference(STL_VDW_SPHERE,flag,WORKSPACE);
	}

    public static int getSTLSmoothness()
    {
        return(getIntPreference(STL_SMOOTHNESS,WORKSPACE));
    }

    public static void setSTLSmoothness(int smoothness)
    {
        setIntPreference(STL_SMOOTHNESS,smoothness,WORKSPACE);
    }

    public static double getSTLCoordinatesScale()
    {
        return(getDoublePreference(STL_COORD_SCALE,WORKSPACE));
    }

    public static void setSTLCoordinatesScale(double value)
    {
        setDoublePreference(STL_COORD_SCALE,value,WORKSPACE);
    }

    public static double getSTLBondRadius()
    {
        return(getDoublePreference(STL_BOND_RADIUS,WORKSPACE));
    }

    public static void setSTLBondRadius(double value)
    {
        setDoublePreference(STL_BOND_RADIUS,value,WORKSPACE);
    }

    public static double getSTLSphereFixedRadius()
    {
        return(getDoublePreference(STL_SPHERE_FIXED_RADIUS,WORKSPACE));
    }

    public static void setSTLSphereFixedRadius(double value)
    {
        setDoublePreference(STL_SPHERE_FIXED_RADIUS,value,WORKSPACE);
    }

    public static double getSTLVDWSphereFactor()
    {
        return(getDoublePreference(STL_VDW_SPHERE_FACTOR,WORKSPACE));
    }

    public static void setSTLVDWSphereFactor(double value)
    {
        setDoublePreference(STL_VDW_SPHERE_FACTOR,value,WORKSPACE);
    }

    /**
     * Held only in memory for the current run.
     */
    public static void setDebugModeEnabled(boolean enabled)
    {
        debugModeEnabled = enabled;
    }

    public static boolean isDebugModeEnabled()
    {
        // True when the in-memory flag is set or the property com.commonplatform.plugin.debug is
        // exactly "true". This comparison is case-sensitive, unlike the testing.mode check.
        return(debugModeEnabled || System.getProperty("com.commonplatform.plugin.debug","false").equals("true")); 
    }

    public static String getQEPseudoPotentialsPath()
    {
        // Reads as null until a path is stored.
        return(getPreference(QE_PSEUDO_POT_PATH,WORKSPACE));
    }

    public static void setQEPseudoPotentialsPath(String pseudoPotPath)
    {
        setPreference(QE_PSEUDO_POT_PATH, pseudoPotPath,WORKSPACE);
    }

    public static boolean isAllEnginesAvailableInSpreadsheet()
    {
        // Kept in the workspace node; defaults to false.
        return(getBooleanPreference(SS_ALL_ENGINES,WORKSPACE));
    }

    public static void setAllEnginesAvailableInSpreadsheet(boolean flag)
    {
        setBooleanPreference(SS_ALL_ENGINES, flag,WORKSPACE);
    }


    /**
     * Returns the name of the calculation server decorated or stripped (from the default suffix).
     * 
     * @param serverName String the original (saved in preferences) name of the server which may or may not contain the default suffix
     * @param decorated boolean <b>false</b> if to strip suffix and <b>true</b> if to decorate with this suffix
     * @return the modified String with the name of the calculation server
     */
    public static String getServerName(String serverName, boolean decorated)
    {
        // Works in both directions and can be repeated: decorating "hostA" gives "hostA
        // (default)", decorating that again returns it unchanged, and stripping it gives "hostA".
        if (decorated) {
            if (isServerNameDecorated(serverName)) return(serverName);
            return(serverName + DEFAULT_SERVER_SUFFIX);
        }
        else {
            if (!isServerNameDecorated(serverName)) return(serverName);
            // Cuts at the first occurrence of the suffix, which isServerNameDecorated has found at
            // the end of the name.
            return(serverName.substring(0, serverName.indexOf(DEFAULT_SERVER_SUFFIX))); //strip the suffix part
        }
    }

    /**
     * Normalises any saved form, then decorates only the current default server. With the default
     * localhost, "localhost" becomes "localhost (default)", while "hostB (default)" becomes
     * "hostB".
     */
    public static String getServerNameDecorated(String serverName)
    {
        String strippedName = getServerName(serverName,false);
        boolean decorated = strippedName.equals(getDefaultCalculationServer());
        return(getServerName(strippedName,decorated));
    }

    public static boolean isServerNameDecorated(String serverName)
    {
        return(serverName.endsWith(DEFAULT_SERVER_SUFFIX));
    }

    public static boolean isDefaultKeyboardShortcuts()
    {
        // Kept in the workspace node; defaults to true.
        return(getBooleanPreference(DEFAULT_SHORTCUTS,WORKSPACE));
    }

    public static void setDefaultKeyboardShortcuts(boolean value)
    {
        setBooleanPreference(DEFAULT_SHORTCUTS, value,WORKSPACE);
    }

    public static boolean isStereoSwapped()
    {
        // Kept in the workspace node; defaults to false.
        return(getBooleanPreference(SWAPPED_STEREO,WORKSPACE));
    }

    public static void setStereoSwapped(boolean value)
    {
        setBooleanPreference(SWAPPED_STEREO, value,WORKSPACE);
    }

    public static double getDefaultEyeSeparation()
    {
        // A constant 0.25 that is not stored anywhere.
        return(0.25);
    }

    public static int getFragmentLibraryUpdateLevel()
    {
        return(getIntPreference(FRAGMENT_LIBRARY_UPDATE_LEVEL,WORKSPACE));
    }

    public static void setFragmentLibraryUpdateLevel(int level)
    {
        // Negative levels are ignored and leave the stored level unchanged; the default is 0.
        if (level >= 0) {
            setIntPreference(FRAGMENT_LIBRARY_UPDATE_LEVEL, level,WORKSPACE);
        }
    }

public static double getNMRPeakWidth()
{
    // Kept in the workspace node; defaults to 0.05.
    return(getDoublePreference(NMR_PEAK_WIDTH,WORKSPACE));
}

public static void setNMRPeakWidth(double peakWidth)
{
    setDoublePreference(NMR_PEAK_WIDTH, peakWidth,WORKSPACE);
}

    public static boolean isShowSpectraLegend()
    {
        // Kept in the workspace node; defaults to true.
        return(getBooleanPreference(SHOW_SPECTRA_LEGEND,WORKSPACE));
    }

    public static void setShowSpectraLegend(boolean value)
    {
        setBooleanPreference(SHOW_SPECTRA_LEGEND, value,WORKSPACE);
    }

    public static int getParallelizationLevel()
    {
        return(getIntPreference(PARALLELIZATION_LEVEL,WORKSPACE));
    }

    public static void setParallelizationLevel(int level)
    {
        // Levels below 1 are ignored; the default is 1.
        if (level > 0) { 
            setIntPreference(PARALLELIZATION_LEVEL, level,WORKSPACE);
            }  
    }

    public static int getFasterMotionTreshold()
    {
        // Kept in the workspace node; defaults to 5000.
        return(getIntPreference(FASTER_MOTION_TRESHOLD,WORKSPACE));
    }

    public static void setFasterMotionTreshold(int value)
    {
        setIntPreference(FASTER_MOTION_TRESHOLD, value,WORKSPACE);
    }

    public static Edition getEdition()
    {
        // Returns the edition chosen during class initialization.
        return(edition);
    }

    public static boolean isDevelopmentEnvironment()
    {
        // True only when the development.environment property is exactly "true".
        return(System.getProperty("development.environment","false").equals("true")); 
    }

    public static boolean isAllSpreadsheetCalculationsSerial()
    {
        // Kept in the workspace node; defaults to false.
        return(getBooleanPreference(ALL_SPREADSHEET_CALCULATIONS_SERIAL,WORKSPACE));
    }


    public static void setAllSpreadsheetCalculationsSerial(boolean value)
    {
        setBooleanPreference(ALL_SPREADSHEET_CALCULATIONS_SERIAL,value,WORKSPACE);
    }

    public static String getRecentQECalcType()
    {
        // The recent calculation type and the trajectories palette both read as null until set.
        return(getPreference(RECENT_QE_CALC_TYPE,WORKSPACE));
    }

    public static void setRecentQECalcType(String recentQECalcType)
    {
        setPreference(RECENT_QE_CALC_TYPE,recentQECalcType,WORKSPACE);
    }

    public static String getTrajectoriesColorPalette()
    {
        return getPreference(TRAJECTORIES_COLOR_PALETTE,WORKSPACE);
    }

   public static void setTrajectoriesColorPalette(String colorPaletteString)
    {
        setPreference(TRAJECTORIES_COLOR_PALETTE,colorPaletteString,WORKSPACE);
    }

   public static int getQSARFixedSeed()
   {
       // Kept in the workspace node; defaults to 42.
       return(getIntPreference(QSAR_FIXED_SEED,WORKSPACE));
   }

   public static void setQSARFixedSeed(int fixedSeed)
   {
       setIntPreference(QSAR_FIXED_SEED, fixedSeed, WORKSPACE);
   }

   public static String getPythonHome()
   {
       // Reads as null until a path is stored.
       return(getPreference(PYTHONHOME, WORKSPACE));
   }

   public static void setPythonHome(String pythonHome)
   {
       setPreference(PYTHONHOME, pythonHome, WORKSPACE);
   }

   public static boolean isUseWSLQuantumESPRESSO()
   {
       // Kept in the workspace node; defaults to false, as do the ambient-occlusion and bold-font
       // flags below.
       return(getBooleanPreference(USE_WSL_QE,WORKSPACE));       
   }

   public static void setUseWSLQuantumESPRESSO(boolean value)
   {
       setBooleanPreference(USE_WSL_QE,value, WORKSPACE);
   }

   public static boolean isExperimentalAmbientOcclusionAvailable()
   {
       return(getBooleanPreference(EXP_AMB_OCCL_AVAILABLE, WORKSPACE));
   }

   public static void setExperimentalAmbientOcclusionAvailable(boolean value)
   {
       setBooleanPreference(EXP_AMB_OCCL_AVAILABLE, value, WORKSPACE);
   }

   public static boolean isUseBoldFont()
   {
       return(getBooleanPreference(USE_BOLD_FONT,WORKSPACE));
   }

   public static void setUseBoldFont(boolean value)
   {
       setBooleanPreference(USE_BOLD_FONT, value, WORKSPACE);
   }

   public static String getQuantumESPRESSOHeaderScriptPath()
   {
       // The three header-script paths read as null until set, and storing null brings that state
       // back.
       return(getPreference(QUANTUM_ESPRESSO_HEADER_SCRIPT_PATH,WORKSPACE));
   }

   public static void setQuantumESPRESSOHeaderScriptPath(String quantumESPRESSOHeaderScriptPath)
   {
       setPreference(QUANTUM_ESPRESSO_HEADER_SCRIPT_PATH, quantumESPRESSOHeaderScriptPath, WORKSPACE);
   }

   public static String getLAMMPSHeaderScriptPath()
   {
       return(getPreference(LAMMPS_HEADER_SCRIPT_PATH,WORKSPACE));
   }

   public static void setLAMMPSHeaderScriptPath(String lammpsHeaderScriptPath)
   {
       setPreference(LAMMPS_HEADER_SCRIPT_PATH, lammpsHeaderScriptPath, WORKSPACE);        
   }

   public static String getGAMESSHeaderScriptPath()
   {
       return(getPreference(GAMESS_HEADER_SCRIPT_PATH,WORKSPACE));
   }

   public static void setGAMESSHeaderScriptPath(String gamessHeaderScriptPath)
   {
       setPreference(GAMESS_HEADER_SCRIPT_PATH, gamessHeaderScriptPath, WORKSPACE);
   }

   public static String getExternalEditorPath()
   {
       // Reads as null until a path is stored.
       return(getPreference(EXT_EDITOR_PATH,WORKSPACE));
   }

   public static void setExternalEditorPath(String extEditorPath)
   {
       setPreference(EXT_EDITOR_PATH, extEditorPath,WORKSPACE);
   }

   public static String getDeePMDDockerImageName()
   {
       // These four DeePMD settings read as null until set. A null argument to their setters
       // stores NULL_VALUE, which reads as null again.
       return(getPreference(DEEPMD_DOCKER_IMAGE,WORKSPACE));
   }

   public static void setDeePMDDockerImageName(String deepmdDockerImageName)
   {
       setPreference(DEEPMD_DOCKER_IMAGE, deepmdDockerImageName,WORKSPACE);        
   }

   public static String getDeePMDCondaEval()
   {
       return(getPreference(DEEPMD_CONDA_EVAL,WORKSPACE));
   }

   public static void setDeePMDCondaEval(String deepmdCondaEval)
   {
       setPreference(DEEPMD_CONDA_EVAL, deepmdCondaEval,WORKSPACE);        
   }

   public static String getDeePMDCondaEnvironment()
   {
       return(getPreference(DEEPMD_CONDA_ENV,WORKSPACE));
   }

   public static void setDeePMDCondaEnvironment(String deepmdCondaEnv)
   {
       setPreference(DEEPMD_CONDA_ENV, deepmdCondaEnv,WORKSPACE);        
   }

   
   public static void setDeePMDPythonPath(String deepmdPythonPath) {
	   setPreference(DEEPMD_PYTHON_PATH, deepmdPythonPath,WORKSPACE);
   }
   public static String getDeePMDPythonPath() {
	   return(getPreference(DEEPMD_PYTHON_PATH,WORKSPACE));   
   }

    public static boolean isTestingMode() {
        // Set once from testing.mode at class initialization; no setter changes it.
        return testingMode;
    }

    /**
     * Returns the first file that exists, trying every name in one directory before moving to the
     * next, so directory order outranks name order. Null or empty directory entries are skipped,
     * and null means nothing matched.
     */
    private static File findExisting(String[] dirs, String[] exenames)
    {
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == null || dirs[i].length() == 0) continue;
            for (int j = 0; j < exenames.length; j++) {
                File file = new File(dirs[i],exenames[j]);
                if (file.exists()) return(file);
            }
        }
        return(null);
    }
}
