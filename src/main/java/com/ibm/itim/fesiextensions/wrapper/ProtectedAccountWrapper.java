package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.util.EncryptionException;
import com.ibm.itim.util.EncryptionManager;

import java.io.UnsupportedEncodingException;

/**
 * The ProtectedAccountWrapper wraps Account objects and adds methods
 * to gain access to password encryption/decryption APIs.
 * Null or empty strings are allowed for cleartext representation of 
 * encrypted attribute.
 * <p>For example, within an
 * account script you can wrap the context
 * account with this object, where you want to decrypt encrypted attributes.
 * You must be very careful and take necessary precautions to protect
 * the cleartext values held in memory while interpreting the script.
 */
public class ProtectedAccountWrapper extends AccountWrapper 
{	
	/**
	 * Constructor
	 */
	public ProtectedAccountWrapper()
	{
		super();
	}
		
	/**
	 * Constructor
	 */
	public ProtectedAccountWrapper(DirectoryObject aDirectoryObject)
	{
		super(aDirectoryObject);
	}

	/**
	 * Constructor
	 */
	public ProtectedAccountWrapper(DirectoryObjectEntity aDirectoryObjectEntity)
	{
		super(aDirectoryObjectEntity);
	}
		
	/**
	 * Get the account password and decrypt to clear string format
	 * 
	 * @return The decrypted cleartext of password 
	 * @throws UnsupportedEncodingException
	 * @throws EncryptionException
	 */
    public String getAndDecryptPassword() throws UnsupportedEncodingException, EncryptionException
    {
    	// obtain attribute from simple delegation method of parent object
		Account dirObj = (Account)getDirectoryObject(); 
		// Stays null when the stored password is null, so null means unset and "" means an empty
		// stored value.
		String result = null;
		// A null delegate means the wrapper was built without an account, and that is treated as
		// misuse rather than as no password.
		if(dirObj != null) { 
		    byte[] cipherText = dirObj.getPassword();
		    if(cipherText != null) {
		    	// An empty array is not passed to decrypt and maps to "" directly.
		    	if(cipherText.length > 0) {
		    		// The charset must match the UTF-8 bytes written by setAndEncryptPassword, or
		    		// non-ASCII passwords will not round-trip.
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
	 * Encrypt clear string format of attribute and store in the account.
	 * Setting the attribute preserves the setting in the internal delegate object 
	 * (the account instance), however the persistent data is not directly updated
	 * by this method.
	 * 
	 * @param password Use null to clear attribute content
	 * @throws UnsupportedEncodingException
	 * @throws EncryptionException
     */
    public void setAndEncryptPassword(String password) throws UnsupportedEncodingException, EncryptionException
    {
		Account dirObj = (Account)getDirectoryObject();
		if(dirObj != null) { 
		    // An empty string is still encrypted, so it is stored as ciphertext, not as an empty
		    // array.
		    if (password != null) {
			    byte[] cipherText = EncryptionManager.getInstance().encrypt(
			    	password.getBytes("UTF-8")
			    );
		        // Only the in-memory account changes; persisting it is left to the caller.
		        dirObj.setPassword(cipherText);
		    } else {
		    	// Null clears the attribute instead of encrypting anything.
		    	dirObj.setPassword(null); // "un-set" password (reset)
		    }
		} else {
			// Throws for the same missing-delegate case as the getter, even when password is null.
			throw new IllegalStateException("com.ibm.itm.script.ILLEGAL_STATE_EXCEPTION_DIROBJECT_NULL");
		}
    }
}
