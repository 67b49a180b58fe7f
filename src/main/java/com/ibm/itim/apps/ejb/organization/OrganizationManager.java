package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Application program interface for the class OrganizationManager. This bean class manages the
 * operations of adding, modifying, retrieving and deleting organizational containers.
 */

public interface OrganizationManager extends EJBObject {
  /**
   * Add an organizational container.
   *
   * @param oAuthenticationObject The encapsulated current session authentication object.
   * @param dn The parent container organization-unit DN of this new container.
   * @param organizationalContainer The target object to be added.
   */
  public DirectoryObject addOrgContainer(AuthenticationObject oAuthenticationObject,
      DistinguishedName dn, OrganizationalContainer organizationalContainer)
      throws java.rmi.RemoteException, AppProcessingException, SchemaViolationException,
      ApplicationException;

  /**
   * Modify an organizational container.
   *
   * @param oAuthenticationObject The encapsulated current session authentication object.
   * @param organizationalContainer The target object to be modified.
   */
  public DirectoryObject modifyOrgContainer(AuthenticationObject oAuthenticationObject,
      OrganizationalContainer organizationalContainer)
      throws java.rmi.RemoteException, AppProcessingException, SchemaViolationException,
      ApplicationException;

  /**
   * Gets the list of organization containers with a given name.
   *
   * @param oAuthenticationObject The encapsulated current session authentication object.
   * @param containerDN The container DN where to begin searching.
   * @param localeFile The name of the locale configuration file
   * @param containerName Name of the container, if it is null, get all of the containers are
   *        returned
   * @return Collection A collection of containers with the given name.
   */
  public Collection getOrgContainerByName(
                                          AuthenticationObject oAuthenticationObject,
                                          DistinguishedName containerDN, String containerName,
                                          String localeFile)
      throws AppProcessingException, java.rmi.RemoteException, ApplicationException;

  /* Retrieves container associated with the tenant */
  public OrganizationalContainer getTenantContainer(AuthenticationObject oAuthenticationObject,
                                                    String tenantName)
      throws AppProcessingException, java.rmi.RemoteException, ApplicationException;

  /**
   * Deletes an organizational container.
   *
   * @param oAuthenticationObject authentication object
   * @param containerDN The container DN to be deleted
   */
  public void deleteOrgContainer(AuthenticationObject oAuthenticationObject,
                                 DistinguishedName containerDN)
      throws java.rmi.RemoteException, AppProcessingException, ModelRemoveException,
      ApplicationException;

  /**
   * Retrieves all organization-unit and organization DNs that encompass the given nearDN.
   *
   * @param oAuthenticationObject authentication object
   * @param dn The starting, most exclusive DN. Must be an organization-unit.
   * @return Collection A Collection of org unit and organization DNs, starting from the given
   *         startDN, going up to the virtual root_organization.
   */
  public Collection getSelfAndParents(AuthenticationObject oAuthenticationObject,
                                      DistinguishedName dn)
      throws java.rmi.RemoteException, AppProcessingException, ApplicationException;

  /**
   * Get the organizational container name. If there is any i18n name, return the i18n name.
   *
   * @param oAuthenticationObject authentication object
   * @param dn The organizational container dn that the name is on
   * @param localeFile The locale file name
   * @return String The name of the container located in the specified locale.
   */
  public String getName(AuthenticationObject oAuthenticationObject,
                        String dn, String localeFile)
      throws java.rmi.RemoteException, AppProcessingException, ApplicationException;

  /**
   * Get the container profile name for the given container dn.
   *
   * @param oAuthenticationObject authentication object
   * @param containerDn The organizational container DN
   * @return String The profile name of the given container.
   */
  public String getContainerProfile(AuthenticationObject oAuthenticationObject,
                                    String containerDn)
      throws java.rmi.RemoteException, ApplicationException;

  /**
   * Checks if the given container DN exists.
   *
   * @param oAuthenticationObject The encapsulated current session authentication object.
   * @param containerDN The container DN to be checked.
   * @return boolean true if it exists; false otherwise
   * @throws java.rmi.RemoteException
   */
  public boolean isContainerExisted(AuthenticationObject oAuthenticationObject,
      DistinguishedName containerDN)
      throws java.rmi.RemoteException, ApplicationException;

}
