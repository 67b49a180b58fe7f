package com.ibm.itim.workflow.definition;

import com.ibm.itim.util.GUIDGenerator;

/**
 * <p>This class is provided for conversion of previous version definitions to the
 * newest version.</p>
 */
public class ActivityDefinitionJavaScript extends ActivityDefinitionRoute {

	/**
	 * Creates a new ActivityDefinitionJavaScript with a newly generated activity id.
	 *
	 * @param ProcessDefinition
	 *        processDef the parent process that will contain this activity
	 * @param String
	 *        activityId not used; a new id is generated
	 * @param String
	 *        activityName the name to associate with this route activity
	 * @param String
	 *        description the description of this activity
	 * @param String
	 *        splitType the split type used when routing to other activities (AND/XOR)
	 * @param String
	 *        joinType the join type that will be enforced (AND/XOR)
	 * @param String
	 *        postScript the post completion script that will be executed when this activity completes.
	 */
	ActivityDefinitionJavaScript(ProcessDefinition processDef, String activityId, String activityName,
			String description, String splitType, String joinType, String postScript) {

		// The activityId argument is ignored; every instance gets "ID" followed by a new GUID. The
		// join type is passed before the split type, to match the superclass parameter order.
		super(processDef, "ID" + GUIDGenerator.gInstance().guidString(), activityName, description, joinType,
				splitType, postScript);
	}

	/**
	 * Creates a new ActivityDefinitionJavaScript instance that is a duplicate of the passed in
	 * ActivityDefinitionRoute.
	 *
	 * @param ActivityDefinitionRoute
	 *        activity the activity to duplicate
	 * @param ProcessDefinition
	 *        parent the parent process that will contain this activity
	 */
	ActivityDefinitionJavaScript(ActivityDefinitionRoute activity, ProcessDefinition parent) {

		// The id is kept here, unlike the other constructor. The getters turn unset join or split
		// types into explicit AND values in the copy.
		super(parent, activity.getId(), activity.getName(), activity.getDescription(), activity.getJoinType(), activity
				.getSplitType(), activity.getPostScript());
	}
}
