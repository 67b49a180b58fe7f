package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ReconEntryHandlerFactoryLookup {
    
    /**
     * Profile name of the service profile for the DSMLInfo service.
     */
    private static final String DSML_INFO_SERVICE_PROFILE = "DSMLInfo";
    
    /**
     * Profile name of the service profile for the DSML2Service service.
     */
    private static final String DSML2_INFO_SERVICE_PROFILE = "DSML2Service";
    
    /**
     * Factory Suffix used for looking up the correct factory in the
     * enrole properties.
     */
    private static final String FACTORY_SUFFIX = ".ReconEntryHandlerFactory";
    
    /**
     * Name of the category attribute.
     */
    private static final String CATEGORY_ATTR = "ercategory";
    
    /**
     * Name of the properties from which the factory class names are read.
     */
    private static final String ENROLE_PROP = "enrole";
    
    /**
     * Logger for tracing.
     */
    private static final PDLogger traceLogger =
        JLogUtil.getTraceLogger(ReconEntryHandlerFactoryLookup.class);
    
    /**
     * Stores the class name for logging purposes.
     */
    private final static String CLASS_NAME = ReconEntryHandlerFactoryLookup.class.getName();
    
    /**
     * Service entity being reconciled.
     */
    private ServiceEntity serviceEntity;
    
    /**
     * Organization distinguished name passed to the handler factory.
     */
    private DistinguishedName orgDN;
    
    /**
     * Service Provider information.
     */
    private ServiceProviderInformation serviceProviderInfo;

    /**
     * Flag indicating whether to lock entries while reconciling.
     */
    private boolean lockWhileReconciling;

    /**
     * Current query being executed.
     */
    private ReconciliationQuery reconciliationQuery;

    /**
     * Reconciliation report.
     */
    private ServiceProviderReconciliationReport report;

    /**
     * Request ID.
     */
    private String requestID;
    
	/**
	 * The tenant in whose context the reconciliation is running.
	 */
	private DistinguishedName tenantDN;

    /**
     * Trace logger set by ReconEntryHandlerFactoryLookupEntryExit.
     */
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$__TRC;

    /**
     * Static join point parts used for entry/exit tracing.
     */
    private static final JoinPoint.StaticPart getReconEntryHandlerStaticPart;
    private static final JoinPoint.StaticPart isHRFeedStaticPart;

    static {
        // The string passed to the Factory and the class identify the source for every join point
        // built below. Both static parts must exist before any instance method runs, because each
        // method hands its part to the tracing aspect on entry.
        Factory factory = new Factory("ReconEntryHandlerFactoryLookup.java", ReconEntryHandlerFactoryLookup.class);
        // Static part for getReconEntryHandler. Its signature string names no parameters and
        // declares RemoteServicesException, matching the method below.
        getReconEntryHandlerStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("0-getReconEntryHandler-com.ibm.itim.remoteservices.ejb.mediation.ReconEntryHandlerFactoryLookup---com.ibm.itim.remoteservices.exception.RemoteServicesException:-com.ibm.itim.remoteservices.ejb.mediation.ReconEntryHandler-"),
                103);
        // Static part for isHRFeed. Its signature carries the single ServiceEntity parameter, so
        // entry tracing can log the argument passed in.
        isHRFeedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-isHRFeed-com.ibm.itim.remoteservices.ejb.mediation.ReconEntryHandlerFactoryLookup-com.ibm.itim.dataservices.model.domain.ServiceEntity:-serviceEntity:--boolean-"),
                148);
        // Fills the public trace logger field through the aspect class. This call also loads that
        // class, which creates its singleton. If that load fails, aspectOf throws
        // NoAspectBoundException on the first traced call.
        ReconEntryHandlerFactoryLookupEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC();
    }

    /**
     * Creates a ReconEntryHandlerFactoryLookup object.
     * 
     * @param serviceEntity
     *            The service that has been targeted for reconciliation.
     * @param orgDN
     *            Organization distinguished name.
     * @param serviceProviderInfo
     *            Service Provider information.
     * @param tenantDN
     *            The tenant in whose context the reconciliation is running.
     * @param lockWhileReconciling
     *            Whether to lock entries while reconciling.
     * @param reconciliationQuery
     *            Current query being executed.
     * @param report
     *            Reconciliation report.
     * @param requestID
     *            Request ID.
     */
    ReconEntryHandlerFactoryLookup(ServiceEntity serviceEntity, DistinguishedName orgDN,
    		ServiceProviderInformation serviceProviderInfo, DistinguishedName tenantDN,
    		boolean lockWhileReconciling, ReconciliationQuery reconciliationQuery,
    		ServiceProviderReconciliationReport report, String requestID) {
    	
        // The constructor only stores references and checks none of them. Null values pass
        // straight through to the handler factory later.
        this.serviceEntity = serviceEntity;
        this.orgDN = orgDN;
        this.serviceProviderInfo = serviceProviderInfo;
        this.tenantDN = tenantDN;
        this.lockWhileReconciling = lockWhileReconciling;
        this.reconciliationQuery = reconciliationQuery;
        this.report = report;
        this.requestID = requestID;
    }
	
    /**
     * Returns a ReconEntryHandler that is responsible for reconciling the
     * serviceEntity.
     * 
     * @return ReconEntryHandler
     */
    ReconEntryHandler getReconEntryHandler() throws RemoteServicesException
    {
    	// Entry tracing through the aspect
    	ReconEntryHandlerFactoryLookupEntryExit.aspectOf()
    			.ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$1$cd102c33(
    					Factory.makeJP(getReconEntryHandlerStaticPart, this, this));
    	
    	ReconEntryHandlerFactory factory = null;
    	ReconEntryHandler handler;
    	
    	try {
    		// The directory object must be a Service; anything else raises ClassCastException,
    		// which the catches below do not wrap.
    		Service service = (Service)serviceEntity.getDirectoryObject();
    		
        	// A category attribute takes precedence over the HR feed check. A service with a
        	// category never reaches isHRFeed, even if its profile is DSMLInfo.
        	AttributeValue category = service.getAttribute(CATEGORY_ATTR);
        	if(category != null) {
        		
        		/*
        		 * Lookup the factory to use for this category.
        		 */
        		String propName = category.getString().toLowerCase() + FACTORY_SUFFIX;
        		// The property key is the lowercased category plus the suffix. For example,
        		// category "LDAP" looks up "ldap.ReconEntryHandlerFactory" in the enrole
        		// properties.
        		String factoryName = PropertiesManager.gInstance().getProperty(ENROLE_PROP, propName);
        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,"getReconEntryHandler", "factoryName: " + factoryName);
        		
        		// Create instance of the Factory for the ReconEntryHandler
        		Class reconEntryHandlerFactory = Class.forName(factoryName);
        		// The named class needs an accessible no-argument constructor and must implement
        		// ReconEntryHandlerFactory. A wrong type fails the cast with ClassCastException,
        		// which is not wrapped.
        		factory = (ReconEntryHandlerFactory)reconEntryHandlerFactory.newInstance();
            
        	} else if (isHRFeed(serviceEntity)) {
        		/*
        		 * This is for people only. We default to the PersonEntryHandlerFactory.
        		 */
        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReconEntryHandler", "creating a PersonEntryHandlerFactory");
        		// HR feed services with no category always get person handling.
        		factory = new PersonEntryHandlerFactory();
        		
        	} else {
        		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getReconEntryHandler", "Service category null and not HRFeed: " 
        				+ "defaulting to creating an AccountEntryHandlerFactory");
        		// Anything that is neither categorized nor an HR feed falls back to account
        		// handling.
        		factory = new AccountEntryHandlerFactory();
        	}
    		
        	// Every branch above assigns a factory, so it is non-null here. All the lookup's state
        	// is forwarded unchanged to the created handler.
        	handler = factory.createReconEntryHandler(
        			serviceEntity, orgDN, serviceProviderInfo, 
        			tenantDN, lockWhileReconciling, reconciliationQuery,
        			report, requestID);
        	
    	} catch (FileNotFoundException e) {
            // Checked failures from reading properties or loading the class are rethrown as
            // RemoteServicesException. The original message is kept and the cause is chained. When
            // this happens the exit trace below is skipped.
            throw new RemoteServicesException(e.getMessage(), e);
            
    	} catch (IOException e) {
            throw new RemoteServicesException(e.getMessage(), e);
            
    	} catch (InstantiationException e) {
            throw new RemoteServicesException(e.getMessage(), e);
            
    	} catch (IllegalAccessException e) {
            throw new RemoteServicesException(e.getMessage(), e);
            
    	} catch (ClassNotFoundException e) {
            throw new RemoteServicesException(e.getMessage(), e);
            
    	}
    	
    	// Exit tracing through the aspect
    	if (ReconEntryHandlerFactoryLookupEntryExit.ajc$if_2200()) {
    		// Exit is traced only if the entry advice found DEBUG_MAX enabled. The flag is a
    		// static shared with isHRFeed, which checks the same logger and level.
    		ReconEntryHandlerFactoryLookupEntryExit.aspectOf()
    				.ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$2$c29bdfb4(
    						handler, getReconEntryHandlerStaticPart);
    	}
    	// The handler is returned whether or not tracing ran.
    	return handler;
    }
    
    /**
     * The service is determined to be an HrFeed by checking the service profile
     * name. An HrFeed profile has a profile name of "DSMLInfo" or "DSML2Service".
     */
    private boolean isHRFeed(ServiceEntity serviceEntity) {
    	
    	// Entry tracing through the aspect
    	ReconEntryHandlerFactoryLookupEntryExit.aspectOf()
    			.ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$1$cd102c33(
    					Factory.makeJP(isHRFeedStaticPart, this, this, serviceEntity));
    	
        // The same Service cast as in getReconEntryHandler applies here.
        Service service = (Service)serviceEntity.getDirectoryObject();
        String serviceProfile = service.getServiceProfileName();      
        // equalsIgnoreCase returns false for null, so a service with no profile name is not an HR
        // feed. The match ignores case, so "dsmlinfo" also counts.
        boolean hrFeed = DSML_INFO_SERVICE_PROFILE.equalsIgnoreCase(serviceProfile) ||
        	DSML2_INFO_SERVICE_PROFILE.equalsIgnoreCase(serviceProfile);
        
        // Exit tracing through the aspect
        if (ReconEntryHandlerFactoryLookupEntryExit.ajc$if_2201()) {
        	// The boolean result is logged through the boolean-typed exit overload.
        	ReconEntryHandlerFactoryLookupEntryExit.aspectOf()
        			.ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$3$8e3a0ceb(
        					hrFeed, isHRFeedStaticPart);
        }
        return hrFeed;
    }
}
