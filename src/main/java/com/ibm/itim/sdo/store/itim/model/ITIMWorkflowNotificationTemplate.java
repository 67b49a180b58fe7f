/*
 * Wraps a NotificationTemplate whose update stores it in the workflow configuration of the
 * directory system found at a given organizational container's DN. Templates already there with
 * the same name receive this template's subject, text body, HTML body and enabled flag. When none
 * matches, or the collection is empty, this template is added as a new entry.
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
import com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

public class ITIMWorkflowNotificationTemplate extends
		com.ibm.itim.sdo.store.itim.model.ITIMNotificationTemplate {

	/**
	 * The logger is obtained under the ITIMNotificationTemplate class name, which is cached in
	 * itimNotificationTemplateClass.
	 */
	private static PDLogger logger = JLogUtil.getTraceLogger((ITIMWorkflowNotificationTemplate.itimNotificationTemplateClass == null)?
			(ITIMWorkflowNotificationTemplate.itimNotificationTemplateClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMNotificationTemplate")):
				ITIMWorkflowNotificationTemplate.itimNotificationTemplateClass);

	/**
	 * Wraps an existing notification template.
	 */
	public ITIMWorkflowNotificationTemplate(NotificationTemplate template) {
		super(template);
		this.type = "workFlowTemplate";
	}

	/**
	 * Sets only the type and passes no template to the superclass.
	 */
	public ITIMWorkflowNotificationTemplate() {
		this.type = "workFlowTemplate";
	}

	/**
	 * Adds the template to the workflow configuration of the given
	 * organization, or updates the existing template with the same name.
	 */
	public void update(Object logicalContext) throws SDOException {

		// The template to store comes from the superclass.
		NotificationTemplate template = this.notificationTemplateObject();

		try {
			// The context must be an OrganizationalContainer; its DN is used to look up the
			// directory system that owns the workflow configuration.
			OrganizationalContainer org = (OrganizationalContainer)logicalContext;
			OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
			DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
			DirectorySystemEntity dirSystemEntity = dirSystemSearch.lookup(orgEntity.getDistinguishedName());
			WorkflowConfigurationEntity workflowConfigEntity = dirSystemEntity.getWorkflowConfigurationEntity();

			Collection notificationTemplates = workflowConfigEntity.getNotificationTemplates();
			Iterator iterator = notificationTemplates.iterator();
			NotificationTemplate currTemplate = null;

            // With no templates present, the template is added without any name comparison.
            if (notificationTemplates.size() < 1) {
				if (logger.isLoggable(Level.DEBUG_MID)) {
            		logger.text(Level.DEBUG_MID, this, "[setWorkFlowConfigurationTemplate]",
            	    		 "Template did not exist, adding a new one");
            	}
				workflowConfigEntity.addNotificationTemplate(template);
			} else {
            	boolean isPresent = false;
				while (iterator.hasNext()) {
	                currTemplate = (NotificationTemplate)iterator.next();
	                // The loop does not stop at a match, so every entry with the same name is
	                // updated and saved through setNotificationTemplate.
	                if (currTemplate.getName().equals(template.getName())) {
	                        currTemplate.setSubject(template.getSubject());
	                        currTemplate.setTextBody(template.getTextBody());
	                        currTemplate.setHTMLBody(template.getHTMLBody());
	                        currTemplate.setIsEnabled(template.isEnabled());
	                        workflowConfigEntity.setNotificationTemplate(currTemplate);
	                        isPresent = true;
				    }
	   	        }
	   	        // Adds the template only when no existing name matched, which prevents a duplicate
	   	        // entry.
	   	        if (!isPresent) {
	       	    	workflowConfigEntity.addNotificationTemplate(template);
	   	        }
		   	}
		} catch (ModelModificationException e) {
			logger.exception(Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e,
		    		  "Model Modification Exception trying to set template for tenant: ");
			throw new SDOException(e.getMessage(),e);
		} catch (ModelCreationException e) {
			logger.exception(Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e,
		    		   "Model Modification Exception trying to set template for tenant: ");
            throw new SDOException(e.getMessage(),e);
		} catch ( ModelCommunicationException e ) {
			logger.exception(Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e,
		    		  "Model Communication Exception trying to set template for tenant: ");
			throw new SDOException(e.getMessage(),e);
		} catch (ObjectNotFoundException e) {
			logger.exception(Level.DEBUG_MIN, this, "[updateWorkflowNotificationTemplate]", e,
		    		  "Ojbect Not Found Exception trying to get config to set template for tenant: ");
			throw new SDOException(e.getMessage(),e);
		}
	}

	static Class itimNotificationTemplateClass;

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError while the logger is initialized.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
