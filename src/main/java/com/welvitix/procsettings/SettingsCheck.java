package com.welvitix.procsettings;

/**
 * This class contains the state of a checkbox, and the settings
 * key that will be associated with it in the output settings file.
 */
public class SettingsCheck {

	/**
	 * the state of the checkbox.
	 */
	private boolean checked;
	/**
	 * The settings key that will be associated with the checkbox.
	 */
	private String settingsKey;
	
	/**
	 * Constructor.
	 * @param settingsKey String associated with the checkbox
	 * @param checked initial state of the checkbox
	 */
	public SettingsCheck(String settingsKey, boolean checked) {
		this.settingsKey=settingsKey;
		this.checked=checked;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getSettingsKey() {
	  return settingsKey;
	}

	/**
	 * string representation of this object.
	 */
  public String toString() {
    // Written as "1"/"0" rather than true/false; fromString() accepts only these two forms.
    return checked ? "1" : "0";
  }
  
  /**
   * Sets up this object based on the provided string
   * representation, in the manner of the {@link #toString()}
   * method.
   * 
   * @param source the string representation of this object
   */
  public void fromString(String source) {
    // Surrounding whitespace is ignored. "true", "false" or any other text throws
    // IllegalArgumentException and leaves checked unchanged. A null source throws
    // NullPointerException.
    source = source.trim();
    
    if (source.equals("1")) {
      checked = true;
    } else if (source.equals("0")) {
      checked = false;
    } else {
      throw new IllegalArgumentException("Illegal value: " + source);
    }
  }
}
