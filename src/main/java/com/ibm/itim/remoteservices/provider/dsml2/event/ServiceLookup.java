package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.log.PDLogger;

import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ServiceLookup {
	private static final char LPAREN = '(';
	private static final char RPAREN = ')';
	private static final char EQUALS = '=';
	private static final String NAMING_CONTEX_ATTR = "namingcontexts";
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$__TRC;
	private static final JoinPoint.StaticPart findServiceJoinPoint;
	private static final JoinPoint.StaticPart getServiceFilterJoinPoint;

	Service findService(Subject subject, String namingContext) throws RemoteServicesException, AuthenticationException {
		JoinPoint jp = Factory.makeJP(findServiceJoinPoint, this, this, subject, namingContext);
		ServiceLookupEntryExit.aspectOf().ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$1$cd102c33(jp);

		SystemLog.getInstance().logDebug(this, new StringBuffer().append("[findService] namingContext: '").append(namingContext).append("'").toString());

		InitialPlatformContext initialPlatformContext = new InitialPlatformContext(subject);

		UnsolicitedEventProcessor unsolicitedEventProcessor = initialPlatformContext.getUnsolicitedEventProcessor();

		String filter = getServiceFilter(namingContext);

		Service x = unsolicitedEventProcessor.findService(filter);

		Service service = x;

		if (ServiceLookupEntryExit.ajc$if_2010()) {
			ServiceLookupEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$2$c29bdfb4(service, findServiceJoinPoint);
		}
		return service;
	}

	static String getServiceFilter(String namingContext) {
		JoinPoint jp = Factory.makeJP(getServiceFilterJoinPoint, null, null, namingContext);
		ServiceLookupEntryExit.aspectOf().ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$1$cd102c33(jp);

		String x = new StringBuffer().append(LPAREN).append(NAMING_CONTEX_ATTR).append(EQUALS).append(escapeFilterValue(namingContext)).append(RPAREN).toString();

		String str = x;

		if (ServiceLookupEntryExit.ajc$if_2010()) {
			ServiceLookupEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$2$c29bdfb4(str, getServiceFilterJoinPoint);
		}
		return str;
	}

	// Escapes a filter assertion value as described in RFC 4515
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		try {
			Factory factory = new Factory("ServiceLookup.java", Class.forName("com.ibm.itim.remoteservices.provider.dsml2.event.ServiceLookup"));
			findServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("0-findService-com.ibm.itim.remoteservices.provider.dsml2.event.ServiceLookup-javax.security.auth.Subject:java.lang.String:-subject:namingContext:-com.ibm.itim.remoteservices.exception.RemoteServicesException:com.ibm.itim.authentication.AuthenticationException:-com.ibm.itim.dataservices.model.domain.Service-"), 48);
			getServiceFilterJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("8-getServiceFilter-com.ibm.itim.remoteservices.provider.dsml2.event.ServiceLookup-java.lang.String:-namingContext:--java.lang.String-"), 64);
			ServiceLookupEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC();
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}
}
