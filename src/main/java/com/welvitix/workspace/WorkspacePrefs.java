package com.welvitix.workspace;

import java.util.prefs.Preferences;

public class WorkspacePrefs {
    private Preferences m_workspacePrefs;
    
    public WorkspacePrefs() {
        // Node is keyed by package, so every class in com.welvitix.workspace shares it.
        m_workspacePrefs = Preferences.userNodeForPackage(WorkspacePrefs.class);        
    }

    /**
     * @return the m_workspacePrefs
     */
    public Preferences getWorkspacePrefs() {
        return m_workspacePrefs;
    }
}
