package com.ibm.itim.mail.itim;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/** 
 * Object that consolidates all the logic about finding the email recipients
 * of a mail notification. The logic is encapsulated in the getRecipients method
 */
public class RecipientFinder {
	
	/**
	 * Null if the DN lookup failed, in which case getRecipients throws a NullPointerException.
	 */
	private PersonEntity person = null;
	
/**
 *
 * Creates a new RecipientFinder object for the person with the specified DN.
 *
 * @param personDN the distinguished name of the person
 */ 	

	public RecipientFinder(DistinguishedName personDN){
		
		try {
		    PersonSearch pSearch = new PersonSearch();          
		    person = pSearch.lookup(personDN);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, "Failed to retrieve person "+personDN , e);
			person = null;
		}

	}

	public RecipientFinder(PersonEntity aPerson) { person = aPerson; }
	
/**
 * Returns the email addresses of the recipients found by getRecipients.
 * 
 */
  public Collection getRecipientEmails () {
  	// A null email on a recipient is copied as is into the list.
  	Collection recipients = getRecipients();
  	Iterator e = recipients.iterator();
  	ArrayList emailList = new ArrayList();
  	
  	while(e.hasNext()) {
  		Recipient r = (Recipient) e.next();
  		emailList.add(r.getEmail());  	
  	}  	
  	
  	return emailList;
  }

  /**
   * Lookup user's email in the following order: user, rep, system admins.
   * 
   */
  public Collection getRecipients () {
	// A HashSet of Recipient objects; since Recipient does not override equals, duplicate
	// addresses are not merged.
	HashSet col = new HashSet();
    Collection userEmails = null;
    
    Person personInfo = (Person)person.getDirectoryObject();
    userEmails = personInfo.getMails();
    Locale locale = personInfo.getLocale();

 	// Any email on the person stops the search; the supervisor and admins are never added
 	// alongside.
 	if (userEmails != null && userEmails.size() != 0) {
 	    Iterator userEmailIterator = userEmails.iterator();
 	    while (userEmailIterator.hasNext()) {
 	    	// A missing preferred locale falls back to the JVM default locale.
 	    	col.add(new Recipient((String)userEmailIterator.next(),
 	    	            locale == null? Locale.getDefault() : locale));	    }
 		return col;
 	}

 	//if we get here, then user's email is not available. so now, try if the
 	//supervisor's email is available
 	Collection rep = getSupervisor();

	if(rep != null && rep.size() != 0) {
			// Null or empty means the supervisor gave nothing, so the search falls through to the
			// admins.
			return rep;
	}

    //if we get here, then we need the admin's email.
    return getSystemAdmin();

  }
  
/**
   * Lookup the supervisor's emails.
   * If the supervisor has no email address or cannot be found, null is
   * returned.
   * 
   */
  private Collection getSupervisor () {
  	// Stays null unless the supervisor has at least one email; callers must check for null.
  	HashSet col = null;

  	Collection emails = null;
  	try {
  		PersonEntity supervisor = person.getSupervisor();
  		if(supervisor!=null) {
  		    Person sInfo = (Person)supervisor.getDirectoryObject();
	
  		    Locale locale = sInfo.getLocale();

  			emails = sInfo.getMails();
  			if (emails != null && emails.size() != 0) {
  				col = new HashSet();
  			    Iterator userEmailIterator = emails.iterator();
  			    while (userEmailIterator.hasNext()) {
  			    	col.add(new Recipient((String)userEmailIterator.next(),
	  			    	    locale == null? Locale.getDefault() : locale));
	  		    }
  			}
  		}
  	} catch (Exception e) {
  		SystemLog.getInstance().logError(this,
  				"Failed to retrieve supervisor email information", e);
  	}

  	return col;
  }

  /**
   * Lookup the all the system admin emails.
   * 
   */
  private Collection getSystemAdmin () {

  	HashSet v = new HashSet();
  	SearchResults col = null;
  	try {          
  	    SystemRoleSearch srSearch = new SystemRoleSearch();
  	    SearchParameters srParams = new SearchParameters();
            // Admin roles are searched only within the tenant that contains this person.
            DistinguishedName personDN = person.getDistinguishedName();
            DistinguishedName tenantDN = DITLayoutManager.getInstance()
            .getLayout().getNamingAuthority().getTenantDN(personDN);
  		CompoundDN logicalCtx = new CompoundDN(tenantDN);
  	    // category 3: system administrator roles
  	    col = srSearch.searchByCategory(logicalCtx, 3, srParams);

  	    SearchResultsIterator e = col.iterator();
  	    //only the first admin role is used.
  	    if(e.hasNext()){
  	        SystemRoleEntity adminRole = (SystemRoleEntity)e.next();
  	    	// Each member's owner is dereferenced without a null check; a failure is caught below
  	    	// and keeps what was gathered so far.
  	    	Collection userCol = adminRole.getMembers();
  	    	Iterator ite = userCol.iterator();
  	    	while(ite.hasNext()){
  	    	    
  	    	    SystemUserEntity sysUser = (SystemUserEntity) ite.next();
  	    	    PersonEntity p = sysUser.getOwner();
  	    	    Person pInfo = (Person)p.getDirectoryObject();
  	    	    Collection email = pInfo.getMails();
  	    	    Locale locale = pInfo.getLocale();

  	    	    if(email != null && email.size() != 0) {
  	 	    	    Iterator userEmailIterator = email.iterator();
  	  		    while (userEmailIterator.hasNext()) {
  	  		    	v.add(new Recipient((String)userEmailIterator.next(),
	  	  		    	    locale == null? Locale.getDefault() : locale));
	  	  		    }
  	    	    }
  	    	}
  	    }
  	    
  	} catch (Exception e) {
  		SystemLog.getInstance().logError(this,
  		"Failed to retrieve system admin user email information", e);
  	} finally { 
 		// The search results must be closed even when iteration fails part way.
 		if (col != null)
  			col.close();
  	}
  	// May be empty if no admin role exists or no member has an email.
  	return v;
  }
}
