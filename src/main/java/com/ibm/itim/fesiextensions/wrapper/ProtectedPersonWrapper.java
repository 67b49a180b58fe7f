package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.util.EncryptionException;
import com.ibm.itim.util.EncryptionManager;

import java.io.UnsupportedEncodingException;

/**
 * The ProtectedPersonWrapper is a simple wrapper class adding encryption/decryption methods 
 * for the synchronization password to a Person instance.
 */
public class ProtectedPersonWrapper extends PersonWrapper 
{	
	/**
	 * Constructor
	 */
	public ProtectedPersonWrapper()
	{
		super();
	}
		
	/**
	 * Constructor
	 */
	public ProtectedPersonWrapper(Person aDirectoryObject)
	{
		super(aDirectoryObject);
	}

	/**
	 * Constructor
	 */
	public ProtectedPersonWrapper(PersonEntity aDirectoryObjectEntity)
	{
		super(aDirectoryObjectEntity);
	}
		
	/**
	 * Get the person's synchronization password and decrypt to clear string format
	 * 
	 * @return The decrypted cleartext of the synchPassword 
	 * @throws UnsupportedEncodingException
	 * @throws EncryptionException
	 */
    public String getAndDecryptSynchPassword() throws UnsupportedEncodingException, EncryptionException
    {
    	// obtain attribute from simple delegation method of parent object
		Person dirObj = (Person)getDirectoryObject();     
		// Null is returned only when no synch password is stored; an empty array yields "".
		String result = null;
		// A missing Person delegate is an error, not an empty result.
		if(dirObj != null) { 
		    byte[] cipherText = dirObj.getSynchPassword();
		    if(cipherText != null) {
		    	// Empty arrays skip decryption and become "".
		    	if(cipherText.length > 0) {
		    		// Decode as UTF-8 to match the bytes produced by setAndEncryptSynchPassword.
		    		result = new String(
		    			EncryptionManager.getInstance().decrypt(cipherText), 
		    			"UTF-8" /* explicit UTF-8 encoding */ 
		    		);
		    	} else {
		    		result = ""; // zero length collection can be converted to "" 
		    	}
		    	// else case: password is null: return null
		    }
		} else {
        	// illegal state if script writer applies wrapper, then obtains attributes to be encrypted/decrypted
			throw new IllegalStateException("com.ibm.itm.script.ILLEGAL_STATE_EXCEPTION_DIROBJECT_NULL");
		}
		return result;
    }
    
    /**
	 * Encrypt clear string format of synchronization password and store in the 
	 * person.  
	 * Setting the attribute preserves the setting in the internal delegate object 
	 * (the person instance), however the persistent data is not directly updated
	 * by this method.
	 * 
	 * @param password Use null to clear attribute content
	 * @throws UnsupportedEncodingException
	 * @throws EncryptionException
     */
    public void setAndEncryptSynchPassword(String password) throws UnsupportedEncodingException, EncryptionException
    {
		Person dirObj = (Person)getDirectoryObject();
		if(dirObj != null) { 
		    // An empty string is encrypted like any other value; only null clears the attribute.
		    if (password != null) {
			    byte[] cipherText = EncryptionManager.getInstance().encrypt(
			    	password.getBytes("UTF-8"));
		        // Updates only the wrapped Person in memory; it is not written to storage here.
		        dirObj.setSynchPassword(cipherText);
		    } else {
		    	dirObj.setSynchPassword(null);
		    }
		} else {
			// Raised even when clearing with null, because there is no Person to update.
			throw new IllegalStateException("com.ibm.itm.script.ILLEGAL_STATE_EXCEPTION_DIROBJECT_NULL");
		}
    }
}
