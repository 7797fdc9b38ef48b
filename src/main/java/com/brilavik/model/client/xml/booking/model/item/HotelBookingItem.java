/*
 * Extends the generic booking item with hotel details parsed from XML: rating, distances,
 * catering, room data and a list of media entries. Getters return the fields directly, with two
 * exceptions. getMediaItems returns a copy of the list, and getImageURL takes the URL of the first
 * media entry.
 */
package com.brilavik.model.client.xml.booking.model.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class HotelBookingItem extends BookingItem {

	// HOTEL DATA /START
	@Element(name="stars",required=false)
	private String stars;
	@Element(name="distance_center",required=false)
	private String distanceCenter;
	@Element(name="distance_airport",required=false)
	private String distanceAirport;
	@Element(name="distance_train_station",required=false)
	private String distanceTrainStation;
	@Element(name="distance_company_location",required=false)
	private String distanceCompanyLocation;
	@Element(name="catering",required=false)
	private String catering; 
	@Element(name="guaranteed_reservation_only",required=false)
	private Boolean guaranteedReservationOnly;
	@Element(name="room_id",required=false)
	private String roomId;
	@Element(name="room_type",required=false)
	private String roomType;
	
	/**
	 * Each entry is a Media element inside MediaList; if the list is absent, the field stays null.
	 */
	@ElementList(entry="Media",required=false,name="MediaList")
	private Collection<MediaItem> mediaItems;
	// HOTEL DATA /END
	
	/**
	 * @return the stars
	 */
	public String getStars() {
		return stars;
	}
	
	/**
	 * Returns the inherited name field, the same value the base getter gives.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * @return the distanceCenter
	 */
	public String getDistanceCenter() {
		return distanceCenter;
	}
	/**
	 * @return the distanceAirport
	 */
	public String getDistanceAirport() {
		return distanceAirport;
	}
	/**
	 * @return the distanceTrainStation
	 */
	public String getDistanceTrainStation() {
		return distanceTrainStation;
	}
	/**
	 * @return the catering
	 */
	public String getCatering() {
		return catering;
	}
	/**
	 * @return the guaranteedReservationOnly
	 */
	public Boolean isGuaranteedReservationOnly() {
		return guaranteedReservationOnly;
	}
	/**
	 * @return the roomId
	 */
	public String getRoomId() {
		return roomId;
	}
	/**
	 * @return the roomType
	 */
	public String getRoomType() {
		return roomType;
	}
	/**
	 * @return the distanceCompanyLocation
	 */
	public String getDistanceCompanyLocation() {
		return distanceCompanyLocation;
	}
	
	public List<MediaItem> getMediaItems() {
		// Returns a new ArrayList copy, so changes to it leave the item's collection untouched;
		// returns null when no MediaList was parsed.
		return this.mediaItems!=null?new ArrayList<MediaItem>(this.mediaItems):null;
	}
	
	@Override
	public String getImageURL() {
		
		// Each getMediaItems call builds a fresh copy, so null and size are checked before the
		// first entry is fetched.
		if(getMediaItems()!=null && getMediaItems().size()>0) {
			
			MediaItem mi = getMediaItems().get(0);
			// Only the first entry counts: if its mediaURL is null or empty, null is returned even
			// when later entries have a URL.
			if(mi!=null && mi.getMediaURL()!=null && mi.getMediaURL().length()>0) {
				return mi.getMediaURL();
			}
			
		}
		
		return null;
	}
	
}
