package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;

/**
 * Exception indicates password does not satisfy target's password rules.
 *
 */
public class InvalidPasswordException extends ApplicationException {
    
   /**
    * @param errCode error code
    */    
   public InvalidPasswordException(String errCode) {
      // The string is passed to ApplicationException as an error code, not as literal message
      // text.
      super(errCode);
   }
   
   /**
    * @param errCode error code
    * @param params tokens for the error message
    */
   public InvalidPasswordException(String errCode, Object []params) {
      super(errCode, params);
   }
   
   /**
    * @param errCode error code
    * @param cause underlying cause
    */
   public InvalidPasswordException(String errCode, Throwable cause) {
      super(errCode, cause);
   }
}
