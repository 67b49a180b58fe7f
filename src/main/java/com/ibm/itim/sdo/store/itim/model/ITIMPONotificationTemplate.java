/*
 * Updates a notification template held in the PO configuration of the directory system that owns a
 * given organizational container. update finds that directory system from the container's
 * distinguished name and reads the templates in its PO configuration. It then either appends the
 * template held by this wrapper or copies its subject, bodies and enabled flag onto every
 * configured template with the same name. Any model exception is logged and rethrown as
 * SDOException. Both constructors tag the instance with the type "POTemplate".
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelModificationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.POConfigurationEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Extends ITIMNotificationTemplate for referencing templates held in the
 *   PO configuration of the directory system
 * 
 */
public class ITIMPONotificationTemplate extends ITIMNotificationTemplate
{
	/**
	 * Static trace logger shared by all instances for the debug text and exception entries written
	 * by update.
	 */
	private static PDLogger logger = JLogUtil.getTraceLogger( ITIMNotificationTemplate.class );
	
	/**
	 * Wraps an existing template and sets the same "POTemplate" type marker as the no-argument
	 * constructor.
	 */
	public ITIMPONotificationTemplate( NotificationTemplate notificationTemplate) 
	{
		super( notificationTemplate);
		type="POTemplate";
	}

	public ITIMPONotificationTemplate()
	{
		type="POTemplate";		
	}
	
	/**
	 * Writes this wrapper's template into the PO configuration: it adds the template when no name
	 * matches and overwrites the matching entries otherwise.
	 */
	public void update(Object logicalContext) throws SDOException 
	{
		NotificationTemplate _template = notificationTemplateObject();
		
		try 
		{
			// The logical context must be an OrganizationalContainer; any other object fails this
			// cast with a ClassCastException, which none of the catch blocks below handles.
			OrganizationalContainer oc = (OrganizationalContainer) logicalContext;
			OrganizationalContainerEntity oce = new OrganizationalContainerEntity(oc);
			
			DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
			// The directory system is looked up by the container's distinguished name, and its PO
			// configuration entity holds the template collection edited below.
			DirectorySystemEntity dirSystemEntity = dirSystemSearch.lookup(oce.getDistinguishedName());
			
			POConfigurationEntity poConfigEntity = dirSystemEntity.getPOConfigurationEntity();
			Collection notificationTemplates = poConfigEntity.getNotificationTemplates();
			Iterator iterator = notificationTemplates.iterator();
			
			NotificationTemplate currTemplate = null;
			
			// With no templates configured, the incoming template is added directly without any
			// name comparison.
			if (notificationTemplates.size() < 1)
			{
				if( logger.isLoggable( Level.DEBUG_MID ) ) 
				{
					logger.text( Level.DEBUG_MID, this, "[setWorkFlowConfigurationTemplate]", "Template did not exist, adding a new one" );
				}
				poConfigEntity.addNotificationTemplate(_template);	
			}
			else
			{
				boolean isPresent = false;
				    
			
				// The loop does not stop at the first match, so every configured template whose
				// name equals the incoming one (case-sensitive String.equals) is overwritten.
				// Example: with "A" and "B" configured and "B" incoming, B's subject, text body,
				// HTML body and enabled flag are replaced and nothing is added; with "C" incoming,
				// nothing matches and C is appended after the loop.
				for (;iterator.hasNext();)
				{
					currTemplate = (NotificationTemplate)iterator.next();
				    if( currTemplate.getName().equals( _template.getName())) 
				    {
				   		currTemplate.setSubject( _template.getSubject());
				    	currTemplate.setTextBody( _template.getTextBody());
				    	currTemplate.setHTMLBody( _template.getHTMLBody());
				    	currTemplate.setIsEnabled( _template.isEnabled());
				    	// Each matched template is written back to the PO configuration right
				    	// after its fields are copied, not once after the loop.
				    	poConfigEntity.setNotificationTemplate( currTemplate);
				    	isPresent = true;
				    }
				}
				if (!isPresent) 
				{
					poConfigEntity.addNotificationTemplate(_template);	
				}
			}			
		} 
		catch (ModelModificationException e) 
		{
			// Each model exception is logged at DEBUG_MIN and rethrown as SDOException with the
			// original as its cause, so callers handle a single exception type.
			logger.exception( Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e, "Model Modification Exception trying to set template for tenant: " );
			throw new SDOException(e.getMessage(), e);
		}
		catch( ModelCreationException e) 
		{
			logger.exception( Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e, "Model Modification Exception trying to set template for tenant: " );
			throw new SDOException(e.getMessage(), e);
		}
		catch( ModelCommunicationException e) 
		{
			logger.exception( Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e, "Model Communication Exception trying to set template for tenant: " );
			throw new SDOException(e.getMessage(), e);			
		}
		catch( ObjectNotFoundException e) 
		{
			logger.exception( Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e, "Ojbect Not Found Exception trying to get config to set template for tenant: " );
			throw new SDOException(e.getMessage(), e);			
		}
	}
}
