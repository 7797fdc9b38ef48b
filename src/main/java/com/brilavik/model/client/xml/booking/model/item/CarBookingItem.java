/*
 * Extends the generic booking item with car rental details read from XML through Simple Framework
 * annotations: vehicle features, pick-up and return places, and source location data. Every
 * element is optional, so any field may stay null after parsing. Getters return fields directly,
 * except that acrissCode and bodyStyle turn null into an empty string. getName and getImageURL are
 * overridden, so callers using the base type see the car's name and image.
 */
package com.brilavik.model.client.xml.booking.model.item;

import org.simpleframework.xml.Element;

public class CarBookingItem extends BookingItem {

	// CAR DATA /START
	@Element(name="operator", required=false)
	private String operator;
	@Element(name="carName", required=false)
	private String carName;
	/**
	 * Read from the element image_url, which does not follow the camelCase naming of the other
	 * elements.
	 */
	@Element(name="image_url", required=false)
	private String imageURL;
	@Element(name="acrissCode", required=false)
	private String acrissCode;
	@Element(name="bodyStyle", required=false)
	private String bodyStyle;
	/**
	 * Boxed types let an absent element stay null, which stays distinct from 0 or false.
	 */
	@Element(name="numDoors", required=false)
	private Integer numDoors;
	@Element(name="hasAutomaticTransmission", required=false)
	private Boolean hasAutomaticTransmission;
	@Element(name="hasAirCondition", required=false)
	private Boolean hasAirCondition;
	@Element(name="hasNavigationSystem", required=false)
	private Boolean hasNavigationSystem;
	@Element(name="baggage",required=false)
	private String baggage;
	@Element(name="pickUpPlace", required=false)
	private String pickUpPlace;
	@Element(name="restitutionPlace", required=false)
	private String restitutionPlace;

	/**
	 * The source fields hold the pick-up location alongside the destination fields inherited from
	 * the base class.
	 */
	@Element(name="sourceLat", required=false)
	private Double sourceLat;
	@Element(name="sourceLon", required=false)
	private Double sourceLon;
	@Element(name="sourceMapURL", required=false)
	private String sourceMapURL;
	@Element(name="sourceLocation", required=false)
	private String sourceLocation;
	@Element(name="sourceCity", required=false)
	private String sourceCity;
	@Element(name="sourceCountry", required=false)
	private String sourceCountry;
	@Element(name="sourceAddress", required=false)
	private String sourceAddress;
	@Element(name="availabilityRow", required=false)
	private String availabilityRow;
	// CAR DATA /END

	/**
	 * @return the pickUpPlace
	 */
	public String getPickUpPlace() {
		return pickUpPlace;
	}

	/**
	 * @return the restitutionPlace
	 */
	public String getRestitutionPlace() {
		return restitutionPlace;
	}

	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * @return the carName
	 */
	public String getCarName() {
		return carName;
	}

	/**
	 * @return the acrissCode
	 */
	public String getAcrissCode() {
		// Null becomes "" so callers can print or compare the code without a null check; an absent
		// element therefore reads as "".
		return acrissCode!=null?acrissCode:"";
	}

	/**
	 * @return the numDoors
	 */
	public Integer getNumDoors() {
		return numDoors;
	}

	/**
	 * @return the bodyStyle
	 */
	public String getBodyStyle() {
		// Follows the same null-to-empty rule as getAcrissCode.
		return bodyStyle!=null?bodyStyle:"";
	}

	/**
	 * @return the hasAutomaticTransmission
	 */
	public Boolean getHasAutomaticTransmission() {
		return hasAutomaticTransmission;
	}

	/**
	 * @return the hasAirCondition
	 */
	public Boolean getHasAirCondition() {
		return hasAirCondition;
	}

	/**
	 * @return the hasNavigationSystem
	 */
	public Boolean getHasNavigationSystem() {
		return hasNavigationSystem;
	}

	/**
	 * @return the baggage
	 */
	public String getBaggage() {
		return baggage;
	}

	/**
	 * @return the sourceLat
	 */
	public Double getSourceLat() {
		return sourceLat;
	}

	/**
	 * @return the sourceLon
	 */
	public Double getSourceLon() {
		return sourceLon;
	}

	/**
	 * @return the sourceMapURL
	 */
	public String getSourceMapURL() {
		return sourceMapURL;
	}

	/**
	 * @return the sourceLocation
	 */
	public String getSourceLocation() {
		return sourceLocation;
	}

	/**
	 * @return the sourceCity
	 */
	public String getSourceCity() {
		return sourceCity;
	}

	/**
	 * @return the sourceCountry
	 */
	public String getSourceCountry() {
		return sourceCountry;
	}

	/**
	 * @return the sourceAddress
	 */
	public String getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * @return the availabilityRow
	 */
	public String getAvailabilityRow() {
		return availabilityRow;
	}

	/**
	 * Replaces the base version, which always returns null, with the value of the image_url
	 * element.
	 */
	@Override
	public String getImageURL() {
		return imageURL;
	}
	
	/**
	 * Returns carName rather than the inherited name field, so a parsed name element is not what
	 * this getter reports.
	 */
	@Override
	public String getName() {
		return carName;
	}

}
