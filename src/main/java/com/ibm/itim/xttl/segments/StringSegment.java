/*
 * Holds one fixed piece of template text and appends it to the output buffer when executed. If the
 * segment was built with the flag set and the environment contains the key "is.xhtml", the text
 * first passes through StringUtil.normalizeSpecialCharacters, which swaps &, ", > and < for
 * bracketed placeholder tokens. Equality and hashing both rest on the text, the type name and that
 * flag.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.StringUtil;

import java.util.Map;

public class StringSegment
    implements TemplateSegment {
    /**
     * Simple class name, taken as everything after the last dot of the qualified class name.
     */
    private static final String TYPE = StringSegment.class.getName()
		.substring(StringSegment.class.getName().lastIndexOf('.') + 1);

    private final String text;
    private boolean isLocaleDependent = false;


    public StringSegment (String text) {
	this.text = text;
	this.isLocaleDependent = false;
    }

    public StringSegment (String text, boolean isXhtmlTag) {
	this.text = text;
	this.isLocaleDependent = isXhtmlTag;
    }

    public void execute (StringBuffer output, Map environment, boolean resetEnvironment) {
	// Only the key's presence counts, not its value; with the flag set, "a<b" is written as
	// "a[46_lt]b".
	if (environment.containsKey("is.xhtml") && isLocaleDependent()) {
	    String ammendedText = StringUtil.normalizeSpecialCharacters(this.text);
	    output.append(ammendedText);
	} else {
	    output.append(this.text);
	}
    }

    public String toString () {
	StringBuffer toString = new StringBuffer();
	toString.append(getType());
	toString.append('[');
	// Newlines, carriage returns and tabs are shown as backslash sequences, so text a, newline, b
	// prints on one line as StringSegment[a\nb].
	toString.append(StringUtil.insertWhitespaceCharacters(this.text));
	toString.append(']');
	return toString.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode () {
	int result = 1;
	result = 37 * result + text.hashCode();
	result = 37 * result + getType().hashCode();
	result = 37 * result + new Boolean(this.isLocaleDependent).hashCode();	
	return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals (Object that) {
	if (this == that)
	    return true;
	if (that == null || !(that instanceof StringSegment))
	    return false;
	StringSegment thatSegment = (StringSegment) that;
	return this.getType().equals(thatSegment.getType()) &&
	    this.text.equals(thatSegment.text) &&
	    this.isLocaleDependent == thatSegment.isLocaleDependent;
    }

    public String getName () {
	return "";
    }

    public String getType () {
	return StringSegment.TYPE;
    }

    public boolean isLocaleDependent () {
	return this.isLocaleDependent;
    }

    public void validate () throws TemplateParseException {
	return;
    }

    public String toXML () {
	return this.text;
    }
}
