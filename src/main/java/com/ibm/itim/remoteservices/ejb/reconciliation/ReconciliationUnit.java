/*
 * Holds one reconciliation configuration: the query collection, a recurring schedule, a
 * service-lock flag, an ID, and the last and maximum run durations in milliseconds. It can also
 * render the schedule as XML or as text. All month, day, hour and minute accessors read and write
 * the single RecurringTimeSchedule created in the constructor, so toXML and toString always
 * reflect the latest setter calls. Month, day of month and hour use one convention in both
 * renderers: -1 means every period, 0 means unset and is skipped, and any other value is written
 * as is.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.scheduling.RecurringTimeSchedule;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Object which encapulates a reconciliation configuration.
 * Includes the reconciliation queries for the current reconciliation,
 * the reconciliation schedule, the duration of the last 
 * reconciliation and the setting for locking the service during the
 * reconciliation.
 */
public class ReconciliationUnit implements Serializable
{
    /**
     * Backs every schedule getter and setter and is assigned only in the constructor, so it is
     * never replaced after construction.
     */
    private RecurringTimeSchedule rts;	
    private boolean lockService;
    /**
     * Never null: it is set in the constructor and only replaced by a fresh copy in
     * setReconQueries, which hasQueries relies on.
     */
    private Vector reconQueries;
    private long id = 0;
    private long lastReconDuration = 0; // in MS
    //default max duration = 10 hours
    private long maxDuration = 36000000; // IN MS
  
    public ReconciliationUnit() 
    {
        // Both fields are filled here so the getters and hasQueries work on a fresh unit without
        // null checks.
        reconQueries     = new Vector();
        rts              = new RecurringTimeSchedule(0,0,0,0,0);
    }

    public Collection getReconQueries() 
    {
        // Returns the live Vector rather than a copy, so changes made through the returned
        // collection change this unit's queries.
        return this.reconQueries;
    }
    
    public void setReconQueries(Collection cReconQueries) 
    {
        // Copies the given collection, so later changes by the caller do not reach this unit; a
        // null argument makes the Vector constructor throw NullPointerException.
        this.reconQueries = new Vector(cReconQueries);
    }

    public boolean isLockService()
    {
        return lockService;
    }

    public void setLockService(boolean lock)
    {
        lockService = lock;
    }

    public long getLastReconDuration()
    {
        return lastReconDuration;
    }       

    public void setLastReconDuration(long lastDuration)
    {
        lastReconDuration = lastDuration;
    }

    public int getMinute()
    {
        // Schedule accessors delegate straight to rts with no range checks here, so markers such
        // as -1 pass through unchanged.
        return rts.getMinute();
    }

    public void setMinute(int minute)
    {
        rts.setMinute(minute);
    }
    
    public int getHour()
    {
        return rts.getHour();
    }
    
    public void setHour(int hour)
    {
        rts.setHour(hour);
    }

    public int getMonth()
    {
        return rts.getMonth();
    }

    public void setMonth(int month)
    {
        rts.setMonth(month);
    }
    
    public int getDayOfWeek()
    {
        return rts.getDayOfWeek();
    }

    public void setDayOfWeek(int dayOfWeek)
    {
         rts.setDayOfWeek(dayOfWeek);
    }

    public int getDayOfMonth()
    {
        return rts.getDayOfMonth();
    }

    public void setDayOfMonth(int dayOfMonth)
    {
        rts.setDayOfMonth(dayOfMonth);
    }

    public void setID(long id)
    {
        this.id = id;
    }
    
    public long getID()
    {
        return id;
    }

    public long getMaxDuration()
    {
        return maxDuration;
    }
    
    /**
     * Accepts any value, including zero or negative, without checks.
     */
    public void setMaxDuration(long duration)
    {
        maxDuration = duration;
    }        
    
    /**
     * Builds an Object element with one Attribute per set schedule field, in the order month, day,
     * hour, minute. Example: month 0, day of month -1, hour 14 and minute 30 give
     * reconciliation.daily with no value in its Scalar, then reconciliation.hour 14, then
     * reconciliation.minute 30.
     */
    public String toXML()
    {
        StringBuffer s = new StringBuffer();
        s.append("<Object name=\"\">");
        switch (getMonth())
        {
            case -1:
            {
                s.append("<Attribute name=\"reconciliation.monthly\">");
                s.append("<Scalar>");
                s.append("");
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;
            }
            case 0:
            {
                break;
            }
            default:
            {
                s.append("<Attribute name=\"reconciliation.month\">");
                s.append("<Scalar>");
                s.append(getMonth()); 
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;
            }
        }
        
        switch (getDayOfMonth())
        {
            case -1:
            {
                s.append("<Attribute name=\"reconciliation.daily\">");
                s.append("<Scalar>");
                s.append("");                
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;
            }
            case 0:
            {
                // Day of week is consulted only when day of month is 0, so a day-of-month value
                // always wins over it; a zero or negative day of week emits nothing.
                if (getDayOfWeek() > 0) 
                {
                    s.append("<Attribute name=\"reconciliation.dayofweek\">");
                    s.append("<Scalar>");
                    s.append(getDayOfWeek());
                    s.append("</Scalar>");
                    s.append("</Attribute>");                    
                }
                break;
            }
            default:
            {
                s.append("<Attribute name=\"reconciliation.dayofmonth\">");
                s.append("<Scalar>");
                s.append(getDayOfMonth());
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;       
            }            
        }

        switch (getHour())
        {
            case -1:
            {
                s.append("<Attribute name=\"reconciliation.hourly\">");
                s.append("<Scalar>");
                s.append("");
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;
            }
            case 0:
            {
                break;
            }
            default:
            {
                s.append("<Attribute name=\"reconciliation.hour\">");
                s.append("<Scalar>");
                s.append(getHour()); 
                s.append("</Scalar>");
                s.append("</Attribute>");
                break;
            }
        }
        // Minute has no every-minute case: 0 and negative values both emit nothing.
        if (getMinute() > 0)
        {
            s.append("<Attribute name=\"reconciliation.minute\">");
            s.append("<Scalar>");
            s.append(getMinute()); 
            s.append("</Scalar>");
            s.append("</Attribute>");            
        }
        s.append("</Object>");
        
        return s.toString();    
    }
    
    /**
     * Makes the same case choices as toXML in readable form. For example, month 0, day of month 0,
     * day of week 3, hour -1 and minute 0 give "Day of Week-3 Hourly ", keeping the trailing
     * space.
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        switch (getMonth())
        {
            case -1:
            {
                s.append("Monthly ");
                break;
            }
            case 0:
            {
                break;
            }
            default:
            {
                s.append("Month-" + getMonth() + " ");
                break;
            }
        }
        
        switch (getDayOfMonth())
        {
            case -1:
            {
                s.append("Daily ");
                break;
            }
            case 0:
            {
                if (getDayOfWeek() > 0) s.append("Day of Week-" + getDayOfWeek() + " ");
                break;
            }
            default:
            {
                s.append("Day of Month-" + getDayOfMonth() + " ");
                break;       
            }            
        }
        
        switch (getHour())
        {
            case -1:
            {
                s.append("Hourly ");
                break;
            }
            case 0:
            {
                break;
            }
            default:
            {
                s.append("Hour-" + getHour() + " ");
                break;
            }
        }
        if (getMinute() > 0) s.append("Minute-" + getMinute());
            
        return s.toString();
        
    }

    public boolean  hasQueries()
    {
        // True when at least one query is held; reconQueries is never null at this point.
        return !reconQueries.isEmpty();
    }
     
}
