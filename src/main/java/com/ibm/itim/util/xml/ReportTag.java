/*
 * Builds the text of one XML element for reports from a tag name, a map of attributes and an
 * optional value. open writes the start tag with its attributes. close writes the end tag, or a
 * self-closing tag if open was never called. toString combines the two around the value. The
 * string constants name report elements and attributes.
 */
package com.ibm.itim.util.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportTag {

	private String ReportTagName=null;
	/**
	 * Set by open so that close knows whether a start tag was emitted; it is never reset.
	 */
	private boolean open = false;

	/**
	 * Attribute names mapped to string values. Because it is a HashMap, attributes come out in no
	 * fixed order.
	 */
	private Map attributes = null;
	private Object value;

	private static final char LT = '<';
	private static final char GT = '>';
	private static final char SL = '/';
	private static final char SPACE = ' ';
	private static final char EQUALS = '=';
	private static final char DQUOTE = '"';

	
	// XML attribute quote
	public static final String QUOTE = "\"";
	
	public static final String DAY = "day";	
	public static final String MONTH = "month";	
	public static final String YEAR = "year";	
	public static final String TIME = "time";	
	public static final String LABEL_LOOKUP_SYMBOL = "$";
	public static final String FORM_TREE = "formTree";
	public static final String DEFAULT_INPUT_SIZE = "50";
	
	public static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static final String BLANK = "blank";
	public static final String REPORT =  "report";
	public static final String FONT =  "font";
	public static final String NODATA =  "nodata"; 
	public static final String LIST1 =  "list1"; 
	public static final String LIST2 =  "list2";
    public static final String LIST3 =  "list3";
	public static final String CELL1 =  "cell1";
	public static final String CELL2 =  "cell2";
	public static final String CELL3 =  "cell3";
	public static final String ROW1 =  "row1";
	public static final String ROW2 =  "row2";
	public static final String ROW3 =  "row3";
	public static final String DATA1 =  "data1";
	public static final String DATA2 =  "data2";
	public static final String DATA3 =  "data3";
	public static final String HEADER_CELL = "headerCell";
	public static final String RECORDBREAK = "recordbreak";
	public static final String PAGEBREAK = "pagebreak";
	public static final String STARTDT =  "startdt";
	public static final String ENDDT =  "enddt";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";	
	
	public ReportTag(String ReportTagName) {
		this(ReportTagName,null);
	}
	
	public ReportTag(String ReportTagName, Object value) {
		this.ReportTagName = ReportTagName;
		this.value = value;
		attributes = new HashMap();
	}
	
	public String open()
	{
		return open(false);
	}
	
	/**
	 * With empty set to true, writes a self-closing tag. Values pass through XMLUtil.normalize;
	 * names are written as given. Each value is cast to String, which holds because addAttribute
	 * only stores strings.
	 */
	public String open(boolean empty)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(LT);
		sb.append(this.ReportTagName);
		if(!this.attributes.isEmpty())
		{
			Set keySet = this.attributes.keySet();
			Iterator it = keySet.iterator();
			while(it.hasNext())
			{
				String attrName = (String)it.next();

				sb.append(SPACE);

				sb.append(attrName);

                sb.append(EQUALS);
                sb.append(DQUOTE);
				String attrValue = (String) this.attributes.get(attrName);
				sb.append(XMLUtil.normalize(attrValue, false));
				sb.append(DQUOTE);
			}
		}
		
		if(empty)
			sb.append(SL);
			
		sb.append(GT);	
		open = true;
		return sb.toString();
		
	}
	
	/**
	 * If open was never called, returns a self-closing tag instead, so calling close alone still
	 * yields a complete element.
	 */
	public String close()
	{
		if(!open)
			return open(true);
	
		StringBuffer sb = new StringBuffer();
		sb.append(LT);
		sb.append(SL);
		sb.append(this.ReportTagName);
		sb.append(GT);
		return sb.toString();
	}
	
	public void addAttribute(String attName, String attValue)
	{
		this.attributes.put(attName, attValue);
	}
	
	/**
	 * A null value gives a self-closing tag. Otherwise the result is open, then value.toString()
	 * unescaped, then close. Example: name cell1, value A and attribute class=x give <cell1
	 * class="x">A</cell1>.
	 */
	public String toString()
	{
		if(value == null)
			return open(true);
	
		StringBuffer xml = new StringBuffer();
		xml.append(open());
		xml.append(value.toString());
		xml.append(close());
		return xml.toString();
		
	}
	
	public Object getValue() {
		return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
}
