package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.messaging.MessageObject;

/**
 * <p>Message containing information regarding a policy analysis session</p>
 * <p/>
 * <p/>
 * <p><code>PolicyAnalysisMessage</code> objects are the payload portion of the advising message
 * sent to the JMS provider that starts a policy analysis session.  Each message must contain
 * enough information to complete the analysis.</p>
 *
 */
@SuppressWarnings("unused")
class PolicyAnalysisMessage extends MessageObject {

	/** ID of the policy analysis */
	private String	analysisSessionId	= null;

	/** ISystemChangeEvent instance that instigated the analysis */
	private ISystemChangeEvent	event			= null;

	/** A handler for handling interactions between the data request and the data provider */
	private IPolicyAnalysisHandler handler = null;

	/**
	 * Analysis context for the session. Context represts the purpose of the anslysis
	 * and determines how the analysis should be interpreted.
	 */
	private int context = -1;

	/**
	 * Creates a new instance of <code>PolicyAnalysisMesasge</code>
	 *
	 *
	 *
	 */
	public PolicyAnalysisMessage() {
	}

	/**
	 * Returns the session id of the analysis.
	 *
	 * @return The analysis session id.
	 *
	 *
	 *
	 */
	public String getAnalysisSessionId(){
		return analysisSessionId;
	}

	/**
	 * Sets the analysis session id.
	 *
	 * @param analysisSessionId The analysis session id.
	 *
	 *
	 *
	 */
	public void setAnalysisSessionId(String analysisSessionId){
		// Stored as given; null is kept and printed as "null" by toString.
		this.analysisSessionId = analysisSessionId;
	}

	/**
	 * Returns the system change event instance.
	 *
	 * @return A system change event object.
	 *
	 *
	 *
	 */
	public ISystemChangeEvent getEvent(){
		return event;
	}

	/**
	 * Sets the system change event instance.
	 *
	 * @param event A system change event object.
	 *
	 *
	 *
	 */
	public void setEvent(ISystemChangeEvent event){
		this.event = event;
	}

	/**
	 * Returns the analysis handler instance responsible for handling the analysis.
	 *
	 * @return A policy analysis handler object.
	 *
	 *
	 *
	 */
	public IPolicyAnalysisHandler getHandler(){
		return handler;
	}

	/**
	 * Sets the analysis handler instance.
	 *
	 * @param handler A policy analysis handler object.
	 *
	 *
	 *
	 */
	public void setHandler(IPolicyAnalysisHandler handler){
		this.handler = handler;
	}

	/**
	 * Returns the context wrt which the analysis must be performed. Valid values are
	 * ENFORCEMENT and SIMULATION.
	 * @return The analysis context.
	 */
	public int getContext() {
		// Returns -1 until setContext is called, which matches neither ENFORCEMENT (1) nor
		// SIMULATION (0).
		return context;
	}

	/**
	 * Sets the context for the analysis.
	 *
	 * @param context The analysis context.
	 */
	public void setContext(int context) {
		// No range check is made here; toString names only 0 and 1.
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.messaging.MessageObject#toString()
	 */
	public  String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("\nanalysis context: ");
		String strAnalysisContext = null;
		// Only 1 and 0 have labels here; any other value, including the initial -1, leaves the
		// label null, which StringBuffer appends as the text "null".
		if(context == 1)
			strAnalysisContext = "ENFORCEMENT";
		else if(context == 0)
			strAnalysisContext = "SIMULATION";
		buff.append(strAnalysisContext);
		buff.append("\nanalysis session id: ");
		buff.append(analysisSessionId);
		buff.append("\nsystem change event: ");
		// The handler is left out of this text; the event is printed through its own toString, or
		// as "null" when unset.
		buff.append(event);
		return buff.toString();
	}
}
