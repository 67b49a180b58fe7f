package com.ibm.itim.common.formModel.constraints;

import java.util.Date;

/**
 * Ensures the date input is valid
 * <P>
 * Parameters-
 * begin date : begin date in string representation
 * end date : end date in sring representation
 */

public class DateRange extends ConstraintImpl {


    /**
     * Kept as fields between calls, so one instance shared across threads can see another call's
     * dates.
     */
    private String fromDate = null;
    private String toDate = null;

    /* Constructor */
    public DateRange() {
        paramType = "string";
    }

    /**
     * Validates the pair of dates given as millisecond values
     *
     * @param  inputs the two dates, each as a string of milliseconds
     * @param  param the value reported with the message on failure
     * @return true if the first date is not after the second one
     */

    public boolean isValid(String[] inputs, String param) {
        try {
            fromDate = inputs[0];
            toDate = inputs[1];
         	if (fromDate == null || fromDate.trim().length() == 0 ||
         	    toDate == null || toDate.trim().length() == 0)
         	    return false; 
              	    

            Date from = new Date();
            Date to = new Date();
            // Each value must be a decimal string of epoch milliseconds; a non-numeric string
            // throws and ends in the catch below, which returns false without a message code.
            long fromTime = new Long(fromDate).longValue();
            long toTime = new Long(toDate).longValue();

            from.setTime (fromTime);
            to.setTime (toTime);

            // The first date must not be later than the second; equal times pass. For example
            // "1000" against "1000" passes, while "2000" against "1000" fails.
            if (from.compareTo(to) <= 0)
                return true;
            else { 
                setMessageCode(ConstraintFactory.INVALID_DATE_RANGE);
                Object vals[] = {param};
                setValues(vals);
                return false;
            }
        } catch (Exception e) {
            // This also covers fewer than two inputs and null inputs, and no message code is set
            // on this path.
            return false;
        }

    }



    /**
     * Only one generic message is used for this constraint.
     *
     * @return the message code used for the violated constraint.
     */
    public String getMessageCode() {

        return ConstraintFactory.INVALID_DATE_RANGE;
    }


    /**
     * Returns the type code of the constraint.
     *
     * @return  the type code of the constraint.
     */
    public int getTypeCode() {
        return 117;
    }

    public String getTypeName() {
        return "DATE_RANGE" ;
    }
}
