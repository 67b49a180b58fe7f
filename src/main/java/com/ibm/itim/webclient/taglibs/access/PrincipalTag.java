/*
 * Turns each nested tag into a Principal, taking its trimmed body text as the name and its type
 * attribute as the access type, and passes it to the enclosing ControlTag, which matches names
 * against the user's system role names or "*".
 */
package com.ibm.itim.webclient.taglibs.access;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class PrincipalTag extends BodyTagSupport {
	private String type = null;

	public void setType(String type) {
		// Trimmed so that a value such as " DENY " still matches case-insensitively in Principal.
		this.type = type.trim();
	}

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
        
        if (bodyContent != null) {
			String name = bodyContent.getString().trim();
			// An empty name or type adds no rule.
			if ((name.length() > 0) && (type != null) && (type.length() > 0)) {
				Principal principal = new Principal(name, type);
				controlTag.setPrincipal(principal);
			}
        }

		return Tag.EVAL_PAGE;
	}
}
