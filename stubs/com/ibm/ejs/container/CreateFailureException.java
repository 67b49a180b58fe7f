// Stand-in for the application server's com.ibm.ejs.container.CreateFailureException (not served
// by any registry): thrown by a generated home when a create fails with an undeclared throwable.
package com.ibm.ejs.container;

import javax.ejb.CreateException;

public class CreateFailureException extends CreateException {
    public CreateFailureException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }
}
