package com.ibm.jvm.util;

import java.io.FileInputStream;
import java.util.Properties;

public class SvcdumpProperties {
   protected static Properties props;

   static {
      try {
        // Created before the file is opened, so a missing file leaves an empty table, not null,
        // for getProperty.
        props = new Properties();
	String homeDir = System.getProperty("user.home");
	String fileSep = System.getProperty("file.separator");
        FileInputStream is = new FileInputStream(
		homeDir + fileSep + ".svcdumprc"
        );
        props.load(is);
      } catch (Exception e) {
        // a missing or unreadable ~/.svcdumprc is ignored
      }
   }

   public static String getProperty(String name) {
     String prop = System.getProperty(name);
     if (prop != null) {
       return prop;
     } else {
       return props.getProperty(name);
     }
   }

   public static boolean
   getBooleanProperty(String name, boolean defaultVal) {
      String prop = getProperty(name);

      if (prop==null) {
	return defaultVal;
      } else {
        // An empty value counts as true, so "-Dname=" turns the flag on; any text but "true", in
        // any case, gives false.
        return (prop.equals("") || prop.equalsIgnoreCase("true"));
      }
   }

   public static int 
   getIntProperty(String name, int defaultVal, int radix) {
      String prop = getProperty(name);

      if (prop==null) {
	return defaultVal;
      } else {
	try {
	  return parseInt(prop, radix);
	} catch (NumberFormatException e) {
	  // A malformed value throws an Error rather than using the default.
	  throw new Error(
	    "bad property: " + name + 
	    " should be numeric but found " + prop 
	  );
	}
      }
   }

   public static int getIntProperty(String name, int defaultVal) {
	return getIntProperty(name, defaultVal, 10);
   }

   /**
    * Convert the string to an integer in the given radix, ignoring any 0x prefix.
    */
   public static int parseInt(String str, int radix) throws NumberFormatException {
     // strip a 0x prefix whatever the radix
	  if ((str.startsWith("0x") || str.startsWith("0X"))) {
		  // Only the prefix is dropped; the radix stays, so "0x10" in radix 10 gives 10.
		  str = str.substring(2);
	  } 
	  return Integer.parseInt(str, radix);
   }

   /**
    * Convert the string to an integer, allow 0x prefix to switch base to 16.
    */
   public static int parseInt(String str) throws NumberFormatException {
     if ((str.startsWith("0x") || str.startsWith("0X"))) {
       return parseInt(str, 16);
     } else {
       return Integer.parseInt(str);
     }
   }

}
