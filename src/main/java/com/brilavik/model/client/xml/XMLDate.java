package com.brilavik.model.client.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;

/**
 * Wraps the java.util.Date functionality for quicker and more convenient access
 * than provided.
 * 
 *
 */
public class XMLDate implements Comparable<XMLDate>, Parcelable {

    /**
     * These formats are static and shared by all instances and threads. SimpleDateFormat keeps
     * internal state, so concurrent use needs outside synchronization.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Same pattern as sdf. getParsedMillis switches this one to UTC, while sdf stays in the
     * default zone.
     */
    private static final SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * getMillis(true) parses with a UTC copy of this format, so this one stays in the default
     * zone for parseDate.
     */
    private static final SimpleDateFormat sdfWithoutSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat sdfWithoutSeconds2 = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    /**
     * "E" gives the short weekday name in the default locale.
     */
    private static final SimpleDateFormat sdfFullDate = new SimpleDateFormat("E, dd.MM HH:mm", Locale.getDefault());
    
    private Date date = null;
    
    /**
     * -1 means unset. parseDate fills millis only while it is negative, so an explicit value wins
     * over the text.
     */
    @Attribute(name="millis", required=false)
    protected long millis = -1;
    
    @Attribute(name="dateStr", required=false)
    protected String inputDate = "";
    
    /**
     * Transient fields do not round-trip. Only millis and dateStr are serialized, and the getters
     * rebuild the parts on demand.
     */
    @Transient
    private long HOURMILLIS = 3600 * 1000;
    
    @Transient
    private String year;
    
    @Transient
    private String month;
    
    @Transient
    private String day;
    
    @Transient
    private String hour;
    
    @Transient
    private String minutes;

    public XMLDate(){
    	
    }

    /**
     * Constructs an XMLDate Object from a point in time given in millis.
     * 
     *  
     * @param millis date in millis
     */
    public XMLDate(long millis){
        // This produces the same padded "yyyy-MM-dd HH:mm" text in the default zone as ClientDate.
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
     * Only millis and inputDate come back from the Parcel. The part fields stay null until a
     * getter parses the text.
     */
    public XMLDate(Parcel in) {
    	readFromParcel(in);
    }
    
    /**
     * On a parse failure the error is only logged. The fields stay null and millis stays -1.
     */
    public XMLDate(String s) {
    	inputDate = s;
        try {
            parseDate();
        } catch (ParseException e) {
        	Log.e(this.getClass().getName(), e.getMessage(), e);
        }
    }
    
    public XMLDate(String input, Long millis){
    	// If either argument is null, the object keeps its defaults: millis -1 and inputDate "".
    	if(input == null || millis == null)
    		return;
        if(input != null)
        	this.inputDate = new String(input);
        this.millis = millis;
        try {
            parseDate();
        } catch (Exception e) {
    		// Unlike ClientDate, this fallback reads millis in UTC. The fields are still padded
    		// through setIt.
    		Calendar c = Calendar.getInstance();
    		c.setTimeZone(new SimpleTimeZone(0, "UTC"));
    		c.setTime(new Date(millis));
    		setIt(c);
        }
    }
    
    /**
     * Pads each part to two digits and shifts the zero-based month. For example, MONTH 0 gives
     * "01" and minute 5 gives "05".
     */
    private void setIt(Calendar c) {
		int tmp = c.get(Calendar.YEAR);
		year = tmp+"";
		
		tmp = c.get(Calendar.MONTH) + 1;
		month = tmp < 10 ? "0"+tmp : tmp+"";
		
		tmp = c.get(Calendar.DAY_OF_MONTH);
		day = tmp < 10 ? "0"+tmp : tmp+"";
		
		tmp = c.get(Calendar.HOUR_OF_DAY);
		hour = tmp < 10 ? "0"+tmp : tmp+"";
		
		tmp = c.get(Calendar.MINUTE);
		minutes = tmp < 10 ? "0"+tmp : tmp+"";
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
    public String getYear() {
    	// The parse runs lazily. On failure it returns null, and the parse is retried on every
    	// call.
    	if(year == null)
			try {
				parseDate();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
    	return year; 
    }
    
    /**
     * get month
     * 
     * @return month
     */
    public String getMonth() { 
		if(month == null)
			try {
				parseDate();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
    	return month; 
    }
    
    /**
     * get day
     * 
     * @return day
     */
    public String getDay() { 
    	if(day == null)
			try {
				parseDate();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		return day; 
    }

    /**
     * get hour of day
     * 
     * @return hour of day
     */
    public String getHour() { 
    	if(hour == null)
			try {
				parseDate();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		return hour; 
    }

    /**
     * get minutes
     * 
     * @return minutes
     */
    public String getMinutes() { 
    	if(minutes == null)
			try {
				parseDate();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		return minutes; 
    }

    
    /**
     * get millis, optionally parsed from the input date as UTC
     * 
     * @return millis
     */
    public long getMillis(boolean parsed) {
    	// parsed=true ignores the stored millis and reads the text as UTC wall time. parse(String)
    	// may stop before the end, so trailing ":ss" is dropped. Dotted input fails and falls back
    	// to millis.
    	if(parsed){
    		try {
    			SimpleDateFormat utcFormat = (SimpleDateFormat) sdfWithoutSeconds.clone();
    			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date tmpDate = utcFormat.parse(inputDate);
				return tmpDate.getTime();
			} catch (ParseException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
    	}
    	return millis; 
    }
    
    /**
     * Reads the text as UTC, then subtracts the default zone's offset, giving the instant whose
     * local wall time equals the text. At +1h, "10:00" becomes 09:00Z. Returns -1 when the text
     * has no seconds or cannot be parsed.
     */
    public long getLocalTimeMillis() {
    	long l = -1;
    	try {
    		long inMillis = new Date(getParsedMillis()).getTime();
    		TimeZone tz = TimeZone.getDefault();
    		long offset = tz.getOffset(inMillis);
    		Date d = new Date(-1 * offset + inMillis);
    		Calendar c = Calendar.getInstance();
    		c.setTime(d);
    		c.setTimeZone(tz);
    		l = c.getTimeInMillis();
    	}catch(ParseException e) {
    		Log.e("",  "", e);
    	}
    	return
    	l;
    }

    /**
     * get millis
     * 
     * @return millis
     */
    public long getMillis() {
    	return getMillis(false); 
    }
    
    public String getHourMinute(){
    	return getHour() + ":" + getMinutes();
    }
    
    public String getDateDayMonthYear() { return getDateDayMonth() + getYear(); }
    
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
    
    /**
     * Requires "yyyy-MM-dd HH:mm:ss". Text without seconds throws ParseException.
     */
    private long getParsedMillis() throws ParseException {
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdfUTC.parse(inputDate).getTime();
    }
    
    /**
     * some nicely formatted date with all details
     * 
     * @return some nicely formatted date with all details, including day of week 
     */
    public String getFullDate(){
    	// The text is read as UTC but formatted in the default zone, so the shown hour moves by
    	// the local offset: "10:00" at +2h shows "12:00". Without seconds it falls back to
    	// day.month. hour:minutes.
    	String s;
    	try {
			final long l = getParsedMillis();
			s = sdfFullDate.format(l);
		} catch (ParseException e) {
			Log.e("",  "", e);
			s = getDateDayMonthHourMinutes();
		}		
    	return s;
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
	 * @param another the other date
	 * @return 0 if they are equal, -1 if this date is before the other one, otherwise 1
	 */
    @Override
	public int compareTo(XMLDate another) {
    	// Orders by millis only, matching isEquals. The text is not compared.
    	if(getMillis() == another.getMillis())
            return 0;
        if(getMillis() < another.getMillis())
            return -1;
        return 1;
	}

    /**
	 * Checks if date is equal to other.
	 * 
	 * @param other Other date
	 * @return true if equal otherwise false
	 */
    public boolean isEquals(XMLDate other){
        return compareTo(other) == 0;
    }

    /**
	 * Checks if date is before other.
	 * 
	 * @param other Other date
	 * @return true if before otherwise false
	 */
    public boolean before(XMLDate other){
        return compareTo(other) == -1;
    }

    /**
     * Checks whether this date is before the given date with the given offset in hours.
     * 
	 * @param other the other date
	 * @param hourOffset the offset in hours
	 * @return true if this date is more than hourOffset hours before the other date
	 */
    public boolean before(XMLDate other, int hourOffset){
            // True only if this date is strictly more than hourOffset hours before other: with
            // offset 2 and other at 10:00, 07:59 qualifies but 08:00 does not.
            long oMillis = other.getMillis() - (hourOffset * HOURMILLIS);
            return before(other) && getMillis() < oMillis;
    }

    /**
	 * Checks if date is after other.
	 * 
	 * @param other Other date
	 * @return true if after otherwise false
	 */
    public boolean after(XMLDate other){
        return compareTo(other) == 1;
    }

    /**
	 * Checks whether this date is after the given date with the given offset in hours.
	 * 
	 * @param other the other date
	 * @param hourOffset the offset in hours
	 * @return true if this date is more than hourOffset hours after the other date
	 */
    public boolean after(XMLDate other, int hourOffset){
            long oMillis = other.getMillis() + (hourOffset * HOURMILLIS);
            // True only if this date is strictly more than hourOffset hours after other.
            return after(other) && getMillis() > oMillis;
    }

    /**
     * Checks whether this date is on the same day as the other date.
     * 
	 * @param other the other date
	 * @return true if this date and the other date are on the same day
	 */
    public boolean isSameDay(XMLDate other){
        // Both sides are padded by setIt, so string equality works. If a parse failed, the getters
        // return null and this throws NullPointerException.
        return getYear().equals(other.getYear())
        && getMonth().equals(other.getMonth())
        && getDay().equals(other.getDay());
    }
    
    /**
     * Extract year, month, day, hour and minutes from property inputDate.
     * 
     * @throws ParseException
     */
    public void parseDate() throws ParseException{
    	final Date date;
    	// Picks the format from the text. A dot plus exactly one colon selects "yyyy.MM.dd HH:mm",
    	// two colons select the format with seconds, and anything else uses "yyyy-MM-dd HH:mm".
    	if(inputDate.contains(".") && inputDate.split(":").length == 2)
			date = sdfWithoutSeconds2.parse(inputDate);
		else if(inputDate.split(":").length == 3)
			date = sdf.parse(inputDate);
		else
			date = sdfWithoutSeconds.parse(inputDate);
    	final Calendar c = Calendar.getInstance();
		// The parts are filled in the default zone, whatever zone the chosen format parsed in.
		c.setTimeZone(TimeZone.getDefault());
		c.setTime(date);
		setIt(c);
		if(millis<0)
			millis = c.getTimeInMillis();
    	if(date == null)
    		sdf.parse(inputDate);
    }

    /**
     * Returns the input date string.
     * 
     * @return the input date
     */
    @Override
    public String toString(){
    	return inputDate;
    }

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match readFromParcel: the long first, then the string.
		dest.writeLong(millis);
		dest.writeString(inputDate);
	}
	
	private void readFromParcel(Parcel in) {
		millis = in.readLong();
		inputDate = in.readString();		
	}
	
	/**
	 * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<XMLDate> CREATOR = new Parcelable.Creator<XMLDate>() {
		 @Override
		 public XMLDate createFromParcel(Parcel in) {
		     return new XMLDate(in);
		 }
		 
		 @Override
		 public XMLDate[] newArray(int size) {
		     return new XMLDate[size];
		 }
	};

	
}
