/*
 * Supplies the template parser with segments. Four post office names, matched ignoring case, get
 * their own segment classes; every other name goes to the default factory, and the default
 * container rule is kept unchanged.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.DefaultSegmentFactory;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.log.PDLogger;

import org.xml.sax.Attributes;

public class PostOfficeSegmentFactory extends DefaultSegmentFactory 
{
  private static final PDLogger trc = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.mail.postoffice.PostOfficeSegmentFactory"));

	/**
	 * Overrides the default factory to provide the post office segments.
	 * return segment
	 */ 
	@SuppressWarnings("deprecation")
	public TemplateSegment createSegment(String name, Attributes attributes) throws TemplateParseException
	{		
		TemplateSegment segment = null;
		// Because matching ignores case, "pogetnumofemails" yields the same segment as
		// "POGetNumOfEmails"; attributes are passed on only for names handled by the superclass.
		if ("POGetNumOfEmails".equalsIgnoreCase(name)){
			segment = new POGetNumOfEmailsSegment();
		} else if ("POGetEmailAddress".equalsIgnoreCase(name)) {
			segment = new POGetEmailAddrSegment();
		} else if ("POGetAllSubjects".equalsIgnoreCase(name)) {
			segment = new POGetAllSubjectsSegment();
		} else if ("POGetAllBodies".equalsIgnoreCase(name)) {
			segment = new POGetAllBodiesSegment();
		} else {
			segment = super.createSegment(name, attributes);
		}			

		return segment;
	}

	@SuppressWarnings("deprecation")
	public boolean isContainer(String name) {
		return super.isContainer(name);
	}	

  /**
   * A missing class is rethrown as NoClassDefFoundError, so a failure here stops class
   * initialization.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className); 
    } catch (ClassNotFoundException e) { 
        throw new NoClassDefFoundError(e.getMessage()); 
    }  	
  }
	
}
