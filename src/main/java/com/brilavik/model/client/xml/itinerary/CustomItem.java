/*
 * Represents a user-defined itinerary entry, stored in its own table, that extends TripItem2 with
 * a duration in minutes. Its list and calendar text use the start name as title. The subtype,
 * normalized to an initial capital, serves as the detail and as the calendar prefix.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "CustomItem")
public class CustomItem extends TripItem2 {

	/**
	 * Uses the default column and element names derived from the field. When the element is
	 * absent, the value stays 0.
	 */
	@DatabaseField
	@Element(required = false)
	private int durationMin;

	public int getDurationMin() {
		return durationMin;
	}
	
	@Override
	public String getSubType() {
        String type = subType;
        // Lowercases the subtype and then capitalizes its first character, so "HOTEL_stay" becomes
        // "Hotel_stay". A null or empty subtype is returned unchanged, and the setter stores the
        // raw value.
        if (subType != null && subType.length() > 0) {
            StringBuilder sb = new StringBuilder(subType.toLowerCase());
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            type = sb.toString();
        }
            return type;
	}

	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

    @Override
    public void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
	public String getTitle() {
		return this.getStartName();
	}

    @Override
    public CharSequence getDetails() {
        // Returns null rather than an empty string, so callers must handle a null detail.
        // getToHeader does the same.
        return null;
    }

    @Override
    public CharSequence getFromTitle() {
        return this.getStartName();
    }

    @Override
    public CharSequence getFromDetail() {
        return this.getSubType();
    }

    @Override
    public CharSequence getToHeader() {
        return null;
    }

    @Override
    public CharSequence getToDetail() {
        return this.addressFrom;
    }

	public String getTimeSummary() {
        return getStartDate().getDateDayMonthHourMinutes() + " - " +
               getEndDate().getDateDayMonthHourMinutes();
    }
        
	  @Override
	  public String getCalendarTitle(Context cxt) {
		  return this.getSubType()+ ": " + this.getTitle();
	  }
	  
	  @Override
	  public String getCalendarSummary(Context cxt) {
		  return getCalendarTitle(cxt) + "\n" + this.getDescription(); 
	  }

	@Override
	public CharSequence getGateInfo(Context cxt) {
		String s ="";
		// Exceptions from the date getters or from formatting are swallowed, which leaves an empty
		// string as the result.
		try {
			s = this.getBeginDate().getHourMinute() + " - " + this.getToDate().getHourMinute();
		} catch ( Exception e){}
		return s;
	}

}
