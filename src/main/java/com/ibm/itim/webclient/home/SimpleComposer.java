package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

	/**
	 * This PageComposer will not compose a page, if "no_menus_page" request attribute is true. In this
	 * case it will add <enRole>...</enRole> around sourceXML (which presumably contains menus tag). The
	 * result is the sourceXML enclosed in <enRole> tag and merged verbatim into xsl template. In the 
	 * xsl file <enRole> section of the page must contain only menus content.
	 *
	 */
	public class SimpleComposer implements PageComposer {
		
		/* (non-Javadoc)
		 * @see com.ibm.itim.webclient.home.PageComposer#getPage(java.lang.String, javax.servlet.ServletContext, javax.servlet.http.HttpServletRequest)
		 */
		public String getPage(String sourceXML, ServletContext servletContext, HttpServletRequest req) {
			
			// Only the exact string "true" triggers wrapping. A missing attribute or any other
			// value passes sourceXML through unchanged.
			String noMenuPopUp = (String) req.getAttribute("no_menus_page");
			if (noMenuPopUp != null && noMenuPopUp.equals("true"))
			{
				StringBuffer sb = new StringBuffer();
				Tag enRoleTag = new Tag( "enRole" );
				// start tag
				sb.append(enRoleTag.open());
				// sourceXML is appended verbatim without escaping, so it must already be
				// well-formed XML for the template.
				sb.append(sourceXML);
				sb.append(enRoleTag.close());
	        
				return sb.toString();
			}
			else
			{
				return sourceXML;
			}
		}
	}
