/*
 * Handles the directory side of reconciling supporting data entries that sit under a service,
 * through one shared instance. getSupportingDataDNs searches a service's supporting data and maps
 * each entry's first name component to its DN, so callers can look up stored entries by name.
 * addSupportingData creates an entry from a provider search result, and updateSupportingData
 * rewrites an existing entry only when its attributes differ from the reconciled ones. The two
 * removeSupportingData overloads delete either by DN or by a filter that must match exactly one
 * entry. The checked model exceptions each method catches are logged and rethrown as
 * RemoteServicesException, and search results are closed in finally blocks.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceModel;
import com.ibm.itim.dataservices.model.domain.SupportingDataObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.util.DirectoryAttributeEqualityComparator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SupportingDataRequestHandler 
{
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( SupportingDataRequestHandler.class );
    private static final String CLASS_NAME = SupportingDataRequestHandler.class.getName();

    /**
     * Created eagerly when the class loads; the class has no instance fields, so callers sharing
     * it share no state.
     */
    private static SupportingDataRequestHandler gInstance = new SupportingDataRequestHandler();
    
    // singleton - private constructor
    private SupportingDataRequestHandler() {}
    
    static SupportingDataRequestHandler gInstance()
    {
        return gInstance;
    }
    
    
    /**
     * Returns a Map containing DNs of all supporting objects in a provider,
     * with a Map of AttributeValues containing the supporting entry's name attribute:DisinguishedName.
     * @param serviceDN Used to find the correct supporting data ou, provided the provider object exists.
     * @param filter the search filter for the supporting data entries.
     * @throws RemoteServicesException if there is a problem searching for entries.
     */
    Map getSupportingDataDNs( DistinguishedName serviceDN, String filter ) throws RemoteServicesException 
    {
        // Declared outside the try so the finally block can close the results whether the search,
        // the iteration or the name parsing throws.
        SearchResults supportingDataResults = null;
        
        try 
        {
            HashMap map = new HashMap();
            
            // The filter is passed to getByFilter as given; it is only logged when it is non-null
            // and non-empty.
            ServiceModel serviceModel = new ServiceModel( serviceDN );
            // log the filter if one is given
            if (filter != null && filter.length() > 0) {
            	traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getSupportingDataDNs", 
            			"Filter \"" + filter + "\"");
            }          
            supportingDataResults = serviceModel.getByFilter( filter );
            
            SearchResultsIterator it = supportingDataResults.iterator();
            while( it.hasNext() )
            {
                DirectoryObjectEntity directoryObjectEntity = (DirectoryObjectEntity)it.next();
                DirectoryObject directoryObject = directoryObjectEntity.getDirectoryObject();
                // The whole name is lower-cased before parsing, so the map keys hold lower-cased
                // values.
                String rdn  = directoryObject.getName().toLowerCase();
                DistinguishedNameParser parser = new DistinguishedNameParser(rdn);
    			parser.parse();	
				List nameComponents = parser.getNameComponents();
				Iterator nameComponentIt = nameComponents.iterator();
				// Only the first parsed name component becomes the key, and an entry whose name
				// parses to no components is left out. For a name such as "erRole=Admins", the
				// lower-cased "errole=admins" is parsed and its first component maps to the
				// entry's full DN. Two entries with the same first component overwrite each other,
				// and the one read last wins.
				if (nameComponentIt.hasNext()) {
					AttributeValues nameComponent = (AttributeValues) nameComponentIt.next();
					
					map.put(nameComponent, directoryObjectEntity.getDistinguishedName());
				}
               
                // Each entry is removed through the iterator once it has been read and mapped.
                it.remove();
            }
            
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getSupportingDataDNs", 
                new StringBuffer( "Retrieved " ).append( map.size() ).append(" existing supporting data entries.").toString() ); 
                        
            // The map is built fresh on each call and is empty when nothing matches the filter.
            return map;
        }
        // if something goes wrong with the search process, this is considered to be a data store error.
        catch(ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataDNs", e, e.getMessage());
            throw new RemoteServicesException("Exception searching for supporting data.", e);    
        }
        catch( ObjectNotFoundException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataDNs", e, e.getMessage());
            throw new RemoteServicesException("Exception searching for supporting data.", e);
        }
        catch( PartialResultsException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataDNs", e, e.getMessage());
            throw new RemoteServicesException("Exception searching for supporting data.", e);            
        }
        finally
        {
            // The results stay null when the ServiceModel or the search throws, so they are only
            // closed when a search actually returned them.
            if( supportingDataResults != null )
                supportingDataResults.close();
        }
    }

    
   
    /**
     * Removes the supporting data directory entry identified by the DN of the entry.
     * @throws RemoteServicesException if there was a problem removing the supporting data entry.
     */
    void removeSupportingData( DistinguishedName supportingDataDN ) 
        throws RemoteServicesException 
    {
        try
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeSupportingData", 
                    new StringBuffer("Removing supporting data entry \"").append(supportingDataDN).append("\"").toString());
                    
            // get a directory object search
            DirectoryObjectSearch search = new DirectoryObjectSearch();
            // Looks up the entry by its DN before deleting it. If the DN is absent, lookup throws
            // ObjectNotFoundException, which becomes a RemoteServicesException, so removing an
            // entry that is already gone fails instead of being ignored.
            DirectoryObjectEntity entity = search.lookup( supportingDataDN );
        
            // now owning the directory object entity, perform the delete
            entity.remove( false );    
        }
        catch( ModelCommunicationException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataDN).toString(), e );
        }
        catch( ObjectNotFoundException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataDN).toString(), e );
        }
        catch( ModelRemoveException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataDN).toString(), e );
        }
    }
    
    
    /**
     * Removes an entry by searching under the service with the given text as the filter. It
     * deletes only when exactly one entry matches. With zero or several matches it logs the count
     * and returns without deleting anything or throwing, so a broad filter cannot remove several
     * entries at once.
     */
    void removeSupportingData( String supportingDataRDN, DistinguishedName serviceDN )
        throws RemoteServicesException
    {
        SearchResults searchResults = null;

        try
        {
            ServiceModel serviceModel = new ServiceModel( serviceDN );
            
            searchResults = serviceModel.getByFilter( supportingDataRDN );
            // All results are read into a collection first so their number can be checked before
            // any delete is made.
            Collection searchResultsCol = searchResults.toCollection();
            if( searchResultsCol.size() != 1 )
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", 
                        new StringBuffer("Did not find unique match for supporting data entry RDN \"")
                            .append(supportingDataRDN).append("\".  Found ")
                            .append( searchResultsCol.size() ).append(" matches.").toString());
            }
            else
            {
                Iterator it = searchResultsCol.iterator();
                // The size check above means this loop body runs exactly once.
                while( it.hasNext() )
                {
                    DirectoryObjectEntity entity = (DirectoryObjectEntity)it.next();
                    entity.remove( false );
                }
            }
        }
        catch( ModelCommunicationException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataRDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataRDN).toString(), e );
        }
        catch( ObjectNotFoundException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataRDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataRDN).toString(), e );
        }
        catch( ModelRemoveException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataRDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataRDN).toString(), e );
        }
        catch( PartialResultsException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeSupportingData", e, 
                    new StringBuffer().append(supportingDataRDN).append(": ").append(e.getMessage()).toString());
            throw new RemoteServicesException( new StringBuffer("Exception removing supporting data ").append(supportingDataRDN).toString(), e );
        }
        finally
        {
            if( searchResults != null )
                searchResults.close();
        }
    }
    
    
    

    /**
     * Builds a SupportingDataObject from the search result's object classes and attributes and
     * adds it under the service with nameAttributes as its naming values. It returns the DN of the
     * new entry, which callers can record the same way getSupportingDataDNs records existing ones.
     * serviceEntity must not be null, since its DN is read first.
     */
    DistinguishedName addSupportingData( AttributeValues nameAttributes, SearchResult searchResult, ServiceEntity serviceEntity ) throws RemoteServicesException
    {
		try
		{
			ServiceModel serviceModel = new ServiceModel(serviceEntity.getDistinguishedName());
			SupportingDataObject supportingData = new SupportingDataObject( searchResult.getObjectClasses(), searchResult.getAttributeValues());
			// The level check skips building the long debug message when that level is not being
			// logged.
			if( traceLogger.isLoggable(Level.DEBUG_MAX) )
			{
			    traceLogger.text(Level.DEBUG_MAX, this, "addSupportingData", 
			            new StringBuffer().append("adding supporting data entry for rdn \"").append(searchResult.getDN()).append("\"").
			            append(", entry name \"").append(nameAttributes.values()).append("\"").append(", objectclasses ").append(
			                    searchResult.getObjectClasses()).toString());
			}
			DirectoryObjectEntity entity = serviceModel.addSupportingData(nameAttributes, supportingData);
			return entity.getDistinguishedName();
		}
		catch( ModelCommunicationException e )
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addSupportingData", e, e.getMessage());
			throw new RemoteServicesException(e.getMessage(), e);
		}
		catch( ModelCreationException e )
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addSupportingData", e, e.getMessage());
			throw new RemoteServicesException(e.getMessage(), e);
		}	
    }

    
    boolean updateSupportingData( DistinguishedName supportingDataDN, SearchResult searchResult ) throws RemoteServicesException
    {
		boolean bUpdated = false;
		try
		{
			DirectoryObjectSearch search = new DirectoryObjectSearch();
			DirectoryObjectEntity entity = search.lookup(supportingDataDN);
			DirectoryObject supportingDataObject = entity.getDirectoryObject();
			// The reconciled values come from the provider's search result and are compared
			// against the stored entry's attributes below.
			AttributeValues reconciledValues = searchResult.getAttributeValues();
						
			// take the objectclass and last modified time attributes from the existing entry
            // so that they do not count as differences.
            AttributeValue objectClasses = supportingDataObject.getAttribute("objectclass");
            // The stored objectclass value is put into the reconciled values so that object
            // classes never count as a difference.
            reconciledValues.put(objectClasses);
            
            // The stored last-modified time is copied only when the entry has one; otherwise the
            // reconciled values are left without it.
            AttributeValue modTime = supportingDataObject.getAttribute("erlastmodifiedtime");
            if (modTime != null)
            {
                reconciledValues.put(modTime);
            }
            
			// Returns true only when a write happens. For example, if the stored entry holds
			// description=x and the reconciled values hold description=y, the values differ, the
			// entry is rewritten and true is returned. If both hold description=x, only the copied
			// objectclass and last-modified time could differ, and they match, so nothing is
			// written and false is returned.
			if(! DirectoryAttributeEqualityComparator.equals( supportingDataObject.getAttributes(), reconciledValues))
			{
				if( traceLogger.isLoggable(Level.DEBUG_MID) )
			    {
			        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateSupportingData", 
	                        new StringBuffer("Reconciled values differ from existing values for \"")
	                        .append(searchResult.getDN()).append("\", updating entry. Differences:\n")
	                        .append((Object) supportingDataObject.getAttributes().getDifferences(reconciledValues)).toString());
			    }

				// The entry takes the search result's attribute values, and update() then writes
				// it to the directory.
				supportingDataObject.setAttributes( searchResult.getAttributeValues() );
				entity.update();
				bUpdated = true;
			}
			else
			    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateSupportingData", "no differences for \"" + searchResult.getDN() + "\"");
			
			return bUpdated;
		}
		catch(ModelCommunicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateSupportingData", e, e.getMessage());
			throw new RemoteServicesException(e.getMessage(), e);
		}
		catch(ObjectNotFoundException e)
		{
			// A missing entry is logged as text with its DN rather than with the exception, then
			// rethrown like the other failures.
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateSupportingData", 
			        new StringBuffer("Support data entry not found: ").append( supportingDataDN ).toString());
			throw new RemoteServicesException(e.getMessage(), e);
		}
    }
}
