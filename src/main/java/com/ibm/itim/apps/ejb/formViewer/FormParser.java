package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Body;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.FormInterface;
import com.ibm.itim.common.formModel.Page;
import com.ibm.itim.common.formModel.Tab;
import com.ibm.itim.logging.SystemLog;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * FormParser processes the XML template for the passed APP_FORM definitions and creates a 
 * Page data object.
 *
 */

public class FormParser
{
	private static final String MSG_PREFIX = "com.ibm.itim.apps.ejb.formViewer.";

	private static final String MSG_BAD_FORM = MSG_PREFIX + "MESSAGE_BAD_FORM";

	/**
	 * Parses the xml template into a Page object.
	 * 
	 * @param xmlTemplate The XML String of form/page definition to parse
	 * @return The Page loaded from the xml template
	 * @throws AppProcessingException when the xml template cannot be parsed.
	 */
	public static Page parse(String xmlTemplate) throws AppProcessingException
	{
		Page pageObject = new Page();

		// Creating the DOM document object from the xml input
		try
		{
			// A null document from a failed parse makes load fail, which is caught below and
			// reported as MSG_BAD_FORM; the original cause is not passed on.
			pageObject.load(createDOMDocumentFromMarkup(xmlTemplate));
		}
		catch (Exception e)
		{
			// catch to wrap checked exception
			throw new AppProcessingException(MSG_BAD_FORM, "Unable to parse the form template.");
		}

		return pageObject;
	}

	/**
	 * Parses the incoming xml string into a org.w3c.dom.Document object for processing.
	 * @param xmlString a String object containing the xml form or page template.
	 * @return the dom document object, or null if parsing failed.
	 */
	public static Document createDOMDocumentFromMarkup(String xmlString)
	{
		Document document = null;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Reader reader;
		InputSource inputSource;

		try
		{
			factory = DocumentBuilderFactoryImpl.newInstance();

			// Do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			builder = factory.newDocumentBuilder();

			reader = new StringReader(xmlString);
			inputSource = new InputSource(reader);

			document = builder.parse(inputSource);
		}
		catch (Exception e)
		{
			// The class object is looked up once by name and cached in formParserClass; later
			// failures reuse it. Parse errors are logged here and null is returned, so callers
			// must handle a null document rather than an exception.
			SystemLog.getInstance().logError((formParserClass != null ? formParserClass
							: (formParserClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormParser"))).getName(), (new StringBuffer())
							.append("Unhandled exception: [").append(e.getClass().getName()).append("] ").append(e.getMessage())
							.toString(), e);
		}

		return document;
	}

	/**
	 * Collect a List of FormElements from a Page definition
	 * @param page The Page representing the form html definition.
	 * @return a List of FormElements contained on the page.
	 */
	public List getFormElementsFromPage(Page page)
	{
		// Any failure while walking the page, such as a missing body or form, is logged and leaves
		// an empty list or whatever was collected before the failure, so callers never receive
		// null from here.
		List formElements = new ArrayList();
		try
		{
			Body body = page.getBody();
			FormInterface form = body.getForm();

			formElements = form.getFormElements();
			List tabs = form.getTabs();
			if (tabs != null)
			{
				// When the form has tabs, the elements are taken from the tabs only and the
				// form-level list read above is discarded.
				formElements = getFormElementsFromTabs(tabs);
			}
		}
		catch (Exception e)
		{
			SystemLog.getInstance().logError(this,
							(new StringBuffer()).append("Unhandled exception: [").append(e.getClass().getName()).append("] ")
											.append(e.getMessage()).toString(), e);
		}

		return formElements;
	}

	/**
	 * Collect a List of column names from a Page definition.
	 * @param page compiled form page definition.
	 * @return List of String names for each column found.
	 */
	public List getFormElementNames(Page page)
	{
		List formElementNames = new ArrayList();

		List formElements = getFormElementsFromPage(page);
		Iterator it = formElements.iterator();
		while (it.hasNext())
		{
			FormElement fe = ((FormElement) it.next());
			// Duplicate unprefixed names are kept, in page order, so the list may repeat a name.
			String formElementName = FieldName.unPrefix(fe.getName());
			formElementNames.add(formElementName);
		}

		return formElementNames;
	}

	/**
	 *Collect a List of column names and lableKeys from a Page definition.
	 * @param page compiled form page definition.
	 * @return Map with column names as key and LabelKey as value.
	 */
	public Map getFormElementNamesAndLabelKeys(Page page)
	{
		Map formElementNames = new HashMap();

		List formElements = getFormElementsFromPage(page);
		Iterator it = formElements.iterator();
		while (it.hasNext())
		{
			FormElement fe = ((FormElement) it.next());
			// Element names are stored without their prefix; if two elements share an unprefixed
			// name, the later one's label replaces the earlier one in the map.
			String formElementName = FieldName.unPrefix(fe.getName());
			String formElementLabelKey = fe.getLabel();
			formElementNames.put(formElementName, formElementLabelKey);
		}

		return formElementNames;
	}

	/**
	 * Compile a List of FormElements from the tabs sequence. 
	 * @param tabs a List of Tab objects that contain the form elements of our form page.
	 * @return a List of all FormElements from the passed tabs.
	 */
	private List getFormElementsFromTabs(List tabs)
	{
		List formElements = new ArrayList();
		List tabFormElements = new ArrayList();

		Iterator it = tabs.iterator();
		while (it.hasNext())
		{
			Tab tab = (Tab) it.next();
			tabFormElements = tab.getFormElements();

			// append the non-null tab form elements to our list.
			Iterator itfe = tabFormElements.iterator();
			while (itfe.hasNext())
			{
				FormElement fe = (FormElement) itfe.next();
				// Null entries inside a tab are skipped, so the returned list holds no nulls; a
				// tab whose element list is null would throw here and be caught by the caller.
				if (fe != null)
				{
					formElements.add(fe);
				}
			}
		}

		return formElements;
	}

	static Class formParserClass;

	/**
	 * Converts the checked ClassNotFoundException into an error, so a lookup failure is not
	 * swallowed by the catch blocks that log and continue.
	 */
	static Class classForName(String s)
	{
		Class class1;
		try
		{
			class1 = Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

}
