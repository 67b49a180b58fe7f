package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.util.DirectoryObjectEntityFactory;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.DateInput;
import com.ibm.itim.common.formModel.EditableTextList;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.FormInterface;
import com.ibm.itim.common.formModel.IDate;
import com.ibm.itim.common.formModel.IFilter;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Mover;
import com.ibm.itim.common.formModel.Option;
import com.ibm.itim.common.formModel.OptionalDateInput;
import com.ibm.itim.common.formModel.Page;
import com.ibm.itim.common.formModel.RadioGroup;
import com.ibm.itim.common.formModel.SearchControl;
import com.ibm.itim.common.formModel.SearchFilter;
import com.ibm.itim.common.formModel.SearchMatch;
import com.ibm.itim.common.formModel.Select;
import com.ibm.itim.common.formModel.SubForm;
import com.ibm.itim.common.formModel.Tab;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DateOffset;
import com.ibm.itim.util.I18NMessage;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class FormPopulator implements FormConstants {
	/**
	 * Constructor.
	 */
	public FormPopulator() {
		;
	}

	private java.util.Locale locale;
	private Collection invalidAttributeLabels = new Vector();
	private Map labels;	
	private static final String INVALIDATE_D_ROLE_REMOVAL_MSG = "personInvalidateDynamicRoleRemoval";
	public static final String CUSTOM_RESOURCE_BUNDLE = "com.ibm.itim.bundles.CustomLabels";
	private static final String ACTIVE = "0";
	private static final String INACTIVE = "1";
	private Map formRequest;

	/**
	 * Constructor for FormPopulator.
	 */
	public FormPopulator(java.util.Locale locale) {
		super();
		this.locale = locale;
		labels = (HashMap) getLabels(locale);

	}
	
	public FormPopulator(java.util.Locale locale, Map formRequest){
	    this(locale);
	    this.formRequest = formRequest;
	}

	/**
	 * Populates a form page with data from an attributeValues Map and the action menu's interesting access rights.
	 * 
	 * @param page -
	 *            FormModel Page
	 * @param form -
	 *            FormModel form
	 * @param attributeValues -
	 *            a Map containing the values to populate the form with
	 * @param accessRights -
	 *            a Map containing all access rights info
	 * @param attributeMapping -
	 *            a Map to map form elements to service specific attribute names
	 */
	public void populateForm(Page page, FormInterface form, Map attributeValues, Map accessRights, Map attributeMapping) {
		FormParser formParser = new FormParser();
		FormSecurityHelper formSecurityHelper = new FormSecurityHelper();
		// get the list of form elements
		List formElements = formParser.getFormElementsFromPage(page);
		Iterator it = formElements.iterator();
		while (it.hasNext()) {
			FormElement fe = (FormElement) it.next();
			String name = fe.getName();
			// The label is localized before the required override and ACL run, so later steps see
			// the localized label.
			setLabel(name, fe);
			// the request may override the required setting from the form definition
			if(this.overrideRequiredFields()){
				fe.setIsRequired(false);
			}
			FormContent fc = fe.getFormContent();
			if (hasInnerLabels(fc)) {
				setInnerLabels(labels, fc);
			}
			try {
				// Elements with no name or no content keep only their label and required changes;
				// the population and ACL steps are skipped.
				if (name != null && fc != null) {
					populateFormContent(attributeValues, attributeMapping, fc, name);
					String unPrefixedName = FieldName.unPrefix(name);
					// apply access rights
					formSecurityHelper.applyACL(fe, fc, unPrefixedName, accessRights, attributeMapping);
					// if readOnlyOnModify is set to true and these are modify actions. 
					if(this.isReadOnlyOnModify(fc)){
						fc.setReadOnly(true);
					}
					// if hiddenOnModify is set to true and these are modify actions. 
					if(this.isHiddenOnModify(fc)){
                        fe.setIsHiddenOnModify(true);
                    }
				}
			} catch (Exception e) {
				SystemLog.getInstance().logError(
						this,
						"Unhandled exception: [" + e.getClass().getName() + "] " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Populates an individual form element.
	 * 
	 * @param values
	 * @param attributeMapping
	 * @param fc
	 * @param name
	 */
	public void populateFormContent(Map values, Map attributeMapping, FormContent fc, String name) {	 
		String unPrefixedName = FieldName.unPrefix(name);
		fc.setLocale(locale);
		boolean attributeValueExists = false;
		// data is available
		if (values != null) {
			AttributeValue av = (AttributeValue) values.get(unPrefixedName);
			if (av != null) {
				attributeValueExists = true;
				// set the data as the value
				if (isMultiValuedWidget(fc)) {
					setValues(fc, av);
				} else {
					if (fc instanceof IDate) {
						/*
						 * IDate elements, the value will come back as GMT date.
						 * It needs to be treated specially before setting as
						 * the form elements' value.
						 */
						Date date = av.getDate();
						// The stored date is GMT; shifting it by the default zone's raw offset
						// makes the widget show the same wall-clock time. For example, in a zone
						// at UTC+2 the offset is 7200000 ms.
						date = setTimeZone(date);
						String gmtString = "";
						try {
							// A null date throws here, which leaves the value as the empty string.
							gmtString = (new Long(date.getTime())).toString();
						} catch (Exception e) {
							;
						}
						setValue(fc, gmtString);
					} else if (av.getValues().size() > 1) { 
						// set multivalued attributes
						setValue(fc, av.getValues());

					} else {
						String value = av.getString();
						if (value != null) { // Should not set value as null.
							setValue(fc, value);
						}
					}
				}
			} else if (isMultiValuedWidget(fc)) { // av is null
				populateMultiValuedWidget(fc, values, name);
			} else if (fc instanceof IDate) {
				/*
				 * IDate elements, the value will come back as GMT date.
				 * It needs to be treated specially before setting as
				 * the form elements' value.
				 */
				String millisPostFix = name+".gmt";
				// With no attribute value, the widget's epoch millis come back from the request
				// under name + ".gmt", e.g. "data.start.gmt".
				String value = (String)values.get(millisPostFix);
				fc.setValue(value);
			} else {
				// could be a combination of String and String[]
				Object value = values.get(name);
				if (value instanceof String[]) {
					String[] valuesIn = (String[]) value;
					// setValue requires a Vector for collections, so the array is copied into one
					// rather than wrapped as some other List.
					Vector copyValsIn = new Vector();
					for (int i = 0; i < valuesIn.length; i++) {
						copyValsIn.add(valuesIn[i]);
					}
					setValue(fc, copyValsIn);
				} else {
					setValue(fc, value);
				}
			}
		} else {
			// no data available: a required date input defaults to the current date
			if(isMultiValuedWidget(fc)){
				populateMultiValuedWidget(fc, values, name);
			}
			// OptionalDateInput is excluded so an optional date stays empty when there is no data.
			if (fc instanceof DateInput && !(fc instanceof OptionalDateInput)) {
				Date date = new Date();
				date = setTimeZone(date);
				String gmtString = "";
				try {
					/*
					 * IDate elements, the value will come back as GMT date.
					 * It needs to be treated specially before setting as
					 * the form elements' value.
					 */
					gmtString = (new Long(date.getTime())).toString();
				} catch (Exception e) {
					;
				}
				setValue(fc, gmtString);
			}

		}

		/*
		 * Collect the localized label of a field whose stored value could not
		 * be selected among its options.
		 */

		if (attributeValueExists == true) {

			// Labels are collected only for fields that had a stored attribute value that could
			// not be matched to an option; getInvalidLabels exposes the accumulated list.
			if (!fc.getValueToSelectInOptions()) {
				String label = fc.getLabel();
				if (label != null && !label.equals("")) {
					//remove the leading $ if there is one
					if (label.startsWith("$")) {
						// Stripping the "$" turns the label into a key for the CustomLabels
						// bundle.
						label = label.substring(1, label.length());
					}
					//look up the label in the settings (using I18NMessage for the same) 
					I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
					label = customLabels.getMessage(label);
					invalidAttributeLabels.add(label);
				}

			}

		}

	}

	/**
	 * Returns null for a null date. The ZONE_OFFSET used is the raw zone offset without daylight
	 * saving, so in summer the result can differ by the DST amount.
	 */
	public Date setTimeZone(Date date) {
		if (date != null) {
			// create date in GMT.
			Calendar calendar = new GregorianCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			calendar.setTime(date);

			// get the offset from default timezone.
			Calendar offSetCalendar = new GregorianCalendar(TimeZone.getDefault());
			// The offset is in milliseconds; e.g. UTC-5 gives -18000000.
			int offSet = offSetCalendar.get(Calendar.ZONE_OFFSET);
			try {
				// make the date be in the default timezone.
				return DateOffset.correctOffset(date, offSet);
			} catch (java.lang.NumberFormatException nfe) {
				SystemLog.getInstance().logError(this, nfe.getMessage(), nfe);
				return date;
			}
		} else {
			return date;
		}
	}

	/**
	 * Set the value on a form element. Multi value edit boxes are also handled
	 * by this method, since they are displayed as pickLists and their values
	 * get set as a collection here.
	 */
	public void setValue(FormContent fc, Object value) { 
		String singleValue = ""; 
		if (value instanceof Collection) {
			setVals(fc, (Collection) value);
			// The value is cast to Vector and its first element read, so any other Collection type
			// throws ClassCastException and an empty collection throws
			// ArrayIndexOutOfBoundsException; both escape to populateForm's catch for the element.
			Vector v = (Vector) value;
			// the first entry becomes the single value
			singleValue = (String) v.elementAt(0);
		} else {
			singleValue = (String) value;
			// For a dynamic role DN this marks the option read only before its value is set.
			if (fc instanceof SearchMatch) {
				SearchMatch sm = (SearchMatch) fc;
				setReadOnlyMessage(singleValue, sm, sm.getCategories());
			}
		}
		// a radio group mapped to a status returns 0 or 1; use the
		// localized label instead
		if (fc instanceof Input && fc.getType().equals("radio")) {
			// Only the exact strings "0" and "1" are swapped for their labels; if the labels map
			// holds no such key, the value becomes null and fc.setValue receives null.
			if (singleValue.equals(ACTIVE) || singleValue.equals(INACTIVE)) {
				singleValue = (String) labels.get(singleValue);
			}
		}

		fc.setValue(singleValue); 
		
		/*
		 * A single-valued search control shows the display name of its value
		 * as mask.
		 */
		
		if(fc instanceof SearchControl){
		    SearchControl sc = (SearchControl) fc;
		    if(!sc.isMultiValued()){
				sc.setMaskValue(getLabelFromDirectoryObject(singleValue, sc.getCategories()));
				fc = sc;
			}
		}
		if(fc instanceof SearchMatch){
			SearchMatch sc = (SearchMatch) fc;
			if(!sc.isMultiValued()){
				sc.setMaskValue(getLabelFromDirectoryObject(singleValue, sc.getCategories()));
				fc = sc;
			}
		}
		
		
		
		if (fc instanceof SearchFilter) {
			SearchFilter sf = (SearchFilter) fc;
			if (!sf.isMultiValued()) {
				Map inVals = new HashMap();
				// The single value goes in with an empty label so repopulate can resolve the real
				// label through the filter.
				inVals.put(singleValue, ""); 
				sf.setValues(inVals);
				
				Map results = repopulate(sf);
				// Each result key overwrites the value and mask in turn, so with several results
				// the element ends up showing whichever entry the HashMap iterates last.
				if (results != null) {
					Set keySet = results.keySet();
					Iterator it = keySet.iterator();
					while (it.hasNext()) {
						String val = (String) it.next();
						String label = (String) results.get(val);
						fc.setValue(val);
						((SearchFilter) fc).setMaskValue(label);
					}
				} 
			}
		}

	}

	/**
	 * Marks the option as read only if its DN resolves to a dynamic role.
	 * 
	 * @param dn the distinguished name of the option
	 * @param sm the search match element
	 * @param categories
	 */
	private void setReadOnlyMessage(String dn, SearchMatch sm, Collection categories) {
		boolean isOptionReadOnly = false; 
		isOptionReadOnly = isOptionReadOnly(dn, categories);
		if (isOptionReadOnly) {
			sm.addReadOnlyOption(dn); 
			I18NMessage message = new I18NMessage(locale, "Messages");
			sm.setReadOnlyOptionMessage(message
					.getMessage(INVALIDATE_D_ROLE_REMOVAL_MSG));

		}
	}

	/**
	 * @return the labels of fields whose values could not be selected
	 */
	public Collection getInvalidLabels() {
		return invalidAttributeLabels;
	}

	/**
	 * Set the values on a multivalue form element. The incoming values are
	 * converted to Map format.
	 */
	public void setVals(FormContent fc, Collection vals) {
		// Each value is used as both key and label, so duplicates collapse into one entry. A null
		// collection leaves the element's existing values unchanged.
		Map values = new HashMap();
		if (vals != null) {
			Vector vector = new Vector(vals);
			Iterator it = vector.iterator();
			while (it.hasNext()) {
				String val = (String) it.next();
				values.put(val, val); 
			}
			fc.setValues(values);
		}
	}

	/**
	 * Set the label on a form element.
	 * 
	 * @param name
	 * @param fe
	 */
	public void setLabel(String name, FormElement fe) {
		if (labels != null && name != null && isLookupLabel(fe)) {
			String label = fe.getLabel();
			// The first character, the "$" checked by isLookupLabel, is dropped to form the bundle
			// key; a missing key keeps the "$" label.
			String key = label.substring(1, label.length());
			label = (String) labels.get(key);
			if (label != null) {
				fe.setLabel(label);
			}
		}
	}

	/**
	 * Set the labels on the tabs for the form.
	 * 
	 * @param form
	 */
	public void setTabTitles(FormInterface form) {
		List tabs = form.getTabs();
		if (tabs != null) {
			ListIterator it = tabs.listIterator();
			while (it.hasNext()) {
				Tab tab = (Tab) it.next();
				String tabTitle = tab.getTitle();
				if (isLookupText(tabTitle)) {
					// truncate the $ of the tab name
					String key = tabTitle.substring(1, tabTitle.length());
					// use the key to lookup the localized name
					String label = (String) labels.get(key);
					if (label != null) {
						tab.updateTitle(label);
					} else {
						// Tabs whose key is missing keep their title with the leading "$".
						tab.updateTitle(tabTitle);
					}
				}
			}
		}
	}

	/**
	 * Populates a multi-valued widget from the request values.
	 * 
	 * @param fc
	 * @param values
	 * @param name
	 */
	public void populateMultiValuedWidget(FormContent fc, Map values, String name) {
		if (fc != null && values != null && name != null) {
			try {
				// The ClassCastException thrown when the stored value is a single String rather
				// than String[] is caught below and handled as a single value.
				String[] vals = (String[]) values.get(name);
				// if values are null, check for prefixed values
				if (vals == null) {
					// Lookup order is the plain name, then the "multiple" custom-prefixed name,
					// then the unprefixed name; the first non-null array wins.
					vals = (String[]) values.get(FieldName.customPrefix("multiple", name));
					if (vals == null) {
						String unPrefixedName = FieldName.unPrefix(name);
						vals = (String[]) values.get(unPrefixedName);
					}
				}
				if (vals != null) {
					setValues(fc, vals);
				}
			} catch (Exception e) {
				// Exception will be thrown if the data is a String instead of a
				// String array
				String value = (String) values.get(name);
				if (value != null) {
					setValues(fc, value);
				}
			}
		}
	}

	/**
	 * This method sets the label for the value of an input element bound to
	 * a single DN.
	 * 
	 * @param fc
	 * @param dn
	 */
	public void setValues(FormContent fc, String dn) {
		// Only elements of type "input" are touched; a non-null DN sets only the label, and the
		// value is left as it was.
		if (fc != null && fc.getType().equals("input")) {
			if (dn != null) {
				// use the display name of the DN as label
				fc.setLabel(getLabelFromDirectoryObject(dn, ""));
			} else {
				fc.setValue("");
				fc.setLabel("");
			}
		}
	}

	/**
	 * Set the label and value for an form element that is bound to an
	 * AttributeValue object.
	 * 
	 * @param fc
	 * @param av
	 */
	public void setValues(FormContent fc, AttributeValue av) {
		if (av != null) {
			if (fc instanceof Input) {
				String value = av.getString();
				if (value != null && !value.equals("")) {
					fc.setValue(value);
					String label = getLabelFromDirectoryObject(value, "");
					// An empty lookup result, which happens only for a blank DN, falls back to the
					// value itself.
					if (label.equals("")) {
						label = value;
					}
					fc.setLabel(label);
				}
			} else if (isMultiValuedWidget(fc)) {
				Collection dns = av.getValues();
				if (dns != null) {
					Map values = new HashMap();
					for (Iterator iterator = dns.iterator(); iterator.hasNext();) {
						String dn = (String) iterator.next();
						String label = dn;
						if (fc instanceof SearchControl) {
							SearchControl sc = (SearchControl) fc;
							label = getLabelFromDirectoryObject(dn, sc.getCategories());
						} else if (fc instanceof SearchMatch) {
							SearchMatch sm = (SearchMatch) fc;
							label = getLabelFromDirectoryObject(dn, sm.getCategories());
							setReadOnlyMessage(dn, sm, sm.getCategories());
						} 
						values.put(dn, label);
					}
					fc.setValues(values);
					/* If the source attribute is set, the values are filtered
					 * by it before display.
					 */
					if (fc instanceof IFilter) {
						IFilter sf = (IFilter) fc;
						String sourceAttribute = sf.getSourceAttribute();
						if (sourceAttribute != null && !sourceAttribute.equals("")) {
							// find match values as needed..refilter
							Map repopulatedValues = repopulate(fc);
							fc.setValues(repopulatedValues);
						}

					}
				} else if (fc instanceof IFilter) {// no values found  for the corresponding attribute..
					//Check if prepopulate is set to true
					IFilter sf = (IFilter) fc;
					// Prefilling runs only when the attribute has no values and the filter
					// requests it.
					if (sf.prepopulate()) {
						populateWithSearchFilterResults(fc);
					}
				}
			} else {
				String value = av.getString();
				fc.setValue(value); 
			}
		} else {// Even if attr value not available, repopulate based on the src_attr
			if (fc instanceof IFilter) {
				IFilter sf = (IFilter) fc;
				String sourceAttribute = sf.getSourceAttribute();
				if (sourceAttribute != null && !sourceAttribute.equals("")) {
					// find match values as needed..refilter
					Map repopulatedValues = repopulate(fc);
					fc.setValues(repopulatedValues);
				}
			}
		}
	}

	/*
	 * Run the filter on the values available in the src_attr filter will be
	 * from existing pattern defined in the filter.
	 */
	public Map repopulate(FormContent fc) {
		IFilter sf = (IFilter) fc;

		String orgDN = "";
		String target_dn = "";
		String targetType = "";
		String container_dn = "";
		String search_base = "";
		
		// Missing request entries arrive as null, not "", when a formRequest is present.
		if(formRequest != null){
		    orgDN = (String) formRequest.get("org_dn");
		    target_dn = (String) formRequest.get("target_dn");
		    targetType = (String) formRequest.get("target_type");
		    container_dn = (String) formRequest.get("container_dn");
		    search_base = (String) formRequest.get("search_base");
		}

		boolean subtree = true;

		Map results = new HashMap();
		try {
			results = SearchFilterHelper.repopulate(sf, orgDN, target_dn, targetType, container_dn, search_base);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			results = fc.getValues();
		}
		return results;
	}

	public void populateWithSearchFilterResults(FormContent fc) {
		IFilter sf = (IFilter) fc;

		String orgDN = "";
		String target_dn = "";
		String targetType = "";
		String container_dn = "";
		String search_base = "";
		
		if(formRequest != null){
		    orgDN = (String) formRequest.get("org_dn");
		    target_dn = (String) formRequest.get("target_dn");
		    targetType = (String) formRequest.get("target_type");
		    container_dn = (String) formRequest.get("container_dn");
		    search_base = (String) formRequest.get("search_base");
		}

		boolean subtree = true;

		Map results = new HashMap();
		try {
			results = SearchFilterHelper.executeSearchFilter(sf, orgDN, target_dn, targetType, container_dn, search_base, 
					true);
		} catch (Exception e) {
			;
		}

		// On failure this sets an empty map, which clears any existing options.
		fc.setValues(results); 
	}

	/**
	 * Throws if the attribute is absent or its collection is empty.
	 */
	private String getAttributeFromMap(Map attributeMap, String attrName) {
		Collection col = (Collection) attributeMap.get(attrName);
		Iterator it = col.iterator();
		return (String) it.next();
	}

	/**
	 * Set the values on a multiple value form element. Here we are dealing with
	 * string arrays.
	 */
	public void setValues(FormContent fc, String[] vals) {

		// Converting to a HashSet drops duplicates and loses the request order.
		Collection dns = convertStringArrayToCollection(vals);

		Map values = new HashMap();
		for (Iterator iterator = dns.iterator(); iterator.hasNext();) {
			String dn = (String) iterator.next();
			String label = dn;

			if (fc instanceof SearchControl) {
				SearchControl sc = (SearchControl) fc;
				label = getLabelFromDirectoryObject(dn, sc.getCategories());
				// A blank DN gives "", so the DN is used as the label instead.
				if (label.equals(""))
					label = dn;
			} else if (fc instanceof SearchMatch) {
				SearchMatch sm = (SearchMatch) fc;
				label = getLabelFromDirectoryObject(dn, sm.getCategories());
				if (label.equals("")) {
					label = dn;
				}
				boolean isOptionReadOnly = isOptionReadOnly(dn, sm.getCategories());
				/*
				 * check if the dn is readonly 
				 */
				if (isOptionReadOnly) {
					sm.addReadOnlyOption(dn); 
					I18NMessage message = new I18NMessage(locale, "Messages");
					sm.setReadOnlyOptionMessage(message
							.getMessage(INVALIDATE_D_ROLE_REMOVAL_MSG));

				}
			}
			values.put(dn, label);
		}
		fc.setValues(values); 
		
		if (fc instanceof IFilter) {
			IFilter sf = (IFilter) fc;
			String sourceAttribute = sf.getSourceAttribute();
			if (sourceAttribute != null && !sourceAttribute.equals("")) {
				// find match values as needed..refilter
				Map repopulatedValues = repopulate(fc);
				fc.setValues(repopulatedValues);
			}

		}

	}

	public boolean hasInnerLabels(FormContent fc) {
		boolean result = false;
		if (fc instanceof RadioGroup || fc instanceof Select) {
			result = true;
		}
		return result;
	}

	/**
	 * Set the inner labels for the form element if it has any.
	 * 
	 * @param labels
	 * @param fc
	 */
	public void setInnerLabels(Map labels, FormContent fc) {
		if (fc instanceof RadioGroup) {
			Map inputs = fc.getValues();
			Set set = inputs.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				Input radioButton = (Input) inputs.get(value);
				String label = (String) labels.get(value);
				if (label != null) {
					radioButton.setLabel(label);
				} else {
					radioButton.setLabel(value);
				}
			}
		} else if (fc instanceof Select || fc instanceof Mover) {
			setPickListLabels(fc);
		}
	}

	private void setPickListLabels(FormContent fc) {
		Map options = fc.getValues();
		Set set = options.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String optKey = (String) it.next();
			String labelKey = "";
			String label = null;
			try {
				// Throws on an empty key; the catch below skips that option without labelling it.
				if (optKey.charAt(0) == '\n') {
					labelKey = optKey.substring(1, optKey.length());
				} else {
					labelKey = optKey;
				}
				if (isLookupText(labelKey)) {
					labelKey = labelKey.substring(1, labelKey.length());
					label = (String) labels.get(labelKey);
				}
				Option option = (Option) options.get(optKey);
				if (option != null) {
					if (label != null) {
						option.setLabel(label);
					} else { 
						// An option with no localized label shows its raw key, including any
						// leading newline or "$".
						option.setLabel(optKey);
					}
				}
			} catch (Exception e) {
				;
			}
		}
	}

	/* Convert a string array to a collection */
	private Collection convertStringArrayToCollection(String[] array) {
		Collection col = new HashSet();
		for (int i = 0; i < array.length; i++) {
			col.add(array[i]);
		}
		return col;
	}

	/*
	 * Search the collection of categories and return a label from the first one
	 * the dn is found in
	 */
	public String getLabelFromDirectoryObject(String dn, Collection categories) {
		String label = "";

		if (dn == null || dn.trim().equals("")) {
			return label;
		}
		// iterate over the categories and return the first label found for
		// the DN
		if (categories != null) {
			for (Iterator it = categories.iterator(); it.hasNext();) {
				String category = (String) it.next();
				label = getLabelFromDirectoryObject(dn, category);
				// The single-category lookup returns the DN itself when it finds no name or fails,
				// so a result different from the DN means a real name was found and the loop stops
				// there.
				if (!label.equals(dn)) {
					// the dn has a label..return it
					return label;
				}
			}
		}
		// No match at all: the dn itself, or an empty label if there were no
		// categories
		return label;
	}

	/* Checks if the option is read only */
	public boolean isOptionReadOnly(String dn, Collection categories) {
		DirectoryObjectEntity dirObj = null;
		boolean isReadOnly = false;
		if (dn == null || dn.trim().equals("")) {
			return isReadOnly;
		}
		// iterate over the categories; a DN resolving to a dynamic role is
		// read only
		if (categories != null) {
			for (Iterator it = categories.iterator(); it.hasNext();) {
				String category = (String) it.next();
				try {
					dirObj = DirectoryObjectEntityFactory.findObject(
							new DistinguishedName(dn), category);
					if (dirObj instanceof DynamicRoleEntity) {
						isReadOnly = true;
					}
				} catch (Exception e) {
					// A lookup failure in a later category resets the flag to false even when an
					// earlier category matched a dynamic role; the result depends on the order of
					// the categories.
					isReadOnly = false;
				}
			}
		} else {
			isReadOnly = false;
		}
		return isReadOnly;
	}

	/*
	 * Method that returns a label from a DN given a single category
	 */
	public String getLabelFromDirectoryObject(String dn, String category) {
		DirectoryObjectEntity dirObj = null;
		String label = "";
		try {
			if (dn == null || dn.trim().equals("")) {
				return label;
			}

			dirObj = DirectoryObjectEntityFactory.findObject(new DistinguishedName(dn), category);
			if (dirObj != null) {
				label = dirObj.getDirectoryObject().getName();
			}

		} catch (Exception e) {
			// Any lookup failure, such as an unparsable DN, falls back to showing the raw DN.
			return dn;
		}
		// An entity with an empty name, or no entity at all, also falls back to the DN, so callers
		// get "" only for a blank DN.
		if (label.equals("")) {
			return dn;
		}
		return label;
	}

	/**
	 * @param fields
	 * @param locale
	 * @return the localized labels for the keys of fields
	 */
	private Map getLabels(Map fields, java.util.Locale locale) {

		// getString throws MissingResourceException for a field key absent from the bundle.
		ResourceBundle labels = ResourceBundle.getBundle(CUSTOM_RESOURCE_BUNDLE, locale);
		Map localizedFieldLabels = new HashMap();
		for (Iterator i = fields.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = labels.getString(key);
			localizedFieldLabels.put(key, value);
		}
		return localizedFieldLabels;

	}

	/**
	 * Loads every key of the custom bundle for the locale, including keys from parent bundles;
	 * getBundle throws if no bundle exists.
	 */
	private Map getLabels(java.util.Locale locale) {
		ResourceBundle labels = ResourceBundle.getBundle(CUSTOM_RESOURCE_BUNDLE, locale);
		Map localizedFieldLabels = new HashMap();
		for (Enumeration bundleKeys = labels.getKeys(); bundleKeys.hasMoreElements();) {
			String key = (String) bundleKeys.nextElement();
			String value = labels.getString(key);
			localizedFieldLabels.put(key, value);
		}
		return localizedFieldLabels;
	}

	private boolean isLookupLabel(FormElement fe) {
		return (fe.getLabel() != null && fe.getLabel().startsWith("$"));
	}

	private boolean isLookupLabel(FormContent fc) {
		return (fc.getLabel() != null && fc.getLabel().startsWith("$"));
	}

	private boolean isLookupText(String text) {
		// Throws NullPointerException for a null text.
		return text.startsWith("$");
	}

	private boolean hasSearchFilter(FormContent fc) {
		if (fc instanceof SearchFilter) {
			return true;
		}
		return false;
	}

	private boolean isSearchControl(FormContent fc) {
		if (fc instanceof SearchControl) {
			return true;
		}
		return false;
	}

	private boolean isSearchMatch(FormContent fc) {
		if (fc instanceof SearchMatch) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the element holds multiple values.
	 * @param fc 
	 * @return
	 */
	public boolean isMultiValuedWidget(FormContent fc) {

		boolean result = false;
		// Any of these checks can set the flag; none of them clears it once set.
		if (fc instanceof Select) { 			
			Select s = (Select) fc;
			if (s.isMultiValued()) {				
				result = true;
			}
		}
		if (fc instanceof com.ibm.itim.common.formModel.SearchControl) {
			SearchControl sc = (SearchControl) fc;
			if (sc.isMultiValued()) {
				result = true;
			}
		}
		
		if (fc instanceof com.ibm.itim.common.formModel.SearchMatch) {
			SearchMatch sc = (SearchMatch) fc;
			if (sc.isMultiValued()) {
				result = true;
			}
		}
		
		if (fc instanceof SearchFilter) {
			SearchFilter sf = (SearchFilter) fc;
			if (sf.isMultiValued()) {
				result = true;
			}
		}
		// These types count as multi-valued regardless of any flag on the element.
		if (fc instanceof EditableTextList || fc instanceof Mover || fc instanceof SubForm) {
			result = true;
		}
		return result;
	}

	public boolean isDateInputWidget(FormContent fc) {
		if (fc instanceof IDate) {
			return true;
		}
		return false;
	}
	
    // Whether the request asks to override the required fields of the form
	public boolean overrideRequiredFields(){
		boolean result = false;
		if(formRequest != null){
	         String requiredFields = (String)formRequest.get("requiredFields");
	         // Only the exact string "false" disables the required flags; absent or other values
	         // keep the form's settings.
	         if(requiredFields != null && requiredFields.equals("false")){
	             result = true;
	         }
		}
		return result;
	}
	
	/**
     * This method checks whether the widget must be read only because the
     * request is a modify action and the element is declared
     * readOnlyOnModify (the service attribute is always read only then).
     */
	public boolean isReadOnlyOnModify(FormContent fc) {
	    String attributeName = fc.getName();
	    boolean result = false;
	    if(formRequest != null){
		    String param = (String)formRequest.get("isReadOnlyOnModify"); 
		    if(param != null && param.equals("true")){ 
		     	// The service field is always read only on modify, whatever the element declares.
		     	if(( attributeName.equals("data.erservice") || fc.isReadOnlyOnModify() )){
		     		result = true;
		     	}
		    }
	    }
	    return result;
	}
	
	/**
	 * This method return whether a FormContent was declared hidden on modify
	 * 
	 * @param fc
	 * @return
	 */
	public boolean isHiddenOnModify(FormContent fc) {
	    // The return value is discarded; this call only fails early when fc is null.
	    fc.getName();
	    boolean result = false;
	    if(formRequest != null){
		    String param = (String)formRequest.get("isHiddenOnModify"); 
		    if(param != null && param.equals("true")){ 
		     	if(fc.isHiddenOnModify()){
		     		result = true;
		     	}
		    }
	    }
	    return result;
	}



	
}
