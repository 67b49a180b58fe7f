/*
 * Loads a locale and three message bundles (labels, messages, error messages) once, when the class
 * is first used, and offers static lookups into them. The locale comes from the locale entry of
 * the enrole property and is installed as the JVM default before the bundles load. Every lookup
 * catches any failure, shows a dialog naming the key and returns null, so callers must cope with
 * null text. A failure during this static setup shows a dialog and ends the process.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NMessage;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This class is for reading the property file.
 */


public class Config
{
	private static final String MISSING_RESOURCE = "com.ibm.itim.systemConfig.SystemConfig.MISSING_RESOURCE";
   /**
    * Key for Resource Bundle
    */
   private static final String LABEL_KEY_NOT_FOUND            = "SystemConfig.LABEL_KEY_NOT_FOUND";
   private static final String MESSAGE_KEY_NOT_FOUND          = "SystemConfig.MESSAGE_KEY_NOT_FOUND";
   private static final String ERROR_MESSAGE_KEY_NOT_FOUND = "SystemConfig.ERROR_MESSAGE_KEY_NOT_FOUND";
   private static final String ENROLE_PROPERTY               = "enrole";
   private static final String LOCALE                        = "locale";

   private static I18NMessage labelBundle;
   private static I18NMessage messageBundle;
   private static I18NMessage errorMessageBundle;
   /**
    * Null until the static block below runs; getLocale returns it.
    */
   private static Locale      currentLocale      = null;

   static
   {
        try
		{
			String localeString = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTY, LOCALE);
        	// With no configured locale, the code falls back to US English.
        	if ( localeString == null ) {
	            currentLocale = Locale.US;
        	}else {
	            // Splits on underscores as language, country and variant: "fr_CA" gives fr, CA and
	            // an empty variant, and "de" leaves country and variant empty. An empty value has
	            // no first token, so nextToken throws and the catch below ends the program.
	            StringTokenizer st = new StringTokenizer(localeString, "_");
	            String language = st.nextToken();
	            String country = "";
	            String variant = "";
	            if ( st.hasMoreTokens() ){
		           country = st.nextToken();
	            }
	            if ( st.hasMoreTokens() ){
		           variant = st.nextToken();
	            }
	            currentLocale = new Locale(language,country,variant);
	        }
            // Made the JVM-wide default, so other locale-dependent code in the process also uses
            // it.
            Locale.setDefault(currentLocale);
            // Get Label and Message Properties file 
            labelBundle = new I18NMessage(Config.getLocale(),"ConfigLabels");
            messageBundle = new I18NMessage(Config.getLocale(),"ConfigMessages");
            errorMessageBundle = new I18NMessage(Config.getLocale(),"ConfigErrorMessages");		
		}
		catch (Exception e)
		{
			// Any failure here, such as a missing bundle or property, is reported through the
			// error-message bundle using SystemConfig's locale; the process then exits with status
			// 0.
			String arrayExceptionMsg[] = new String[1];
			arrayExceptionMsg[0] = e.getMessage();
   	        String strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, MISSING_RESOURCE ,arrayExceptionMsg );
   	        JOptionPane.showMessageDialog(null, strMsg );
   	        System.exit(0);
		}
   }

   public static Locale getLocale()
   {
      return currentLocale;
   }
   
   /**
    * Returns the label text for the key. On any failure it shows a key-not-found dialog and
    * returns null. The other five lookups follow the same pattern and differ only in bundle and
    * error key.
    */
   public static String getLabel( String strKey ){
       String strMsg = null;
       try {
       strMsg = labelBundle.getMessage(strKey);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, LABEL_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

   /**
    * Same pattern against the message bundle; used for status texts such as those of
    * ClusterConfigurationTask.
    */
   public static String getMessage( String strKey ){
       String strMsg = null;
       try {
           strMsg = messageBundle.getMessage(strKey);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, MESSAGE_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

   /**
    * Same pattern against the error-message bundle; DB2Config builds its startup error dialogs
    * from it.
    */
   public static String getErrorMessage( String strKey ){
       String strMsg = null;
       try {
           strMsg = errorMessageBundle.getMessage(strKey);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, ERROR_MESSAGE_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

   /**
    * Overload that passes values to the bundle to fill the label's placeholders; a missing key is
    * reported the same way as in the plain lookup.
    */
   public static String getLabel( String strKey, Object[] values ){
       String strMsg = null;
       try {
       strMsg = labelBundle.getMessage(strKey, values);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, LABEL_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

   public static String getMessage( String strKey, Object[] values ){
       String strMsg = null;
       try {
           strMsg = messageBundle.getMessage(strKey, values);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, MESSAGE_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

   public static String getErrorMessage( String strKey, Object[] values ){
       String strMsg = null;
       try {
           strMsg = errorMessageBundle.getMessage(strKey, values);
       } catch (Exception e){
           String arrayExceptionMsg[] = new String[1];
           arrayExceptionMsg[0] = strKey;
           strMsg = I18NMessage.getMessage(SystemConfig.getLocale(), I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE, ERROR_MESSAGE_KEY_NOT_FOUND ,arrayExceptionMsg );
           JOptionPane.showMessageDialog(null, strMsg );
           return null;
       }
       return strMsg;
   }

}
