/*
 * Adapts either a single file type or a whole family of types into a Swing file-chooser filter.
 * Which constructor is used decides which of the two fields is set. Every method then branches on
 * whether singleMember is non-null and otherwise falls back to the family. Directories always pass
 * accept, so the chooser can still be used to navigate.
 */
package com.welvitix.dialog;

import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A {@link CACheFileFilter} handles either a {@link CACheFileType} or a {@link CACheFileTypeFamily}.
 */
public class CACheFileFilter extends FileFilter {

    private CACheFileTypeFamily family;
    private CACheFileType singleMember;


    public CACheFileFilter(CACheFileTypeFamily family) {
        this.family = family;

    }

    public CACheFileFilter(CACheFileType singleMember) {
        this.singleMember = singleMember;

    }

    @Override
    public boolean accept(File f) {
        String lowerName = f.getName().toLowerCase();
        // Names are lowercased first, so "Mol.XYZ" is tested as "mol.xyz". A single type whose
        // suffix is ".*" accepts every file. A family judges the lowercased name itself.
        return f.isDirectory() || (singleMember != null ?
                lowerName.endsWith(singleMember.getDotSuffix()) || singleMember.getDotSuffix().equals(".*")
                : family.isMember(lowerName));
    }

    public String getSuffix() {
        if (singleMember != null) {
            return singleMember.getDotSuffix();
        } else {
            // For a family, the suffix comes from its default member, and getDefaultType below
            // uses that same member.
            return family.getDefaultMember().getDotSuffix();
        }
    }

    @Override
    public String getDescription() {
        if (singleMember != null) {
            return singleMember.getFileDialogDescription();
        } else {
            return family.getFileDialogDescription();
        }
    }

    public CACheFileType getDefaultType() {
        return singleMember != null ? singleMember : family.getDefaultMember();

    }

    /**
     * Returns true if this {@link CACheFileFilter} accepts the {@link CACheFileType}.
     */
    public boolean accepts(CACheFileType type) {
        if (singleMember != null) {
            return (singleMember == type);
        } else {
            return family.isMember(type);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CACheFileFilter)) {
            return false;
        }
        final CACheFileFilter otherFilter = (CACheFileFilter) o;
        if (singleMember != null) {
            // Both branches compare by identity: equal means wrapping the very same type object
            // or, for a family-based filter, the very same family object.
            return singleMember == otherFilter.singleMember;

        } else {
            return family == otherFilter.family;
        }

    }

    @Override
    public String toString() {
        return getDescription();
    }

}
