/*
 * Declares the remote EJB operations for saving, removing, fetching, resetting and locating form
 * templates, and for listing the form tree, category nodes, custom class nodes and attribute
 * schema nodes. Every method takes an AuthenticationObject as its first argument and, because the
 * interface extends EJBObject, every method declares RemoteException for failures of the remote
 * call.
 */
package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.EJBObject;

/**
 * FormDesigner remote interface. The methods to manipulate the forms are
 * defined in this interface.
 */
public interface FormManager extends EJBObject {

	/**
	 * The same suffix parameter appears in removeFormTemplate and getFormTemplateURI, and the
	 * template itself is passed as XML text.
	 */
	public String saveFormTemplate(AuthenticationObject authObject, String suffix, String xmlTemplate)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	public void removeFormTemplate(AuthenticationObject authObject, String suffix) throws RemoteException,
			AuthorizationException, AppProcessingException,
			ApplicationException;

	/**
	 * Unlike the other template operations, this lookup by URI declares no AuthorizationException,
	 * so callers handle only processing, application and remote failures.
	 */
	public String getFormTemplate(AuthenticationObject authObject, String uri, Locale requestLocale)
			throws RemoteException, AppProcessingException,
			ApplicationException;

	public String fetchFormTemplate(AuthenticationObject authObject, String xmlTemplate, Locale requestLocale)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	public String resetFormTemplate(AuthenticationObject authObject, String xmlTemplate, Locale requestLocale)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	public String getFormTemplateURI(AuthenticationObject authObject, String suffix, Locale requestLocale)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	public String getFormTree(AuthenticationObject authObject, Locale requestLocale)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	/**
	 * Like getFormTemplate, it declares no AuthorizationException.
	 */
	public String getCategoryNodes(AuthenticationObject authObject) throws RemoteException,
			AppProcessingException, ApplicationException;

	public String getCustomClassNodes(AuthenticationObject authObject, String namingContext, String oc)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	/**
	 * ouLdapName and entityClass are both Strings, so swapping them still compiles; callers must
	 * keep this argument order.
	 */
	public String getAttributeSchemaNodes(AuthenticationObject authObject, String ouLdapName, Locale locale,
			String entityClass) throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

}
