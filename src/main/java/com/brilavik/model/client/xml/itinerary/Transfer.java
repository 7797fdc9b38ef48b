/*
 * Represents one transfer leg, stored in the TransferItems table and read from a TransferItem XML
 * element. It presents its start and end names and addresses for the itinerary and for calendar
 * text. Its duration is computed from the begin and end dates rather than kept in a field.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "TransferItems")
@Element(name = "TransferItem")
public class Transfer extends TripItem2 {

	@DatabaseField
	@Element(required = false)
	private Integer transportID;

	private String duration;

	@Override
	public String getTitle() {
		return getStartName();
	}

	@Override
	public CharSequence getDetails() {
		return null;
	}

	@Override
	public String getCalendarTitle(Context ctx) {
		return getReadableSubType() + ": " + getTitle();
	}

	@Override
	public String getCalendarSummary(Context ctx) {
		// The description follows the title on its own line, and a null description becomes an
		// empty string.
		return getCalendarTitle(ctx)+" \n "+(getDescription()!=null?getDescription():"");
	}

	@Override
	public CharSequence getFromTitle() {
		return getStartName();
	}

	@Override
	public CharSequence getFromDetail() {
		return addressFrom;
	}

	@Override
	public CharSequence getToHeader() {
		return getEndName();
	}

	@Override
	public CharSequence getToDetail() {
		return addressTo;
	}

	public String getReadableSubType() {
		// Capitalizes only the first letter, so "TAXI" or "taxi" becomes "Taxi"; a null subtype
		// gives null.
		return subType!= null?subType.substring(0, 1).toUpperCase() + subType.substring(1).toLowerCase():null;
	}

	public String getDuration() {
		String time = null;
		try {
			// The total is cut to whole seconds, then split into hours and leftover minutes. For
			// example, 5,400,000 ms is 5,400 s, which gives 1 hour and 90 - 60 = 30 minutes,
			// formatted as "01:30". Any exception, such as a missing date, returns null.
			long durationInMillis = getEndDate().getMillis()
					- getBeginDate().getMillis();

			long hours = TimeUnit.SECONDS.toHours(durationInMillis
					/ (long) 1000);

			long min = TimeUnit.SECONDS.toMinutes(durationInMillis
					/ (long) 1000)
					- (TimeUnit.SECONDS.toHours(durationInMillis
							/ (long) 1000) * 60);

			time = String.format("%02d:%02d", hours, min);
		} catch (Exception e) {
			time = null;
		}

		return time;
	}

	@Override
	public CharSequence getGateInfo(Context ct) {
		String msg = "";
		try {
			// Shows the begin and end times; an exception from either date gives an empty string.
			msg = getBeginDate().getHourMinute()+" - "+ getToDate().getHourMinute();
		} catch (Exception e) {
			msg = "";
		}
		return msg;
	}

}
