package com.ibm.itim.workflow.model.type;

/**
 * Defines subtype of completed data management activities.
 *
 * @see com.ibm.itim.workflow.model.type.ActivityType
 * @see com.ibm.itim.workflow.model.AppActivity#getSubType()
 * @see com.ibm.itim.workflow.model.CompletedAppActivity
 *
 */
public interface ActivityAppType
{}
