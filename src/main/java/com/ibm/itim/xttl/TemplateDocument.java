package com.ibm.itim.xttl;

import com.ibm.itim.xttl.segments.TextRootSegment;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.Serializable;

import org.xml.sax.InputSource;

/**
 * TemplateDocument
 * <p>
 * Stores the text of a template document and the type of docuemnt. This allows the differentiation between plain
 * text templates and Xhtml templates.
 * <p>
 * This class is basically a DTO, so getters and setters are provided
 * for everything, and anything not set will be set to null or -1 (for type).
 */
public class TemplateDocument implements Serializable {

	public static final int TEXT_TEMPLATE_TYPE = 0;
	public static final int XHTML_TEMPLATE_TYPE = 1;
	protected String template = null;
	protected int type = -1;
    
    /**
     * Creates a new template document with the given <code>templateString</code> and template <code>type</code>.
     * @param templateString A template text string representing the template. Cannot be null.
     * @param type The type of template: one of <code>TEXT_TEMPLATE_TYPE</code> or <code>XHTML_TEMPLATE_TYPE</code>
     */
	public TemplateDocument(String templateString, int type) {
        // A null template is rejected here, yet setTemplate may later store null; getInputSource
        // and hashCode both allow for that.
        if (templateString == null)
            throw new IllegalArgumentException("TemplateDocument templateString parameter cannot be null.");
        
        switch (type) {
            case TEXT_TEMPLATE_TYPE:
                // Text templates are wrapped in the root segment's header and footer, so the
                // stored template differs from the string passed in and getTemplate returns the
                // wrapped form.
                StringBuffer templateStringBuffer = new StringBuffer(templateString);
                // insert the header
                templateStringBuffer.insert(0, TextRootSegment.HEADER);
                
                // append the footer
                templateStringBuffer.append(TextRootSegment.FOOTER);
                
                // convert it back to a string
                templateString = templateStringBuffer.toString();
                
                this.template = templateString;
                break;
            // Xhtml templates are stored as given; they are expected to carry their own root
            // markup.
            case XHTML_TEMPLATE_TYPE:
                this.template = templateString;
                break;
                
            default:
                throw new IllegalArgumentException("TemplateDocument type parameter was not known.");
        }
        // type is set only after the switch, so an unknown type throws before any field changes.
        this.type = type;        
    }
	
	/**
	 * @param template The template to set, which contain the template string, or null.
	 */
	public void setTemplate(String template) {
		this.template = template;
	}
	/**
	 * @return Returns the template.
	 */
	public String getTemplate() {
		return template;
	}
	/**
	 * @param type The type of template document, either <code>TEXT_TEMPLATE_TYPE</code> or <code>XHTML_TEMPLATE_TYPE</code>.
	 */
	public void setType(int type) {
		// No range check here, unlike the constructor; any int is stored.
		this.type = type;
	}
	/**
	 * @return Returns the type of the template.
	 */
	public int getType() {
		return type;
	}
    
    /**
     * Returns the <code>InputSource</code> associated with this template document.
     * If the template is <code>null</code>, this method will return <code>null</code>.
     */
    public InputSource getInputSource() {
        if ( template==null) {
            return null;
        } else {
            // A fresh reader is built on every call, so each parse gets its own stream over the
            // current template text.
            return new InputSource(new BufferedReader(new CharArrayReader(template.toString().toCharArray())));
        }
    }
    
    /**
     * Both fields take part, matching equals, because documents are used as keys in the parser's
     * template cache.
     */
    public int hashCode() {
        // A null template hashes as 1 before scaling, e.g. a null text document gives 37 + 0 = 37.
        int hash = 37 * (template == null ? 1 : template.hashCode());
        
        hash += type;
        
        return hash;
    }
    
    public boolean equals(Object that) {
        if ( that == null || (!(that instanceof TemplateDocument)) )
            return false;
        TemplateDocument thatDocument = (TemplateDocument) that;
        
        // Equal documents share a cache entry, so a change to this rule changes which parsed tree
        // is reused.
        return (type == thatDocument.type
                && (template == null ? thatDocument.template == null : template.equals(thatDocument.template)));
    }
    
    public String toString()  {
        StringBuffer result = new StringBuffer();
        result.append("[");
        result.append(TemplateDocument.class.getName());
        result.append(" template=");
        result.append(template);
        result.append(", type=");
        result.append(type);
        result.append("]");
        return result.toString();        
    }
}
