/*
 * Reads one form, plain or tabbed, from a DOM node and writes it back inside a "body" element. It
 * can write either a template or a runtime fragment that carries an action attribute and a cue.
 * The object profile and cue are stored here and are only pushed onto the form when rendering
 * runs, so set them before calling either render method.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Body
{
    /**
     * Holds whichever Form or TabbedForm load created last. When null, both render methods append
     * only the closing body tag.
     */
    private FormInterface form;
    private String tagName = "body";
    private String objectProfile;
    private String cue;

    protected String FORM_ACTION = "formvalidator0";

    /**
     * Starts as FORM_ACTION and changes only through setAction. Only toString(Locale) reads it.
     */
    protected String action = FORM_ACTION;

    public void load(Node node)
    {
        NodeList list = node.getChildNodes();

        // Each matching child replaces form, so the last "form" or "tabbedForm" child wins. Text
        // nodes and other names are skipped. Matching ignores case.
        for(int i=0; i<list.getLength(); i++)
        {
            Node n1 = list.item(i);

            if("form".equalsIgnoreCase(n1.getNodeName()))
            {
                form = new Form();
                form.load(n1);
            }
            else if("tabbedForm".equalsIgnoreCase(n1.getNodeName()))
            {
                form = new TabbedForm();
                form.load(n1);

            }
        }
    }


    /**
     * Template rendering adds no action attribute. The cue is handed to the form through setCue
     * rather than written as a Cue element.
     */
    public String getTemplateString(Locale locale)
    {
        Tag tag = new Tag(this.tagName);

        StringBuffer sb = new StringBuffer();

        if(form != null)
        {
            sb.append(tag.open());
            sb.append('\n');

            form.setObjectProfile(this.objectProfile);
            form.setCue(this.cue);

            // A Form renders through toString(locale) and a TabbedForm through
            // getTemplateString(locale). Any other FormInterface leaves the body empty between its
            // tags.
            if(form instanceof Form)
                sb.append(form.toString(locale));
            else if(form instanceof TabbedForm)
                sb.append(form.getTemplateString(locale));
        }

        sb.append(tag.close());
        sb.append('\n');
            
        return sb.toString();       
    }

    public void setAction(String action)
    {
        this.action = action;
    }


    /**
     * Runtime rendering writes the cue as its own Cue element ahead of the form and does not call
     * setCue on the form.
     */
    public String toString(Locale locale)
    {
        Tag tag = new Tag(this.tagName);

        StringBuffer sb = new StringBuffer();

        // The attribute is added before open() so that it lands in the opening tag.
        tag.addAttribute("action", this.action);

        if(form != null)
        {
            sb.append(tag.open());
            sb.append('\n');

            form.setObjectProfile(this.objectProfile);
        
            Cue cueObj = new Cue(this.cue);
            sb.append(cueObj.toString());
        
            sb.append(form.toString(locale));
        }

        sb.append(tag.close());
        sb.append('\n');
            
        return sb.toString();
    }
    
    public FormInterface getForm() {
		return form;
	}
	
	public void setForm(FormInterface form) {
		this.form = form;
	}
	
	public String getObjectProfile() {
		return objectProfile;
	}
	
	public void setObjectProfile(String objectProfile) {
		this.objectProfile = objectProfile;
	}
	
	public String getCue() {
		return cue;
	}
	
	public void setCue(String cue) {
		this.cue = cue;
	}
}
