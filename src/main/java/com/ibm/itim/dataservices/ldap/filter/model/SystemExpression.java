package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This expression represents a resolvable datetime expression.  Datetime expressions will resolve into
 * a datetime string.
 */

public class SystemExpression extends CustomExpression {
    
    /**
     * Operation codes for the day shift in resolve.
     */
    public static final int PLUS   = 0;
    public static final int MINUS  = 1;
    
    
    /**
     * Constructs a SystemExpression from the specified name and value.
     * @param name the name of the attribute used for this expression
     * @param value the value of this expression
     */
    public SystemExpression(String name, Object value) {
        super(name, value);
    }
    
    /**
     * Constructs a SystemExpression that shifts the current date by a number of days.
     * @param name the name of the attribute used for this expression
     * @param operation PLUS or MINUS
     * @param val the number of days to shift by
     */
    public SystemExpression(String name, Integer operation, Integer val) {
        // The value starts as null; the resolved timestamp is supplied to the nested expression at
        // evaluation time.
        this(name, null);
        this.operation = operation;
        this.val = val;
    }
    
    /**
     * Sets the resolved date as the value of the last nested expression and evaluates that expression.
     * @param context the context for the evaluation of the expression
     * @throws FilterEvaluationException if the nested expression cannot be evaluated
     * @return the result of evaluating the nested expression.
     */
    public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
        // The time is read afresh on every call, so two evaluations may compare against different
        // timestamps.
        AttributeDateValue dateValue = new AttributeDateValue(new Date(this.resolve()));
        String timestamp = dateValue.toString();
        // Requires at least one nested expression; its value is overwritten each time, so the
        // child keeps the last timestamp.
        FilterExpression expr = expressions.get(expressions.size() - 1);
        expr.value = timestamp;
        return (expr.evaluate(context));
    }
    
    /**
     * Resolves value of this expression 
     * @returns the current time shifted by the given number of days, in milliseconds
     */    
    private long resolve() {
        long currentTime = System.currentTimeMillis();
        
        Date date = new Date(currentTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        
        // Adding to DAY_OF_YEAR rolls into the next or previous year, e.g. December 31 plus 1
        // gives January 1. An operation other than PLUS or MINUS leaves the current time
        // unshifted.
        int calendarField = Calendar.DAY_OF_YEAR;
        int delta = val.intValue();
        switch ( operation.intValue() ) {
        case PLUS:
            gc.add(calendarField, delta );
            break;
        case MINUS:
            gc.add(calendarField, -delta );
            break;
        }
        return gc.getTime().getTime();
    }
    
    /**
     * Prints this expression as a string representation.
     * @return a string representation of this expression.
     */
    public String toString() {
        // Printing also overwrites the nested expression's value with a freshly resolved
        // timestamp.
        AttributeDateValue dateValue = new AttributeDateValue(new Date(this.resolve()));
        String timestamp = dateValue.toString();
        FilterExpression expr = expressions.get(expressions.size() - 1);
        expr.value = timestamp;
        return expr.toString();
    }
    
}
