package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Body;
import com.ibm.itim.common.formModel.FormInterface;
import com.ibm.itim.common.formModel.Page;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A collection of methods that aggregate the form parsing, population and
 * validation tasks into a form processor that takes on the responsibility for
 * calling the individual public processor functions. 
 */
public class FormProcessor implements FormConstants {

	public static final String SOURCE_XML        = "sourceXML";
	public static final String VALIDATION_RESULT = "validationResult";
	public static final String FORM_ACTION = "action";
	public static final String GENERIC_FORM_CUE = "genericFormCue";
	public static final String GENERIC_FORM_CUE_READ_ONLY = "genericFormCueReadOnly";
	public static final String BROWSER_DATE = "browserDate";

	private FormInterface form = null;
	private Collection invalidAttributeLabels;

	/*
	 *	Return the invalid labels collected by the last populateForm call on this object
	 */
	public Collection getInvalidAttributeLabels() {
		return this.invalidAttributeLabels;
	}

	/**
	 * This method is used for rendering the HTML form object with attribute
	 * information.
	 * If a valdation error occurred, we may want to use the SOURCE_XML, that
	 * has linked the detailed error messages with the form attributes.
	 *
	 * @param formTemplate
	 * @param inputFields
	 * @param attributePermissions
	 * @param locale
	 * @param objectProfile
	 * @param attributeMapping an optional mapping, provided when rendering custom or inherited attributes being
	 * rendered on forms that don't have those specific attributes.
	 * @return String form -- in XML format.
	 * @throws AppProcessingException
	 * @throws IOException
	 */
	public String populateForm(
		String formTemplate,
		Map inputFields,
		Map attributePermissions,
		Locale locale,
		String objectProfile,
		Map attributeMapping
		)
		throws AppProcessingException, IOException {

		String cue          = getParam("cue", inputFields);
		String category     = getParam("target_type", inputFields);
		String path         = getParam("path", inputFields);
		String pathFinal    = getParam("finalPath", inputFields);
		Date clientTime = null;

		if (inputFields != null)
			clientTime = (Date) inputFields.get(BROWSER_DATE);
		FormParser formParser   = null;
		FormPopulator formPopulator = null;

		try {
			formParser   = new FormParser();
			formPopulator = new FormPopulator(locale);

			// The parser reference is cleared right after parsing, because only the returned Page
			// is needed from here on.
			Page page = formParser.parse(formTemplate);
			formParser = null;

			page.setObjectProfile(objectProfile);
			// Cue resolution: an explicit cue wins; otherwise the cue is looked up by target_type,
			// or a generic cue is used, with a read-only variant when no attribute is writeable.
			page.setCue(getCue(cue, category, locale, attributePermissions));
			page.setLanguageDirection(I18NMessage.getLanguageDirection(locale));
			page.setPath(path);
			page.setPathFinal(pathFinal);

			Body body = page.getBody();
			// The form is kept in a field, so the last form processed stays reachable from this
			// object after the call.
			form = body.getForm();

			if (clientTime!=null) {
				form.setClientTime(clientTime);
			}
			// Tab titles are set before population, and in the same order in every entry point of
			// this class.
			formPopulator.setTabTitles(form);
			formPopulator.populateForm(page, form, inputFields, attributePermissions, attributeMapping);
			// This replaces the labels from any earlier call, so getInvalidAttributeLabels only
			// reflects the most recent populateForm.
			this.invalidAttributeLabels = formPopulator.getInvalidLabels();
			formPopulator = null;
			SystemLog.getInstance().logDebug(
				this,
				"Formprocessor.populateForm calling page.toString for locale: " + locale + "; formTemplate: " + formTemplate);

			// Rendering uses the locale, so the same template can produce different XML for
			// different locales.
			return page.toString(locale);
		}
		catch (Exception e) {
			SystemLog.getInstance().logError(this, "Exception: ", e);
			return null;
		}
	}

	/**
	 * This method is used for rendering the HTML form object with attribute
	 * information.
	 * If a valdation error occurred, we may want to use the SOURCE_XML, that
	 * has linked the detailed error messages with the form attributes.
	 * In this call, formRequest contains the current request information, particularly form state
	 * data being supplied from the browser.
	 *
	 * @param formTemplate
	 * @param inputFields
	 * @param attributePermissions
	 * @param locale
	 * @param objectProfile
	 * @param attributeMapping an optional mapping, provided when rendering custom or inherited attributes being
	 * rendered on forms that don't have those specific attributes.
	 * @return String form -- in XML format.
	 * @throws AppProcessingException
	 * @throws IOException
	 */
	public String populateForm(
		String formTemplate,
		Map inputFields,
		Map attributePermissions,
		Map formRequest,
		Locale locale,
		String objectProfile,
		Map attributeMapping)
		throws AppProcessingException, IOException {

		String cue          = getParam("cue", formRequest);
		String category     = getParam("target_type", formRequest);
		String path         = getParam("path", formRequest);
		String pathFinal    = getParam("finalPath", formRequest);
		Date clientTime = null;
		if (formRequest != null) {
			clientTime = (Date) formRequest.get(BROWSER_DATE);
		}
		FormParser formParser   = null;
		String returnFormXmlString = null;
		FormPopulator formPopulator = null;
		String action = null;

		try {

			formParser   = new FormParser();
			formPopulator = new FormPopulator(locale,formRequest);

			if (formRequest != null) {
				action = (String) formRequest.get(FORM_ACTION);
			}

			Page page = formParser.parse(formTemplate);
			formParser = null;

			page.setObjectProfile(objectProfile);
			page.setCue(getCue(cue, category, locale, attributePermissions));
			page.setLanguageDirection(I18NMessage.getLanguageDirection(locale));
			page.setPath(path);
			page.setPathFinal(pathFinal);

			Body body = page.getBody();
			form = body.getForm();

			// An action from the request is set on both the body and the form, so both carry the
			// same target.
			if (action != null) {
				body.setAction(action);
				form.setAction(action);
			}

			if (clientTime!=null) {
				form.setClientTime(clientTime);
			}

			formPopulator.setTabTitles(form);
			formPopulator.populateForm(page, form, inputFields, attributePermissions, attributeMapping);
			this.invalidAttributeLabels = formPopulator.getInvalidLabels();
			formPopulator = null;
			SystemLog.getInstance().logDebug(
				this,
				"Formprocessor.populateForm calling page.toString for locale: " + locale);


			returnFormXmlString = page.toString(locale);
			return returnFormXmlString;
		}
		catch (Exception e) {
			SystemLog.getInstance().logError(this, "Exception: ", e);
			return null;
		}
	}

	/**
	 * This method is used for server side validation of a form. It validates the
	 * attributes hrer and in addition provides an objects of type FormInterface
	 * in return, that has the errorLabels added to the related attributes.
	 *
	 * @param inputFields
	 * @param attributePermissions
	 * @param formTemplate
	 * @param locale
	 * @param objectProfile
	 * @param attributeMapping an optional mapping, provided when rendering custom or inherited attributes being
	 * rendered on forms that don't have those specific attributes.
	 * @return Map of validation results
	 * @throws AppProcessingException
	 * @throws IOException
	 */
	public Map validateForm(
		Map inputFields,
		Map attributePermissions,
		String formTemplate,
		Locale locale,
		String objectProfile,
		Map attributeMapping)
		throws AppProcessingException, IOException {

		Map result = new HashMap();

		String cue        = getParam("cue", inputFields);
		String category   = getParam("target_type", inputFields);
		String path       = getParam("path", inputFields);
		String pathFinal  = getParam("finalPath", inputFields);
		// This dereferences inputFields without a null check, so a null map throws here, before
		// the try block. Only the later action lookup guards against null.
		Date clientTime   = (Date) inputFields.get(BROWSER_DATE);

		FormParser formParser      = null;
		FormValidator validator    = null;
		String action              = null;

		try {
			validator     = new FormValidator(locale);
			formParser    = new FormParser();

			if (inputFields != null) {
				action = (String) inputFields.get(FORM_ACTION);
			}

			FormPopulator formPopulator = new FormPopulator(locale,inputFields);
			Page page = formParser.parse(formTemplate);
			formParser = null;

			page.setObjectProfile(objectProfile);
			page.setCue(getCue(cue, category, locale, attributePermissions));
			page.setLanguageDirection(I18NMessage.getLanguageDirection(locale));
			page.setPath(path);
			page.setPathFinal(pathFinal);

			Body body = page.getBody();
			form = body.getForm();

			if (action != null) {
				body.setAction(action);
				form.setAction(action);
			}

			if (clientTime!=null) {
				form.setClientTime(clientTime);
			}
			formPopulator.setTabTitles(form);

			// A null permissions map is replaced with an empty one for population only; the
			// validator still receives the original value, null included.
			if (attributePermissions == null) {
				formPopulator.populateForm(
					page,
					form,
					inputFields,
					new HashMap(),
					attributeMapping);
			}
			else {
				formPopulator.populateForm(
					page,
					form,
					inputFields,
					attributePermissions,
					attributeMapping);
			}

			formPopulator = null;

			if (!validator.validateForm(form, attributePermissions)) {
				Vector messages = validator.getValidationSummary();

				/* Since messagetext probably contains extra info besides the
				 * ITIM standard ID, we cannot check to see if messagedText is
				 * null.  Instead we know that if the summary has 2 records, then
				 * one is a header.  Therefore we check to see if the size is > 1
				 * which is greater than just the header
				 */
				if (messages.size() > 1) {
					form.setValidationSummary(messages);
					SystemLog.getInstance().logDebug(
						this,
						"Formprocessor.validateForm calling page.toString for locale: "+locale);

					result.put(SOURCE_XML, page.toString(locale));
					// The rendered XML is included on failure so that the error labels attached to
					// attributes can be shown.
					result.put(VALIDATION_RESULT, new Boolean(false));
				}
			}
			else {
				SystemLog.getInstance().logDebug(
					this,
					"Formprocessor.validateForm calling page.toString for locale: "+locale);
				result.put(SOURCE_XML, page.toString(locale));
				result.put(VALIDATION_RESULT, new Boolean(true));
			}
		}
		catch (Exception e) {
			SystemLog.getInstance().logError(this, "Exception: ", e);
			return null;
		}

		validator = null;

		return result;
	}

	/**
	 * Switch the tab and return form in a string format.
	 *
	 * @param formTemplate
	 * @param inputFields
	 * @param attributePermissions
	 * @param tabIndex
	 * @param attributeMapping an optional mapping, provided when rendering custom or inherited attributes being
	 * rendered on forms that don't have those specific attributes.
	 * @return form xml
	 * @throws AppProcessingException
	 * @throws IOException
	 */
	public String switchFormTab(
		String formTemplate,
		Map inputFields,
		Map attributePermissions,
		int tabIndex,
		Locale locale,
		Map attributeMapping)
		throws AppProcessingException, IOException {
		String cue="";
		String category="";
		String path="";
		String pathFinal="";
		Date clientTime = null;
		String action = null;
		String objectProfile = "";
		Page page = null;
		cue =     getParam("cue", inputFields);
		category =     getParam("target_type", inputFields);
		path =     getParam("path", inputFields);		
		pathFinal = getParam("finalPath", inputFields);
		// This dereferences inputFields without a null check, so a null map throws outside the try
		// block.
		clientTime   = (Date) inputFields.get(BROWSER_DATE);
		objectProfile = getParam("object_profile", inputFields);
		try {
			FormParser formParser      = new FormParser();
			FormPopulator formPopulator = new FormPopulator(locale, inputFields);

			if (inputFields != null) {
				action = (String) inputFields.get(FORM_ACTION);
			}

			page = formParser.parse(formTemplate);
			formParser = null;
			page.setObjectProfile(objectProfile);
			page.setCue(getCue(cue, category, locale, attributePermissions));
			page.setLanguageDirection(I18NMessage.getLanguageDirection(locale));
			page.setPath(path);
			page.setPathFinal(pathFinal);
			Body     body     = page.getBody();
		    form = body.getForm();

			if (action != null) {
				body.setAction(action);
				form.setAction(action);
			}

			if (clientTime!=null) {
				form.setClientTime(clientTime);
			}
			formPopulator.setTabTitles(form);

			formPopulator.populateForm(
				page,
				form,
				inputFields,
				attributePermissions,
				attributeMapping);
				
			formPopulator = null;
			// The form is fetched again from the page after population, and the tab switch is
			// applied to that form.
			form = page.getBody().getForm();
			
			form.switchTabTo(tabIndex);

			SystemLog.getInstance().logDebug(
				this,
				"Formprocessor.switchFormTab calling page.toString for locale: " + locale);

			return page.toString(locale);
		}
		catch (Exception e) {
			SystemLog.getInstance().logError(this, "Exception: ", e);
			return null;
		}
	}
	
	/**
	 * Safely retrieves a parameter value from a Map as a String.
	 * @param paramName the key for the desired parameter.
	 * @param source map containing the parameter.
	 * @return a String representation of the parameter.
	 * 
	 */
	private String getParam(String paramName, Map source){
		String param = "";
		if (source != null) {
			try {
				param = (String) source.get(paramName);
				if (param == null){
					param = "";
				}
			} catch (Exception e){
				param = "";
			}
		}
		return param;
	}

	/**
	 * Identify which Cue string is assigned to a Form to be rendered.
	 *
	 * Determine which CUE string to apply to a form. Scenario based string is
	 * used if no overriding cue is supplied.
	 * @param cue
	 * @param cat
	 * @param locale
	 * @param permissions
	 * @return String the cue for the form
	 */
	public String getCue(String cue, String cat, Locale locale, Map permissions) {
			String genericCue = "";	
			
			// An empty cue counts as absent, so an empty string falls through to the category
			// lookup.
			if (cue != null && !cue.equals("")) {
				genericCue = cue;
			}
			else if (cat != null && !cat.equals("")) {				
					if (FormSecurityHelper.allAttributesAreReadOnly(permissions)) {
						// For example, cat "person" gives the key customForm.cue.readOnly.person.
						// If that key is missing, getMessage returns the key itself.
						String cueROKey = "customForm.cue.readOnly." + cat;
						genericCue = getMessage(cueROKey, locale);
					}
					else {
						String cueKey = "customForm.cue." + cat;
						genericCue = getMessage(cueKey, locale);
					} 	
					
			}
			else {
				if (FormSecurityHelper.allAttributesAreReadOnly(permissions)) {
					genericCue = getMessage(GENERIC_FORM_CUE_READ_ONLY,locale);
					
				}
				else {
					genericCue = getMessage(GENERIC_FORM_CUE,locale);
				}
			}
	return genericCue;
	}
	
	/**
	 * Look up a message in the Messages bundle, falling back to the key
	 * when it is missing.
	 *
	 * @param messageKey
	 * @param locale
	 * @return String the message text
	 */
	public String getMessage(
		String messageKey,
		Locale locale) {
		// The key is the fallback, so callers always get non-null text for a non-null key.
		String message = messageKey;
		try {
			ResourceBundle messages = this.getMessageBundle(locale);
			message = messages.getString(messageKey);
			return message;
		}
		catch (MissingResourceException mre) {
			return message;
		}
	}
	
	/**
	 * Look up a label in the CustomLabels bundle, falling back to the key
	 * when it is missing.
	 *
	 * @param labelKey 
	 * @param locale
	 * @return String the label text
	 */	
	public String getLabel(String labelKey, Locale locale){
		String label = labelKey; 
		
			try {
				ResourceBundle labels = this.getLabelsBundle(locale);
				label = labels.getString(labelKey);
				return label;
			}
			catch (MissingResourceException mre) {
				return label;
			}
	}

	/**
	 * Load the Messages resource bundle for the given locale.
	 *
	 * @param locale
	 * @return ResourceBundle system messages
	 */
	public ResourceBundle getMessageBundle(Locale locale) {
		// getBundle throws MissingResourceException when no bundle exists; getMessage catches it
		// and returns the key.
		ResourceBundle messages =
			ResourceBundle.getBundle("Messages", locale);
		return messages;
	}

	/**
	 * Load the CustomLabels resource bundle for the given locale.
	 *
	 * @param locale
	 * @return ResourceBundle
	 */
	public ResourceBundle getLabelsBundle(Locale locale) {
		ResourceBundle labels =
			ResourceBundle.getBundle("CustomLabels", locale);
		return labels;
	}
}
