package com.ibm.itim.adhocreport;

import com.ibm.itim.util.xml.Tag;

/**
 * This class is used for choosing the Tags to be used for the  Adhoc Query Creation
 *
 * 
 */
public class AdhocReportTag extends Tag{

	/**
	 * Tag names used in building the ad hoc query screen.
	 */
	public static final String TABLEFORROW = "tableForRow";
	public static final String FIRSTSELECT = "firstselect";
	public static final String SECONDSELECT = "secondselect";
	public static final String TOPBUTTON = "topbutton";
	public static final String BOTTOMBUTTON = "bottombutton";

	/**
 	 * This method is the AdhocReportTag Constructor
 	 */
	public AdhocReportTag (String tagName) {
		super(tagName);
	}

	/**
 	 * This method is the AdhocReportTag Constructor
     */
	public AdhocReportTag (String tagName, Object value) {
		super(tagName, value);
	}
}
