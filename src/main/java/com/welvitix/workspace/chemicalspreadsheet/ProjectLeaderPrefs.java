/*
 * Builds and hands out the per-user java.util.prefs node for the chemicalspreadsheet package.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import java.util.prefs.Preferences;

public class ProjectLeaderPrefs {
	private Preferences m_projectLeaderPrefs;
    
    public ProjectLeaderPrefs() {
        // The node is keyed by package, so every class in
        // com.welvitix.workspace.chemicalspreadsheet shares it.
        m_projectLeaderPrefs = Preferences.userNodeForPackage(ProjectLeaderPrefs.class);        
    }

	/**
	 * @return the m_projectLeaderPrefs
	 */
	public Preferences getProjectLeaderPrefs() {
		return m_projectLeaderPrefs;
	}

}
