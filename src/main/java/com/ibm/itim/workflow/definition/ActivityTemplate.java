/*
 * Static factories that build route, operation and system application activities from plain values
 * for a given process definition, without any XML parsing.
 */
package com.ibm.itim.workflow.definition;

import java.util.Iterator;
import java.util.List;

public class ActivityTemplate {
   

    /**
     * Takes the split type before the join type, like generateSystemApplicationActivity, while the
     * operation factories take join before split.
     */
    public static ActivityDefinitionRoute generateRouteActivity(
    		String id, String name, String description,
					String splitType, String joinType, String script, ProcessDefinition pd){
    	
    	return new ActivityDefinitionRoute(pd, id, name, description, splitType, joinType, script);
    }
    
    public static ActivityDefinitionOperation generateEntityOperationActivity(
    		String id, String name, String description, String joinType, String splitType,
			String postScript, String nameOperation, String entityType, String entityName, 
			String entityID, List inputParams, ProcessDefinition pd){
    	
    	// Passes a null expression, so the activity can be written back to XML only if entityID is
    	// non-empty; otherwise getImplElement throws expressionIsEmpty.
    	ActivityDefinitionOperation activity = 
				new ActivityDefinitionOperation(pd, id, name, description, joinType, 
					splitType, postScript, nameOperation, ActivityDefinitionOperation.TYPE_ENTITY, 
					entityType, entityName, null, entityID);
		activity.setInputParameters(inputParams);
    	
		return activity;
    	
    }

    public static ActivityDefinitionOperation generateStaticOperationActivity(
    		String id, String name, String description, String joinType, String splitType,
			String postScript, String nameOperation, String entityType, String entityName, String entityExp, 
			List inputParams, ProcessDefinition pd){
    	
    	ActivityDefinitionOperation activity = 
				new ActivityDefinitionOperation(pd, id, name, description, joinType, 
					splitType, postScript, nameOperation, ActivityDefinitionOperation.TYPE_STATIC, 
					entityType, entityName, entityExp, null);
		activity.setInputParameters(inputParams);
		
		return activity;
    }
    
    public static ActivityDefinitionOperation generateExpressionOperationActivity(
    		String id, String name, String description, String joinType, String splitType,
    		String postScript, String nameOperation, String entityType, String entityName, String entityExp, String entityID, List inputParams, ProcessDefinition pd){
    	
    	// Built with TYPE_STATIC, whose XML output writes the entity type and either the name or
    	// the expression, but not entityID.
    	ActivityDefinitionOperation activity = 
    			new ActivityDefinitionOperation(pd, id, name, description, joinType, 
    				splitType, postScript, nameOperation, ActivityDefinitionOperation.TYPE_STATIC, 
    				entityType, entityName, entityExp, entityID);

    	// Parameters are added one at a time, so inputParams must be non-null and hold only
    	// Parameter objects, or a NullPointerException or ClassCastException results; the other
    	// factories hand the whole list to setInputParameters.
    	for(Iterator e = inputParams.iterator(); e.hasNext(); ) {
        	Parameter param = (Parameter) e.next();
    		activity.addInputParameter(param);
    	}
    	
    	return activity;
    }

    public static ActivityDefinitionApplication generateSystemApplicationActivity(
    		String id, String name, String description,	String splitType, String joinType,
    		String postScript, String appID, String appClassName, String appMethodName, List inputParams, ProcessDefinition pd){
    	
    	ActivityDefinitionApplication activity = new ActivityDefinitionApplication(
								pd, id, name, description, splitType,
								joinType, postScript, appID, 
								appClassName, appMethodName);
		activity.setInputParameters(inputParams);
		
		return activity;
    }
}
