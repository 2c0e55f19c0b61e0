package com.welvitix.projectleader;

import java.util.prefs.Preferences;

/**
 * This contains a hook to get the preferences for this package.
 *
 */

public class ProjectLeaderPrefs {

	/*
	 * Preferences
	 */
	private Preferences m_projectLeaderPrefs;
	
	
	/*
	 * Constructor
	 */
	public ProjectLeaderPrefs() {
		// Every instance shares the per-user node for the com.welvitix.projectleader package, so
		// values written here are seen by all callers.
		m_projectLeaderPrefs = Preferences.userNodeForPackage(ProjectLeaderPrefs.class);
	}
	
	
	/*
	 * Getters
	 */
	public Preferences getProjectLeaderPrefs() { return m_projectLeaderPrefs; }
}
