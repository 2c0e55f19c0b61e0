/*
 * Declares a settings class for protein MD that has no fields or methods.
 */
package com.welvitix.procsettings;

public class ProteinMDSettingsBean {
}
