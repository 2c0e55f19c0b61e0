package com.welvitix.procsettings;

/**
 * A SettingsChoice is a collection of settings items, one of which can be 
 * selected at a time.
 */
public class SettingsChoice {
	
	private SettingsItem[] options;     // the options that comprise this 'choice'.
	private String settingsKey;			// the tagg associated with the group of options. 
  private int defaultIndex; // index value of the entry which should be selected by default.
	private int selectedIndex; // index value of the entry currently selected.
	
	
	/**
	 * Constructor.
	 * @param settingsKey the key associated with this group of options.
	 * @param defaultIndex index of the item which should be selected by default.
	 * @param options array of items that comprise this 'choice'.
	 */
	public SettingsChoice(String settingsKey, int defaultIndex, SettingsItem[] options) {
		// The array is stored as given, so later changes to it by the caller show through.
		// defaultIndex is not checked; an index outside options fails only in getSelectedCode().
		this.options=options;
		this.defaultIndex=defaultIndex;
		selectedIndex=defaultIndex;
		this.settingsKey=settingsKey;
	}

	public SettingsItem[] getOptions() {
		return options;
	}
	
	/**
	 * selects the item whose code matches the provided string. If none 
	 * of the items match the provided string, the default item is selected.
	 * <p>
	 * The comparison is NOT performed on the label of each settingsItem,
	 * but instead an equals() is performed on the code of the settings item.
	 * 
	 * @param code the code to be matched against.
	 */
	public void selectByCode(String code) {
		// The first match wins if codes repeat. A null code throws NullPointerException.
		for (int i=0; i<options.length; ++i) {
			if (code.equals(options[i].getCode())) {
				selectedIndex=i;
				return;
			}
		}
		
		selectedIndex=defaultIndex;
	}
	
	/**
	 * sets the option to be selected, to be the one that is
	 * identical to the specified one
	 * @param item the item to be selected
	 */
	public void selectByItem(SettingsItem item) {
	  // Matches by identity, not equals(). An item not in options leaves the selection unchanged,
	  // unlike selectByCode().
	  for (int i=0; i < options.length; i++) {
	    if(options[i] == item) {
	      selectedIndex = i;
	      break;
	    }
	  }
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public String getSelectedCode() {
		return options[selectedIndex].getCode();
	}
	
	public String getSettingsKey() {
	  return settingsKey;
	}
}
