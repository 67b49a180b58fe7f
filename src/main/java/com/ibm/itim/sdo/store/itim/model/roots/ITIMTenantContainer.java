/*
 * Wraps a tenant's organizational container for the SDO model and gives access to its object and
 * service profiles, and to the lifecycle rules and operations gathered from them. Every profile
 * getter, setter and factory method delegates to one ITIMProfileContainer that is created the
 * first time any of them runs. getLifecycleRule and getLifecycleOperation each build one list in
 * this order: object profiles, the account profiles of service profiles, then the tenant's Person,
 * Account, BPPerson and Global categories. Only when loadLists is true is a built list kept for
 * later calls, and only then do the setters store anything.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule;
import com.ibm.itim.sdo.store.itim.model.ITIMObjectProfile;
import com.ibm.itim.sdo.store.itim.model.ITIMServiceProfile;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ITIMTenantContainer extends ITIMOrganizationContainer {

	/**
	 * Category names are looked up in the tenant's CategoryTable. Both lifecycle getters read them
	 * in the order Person, Account, BPPerson, Global, which is not the order they are declared in.
	 */
	private static final String CATEGORY_GLOBAL = "Global";

	private static final String CATEGORY_BPPERSON = "BPPerson";

	private static final String CATEGORY_ACCOUNT = "Account";

	private static final String CATEGORY_PERSON = "Person";

	/**
	 * This profile container is shared by all six profile methods. It stays null until the first
	 * of them runs, which builds it from the wrapped container and the loadLists value current at
	 * that moment.
	 */
	private ITIMProfileContainer profiles;
	private List objectProfiles;
	private List serviceProfiles;
	private List managedProfiles;
	private List poTemplates;
	private List workflowTemplates;
	private List lifecycleRules;
	private List lifecycleOperations;

	public ITIMTenantContainer(OrganizationalContainer container) {
		super(container);
	}

	/**
	 * Here loadLists decides whether lifecycle lists are cached and setters store their argument.
	 * It is also passed on to the profile container and to child containers.
	 */
	public ITIMTenantContainer(OrganizationalContainer container, boolean loadLists) {
		super(container);
		this.loadLists = loadLists;
	}


	/**
	 * Each child container is wrapped as an ITIMObjectContainer and receives this tenant's
	 * loadLists flag.
	 */
	protected Object createContainer(OrganizationalContainer child) {
		return new ITIMObjectContainer(child, loadLists);
	}


 	/**
 	 * Calling any profile method first creates the shared profile container if it is missing.
 	 * Later calls reuse that same instance.
 	 */
 	public List getObjectProfile() throws SDOException {
		if (profiles==null)
			profiles = new ITIMProfileContainer(container, loadLists);
		return profiles.getObjectProfile();
 	}


 	/**
 	 * Creates the shared container if needed, then hands the whole list to it.
 	 */
 	public void setObjectProfile(List profiles) throws SDOException {
 		if (this.profiles==null)
			this.profiles = new ITIMProfileContainer(container, loadLists);
 		this.profiles.setObjectProfile(profiles);
 	}


	public ITIMObjectProfile createObjectProfile() throws SDOException {
		if (profiles==null)
			profiles = new ITIMProfileContainer(container, loadLists);
		return profiles.createObjectProfile();
	}


	public List getServiceProfile() throws SDOException {
 		if (profiles==null)
			profiles = new ITIMProfileContainer(container, loadLists);
		return profiles.getServiceProfile();
	}


 	public void setServiceProfile(List profiles) throws SDOException {
 		if (this.profiles==null)
			this.profiles = new ITIMProfileContainer(container, loadLists);
 		this.profiles.setServiceProfile(profiles);
 	}


	public ITIMServiceProfile createServiceProfile() throws SDOException {
		if (profiles==null)
			profiles = new ITIMProfileContainer(container, loadLists);
		return profiles.createServiceProfile();
	}


	/**
	 * Collects rules from profiles and categories, wrapping each one as an ITIMLifecycleRule
	 * tagged with its source: an object profile, a service profile or a category name.
	 */
	public List getLifecycleRule() throws SDOException {


		// This local stays null when a cached list already exists. The caching step at the end
		// relies on that to tell a fresh build from a cached one.
		List lifecycleRules = null;
		if (this.lifecycleRules==null) {
			lifecycleRules = new ArrayList();

			// The profile lists come through the public getters, so this call may create the
			// shared profile container.
			List serviceProfiles = null;
			if (serviceProfiles==null)
				serviceProfiles = getServiceProfile();

			List objectProfiles = null;
			if (objectProfiles==null)
				objectProfiles = getObjectProfile();

			// Each rule from an object profile is tagged with that ITIMObjectProfile. These rules
			// come first in the list.
			for(int i = 0; i<objectProfiles.size();i++) {
				ITIMObjectProfile objectProfile = (ITIMObjectProfile)objectProfiles.get(i);
				ObjectProfile profile = objectProfile.profileObject();

				Collection rules = profile.getRules();
				Iterator itr = rules.iterator();
				while(itr.hasNext()) {
					LifecycleRule rule = (LifecycleRule)itr.next();
					ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
					itimrule.setObjectProfile(objectProfile);
					lifecycleRules.add(itimrule);
				}
			}

			// Only service profiles that have an account profile contribute rules. A service
			// profile whose accountProfileObject() is null is skipped.
			for(int i = 0; i<serviceProfiles.size();i++) {
				ITIMServiceProfile serviceProfile = (ITIMServiceProfile)serviceProfiles.get(i);
				ObjectProfile profile = serviceProfile.accountProfileObject();
				if (profile!=null) {
					Collection rules = profile.getRules();
					Iterator itr = rules.iterator();
					while(itr.hasNext()) {
						LifecycleRule rule = (LifecycleRule)itr.next();
						ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
						itimrule.setServiceProfile(serviceProfile);
						lifecycleRules.add(itimrule);
					}

				}

			}

			// Category rules come from the CategoryTable for this tenant's DN, looked up one
			// category at a time. A category that is not found (null) is simply passed over.
			try {
				CategoryTable table = CategoryTable.getInstance(container.getTenantDN());
				ObjectProfileCategory category = table.getCategory(CATEGORY_PERSON);
				if (category!=null) {
					Collection rules = category.getRules();
					Iterator itr = rules.iterator();
					while(itr.hasNext()) {
						LifecycleRule rule = (LifecycleRule)itr.next();
						ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
						itimrule.setCategory(CATEGORY_PERSON);
						// The rule's operation is resolved by name within the same category. If
						// the category has no matching operation, the rule is still added, just
						// without a lifecycle operation.
						ObjectProfileOperation operation = category.getOperation(rule.getOperation());
						if (operation!=null) {
							ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
							itimOperation.setCategory(CATEGORY_PERSON);
							itimOperation.init();
							itimrule.setLifecycleOperation(itimOperation);
						}
						lifecycleRules.add(itimrule);
					}

				}
				// Same steps as for Person, but every rule and operation is tagged Account.
				category = table.getCategory(CATEGORY_ACCOUNT);
				if (category!=null) {
					Collection rules = category.getRules();
					Iterator itr = rules.iterator();
					while(itr.hasNext()) {
						LifecycleRule rule = (LifecycleRule)itr.next();
						ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
						itimrule.setCategory(CATEGORY_ACCOUNT);
						ObjectProfileOperation operation = category.getOperation(rule.getOperation());
						if (operation!=null) {
							ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
							itimOperation.setCategory(CATEGORY_ACCOUNT);
							itimOperation.init();
							itimrule.setLifecycleOperation(itimOperation);
						}
						lifecycleRules.add(itimrule);
					}

				}
				// Same steps again, tagged BPPerson.
				category = table.getCategory(CATEGORY_BPPERSON);
				if (category!=null) {
					Collection rules = category.getRules();
					Iterator itr = rules.iterator();
					while(itr.hasNext()) {
						LifecycleRule rule = (LifecycleRule)itr.next();
						ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
						itimrule.setCategory(CATEGORY_BPPERSON);
						ObjectProfileOperation operation = category.getOperation(rule.getOperation());
						if (operation!=null) {
							ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
							itimOperation.setCategory(CATEGORY_BPPERSON);
							itimOperation.init();
							itimrule.setLifecycleOperation(itimOperation);
						}
						lifecycleRules.add(itimrule);
					}

				}

				// Global comes last, so its rules end the list.
				category = table.getCategory(CATEGORY_GLOBAL);
				if (category!=null) {
					Collection rules = category.getRules();
					Iterator itr = rules.iterator();
					while(itr.hasNext()) {
						LifecycleRule rule = (LifecycleRule)itr.next();
						ITIMLifecycleRule itimrule = new ITIMLifecycleRule(rule);
						itimrule.setCategory(CATEGORY_GLOBAL);
						ObjectProfileOperation operation = category.getOperation(rule.getOperation());
						if (operation!=null) {
							ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
							itimOperation.setCategory(CATEGORY_GLOBAL);
							itimOperation.init();
							itimrule.setLifecycleOperation(itimOperation);
						}
						lifecycleRules.add(itimrule);
					}

				}

			} catch (ModelIntegrityException e) {
				// These failures are logged at debug level and not rethrown. The caller gets
				// whatever was added before the failing call, for example the profile rules and
				// Person rules if a later category lookup fails.
				logger.exception(Level.DEBUG_MIN, this, "getLifecycleRule", e, e.getMessage());
			} catch (ObjectNotFoundException e) {
				logger.exception(Level.DEBUG_MIN, this, "getLifecycleRule", e, e.getMessage());
			}

		}
		// With loadLists true, a freshly built list is stored; otherwise the stored list (built
		// earlier or set through setLifecycleRule) is returned without rebuilding. With loadLists
		// false nothing is stored here.
		if (loadLists) {
			if (lifecycleRules!=null)
				this.lifecycleRules = lifecycleRules;
			else
				lifecycleRules = this.lifecycleRules;
		}

		return lifecycleRules;
	}


  	/**
  	 * Built the same way as getLifecycleRule, but it collects every operation the profiles and
  	 * categories declare, not just those rules point to. Each wrapped operation is initialised
  	 * with init() before it is added.
  	 */
  	public List getLifecycleOperation() throws SDOException {
		List lifecycleOperations = null;
		if (this.lifecycleOperations==null) {
			lifecycleOperations = new ArrayList();

			List serviceProfiles = null;
			if (serviceProfiles==null)
				serviceProfiles = getServiceProfile();

			List objectProfiles = null;
			if (objectProfiles==null)
				objectProfiles = getObjectProfile();

			for(int i = 0; i<objectProfiles.size();i++) {
				ITIMObjectProfile objectProfile = (ITIMObjectProfile)objectProfiles.get(i);
				ObjectProfile profile = objectProfile.profileObject();

				// Each operation from an object profile is tagged with that profile and
				// initialised before it is added.
				Collection operations = profile.getOperations();
				Iterator itr = operations.iterator();
				while(itr.hasNext()) {
					ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
					ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
					itimOperation.setObjectProfile(objectProfile);
					itimOperation.init();
					lifecycleOperations.add(itimOperation);

				}
			}

			for(int i = 0; i<serviceProfiles.size();i++) {
				ITIMServiceProfile serviceProfile = (ITIMServiceProfile)serviceProfiles.get(i);
				ObjectProfile profile = serviceProfile.accountProfileObject();
				// Service profiles without an account profile contribute no operations.
				if (profile != null) {
					Collection operations = profile.getOperations();
					Iterator itr = operations.iterator();
					while(itr.hasNext()) {
						ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
						ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
						itimOperation.setServiceProfile(serviceProfile);
						itimOperation.init();
						lifecycleOperations.add(itimOperation);
					}

				}

			}

			// Category operations are added in the order Person, Account, BPPerson, Global, each
			// tagged with its category name.
			try {
				CategoryTable table = CategoryTable.getInstance(container.getTenantDN());
				ObjectProfileCategory category = table.getCategory(CATEGORY_PERSON);
				if (category!=null) {
					Collection operations = category.getOperations();
					Iterator itr = operations.iterator();
					while(itr.hasNext()) {
						ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
						ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
						itimOperation.setCategory(CATEGORY_PERSON);
						itimOperation.init();
						lifecycleOperations.add(itimOperation);
					}
				}

				category = table.getCategory(CATEGORY_ACCOUNT);
				if (category!=null) {
					Collection operations = category.getOperations();
					Iterator itr = operations.iterator();
					while(itr.hasNext()) {
						ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
						ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
						itimOperation.setCategory(CATEGORY_ACCOUNT);
						itimOperation.init();
						lifecycleOperations.add(itimOperation);
					}
				}

				category = table.getCategory(CATEGORY_BPPERSON);
				if (category!=null) {
					Collection operations = category.getOperations();
					Iterator itr = operations.iterator();
					while(itr.hasNext()) {
						ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
						ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
						itimOperation.setCategory(CATEGORY_BPPERSON);
						itimOperation.init();
						lifecycleOperations.add(itimOperation);
					}
				}

				category = table.getCategory(CATEGORY_GLOBAL);
				if (category!=null) {
					Collection operations = category.getOperations();
					Iterator itr = operations.iterator();
					while(itr.hasNext()) {
						ObjectProfileOperation operation = (ObjectProfileOperation)itr.next();
						ITIMLifecycleOperation itimOperation = new ITIMLifecycleOperation(operation);
						itimOperation.setCategory(CATEGORY_GLOBAL);
						itimOperation.init();
						lifecycleOperations.add(itimOperation);
					}
				}


			} catch (ModelIntegrityException e) {
				// The same two failures are logged and swallowed, so a partial list is returned.
				logger.exception(Level.DEBUG_MIN, this, "getLifecycleRule", e, e.getMessage());
			} catch (ObjectNotFoundException e) {
				logger.exception(Level.DEBUG_MIN, this, "getLifecycleRule", e, e.getMessage());
			}

		}
		// This follows the same caching rule as the lifecycle rules: the list is stored and reused
		// only when loadLists is true.
		if (loadLists) {
			if (lifecycleOperations!=null)
				this.lifecycleOperations = lifecycleOperations;
			else
				lifecycleOperations = this.lifecycleOperations;
		}

		return lifecycleOperations;
	}


 	/**
 	 * With loadLists false the argument is ignored. With it true, the stored list is what
 	 * getLifecycleRule returns from then on, with no rebuild.
 	 */
 	public void setLifecycleRule(List lifecycleRules) {
 		if (loadLists)
 			this.lifecycleRules = lifecycleRules;
 	}


  	public void setLifecycleOperation(List lifecycleOperations) {
 		if (loadLists)
 			this.lifecycleOperations = lifecycleOperations;
 	}


 	/**
 	 * Returns a new, empty rule that is not added to any list here.
 	 */
 	public ITIMLifecycleRule createLifecycleRule() {
 		return new ITIMLifecycleRule();
 	}


 	public ITIMLifecycleOperation createLifecycleOperation() {
 		return new ITIMLifecycleOperation();
 	}



 	private static PDLogger logger = JLogUtil.getTraceLogger(ITIMOrganizationContainer.class);

	/**
	 * Always returns null for a tenant.
	 */
	public ITIMOrganizationContainer getContainer() throws SDOException {
		return null;
	}
}
