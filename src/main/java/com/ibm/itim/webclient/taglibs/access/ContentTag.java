/*
 * Captures the trimmed body text of this tag and hands it to the enclosing ControlTag when the tag
 * ends; ControlTag prints that text in its own end tag only if its access check passes.
 */
package com.ibm.itim.webclient.taglibs.access;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class ContentTag extends BodyTagSupport {
	
	/**
	 * The End tag.
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		Tag parentTag = getParent();
        ControlTag controlTag;
        if (parentTag == null) {
            throw new JspException("MessageArgumentTag must be nested inside a ControlTag; this one wasn't nested at all.");
        } 
        try {
            controlTag = (ControlTag) parentTag;
        } catch (ClassCastException e) {
            throw new JspException("MessageArgumentTag must be nested inside a ControlTag, this one was nested inside a " + parentTag.getClass().getName());
        }
        
        // A body that is empty or only whitespace leaves the parent's content untouched.
        if ((bodyContent != null) && (bodyContent.getString().trim().length() > 0)) {
        	controlTag.setContent(bodyContent.getString().trim());
        }

		return Tag.EVAL_PAGE;
	}

}
