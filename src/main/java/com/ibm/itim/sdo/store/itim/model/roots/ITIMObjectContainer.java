package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMAdoptionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMDynamicRole;
import com.ibm.itim.sdo.store.itim.model.ITIMHostSelectionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMHostedService;
import com.ibm.itim.sdo.store.itim.model.ITIMIdentityPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMPasswordPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMProvisioningPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMRole;
import com.ibm.itim.sdo.store.itim.model.ITIMService;
import com.ibm.itim.sdo.store.itim.model.ITIMSystemRole;
import com.ibm.itim.sdo.store.itim.model.ITIMWorkflowDefinition;
import com.ibm.log.PDLogger;

import java.util.List;

/**
 * Provides access to an HR Organizational Container from the interface to the
 * backend repository.
 * 
 * The interface contains accessors and mutators for all lists of ITIM objects
 * represented by an HR Container.
 */
public class ITIMObjectContainer extends ITIMOrganizationContainer {

	/**
	 * Each helper container is created on first use by whichever getter or setter touches it, and
	 * then reused for all lists it serves.
	 */
	private ITIMACIContainer acis;

	/**
	 * One policy helper serves provisioning, password, identity, host selection and adoption
	 * policies, so setting one kind keeps the others already loaded.
	 */
	private ITIMPolicyContainer policies;

	/**
	 * One role helper serves both static and dynamic roles.
	 */
	private ITIMRoleContainer roles;

	/**
	 * One service helper serves both services and hosted services.
	 */
	private ITIMServiceContainer services;

	private ITIMWorkflowContainer workflows;

	private ITIMSystemRoleContainer systemroles;

	/**
	 * Null until the first getChildren call; after that the cached list is returned without a new
	 * directory search.
	 */
	private List children = null;

	private static PDLogger logger = JLogUtil.getTraceLogger( ITIMOrganizationContainer.class );

	/**
	 * @param The HR container.
	 */
	public ITIMObjectContainer( OrganizationalContainer container ) {
		super( container );
	}

	/**
	 * @param The HR container.
	 * @param Should the lists of ITIM objects be loaded.
	 */
	public ITIMObjectContainer( OrganizationalContainer container,
			boolean loadLists ) {
		super( container );
		// The flag is passed to every helper container and to child containers, so a whole tree is
		// built with the same setting.
		this.loadLists = loadLists;
	}

	/**
	 * @return The list of Provisioning Policies.
	 */
	public List getProvisioningPolicy() throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		return policies.getProvisioningPolicy();
	}

	/**
	 * @param Sets The list of Provisioning Policies.
	 */
	public void setProvisioningPolicy( java.util.List policy )
			throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		policies.setProvisioningPolicy( policy );
	}

	/**
	 * Creates a new unique Provisioning Policy object.
	 */
	public ITIMProvisioningPolicy createProvisioningPolicy()
			throws SDOException {
		return new ITIMProvisioningPolicy();
	}

	/**
	 * @return The list of Password Policies.
	 */
	public List getPasswordPolicy() throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		return policies.getPasswordPolicy();
	}

	/**
	 * @param Sets The list of Password Policies.
	 */
	public void setPasswordPolicy( java.util.List policy ) throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		policies.setPasswordPolicy( policy );
	}

	/**
	 * Creates a new unique Password Policy object.
	 */
	public ITIMPasswordPolicy createPasswordPolicy() throws SDOException {
		return new ITIMPasswordPolicy();
	}

	/**
	 * @return The list of Identity Policies.
	 */
	public List getIdentityPolicy() throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		return policies.getIdentityPolicy();
	}

	/**
	 * @param Sets The list of Identity Policies.
	 */
	public void setIdentityPolicy( java.util.List policy ) throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		policies.setIdentityPolicy( policy );
	}

	/**
	 * Creates a new unique Identity Policy object.
	 */
	public ITIMIdentityPolicy createIdentityPolicy() throws SDOException {
		return new ITIMIdentityPolicy();
	}

	/**
	 * @return The list of Host Selection Policies.
	 */
	public List getHostSelectionPolicy() throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		return policies.getHostSelectionPolicy();
	}

	/**
	 * @param Sets The list of Host Selection Policies.
	 */
	public void setHostSelectionPolicy( java.util.List policy )
			throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		policies.setHostSelectionPolicy( policy );
	}

	/**
	 * Creates a new unique Host Selection Policy object.
	 */
	public ITIMHostSelectionPolicy createHostSelectionPolicy()
			throws SDOException {
		return new ITIMHostSelectionPolicy();
	}

	/**
	 * @return The list of Adoption Policies.
	 */
	public List getAdoptionPolicy() throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		return policies.getAdoptionPolicy();
	}

	/**
	 * @param Sets The list of Adoption Policies.
	 */
	public void setAdoptionPolicy( java.util.List policy ) throws SDOException {
		if ( policies == null )
			policies = new ITIMPolicyContainer( container, loadLists );
		policies.setAdoptionPolicy( policy );
	}

	/**
	 * Creates a new unique Adoption Policy object.
	 */
	public ITIMAdoptionPolicy createAdoptionPolicy() throws SDOException {
		return new ITIMAdoptionPolicy();
	}

	/**
	 * @return The list of Roles.
	 */
	public List getRole() throws SDOException {
		if ( roles == null )
			roles = new ITIMRoleContainer( container, loadLists );
		return roles.getRole();
	}

	/**
	 * @param Sets The list of Roles.
	 */
	public void setRole( java.util.List role ) throws SDOException {
		if ( roles == null )
			roles = new ITIMRoleContainer( container, loadLists );
		roles.setRole( role );
	}

	/**
	 * Creates a new unique Role object.
	 */
	public ITIMRole createRole() throws SDOException {
		return new ITIMRole();
	}

	/**
	 * @return The list of Dynamic Roles.
	 */
	public List getDynamicRole() throws SDOException {
		if ( roles == null )
			roles = new ITIMRoleContainer( container, loadLists );
		return roles.getDynamicRole();
	}

	/**
	 * @param Sets The list of Dynamic Roles.
	 */
	public void setDynamicRole( java.util.List role ) throws SDOException {
		if ( roles == null )
			roles = new ITIMRoleContainer( container, loadLists );
		roles.setDynamicRole( role );
	}

	/**
	 * Creates a new unique Dynamic Role object.
	 */
	public ITIMDynamicRole createDynamicRole() throws SDOException {
		return new ITIMDynamicRole();
	}

	/**
	 * @return The list of System Roles.
	 */
	public List getSystemRole() throws SDOException {
		if ( systemroles == null )
			systemroles = new ITIMSystemRoleContainer( container, loadLists );
		return systemroles.getSystemRole();
	}

	/**
	 * @param Sets The list of System Roles.
	 */
	public void setSystemRole( java.util.List role ) throws SDOException {
		if ( systemroles == null )
			systemroles = new ITIMSystemRoleContainer( container, loadLists );
		systemroles.setSystemRole( role );
	}

	/**
	 * Creates a new unique System Role object.
	 */
	public ITIMSystemRole createSystemRole() throws SDOException {
		return new ITIMSystemRole();
	}

	/**
	 * @return The list of Services.
	 */
	public List getService() throws SDOException {
		if ( services == null )
			services = new ITIMServiceContainer( container, loadLists );
		return services.getService();
	}

	/**
	 * @return The list of Hosted Services.
	 */
	public List getHostedService() throws SDOException {
		if ( services == null )
			services = new ITIMServiceContainer( container, loadLists );
		return services.getHostedService();
	}

	/**
	 * @param Sets The list of Services.
	 */
	public void setService( java.util.List service ) throws SDOException {
		if ( services == null )
			services = new ITIMServiceContainer( container, loadLists );
		services.setService( service );
	}

	/**
	 * @param Sets The list of Hosted Services.
	 */
	public void setHostedService( java.util.List hostedService )
			throws SDOException {
		if ( services == null )
			services = new ITIMServiceContainer( container, loadLists );
		services.setHostedService( hostedService );
	}

	/**
	 * Creates a new unique Service object.
	 */
	public ITIMService createService() throws SDOException {
		return new ITIMService();
	}

	/**
	 * Creates a new unique Hosted Service object.
	 */
	public ITIMHostedService createHostedService() throws SDOException {
		return new ITIMHostedService();
	}

	/**
	 * @return The list of Workflow Definitions.
	 */
	public List getWorkflowDefinition() throws SDOException {
		if ( workflows == null )
			workflows = new ITIMWorkflowContainer( container, loadLists );
		return workflows.getWorkflowDefinition();
	}

	/**
	 * @param Sets The list of Workflow definitions.
	 */
	public void setWorkflowDefinition( java.util.List process )
			throws SDOException {
		if ( workflows == null )
			workflows = new ITIMWorkflowContainer( container, loadLists );
		workflows.setWorkflowDefinition( process );
	}

	/**
	 * Creates a new unique Workflow Definition object.
	 */
	public ITIMWorkflowDefinition createWorkflowDefinition()
			throws SDOException {
		return new ITIMWorkflowDefinition();
	}

	protected Object createContainer( OrganizationalContainer child ) {
		// Children keep this container's loadLists setting, so lists load consistently down the
		// tree.
		return new ITIMObjectContainer( child, loadLists );
	}

	
	/**
	 * @return The list of Children.
	 */
	public List getChildren() throws SDOException {
		// A null result from the superclass would cause a fresh search on the next call, but the
		// superclass only returns a list.
		if ( children == null )
			children = super.getChildren();
		return children;
	}

	/**
	 * @param Sets The list of Children.
	 */
	public void setChildren( java.util.List list ) throws SDOException {
		// When loadLists is false the given list is ignored and the cached or searched children
		// stay in effect.
		if ( loadLists ) {
			children = list;
		}
	}

	static Class class$( String className ) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
