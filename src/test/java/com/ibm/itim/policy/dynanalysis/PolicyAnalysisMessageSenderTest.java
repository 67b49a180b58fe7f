package com.ibm.itim.policy.dynanalysis;

import java.util.Collections;

import org.junit.Test;

import com.ibm.itim.messaging.MessagingException;

/** Sending to the policy analysis queues through the message sender bean. */
public class PolicyAnalysisMessageSenderTest {

	/** A message of the person data change context names no queue: the bean's failure reaches the caller, for one message or a batch. */
	@Test(expected = MessagingException.class)
	public void failedSendIsReported() throws Exception {
		PolicyAnalysisMessage msg = new PolicyAnalysisMessage();
		msg.setContext(IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT);
		new PolicyAnalysisMessageSender().sendMessage(msg);
	}

	@Test(expected = MessagingException.class)
	public void failedBatchSendIsReported() throws Exception {
		PolicyChangeAnalysisUnit unit = new PolicyChangeAnalysisUnit();
		unit.setContext(IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT);
		AnalysisUnitMessage msg = new AnalysisUnitMessage();
		msg.setAnalysisUnit(unit);
		new PolicyAnalysisMessageSender().sendBulkAnalysisUnitMsgs(Collections.singletonList(msg));
	}
}
