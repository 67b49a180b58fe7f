package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Node;

/**
* Factory creating manual activity definitions by their type.
*/
class ActivityDefinitionManualFactory
{
    /**
     * Create a manual activity of the specified type.
     * 
     * @param type - the type of manual activity to create
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     * 
     * @return a manual activity definition.
     * 
     * @throws InvalidDefinitionFormat - if the type is invalid.
     */
    static ActivityDefinitionManual createActivityDefinition(String type, Node node, Node impl)
        throws InvalidDefinitionFormat
    {
        ActivityDefinitionManual manualActivityDef = null;
        
        // The comparison is case-sensitive, and a null type throws NullPointerException rather
        // than InvalidDefinitionFormat.
        if (type.equals(ActivityDefinitionManualApproval.TYPE))
        {
            manualActivityDef = new ActivityDefinitionManualApproval(node, impl);
        }
        else if (type.equals(ActivityDefinitionManualRFI.TYPE))
        {
            manualActivityDef = new ActivityDefinitionManualRFI(node, impl);
        }
        else if (type.equals(ActivityDefinitionManualWorkOrder.TYPE))
        {
            manualActivityDef = new ActivityDefinitionManualWorkOrder(node, impl);
        }
        else
        {
            // The unknown type is passed as a message argument so the error can name it.
            throw new InvalidDefinitionFormat(".invalidManualActivityType", new Object[]{type});
        }
        return manualActivityDef;
    }
}
