/*
 * Builds, entirely in the constructor, the HTML text that embeds a Java applet through the Java
 * Plug-in as nested OBJECT, COMMENT/EMBED and NOEMBED/APPLET blocks; toString returns that text.
 * The constructor first chooses the version clause, then flattens the cache-archive map into three
 * comma-separated lists. It then writes each block through small helpers that append to the shared
 * m_buf in call order, so the order of helper calls is the order of the output.
 */
package com.ibm.itim.webclient.applet;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 *	generate plugin browser specific object/comment/embed/param
 *
 */
public class AppletPluginTag {

  /**
   * Holds the whole generated tag; it is created once in the constructor and only appended to
   * afterwards.
   */
  private StringBuffer m_buf;

  // plugin version used when neither a static nor a dynamic version is given
  private final static String DEFAULT_DYNAMIC_PLUGIN_VERSION = "1.4.2";

	/**
	 * cacheArchives and parameters must be non-null because their keySet is read unconditionally.
	 * Their LinkedHashMap insertion order fixes the order of jars, versions and extra parameters
	 * in the output.
	 */
	public AppletPluginTag (String code, 								// code
								String id, 										// id
								String classid, 							// classid
								String widthOnIE, 						// widthOnIE
								String heightOnIE, 						// heightOnIE
								String widthOnNS, 						// widthOnNS
								String heightOnNS, 						// heightOnNS
								String staticVersion,					// version # if there is sufficient control on the supported versions
								String dynamicVersion,					// version # if there is NOT sufficient control on the supported versions
								String pluginLocForIE, 				// plugin location for IE
								String pluginLocForNS,  			// plugin location for NS
								String cacheOption,						// cache option
								LinkedHashMap cacheArchives,	// a hash of cache_archive jar files and their corresponding versions.
								LinkedHashMap parameters			// applet parameters other than code and cache archives
								) {
		// assemble versionType
		String versionType = null;
		// staticVersion takes precedence over dynamicVersion. For example, static "S" gives
		// "jpi-version=S", dynamic "D" alone gives "version=D", and neither gives "version=" plus
		// the default constant.
		if (staticVersion != null) {
			// when there is sufficient control on supported versions, use "jpi-version"
			versionType = "jpi-version=" + staticVersion;
		}
		else if (dynamicVersion != null) {
			versionType = "version=" + dynamicVersion;
		}
		else {
			versionType = "version=" + DEFAULT_DYNAMIC_PLUGIN_VERSION;
		}

		m_buf = new StringBuffer();

		// flat out cache_archive, cache_version and cache_archive_ex
		Collection cacheArchiveJars = cacheArchives.keySet ();
		// The jar names, their versions and their preload entries are built from the same key
		// iteration, so position n in each list refers to the same jar.
		String commaSeparatedJars = getCommaSeparatedStr (cacheArchiveJars);

		String commaSeparatedJarVersions = "";
		String commaSeparatedJarPreloads = "";
		Iterator i = cacheArchiveJars.iterator ();
		// For example, {a.jar="1", b.jar="2"} gives versions "1,2" and preloads
		// "a.jar;preload,b.jar;preload". An empty map leaves all three lists empty, and a null
		// version is appended as the text "null".
		while (i.hasNext ()) {
			String jarName = (String) i.next ();
			String jarVersion = (String) cacheArchives.get (jarName);
			commaSeparatedJarVersions += jarVersion;
			commaSeparatedJarPreloads += (jarName + ";preload");
			if (i.hasNext ()) {
				commaSeparatedJarVersions += ",";
				commaSeparatedJarPreloads += ",";
			}
		}

		// Starts the generated block on a fresh line.
		appendln ("");

		appendln ((new StringBuffer ()).append ("<OBJECT").toString ());
		appendAttr("     ", "id", id);
		// The classid value is prefixed with "clsid:", and the IE width, height and plugin
		// location are used only on this OBJECT element.
		appendAttr("     ", "classid", "clsid:" + classid);
		appendAttr("     ", "codebase", pluginLocForIE);
		appendAttr("     ", "WIDTH", widthOnIE);
		appendAttr("     ", "HEIGHT", heightOnIE);
		appendln (">");
		appendParam ("     ", "CODE", code);
		appendParam ("     ", "cache_archive", commaSeparatedJars);
    appendParam ("     ", "cache_version", commaSeparatedJarVersions);
		appendParam ("     ", "cache_archive_ex", commaSeparatedJarPreloads);
		// The MIME type carries the chosen version clause, e.g.
		// "application/x-java-applet;version=D".
		appendParam ("     ", "type", ((new StringBuffer ()).append ("application/x-java-applet;").append (versionType)).toString ());
		appendParam ("     ", "scriptable", "true");
		appendParams ("     ", parameters);
		// The COMMENT block wraps the EMBED variant, which uses the NS dimensions and pluginspage
		// instead of the IE ones.
		appendln (		 "     " + "<COMMENT>");
		appendln (		  "          " + "<EMBED");
		appendAttr ("          ", "type", (new StringBuffer ()).append ("application/x-java-applet;").append (versionType).toString ());
		appendAttr ("          ", "CODE", code);
		appendAttr ("          ", "WIDTH", widthOnNS);
		appendAttr ("          ", "HEIGHT", heightOnNS);
		appendAttr ("          ", "cache_archive", commaSeparatedJars);
    appendAttr ("          ", "cache_version", commaSeparatedJarVersions);
		appendAttr ("          ", "cache_archive_ex", commaSeparatedJarPreloads);
		appendAttr ("          ", "scriptable", "true");
		appendAttr ("          ", "pluginspage", pluginLocForNS);
		// The same extra parameters that became PARAM elements above are repeated here as EMBED
		// attributes.
		appendAttrs ("          ", parameters);
		appendln (">");
		appendln (			 "            " + "<NOEMBED><XMP>");
		// The APPLET start tag is written inside XMP, and ARCHIVE reuses the comma-separated jar
		// list.
		appendln (			 "               " + "<APPLET ");
		appendAttr ("               ", "CODE", code);
		appendAttr ("               ", "WIDTH", widthOnNS);
		appendAttr ("               ", "HEIGHT", heightOnNS);
		appendAttr ("               ", "ARCHIVE", commaSeparatedJars);
		appendln (			 "               " + ">" + "</XMP>");
		appendParam ("               ", "java_code", code);
		appendParam ("               ", "java_type", (new StringBuffer ()).append ("application/x-java-applet;").append (versionType).toString ());
		// cache_option is emitted only in this APPLET block, together with the java_code and
		// java_type parameter names.
		appendParam ("               ", "cache_option", cacheOption);
		appendParam ("               ", "scriptable", "true");
		appendParams ("               ", parameters);
		append     (										"               ");
		// The fallback text includes the version clause, e.g. "No Java 2 SDK, Standard Edition
		// version=D support for APPLET!".
		appendln ((new StringBuffer ()).append ("No Java 2 SDK, Standard Edition ").append (versionType).append (" support for APPLET!").toString ());
		appendln (			 "          " + "</APPLET>");
		appendln (			 "         " + "</NOEMBED");
		appendln (					 "</EMBED></COMMENT></OBJECT>");
  }

	/**
	 *	return generated applet tag
	 */
	public String toString () {
		return m_buf.toString ();
	}

	/**
	 * helper functions
	 */
	private void append (String str) {
		m_buf.append (str);
	}
	private void appendln (String str) {
		m_buf.append (str);
		m_buf.append ("\n");
	}
	/**
	 * Writes one attribute per line, e.g. ("  ", "id", "x") gives `  id="x" ` plus a newline. A
	 * null value appears as the text "null".
	 */
	private void appendAttr (String space, String key, String val) {
		m_buf.append (space);
		m_buf.append (key);
		m_buf.append ("=\"");
		m_buf.append (val);
		m_buf.append ("\" ");
		m_buf.append ("\n");
	}
	/**
	 * Writes one PARAM element per line, e.g. `<PARAM NAME="k" VALUE="v"> ` plus a newline.
	 */
	private void appendParam (String space, String key, String val) {
		m_buf.append (space);
		m_buf.append ("<PARAM NAME=\"");
		m_buf.append (key);
		m_buf.append ("\" VALUE=\"");
		m_buf.append (val);
		m_buf.append ("\"> ");
		m_buf.append ("\n");
	}
	private void appendAttrs (String space,  LinkedHashMap params) {
		Collection keys = params.keySet ();
		Iterator i = keys.iterator ();
		while (i.hasNext ()) {
			String key = (String) i.next ();
			String val = (String) params.get (key);
			appendAttr (space, key, val);
		}
	}

	/**
	 * The first element is written bare and each later element gets a leading comma, so no
	 * separator dangles; an empty collection gives "".
	 */
	private String getCommaSeparatedStr (Collection col) {
		StringBuffer buf = new StringBuffer ();
		Iterator i = col.iterator ();
		if (i.hasNext ())
			buf.append ((String) i.next ());
		while (i.hasNext ())
			buf.append (","+(String) i.next ());
		return buf.toString ();
	}
	private void appendParams (String space,  LinkedHashMap params) {
		Collection keys = params.keySet ();
		Iterator i = keys.iterator ();
		while (i.hasNext ()) {
			String key = (String) i.next ();
			String val = (String) params.get (key);
			appendParam (space, key, val);
		}
	}

	/**
	 * Helper function to make sure single quotes are escaped.
	 */
	private String escapeSingleQuote(String inputString) {

    	if ((inputString == null) || inputString.equals("") ) {
      		return inputString;  // Just return what was passed in...this is a null or empty String
    	}

    	// Only the first quote is handled here; the recursion on the remainder handles each later
    	// quote, one call level per quote.
    	int i = inputString.indexOf("'");

    	if (i!=-1) {
	      	StringBuffer sb = new StringBuffer();
	      	sb.append(inputString.substring(0,i));
	      	sb.append("\\'");
	      	// For example, "a'b'c" becomes "a\'" followed by the result for "b'c", which is
	      	// "b\'c", giving "a\'b\'c".
	      	sb.append(escapeSingleQuote(inputString.substring(i+1)));

	      	return sb.toString();
	    } else {
	    	return inputString;
	    }
    }
}
