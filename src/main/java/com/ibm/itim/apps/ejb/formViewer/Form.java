package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * This interface defines method to evaluate prepare forms based on user and resource.
 */
public interface Form extends EJBObject {

	/**
	 * This function will return the Form
	 * @return Server XML with empty filled fields and supporting data from repository
	 */
    public Map assembleForm(AuthenticationObject aobj, Map searchBase, Locale locale)  throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 * This function will return the Form
	 * @return Server XML with empty filled fields and supporting data from repository
	 */
    public String assembleForm(AuthenticationObject aobj, Map searchBase, Map uiclues, String userAuthId, Locale locale) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 * This function will return the Form
	 * @return Server XML with empty filled fields and supporting data from repository
	 */
    public String assembleForm(AuthenticationObject aobj, Map location, Map uiclues, Map userData, String userAuthId, Locale locale) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 *
	 * @param dn
	 * @param searchbase
	 * @param railVisibility
	 * @param locale
	 */
	public String assembleRFIForm(AuthenticationObject aobj, DirectoryObject dn, Map searchbase, Map railVisibility, Locale locale) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 *
	 * @param dn
	 * @param searchbase
	 * @param railVisibility
	 * @param locale
	 * @param readYesNo
	 */
	public String assembleRFIForm(AuthenticationObject aobj, DirectoryObject dn, Map searchbase, Map railVisibility, Locale locale, boolean readYesNo) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 *
	 * @param xmlData
	 * @param location
	 * @param cue
	 * @param locale
	 */
	public Map validateFormData(AuthenticationObject aobj, String xmlData, Map location, Map cue, Locale locale)  throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 * This method will take the current location, ui clues and rail position
	 * and returns the page to dispatch to
	 */
	public String switchTabs(AuthenticationObject aobj, Map location, Map uiclues, int railPosition, Locale locale) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 *
	 * @param dn
	 * @param targetType
	 * @param attrNames
	 * @param formState
	 */
	public Collection getFormDataChanges(AuthenticationObject aobj, DistinguishedName dn,String targetType,Collection attrNames,Map formState) throws java.rmi.RemoteException,AuthorizationException,ApplicationException;

	/**
	 *
	 * @param dn
	 * @param targetType
	 * @param attrNames
	 * @param formState
	 */
	public DirectoryObject updateDirectoryObject(AuthenticationObject aobj, DistinguishedName dn,String targetType,Collection attrNames,Map formState) throws java.rmi.RemoteException,AuthorizationException,ApplicationException;

	/**
	 *
	 * @param dn
	 * @param dirObject
	 * @param attrNames
	 * @param formState
	 */
	public DirectoryObject updateDirectoryObject(AuthenticationObject aobj, DistinguishedName dn,DirectoryObject dirObject,Collection attrNames,Map formState) throws java.rmi.RemoteException,AuthorizationException,ApplicationException;

	/**
	 * gets an attribute list of a particular form
	 *
	 * @param uri
	 * @return Collection of attributes
	 */
	public Collection getFormFieldNames(AuthenticationObject aobj, String uri) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException ;

	/**
	 * gets an attribute labels and attribute name for search form
	 *
	 * @param formID
	 * @param local
	 * @return Map of attributes with attribute name:attribute label
	 */
	public Map getFormFieldNamesAndLabels(AuthenticationObject aobj, String formID,Locale local) throws java.rmi.RemoteException, AuthorizationException, AppProcessingException, ApplicationException;

	/**
	 *
	 * @param searchFilter
	 */
	public Map getSearchFilterResults(AuthenticationObject aobj, Map  searchFilter) throws java.rmi.RemoteException,AuthorizationException, AppProcessingException, ApplicationException;

	/**
	 *
	 * @param servicedn
	 * @param formDataXML
	 * @param formDataType
	 * @param locale
	 */
	public Map resolveSupportingDataLabels(AuthenticationObject aobj, String servicedn,Map formDataXML,String formDataType,Locale locale) throws java.rmi.RemoteException,ApplicationException,AuthorizationException ;

}
