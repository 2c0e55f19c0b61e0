/*
 * Groups file types into named families, each with a file dialog filter label built once in the
 * constructor. Membership can be tested by type or by file name suffix. A type may belong to
 * several families: MDL_SDF and MDL_SD are members of both MDL_MOL and SDF.
 */
package com.welvitix;

public enum CACheFileTypeFamily {
	WELVITIX_NATIVE ("WELVITIX",
			CACheFileType.CSF,
			CACheFileType.MAP,
			CACheFileType.SEQ,
			CACheFileType.TRJ,
			CACheFileType.IRC,
			CACheFileType.DRC),
	PDB ("Protein Databank",
			CACheFileType.PDB,
			CACheFileType.ENT),
	MOPAC_INPUT("MOPAC Input",
			CACheFileType.MOPAC,
			CACheFileType.MOPAC_DAT),

	MDL_MOL("MDL",
			CACheFileType.MDL_MOL,
			CACheFileType.MDL,
			CACheFileType.MDL_SDF,
			CACheFileType.MDL_SD),
	SDF("SDF",
			CACheFileType.MDL_SDF,
			CACheFileType.MDL_SD),
	CAMBRIDGESOFT("CambridgeSoft",
			CACheFileType.CDX,
			CACheFileType.CDXML),
	GAUSS_CHECKPOINT("Gaussian Checkpoint",
			CACheFileType.FCH,
			CACheFileType.FCHK),
	CSV("Comma separated values",
			CACheFileType.CSV,
			CACheFileType.TXT),
	HTML("HTML",
			CACheFileType.HTML,
			CACheFileType.HTM);

	private String description;
	private String fileDialogDescription;
	private CACheFileType[] members;

	/**
	 * Builds the label from the description, then " files (", then each member's dot suffix
	 * prefixed by "*" and joined by ", ", then ")"; with two members it reads "X files (*a, *b)".
	 */
	CACheFileTypeFamily(String description, CACheFileType ...members){
		this.description = description;
		this.members = members;
		fileDialogDescription = description + " files (";
		for (int i = 0; i < members.length; i++) {
			if (i > 0)
				fileDialogDescription += ", ";
			fileDialogDescription += "*" + members[i].getDotSuffix();
		}
		fileDialogDescription += ")";
	}

	public String getDescription() {
		return description;
	}

	public String getFileDialogDescription() {
		return fileDialogDescription;
	}

	/**
	 * The first listed member; every constant lists at least two members, so index 0 always
	 * exists.
	 */
	public CACheFileType getDefaultMember(){
		return members[0];
	}

	public boolean isMember(CACheFileType other){
		for(CACheFileType member: members){
			if(member == other){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does no case folding itself, so the caller must pass an already lower-cased name; a match is
	 * any member suffix the name ends with.
	 */
	public boolean isMember(String lowerCaseFileName){
		for(CACheFileType member: members){
			if(lowerCaseFileName.endsWith( member.getDotSuffix()) ) {
				return true;
			}
		}
		return false;
	}
}
