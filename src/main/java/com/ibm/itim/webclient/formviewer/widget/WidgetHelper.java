/*
 * Supports the widget servlet. createDOMDocument parses the session's form template string into a
 * DOM, getFormElementsFromPage loads it into a Page and extracts its form elements, and
 * getRenderableWidget fills the chosen element's content with the submitted value, merged labels
 * and a type-specific cue. Input arrives through the props map built by the servlet, keyed
 * fieldvalue, interval, CustomLabels and Messages, and the labels map in it is changed in place.
 */
package com.ibm.itim.webclient.formviewer.widget;

import com.ibm.itim.apps.ejb.formViewer.FormParser;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.LoginHours;
import com.ibm.itim.common.formModel.Page;
import com.ibm.itim.common.formModel.PasswordPopup;
import com.ibm.itim.common.formModel.UMask;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WidgetHelper {
   /**
    * Builds the renderable form content of a widget from the
    * request properties and the localized labels and messages.
    * @param props request values, custom labels and messages
    * @return FormContent
    */
    public static FormContent
    getRenderableWidget(Map props, FormElement fe, Locale locale) {

		// Either may be null when the request lacks that parameter.
		String value = (String)props.get("fieldvalue");
		String interval = (String)props.get("interval");

		Map localizedLabels= (Map)props.get("CustomLabels");

		ResourceBundle messages= (ResourceBundle)props.get("Messages");
		// The returned map is the same object, now possibly holding mismatchMsg.
		localizedLabels = mergeLabelsAndMessages(localizedLabels, messages);

		// Labels are keyed by the unprefixed field name, the same key form the servlet's
		// permission check uses.
		String fieldName =  FieldName.unPrefix(fe.getName());
		String nameLabel = (String)localizedLabels.get(fieldName);

		// Fallback lookup for a field without a label; a missing key leaves the map unchanged and
		// the label absent.
		if (nameLabel == null) {
		    I18NMessage i18Messages = new I18NMessage(locale, "CustomLabels");
		    try {
			String label = i18Messages.getMessage(fieldName);
			localizedLabels.put(fieldName, label);
		    }
		    catch (MissingResourceException mre) {
		    }  // do nothing
		}

		String cue = new String();
		FormContent fc = fe.getFormContent();
		// A null value leaves the content's current value in place.
		if (value!=null) fc.setValue(value);
		fc.setLabels(localizedLabels);

		// The cue stays empty for other content types, and a missing message key is swallowed,
		// also leaving it empty; only login hours take the interval.
		try {

			if (fc instanceof LoginHours) {
			    cue = messages.getString("widgetLoginHoursCue");
			    fc.setInterval(interval);
			}  else if (fc instanceof UMask) {
			    cue = messages.getString("widgetUMaskCue");
			}  else if (fc instanceof PasswordPopup) {
			    cue = messages.getString("widgetPasswordPopupCue");
			}
		}
		catch (Exception e) {
		}

		fc.setCue(cue);

        return fc;
    }

	/**
	 * This method parses an XML string into a document.
	 * @param 	xmlString - the XML to parse
	 * @return	Document that represents the parsed XML, or null if parsing fails
	*/
	public static Document createDOMDocument(String xmlString) {

		// Stays null when the string is not well-formed XML or the builder cannot be configured.
		Document document = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Reader reader= new StringReader(xmlString) ;
			InputSource inputSource= new InputSource(reader);
			document = builder.parse(inputSource);
		} catch (Exception e) {
			SystemLog.getInstance().logError(WidgetHelper.class.getName(), e.getMessage(), e);
        }

		return document;
	}

	/*
	 * Given a Document, returns a list of the FormElements
	 * that contains in the Page
	 */
	public static List getFormElementsFromPage (Document document) {
	FormParser formParser = new FormParser ();
	Page formModelPage = new Page();
	formModelPage.load(document);
	List formElements = new ArrayList();
	// A parser failure is logged and an empty list returned, so the servlet renders nothing.
	try {
	   formElements = formParser.getFormElementsFromPage(formModelPage);
	   } catch (Exception e) {
		SystemLog.getInstance().logError(WidgetHelper.class.getName(), e.getMessage(), e);
                  }

	   return formElements;
	}

	public static Map mergeLabelsAndMessages (Map labels, ResourceBundle messages) {
		String mismatchMsg = "";
		try {
			// An absent key or a null bundle leaves the map as it was; when present the message is
			// added under the key mismatchMsg.
			mismatchMsg = messages.getString("mismatchMsg");
			labels.put("mismatchMsg", mismatchMsg);

		} catch (Exception e1){
			// the message is optional
		}
		return labels;
	}

}
