package com.welvitix.procsettings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A SettingsInteger contains an integer field, and its associated settings key
 * that will be written to the output file.
 * 
 * @see SettingsDouble
 */
public class SettingsInteger {
  
  private String settingsKey;
  private int value;
  private NumberFormat formatter;
  
  public SettingsInteger(String settingsKey, int defaultValue) {
    this.settingsKey = settingsKey;
    value = defaultValue;

    // Same US, ungrouped format as SettingsDouble, but with no fraction digits.
    formatter = NumberFormat.getInstance(Locale.US);
    formatter.setMinimumFractionDigits(0);
    formatter.setMaximumFractionDigits(0);
    formatter.setGroupingUsed(false);
  }
  
  public String getSettingsKey() {
    return settingsKey;
  }
  
  public String getValue() {
    return formatter.format(value);
  }
  
  public void setValue(String value) throws ParseException {
    // Fractions are accepted and truncated: "2.7" stores 2. Trailing text after the number is
    // ignored.
    this.value = formatter.parse(value).intValue();
  }
}
