package com.ibm.itim.sdo.store;

public class StoreProgressEvent extends StoreEvent {

	public static final int STARTED_EVENT_TYPE = 1;

	public static final int COMPLETED_EVENT_TYPE = 2;

	public static final int ERROR_EVENT_TYPE = 3;

	public static final int UNKNOWN_EVENT_TYPE = 4;

	public static final int CANCEL_EVENT_TYPE = 5;

	public static final int CANCEL_COMPLETED_EVENT_TYPE = 6;

	/**
	 * DifferenceOperation increments this once for each object recorded as created or deleted.
	 */
	private int currentStep = 0;

	/**
	 * -1 means the total number of steps is not known.
	 */
	private int maxSteps = -1;

	private String stepName;

	private int eventType = UNKNOWN_EVENT_TYPE;

	/**
	 * Constructor for StoreProgressEvent.
	 */
	public StoreProgressEvent(int type, String name)
	{
		this.eventType = type;
		this.stepName = name;
	}
	
	public StoreProgressEvent(int type)
	{
		this.eventType = type;
	}
	
	public StoreProgressEvent()
    {
		super();
	}

	/**
	 * Returns the currentStep.
	 * 
	 * @return int
	 */
	public int getCurrentStep()
	{
		return currentStep;
	}

	/**
	 * Returns the maxSteps.
	 * 
	 * @return int
	 */
	public int getStepCount()
	{
		return maxSteps;
	}

	/**
	 * Returns the eventType.
	 * 
	 * @return int
	 */
	public int getEventType()
	{
		return eventType;
	}

	/**
	 * Sets the eventType.
	 * 
	 * @param type
	 *            The eventType to set
	 */
	public void setEventType(int type)
	{
		this.eventType = type;
	}

	/**
	 * Returns the stepName.
	 * 
	 * @return String
	 */
	public String getStepName()
	{
		return stepName;
	}

	/**
	 * Sets the currentStep.
	 * 
	 * @param step
	 *            The currentStep to set
	 */
	public void setCurrentStep(int step)
	{
		this.currentStep = step;
	}

	/**
	 * Sets the maxSteps.
	 * 
	 * @param steps
	 *            The maxSteps to set
	 */
	public void setMaxSteps(int steps)
	{
		this.maxSteps = steps;
	}

	/**
	 * Sets the stepName.
	 * 
	 * @param name
	 *            The stepName to set
	 */
	public void setStepName(String name)
	{
		this.stepName = name;
	}

	/**
	 * Example: a cancel event with step name "load" prints "<cancel>:load"; an unlisted type
	 * prints only the step name part.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		switch (eventType)
		{
		case STARTED_EVENT_TYPE:
			result.append("<start>");
			break;
		case COMPLETED_EVENT_TYPE:
			result.append("<complete>");
			break;
		case ERROR_EVENT_TYPE:
			result.append("<error>");
			break;
		case UNKNOWN_EVENT_TYPE:
			result.append("<unknown>");
			break;
		case CANCEL_EVENT_TYPE:
			result.append("<cancel>");
			break;
		case CANCEL_COMPLETED_EVENT_TYPE:
			result.append("<cancelled>");
			break;
		}

		if (stepName != null)
		{
			result.append(":").append(stepName);
		}
		return result.toString();
	}

}
