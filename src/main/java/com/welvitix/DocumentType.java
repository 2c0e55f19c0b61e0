/*
 * Enum constants listing the document kinds, from MOLECULE to DEEPMD.
 */
package com.welvitix;

public enum DocumentType {
    MOLECULE, CELL, SPREADSHEET, MD_MAP, MAP, MD_ANALYSIS, CI_MODEL, DEEPMD;
}
