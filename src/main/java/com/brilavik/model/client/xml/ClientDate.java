package com.brilavik.model.client.xml;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wraps the java.util.Date functionality for quicker and more convenient access
 * than provided.
 * 
 * 
 */
public class ClientDate {

    /**
     * One hour in millis (3,600,000). It is a long, so hourOffset * HOURMILLIS is computed in long
     * arithmetic.
     */
    private long HOURMILLIS = 3600 * 1000;
    
    private String inputDate;
    private long millis;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minutes;

    public ClientDate(){
    	
    }

    /**
     * Constructs a ClientDate Object from a point in time given in millis.
     * 
     *  
     * @param millis date in millis
     */
    public ClientDate(long millis){
        // Fields are zero-padded to two digits in the default time zone, and the month gets +1
        // because Calendar months start at 0. For example, March gives "03" and minute 7 gives
        // "07".
        setMillis(millis);
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getDefault());
		c.setTime(new Date(millis));
		year = c.get(Calendar.YEAR)+"";
		
		String tmp = c.get(Calendar.MONTH) + 1 + "";
		if (tmp.length() == 1)
		    tmp = "0" + tmp;
		month = tmp;
		tmp = c.get(Calendar.DAY_OF_MONTH) + "";
		if (tmp.length() == 1)
		    tmp = "0" + tmp;
		day = tmp;
		tmp = c.get(Calendar.HOUR_OF_DAY) + "";
		if (tmp.length() == 1)
		    tmp = "0" + tmp;
		hour = tmp;
		tmp = c.get(Calendar.MINUTE) + "";
		if (tmp.length() == 1)
		    tmp = "0" + tmp;
		minutes = tmp;
		// inputDate takes the layout "yyyy-MM-dd HH:mm" without seconds. The padding was already
		// done above, so the ternaries below never add another zero.
		inputDate =  year+"-";
		inputDate += month.length() == 1 ? ("0"+month) : month;
		inputDate += "-";
		inputDate += day.length() == 1 ? "0"+day : day;
		inputDate += " ";
		inputDate += hour.length() == 1 ? "0"+hour : hour;
		inputDate += ":";
		inputDate += minutes.length() == 1 ? "0"+minutes : minutes;
    }
    
    /**
     * millis is stored as given and never derived from input, so the text and the instant can
     * disagree. Every comparison uses only millis.
     */
    public ClientDate(String input, long millis){
        this.inputDate = new String(input);
        this.millis = millis;
        try {
            parseDate();
        } catch (Exception e) {
    		// The fallback values are not padded, so a month reads "3" rather than "03". isSameDay
    		// against a padded instance then returns false even on the same day.
    		Calendar c = Calendar.getInstance();
    		c.setTimeZone(TimeZone.getDefault());
    		c.setTime(new Date(millis));
    		year = c.get(Calendar.YEAR)+"";
    		month = c.get(Calendar.MONTH)+1 + "";
    		day = c.get(Calendar.DAY_OF_MONTH)+"";
    		hour = c.get(Calendar.HOUR_OF_DAY)+"";
    		minutes = c.get(Calendar.MINUTE)+"";

        }
    }
    
    /* getter */
    /**
     * get input date
     * 
     * @return input date
     */
    public String getInputDate() { return inputDate; }

    /**
     * get year
     * 
     * @return year
     */
    public String getYear() { return year; }
    
    /**
     * get month
     * 
     * @return month
     */
    public String getMonth() { return month; }
    
    /**
     * get day
     * 
     * @return day
     */
    public String getDay() { return day; }

    /**
     * get hour of day
     * 
     * @return hour of day
     */
    public String getHour() { return hour; }

    /**
     * get minutes
     * 
     * @return minutes
     */
    public String getMinutes() { return minutes; }

    /**
     * get millis
     * 
     * @return millis
     */
    public long getMillis() { return millis; }
    
    /**
     * nice Formatted date with day month only
     * 
     * @return nice Formatted date with day month only
     */
    public String getDateDayMonth() { return getDay() + "." + getMonth() + "."; }
    
    /**
     * nice Formatted date with day month day and hour and minutes
     * 
     * @return nice Formatted date with day month day and hour and minutes
     */
    public String getDateDayMonthHourMinutes()
    {
    	return getDateDayMonth() + " " + getHour() + ":" + getMinutes(); 
    }
    
    /* setter */
    /**
     * set input date
     * 
     * @param inputDate string input date
     */
    public void setInputDate(String inputDate) { this.inputDate = new String(inputDate); }

    /**
     * set year
     * 
     * @param year string year
     */
    public void setYear(String year) { this.year = new String(year); }

    /**
     * set month
     * 
     * @param month string month
     */
    public void setMonth(String month) { this.month = new String(month); }

    /**
     * set day
     * 
     * @param day string day
     */
    public void setDay(String day) {
    	this.day = new String(day); 
    }

    /**
	 * set hour
	 * 
	 * @param hour string hour
	 */
    public void setHour(String hour) { this.hour = new String(hour); }

    /**
     * set minutes
     * 
     * @param minutes string minutes
     */
    public void setMinutes(String minutes) { this.minutes = new String(minutes); }

    /**
     * set millis
     * 
     * @param millis millis
     */
    public void setMillis(long millis) { this.millis = millis; }

    /**
	 * Compares this date to the other on values
	 * 
	 * @param other the other date
	 * @return 0 if they are equal, -1 if this date is before the other one, otherwise 1
	 */
    public int compare(ClientDate other){
        // Orders by millis alone. Two instances with equal text but different millis are not
        // equal.
        if(getMillis() == other.getMillis())
            return 0;
        if(getMillis() < other.getMillis())
            return -1;
        return 1;
    }

    /**
	 * Checks if date is equal to other.
	 * 
	 * @param other Other date
	 * @return true if equal otherwise false
	 */
    public boolean isEquals(ClientDate other){
        return compare(other) == 0;
    }

    /**
	 * Checks if date is before other.
	 * 
	 * @param other Other date
	 * @return true if before otherwise false
	 */
    public boolean before(ClientDate other){
        return compare(other) == -1;
    }

    /**
     * Checks whether this date is before the given date with the given offset in hours.
     * 
	 * @param other the other date
	 * @param hourOffset the offset in hours
	 * @return true if this date is more than hourOffset hours before the other date
	 */
    public boolean before(ClientDate other, int hourOffset){
            // True only if this date is strictly more than hourOffset hours earlier. With offset 2
            // and other at 10:00, 07:59 is true but 08:00 is false. With a negative offset,
            // before(other) still requires this date to be earlier.
            long oMillis = other.getMillis() - (hourOffset * HOURMILLIS);
            return before(other) && getMillis() < oMillis;
    }

    /**
	 * Checks if date is after other.
	 * 
	 * @param other Other date
	 * @return true if after otherwise false
	 */
    public boolean after(ClientDate other){
        return compare(other) == 1;
    }

    /**
	 * Checks whether this date is after the given date with the given offset in hours.
	 * 
	 * @param other the other date
	 * @param hourOffset the offset in hours
	 * @return true if this date is more than hourOffset hours after the other date
	 */
    public boolean after(ClientDate other, int hourOffset){
            // Mirror of before. With offset 2 and other at 10:00, 12:01 is true but 12:00 is
            // false.
            long oMillis = other.getMillis() + (hourOffset * HOURMILLIS);
            return after(other) && getMillis() > oMillis;
    }

    /**
     * Checks whether this date is on the same day as the other date.
     * 
	 * @param other the other date
	 * @return true if this date and the other date are on the same day
	 */
    public boolean isSameDay(ClientDate other){
        // This compares the strings, so both sides need the same padding. On an instance from the
        // no-arg constructor, getYear() is null and this throws NullPointerException.
        return getYear().equals(other.getYear())
        && getMonth().equals(other.getMonth())
        && getDay().equals(other.getDay());
    }
    
    /**
     * Extract year, month, day, hour and minutes from property inputDate.
     * 
     * @throws Exception
     */
    public void parseDate() throws Exception{
        // Cuts at '-', '-', ' ', ':' in turn. When a separator is missing, that field keeps its
        // earlier value and the whole remaining text is passed on, because substring(0) returns it
        // unchanged. The parsed parts are neither padded nor validated.
        String i = inputDate;
    	int pos = i.indexOf('-');
    	if(pos > -1)
    		year = i.substring(0, pos);
    	
    	i = i.substring(pos +1,i.length());
        pos = i.indexOf('-');
    	if(pos > -1)
    		month = i.substring(0, pos);
    	
    	i = i.substring(pos +1,i.length());
        pos = i.indexOf(' ');
    	if(pos > -1)
    		day = i.substring(0, pos);

        i = i.substring(pos +1,i.length());
        pos = i.indexOf(':');
    	if(pos > -1)
    		hour = i.substring(0, pos);

        i = i.substring(pos +1,i.length());
        // minutes always receives everything after the last cut, so "HH:mm:ss" input leaves
        // "mm:ss" in minutes.
        minutes = i.substring(0, i.length());    	
    }

    /**
     * Returns the input date string.
     * 
     * @return the input date
     */
    @Override
    public String toString(){
    	// Returns the stored text, which need not match millis.
    	return inputDate;
    }
}
