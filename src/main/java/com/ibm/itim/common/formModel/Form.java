package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Form extends FormInterface {

    private List formElements;
    private ValidationSummary validationSummary;
    private String name;

    public Form(){
    }

    public void load(Node node) {
	// Each load call starts a new list, so loading twice replaces the earlier elements instead of
	// appending to them.
	formElements = new ArrayList();

	NamedNodeMap attributes = node.getAttributes();
        // Take the name attribute
	Node nameNode = attributes.getNamedItem("name");
	if (nameNode != null)
		name = nameNode.getNodeValue();

        NodeList nodeList = node.getChildNodes();
        // Loop through the nodes
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if ("formElement".equalsIgnoreCase(n.getNodeName())){
                FormElement fe = new FormElement();
                fe.load(n);
                formElements.add(fe);
            } else if ("validationSummary".equalsIgnoreCase(n.getNodeName())){
                validationSummary = new ValidationSummary();
                validationSummary.load(n);
            }
        }

	// Set the isCustom property to true
	setIsCustomForm(true);

    }

    public String toString(Locale locale) {
        Tag tag = new Tag("form");
        tag.addAttribute("action", action);

	if (name != null) tag.addAttribute("name", name);

        // If it's a custom form add the property to render the submit button accordingly
	if (isCustomForm()) tag.addAttribute("customForm", "true");

        StringBuffer sb = new StringBuffer();
	// If form elements list is not empty...
	if (!formElements.isEmpty()){
            // Add the <form></form> tag
	    sb.append(tag.open()); sb.append('\n');

            // Add object profile field to the form
            if (objectProfile != null) {
              Tag objectProfileInput = new Tag("input");
              objectProfileInput.addAttribute("name", "object_profile");
              objectProfileInput.addAttribute("type", "hidden");
              // The object profile is escaped, but the cue below is appended as raw markup.
              objectProfileInput.addAttribute("value", TextUtility.escapeSpecialCharacters(objectProfile));
              sb.append(objectProfileInput.toString());
            }
        
            // Add the cue to the form
            if (cue != null) {
              Tag formCueTag = new Tag("formElement");
              formCueTag.addAttribute("name", "cue");
              sb.append(formCueTag.open());
              Tag dataTag = new Tag("data");
              sb.append(dataTag.open() +  cue + dataTag.close());
              sb.append(formCueTag.close());
              
            }

            ListIterator lit = formElements.listIterator();
            // For each form element
            while (lit.hasNext()){
                FormElement fe = (FormElement)lit.next();
                // The return value is discarded; the call runs before the visibility check below.
                fe.getFormContent();

                // Elements that are not read-writeable are hidden
                if (!fe.isReadWriteable())
                {
                    // This changes the stored element, so the element stays hidden in later
                    // renders even if its flags change.
                    fe.setIsVisible(false);
                }

                // Add the form element
		sb.append(fe.toString(locale));
            }
	}

        // Only add a validation summary if we have one
        if (validationSummary != null) {
            sb.append(validationSummary.toString());
        }

        // add the closing </form> tag
        sb.append(tag.close()); sb.append('\n');
	return sb.toString();
    }

    /**
     * Gets the formElements
     * @return Returns a List
     */
    public List getFormElements() {
	return formElements;
    }
    /**
     * Sets the formElements
     * @param formElements The formElements to set
     */
    public void setFormElements(List formElements) {
	this.formElements = formElements;
    }

     /**
      * This form has no tabs: getTabs returns null and switchTabTo does nothing.
      */
     public List getTabs() {
        return null;
    }

    public void switchTabTo(int tabindex)
    {
        return;
    }

    public void setValidationSummary(Vector messages) {
        validationSummary = new ValidationSummary();
        validationSummary.load(messages);
    }
}
