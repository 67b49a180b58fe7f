package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Vector;

/**
 * Holds one mapped field: its name, the source attribute name, an optional default expression and
 * the cached parse of that default.
 */
public class MappedFieldDefinitionType {
	public static final String version = "$Id: MappedFieldDefinitionType.java,v 1.2 2005/05/14 11:26:47 devuser1 Exp $"; //$NON-NLS-1$
	public static final String CLASS_NAME = MappedFieldDefinitionType.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	
	/* 
	 * Structure of NAME/SOURCE/DEFAULT elements 
	 *
	 * The name attribute specifies the name of the mapped field,
	 * source specifies the attribute name for the Object and
	 * default holds an optional default expression.
	 * 
	 * Expressions inside the default are of the form
	 * $(oc!attribute)
	 *  	oc 			= AO|SO|OO 
	 *  		AO-Account attribute
	 *  		SO-Service attribute
	 *  		OO-Other attribute  
	 * 		attribute 	= name of the attribute 
	 */
	String name;
	String source;
	String _default;
	/**
	 * Null until parse runs. After that it holds lowercase literal Strings and two-element Vectors
	 * {oc, attribute}, in the order they occur in the default.
	 */
	Vector parsedDefault = null;
	    
	public MappedFieldDefinitionType(String name,String source,String _default) {
		this.name = name;
		this.source = source;
		this._default = _default;
	}
	
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(CLASS_NAME+"{");
		sb.append("name="+name);
		sb.append("| ");
		sb.append("source="+source);
		sb.append("| ");
		sb.append("default="+_default);
		sb.append("}");
		return sb.toString();
	}
	
	// parse to see if the default is correct	
	/*
	 * parses the default value of the MFD
	 *
	 * Eg. ABC%%%$(SO!ACCOUNTID)%%%XYZ
	 * The resulting will be a vector with following 
	 * string("abc%%%"),vector{so,accountid},string("%%%xyz")
	 * An escaped \$ is kept as a literal "$".
	 * 
	 * @param reParse discard a previous parse result first
	 * @return true if default was parsed properly, false otherwise
	 */
	public boolean parse(boolean reParse) {
		String METHOD_NAME = "parse"; //$NON-NLS-1$
		boolean ret = true;
		String def = get_default();
		
		// A null default returns false and leaves any earlier parse result untouched.
		if ( null == def ) {
			return false;
		}
		
		if ( reParse ) {
			parsedDefault = null;
		}
		/*
		 * Parse only if not parsed already
		 */
		if ( null == parsedDefault) {
			parsedDefault = new Vector();
		} else {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "PreParsed"); //$NON-NLS-1$
			return true;
		}
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Parsing..."); //$NON-NLS-1$
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "default="+def); //$NON-NLS-1$
		
		// go thru the default string and parse it
		// capture the non-expressions and put them into the vector
		// as static strings
		// capture expressions and put them into vectors
		int curr	= 0;
		int dollarSign = 0;
		int openBrace = 0;
		int closeBrace = 0;
		int exclaim = 0;
		// For "ABC%%%$(SO!ACCOUNTID)%%%XYZ" the $ is at 6, ( at 7, ! at 10 and ) at 20. So
		// "abc%%%" and {so, accountid} are added, curr becomes 21, and the tail gives "%%%xyz".
		while ( curr<def.length() ) {
			dollarSign = def.indexOf("$",curr); //$NON-NLS-1$
			/* 
			 * No $ found to indicate no more expressions
			 */
			if ( -1==dollarSign ) {
				parsedDefault.add(def.substring(curr,def.length()).toLowerCase());
				break;
			/*
			 * $ found to denote the start of expression
			 */
			}
			// if we arent starting with it
			if ( curr!=dollarSign 
					// and the previous one is "\" then its an escaped $
					&& def.substring(dollarSign-1,dollarSign+1).equals("\\$") ) { //$NON-NLS-1$
				// trim the escape sequence
				parsedDefault.add(def.substring(curr,dollarSign-1).toLowerCase());
				parsedDefault.add("$"); //$NON-NLS-1$
				curr = dollarSign+1;
				continue;
			}
			// Adds an empty string when the $ is at curr, as for a default that starts with "$(".
			parsedDefault.add(def.substring(curr,dollarSign).toLowerCase());
			curr = dollarSign+1;
			/*
			 * At this point the dollar sign is followed by (
			 * so expression must be $(oc!attribute)
			 */
			//openBrace
			String oc = null;
			String at = null;
			try {
				// The brace and ! are searched from the $ onward and need not follow it directly.
				// Any text between the $ and the ( is dropped.
				openBrace = def.indexOf("(",dollarSign); //$NON-NLS-1$
				//closeBrace
				closeBrace = def.indexOf(")",openBrace); //$NON-NLS-1$
				//exclaim
				exclaim = def.indexOf("!",openBrace); //$NON-NLS-1$
				oc = def.substring(openBrace+1,exclaim);
				at = def.substring(exclaim+1,closeBrace);
				// canonalize, trim
				oc = oc.trim();
				at = at.trim();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "oc="+oc+" at="+at); //$NON-NLS-1$ //$NON-NLS-2$
				// but all expressions are not accepted
				if ( !(oc.equalsIgnoreCase("AO") || oc.equalsIgnoreCase("SO") || oc.equalsIgnoreCase("OO"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					parsedDefault.add(def.substring(dollarSign,closeBrace+1).toLowerCase());
					ret = false;
				} else {
					Vector vec = new Vector();
					vec.add(oc.toLowerCase());
					vec.add(at.toLowerCase());
					parsedDefault.add(vec);
				}
			} catch ( StringIndexOutOfBoundsException   siobe ) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Ignoring training garbage "+def.substring(dollarSign,def.length())); //$NON-NLS-1$
				ret = false;
				parsedDefault.add(def.substring(dollarSign,def.length()).toLowerCase());
				break;
			}
			// Moves past the ), so the next literal starts right after the expression.
			curr = closeBrace+1;
		}
		return ret;
	}
	
	/**
	 * @return Returns the default.
	 */
	public String get_default() {
		return _default;
	}
	/**
	 * @param _default The default to set.
	 */
	public void set_default(String _default) {
		this._default = _default;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the source.
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source The source to set.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	public Vector getParsedDefault() {
		return parsedDefault;
	}
	
	
}
