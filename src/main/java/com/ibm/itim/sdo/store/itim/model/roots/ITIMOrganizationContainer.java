/*
 * Wraps an OrganizationalContainer from the directory model as a node that can be navigated, with
 * a name, a type, attributes, a parent and one level of children. getContainer walks up to the
 * parent and returns null at the tenant root. getChildren searches one level down and wraps each
 * result through the overridable createContainer, so subclasses get children of their own type.
 * Equality and hash code both come from the wrapped container's distinguished name, so two
 * wrappers of the same entry compare equal.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ITIMOrganizationContainer implements Serializable {

	private static PDLogger	 logger	= JLogUtil.getTraceLogger( ITIMOrganizationContainer.class );

	private String name;

	protected OrganizationalContainer container;

	/**
	 * When false, getChildren returns an empty list without searching; getContainer builds parent
	 * wrappers with this set to false.
	 */
	private boolean returnChildren = true;
	
	/**
	 * Not read in this class; subclasses set it and pass it to the containers they create.
	 */
	protected boolean loadLists = false;

	private static final String type = "container";

	public ITIMOrganizationContainer( OrganizationalContainer container ) {
		this.container = container;
	}

	public ITIMOrganizationContainer( OrganizationalContainer container,
			boolean returnChildren ) {
		this.container = container;
		this.returnChildren = returnChildren;
	}

	/**
	 * Reads the name from the wrapped container once and caches it, so after setName the cached
	 * value is returned instead; setting null makes the next call read it again.
	 */
	public String getName() {
		if ( name == null )
			name = container.getName();
		return name;
	}

	public String getType() {
		return type;
	}

	public void setName( String name ) {
		this.name = name;
	}
	
	public AttributeValues getAttributes() {
		return container.getAttributes();	
	}
	
	/**
	 * Changes the wrapped container's attributes directly, unlike setName, which only replaces the
	 * cached name.
	 */
	public void setAttributes( AttributeValues attributes ) {
		container.setAttributes( attributes );	
	}
	
	/**
	 * Returns a new, empty AttributeValues that is not tied to this container until it is passed
	 * to setAttributes.
	 */
	public AttributeValues createAttributes(){
		return new AttributeValues(); 
	}
	
	public ITIMOrganizationContainer getContainer() throws SDOException {
		ITIMOrganizationContainer parentcontainer = null;
		try {
			OrganizationalContainerEntity entity = new OrganizationalContainerEntity(
					container );
			// A container whose tenant DN equals its own DN is the tenant root and has no parent,
			// so null is returned.
			if (container.getTenantDN().equals( container.getDistinguishedName() ))
				return null;
			OrganizationalContainerEntity parent = entity.getParentContainer();
			// The parent is wrapped with returnChildren false, so calling getChildren on it yields
			// an empty list rather than a search.
			parentcontainer = new ITIMOrganizationContainer( (OrganizationalContainer)parent.getDirectoryObject(), false);
		} catch ( ModelCommunicationException e ) {			
			throw new SDOException( e.getMessage(), e );
		} catch ( ModelIntegrityException e ) {
			throw new SDOException( e.getMessage(), e );
		}
		return parentcontainer;
	}

	/**
	 * Builds a new list on every call and returns it empty when returnChildren is false.
	 */
	public java.util.List getChildren() throws SDOException {
		List children = new ArrayList();
		SearchResults results = null;
		if ( returnChildren ) {
			try {
				SearchParameters params = new SearchParameters();
				params.setScope( SearchParameters.ONELEVEL_SCOPE );
				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(
						container );
				// The first DN of the logical name context counts as the tenant root; at that
				// root, organizations are searched in the whole context, and elsewhere only
				// containers under this entity are searched.
				DistinguishedName tenantDN = entity.getLogicalNameContext()
						.first();
				if ( container.getDistinguishedName().equals( tenantDN ) ) {
					OrganizationSearch search = new OrganizationSearch();
					results = search.searchByFilter( entity
							.getLogicalNameContext(), "", params );
				} else {
					OrganizationalContainerSearch search = new OrganizationalContainerSearch();
					results = search.searchByFilter( entity, "", params );
				}
				
				children = new ArrayList();
				try {
					SearchResultsIterator it = results.iterator();
					while ( it.hasNext() ) {
						OrganizationalContainerEntity childEntity = (OrganizationalContainerEntity) it
								.next();
						OrganizationalContainer child = (OrganizationalContainer) childEntity
								.getDirectoryObject();
						logger.message( Level.DEBUG_MID, this, "getChildren", new StringBuffer("Got child:").append(child.getName()).toString() );
						// Drops any result carrying this container's own DN, so a node never lists
						// itself as its own child.
						if ( ! child.getDistinguishedName().equals( container
								.getDistinguishedName() ) )
							children.add( createContainer( child ) );
					}
				} catch ( PartialResultsException e ) {
					// Partial results are logged and the children gathered before the exception
					// are still returned.
					logger.exception( Level.DEBUG_MIN, this, "getChildren()", e );
				}
			} catch ( ObjectNotFoundException e ) {
				// If the entry is not found, the result is an empty list rather than an error.
				logger.exception( Level.DEBUG_MIN, this, "getChildren()", e );
				children = new ArrayList();
			} catch ( ModelCommunicationException e ) {
				logger.exception( Level.DEBUG_MIN, this, "getChildren()", e );
				throw new SDOException( e.getMessage(), e );
			} finally {
				// Closes the search results on every path, including after an exception; results
				// stay null if the search itself threw.
				if (results != null) {
					results.close();
				}
			}
		}
		return children;
	}

	/**
	 * Hook for wrapping each child; ITIMObjectContainer overrides it to return ITIMObjectContainer
	 * children that carry the same loadLists value.
	 */
	protected Object createContainer( OrganizationalContainer child ) {
		return new ITIMOrganizationContainer( child );
	}

	public boolean equals( Object obj ) {
		if ( obj instanceof ITIMOrganizationContainer ) {
			DistinguishedName dn = ( (ITIMOrganizationContainer) obj )
					.container.getDistinguishedName();
			return dn.equals( container.getDistinguishedName() );
		}
		return false;
	}

	public OrganizationalContainer containerObject() throws SDOException {
		return container;
	}

	/**
	 * Does nothing here.
	 */
	public void update( Object logicalContext ) throws SDOException {
	}

	public int hashCode() {
		return container.getDistinguishedName().hashCode();
	}

	/**
	 * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with the
	 * same message.
	 */
	static Class class$( String className ) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
