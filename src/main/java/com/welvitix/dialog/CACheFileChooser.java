/*
 * Wraps one reused Swing JFileChooser to run open, import, save, export and project dialogs, each
 * set up for a use case before it is shown. Every show method first calls a build helper that adds
 * filters and the approve text, then narrows or replaces the choosable filters, shows the dialog
 * against the stored parent, and on approval stores the current directory (and for some opens the
 * filter) in preferences. The wrapper listens to its own chooser, so a filter change rewrites the
 * pending file name's suffix and refreshes the optional spreadsheet radio buttons, while selection
 * changes are mirrored in m_selectedFile. After a dialog closes, callers read the outcome through
 * getSelectedFile(s), getSelectedType and getSpecialRequest.
 */
package com.welvitix.dialog;

import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CACheFileChooser implements PropertyChangeListener {
	private static final Logger m_log = LogManager.getLogger(CACheFileChooser.class);
	
	/**
	 * Picks the filter set. showSaveDialog(UseCase) handles the save and export values, and
	 * showOpenDialog(UseCase) handles IMPORT_SDF, OPEN_PYTHON_SCRIPT and SELECT_PKL_MODEL; any
	 * other value reaching either method is logged and falls back to the full filter set.
	 */
	public enum UseCase {SAVE_AS, SAVE_MAP, SAVE_SPA, SAVE_CSS,
		 SAVE_ADMET, SAVE_CSV_MAP, SAVE_SDF, EXPORT_CSV,
		 SAVE_MULTIPLE, EXPORT_HTML, SAVE_SCRIPT, EXPORT,
		 IMPORT_SDF, OPEN_PYTHON_SCRIPT, SELECT_PKL_MODEL};
	
	/**
	 * Last file known to the wrapper, set by setFile or by selection events; it is the base name
	 * that propertyChange re-suffixes, and a selection that turns null does not clear it.
	 */
	private File m_selectedFile = null;
	
	/**
	 * A single chooser serves every call, so settings left by an earlier dialog persist unless a
	 * later build or reset overwrites them; every method dereferences it, so none may be called
	 * after dispose.
	 */
	private CachedIconFileChooser m_fileChooser;
	
	/**
	 * Set if the spreadsheet creation options are offered in the open dialog
	 */
	private boolean isSpreadsheetOptionAvailable = false;

	/**
	 * Built only by showOpenDialog(CACheFileFilter, boolean) when the spreadsheet option was
	 * enabled at construction, and null otherwise, which updateCreateSpreadsheetCheckbox and
	 * getSpecialRequest check for.
	 */
	private JRadioButton m_createNoneButton;
	private JRadioButton m_createSpreadsheetButton;
	private JRadioButton m_createChemInformaticsButton;
	private Component m_parent;
	
	public static enum SpecialRequest {NONE, CREATE_SPREADSHEET, CREATE_CHEMINFORMATICS_SPREADSHEET}
	
	/**
	 * Builds a new list with fresh filter instances on each call, eleven entries in display order,
	 * so callers never share objects with this chooser's fields.
	 */
	public static List<CACheFileFilter> getWriteFileFilters(){
		ArrayList<CACheFileFilter> result = new ArrayList<CACheFileFilter>();
		
		result.add(new CACheFileFilter(CACheFileType.CSF));	
		result.add(new CACheFileFilter(CACheFileTypeFamily.PDB));
		result.add(new CACheFileFilter(CACheFileType.MATEXP_INP));
		result.add(new CACheFileFilter(CACheFileTypeFamily.MOPAC_INPUT));
		result.add(new CACheFileFilter(CACheFileType.GAMESS));
		result.add(new CACheFileFilter(CACheFileType.TRIPOS));
		result.add(new CACheFileFilter(CACheFileType.BDL));
		result.add(new CACheFileFilter(CACheFileTypeFamily.MDL_MOL));
		result.add(new CACheFileFilter(CACheFileType.XYZ));
		result.add(new CACheFileFilter(CACheFileTypeFamily.CSV));
		result.add(new CACheFileFilter(CACheFileType.SPA));
		
		return result;
	}

	/**
	 * New list of the two filters offered when several samples are written at once.
	 */
	public static List<CACheFileFilter> getMultipleSampleWriteFileFilters(){
		ArrayList<CACheFileFilter> result = new ArrayList<CACheFileFilter>();
		
		result.add(new CACheFileFilter(CACheFileType.MDL_SDF));
		result.add(new CACheFileFilter(CACheFileType.TRIPOS));

		return result;
	}

	/**
	 * Filters are held as fields so the same instance that was added can later be preselected or
	 * passed to removeChoosableFileFilter, as SAVE_AS and EXPORT do with csvWriteFilter.
	 */
	private CACheFileFilter chemSSWriteFilter 	= new CACheFileFilter(CACheFileType.CSS);
	private CACheFileFilter csvWriteFilter 		= new CACheFileFilter(CACheFileTypeFamily.CSV);
	private CACheFileFilter cacheWriteFilter 	= new CACheFileFilter(CACheFileType.CSF);
	private CACheFileFilter cacheMapWriteFilter = new CACheFileFilter(CACheFileType.MAP);
	private CACheFileFilter jpgWriteFilter 		= new CACheFileFilter(CACheFileType.JPG);
	private CACheFileFilter pngWriteFilter 		= new CACheFileFilter(CACheFileType.PNG);
	private CACheFileFilter pdbWriteFilter 		= new CACheFileFilter(CACheFileTypeFamily.PDB);
	private CACheFileFilter inpWriteFilter 		= new CACheFileFilter(CACheFileType.MATEXP_INP);
	private CACheFileFilter mopacInputWriteFilter 		= new CACheFileFilter(CACheFileTypeFamily.MOPAC_INPUT);
	private CACheFileFilter gamessWriteFilter 	= new CACheFileFilter(CACheFileType.GAMESS);
	private CACheFileFilter triposWriteFilter 	= new CACheFileFilter(CACheFileType.TRIPOS);
	private CACheFileFilter bdlWriteFilter 		= new CACheFileFilter(CACheFileType.BDL);
	private CACheFileFilter stlWriteFilter 		= new CACheFileFilter(CACheFileType.STL);
	private CACheFileFilter molWriteFilter 		= new CACheFileFilter(CACheFileType.MDL_MOL);
	private CACheFileFilter sdfWriteFilter 		= new CACheFileFilter(CACheFileType.MDL_SDF);
	private CACheFileFilter xyzWriteFilter 		= new CACheFileFilter(CACheFileType.XYZ);
	private CACheFileFilter spaWriteFilter 		= new CACheFileFilter(CACheFileType.SPA);
	private CACheFileFilter htmlWriteFilter 	= new CACheFileFilter(CACheFileTypeFamily.HTML);

	private FileFilter sscFilter 			= new CACheFileFilter(CACheFileType.SSC);
	
	/**
	 * Accepts folders always, *.xml only with project files included and *.spa only with archives
	 * included, matching suffixes after lowercasing; for example "Demo.SPA" passes only when
	 * includingArchived is true.
	 */
	private class ProjectFilter extends FileFilter
	{
		private boolean includingArchived;
		private boolean includingProjectFiles;
		
		private ProjectFilter(boolean includingArchived,boolean includingProjectFiles)
		{
			this.includingArchived = includingArchived;
			this.includingProjectFiles = includingProjectFiles;
		}
		
		public boolean accept(File f)
		{
			String lowerName = f.getName().toLowerCase();
			if ( 	(lowerName.endsWith(".xml") && includingProjectFiles) || 
					(lowerName.endsWith(".spa") && includingArchived) ||
					f.isDirectory() )
				return true;
			return false;
		}
		
		/**
		 * With both flags true this gives "Project files (*.xml), archived projects (*.spa) and
		 * folders"; with neither it gives "Project folders".
		 */
		public String getDescription()
		{
			if (includingProjectFiles)
				return "Project files (*.xml)"+ (includingArchived ? ", archived projects (*.spa)" : "") + " and folders";
			return "Project folders" + (includingArchived ? " and archived projects (*.spa)" : "");
		}
	}
	
	/**
	 * Shows folders only, so the new project dialog names or picks a directory.
	 */
	private FileFilter newProjectFilter = new FileFilter(){
		@Override
		public boolean accept(File f) {
			return f.isDirectory();
		}
		@Override
		public String getDescription() {
			return "Folders only";
		}};
	
	
	public CACheFileChooser(Component parent){
		this(parent, false, false);
	}
	
	/**
	 * Registering as listener here, before any dialog, lets propertyChange track every filter and
	 * selection change for the object's life.
	 */
	public CACheFileChooser(Component parent, boolean export, boolean spreadSheetOptionAvailable){
		m_parent=parent;
		this.isSpreadsheetOptionAvailable = spreadSheetOptionAvailable;

		m_fileChooser = new CachedIconFileChooser();
		m_fileChooser.addPropertyChangeListener(this);
	}
	
	/**
	 * Offers every read filter with the WELVITIX one preselected, in files-only multi-select mode,
	 * and uses the same resource text for title and approve button.
	 */
	private void buildOpenDialogFileChooser(boolean isImport) {
		m_fileChooser.setMultiSelectionEnabled(true);
		
		for (ReadFileFilters readFilter : ReadFileFilters.values())
			m_fileChooser.addChoosableFileFilter(readFilter.getFilter());
		m_fileChooser.setFileFilter(ReadFileFilters.WELVITIX.getFilter());
		
		m_fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		String actionText = isImport ? ResourceManager.getResource("BUTTON_IMPORT"):ResourceManager.getResource("BUTTON_OPEN");
		m_fileChooser.setApproveButtonText(actionText);
		m_fileChooser.setDialogTitle(actionText);
	}
	
	/**
	 * Adds the write filters in their display order, the map and SDF filters only for multiSample,
	 * and preselects CSF; the CIF filter is a new instance on each call, and the title is left as
	 * is.
	 */
	private void buildSaveDialogFileChooser(boolean multiSample, boolean export) {
		m_fileChooser.setMultiSelectionEnabled(false);

		m_fileChooser.addChoosableFileFilter(cacheWriteFilter);
		if (multiSample)
			m_fileChooser.addChoosableFileFilter(cacheMapWriteFilter);
		m_fileChooser.addChoosableFileFilter(pdbWriteFilter);
		m_fileChooser.addChoosableFileFilter(triposWriteFilter);
		m_fileChooser.addChoosableFileFilter(molWriteFilter);
		if (multiSample)
			m_fileChooser.addChoosableFileFilter(sdfWriteFilter);
		m_fileChooser.addChoosableFileFilter(gamessWriteFilter);
		m_fileChooser.addChoosableFileFilter(mopacInputWriteFilter);
		m_fileChooser.addChoosableFileFilter(xyzWriteFilter);
		m_fileChooser.addChoosableFileFilter(jpgWriteFilter);
		m_fileChooser.addChoosableFileFilter(pngWriteFilter);
		m_fileChooser.addChoosableFileFilter(csvWriteFilter);
		m_fileChooser.addChoosableFileFilter(inpWriteFilter);
		m_fileChooser.addChoosableFileFilter(bdlWriteFilter);
		m_fileChooser.addChoosableFileFilter(stlWriteFilter);
		m_fileChooser.addChoosableFileFilter(new CACheFileFilter(CACheFileType.CIF));
		m_fileChooser.setFileFilter(cacheWriteFilter);

		String actionText = export ? ResourceManager.getResource("BUTTON_EXPORT") : ResourceManager.getResource("BUTTON_SAVE");
		m_fileChooser.setApproveButtonText(actionText);
	}
	
	/**
	 * Adds just the given filter and preselects it, without touching filters already on the
	 * chooser.
	 */
	private void buildSpreadSheetSaveDialogFileChooser(CACheFileFilter filter) {
		m_fileChooser.setMultiSelectionEnabled(false);

		m_fileChooser.addChoosableFileFilter(filter);
		m_fileChooser.setFileFilter(filter);
		
		m_fileChooser.setApproveButtonText(ResourceManager.getResource("BUTTON_SAVE"));
	}

	public void setTitle(String title){
		m_fileChooser.setDialogTitle(title);
	}
	
	public int showOpenDialog(){
		return showOpenDialog(false);
	}
	
	/**
	 * Reopens with the filter chosen last time, using the signature stored on the last approved
	 * open.
	 */
	public int showOpenDialog(boolean isImport) {
		String filterSignature = WELVITIXPreferences.getLastFileTypeRead();
		CACheFileFilter preselectedFilter = ReadFileFilters.getReadFilter(filterSignature);
		// The filter falls back to the WELVITIX filter when the stored signature matches no read
		// filter, for example when nothing has been stored yet.
		if (preselectedFilter == null)
			preselectedFilter = ReadFileFilters.WELVITIX.getFilter();

		return showOpenDialog(preselectedFilter, isImport);
	}

	/**
	 * After the build step, resetChoosableFileFilters and removal of the accept-all filter leave
	 * the single use-case filter as the only choice.
	 */
	public int showOpenDialog(UseCase useCase) {
		switch (useCase) {
		case IMPORT_SDF:
		case OPEN_PYTHON_SCRIPT:
		case SELECT_PKL_MODEL:
			// IMPORT_SDF reuses the SDF write filter; the other two cases replace it below.
			CACheFileFilter filter = sdfWriteFilter;
			if(useCase == UseCase.OPEN_PYTHON_SCRIPT) {
				filter = new CACheFileFilter(CACheFileType.PYT);
			} else if(useCase == UseCase.SELECT_PKL_MODEL) {
				filter = new CACheFileFilter(CACheFileType.PKL);
			}
			
			buildOpenDialogFileChooser(false);
			// resetChoosableFileFilters drops all filters and puts back accept-all while it is
			// enabled, so it is removed explicitly next.
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
			m_fileChooser.addChoosableFileFilter(filter);
			m_fileChooser.setFileFilter(filter);
			// The stored path may no longer exist; the check leaves the chooser in its current
			// folder instead of a missing one.
			File currentDir = new File(WELVITIXPreferences.getCACheOpenFromPath());
			if(currentDir.exists() && currentDir.isDirectory()) {
				m_fileChooser.setCurrentDirectory(currentDir);
			}
			break;
		default:
			m_log.warn("Unknown use case for CACheFileChoser: " + useCase);
			buildOpenDialogFileChooser(false);
			break;
		}
		
		int result = m_fileChooser.showOpenDialog(m_parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(getCurrentDirectory());

			// Only SELECT_PKL_MODEL and the default case pass this test, so their filter's
			// toString becomes the signature that showOpenDialog(boolean) reads back.
			if(useCase != UseCase.IMPORT_SDF && useCase != UseCase.OPEN_PYTHON_SCRIPT) {
				if (m_fileChooser.getFileFilter() instanceof CACheFileFilter) {
					WELVITIXPreferences.setLastFileTypeRead(m_fileChooser.getFileFilter().toString());
				}
			}
		}
		return result;
	}

	/**
	 * The multipleSelection argument overrides the multi-select that the build step turned on.
	 */
	public int showOpenDialog(CACheFileType singleType, boolean multipleSelection) {
		buildOpenDialogFileChooser(false);
		
		m_fileChooser.setMultiSelectionEnabled(multipleSelection);
		m_fileChooser.resetChoosableFileFilters();
		
		m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
		CACheFileFilter filter = new CACheFileFilter(singleType);
		m_fileChooser.addChoosableFileFilter(filter);
		m_fileChooser.setFileFilter(filter);
		File currentDir = new File(WELVITIXPreferences.getCACheOpenFromPath());
		if(currentDir.exists() && currentDir.isDirectory()) {
			m_fileChooser.setCurrentDirectory(currentDir);
		}
		
		int result = m_fileChooser.showOpenDialog(m_parent);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(getCurrentDirectory());
		}

		return result;
	}

	/**
	 * Buttons and accessory panel are rebuilt on each call, so "Import individually" starts
	 * selected; the update call before showing matches their enabled state to the preselected
	 * filter.
	 */
	public int showOpenDialog(CACheFileFilter preselectedFilter, boolean isImport){
		buildOpenDialogFileChooser(isImport);
		m_fileChooser.setFileFilter(preselectedFilter);
		
		if (isSpreadsheetOptionAvailable){
			m_createNoneButton = new JRadioButton("Import individually",true);
			m_createSpreadsheetButton = new JRadioButton("Create Spreadsheet",false);
			m_createChemInformaticsButton = new JRadioButton("Create ChemInformatics Spreadsheet",false);
			
			ButtonGroup spreadsheetGroup = new ButtonGroup();
			spreadsheetGroup.add(m_createNoneButton);
			spreadsheetGroup.add(m_createSpreadsheetButton);
			spreadsheetGroup.add(m_createChemInformaticsButton);
			JPanel spreadsheetPanel = new JPanel();

			BoxLayout optionLayout = new BoxLayout(spreadsheetPanel, BoxLayout.Y_AXIS);
			spreadsheetPanel.setLayout(optionLayout);

			spreadsheetPanel.add(m_createNoneButton);
			spreadsheetPanel.add(m_createSpreadsheetButton);
			spreadsheetPanel.add(m_createChemInformaticsButton);
			
			spreadsheetPanel.add(Box.createVerticalGlue());
			m_fileChooser.setAccessory(spreadsheetPanel);
		}
		
		updateCreateSpreadsheetCheckbox();
		
		int result = m_fileChooser.showOpenDialog(m_parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(getCurrentDirectory());
			if (m_fileChooser.getFileFilter() instanceof CACheFileFilter)
				WELVITIXPreferences.setLastFileTypeRead(m_fileChooser.getFileFilter().toString());
		}
		return result;
	}
	
	/**
	 * Lists project files and folders from the default projects path, with no accept-all filter;
	 * unlike the file opens it stores no preferences.
	 */
	public int showOpenProjectDialog(boolean includingArchived,boolean includingProjectFiles){
		buildOpenDialogFileChooser(false);
		
		m_fileChooser.setCurrentDirectory(new File(WELVITIXPreferences.getDefaultProjectsPath()));
		m_fileChooser.resetChoosableFileFilters();
		
		m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
		m_fileChooser.setFileFilter(new ProjectFilter(includingArchived,includingProjectFiles));
		m_fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return m_fileChooser.showOpenDialog(m_parent);
	}

	/**
	 * The build step's save filters are immediately reset away; only folders are offered, under a
	 * Create button.
	 */
	public int showNewProjectDialog(){
		buildSaveDialogFileChooser(false, false);
		
		m_fileChooser.setCurrentDirectory(new File(WELVITIXPreferences.getDefaultProjectsPath()));
		m_fileChooser.resetChoosableFileFilters();
		
		m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
		m_fileChooser.setFileFilter(newProjectFilter);
		// showSaveDialog would clear the approve text when it switches the dialog type
		m_fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		m_fileChooser.setApproveButtonText(ResourceManager.getResource("BUTTON_CREATE"));
		
		return m_fileChooser.showSaveDialog(m_parent);
	}
	
	public int showSaveDialog(UseCase filterSet){
		switch (filterSet) {
		case SAVE_AS:
			buildSaveDialogFileChooser(false, false);
			// Offers the save filters without accept-all and without CSV, defaulting to CSF.
			m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
			m_fileChooser.removeChoosableFileFilter(csvWriteFilter);
			m_fileChooser.setFileFilter(cacheWriteFilter);
			break;
		case SAVE_MAP:
			// Full multi-sample set with the map type preselected.
			buildSaveDialogFileChooser(true, false);
			m_fileChooser.setFileFilter(cacheMapWriteFilter);
			break;
		case SAVE_SPA:
			buildSaveDialogFileChooser(false, false);
			// After the reset only accept-all and SPA remain, SPA preselected.
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.addChoosableFileFilter(spaWriteFilter);
			m_fileChooser.setFileFilter(spaWriteFilter);
			break;
		case SAVE_CSS:
			buildSpreadSheetSaveDialogFileChooser(chemSSWriteFilter);
			break;
		case SAVE_ADMET:
			buildSpreadSheetSaveDialogFileChooser(new CACheFileFilter(CACheFileType.ADM));
			break;
		case SAVE_CSV_MAP:
		case EXPORT_CSV:
			buildSaveDialogFileChooser(true, false);
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.addChoosableFileFilter(csvWriteFilter);
			m_fileChooser.setFileFilter(csvWriteFilter);
			break;
		case SAVE_SDF:
			buildSaveDialogFileChooser(true, false);
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.addChoosableFileFilter(sdfWriteFilter);
			m_fileChooser.setFileFilter(sdfWriteFilter);
			break;
		case SAVE_MULTIPLE:
			// Offers only SDF and TRIPOS; no filter is preselected here.
			buildSaveDialogFileChooser(true, false);
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
			for(CACheFileFilter filter : getMultipleSampleWriteFileFilters()){
				m_fileChooser.addChoosableFileFilter(filter);
			}
			break;
		case EXPORT_HTML:
			buildSaveDialogFileChooser(false, true);
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.addChoosableFileFilter(htmlWriteFilter);
			m_fileChooser.setFileFilter(htmlWriteFilter);
			break;
		case SAVE_SCRIPT:
			buildSaveDialogFileChooser(true, false);
			m_fileChooser.resetChoosableFileFilters();
			m_fileChooser.addChoosableFileFilter(sscFilter);
			m_fileChooser.setFileFilter(sscFilter);
			break;
		case EXPORT:
			buildSaveDialogFileChooser(false, true);
			// This turns accept-all off for the chooser itself, so later resets on this object no
			// longer put it back.
			m_fileChooser.setAcceptAllFileFilterUsed(false);
			m_fileChooser.removeChoosableFileFilter(csvWriteFilter);
			m_fileChooser.setFileFilter(cacheWriteFilter);
			break;
		default:
			m_log.warn("Unknown use case for CACheFileChoser: " + filterSet);
			buildSaveDialogFileChooser(false, false);
			break;
		}
		
		// Shared tail for every case, so each approved save also records its folder.
		return showPreloadedSaveDialog();
	}
	
	public int showSaveDialog(){
		// Rebuilds the multi-sample save set but keeps the filter currently chosen, such as the
		// one picked in the last dialog.
		return showSaveDialog(m_fileChooser.getFileFilter());
	}
	
	/**
	 * Goes through showSaveDialog rather than showDialog, so Swing's own save dialog type and
	 * approve text apply.
	 */
	public int showSpreadSheetSaveDialog(){
		buildSpreadSheetSaveDialogFileChooser(chemSSWriteFilter);
		
		int result = m_fileChooser.showSaveDialog(m_parent);

		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(getCurrentDirectory());
		}

		return result;
	}
	/**
	 * A null filter leaves CSF preselected by the build step.
	 */
	private int showSaveDialog(FileFilter filter){
		
		buildSaveDialogFileChooser(true, false);
		if (filter!=null)
			m_fileChooser.setFileFilter(filter);
		
		return showPreloadedSaveDialog();
	}
	
	private int showPreloadedSaveDialog(){
		// showDialog with the chooser's own approve text keeps the Save or Export label the build
		// step set, which showSaveDialog would replace.
		int result = m_fileChooser.showDialog(m_parent, m_fileChooser.getApproveButtonText());
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(getCurrentDirectory());
		}

		return result;
	}
	
	
	/**
	 * Stored in m_selectedFile too, so a later filter switch re-suffixes this name.
	 */
	public void setFile(String file){
		m_selectedFile = new File(file);
		m_fileChooser.setSelectedFile(m_selectedFile);
	}
	
	/**
	 * True means single selection, hence the negation.
	 */
	public void setSingleSelection(boolean flag)
	{
		m_fileChooser.setMultiSelectionEnabled(!flag);
	}
	
	public File[] getSelectedFiles()
	{
		return m_fileChooser.getSelectedFiles();
	}

	public void setCurrentDirectory(String directory){
		m_fileChooser.setCurrentDirectory(new File(directory));
	}
	
	
	public String getCurrentDirectory(){
		return m_fileChooser.getCurrentDirectory().getPath();
	}
	public void addChoosableFileFilter(FileFilter filter){
		m_fileChooser.addChoosableFileFilter(filter);
	}

	public void clearChoosableFileFilters(){
		m_fileChooser.resetChoosableFileFilters();
	}

	public File getSelectedFile(){
		return m_fileChooser.getSelectedFile();
	}

	/**
	 * Null when the current filter is accept-all or one of the two project filters.
	 */
	public CACheFileType getSelectedType() {
		FileFilter selectedfilter = m_fileChooser.getFileFilter();
		if ( selectedfilter instanceof CACheFileFilter){
			return ((CACheFileFilter)selectedfilter).getDefaultType();
		}
		return null;
	}

	/**
	 * Hides the chooser and drops it; the object is unusable afterwards.
	 */
	public void dispose() {
		m_fileChooser.setVisible(false);
		m_fileChooser=null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(prop)) {
		    //If a file is currently selected in the dialog, change its
		    //extension based on the new filter.
			Object obj = e.getNewValue();
			
			if ( obj instanceof CACheFileFilter) {

				CACheFileFilter filter = (CACheFileFilter)obj;
				// Example: with m_selectedFile "/data/mol.csf" and a suffix ".xyz", the chooser
				// gets "/data/mol.xyz"; a name without a dot keeps its whole text and gets the
				// suffix appended.
				String suffix = filter.getSuffix();
				if ( m_selectedFile!= null){
					// Over-ride the previous selection:
					String newName = StringUtils.substringBeforeLast(m_selectedFile.getName(),".") + suffix;
					// This fires a selection event, so m_selectedFile follows the new name through
					// the branch below.
					m_fileChooser.setSelectedFile(new File(m_selectedFile.getParentFile(), newName));
				}
			}
			updateCreateSpreadsheetCheckbox();
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop) || JFileChooser.SELECTED_FILES_CHANGED_PROPERTY.equals(prop)
				&& !Arrays.equals((Object[]) e.getOldValue(), (Object[]) e.getNewValue())) {
			// On Open the chooser sets the same files again from the name field: that is no
			// change, and keeps the spreadsheet choice.
			File file = m_fileChooser.getSelectedFile();
			// Because && binds before ||, every single-file change enters this branch and the
			// array comparison only screens multi-file events; a null selection keeps the previous
			// m_selectedFile.
			if ( file != null) 
				m_selectedFile = file;
			
			updateCreateSpreadsheetCheckbox();
		}
	}
	
	/**
	 * Decides if the create spreadsheet options should be enabled or disabled. It is based on
	 * whether the current file filter (or for All, the currently selected files) can be imported
	 * to a CSF. The CSV SMILES filter always enables the spreadsheet options.
	 * The "Import individually" option is always enabled and gets selected.
	 */
	private void updateCreateSpreadsheetCheckbox() {
		// Nothing to update when the spreadsheet buttons were never built.
		if (m_createSpreadsheetButton == null)
			return;
		
		boolean enabledAll = false;
		boolean enabledSpreadsheets = false;
		
		FileFilter filter = m_fileChooser.getFileFilter();
		// Under accept-all the options need at least one selected file and each file must match
		// some importable type, so one unmatched file among several disables them.
		if (filter == m_fileChooser.getAcceptAllFileFilter()) {
			File[] selectedFiles = m_fileChooser.getSelectedFiles();
			enabledAll = selectedFiles.length > 0;
			for (File selectedFile : selectedFiles) {
				String name = selectedFile.getName().toLowerCase();
				// A suffix shared by several types (".cif", ".inp") counts when any of them is listed
				boolean importable = false;
				for (CACheFileType fileType : CACheFileType.values())
					importable |= fileType.matches(name) && ReadFileFilters.canBeImportedToCSF(fileType);
				enabledAll &= importable;
			}
		} else if (filter instanceof CACheFileFilter) {
			CACheFileFilter cacheFilter = (CACheFileFilter) filter;
			// The CSV SMILES filter enables the spreadsheet options without asking
			// canBeImportedToCSF.
			if (cacheFilter.getDefaultType() == CACheFileType.CSV_SMILES) {
				enabledSpreadsheets = true;
			} else {
				enabledAll = ReadFileFilters.canBeImportedToCSF(cacheFilter);
			}
		}
		m_createSpreadsheetButton.setEnabled(enabledAll || enabledSpreadsheets);
		m_createChemInformaticsButton.setEnabled(enabledAll || enabledSpreadsheets);
		m_createNoneButton.setEnabled(true);
		// Every filter or real selection change selects "Import individually" again, so a
		// spreadsheet choice has to be made after the last file pick.
		m_createNoneButton.doClick();
	}

	/**
	 * NONE when the buttons were never built or "Import individually" is selected.
	 */
	public SpecialRequest getSpecialRequest(){
		SpecialRequest specialRequest = SpecialRequest.NONE;
		if(m_createSpreadsheetButton!=null && m_createSpreadsheetButton.isSelected())
			specialRequest = SpecialRequest.CREATE_SPREADSHEET;
		else if(m_createChemInformaticsButton!=null && m_createChemInformaticsButton.isSelected())
			specialRequest = SpecialRequest.CREATE_CHEMINFORMATICS_SPREADSHEET;
		
		return specialRequest;
	}
	
	/**
	 * Caches icons by file type derived from the name, so all files of one type show the icon
	 * looked up for the first; names with no type are looked up each time and never cached, and a
	 * null file yields null.
	 */
	private class CachedIconFileChooser extends JFileChooser
	{
		
		private static final long serialVersionUID = 7612120057224461466L;
		private Map<CACheFileType, Icon> cache;
		
		public CachedIconFileChooser()
		{
			
		}
		
		@Override
		public Icon getIcon(File f)
		{
			// Created lazily, so a call that arrives while the superclass constructor is still
			// running, before this class's fields are set up, still finds a map.
			if(cache == null) {
				cache = new HashMap<>();
			}		
			Icon icon = null;
			if(f != null && f.getName() != null)
			{
				CACheFileType type = CACheFileType.forName(f.getName());
				if(type!= null)icon = cache.get(type);
				if(icon == null)
				{
					icon = super.getIcon(f);
					if(type!= null)cache.put(type, icon);
				}
			}
			
			
			return icon;
		}
		
	}
	
}
