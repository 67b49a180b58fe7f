package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Compose a page for when displayed from an external request.
 *
 * This page composer wraps the given XML in an enRole document
 * and includes the copyright text.
 */
public class ExternalPageComposer implements PageComposer {

	/**
	 * Produces the XML document consisting of the source XML and the
	 * copyright data.
	 */
	public String getPage(String sourceXML,
		ServletContext servletContext, HttpServletRequest req)
	{
		StringBuffer sb = new StringBuffer();
		
		// format it as a full XML document...
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// append the enRole tag
		Tag enRoleTag = new Tag("enRole");
		sb.append(enRoleTag.open());
		
		// append the source xml and the copyright xml
		sb.append(sourceXML);
		Copyright copyright = new Copyright(req);
		sb.append(copyright.getXml());
		sb.append(enRoleTag.close());
		
		return sb.toString();
	}
}
