/*
 * Defines the common contract for items in a trip: dates, titles, from and to texts, observation
 * flags and database preparation. It also holds the start and end POI ids shared by all
 * subclasses. POI objects are loaded lazily from the database through TripsDBController and cached
 * per instance. hasState reports whether NotificationController has any transport status for the
 * item's id.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.notification.TransportStatus;

import java.sql.SQLException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

public abstract class TripItem implements Comparable<TripItem> {

	public abstract long getId();

	public abstract XMLDate getBeginDate();

	public abstract XMLDate getCompareDate();

	public abstract String getTitle();

	public abstract CharSequence getDetails();
	
	public abstract CharSequence getGateInfo(Context ct);
	
	/**
	 * Gibt an, ob dieses TripItem observed ist.
	 */
	public abstract boolean isObserved();
	
	/**
	 * Gibt an, ob dieses TripItem observed werden kann.
	 */
	public abstract boolean isObservable();

	public abstract void setObservable(boolean obs);

	public abstract void setObserved(boolean obs);

	public abstract CharSequence getFromTitle();

	public abstract CharSequence getFromDetail();

	public abstract CharSequence getToHeader();

	public abstract CharSequence getToDetail();

	public abstract XMLDate getToDate();

	public abstract void prepareForDBInsert();

	public abstract Trip getTrip();

	// Start und EndPOI
	@DatabaseField(columnName = "startPOI")
	@Element(name = "startPOIID", required = false)
	private Long startPOI;

	public Long getStartPOIID() {
		Long val = null;
		// A TransferContainer takes its start POI id from its first transfer. Any exception, such
		// as one from an empty transfer list, falls back to the container's own field.
		if (this instanceof TransferContainer) {
			TransferContainer tmp = (TransferContainer) this;

			try {
				val = tmp.getFirstItem().getStartPOIID();
			} catch (Exception e) {
				val = startPOI;
			}

		} else {
			val = startPOI;
		}

		return val;
	}

	public void setStartPOIID(Long startPOI) {
		this.startPOI = startPOI;
	}

	@DatabaseField(columnName = "endPOI")
	@Element(name = "endPOIID", required = false)
	private Long endPOI;

	public Long getEndPOIID() {
		Long val = null;

		// Mirrors getStartPOIID, using the container's last transfer for the end POI.
		if (this instanceof TransferContainer) {
			TransferContainer tmp = (TransferContainer) this;
			try {
				val = tmp.getLastItem().getEndPOIID();
			} catch (Exception e) {
				val = endPOI;
			}

		} else {
			val = endPOI;
		}

		return val;
	}

	public void setEndPOIID(Long endPOI) {
		this.endPOI = endPOI;
	}

	/**
	 * Caches of the loaded POIs, kept out of XML; they are filled on first successful lookup.
	 */
	@Transient
	private POI _startPOI;

	@Transient
	private POI _endPOI;

	public POI getStartPOI(Context ct) {
		// Returns the cached POI if there is one, and a null id returns null without a lookup. A
		// failed load is logged and leaves the cache null, so the next call tries again.
		if (_startPOI != null)
			return _startPOI;

		if (getStartPOIID() != null) {
			try {
				_startPOI = TripsDBController.getPOI(ct, getStartPOIID());
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage());
			}
		}
		return _startPOI;
	}

	public POI getEndPOI(Context ct) {
		// Same caching and retry rules as getStartPOI, using the end POI id.
		if (_endPOI != null)
			return _endPOI;

		if (getEndPOIID() != null) {
			try {
				_endPOI = TripsDBController.getPOI(ct, getEndPOIID());
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage());
			}
		}
		return _endPOI;
	}
	
	
	public boolean hasState(Context ctx) {
		// True when a departure or an arrival status exists for this id, whatever its state or
		// delay.
		TransportStatus dep=NotificationController.getTransportStatus(ctx,this.getId(),true);
		TransportStatus arr=NotificationController.getTransportStatus(ctx,this.getId(),false);
			if(dep!=null || arr!=null){
				return true;
			}
			return false;
	}

}
