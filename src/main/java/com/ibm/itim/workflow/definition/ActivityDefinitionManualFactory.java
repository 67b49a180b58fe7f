/*
 * Chooses the manual activity class from a type string and builds that class from the XML nodes.
 * Types are compared exactly against APPROVAL, RFI, WORKORDER and COMPLIANCE_ALERT. Any other
 * value throws InvalidDefinitionFormat with the type as its message argument.
 */
package com.ibm.itim.workflow.definition;

import org.w3c.dom.Node;

class ActivityDefinitionManualFactory
{
	static ActivityDefinitionManual createActivityDefinition(String type, Node node, Node impl, ProcessDefinition processDef) throws InvalidDefinitionFormat
	{
		ActivityDefinitionManual manualActivityDef = null;
		if (type.equals(ActivityDefinitionManualApproval.TYPE))
		{
			manualActivityDef = new ActivityDefinitionManualApproval(node, impl, processDef);
		}
		else if (type.equals(ActivityDefinitionManualRFI.TYPE))
		{
			manualActivityDef = new ActivityDefinitionManualRFI(node, impl, processDef);
		}
		else if (type.equals("WORKORDER"))
		{
			manualActivityDef = new ActivityDefinitionManualWorkOrder(node, impl, processDef);
		}
		else if (type.equals(ActivityDefinitionManualCA.TYPE))
		{
			manualActivityDef = new ActivityDefinitionManualCA(node, impl, processDef);
		}
		else 
        {
        	throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.invalidManualActivityType", new Object[]{type});
        }

		return manualActivityDef;
	}
}
