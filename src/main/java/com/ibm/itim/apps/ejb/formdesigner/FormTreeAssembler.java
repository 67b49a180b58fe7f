package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.text.Tab;
import com.ibm.itim.util.xml.Tag;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Assemble an Xml tree important for form designer tool.
 */
class FormTreeAssembler {
	private static final String CUSTOM_RESOURCE_BUNDLE = "CustomLabels";
	// Package prefix of the form model data types.
	private static final String CONSTRAINT_PREFIX = "com.ibm.itim.model.type.";
	/**
	 * Separator between constraint names and parameters in custom constraint strings; it must
	 * match the literal "$" used in getCustomConstraintsSubTree.
	 */
	public static final String DELIMITER = "$";
	public static final String CR = "\n";

	/**
	 * Assembles the form tree xml.
	 *
	 * @param tenantDN the tenant DN of the tenant at which form tree assembler is called.
	 * @param locale the locale of the client with whom this session is associated. This param drives locale specific
	 *            text like datatype labels and parameter labels
	 * @return String an Xml which gives a linear view of all the items in the form tree.
	 */
	protected static String getTree(String tenantDN, Locale locale) {
		SystemLog.getInstance().logDebug(FormTreeAssembler.class, "Entered FormTreeAssembler.getTree()");
		List objectProfileCategories = getObjectProfileCategories();

		StringBuffer xmlTree = new StringBuffer();
		xmlTree.append(CR);

		Tag formTree = new Tag("formTree");
		xmlTree.append(formTree.open() + CR);

		Map labels = getLabels(locale);
		try {
			// An exception from any category ends the loop, and the categories after it are
			// omitted. The root element is still closed below, so the XML stays well formed.
			for (Iterator it = objectProfileCategories.iterator(); it.hasNext();) {
				String objectCategory = (String) it.next();
				xmlTree.append(getObjectProfileCategoriesSubTree(tenantDN, objectCategory, labels));
			}
		} catch (Exception e) {
			SystemLog.getInstance().logError(FormTreeAssembler.class.getName(), "Exception: ", e);
		} // End try-catch block.

		xmlTree.append(formTree.close());
		SystemLog.getInstance().logDebug(FormTreeAssembler.class, "Done with FormTreeAssembler.getTree()");

		return xmlTree.toString();
	}

	/**
	 * Assembles only getCategorySubTree() part of the form tree xml. This method will be used by the Form Designer
	 * application to get the configured object profile categoires
	 *
	 * @return String an Xml which gives a linear view of the configured object profile categoires in the form tree.
	 */
	protected static String getCategorySubTree() {
		List objectProfileCategories = getObjectProfileCategories();
		StringBuffer subTree = new StringBuffer();
		Tag categoriesTag = new Tag("categories");
		subTree.append(categoriesTag.open() + CR);
		try {
			for (Iterator it = objectProfileCategories.iterator(); it.hasNext();) {
				String objectCategory = (String) it.next();
				Tag categoryTag = new Tag("category");
				categoryTag.addAttribute("name", objectCategory);
				subTree.append(Tab.set(1) + categoryTag.close() + CR);
			}
		} catch (Exception e) {
			SystemLog.getInstance().logError(FormTreeAssembler.class.getName(), "Exception: ", e);
		}

		subTree.append(categoriesTag.close());

		return subTree.toString();
	}

	/**
	 * Assembles only getCustomClassSubTree() part of the form tree xml. This method will be used by the Form Designer
	 * application to get the configured custom classes for a given object profile category.
	 *
	 * @param tenantDN the tenant DN of the tenant at which form tree assembler is called.
	 * @param objectCategory the object profile category whose custom classes need to be identified.
	 * @return String an Xml which gives a linear view of the configured custom classes for a specified object profile
	 *         category in the form tree.
	 */
	protected static String getCustomClassSubTree(String tenantDN, String objectCategory) {
		StringBuffer subTree = new StringBuffer();
		Tag customClassesTag = new Tag("customClasses");
		customClassesTag.addAttribute("category", objectCategory);
		subTree.append(customClassesTag.open() + CR);

		try {
			Collection col = getCustomClassNames(tenantDN, objectCategory);
			for (Iterator it = col.iterator(); it.hasNext();) {
				String customClassName = (String) it.next();
				Tag classTag = new Tag("class");
				classTag.addAttribute("name", customClassName);
				// Now get the associated profile name.
				String objectProfile = getObjectProfileName(tenantDN, customClassName);
				// Now get the associated search attribute.
				String searchAttribute = getSearchAttribute(tenantDN, customClassName);

				if (objectProfile != null && !objectProfile.equals("")) {
					classTag.addAttribute(
							"profile",
							TextUtility.escapeSpecialCharacters(objectProfile));
				} // no else

				if (searchAttribute != null && !searchAttribute.equals("")) {
					classTag.addAttribute("searchAttribute", searchAttribute);
				} // no else

				subTree.append(Tab.set(1) + classTag.close() + CR);
			} // for ends
		} catch (Exception e) {
			SystemLog.getInstance().logError(FormTreeAssembler.class.getName(), "Exception: ", e);
		}

		subTree.append(customClassesTag.close());

		return subTree.toString();
	}

	/**
	 * This method assembles the form tree's object profile catergories branch.
	 *
	 * @param tenantDN the tenant DN of the tenant at which form tree assembler is called.
	 * @param objectCategory the object profile category whose branch is assembled.
	 * @param labels this parameter is used to get the localized labels for object profile attribute datatype and
	 *            constraints. This param drives the labels part of the returned XML.
	 * @return a String which is the object profile categories sub tree.
	 */
	private static String getObjectProfileCategoriesSubTree(String tenantDN, String objectCategory, Map labels)
			throws RemoteException, AppProcessingException {
		StringBuffer subTree = new StringBuffer();
		Collection col = getCustomClassNames(tenantDN, objectCategory);

		// getCustomClassNames always returns a collection, even an empty one, so a category with
		// no profiles still produces an empty category element.
		if (col != null) {
			// Append <category name="_CATEGORY_HERE_">
			Tag categoryTag = new Tag("category");
			categoryTag.addAttribute("name", objectCategory);
			subTree.append(Tab.set(1) + categoryTag.open() + CR);

			for (Iterator it = col.iterator(); it.hasNext();) {
				String customClassName = (String) it.next();

				// Append <class name="_CUSTOM_CLASS_HERE_">
				Tag classTag = new Tag("class");
				// Here the class name is escaped for XML, while getCustomClassSubTree writes it
				// unescaped.
				classTag.addAttribute("name", TextUtility.escapeSpecialCharacters(customClassName));

				// Now get the associated profile name.
				String objectProfile = getObjectProfileName(tenantDN, customClassName);

				// A class with no mapped profile is left out of this tree entirely. In
				// getCustomClassSubTree the same class is still listed, just without a profile
				// attribute.
				if (objectProfile != null && !objectProfile.equals("")) {
					classTag.addAttribute(
							"profile",
							TextUtility.escapeSpecialCharacters(objectProfile));

					subTree.append(Tab.set(2) + classTag.open() + CR);
					// A failure while reading one profile's attributes must not break the whole
					// tree; the class element is still closed below, so the XML stays well formed.
					try {
						subTree.append(getObjectProfileAttributesSubTree(tenantDN, objectProfile, labels));
					} catch (Exception skipAndContinue) {
						// Skip this profile's attributes and continue.
					}
					subTree.append(Tab.set(2) + classTag.close() + CR);
				} // no else
			}

			subTree.append(Tab.set(1) + categoryTag.close() + CR);
		} // no else

		return subTree.toString();
	}

	/**
	 * Assembles the attributes subtree of an object profile.
	 *
	 * @param tenantDN the tenant DN of the tenant at which form tree assembler is called.
	 * @param objectProfile the object profile name whose attributes are to be identified
	 * @param locale the locale of the client with whom this session is associated. This param drives locale specific
	 *            text like datatype labels and parameter labels.
	 * @return String the object profile attributes subtree.
	 */
	protected static String getObjectProfileAttributesSubTree(String tenantDN, String objectProfile, Locale locale)
			throws RemoteException, AppProcessingException {
		// Labels are loaded once per call and then passed down, so the bundle is not reloaded for
		// each attribute.
		Map labels = getLabels(locale);
		return getObjectProfileAttributesSubTree(tenantDN, objectProfile, labels);
	}

	private static String getObjectProfileAttributesSubTree(String tenantDN, String objectProfile, Map labels)
			throws RemoteException, AppProcessingException {
		StringBuffer subTree = new StringBuffer();

		try {
			ModelSchema modelSchema = new ModelSchema();
			SchemaAttribute schemaAttr;
			boolean isRequired;
			AttributeConstraint attributeConstraint;

			// Now get the schema attributes for this profile.
			Collection col = modelSchema.getObjectSchemaAttributes(
					new DistinguishedName(tenantDN),
					objectProfile);
			// now get the attribute constraint of each attribute.
			if (col != null) {
				Tag attributesTag = new Tag("attributes");
				attributesTag.addAttribute("profile", TextUtility.escapeSpecialCharacters(objectProfile));
				subTree.append(attributesTag.open());
				for (Iterator iterator = col.iterator(); iterator.hasNext();) {
					schemaAttr = (SchemaAttribute) iterator.next();
					isRequired = schemaAttr.isRequired();

					Tag attributeTag = new Tag("attribute");
					attributeTag.addAttribute("name", schemaAttr.getName());
					attributeConstraint = schemaAttr.getConstraint();

					String dataType = "";
					// An attribute without a constraint falls back to its schema syntax as the
					// data type. The null constraint still goes to getConstraintsSubTree, which
					// then emits only the required tag, if needed.
					if (attributeConstraint != null) {
						dataType = attributeConstraint.getDataType();
					} else { // no constraint: fall back to the attribute syntax
						dataType = schemaAttr.getSyntax();
					}
					attributeTag.addAttribute("data_type", dataType);
					String label = (String) labels.get(dataType);
					// If the data type has no label in the bundle, the raw data type string is
					// shown as its label.
					if (label == null || label.equals("")) {
						attributeTag.addAttribute("data_type_label", dataType);
					} else {
						attributeTag.addAttribute("data_type_label", label);
					} // if-else ends
					subTree.append(Tab.set(3) + attributeTag.open() + CR);

					subTree.append(getConstraintsSubTree(attributeConstraint, isRequired, false, labels));
					subTree.append(Tab.set(3) + attributeTag.close() + CR);
				} // for ends
				subTree.append(attributesTag.close());
			} // if ends
		} catch(SchemaException se) {
			SystemLog.getInstance().logError(FormTreeAssembler.class, se.getMessage());
		}

		return subTree.toString();
	}

	/**
	 * Assembles the constraint subtree of an attribute.
	 *
	 * @param attributeConstraint the object profile attribute constraint which triggered this currently operating method
	 * @param isRequired determines whether the attribute is required or not.
	 * @param forTemplate determines whether this constraint tree is being formed for template or process management
	 *            components. If forTemplate is TRUE then no label is added to the constraint type.
	 * @param locale the locale of the client with whom this session is associated. This param drives locale specific
	 *            text like datatype labels and parameter labels
	 * @return String the constraint subtree.
	 */
	public static String getConstraintsSubTree(AttributeConstraint attributeConstraint, boolean isRequired, boolean forTemplate,
					Locale locale) throws RemoteException, AppProcessingException {
		// Public entry point for callers that hold only a Locale; it loads the labels and then
		// delegates.
		Map labels = getLabels(locale);

		return getConstraintsSubTree(attributeConstraint, isRequired, forTemplate, labels);
	}

	private static String getConstraintsSubTree(AttributeConstraint attributeConstraint, boolean isRequired, boolean forTemplate,
					Map labels) throws RemoteException, AppProcessingException {
		StringBuffer subTree = new StringBuffer();

		if (isRequired) {
			subTree.append(getRequiredTag(labels));
		} // no else

		if (attributeConstraint != null) {
			Collection customConstraints = attributeConstraint.getCustomConstraint();
			// Enumerated constraints are left out entirely: if any entry in the collection starts
			// with "enum", none of its constraints are emitted, not just that entry.
			if (customConstraints != null && !isEnumerated(customConstraints)) {
				for (final Iterator iterator = customConstraints.iterator(); iterator.hasNext();) {
					String customConstraint = (String) iterator.next();
					subTree.append(getCustomConstraintsSubTree(customConstraint, forTemplate, labels));
				}
			} // no else
		} // if ends
		return subTree.toString();
	}

	/**
	 * Get the XML for the localized custom constraints.
	 *
	 * @param customConstraint the string representation of the custom constraint, as constraint/parameter pairs
	 *            separated by $, e.g. minVal$-10$maxVal$30
	 * @param forTemplate if true, no label is added to the constraint type.
	 * @param labels a map of the labels in the format key=value.
	 * @return String the constraint subtree for this custom constraint in its localized form.
	 */
	private static String getCustomConstraintsSubTree(String customConstraint, boolean forTemplate, Map labels) {
		StringBuffer buff = new StringBuffer();
		try {
			// StringTokenizer skips empty tokens, so "minVal$$maxVal$30" yields three tokens and
			// shifts the pairing; an empty or all-delimiter string yields none and returns "".
			StringTokenizer tokenizer = new StringTokenizer(customConstraint, "$");
			if (!tokenizer.hasMoreTokens()) {
				return "";
			}

			while (tokenizer.hasMoreTokens()) {
				String constraint = tokenizer.nextToken();
				// Constraints are read as name/parameter pairs, so an odd token count makes this
				// call throw; the catch below then returns the pairs built so far and drops the
				// unpaired trailing name.
				String param = tokenizer.nextToken();
				buff.append(getLocalizedCustomConstraint(constraint, param, forTemplate, labels));
			}
		} catch (Exception e) {
			return buff.toString();
		}
		return buff.toString();
	}

	private static String getLocalizedCustomConstraint(String constraint, String param, boolean forTemplate, Map labels) {
		StringBuffer buff = new StringBuffer();
		try {
			Tag constraintTag = new Tag("constraint");
			buff.append(Tab.set(4) + constraintTag.open() + CR);

			Tag constraintTypeTag = new Tag("type");
			String formModelConstraintTypeLabelKey = constraint;
			String formModelConstraintTypeLabel = (String) labels.get(formModelConstraintTypeLabelKey);
			// Template output and constraints with no label entry get a bare type tag with no
			// label attribute.
			if (formModelConstraintTypeLabel == null || formModelConstraintTypeLabel.equals("") || forTemplate) {
				buff.append(Tab.set(5) + constraintTypeTag.open());
				buff.append(formModelConstraintTypeLabelKey);
			} else {
				// The first lookup maps the constraint name to a label key, and this second lookup
				// resolves that key to display text. If the second lookup finds nothing, the raw
				// constraint name becomes the label.
				String label = (String) labels.get(formModelConstraintTypeLabel);
				if (label == null || label.equals("")) {
					constraintTypeTag.addAttribute("label", formModelConstraintTypeLabelKey);
				} else {
					constraintTypeTag.addAttribute("label", label);
				}
				buff.append(Tab.set(5) + constraintTypeTag.open());
				buff.append(formModelConstraintTypeLabelKey);
			} // if-else ends
			buff.append(constraintTypeTag.close() + CR);

			String formModelConstraintParameter = param;
			Tag constraintParam = new Tag("parameter");
			buff.append(Tab.set(5) + constraintParam.open());
			buff.append(formModelConstraintParameter);
			buff.append(constraintParam.close() + CR);
			buff.append(Tab.set(4) + constraintTag.close() + CR);
		} catch (Exception e) {
			return buff.toString();
		} // try-catch ends
		return buff.toString();
	}

	// generates a required tag for form designer tool
	private static String getRequiredTag(Map labels) {
		StringBuffer buff = new StringBuffer();
		Tag constraintTag = new Tag("constraint");
		buff.append(Tab.set(4) + constraintTag.open() + CR);

		Tag constraintTypeTag = new Tag("type");
		String constraintRequired = "required";
		String constraintLabel = (String) labels.get(constraintRequired);
		// If the bundle has no "required" key, this puts a null label value on the tag.
		constraintTypeTag.addAttribute("label", constraintLabel);
		buff.append(Tab.set(5) + constraintTypeTag.open());
		buff.append(constraintRequired);
		buff.append(constraintTypeTag.close() + CR);

		Tag constraintParam = new Tag("parameter");
		buff.append(Tab.set(5) + constraintParam.open());
		// The required constraint always carries the parameter "true".
		buff.append(true);
		buff.append(constraintParam.close() + CR);

		buff.append(Tab.set(4) + constraintTag.close() + CR);
		return buff.toString();
	}

	/**
	 * @param col is a collection of $ separated constraints.
	 * @return true if any of the strings contains enum verb as first element and false otherwise.
	 */
	public static boolean isEnumerated(Collection col) {
		try {
			// A null or empty collection counts as not enumerated.
			if ((col != null) && (col.size() > 0)) {
				String tokens, token;
				for (Iterator iterator = col.iterator(); iterator.hasNext();) {
					tokens = (String) iterator.next();
					StringTokenizer tokenizer = new StringTokenizer(tokens, DELIMITER);
					// An empty or all-delimiter string makes nextToken throw, and the catch
					// returns false for the whole collection, even if a later entry starts with
					// "enum".
					token = tokenizer.nextToken(); // get the first token

					if (token.equals("enum")) {
						return true;
					} // no else
				} // for ends.
			} // no else
		} catch (Exception e) {
			return false;
		} // try-catch blocks end
		return false;
	}

	/**
	 * Get the object profile names associated with the category (e.g. Account, Person)
	 *
	 * @param tenantDN the tenant DN of the tenant at which method is called.
	 * @param objectCategory the object profile category whose profile names need to be identified.
	 * @return a collection of strings which are the object profile names associated with the object category.
	 */
	private static Collection getObjectProfileNames(String tenantDN, String objectCategory) throws RemoteException,
			AppProcessingException {
		Collection result = new Vector();
		try {
			DistinguishedName tenant = new DistinguishedName(tenantDN);
			Collection objProfiles = ProfileLocator.getProfileByCategory(tenant, objectCategory);
			for (Iterator it = objProfiles.iterator(); it.hasNext();) {
				ObjectProfile objProfile = (ObjectProfile) it.next();
				result.add(objProfile.getName());
			} // for ends
		} catch (Exception e) {
			e.printStackTrace();
		} // try-catch blocks end
		return result;
	}

	/**
	 * Get the custom class names of the object profiles associated with the category.
	 *
	 * @param tenantDN the tenant DN of the tenant at which method is called.
	 * @param objectCategory the object profile category whose custom class need to be identified.
	 * @return a collection of strings which are the object profile custom classes associated with the object category.
	 */
	private static Collection getCustomClassNames(String tenantDN, String objectCategory) throws RemoteException,
			AppProcessingException {
		Collection result = new Vector();
		try {
			DistinguishedName tenant = new DistinguishedName(tenantDN);
			Collection objProfiles = ProfileLocator.getProfileByCategory(tenant, objectCategory);
			// A profile with no custom class adds a null entry. Later lookups by class name then
			// receive null.
			for (Iterator it = objProfiles.iterator(); it.hasNext();) {
				ObjectProfile objProfile = (ObjectProfile) it.next();
				String customClassName = objProfile.getCustomClass();
				result.add(customClassName);
			} // for ends
		} catch (Exception e) {
			e.printStackTrace();
		} // try-catch blocks end
		return result;
	}

	/**
	 * Returns the name of the object profile that is mapped to a specified custom object profile class.
	 * 
	 * @param tenantDN the tenant DN of the tenant at which method is called.
	 * @param customClass the custom class name mapped to the object profile.
	 * @return a String which is the name of the object profile that is mapped to a specified custom object profile class.
	 */
	private static String getObjectProfileName(String tenantDN, String customClass) throws RemoteException,
			AppProcessingException {
		ProfileLocator locator = new ProfileLocator();
		ObjectProfile objectProfile = locator.getProfileByClass(new DistinguishedName(tenantDN), customClass);
		// An empty string, not null, signals that no profile is mapped to the class; callers test
		// for both.
		if (objectProfile != null) {
			return objectProfile.getName();
		} else {
			return "";
		}
	}

	/**
	 * Returns the objectProfile.getSearchAttribute object for a specified objectProfile.
	 *
	 * @param tenantDN the tenant DN of the tenant at which method is called.
	 * @param customClass the custom class name for which the search attribute is needed. This custom class will be
	 *            mapped to an object profile. and that object profile.getSearchAttribute will be returned
	 * @return String the objectProfile.getSearchAttribute object for a specified objectProfile.
	 */
	private static String getSearchAttribute(String tenantDN, String customClass) {
		ProfileLocator locator = new ProfileLocator();
		ObjectProfile objectProfile = locator.getProfileByClass(new DistinguishedName(tenantDN), customClass);
		// Returns "" when no profile is mapped, but can return the profile's own search attribute
		// unchanged, which may be null; the caller checks for both.
		if (objectProfile != null) {
			return objectProfile.getSearchAttribute();
		} else {
			return "";
		}
	}

	/**
	 * Get a list of all categories so that we can display the catories in the form tree
	 *
	 * @return list of categories
	 */
	public static List getObjectProfileCategories() {
		String[] objCats = getCategories();
		List objectProfileCategories = new Vector();
		for (int i = 0; i < objCats.length; i++) {
			objectProfileCategories.add(objCats[i]);
		}
		// Sorted alphabetically so the tree lists categories in a stable order. The list returned
		// is a new mutable copy, so callers may change it.
		Collections.sort(objectProfileCategories);

		return objectProfileCategories;
	}

	/**
	 * Get the array of object profile categories.
	 *
	 * @return array of object profile category names.
	 */
	public static String[] getCategories() {
		// A new array is built on every call, so changes made by callers do not affect later
		// calls.
		String[] categories = { "Account", "BPPerson",
				"BusinessPartnerOrganization", "Location", "Organization",
				"OrganizationUnit", "Person", "Role",
				"SecurityDomain", "Service", "SystemRole",
				"SystemUser" };
		return categories;
	}

	/**
	 * Get all the labels from the properties file so the correct data type and constraint labels are displayed in the
	 * form and in the properties page.
	 *
	 * @param locale this param drives the locale of the labels to be picked.
	 * @return the localized labels for the given locale.
	 */
	public static Map getLabels(Locale locale) {
		// Loads the "CustomLabels" bundle for the given locale, falling back through
		// ResourceBundle's usual locale chain. It throws MissingResourceException if no bundle is
		// found at all, and callers do not catch that.
		ResourceBundle labels = ResourceBundle.getBundle(CUSTOM_RESOURCE_BUNDLE, locale);

		Map localizedFieldLabels = new HashMap();

		Enumeration bundleKeys = labels.getKeys();

		// go through the .properties file and put all key/value pairs into the map.
		while (bundleKeys.hasMoreElements()) {
			String key = (String) bundleKeys.nextElement();
			String value = labels.getString(key);
			localizedFieldLabels.put(key, value);
		}
		return localizedFieldLabels;
	}
}
