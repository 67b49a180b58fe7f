/*
 * Creates a new PersonEventProcessor on each getEventProcessor call and wraps that creation in
 * entry and exit trace records at DEBUG_MAX. The static block builds the method description once
 * and has PersonEventProcessorFactoryEntryExit fill the logger field. Each call then runs that
 * class's before method, which sets the flag deciding whether the exit record is written.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Reconciliation person event processor factory.
 */
class PersonEventProcessorFactory implements EventProcessorFactory {

	/**
	 * Written only through PersonEventProcessorFactoryEntryExit's set dispatch, and it must be set
	 * before the first getEventProcessor call.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$__TRC;

	private static final JoinPoint.StaticPart getEventProcessorStaticPart;

	// Sets up the join point description and the trace logger used by the entry/exit tracing
	static {
		try {
			Factory factory = new Factory("PersonEventProcessorFactory.java",
					Class.forName("com.ibm.itim.remoteservices.ejb.reconciliation.PersonEventProcessorFactory"));
			getEventProcessorStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getEventProcessor-com.ibm.itim.remoteservices.ejb.reconciliation.PersonEventProcessorFactory---com.ibm.itim.remoteservices.exception.RemoteServicesException:-com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor-"),
					29);
			PersonEventProcessorFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC();
		} catch (Throwable undeclared) {
			// Passes any failure out unchanged, including checked ones from Class.forName.
			throw rethrow(undeclared);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessorFactory#getEventProcessor()
	 */
	public EventProcessor getEventProcessor() throws RemoteServicesException {
		JoinPoint point = Factory.makeJP(getEventProcessorStaticPart, this, this);
		PersonEventProcessorFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$1$cd102c33(point);
		PersonEventProcessor processor = new PersonEventProcessor();
		// Reads the flag the before call just set; with DEBUG_MAX off, no exit record is written.
		if (PersonEventProcessorFactoryEntryExit.ajc$if_2220()) {
			PersonEventProcessorFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$2$c29bdfb4(processor,
							getEventProcessorStaticPart);
		}
		return processor;
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so a checked throwable escapes without a throws clause. The
		// RuntimeException return type lets callers write throw rethrow(...), so the block is seen
		// as never completing normally.
		throw (T) thrown;
	}

}
