package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.util.Collection;
import java.util.Iterator;

/** A request status that can be combined with further status values, for cases
 *  where packaging of requests leads to several status values for one request.
 *  While the current status is SUCCESS (1), an additional FAILURE (2) replaces it
 *  together with its reason message, arguments and reason, and an additional
 *  pending status sets PENDING (0) with its reason message. Any other current
 *  status is left unchanged.
 */
public class CombinedRequestStatus extends RequestStatus {

    public CombinedRequestStatus(int status)
    {
        super(status);
    }


    public CombinedRequestStatus(int status, String reasonMessage)
    {
        super(status,reasonMessage);
    }


    public CombinedRequestStatus(RequestStatus originalStatus)
    {
        super(originalStatus);
    }


    /** adds a status value, with the rules outlined above
     * @param additionalStatus status to be combined into this one
     */
    public void combine(RequestStatus additionalStatus)
    {
        // Only a SUCCESS current status can change; a current FAILURE or PENDING is kept, so the
        // first non-success result wins.
        if (getStatus()==SUCCESSFUL)
        {
            if (additionalStatus.getStatus()==UNSUCCESSFUL)
            {
                setStatus(UNSUCCESSFUL);
                setReasonMessage(additionalStatus.getReasonMessage());

                // The arguments are appended after any arguments already present, and each one
                // must be a String or the cast throws ClassCastException.
                Collection coll = additionalStatus.getReasonMessageArgs();
                Iterator it = coll.iterator();
                while (it.hasNext()) {
                  Object o= it.next();
                  addReasonMessageArg((String)o);
                }

                setReason(additionalStatus.getReason());
            } else if (additionalStatus.pending()) {
                // A pending status copies only its reason message; its arguments and reason are
                // not taken over.
                setStatus(PENDING);
                setReasonMessage(additionalStatus.getReasonMessage());
            }
            // else: SUCCESS remains unchanged
        }
    }
}
