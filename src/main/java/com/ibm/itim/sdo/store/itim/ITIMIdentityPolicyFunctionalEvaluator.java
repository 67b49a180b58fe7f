/*
 * Detects clashing identity policies in an import. For each container DN it gathers the imported
 * identity policies and those already stored one level below that container in the directory, and
 * flags a clash when two enabled policies share a service target and user class. evaluate drives
 * the work: getIPConflictObject turns each imported data object into a name, enabled flag, user
 * class and target list, and getServiceTarget resolves targets through the change summary.
 * Imported policies are checked first. A filter built from their RDNs then keeps them out of the
 * directory search so they are not counted twice. Every clash is logged, and after all containers
 * are processed one SDOException is thrown.
 */
package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.itim.sdo.store.DifferenceOperation;
import com.ibm.itim.sdo.store.UpdateOperation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ITIMIdentityPolicyFunctionalEvaluator implements ITIMFunctionalEvaluator {

	/**
	 * Values of a target data object's "type" property that getServiceTarget recognises; any other
	 * type yields no target.
	 */
	private static final String SERVICE_PROFILE = "serviceProfile";

	private static final String HOSTED_SERVICE = "hostedService";

	private static final String SERVICE = "service";
	
	/**
	 * Property names on an identity policy data object that hold its targets, matched exactly by
	 * getIPConflictObject.
	 */
	private static final String HOSTED_SERVICE_TARGET = "hostedServiceTarget";
	
	private static final String SERVICE_PROFILE_TARGET = "serviceProfileTarget";
	
	private static final String SERVICE_TARGET = "serviceTarget";

	private static final String IDENTITY_POLICY_TYPE = "identityPolicy";

	private static final String USERPROFILE = "userProfile";

	/**
	 * Text placed between two clashing policy names in each debug log line.
	 */
	private static final String ERROR_MESSAGE = "IN ITIM CONFLICT WITH IMPORTED JARS IDENTITY POLICY";

	/**
	 * Message of the single SDOException that evaluate throws when any clash was found.
	 */
	private static final String EXCEPTION_MESSAGE = "THERE ARE CONFLICT IN IDENTITY POLICIES";
	
	/** TRACE LOGGER */
	private static final String CLASS_NAME = ITIMIdentityPolicyFunctionalEvaluator.class.getName();

	private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/** Change summary on which operation needs to be performed. */
	private MutableChangeSummary changeSummary;

	/**
	 * Map containing the list of identity policy objects according to the
	 * service targets
	 */
	private Map toEvaluateIdentityPolicyMap;

	/**
	 * List that contains DNs of all objects for which functional evaluation need
	 * not be done
	 */
	private List notToUpdate;

	/**
	 * Constructor for ITIM Identity Policy Functional Evaluator
	 */
	public ITIMIdentityPolicyFunctionalEvaluator(
			MutableChangeSummary changeSummary, Map toEvaluate, List notToUpdate) {
		this.changeSummary = changeSummary;
		// Keys are container DN strings, used later as the erparent value in the directory filter;
		// values are lists of imported identity policy data objects. evaluate clears each list
		// after use.
		this.toEvaluateIdentityPolicyMap = toEvaluate;
		// Holds DN strings; policies whose DN is listed here are left out of the imported-side
		// clash check and out of the exclusion filter.
		this.notToUpdate = notToUpdate;
	}

	/**
	 * @param dn
	 *            is the DN of the Resource
	 * @return the ER Global Id of the resource
	 */
	private String getErGlobalId(String dn) {

		// Returns the leftmost RDN with its attribute name, e.g. "x=1,ou=a,o=b" gives "x=1";
		// evaluate wraps it in parentheses to form one filter term.
		String[] parts = dn.split(",");

		if (parts[0] != null)
			return parts[0];

		return null;
	}

	/**
	 * 
	 * @param dataObject
	 * 
	 * @return Service Target Object
	 */
	private ServiceTarget getServiceTarget(DataObject dataObject){
//		ServiceTarget object which will create object of "com.ibm.itim.dataservices.model.policy.ServiceTarget"
		ServiceTarget serviceTarget = null;
		String serviceProfileName = null;
		long targetType = -1;
		String targetDN = null;
		
		String type = (String) dataObject.get("type");
		String name = (String) dataObject.get("name");
		// Identifier under which the change summary records this target object's DN, built from
		// its type and lower-cased name.
		String doId = DifferenceOperation.getDataObjectIdentifier(dataObject, name.toLowerCase(), type);
		if (type.equals(SERVICE_PROFILE)){
			// Profile targets are built from the name alone with type code 0; the change summary
			// is not consulted.
			targetType = 0L;
			if (name != null) {
				serviceTarget = new ServiceTarget(targetType, name);
				return serviceTarget;
			}
		}else if (type.equals(SERVICE)
						|| type.equals(HOSTED_SERVICE)){
			targetType = 1L;
			if ((changeSummary != null)) {
				// Service and hosted service targets need a DN, which comes only from the change
				// summary; if none is recorded the method falls through and returns null.
				DistinguishedName dn = (DistinguishedName) changeSummary.getObjectDN(doId);
				if (dn != null) {
					targetDN = dn.getAsString();
				}
			}
			if (targetDN != null) {
				serviceTarget = new ServiceTarget(targetType, targetDN);
				return serviceTarget;
			}					
		}
		// Reached for unrecognised types or unresolved DNs; callers add a target only when it is
		// non-null.
		return serviceTarget;
	}
	
	/**
	 * This utility returns SearchResults of ITIM Particular Data Objects.
	 * 
	 * @return SearchResults
	 */
	private SearchResults getIdentityPolicy(CompoundDN logicalContext, String filter, SearchParameters params) {			
		SearchResults searchResult = null;
		IdentityPolicySearch policySearch = new IdentityPolicySearch();
		try{
		// Returns null if either search exception is caught (its stack trace is printed), and
		// evaluate then skips the stored-policy scan for that container.
		searchResult = policySearch.searchByFilter(logicalContext, filter, params);
		}catch(ModelCommunicationException mce){
			mce.printStackTrace();
		}catch(ObjectNotFoundException ignore){
			ignore.printStackTrace();
		}
		return searchResult;
	}
	
	
	/**
	 * This Methods retrives all the objects under the same organizational unit and create a
	 * filter to retrive from ITIM all the existing identity policies.
	 * @throws SDOException 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void evaluate() throws SDOException {
		final String thisMethod = "validateIdentityPolicy";
		String containerDN="";
		// Nothing to check means no exception is raised.
		if(toEvaluateIdentityPolicyMap == null){
			return;
		}
		Set containerDNs = toEvaluateIdentityPolicyMap.keySet();
		Iterator iterContainerDN = containerDNs.iterator();
		// evaluatorResult collects clashes across every container, so all clashes are logged
		// before the single throw; printConflict is reset after each policy's log lines.
		boolean evaluatorResult = false;
		boolean printConflict = false;
		while(iterContainerDN.hasNext()){
			containerDN = (String) iterContainerDN.next();
			List identityPolicyList = (List)toEvaluateIdentityPolicyMap.get(containerDN);  			//list of identity policy objects which belong to same OU
			DataObject identityPolicy = null;
			StringBuffer filter = new StringBuffer();
			List identityPolicyDN = new ArrayList();
			// Maps a (service target, user class) pair to the name of the first enabled policy
			// that claimed it. It is rebuilt per container, so clashes are only found within one
			// container.
			Map serviceTargetNIdentityPolicyMap = new HashMap();
			boolean enabled=false;
			String name="";
			String userClassProfileName = null;
			String serviceProfileName=null;
			String type=null;
			for(Iterator iterIdentityPolicyList = identityPolicyList.iterator();iterIdentityPolicyList.hasNext();){
				identityPolicy = (DataObject) iterIdentityPolicyList.next();
				IdentityPolicyConflictObject IPConflictObject = getIPConflictObject(identityPolicy);
				name = IPConflictObject.getName();
				type = IDENTITY_POLICY_TYPE;
				enabled = IPConflictObject.isEnabled();
				userClassProfileName = IPConflictObject.getUserClassProfile();
				// The data object's identifier is resolved to its DN through the change summary,
				// which gives both the skip test and the RDN for the filter.
				String doId = DifferenceOperation.getDataObjectIdentifier(identityPolicy, name.toLowerCase(), type);
				String DN = "";
				String erGlobalID = "";
				Object object = null;
				if (doId != null) {
					object = changeSummary.getObjectDN(doId);
					if (object != null) {
						DN = ((DistinguishedName) object).getAsString();
					}
				}
				// Only policies with a known DN that are not in notToUpdate add an RDN to the
				// exclusion filter. A policy without a recorded DN is still checked here, but it
				// is not excluded from the directory search.
				if ( (DN != null) && (!DN.equals(""))
						&& (!notToUpdate.contains(DN))) {
					erGlobalID = getErGlobalId(DN);
					identityPolicyDN.add(erGlobalID);  								// Appends identity policy RDNs. Used while making filter
				}
				if(DN == null){
					DN="";
				}
				// Policies listed in notToUpdate skip this check. Their RDN is not excluded
				// either, so if they are stored under the container they are judged from their
				// directory values in the second loop.
				if(!DN.equals("") && notToUpdate.contains(DN) == true){
					// policies excluded from update are skipped
				}else{
					//if 'enable' attribute is set to true then only it goes into consideration for functional evaluation
					List serviceTargetsList = IPConflictObject.getServiceTargets();
					Iterator iterServiceTargets = serviceTargetsList.iterator();
					ServiceTarget st = null;
					ServiceTargetAndUserClass stAndUc = null;
					List listOfConflict = new ArrayList();
					while(iterServiceTargets.hasNext()){
						st = (ServiceTarget) iterServiceTargets.next();
						String identityName = "";
						stAndUc = new ServiceTargetAndUserClass(st, userClassProfileName);
						// Example: enabled policy A targets T for class U, so the map holds
						// {(T,U)->A}. An enabled policy B with T and U then hits that key and logs
						// a clash naming A. Disabled policies never register a key and never cause
						// a clash.
						if(serviceTargetNIdentityPolicyMap.containsKey(stAndUc)){
							identityName = (String) serviceTargetNIdentityPolicyMap.get(stAndUc );
							if(enabled == true){
								evaluatorResult = true;
								printConflict = true;
								if(!listOfConflict.contains(identityName )){
									listOfConflict.add(identityName);
								}
							}
						}else{
							if(enabled == true){
								serviceTargetNIdentityPolicyMap.put(stAndUc, name);
							}
						}
				 	}
					// One log line per distinct earlier policy that this policy clashes with, all
					// under the current policy's name.
					if(printConflict){
						for(Iterator iterListOfConflict = listOfConflict.iterator() ;iterListOfConflict.hasNext();){
							traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, name + "  " + ERROR_MESSAGE + "  " + (String)iterListOfConflict.next());
						}
						printConflict = false;
						listOfConflict.clear();
						listOfConflict = null;
					}
					if(serviceTargetsList != null){
						serviceTargetsList.clear();
					}
					iterServiceTargets = null;
					serviceTargetsList = null;
				}
			}
			
			/*
			e.g. (& (objectclass=erIdentityPolicy)(!(|(erGlobalId=0.121cdce3-3c9e-4107-803b-f6e3e08154e7 @IdentityPolicy)(erGlobalId=0.3a2994e7-2e3f-41dd-a8cd-3f0f7227116e @IdentityPolicy)(erGlobalId=0.a0cf60b7-1123-4251-ba77-4240757a4d5c @IdentityPolicy)(erGlobalId=0.1428beb7-ace7-4eff-abc9-f9bff1ee37cc @IdentityPolicy)))(erparent=ou=2509,o=Default))
			we will be ignoring policies under current DNs OU
			as the 1st loop takes care of them*/
			Iterator iterIdentityPolicyDN = identityPolicyDN.iterator();
			// With two RDNs r1 and r2 the result is "(&
			// (objectclass=erIdentityPolicy)(!(|(r1)(r2)))(erparent=C))". With one RDN the OR is
			// dropped, giving "(!(r1))", and with none only the objectclass and erparent terms
			// remain.
			filter.append("(& (objectclass=");
			filter.append("erIdentityPolicy)");
			if(identityPolicyDN.size() > 0){
				filter.append("(!");
			}
			if(identityPolicyDN.size() > 1){
				filter.append("(|");
			}
			while(iterIdentityPolicyDN.hasNext()){
				filter.append("(");							
				String erGlobalID = (String)iterIdentityPolicyDN.next();
				filter.append(erGlobalID);
				filter.append(")");
			}
			iterIdentityPolicyDN=null;
			if(identityPolicyDN.size() > 1){
				filter.append(")");
			}
			if(identityPolicyDN.size() > 0){
				filter.append(")");
			}
			
			// Limits matches to policies whose parent is the current container.
			filter.append("(erparent=" + containerDN + ")");
			filter.append(")");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "FILTER = " + filter);
			if(identityPolicyDN != null){
				identityPolicyDN.clear();
			}
			identityPolicyDN = null;
			
			// A failing container lookup ends the whole evaluation with an SDOException carrying
			// the cause's message.
			DistinguishedName container = new DistinguishedName(containerDN);
			OrganizationalContainerEntity orgContainerEntity = null;
			OrganizationalContainerSearch orgContainerSearch = null;
			try {
				orgContainerSearch = new OrganizationalContainerSearch();
				orgContainerEntity = orgContainerSearch.lookup(container);
			} catch(Exception e){
				throw new SDOException(e.getMessage());
			}
			
			SearchParameters params = new SearchParameters();
			// One-level scope keeps the search to direct children of the container's logical name
			// context.
			params.setScope( SearchParameters.ONELEVEL_SCOPE );
			// To avoid duplications, we take objects only from Change Summary DN. e.g. ou=2509
			SearchResults result = getIdentityPolicy(orgContainerEntity.getLogicalNameContext(), filter.toString(), params);
			if(result != null){
				SearchResultsIterator iterSearchResult = result.iterator();
				IdentityPolicyEntity entity = null;
				try{
					while(iterSearchResult.hasNext()){
						// Stored policies go through the same pair test using their stored
						// targets, user class and enabled flag. They therefore clash with imported
						// policies and with each other through the shared map.
						entity = (IdentityPolicyEntity) iterSearchResult.next();
						IdentityPolicy idPolicy = (IdentityPolicy) entity.getDirectoryObject();
						Collection serviceTargetsList = idPolicy.getTargets();
						Iterator iterServiceTargets = serviceTargetsList.iterator();
						ServiceTarget st = null;
						ServiceTargetAndUserClass stAndUc = null;
						List listOfConflict = new ArrayList();
						while(iterServiceTargets.hasNext()){
							st = (ServiceTarget) iterServiceTargets.next();
							String identityName = "";
							stAndUc = new ServiceTargetAndUserClass(st, idPolicy.getUserClass());
							if(serviceTargetNIdentityPolicyMap.containsKey(stAndUc)){
								identityName = (String) serviceTargetNIdentityPolicyMap.get(stAndUc );
								if(idPolicy.isEnabled()){
									evaluatorResult = true;
									printConflict = true;
									if(!listOfConflict.contains(identityName )){
										listOfConflict.add(identityName);
									}
								}
							}else{
								if(idPolicy.isEnabled()){
									serviceTargetNIdentityPolicyMap.put(stAndUc, idPolicy.getName());
								}
							}
					 	}
						// A stored policy that clashes with an imported one logs the stored name
						// first and then the imported name.
						if(printConflict){
							for(Iterator iterListOfConflict = listOfConflict.iterator() ;iterListOfConflict.hasNext();){
								traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, idPolicy.getName() + "  " + ERROR_MESSAGE + "  " + (String)iterListOfConflict.next());
							}
							printConflict = false;
							listOfConflict.clear();
							listOfConflict = null;
						}
						if(serviceTargetsList != null){
							serviceTargetsList.clear();
						}
						iterServiceTargets = null;
						serviceTargetsList = null;
						// Each processed entry is removed from the result set through the iterator
						// as the scan goes on.
						iterSearchResult.remove();
					}
				}catch (PartialResultsException e){
					e.printStackTrace();
				}
			}
			filter = null;
			if(result != null){
				result.clear();
				result.close();
				result = null;
			}
			if(serviceTargetNIdentityPolicyMap != null){
				serviceTargetNIdentityPolicyMap.clear();
			}
			serviceTargetNIdentityPolicyMap = null;
			if(identityPolicyList != null){
				// Empties the caller's list inside the constructor's map, so a second evaluate
				// call finds no imported policies for these containers.
				identityPolicyList.clear();
			}
		}
		
		if(evaluatorResult == true){
			// Thrown only after every container has been scanned and logged.
			throw new SDOException(EXCEPTION_MESSAGE);
		}
	}

	/**
	 * Builds the conflict object (name, enabled flag, user class and service
	 * targets) from an identity policy data object.
	 * 
	 * @param dObject
	 * @return the identity policy conflict object
	 * @throws SDOException
	 */
	@SuppressWarnings("unchecked")
	private IdentityPolicyConflictObject getIPConflictObject(DataObject dObject) throws SDOException {
		// Walks the data object's declared properties and fills the conflict object from nested
		// data objects; plain-valued properties add nothing to it.
		IdentityPolicyConflictObject policyObject = new IdentityPolicyConflictObject();

		Type dObjectType = dObject.getType();
		List properties = dObjectType.getProperties();

		int pCount = properties.size();
		for (int i = 0; i < pCount; i++) {
			Property property = (Property) properties.get(i);
			String propertyName = property.getName();

			// Property children and container needs to be ignored.
			if ((propertyName.equalsIgnoreCase("children"))
					|| (propertyName.equalsIgnoreCase("container")))
				continue;

			Property prop = dObjectType.getProperty(propertyName);
			Class propertyClass = null;
			if (prop != null) {
				propertyClass = prop.getType().getInstanceClass();
			} 
			if ((propertyClass != null) && (!UpdateOperation.primitiveTypes.contains(propertyClass))) {
				if ((propertyClass != null)
						&& (!UpdateOperation.primitiveTypes
								.contains(propertyClass))) {
				
					// Only properties whose instance class is not among the primitive types reach
					// here, so each value is read as a nested data object.
					DataObject objSrc = dObject.getDataObject(propertyName);
						
					if (objSrc != null) {
						Object srcObject = objSrc.get("");
						List serviceTargetList = new ArrayList();
						String name = "";
						String userProfileName = "";
						boolean enabled = false;
						// For a many-valued property holding a list, items that are not data
						// objects are wrapped in BasicDataObject so getServiceTarget can read
						// their "type" and "name".
						if ((property.isMany())
								&& (srcObject instanceof List)) {
	
							List objects = (List) srcObject;
							int objectsSize = objects.size();
							for (int j = 0; j < objectsSize; j++) {
								Object obj = objects.get(j);
								DataObject dataObject = null;
								if (!(obj instanceof DataObject)) {
									dataObject = new BasicDataObject(obj);
								} else {
									dataObject = (DataObject) obj;
								}
								//For Service Targets
	//							we are concerned about service target and service profile target for the time being
								long targetType = 0;
								String serviceProfileName = null;
	
								// Only the three target property names produce targets; other list
								// items are read and then ignored.
								if (propertyName.equals(HOSTED_SERVICE_TARGET) || propertyName.equals(SERVICE_TARGET) || propertyName.equals(SERVICE_PROFILE_TARGET)){
                                    ServiceTarget serviceTarget = getServiceTarget(dataObject);
                                    if(serviceTarget != null){
                                        serviceTargetList.add(serviceTarget);
                                    }
								}
									
							}
							 
							// New targets are appended to any list an earlier property already
							// set, so targets from several properties add up.
							List policyServiceTargets = policyObject
							.getServiceTargets();
							if (policyServiceTargets == null) {
								policyServiceTargets = new ArrayList();
							}
							policyServiceTargets.addAll(serviceTargetList);
							policyObject.setServiceTargets(policyServiceTargets);
							
						} else {
							if (!(propertyName
									.equals(HOSTED_SERVICE_TARGET) || propertyName.equals(SERVICE_TARGET) || propertyName.equals(SERVICE_PROFILE_TARGET))) {
								
								// The "attributes" object supplies the enabled flag (true only
								// when erenabled equals "true"), an optional named target with
								// type code 2 taken from erpolicytarget, and the policy name from
								// erpolicyitemname.
								if (propertyName.equals("attributes")){ // if erenabled = true then consider as enable
									String isEnabled = (String) objSrc.get("erenabled");
									if(isEnabled.equals("true")) {
										enabled = true;
									} else {
										enabled = false;
									}
									policyObject.setEnabled(enabled);
									
									String target = objSrc.getString("erpolicytarget");
									if(target != null){
                                        // name value of policyTarget
										ServiceTarget serviceTarget = new ServiceTarget(
												2L, target);
										List seviceTargetList = policyObject
												.getServiceTargets();
										if (seviceTargetList == null) {
											seviceTargetList = new ArrayList();
										}
										if(serviceTarget != null){
                                            seviceTargetList.add(serviceTarget);
										}
										policyObject.setServiceTargets(seviceTargetList);
									}
									name = objSrc
											.getString("erpolicyitemname");
									policyObject.setName(name);								
								} else if (propertyName
										.equals(USERPROFILE)) {
									// The user profile's name becomes the user class that,
									// together with each target, forms the key evaluate checks for
									// clashes.
									userProfileName = objSrc.getString("name");
									policyObject.setUserClassProfile(userProfileName);
								}
							} else {
                                //For Adapters Targets
								ServiceTarget serviceTarget = getServiceTarget(objSrc);
	                            serviceTargetList = policyObject
									.getServiceTargets();
								if (serviceTargetList == null) {
									serviceTargetList = new ArrayList();
								}
								if(serviceTarget != null){
                                    serviceTargetList.add(serviceTarget);
								}
								policyObject.setServiceTargets(serviceTargetList);
							}
						}
					}
				} // End of check whether property class is not DataObject
			
			} else { //These values will be having values of either single valued attribute or multivalue attributes
				
				if (property.isMany()) {
					List listValues = (List) dObject.get(property);					
				} else {
					if(propertyName != null){
						String value = (String) dObject.get(property);
					}
				}
			}
		}
		return policyObject;
	}
	
	/**
	 * Map key pairing one target with one user class; two keys are equal only when both parts are
	 * equal.
	 */
	class ServiceTargetAndUserClass implements Serializable{
		ServiceTarget st;
		String userClass;
		
		public ServiceTargetAndUserClass(ServiceTarget st, String userClass){
			this.st = st;
			this.userClass = userClass;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj){
			if(obj instanceof ServiceTargetAndUserClass){
				// Compares with the other key's getters, and calls equals on this key's own st and
				// userClass.
				if((st.equals(((ServiceTargetAndUserClass)obj).getSt())) &&  (userClass.equals(((ServiceTargetAndUserClass)obj).getUserClass()))){
					return true;
				}
			} 
			return false;
		}

		/**
		 * @return the st
		 */
		public ServiceTarget getSt() {
			return st;
		}

		/**
		 * @param st the st to set
		 */
		public void setSt(ServiceTarget st) {
			this.st = st;
		}

		/**
		 * @return the userClass
		 */
		public String getUserClass() {
			return userClass;
		}

		/**
		 * @param userClass the userClass to set
		 */
		public void setUserClass(String userClass) {
			this.userClass = userClass;
		}
		
		public int hashCode(){
			// Hashes the userClass-plus-target string, so equal keys hash alike only if equal
			// ServiceTargets give the same toString.
			return toString().hashCode();
		}
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append(userClass);
			sb.append(st.toString());
			return sb.toString();
		}
	}
	
	/**
	 * Holds the fields of one imported policy that the clash check needs.
	 */
	class IdentityPolicyConflictObject implements Serializable{
		
		private String name;
		
		private boolean enabled;
		
		private String userClassProfile;
		
		/**
		 * Starts null; getIPConflictObject creates the list when it adds the first target.
		 */
		private List serviceTargets;
		
		/**
		 * @return the enabled
		 */
		
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * @param enabled the enabled to set
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * @return the name
		 */
		public 	String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the userClassProfile
		 */
		public String getUserClassProfile() {
			return userClassProfile;
		}

		/**
		 * @param userClassProfile the userClassProfile to set
		 */
		public void setUserClassProfile(String userClassProfile) {
			this.userClassProfile = userClassProfile;
		}

		/**
		 * @return the serviceTargets
		 */
		public List getServiceTargets() {
			return serviceTargets;
		}

		/**
		 * @param serviceTargets the serviceTargets to set
		 */
		public void setServiceTargets(List serviceTargets) {
			this.serviceTargets = serviceTargets;
		}
		
	}

}
