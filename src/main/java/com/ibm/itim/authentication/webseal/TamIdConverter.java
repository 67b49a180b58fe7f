package com.ibm.itim.authentication.webseal;

import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

/**
 * TamIdConverter
 * 
 * This class provides functionality for converting the common name 
 * passed in from TAM to the corresponding identifier for the ITIM repository.
 */
public class TamIdConverter
{
	/**
	 * Maps a TAM user ID to the user ID of the same owner's "ITIM Service" account; returns "" if
	 * there is no such account.
	 */
	public String convert(String uid, String tenantDN) throws ConfigurationException
	{
		try
		{

			// Stays empty unless exactly one TAM account matches and its owner has an ITIM Service
			// account.
			String itimUid = "";
			//Initialize a tDN
			DistinguishedName tDN = new DistinguishedName(tenantDN);
	
			//Initialize an account search
			AccountSearch acctSearch = new AccountSearch();

			//Create a CompoundDN parameter
			CompoundDN cDN = new CompoundDN(tDN);
			// Writes to standard output on every call.
			System.out.println("cDN = " + cDN.toString());
		
			//Initialize SearchParameter 
			SearchParameters sParams = new SearchParameters();
			//Set the scope of the search
			sParams.setScope(SearchParameters.SUBTREE_SCOPE);
			
			//Retrieve the account that corresponds to the UID passed in
			SearchResults tamAccounts = acctSearch.searchByFilter(cDN, "TAM4Account", "(eruid=" + escapeFilterValue(uid) + ")",sParams);

	        // PartialResultsException is only logged, so partial results give whatever itimUid was
	        // found before it, possibly "".
	        try
            {
                    //The account retrieved should be unique for the filter
                    if (tamAccounts.size()==1)
                    {
					    //Iterate through the retrieved accounts
    	                SearchResultsIterator sri = tamAccounts.iterator();
                        //Retrieve the AccountEntity for the TAM account found
                        AccountEntity tamAccount = (AccountEntity) sri.next();
                        
                        //Retrieve the PersonEntity that is the owner of this TAM4Account
                        PersonEntity personEntity = tamAccount.getOwner();
                        //Retrieve all the accounts for this person
                        Collection allAccounts = personEntity.getAccounts();
                        // Stops at the first ITIM Service account with a non-empty user ID; the
                        // order among several such accounts depends on the collection.
                        Iterator iter = allAccounts.iterator();
                        //Loop through all of the accounts associated with this person until
                        //we find the ITIM Service
                        while(iter.hasNext() && (itimUid == null || itimUid.equals(""))) {
                            //Retrieve the current account from the list using the iterator
                            AccountEntity accountEntity = (AccountEntity) iter.next();
                            //Get the service that this account belongs to.
                            ServiceEntity serviceEntity = accountEntity.getService();
                            //Convert the ServiceEntity to a Service
                            Service service = (Service) serviceEntity.getDirectoryObject();
                            //Determine if this is a service for the ITIM service
                            if (service.getName().equals("ITIM Service"))    {//Cast this account to an Account 
                                // A null user ID keeps the loop going and, if it is the last
                                // match, is returned as null.
                                Account acct= (Account) accountEntity.getDirectoryObject();
                                //Set the uid to UserId corresponding to the ITIM service
                                itimUid = acct.getUserId();
                                
                            }
                        }
                    }
            }
            catch (PartialResultsException ex)
            {
                // Logged but not rethrown, so the caller sees an empty or partial result rather
                // than an error.
                SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            }
            finally
            {
              // always close the SearchResult
              if ( tamAccounts != null)
              {
                // Runs on every path, including exceptions thrown before the return.
                tamAccounts.close();
              }
            }
			// Zero or several matching TAM accounts also end here with "".
			return itimUid;
		}
		catch (ObjectNotFoundException ex)
		{
			// A missing tenant or entry is reported as a logon configuration error.
			SystemLog.getInstance().logError(this, ex.getMessage(), ex);
			throw new ConfigurationException(LOGON_CONFIGURATION);
		}
		catch (ModelCommunicationException ex)
		{
			SystemLog.getInstance().logError(this, ex.getMessage(), ex);
			// Communication and integrity failures both report the directory as unavailable.
			throw new ConfigurationException(DIRECTORY_UNAVAILABLE);
		}
		catch (ModelIntegrityException ex)
		{
			SystemLog.getInstance().logError(this, ex.getMessage(), ex);
			throw new ConfigurationException(DIRECTORY_UNAVAILABLE);
		}
	
	}

	//Escape the characters that have a special meaning in an LDAP filter value
	private static String escapeFilterValue(String value)
	{
		// Null passes through unchanged, so the filter would read "(eruid=null)".
		if (value == null)
		{
			return null;
		}
		// Each special character becomes a backslash and its two-digit hex code, for example "a*b"
		// becomes "a\2ab", so input cannot change the filter's structure.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				// The backslash must be escaped itself so that input cannot form its own escape
				// sequences.
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

 		//Message keys
 		private static final String DIRECTORY_UNAVAILABLE = "com.ibm.itim.authentication.DIRECTORY_UNAVAILABLE";
		/**
		 * Message keys resolved by the message resources.
		 */
		private static final String LOGON_CONFIGURATION = "com.ibm.itim.authentication.LOGON_CONFIGURATION";

}
