/*
 * Models one leg of a rail trip, a Simple XML "tripitem" element with attributes duration, mean,
 * number, distance and price and with child from/to stops. The ScheduleSubItem methods read names,
 * times and platforms from those two stops, so most of them expect both stops to be present.
 */
package com.brilavik.model.client.xml.railplan;

import android.content.Context;

import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.schedule.ScheduleSubItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="tripitem")
public class TTTripItemContainer implements ScheduleSubItem {
	@Element(required=false)
	private String additionalInfo;
	
	@Attribute(required=false)
	private String duration;
	
	@Element(required=false, name="from")
	private TTTripItem from;
	
	@Element(required=false, name="to")
	private TTTripItem to;
	
	@Attribute(required=false)
	private String mean;
	
	@Attribute(required=false)
	private String number;
	
	@Attribute(required=false)
	private String distance;
	
	@Attribute(required=false)
	private String price;

	public TTTripItem getFrom() {
		return from;
	}

	public TTTripItem getTo() {
		return to;
	}

	@Override
	public String getDuration() {
		String s;
		
		// without a given duration, compute it as h:mm from departure and arrival
		if (this.duration == null) {
			XMLDate fromD = new XMLDate(from.getDatetime());
			XMLDate toD = new XMLDate(to.getDatetime());		
					
			// Each time is truncated to whole minutes before subtracting, so seconds are dropped;
			// a departure at 08:15 and an arrival at 10:05 give 110 minutes.
			long result = toD.getMillis() / (1000 * 60) - fromD.getMillis() / (1000 * 60);
			
			// The cast applies to result before dividing, giving whole hours; 110 minutes gives 1
			// hour.
			int hour = (int) result / 60;
			int minutes = (int) (result % 60);
			// Minutes under ten are zero-padded, so 110 gives "1:50" and 125 gives "2:05".
			s = hour + ":" + (minutes < 10 ? "0" + minutes : minutes + "");
		} else {
			// A supplied duration attribute is returned verbatim without checking it against the
			// stop times.
			s = duration;
		}
		
		return s;
	}

	public String getMean() {
		return mean;
	}

	public String getNumber() {
		return number;
	}

	public String getDistance() {
		return distance;
	}

	public String getPrice() {
		return price;
	}
	
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setFrom(TTTripItem from) {
		this.from = from;
	}

	public void setTo(TTTripItem to) {
		this.to = to;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPrice(String price) {
		this.price = price;
	}		

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	@Override
	public String getFromSummary() {
		return from.getName();
	}

	@Override
	public String getCarrierNumber() {
		return number;
	}

	@Override
	public String getToSummary() {
		return to.getName();
	}

	@Override
	public XMLDate getDepDate() {
		// Parses the from stop's datetime on each call; estimatedatetime is not used.
		return new XMLDate(from.getDatetime());
	}

	@Override
	public XMLDate getArrDate() {
		return new XMLDate(to.getDatetime());
	}

	@Override
	public String getSummary(Context cxt, int i) {
		String txt = "";
		// i is treated as zero-based, so index 0 prints as leg 1.
		txt += "\n" + cxt.getString(R.string.trains) + " " + (i + 1) + ":\n";
		// Each stop line lists the name and the raw datetime string separated by a comma.
		txt += cxt.getString(R.string.lbl_from) + ": " + from.getName() + "," + from.getDatetime() + "\n";
		txt += cxt.getString(R.string.lbl_to) + " " + to.getName() + "," + to.getDatetime() + "\n";
		txt += cxt.getString(R.string.train_number) + ": " + (number) + "\n";
		
		return txt;
	}
	
	@Override
	public String getDepCode() {
		return from.getName();
	}

	@Override
	public String getArrCode() {
		return to.getName();
	}

	@Override
	public String getDepName() {
		// Returns the departure stop's platform value, not its name.
		return from.getPlatform();
	}

	@Override
	public String getArrName() {
		return to.getPlatform();
	}

}
