/*
 * Turns a DSML AddRequest from a remote service into an add performed by the platform's
 * UnsolicitedEventProcessor, and answers with an AddResponse. processRequest makes two passes over
 * the request's attributes: getObjectClasses collects the objectclass values as plain strings, and
 * getAttributeValues decodes every other attribute through an AttributeEncoder. It then finds the
 * target Service with a filter built from the naming context, submits the add, and maps the
 * returned RequestStatus to a result code. A RemoteServicesException or RuntimeException becomes
 * an error response with code 38 and type OTHER. Each method is wrapped in entry/exit tracing from
 * AddEventHandlerEntryExit, whose logger the static initializer sets up.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.parser.AddRequest;
import com.ibm.dsml2.parser.AddResponse;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.InitialPlatformContext;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.remoteservices.provider.dsml2.AttributeEncoder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Employs the UnsolicitedEventProcessor to process an Add Request from a remote service.
 */
class AddEventHandler
{
	/**
	 * This class's own logger for text and exception messages, separate from the aspect's logger
	 * field below.
	 */
	private static final PDLogger traceLogger;
	
	private static final String CLASS_NAME = AddEventHandler.class.getName();
	
	/**
	 * Compared case-insensitively, so "objectClass" and "OBJECTCLASS" both go to getObjectClasses
	 * and are left out of the attribute values.
	 */
	private static final String OBJECT_CLASS = "objectclass";
	
	// Trace logger used by the entry/exit aspect
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$__TRC;
	
	/**
	 * Each traced method's signature is described once here, so each call only needs to wrap its
	 * arguments in a JoinPoint.
	 */
	private static final JoinPoint.StaticPart processRequestPart;
	
	private static final JoinPoint.StaticPart getErrorResponsePart;
	
	private static final JoinPoint.StaticPart getAttributeValuesPart;
	
	private static final JoinPoint.StaticPart getObjectClassesPart;
	
	static
	{
		Factory factory = new Factory("AddEventHandler.java", AddEventHandler.class);
		// The signature string packs modifiers, method name, declaring type, parameter types and
		// names, and return type; the trailing int is the source position reported with the join
		// point.
		processRequestPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("0-processRequest-com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler-javax.security.auth.Subject:java.lang.String:com.ibm.dsml2.parser.AddRequest:java.lang.String:-subject:namingContext:addRequest:entryDN:--com.ibm.dsml2.parser.AddResponse-"),
				61);
		getErrorResponsePart = factory.makeSJP("method-execution",
				factory.makeMethodSig("0-getErrorResponse-com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler-int:com.ibm.dsml2.parser.types.LDAPResultCodeType:java.lang.String:-code:codeDesc:message:--com.ibm.dsml2.parser.AddResponse-"),
				118);
		getAttributeValuesPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-getAttributeValues-com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler-[Lcom.ibm.dsml2.parser.Attr;:com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor:-attr:processor:--com.ibm.itim.common.AttributeValues-"),
				138);
		getObjectClassesPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-getObjectClasses-com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler-[Lcom.ibm.dsml2.parser.Attr;:-attr:--java.util.Collection-"),
				178);
		// Must run before any traced method is called, because the aspect's advice reads the
		// logger field that this sets.
		AddEventHandlerEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC();
		traceLogger = JLogUtil.getTraceLogger(AddEventHandler.class);
	}
	
	/**
	 * Processes an AddRequest
	 * 
	 * @param subject the Subject representing the service principal
	 * @param namingContext naming context for the service
	 * @param addRequest the parsed AddRequest
	 * @param entryDN the distinguished name of the entry being added.
	 * 
	 * @return an AddResponse
	 */
	AddResponse processRequest(final Subject subject, final String namingContext, final AddRequest addRequest,
			final String entryDN)
	{
		JoinPoint joinPoint = Factory.makeJP(processRequestPart, this, this,
				new Object[] { subject, namingContext, addRequest, entryDN });
		AddEventHandlerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$1$cd102c33(joinPoint);
		
		// Stays null until some path has built a response; the finally block depends on that.
		AddResponse aResponse = null;
		try
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processRequest", "dn: " + entryDN + "; namingContext: " + namingContext);
			
			InitialPlatformContext context = new InitialPlatformContext(subject);
			UnsolicitedEventProcessor processor = context.getUnsolicitedEventProcessor();
			// Both helpers scan the same attribute array, one keeping only objectclass and the
			// other everything else, so each attribute ends up in exactly one of the two results.
			Collection objectClasses = getObjectClasses(addRequest.getAttr());
			AttributeValues attributeValues = getAttributeValues(addRequest.getAttr(), processor);
			String serviceFilter = ServiceLookup.getServiceFilter(namingContext);
			Service service = processor.findService(serviceFilter);
			RequestStatus response = processor.processAddRequest(service, entryDN, objectClasses, attributeValues);
			
			aResponse = new AddResponse();
			// ResponseFormatter sets the result code on success and failure alike; the reason
			// message is added only when the request did not succeed.
			aResponse.setResultCode(ResponseFormatter.getResultCode(response));
			
			if (!response.succeeded())
			{
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processRequest",
						"add unsuccessful, reason " + response.getReasonMessage());
				aResponse.setErrorMessage(response.getReasonMessage());
			}
		}
		catch (RemoteServicesException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", e);
			// Every failure caught here is reported as code 38 with type OTHER, and the
			// exception's message becomes the error message.
			aResponse = getErrorResponse(38, LDAPResultCodeType.OTHER, e.getMessage());
		}
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processRequest", e);
			aResponse = getErrorResponse(38, LDAPResultCodeType.OTHER, e.getMessage());
			aResponse.setErrorMessage(e.getMessage());
		}
		finally
		{
			// Still null only if a Throwable other than the two caught types escaped, or a catch
			// block threw; the response built here is then dropped as that throwable keeps
			// propagating.
			if (aResponse == null)
			{
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processRequest", "Failure in processing add request.");
				aResponse = getErrorResponse(38, LDAPResultCodeType.OTHER, null);
			}
		}
		
		// Exit tracing is reached only on a normal return, and only if the latest entry check
		// found DEBUG_MAX enabled.
		if (AddEventHandlerEntryExit.ajc$if_2020())
		{
			AddEventHandlerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$2$c29bdfb4(aResponse,
							processRequestPart);
		}
		return aResponse;
	}
	
	/**
	 * Formats an AddResponse with an error result code and a given message.
	 * 
	 * @param resultCode the error code
	 * @param type the result code description
	 * @param message the error message
	 * 
	 * @return the AddResponse carrying the error
	 */
	AddResponse getErrorResponse(int resultCode, LDAPResultCodeType type, String message)
	{
		// The int code is boxed with Conversions so that it fits in the argument array logged by
		// the entry advice.
		JoinPoint joinPoint = Factory.makeJP(getErrorResponsePart, this, this,
				new Object[] { Conversions.intObject(resultCode), type, message });
		AddEventHandlerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$1$cd102c33(joinPoint);
		
		// type must not be null because toString is called on it; a null message is simply
		// concatenated as "null".
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getErrorResponse", "ResultCode=" + resultCode
				+ "; Type=" + type.toString()
				+ "; message=" + message);
		AddResponse response = new AddResponse();
		ResultCode rCode = new ResultCode();
		rCode.setCode(resultCode);
		rCode.setDescr(type);
		response.setResultCode(rCode);
		response.setErrorMessage(message);
		
		if (AddEventHandlerEntryExit.ajc$if_2020())
		{
			AddEventHandlerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$2$c29bdfb4(response,
							getErrorResponsePart);
		}
		return response;
	}
	
	/**
	 * Extracts attribute values from the request.
	 * 
	 * @param attrs Array of Attr from the AddRequest
	 * @param processor the UnsolicitedEventProcessor
	 * 
	 * @return map of attribute name / attribute values
	 */
	private AttributeValues getAttributeValues(Attr[] attrs, UnsolicitedEventProcessor processor)
	{
		JoinPoint joinPoint = Factory.makeJP(getAttributeValuesPart, this, this, attrs, processor);
		AddEventHandlerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$1$cd102c33(joinPoint);
		
		// A null attrs array yields an empty AttributeValues; an attribute with no values still
		// gets an entry with an empty list.
		AttributeValues vals = new AttributeValues();
		if (attrs != null)
		{
			// Built from the processor so that each value is decoded according to its attribute
			// name.
			AttributeEncoder encoder = new AttributeEncoder(processor);
			
			for (int i = 0; i < attrs.length; i++)
			{
				String name = attrs[i].getName();
				// A null attribute name throws NullPointerException here, which processRequest
				// catches as a RuntimeException and turns into code 38.
				if (!name.equalsIgnoreCase(OBJECT_CLASS))
				{
					String valArr[] = attrs[i].getValue();
					Collection valList = new ArrayList();
					if (valArr != null)
					{
						for (int j = 0; j < valArr.length; j++)
						{
							// Values keep their order; for example, cn with values {"a","b"}
							// becomes a list of the two decoded objects in that order.
							Object val = encoder.decodeAttributeValue(name, valArr[j]);
							
							valList.add(val);
						}
					}
					AttributeValue attrVal = new AttributeValue(name, valList);
					vals.put(attrVal);
				}
			}
		}
		
		if (AddEventHandlerEntryExit.ajc$if_2020())
		{
			AddEventHandlerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$2$c29bdfb4(vals,
							getAttributeValuesPart);
		}
		return vals;
	}
	
	/**
	 * Extracts the object class values from the array of Attr.
	 * 
	 * @param attrs the Array of attributes from the add request
	 * 
	 * @return the Collection of object classes
	 */
	private Collection getObjectClasses(Attr[] attrs)
	{
		JoinPoint joinPoint = Factory.makeJP(getObjectClassesPart, this, this, attrs);
		AddEventHandlerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$1$cd102c33(joinPoint);
		
		// Object class values are kept as plain strings without decoding, and several objectclass
		// attributes are joined in order; for example, objectclass=[top, person] plus cn=[x]
		// yields [top, person].
		Collection objectClassDefs = new ArrayList();
		if (attrs != null)
		{
			for (int i = 0; i < attrs.length; i++)
			{
				String name = attrs[i].getName();
				if (name.equalsIgnoreCase(OBJECT_CLASS))
				{
					String valArr[] = attrs[i].getValue();
					if (valArr != null)
					{
						for (int j = 0; j < valArr.length; j++)
						{
							// A null value array is skipped, so an objectclass attribute without
							// values adds nothing.
							objectClassDefs.add(valArr[j]);
						}
					}
				}
			}
		}
		
		if (AddEventHandlerEntryExit.ajc$if_2020())
		{
			AddEventHandlerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$2$c29bdfb4(objectClassDefs,
							getObjectClassesPart);
		}
		return objectClassDefs;
	}
}
