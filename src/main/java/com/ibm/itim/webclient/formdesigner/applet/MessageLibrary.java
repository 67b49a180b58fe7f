package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.util.FixMessageFormat;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.applet.AppletCommunicator;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.applet.ResultObj;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;

public class MessageLibrary
{
   /**
    * All of these are shared by every caller, and destroy resets only instance, so bundles already
    * loaded stay in use.
    */
   private static MessageLibrary instance = null;
   private static Locale locale = null;
   private static I18NMessage labelResource = null;
   private static I18NMessage messageResource = null;
   private static I18NMessage errorMessageResource = null;
   private AppletCommunicator appletCom = null;
   private URL codeBase = null;


   private MessageLibrary()
   {
      setLocale(null);
   }

   private MessageLibrary( Locale locale, URL codeBase )
   {
      setLocale( locale );
      this.codeBase = codeBase;
      this.appletCom = new AppletCommunicator();
   }

   public static void create( Locale locale, URL codeBase )
   {
      instance = new MessageLibrary( locale, codeBase );
   }

   /**
    * A null locale sets locale to null but keeps any bundles loaded earlier. If a bundle is
    * missing, the error is printed; bundles created before it hold the new locale, while later
    * ones keep their old value.
    */
   public void setLocale( Locale locale )
   {
      MessageLibrary.locale = locale;
      if (locale != null)
      {
         try
         {
            MessageLibrary.locale = locale;
            labelResource = new I18NMessage( locale, "AppletLabels" );
            messageResource = new I18NMessage( locale, "AppletMessages" );
            errorMessageResource = new I18NMessage( locale, "AppletErrorMessages" );
         }
         catch (MissingResourceException e)
         {
            System.out.println( e.toString() );
         }
      }
   }

   public static MessageLibrary getInstance()
   {
      if (instance == null)
      {
         instance = new MessageLibrary();
      }
      return instance;
   }

   /**
    * With no bundle loaded, the key is returned as is.
    */
   public static String getLabelText( String label )
   {
      if (labelResource == null){
          return label;
      }
      String text = labelResource.getMessage( label );
      return text;
   }

   public static String getMessage( String message )
   {
      if (messageResource == null){
          return message;
      }
      String text = messageResource.getMessage( message );
      return text;
   }

   /**
    * Without bundles, the message key serves as the format pattern and values are filled into it.
    */
   public static String getMessage( String message, Object[] values )
   {
      if (messageResource == null){
          return FixMessageFormat.format(message, values);
      }
      String text = messageResource.getMessage( message, values );
      return text;
   }

   public static String getErrorMessage( String message )
   {
      if (errorMessageResource == null){
          return message;
      }
      String text = errorMessageResource.getMessage( message );
      return text;
   }

   public static String getErrorMessage( String message, Object[] values )
   {
      if (errorMessageResource == null){
          return FixMessageFormat.format(message, values);
      }
      String text = errorMessageResource.getMessage( message, values );
      return text;
   }

   /**
    * Asks the server at codeBase for the given keys of bundleName. Returns null when the reply is
    * not an I18NHashTable or when anything throws, after printing the stack trace.
    */
   public I18NHashTable getLabelsFromServlet( String bundleName, Collection keys )
   {
      try
      {
         ResultObj customLabelsObj = this.appletCom.getI18NHashTable( this.codeBase,
            bundleName, new ArrayList( keys ) );
         if (!(customLabelsObj.getReturnValue() instanceof I18NHashTable))
            return null;
         return (I18NHashTable) customLabelsObj.getReturnValue();
      }
      catch (Exception e)
      {
         e.printStackTrace(System.out);
         return null;
      }
   }
   
   /**
    * Only the instance is dropped; the static bundles and locale stay set.
    */
   public static void destroy()
   {
      instance = null;
   }

}
