package com.welvitix.procsettings;

/**
 * A SettingsItem is an entry in a checkbox, radio button, or some other selection
 * mechanism in a SettingsPanel.
 * <p>
 * The entry particular entry is associated with a final settings label/code. This
 * will allow a single settings label/code to be created by a group of radio buttons
 * or checkboxes, as well as associated with each possible selection.
 */
public class SettingsItem {

	/**
	 * code is what goes into the settings file and what SettingsChoice.selectByCode() matches;
	 * prettyName is only for display.
	 */
	private String code;
	private String prettyName;
	
	/**
	 * Constructor. 
	 * @param code String that will be used in the output settings file, if this
	 * 	option is selected.
	 * @param prettyName Pretty string associated with this option.
	 */
	public SettingsItem(String code, String prettyName) {
		this.code=code;
		this.prettyName=prettyName;
	}

	/**
	 * accessor. Pretty name is what is displayed to the user.
	 */
	public String toString() {
		// Returns the display name, not the code; the code must be read through getCode().
		return prettyName;
	}
	
	public String getCode() {
		return code;
	}
}
