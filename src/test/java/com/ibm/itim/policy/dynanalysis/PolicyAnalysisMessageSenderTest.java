package com.ibm.itim.policy.dynanalysis;

import org.junit.Test;

import com.ibm.itim.messaging.MessagingException;

/** Sending to the policy analysis queues through the message sender bean. */
public class PolicyAnalysisMessageSenderTest {

	/** A message of the person data change context names no queue: the bean's failure reaches the caller. */
	@Test(expected = MessagingException.class)
	public void failedSendIsReported() throws Exception {
		PolicyAnalysisMessage msg = new PolicyAnalysisMessage();
		msg.setContext(IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT);
		new PolicyAnalysisMessageSender().sendMessage(msg);
	}
}
