/*
 * Describes one file to import: the file itself, an optional source type, a target type and the
 * project items to create, and works out where the imported copy will land. getImported keeps the
 * original file name inside the given folder and changes its extension through
 * Util.changeExtension whenever a target type is set.
 */
package com.welvitix;

import java.io.File;

public class ImportFileSpec {

	public static enum ImportType {
		EXISTING_CSF,
		EXISTING_MAP,
		SDF,
		CONVERT_TO_SIM_MAP,
		EXISTING_SPREADSHEET,
		MD_SIM,
		MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF,
		IMPORT_WITH_CONVERSION_TO_CSF,
		CSV_SMILES_TO_CIS,
		CSV_SMILES_TO_CSS,
		CSV_SMILES_TO_CSF,
	}
	
	private File toBeImported;
	private CACheFileType sourceType;
	private CACheFileType targetType;
	
	private NewProjectItems newItems;
	
	/**
	 * The source type is left null, so getImported uses the one-type form of changeExtension.
	 */
	public ImportFileSpec(File toBeImported, CACheFileType targetType, NewProjectItems newItems) {
		this(toBeImported, null, targetType, newItems);
	}
	
	public ImportFileSpec(File toBeImported, CACheFileType sourceType, CACheFileType targetType, NewProjectItems newItems) {
		this.toBeImported = toBeImported;
		this.sourceType = sourceType;
		this.targetType = targetType;
		this.newItems = newItems;
	}
	
	public File getToBeImported() {
		return(toBeImported);
	}
	
	public CACheFileType getSourceFileType() {
		return(sourceType);
	}
	
	public CACheFileType getTargetFileType() {
		return(targetType);
	}
	
	public File getImported(File targetFolder) {
		File imported = new File(targetFolder, toBeImported.getName());
		
		// With both types set the two-type form is used; with no target type the name is kept as
		// it is, whatever the source type.
		if(sourceType != null && targetType != null)
			imported = Util.changeExtension(imported, sourceType, targetType);
		else if(sourceType == null && targetType != null)
			imported = Util.changeExtension(imported, targetType);
		
		return(imported);
	}
	
	public NewProjectItems getNewItems() {
		return(newItems);
	}
	
}
