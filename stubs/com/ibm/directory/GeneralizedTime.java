// Stand-in for the directory SDK's com.ibm.directory.GeneralizedTime: an LDAP GeneralizedTime
// value (yyyyMMddHHmmss[.f]Z, UTC), built from text, milliseconds, a Date or its fields.
package com.ibm.directory;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GeneralizedTime {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final Calendar calendar = Calendar.getInstance(UTC);

    public GeneralizedTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public GeneralizedTime(Date date) {
        this(date.getTime());
    }

    /** Year (two digits are taken as 19xx from 50, 20xx below), month 1-12, day, hour, minute, second; UTC. */
    public GeneralizedTime(int year, int month, int day, int hour, int minute, int second) {
        if (year < 50) {
            year += 2000;
        } else if (year < 100) {
            year += 1900;
        }
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
    }

    /**
     * Parses yyyyMMddHH[mm[ss]][.fraction][Z|+hhmm|-hhmm]; no zone means UTC.
     * @throws IllegalArgumentException when the text is no generalized time
     */
    public GeneralizedTime(String value) {
        try {
            String s = value.trim();
            int i = 10;
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4, 6));
            int day = Integer.parseInt(s.substring(6, 8));
            int hour = Integer.parseInt(s.substring(8, 10));
            int minute = 0, second = 0, millis = 0;
            if (s.length() >= i + 2 && Character.isDigit(s.charAt(i))) {
                minute = Integer.parseInt(s.substring(i, i + 2));
                i += 2;
                if (s.length() >= i + 2 && Character.isDigit(s.charAt(i))) {
                    second = Integer.parseInt(s.substring(i, i + 2));
                    i += 2;
                }
            }
            if (i < s.length() && (s.charAt(i) == '.' || s.charAt(i) == ',')) {
                int start = ++i;
                while (i < s.length() && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                String fraction = (s.substring(start, i) + "000").substring(0, 3);
                millis = Integer.parseInt(fraction);
            }
            int offsetMinutes = 0;
            if (i < s.length()) {
                char zone = s.charAt(i);
                if (zone == '+' || zone == '-') {
                    String off = s.substring(i + 1);
                    offsetMinutes = Integer.parseInt(off.substring(0, 2)) * 60
                            + (off.length() >= 4 ? Integer.parseInt(off.substring(2, 4)) : 0);
                    if (zone == '-') {
                        offsetMinutes = -offsetMinutes;
                    }
                } else if (zone != 'Z' && zone != 'z' || i != s.length() - 1) {
                    throw new IllegalArgumentException("Not a generalized time: " + value);
                }
            }
            if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 60) {
                throw new IllegalArgumentException("Not a generalized time: " + value);
            }
            calendar.clear();
            calendar.set(year, month - 1, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millis);
            calendar.add(Calendar.MINUTE, -offsetMinutes);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a generalized time: " + value);
        } catch (StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Not a generalized time: " + value);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("Not a generalized time: " + value);
        }
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public String getYYYY() {
        String y = "000" + calendar.get(Calendar.YEAR);
        return y.substring(y.length() - 4);
    }

    public String getYY() {
        return two(calendar.get(Calendar.YEAR) % 100);
    }

    public String getMM() {
        return two(calendar.get(Calendar.MONTH) + 1);
    }

    public String getDD() {
        return two(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String gethh() {
        return two(calendar.get(Calendar.HOUR_OF_DAY));
    }

    /** yyyyMMddHHmmssZ */
    public String toString() {
        return getYYYY() + getMM() + getDD() + gethh() + two(calendar.get(Calendar.MINUTE))
                + two(calendar.get(Calendar.SECOND)) + "Z";
    }
}
