/*
 * Checked exception that stores its message or root cause in its own fields, calling only
 * Exception's no-argument constructor.
 */
package com.ibm.itim.remoteservices.installation;

public class ServiceProfileLoaderException extends Exception {

   String msg;
   Exception rootCause;

   public ServiceProfileLoaderException(String msg) {
      super();
      this.msg = msg;
   }

   public ServiceProfileLoaderException(String msg, Exception root) {
      super();
      this.rootCause = root;
   }

}
