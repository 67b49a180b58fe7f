/*
 * Gives a wrapped person directory object two role queries: listing the person's roles as wrappers
 * and testing membership by role name. Both read the values of Person.PERSON_ATTR_ROLE through the
 * inherited getProperty, parse each value as a DistinguishedName and look each one up with
 * RoleSearch. getRoles passes the found entities to getObjectWrapper, which wraps them in
 * DirectoryObjectWrapper instances. isInRole compares the entities' lowercased names with the
 * requested name. Each method builds a join point from a static part set up in the static block
 * and calls PersonWrapperEntryExit before its body. It calls PersonWrapperEntryExit again with the
 * result only when the matching ajc$if check holds.
 */
package com.ibm.itim.fesiextensions.wrapper;

import FESI.jslib.JSException;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The inherited getProperty supplies the role values both queries start from.
 */
public class PersonWrapper extends DirectoryObjectWrapper {

	/** Trace logger introduced and set by the entry/exit aspect. */
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$__TRC;

	/**
	 * Each static part describes the execution of one method (getRoles, isInRole,
	 * getObjectWrapper) and is reused by every call to that method.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;

	private static final JoinPoint.StaticPart ajc$tjp_1;

	private static final JoinPoint.StaticPart ajc$tjp_2;

	static {
		try {
			Factory factory = new Factory("PersonWrapper.java",
					Class.forName("com.ibm.itim.fesiextensions.wrapper.PersonWrapper"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getRoles-com.ibm.itim.fesiextensions.wrapper.PersonWrapper---FESI.jslib.JSException:-[Ljava.lang.Object;-"),
					84);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-isInRole-com.ibm.itim.fesiextensions.wrapper.PersonWrapper-java.lang.String:-roleName:-FESI.jslib.JSException:-boolean-"),
					138);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-getObjectWrapper-com.ibm.itim.fesiextensions.wrapper.PersonWrapper-java.util.Collection:-dirObjectEntity:-FESI.jslib.JSException:-[Lcom.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper;-"),
					189);
			// Stores the trace logger before any instance method can run.
			PersonWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC();
		} catch (Throwable undeclared) {
			// Rethrows the original throwable unwrapped; a failure here stops the class from
			// initializing.
			throw rethrow(undeclared);
		}
	}

	public PersonWrapper() {
}


	public PersonWrapper(final DirectoryObject dirObject) {
		super(dirObject);
	}

	/**
	 * Unwraps the entity first, so a null entity throws NullPointerException before the superclass
	 * constructor runs.
	 */
	public PersonWrapper(final DirectoryObjectEntity dirObject) {
		super(dirObject.getDirectoryObject());
	}
	
	/**
	 * Used to get all the roles assigned to the person.
	 * 
	 * @return the wrapped roles, or an empty array if there are none
	 * @throws JSException
	 */
	public Object[] getRoles() throws JSException {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        PersonWrapperEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$1$cd102c33(point);
        Object[] ret = null;
        
        // Gets the raw role values; anything other than a String array, including null, counts as
        // having no roles.
        Object[] arg_Elements = getProperty(Person.PERSON_ATTR_ROLE);
        
	    // The early return still makes the after call when ajc$if_3090 holds, so the trace gets an
	    // exit record.
	    if (!(arg_Elements instanceof String[])) {
	        ret = new Object[0];	
	        if (PersonWrapperEntryExit.ajc$if_3090()) {
	            PersonWrapperEntryExit.aspectOf()
	                    .ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$2$c29bdfb4(ret,
	                    ajc$tjp_0);
	        }
	        return ret;
	    }
	    
	    Collection roleDns = null;
	    
	    // An empty String array leaves roleDns null, skips every lookup and ends in the empty
	    // array below.
	    if (arg_Elements.length > 0) {
	        roleDns = new Vector(arg_Elements.length);
	        for(int i=0;i<arg_Elements.length;i++) {
	            DistinguishedName dn = new DistinguishedName((String)arg_Elements[i]);
	            roleDns.add(dn);
	        }
	    }
		
		if (roleDns != null) {
		    
		    try {
		        // Makes one lookup per role DN, in attribute order; for example, two role values
		        // give two lookups and a two-element result.
		        RoleSearch ldap = new RoleSearch();
		        Collection roleEntities = new Vector(roleDns.size());
		        Iterator i = roleDns.iterator();
		        while(i.hasNext()) {
		            DistinguishedName adTemp = (DistinguishedName)i.next();
		            // If a lookup returns null it is still added, and getObjectWrapper leaves a
		            // null slot at that position.
		            DirectoryObjectEntity roleEntity = ldap.lookup(adTemp);
		            roleEntities.add(roleEntity);
		        }
		        
		        ret = getObjectWrapper(roleEntities);
		        roleDns.clear();
		    }
		    catch (ModelCommunicationException erc) {
		        // Both lookup failures become a CustomJSException that keeps the original message
		        // id and cause.
		        throw new CustomJSException(erc.getMessageId(), erc);
		    }
		    catch (ObjectNotFoundException erc) {
		        throw new CustomJSException(erc.getMessageId(), erc);
		    }
		}

		// Ensures callers never get null, even when no roles were found.
		if (ret == null) {
			ret = new Object[0];
			
		}

		if (PersonWrapperEntryExit.ajc$if_3090()) {
			PersonWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$2$c29bdfb4(ret,
					ajc$tjp_0);
		}
		return ret;

	}

	/**
	 * Used to check whether the role has been assigned to the person.
	 * 
	 * @param roleName - This represents the role to be searched.
	 * @return true if the person has a role of that name, ignoring case
	 * @throws JSException
	 */
	public boolean isInRole(final String roleName) throws JSException {
	    // roleName is the join point's argument, so the entry trace logs the requested name.
	    JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, roleName);
	    PersonWrapperEntryExit.aspectOf()
	            .ajc$before$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$1$cd102c33(point);
	    boolean isRoleFound = false;
		Object[] arg_Elements = getProperty(Person.PERSON_ATTR_ROLE);
	    
        // A person without a String array of role values is in no role.
        if (!(arg_Elements instanceof String[])) {
            if (PersonWrapperEntryExit.ajc$if_3091()) {
                PersonWrapperEntryExit.aspectOf()
                        .ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$3$8e3a0ceb(false,
                        ajc$tjp_1);
            }
            return false;
        }
        
        Collection roleDns = null;
        
        if (arg_Elements.length > 0) {
            roleDns = new Vector(arg_Elements.length);
            for(int i=0;i<arg_Elements.length;i++) {
                DistinguishedName dn = new DistinguishedName((String)arg_Elements[i]);
                roleDns.add(dn);
            }
        }
        
        if (roleDns != null) {
            
            try {
                RoleSearch roleSearch = new RoleSearch();
                Collection roles = new Vector(roleDns.size());
                Iterator iterator = roleDns.iterator();
                while(iterator.hasNext()) {
                    DistinguishedName distinguishedName = (DistinguishedName)iterator.next();
                    DirectoryObjectEntity roleEntity = roleSearch.lookup(distinguishedName);
                    // Matches on the role entity's name, not its DN; lowercasing both sides makes
                    // "Manager" match a stored "MANAGER".
                    String name = roleEntity.getDirectoryObject().getName();
                    roles.add(name.toLowerCase());
                }
                roleDns.clear();
                
                if (roles.contains(roleName.toLowerCase())) {
                    isRoleFound = true;
                }
                
            }
            catch (ObjectNotFoundException enf) {
                // Lookup failures are converted the same way as in getRoles, with message id and
                // cause.
                throw new CustomJSException(enf.getMessageId(), enf);
            }
            catch (ModelCommunicationException emc) {
                throw new CustomJSException(emc.getMessageId(), emc);
            }
        }

        // Uses ajc$if_3091 and the boolean exit method, since this method returns a primitive.
        if (PersonWrapperEntryExit.ajc$if_3091()) {
            PersonWrapperEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$3$8e3a0ceb(isRoleFound,
                    ajc$tjp_1);
        }
        return isRoleFound;
	}
	
	/**
	 * Wraps each directory object entity of the collection; null entries leave a null slot.
	 * 
	 * @param dirObjectEntry the directory object entities to wrap
	 * @return the wrappers, or an empty array if the collection is null
	 * @throws JSException
	 */
	private com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper[] getObjectWrapper(
			Collection dirObjectEntry)
			throws JSException {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, dirObjectEntry);
		PersonWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$1$cd102c33(point);
		com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper[] results = null;

		// A null collection skips the loop and falls through to an empty array.
		if (dirObjectEntry != null) {
			// The array is sized to the collection, so null elements keep their position.
			results = new com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper[dirObjectEntry.size()];
			Iterator i = dirObjectEntry.iterator();
			if (i != null) {
				int idx = 0;
				while (i.hasNext()) {
					DirectoryObjectEntity element = (DirectoryObjectEntity) i
							.next();
					if (element != null) {
						results[idx] = new DirectoryObjectWrapper(element);
					}
					// idx advances for null elements too; for example, [a, null, b] gives [wrapper
					// of a, null, wrapper of b].
					idx++;
				}
			}

		}

		if (results == null)
			results = new com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper[0];

		// Shares ajc$if_3090 and the Object exit method with getRoles, since both return arrays.
		if (PersonWrapperEntryExit.ajc$if_3090()) {
			PersonWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$2$c29bdfb4(results,
					ajc$tjp_2);
		}
		return results;

	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T compiles without a throws clause, so the original throwable
		// escapes unwrapped; the RuntimeException return type only lets callers write throw in
		// front of the call.
		throw (T) thrown;
	}
}
