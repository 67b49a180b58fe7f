/*
 * Builds the objectClass value lists used when adding directory entries, and the LDAP search
 * filter strings used to query them. getClassForAdd starts from top, the given class and
 * optionally erManagedItem, then merges the parent classes that getParentClasses reads from a
 * fresh LDAPSchema. The category overload also merges the parents of the class that
 * getEnroleClassByCategory maps the category to. Other methods build single, AND or OR filters,
 * extract the value of a DN's first RDN, and remove er-prefixed class names. Log calls find their
 * source name through helperClass, which classForName fills on first use.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingException;

public class LDAPSchemaHelper {
	
	/**
	 * Construct a LDAPSchemaHelper object.
	 */
	public LDAPSchemaHelper() {
	
	}
	/**
	 * A new LDAPSchema is built on every call; a SchemaException is logged as fatal and rethrown
	 * as a NamingException that carries only its message.
	 */
	public static Collection getParentClasses(String className)
		throws NamingException {
		// The conditional assigns helperClass on first use, so the class is looked up once and the
		// cached value is reused by later log calls.
		SystemLog.getInstance().logDebug(
			(helperClass == null
				? (helperClass =
					classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
				: helperClass)
				.getName(),
			new StringBuffer().append("Class name: ").append(
				className).toString());
				 
		try {
			LDAPSchema schema = new LDAPSchema();
			return schema.getParentClasses(className);
		} catch (SchemaException me) {
			SystemLog.getInstance().logFatal(
				(helperClass == null
					? (helperClass =
						classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
					: helperClass)
					.getName(),
				me.getMessage(),
				me);
			throw new NamingException(me.getMessage());
		}
	}
	/**
	 * The result starts in a fixed order, with top first, then className, then erManagedItem when
	 * isSecured is true, followed by parents not already present. For example, className x with
	 * parents [top, a] and isSecured false gives [top, x, a]. Any exception from the schema lookup
	 * is logged and swallowed, and the list built so far is returned.
	 */
	public static Collection getClassForAdd(String className, boolean isSecured) {
		Vector vCls = new Vector();

		vCls.add("top");
		vCls.add(className);
		
		if (isSecured) {
			vCls.add("erManagedItem");
		}

		try {

			Collection col = getParentClasses(className);
			Iterator e = col.iterator();
			String cls = "";
			
			while (e.hasNext()) {
				cls = (String) e.next();
				// The contains check removes duplicates, so a parent such as top that is already
				// listed is not added twice.
				if (!vCls.contains(cls)) {
					vCls.add(cls);
				}
			}
		} catch (Exception e) {

			SystemLog.getInstance().logError(
				(helperClass == null
					? (helperClass =
						classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
					: helperClass)
					.getName(),
				new StringBuffer().append(
					".... getClassForAdd() failed.").append(
					e.getMessage()).toString(),
				e);
		}

		return vCls;
	}
	/**
	 * Works like the two-argument overload, then also merges the parents of the class mapped from
	 * category. For example, Person adds the parents of erPersonItem. A failure at either lookup
	 * is logged and skips the rest of the merge.
	 */
	public static Collection getClassForAdd(
		String className,
		String category,
		boolean isSecured) {

		SystemLog.getInstance().logDebug(
			(helperClass == null
				? (helperClass =
					classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
				: helperClass)
				.getName(),
			new StringBuffer().append("Category: ").append(
				category).toString());
			
		SystemLog.getInstance().logDebug(
			(helperClass == null
				? (helperClass =
					classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
				: helperClass)
				.getName(),
			new StringBuffer().append("Class name: ").append(
				className).toString());
				
		Vector vCls = new Vector();

		vCls.add("top");
		vCls.add(className);
		
		if (isSecured) {
			vCls.add("erManagedItem");
		}

		try {

			Collection col = getParentClasses(className);
			Iterator e = col.iterator();
			String cls = "";
			
			while (e.hasNext()) {
				cls = (String) e.next();
				if (!vCls.contains(cls)) {
					vCls.add(cls);
				}
			}

			// Empties the collection returned by the first lookup before col is pointed at the
			// second lookup's result.
			col.clear();

			String enRoleClass = getEnroleClassByCategory(category);
			col = getParentClasses(enRoleClass);
			e = col.iterator();

			while (e.hasNext()) {
				cls = (String) e.next();
				if (!vCls.contains(cls)) {
					vCls.add(cls);
				}
			}
		} catch (Exception e) {

			SystemLog.getInstance().logError(
				(helperClass == null
					? (helperClass =
						classForName("com.ibm.itim.dataservices.ldap.LDAPSchemaHelper"))
					: helperClass)
					.getName(),
				new StringBuffer().append(
					".... getClassForAdd() failed.").append(
					e.getMessage()).toString(),
				e);
		}

		return vCls;
	}
	public static String getObjectClassSearchFilter(String objClass) {

		// For objClass person this gives "(" + ATTRDEF_OBJCLASS + "=person)".
		String filter = new StringBuffer().append("(").append(
			LdapDao.ATTRDEF_OBJCLASS).append(
			"=").append(
			objClass).append(
			")").toString();

		return filter;

	}
	/**
	 * Each new term wraps the filter built so far, so [a, b, c] gives (|(|(X=a)(X=b))(X=c)), where
	 * X is ATTRDEF_OBJCLASS. A single class gives a bare term with no (| wrapper, and an empty
	 * collection gives an empty string.
	 */
	public static String getObjectClassSearchFilter(Collection objSearchClasses) {
		Iterator e = objSearchClasses.iterator();
		String filter = "";
		boolean isFirst = true;

		while (e.hasNext()) {

			String tmpFilter =
				new StringBuffer().append("(").append(
					LdapDao.ATTRDEF_OBJCLASS).append(
					"=").append(
					(String) e.next()).append(
					")").toString();

			if (isFirst) {
				filter = tmpFilter;
				isFirst = false;
			} else {
				filter =
					new StringBuffer().append("(|").append(filter).append(
						tmpFilter).append(
						")").toString();
			}
		}

		return filter;

	}
	public static String getRDNValue(String dn) {
		//cn=name,ou=xxx,o=xx
		int i = dn.indexOf(',');
		String rdn;

		// A DN with no comma is treated as a single RDN.
		if (i == -1) {
			rdn = dn;
		} else {
			rdn = dn.substring(0, i);
		}
	
		i = rdn.indexOf('=');
		// Throws when the first RDN has no equals sign. A null dn fails earlier, at indexOf.
		if (i == -1)
			throw new IllegalArgumentException(
				new StringBuffer().append(
					"Invalid dn format:").append(
					dn).toString());

		return rdn.substring(i + 1);
	}
	/**
	 * Matches exact, case-sensitive category names. An unknown category returns an empty string,
	 * and a null category throws NullPointerException from equals.
	 */
	public static String getEnroleClassByCategory(String cat) {
		String auxClassName = "";
		
		if (cat.equals("Organization"))
			auxClassName = "erOrganizationItem";
		else if (cat.equals("OrganizationUnit"))
			auxClassName = "erOrgUnitItem";
		else if (cat.equals("BusinessPartnerOrganization"))
			auxClassName = "erBPOrgItem";
		else if (cat.equals("Location"))
			auxClassName = "erLocationItem";
		else if (cat.equals("SecurityDomain"))
			auxClassName = "erSecurityDomainItem";
		else if (cat.equals("Person"))
			auxClassName = "erPersonItem";
		else if (cat.equals("BPPerson"))
			auxClassName = "erBPPersonItem";
		else if (cat.equals("Service"))
			auxClassName = "erServiceItem";
		else if (cat.equals("Account"))
			auxClassName = "erAccountItem";
		else if (cat.equals("ServiceProfile"))
			auxClassName = "erServiceProfile";
		else if (cat.equals("ObjectProfile"))
			auxClassName = "erObjectProfile";
		else if (cat.equals("Role"))
			auxClassName = "erRole";
		else if (cat.equals("DynamicRole"))
			auxClassName = "erDynamicRole";
		else if (cat.equals("SystemRole"))
			auxClassName = "erSystemRole";
		else if (cat.equals("SystemUser"))
			auxClassName = "erSystemUser";
		else if (cat.equals("CustomProcess"))
			auxClassName = "erWorkflowDefinition";
		else if (cat.equals("IdentityPolicy"))
			auxClassName = "erIdentityPolicy";
		else if (cat.equals("HostSelectionPolicy"))
			auxClassName = "erHostSelectionPolicy";
		else if (cat.equals("PasswordPolicy"))
			auxClassName = "erPasswordPolicy";
		else if (cat.equals("ProvisioningPolicy"))
			auxClassName = "erProvisioningPolicy";			
		else if (cat.equals("Tenant"))
			auxClassName = "ertenant";

		return auxClassName;
		
	}
	/**
	 * Nests terms the same way as the OR builders but with (&. For attrName cn and values [a, b]
	 * this gives (&(cn=a)(cn=b)), and an empty collection gives an empty string.
	 */
	public static String getAndSearchValues(
		String attrName,
		Collection values) {
		Iterator e = values.iterator();
		String filter = "";
		boolean isFirst = true;

		while (e.hasNext()) {

			String tmpFilter =
				new StringBuffer().append("(").append(
					attrName).append(
					"=").append(
					(String) e.next()).append(
					")").toString();

			if (isFirst) {
				filter = tmpFilter;
				isFirst = false;
			} else {
				filter =
					new StringBuffer().append("(&").append(filter).append(
						tmpFilter).append(
						")").toString();
			}
		}

		return filter;
	}
	public static String getOrSearchValues(String attrName, Collection values) {
		Iterator e = values.iterator();
		String filter = "";
		boolean isFirst = true;

		while (e.hasNext()) {

			String tmpFilter =
				new StringBuffer().append("(").append(
					attrName).append(
					"=").append(
					(String) e.next()).append(
					")").toString();

			if (isFirst) {

				filter = tmpFilter;
				isFirst = false;

			} else {
				filter =
					new StringBuffer().append("(|").append(filter).append(
						tmpFilter).append(
						")").toString();
			}
		}

		return filter;
	}
	/**
	 * The opposite of getAndSearchValues: one value is tested against each attribute. For value v
	 * and [cn, sn] this gives (&(cn=v)(sn=v)).
	 */
	public static String getAndSearchAttributes(
		String value,
		Collection attrsName) {
		Iterator e = attrsName.iterator();
		String filter = "";
		boolean isFirst = true;

		while (e.hasNext()) {

			String tmpFilter =
				new StringBuffer().append("(").append(
					(String) e.next()).append(
					"=").append(
					value).append(
					")").toString();
			
			if (isFirst) {
				filter = tmpFilter;
				isFirst = false;
			} else {
				filter =
					new StringBuffer().append("(&").append(filter).append(
						tmpFilter).append(
						")").toString();
			}
		}

		return filter;
	}
	/**
	 * For value v and [cn, sn] this gives (|(cn=v)(sn=v)), and an empty collection gives an empty
	 * string.
	 */
	public static String getOrSearchAttributes(
		String value,
		Collection attrsName) {
		Iterator e = attrsName.iterator();
		String filter = "";
		boolean isFirst = true;

		while (e.hasNext()) {
			String tmpFilter =
				new StringBuffer().append("(").append(
					(String) e.next()).append(
					"=").append(
					value).append(
					")").toString();

			if (isFirst) {

				filter = tmpFilter;
				isFirst = false;

			} else {

				filter =
					new StringBuffer().append("(|").append(filter).append(
						tmpFilter).append(
						")").toString();
			}
		}

		return filter;
	}

	/**
	 * Removes items in place through the iterator and returns the same collection, so the caller's
	 * collection changes and must support Iterator.remove. For example, [top, person,
	 * erPersonItem] becomes [top, person]. Every element must be a String.
	 */
	public static Collection getNonEnroleObjectClasses(Collection objClasses) {

		Iterator e = objClasses.iterator();

		while (e.hasNext()) {

			String str = (String) e.next();
									
			if (str.startsWith("er")) {
				
				e.remove();
			}
		}

		return objClasses;
	}

	static Class helperClass;

	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be used
	 * inside the conditional expressions of the log calls.
	 */
	static Class classForName(String pClassName) {
		try {
			return Class.forName(pClassName);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
