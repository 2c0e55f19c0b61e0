package com.welvitix;

import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the base class for the ResourceManager, which provides internationalized
 * Resource bundle access.
 */
public class CPResource {
	
	protected static Logger m_log = LogManager.getLogger(CPResource.class);
   

	
	protected ResourceBundle m_ResourceBundle = null;
	protected Locale m_locale = null;


	/**
	 * Constructor - should not be called publicly.  Loads the given bundle for the given locale.
	 */
	protected CPResource(Locale locale, String bundle) {
		// If the bundle cannot be loaded, m_ResourceBundle stays null. getResourceValue, given a
		// null bundle, returns the key unchanged.
		try {
			m_locale = locale;
			m_ResourceBundle = ResourceBundle.getBundle( bundle, m_locale);
		} catch ( Exception e) {
		   m_log.error( "Could not resolve PropertyBundle for name " + bundle + " and locale " + m_locale.toString ());
		}  
	}
	
	protected CPResource () {
	   
	}

   /**
    * This is a method to return the resourceKey that was passed in instead of null in the
    * case where it is not found.
    */
   static protected String getResourceValue (String labelKey, ResourceBundle bundle) {
      // Never returns null for a non-null key, because a missing resource falls back to the key
      // itself. A null key or null bundle is logged and returned as is.
      String value = labelKey;
      
      if ( ( bundle != null ) && ( value != null )) {
         
         // for some strings, we have an indice in brackets at the end.  Here we check for that
         // and use only the string up to the bracket
         
         try {
            value = bundle.getString ( labelKey );
         } catch ( MissingResourceException mre ) {
            // Bracketed-index fallback: for LABEL[2], LABEL is looked up and the suffix is
            // appended, so a value of Name gives Name[2].
            int index = labelKey.indexOf ( "[" );
            if ( index > -1 ) {
               String newKey = labelKey.substring ( 0, index );
               try {
                  value = bundle.getString ( newKey );
                  value = value + labelKey.substring ( index );
               } catch ( Exception e ) {
                  value = labelKey;
                  m_log.error ( "The resource " + labelKey + " could not be found" );
               }
            } else {
               value = labelKey;
               m_log.error ( "The resource " + labelKey + " could not be found" );
            }
         }

         // in resources, we need to escape the "&" as "&&".  This way, we properly handle
         // menu string resources.  (normally, the "&" indicated which letter in the 
         // menu string is the shortcut key -- we already show that translatable resource
         // external to the actual menu item text, so showing it in the menu item text as well is
         // wrong.  here we determine if there is a double ampersand, and if so convert
         // back to a single ampersand (rather than doing something special with it) 
         if ( value.indexOf ( "&" ) > -1 ) {
            // Each && becomes & and a lone & is dropped: "Save && Exit" gives "Save & Exit", and
            // "&Open" gives "Open". The second & of a pair is not skipped, so "&&&" gives "&&".
            StringBuffer newString = new StringBuffer();
            for ( int i = 0; i < value.length (); i++ ) {
               char c = value.charAt ( i );
               if ( c == '&' ) {
                  if ( i + 1 < value.length () && value.charAt ( i + 1 ) == '&' ) {
                     newString.append ( '&' );
                  }
               } else {
                  newString.append ( c );
               }
            }
            value = newString.toString();
         }
         
      }
      else {
    	  m_log.error( "The ResourceManager has not been properly initialized!!!");
      }
		
		return value;

   }

   static public InputStream getResourceAsStream ( Class<?> clazz, String labelKey) {
      // Class.getResourceAsStream resolves a relative name against clazz's package and a name with
      // a leading / from the classpath root. It returns null when nothing is found.
      return clazz.getResourceAsStream ( labelKey );
   }

}
