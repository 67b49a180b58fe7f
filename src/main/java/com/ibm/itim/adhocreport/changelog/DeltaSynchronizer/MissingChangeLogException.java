/*
 * Exception carrying a change-log number, passed as the single parameter "changelogNumber=N" under
 * the MissingChangeLog message key.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.exception.ITIMException;

class MissingChangeLogException extends ITIMException
{

    public MissingChangeLogException(int changeLogNumber)
    {
        super("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.MissingChangeLog", ((new Object[] {
            (new StringBuffer()).append("changelogNumber=").append(changeLogNumber).toString()
        })), null);
    }
}
