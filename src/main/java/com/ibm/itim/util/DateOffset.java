/*
 * Shifts Date values between time zones. The Double overload parses an hour offset and moves the
 * date by the gap between that offset and the JVM default zone's offset at the current moment. The
 * two int overloads return a new Date holding the same instant as the input.
 */
package com.ibm.itim.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateOffset {

    public DateOffset() {
    }

    public static Date correctOffset(Date date, Double timeZoneOffset) {

        String offSet = timeZoneOffset.toString();
        int gmtDeviationHour = 0;
        int gmtDeviationMin = 0;
        int gmtMin = 0;
        
        // Splitting the Double's text on the dot gives whole hours and a fraction; any nonzero
        // fraction counts as 30 minutes, so 5.5 and 5.75 both become 5 hours 30 minutes.
        StringTokenizer st = new StringTokenizer(offSet,".");
        if(st.countTokens() > 1){ 
           gmtDeviationHour = Integer.valueOf(st.nextToken());
           gmtMin = Integer.valueOf(st.nextToken());
           
           if(gmtMin > 0){
              gmtDeviationMin = 30;
           }
        }
        else{
           gmtDeviationHour = Integer.valueOf(st.nextToken());
        }
        
        int clientDeviationMS = 0;
        // Minutes take the hour's sign: -3.5 gives ((-180)-30)*60000 = -12,600,000 ms.
        if(gmtDeviationHour < 0){
           clientDeviationMS = (((gmtDeviationHour * 60) - gmtDeviationMin) * 60 * 1000);
        }
        else{          
           clientDeviationMS = (((gmtDeviationHour * 60) + gmtDeviationMin) * 60 * 1000);
        }
        
        // With a client offset of 5.5 and the server at GMT, timeDifference is 19,800,000 and the
        // result is 5.5 hours earlier.
        long timeDifference = clientDeviationMS - TimeZone.getDefault().getOffset(System.currentTimeMillis());
        long actualTime = date.getTime() - timeDifference;
        Date actualDate = new Date(actualTime);
        
       
        return actualDate;
        
    }
    
    
    public static Date correctOffset(Date date, int offsetMillis) {
        int hours = offsetMillis / 1000;
        hours /= 60;
        hours /= 60;
        Long hourLong = new Long(new Integer(offsetMillis).longValue());

        
        long actualTime = date.getTime();
        Date actualDate = new Date(actualTime);
        
        SimpleDateFormat fmt = new SimpleDateFormat(); 
               
        return actualDate;
        
    }

    
    public static Date removeOffset(Date date, int offsetMillis) {
        int hours = offsetMillis / 1000;
        hours /= 60;
        hours /= 60;
        Long hourLong = new Long(new Integer(offsetMillis).longValue());

        
        long actualTime = date.getTime();
        Date actualDate = new Date(actualTime);
        
     
        SimpleDateFormat fmt = new SimpleDateFormat();
               
        return actualDate;
        
    }

}
