/*
 * Message that carries a migration operation's parameters; the parameter constructor addresses it
 * to a new MigrationMessageDestination, and the empty constructor leaves the parameters null.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.messaging.MessageObject;

public class MigrationMessageObject extends MessageObject {
	private MigrationOperationParameters m_operationParameters = null;

	public MigrationMessageObject() {

	}

	public MigrationMessageObject(MigrationOperationParameters operationParameters) {
		super(new MigrationMessageDestination());
		m_operationParameters = operationParameters;
	}

	public MigrationOperationParameters getOperationParameters() {
		return m_operationParameters;
	}

}
