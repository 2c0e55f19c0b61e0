package com.welvitix;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This provides a centralized source for resources in the application.
 * All resources should be accessed via these methods to enable internationalization support.</p>
 */
public class ResourceManager {

	// property files and resource bundles.  may be language specific.
	private static ResourceBundle m_wsResources;
	private static final String WORKSPACE_BUNDLE = "com.welvitix.resources.ApplicationResources";

	public static final int WORKSPACE = 0;

	private static Locale m_locale;
	private static boolean m_initialized = false;
	private static Logger m_log = LogManager.getLogger(ResourceManager.class);

	/**
	 *
	 *
	 * <p>Initializes the ResourceManager for the specified locale.
	 * </p>
	 * @param locale the locale to display resources for.
	 */
	public static void initialize(Locale locale) {
		// Only the first initialization takes effect. A later call with another locale is ignored,
		// so the first locale wins.
		if (m_initialized) {
			m_log.warn("This ResourceManager has already been initialized!!!");
			return;
		}
		m_locale = locale;
		m_wsResources = initResource(WORKSPACE_BUNDLE);
		m_initialized = true;
	}

	/**
	 *
	 *
	 * <p>Returns a named resource bundle for the current locale.
	 * </p>
	 * @param bundle name of the resource bundle.
	 * @return the resource bundle.
	 */
	private static ResourceBundle initResource(String bundle) {
		// If loading fails the bundle stays null. The getters then log an error and fall back to
		// the key text.
		ResourceBundle resources = null;
		try {
			resources = ResourceBundle.getBundle(bundle, m_locale);
		} catch (Exception e) {
			m_log.error("Could not resolve PropertyBundle for name " + bundle + " and locale " + m_locale.toString());
		}
		return resources;
	}


	/**
	 *
	 *
	 * <p>Returns a display mnemonic given a label key for the mnemonic.
	 * </p>
	 * @param labelKey  the key to find label value.
	 * @return  the mnemonic character.
	 */
	public static Character getMnemonicChar(String labelKey) {
		// Every getter loads the bundle lazily with the default locale on first use.
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return extractMnemonic(m_wsResources, labelKey);
	}


	/**
	 *
	 *
	 * <p>Returns a display mnemonic given a module and label key for the mnemonic.
	 * </p>
	 * @param module  the module as ResourceManager.<i>?module?</i>;
	 * @param labelKey  the key to find label value.
	 * @return  the mnemonic character.
	 */
	public static Character getMnemonicChar(int module, String labelKey) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return extractMnemonic(m_wsResources, labelKey);
	}


	/**
	 * Scans the value, or the key itself if no value is found, for "&" markers. The character
	 * after the last "&" that is not followed by another "&" becomes the mnemonic. For example,
	 * "&File" gives 'F'. A value with no "&" gives null.
	 */
	private static Character extractMnemonic(ResourceBundle resources, String labelKey) {
		Character mnemonic = null;
		if (resources != null) {
			String value;
			try {
				value = resources.getString(labelKey);
			} catch (MissingResourceException mre) {
				value = labelKey; // no label to find mnemonic in - return label itself
			}
			if (value.indexOf("&") > -1) {
				 	for(int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '&'){
						if (i + 1 < value.length() && value.charAt(i + 1) != '&')
							mnemonic = Character.valueOf(value.charAt(i + 1));
					}
				}
			}
		} else {
			m_log.error("The ResourceManager has not been properly initialized!!!");
		}
		return mnemonic;
	}
	/**
	 *
	 *
	 * <p>Returns a string given a label key and a list of arguments used to replace
	 * placeholders in the desired label message.</p>
	 * <p>All strings appearing in the user interface should be
	 * retrieved from some Resource house so that at deployment
	 * time the correct locale can be set and the correct labels
	 * will automatically appear.</p>
	 * @param labelKey  the key to find label value.
	 * @param substitutions  the array of substitutions for the key.
	 * @return  the message corresponding to the key.
	 */

	public static String getMessage(String labelKey, String substitutions[]) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return getSubstitutedMessage(m_wsResources, labelKey, substitutions);
	}

	/**
	 *
	 *
	 * <p>Returns a string given a label key and a substitution item.
	 * </p>
	 * @param labelKey  the key to find label value.
	 * @param substitution  the substitution for the key.
	 * @return  the message corresponding to the key.
	 */

	public static String getMessage(String labelKey, String substitution) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return getSubstitutedMessage(m_wsResources, labelKey, new String[]{substitution});
	}

	/**
	 *
	 *
	 * <p>Returns a string given a module, label key and a list of arguments used to replace
	 * placeholders in the desired label message.</p>
	 * <p>All strings appearing in the user interface should be
	 * retrieved from some Resource house so that at deployment
	 * time the correct locale can be set and the correct labels
	 * will automatically appear.</p>
	 * @param module  the module as ResourceManager.<i>?module?</i>;
	 * @param labelKey  the key to find label value.
	 * @param substitutions  the array of substitutions for the key.
	 * @return  the message corresponding to the key.
	 */
	public static String getMessage(int module, String labelKey, String[] substitutions) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return getSubstitutedMessage(m_wsResources, labelKey, substitutions);
	}

	private static String getSubstitutedMessage(ResourceBundle resources, String labelKey, String[] substitutions) {
		String value = labelKey;
		if (resources != null) {
			try {
				value = resources.getString(labelKey);
			} catch (MissingResourceException mre) {
				value = labelKey; // no resource - simply return the key
			}
			// Multiple ampersands mean literal ampersand to print -- single is mnemonic indicator
			if (value.indexOf("&") > -1) {
				StringBuffer newString = new StringBuffer();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '&') {
						if (i + 1 < value.length() && value.charAt(i + 1) == '&')
							newString.append('&');
					} else
						newString.append(c);
				}
				value = newString.toString();
			}
		} else {
			m_log.error("The ResourceManager has not been properly initialized!!!");
		}
		// The value is formatted with MessageFormat after the ampersands are stripped. Braces and
		// single quotes in the text are therefore pattern syntax. For example, "{0} files" with
		// {"3"} gives "3 files".
		MessageFormat formatter = new MessageFormat("");
		formatter.applyPattern(value);
		value = formatter.format(substitutions);
		return value;
	}

	public static String getString(String key) {
		return getResource(key);
	}

	/**
	 *
	 *
	 * <p>Returns a string given a label key.
	 * </p>
	 * @param labelKey  the key to find label value.
	 * @return  the message corresponding to the key.
	 */

	public static String getResource(String labelKey) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return getResourceValue(m_wsResources, labelKey);
	}


	/**
	 *
	 *
	 * <p>Returns a string given a module and label key.
	 * </p>
	 * @param module  the module as ResourceManager.<i>?module?</i>;
	 * @param labelKey  the key to find label value.
	 * @return  the message corresponding to the key.
	 */
	public static String getResource(int module, String labelKey) {
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		return getResourceValue(m_wsResources, labelKey);
	}


	private static String getResourceValue(ResourceBundle resources, String labelKey) {
		String value = labelKey;
		if (resources != null && value != null) {
			try {
				value = resources.getString(labelKey);
			} catch (MissingResourceException mre) {
				// Handles indexed keys. If "COLOR[2]" is missing, the lookup uses "COLOR" and
				// appends "[2]" to its value.
				int index = labelKey.indexOf("[");
				if (index > -1) {
					String newKey = labelKey.substring(0, index);
					try {
						value = resources.getString(newKey);
						value += labelKey.substring(index);
					} catch (Exception e) {
						value = labelKey;
					}
				} else
					value = labelKey;
			}

								// Multiple ampersands mean literal ampersand to print -- single is mnemonic indicator
			if (value.indexOf("&") > -1) {
				StringBuffer newString = new StringBuffer();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '&') {
						// Unlike getSubstitutedMessage, an "&" followed by a space is kept. So "A
						// & B" stays unchanged, while "&Open" becomes "Open".
						if (i + 1 < value.length() && (value.charAt(i + 1) == '&' || value.charAt(i + 1) == ' '))
							newString.append('&');
					} else
						newString.append(c);
				}
				value = newString.toString();
			}
		} else {
			m_log.error("The ResourceManager has not been properly initialized!!!");
		}
		return value;
	}

	/**
	 *
	 *
	 * <p>Returns a list of resource (string) items from a "::" delimited string and optionally sorts the list.
	 * </p>
	 * @param key  the key to find list.
	 * @param sorted  true to sort.
	 * @return String[] containing the list of items.
	 */

	public static String[] getResourceList(String key, boolean sorted) {
		// StringTokenizer treats each ':' as a delimiter and drops empty tokens. For example,
		// "a::b:c" gives a, b and c.
		StringTokenizer tokens = new StringTokenizer(getResource(WORKSPACE, key), "::");
		ArrayList<String> results = new ArrayList<String>();
		String item;
		while (tokens.hasMoreTokens()) {
			item = tokens.nextToken();
			results.add(item);
		}
		if (sorted)
			Collections.sort(results);
		return results.toArray(new String[results.size()]);
	}

	/**
	 *
	 *
	 * <p>Returns a list of resource items from a delimited string and optionally sorts the list.
	 * The list is returned as generic Object [].
	 * </p>
	 * @param module  the module as ResourceManager.<i>?module?</i>;
	 * @param key  the key to find list.
	 * @param sorted  true to sort.
	 * @return Object[] containing the list of items.
	 */
	public static Object[] getResourceList(int module, String key, boolean sorted) {
		StringTokenizer tokens = new StringTokenizer(getResource(module, key), "::");
		ArrayList<String> results = new ArrayList<String>();
		String item;
		while (tokens.hasMoreTokens()) {
			item = tokens.nextToken();
			results.add(item);
		}
		if (sorted) {
			Collections.sort(results);
		}
		return results.toArray();
	}

	/**
	 *
	 *
	 * <p>Returns a delimited sring of items used to restrict input values for the named property.
	 * </p>
	 * @param labelKey  key for the resource.
	 * @return  the string of item -- may be null if no restriction items found.
	 */
	public static String getPropertyRange(String labelKey) {
		// Returns null when the key has no entry or the bundle could not be loaded.
		if (!m_initialized) {
			initialize(Locale.getDefault());
		}
		String value = null;
		try {
			if (m_wsResources != null)
				value = m_wsResources.getString(labelKey);
		} catch (MissingResourceException mre) {
			// not an error - most properties have no value restriction
			m_log.debug("no validation params for key " + labelKey);
		}
		return value;
	}


}
