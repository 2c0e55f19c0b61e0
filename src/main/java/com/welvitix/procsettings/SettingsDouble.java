package com.welvitix.procsettings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A SettingsDouble contains a double field, and its associated settings key
 * that will be written to the output file.
 * 
 * @see SettingsInteger
 */
public class SettingsDouble {
	
  private String settingsKey;
  private double value;
  private NumberFormat formatter;
  
  public SettingsDouble(String settingsKey, double defaultValue, int precision) {
    this.settingsKey = settingsKey;
    value = defaultValue;
    
    // Locale.US fixes '.' as the decimal separator whatever the default locale. Grouping is off,
    // so 1234.5 stays "1234.5". With precision 2, 3.14159 formats as "3.14" and 2.0 as "2".
    formatter = NumberFormat.getInstance(Locale.US);
    formatter.setMinimumFractionDigits(0);
    formatter.setMaximumFractionDigits(precision);
    formatter.setGroupingUsed(false);
  }
  
  public String getSettingsKey() {
    return settingsKey;
  }

  public void setValue(String value) throws ParseException {
    // Parses the leading number and ignores trailing text; throws ParseException only if there is
    // none. The stored value is not rounded; only getValue() rounds.
    this.value = formatter.parse(value).doubleValue();
  }
  
  public String getValue() {
    return formatter.format(value);
  }
}
