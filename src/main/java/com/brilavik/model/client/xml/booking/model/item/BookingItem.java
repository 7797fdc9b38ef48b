package com.brilavik.model.client.xml.booking.model.item;

import com.google.android.gms.maps.model.LatLng;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.enums.BookingReservationStatus;
import com.brilavik.model.client.xml.booking.model.BookingSelection;
import com.brilavik.model.client.xml.booking.payment.BookingPaymentInfo;
import com.brilavik.model.client.xml.booking.tc.BookingTermsCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 *  basic class which describes a booking item thats selected from a list
 *  subclasses will implement specific exttributes
 */
public class BookingItem {

	/**
	 * No annotation, so parsing leaves this null until setSelection is called.
	 */
	protected BookingSelection selection;
	
	/**
	 * With no name given, the element name is the field name, tripItemId.
	 */
	@Element(required=false)
	protected Long tripItemId;
	/**
	 * Not annotated, so it is never read from XML and stays null until set.
	 */
	protected Boolean isSelected;
	@Element(required=false,name="itemId")
	protected String itemId;
	
	@Element(required=false,name="reservationNumber")
	protected String reservationNumber;
	@Element(required=false,name="reservationPassword")
	protected String reservationPassword;
	
	// not mapped from the XML
	protected BookingReservationStatus reservationStatus; 
	/**
	 * Also unannotated, like reservationStatus, so both stay null after parsing.
	 */
	protected XMLDate lastReservationStatusCheck;
	
	/**
	 * Every element is required=false, so a missing element leaves its field null. The boxed types
	 * keep "absent" apart from false or 0.
	 */
	@Element(name="name", required=false)
	protected String name;
	
	@Element(name="details", required=false)
	protected String details;
	
	/**
	 * Kept as the text received; nothing here parses it as a number.
	 */
	@Element(name="price", required=false)
	protected String price;
	
	// EXTERNAL CUSTOMER DATA
	@Element(name="isCustomerContract", required=false)
	protected Boolean isCustomerContract;
	@Element(name="paymentRequired", required=false)
	protected Boolean paymentRequired;
	
	// DESTINATION LOCATION DATA
	@Element(name="destinationLat", required=false)
	protected Double destinationLat;
	@Element(name="destinationLon", required=false)
	protected Double destinationLon;
	@Element(name="destinationMapURL", required=false)
	protected String destinationMapURL;
	@Element(name="destinationLocation", required=false)
	protected String destinationLocation;
	@Element(name="destinationCity", required=false)
	protected String destinationCity;
	@Element(name="destinationStreet", required=false)
	protected String destinationStreet;
	@Element(name="destinationPostalCode", required=false)
	protected String destinationPostalCode;
	@Element(name="destinationCountry", required=false)
	protected String destinationCountry;
	@Element(name="destinationAddress", required=false)
	protected String destinationAddress;
	@Element(name="destinationEMail", required=false)
	protected String destinationEMail;
	@Element(name="destinationPhone", required=false)
	protected String destinationPhone;
	@Element(name="destinationFax", required=false)
	protected String destinationFax;
	// END OF DESTNATION LOCATION DATA
	
	@Element(required=false, name="XMLBeginDate")
	protected XMLDate beginDate;
	@Element(required=false, name="XMLEndDate")
	protected XMLDate endDate;
	
	/**
	 * Declared as Collection so any parsed collection fits. The getters still hand out a List by
	 * copying.
	 */
	@ElementList(required=false, name="BookingPaymentInfos")
	protected Collection<BookingPaymentInfo> paymentInfoList;
	
	@ElementList(required=false, name="BookingTermsConditions")
	protected Collection<BookingTermsCondition> termsAndConditionList;
	
	/**
	 * @return the selection
	 */
	public BookingSelection getSelection() {
		return selection;
	}
	/**
	 * @return the tripItemId
	 */
	public Long getTripItemId() {
		return tripItemId;
	}
	/**
	 * @return the isSelected
	 */
	public Boolean getIsSelected() {
		return isSelected;
	}
	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}
	/**
	 * @return the reservationNumber
	 */
	public String getReservationNumber() {
		return reservationNumber;
	}
	/**
	 * @return the reservationPassword
	 */
	public String getReservationPassword() {
		return reservationPassword;
	}
	/**
	 * @return the reservationStatus
	 */
	public BookingReservationStatus getReservationStatus() {
		return reservationStatus;
	}
	/**
	 * @return the lastReservationStatusCheck
	 */
	public XMLDate getLastReservationStatusCheck() {
		return lastReservationStatusCheck;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * @return the paymentRequired
	 */
	public Boolean getPaymentRequired() {
		return paymentRequired;
	}
	/**
	 * @return the destinationLat
	 */
	public Double getDestinationLat() {
		return destinationLat;
	}
	/**
	 * @return the destinationLon
	 */
	public Double getDestinationLon() {
		return destinationLon;
	}
	/**
	 * @return the destinationMapURL
	 */
	public String getDestinationMapURL() {
		return destinationMapURL;
	}
	/**
	 * @return the destinationLocation
	 */
	public String getDestinationLocation() {
		return destinationLocation;
	}
	/**
	 * @return the destinationCity
	 */
	public String getDestinationCity() {
		return destinationCity;
	}
	/**
	 * @return the destinationStreet
	 */
	public String getDestinationStreet() {
		return destinationStreet;
	}
	/**
	 * @return the destinationPostalCode
	 */
	public String getDestinationPostalCode() {
		return destinationPostalCode;
	}
	/**
	 * @return the destinationCountry
	 */
	public String getDestinationCountry() {
		return destinationCountry;
	}
	/**
	 * @return the destinationAddress
	 */
	public String getDestinationAddress() {
		return destinationAddress;
	}
	/**
	 * @return the destinationEMail
	 */
	public String getDestinationEMail() {
		return destinationEMail;
	}
	/**
	 * @return the destinationPhone
	 */
	public String getDestinationPhone() {
		return destinationPhone;
	}
	/**
	 * @return the destinationFax
	 */
	public String getDestinationFax() {
		return destinationFax;
	}
	/**
	 * @return the beginDate
	 */
	public XMLDate getBeginDate() {
		return beginDate;
	}
	/**
	 * @return the endDate
	 */
	public XMLDate getEndDate() {
		return endDate;
	}
	/**
	 * @return the isCustomerContract
	 */
	public Boolean getIsCustomerContract() {
		return isCustomerContract;
	}
	/**
	 * @return the paymentInfoList
	 */
	public List<BookingPaymentInfo> getPaymentInfoList() {
		
		// Builds a new ArrayList on each call, so changes to the result do not reach this item. A
		// null field stays null rather than becoming empty.
		return this.paymentInfoList!=null?new ArrayList<BookingPaymentInfo>(this.paymentInfoList):null;
	}
	/**
	 * @return the termsAndConditionList
	 */
	public List<BookingTermsCondition> getTermsAndConditionList() {
		
		// Same copying rule as getPaymentInfoList: a fresh list on each call, and null when the
		// field is null.
		return this.termsAndConditionList!=null?new ArrayList<BookingTermsCondition>(this.termsAndConditionList):null;
	}
	/**
	 * @param selection the selection to set
	 */
	public void setSelection(BookingSelection selection) {
		this.selection = selection;
	}
	/**
	 * @param tripItemId the tripItemId to set
	 */
	public void setTripItemId(Long tripItemId) {
		this.tripItemId = tripItemId;
	}
	/**
	 * @param isSelected the isSelected to set
	 */
	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * @param reservationNumber the reservationNumber to set
	 */
	public void setReservationNumber(String reservationNumber) {
		this.reservationNumber = reservationNumber;
	}
	/**
	 * @param reservationPassword the reservationPassword to set
	 */
	public void setReservationPassword(String reservationPassword) {
		this.reservationPassword = reservationPassword;
	}
	/**
	 * @param reservationStatus the reservationStatus to set
	 */
	public void setReservationStatus(BookingReservationStatus reservationStatus) {
		this.reservationStatus = reservationStatus;
	}
	/**
	 * @param lastReservationStatusCheck the lastReservationStatusCheck to set
	 */
	public void setLastReservationStatusCheck(
			XMLDate lastReservationStatusCheck) {
		this.lastReservationStatusCheck = lastReservationStatusCheck;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param details the details to set
	 */
	public void setDetails(String details) {
		this.details = details;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * @param paymentRequired the paymentRequired to set
	 */
	public void setPaymentRequired(Boolean paymentRequired) {
		this.paymentRequired = paymentRequired;
	}
	/**
	 * @param destinationLat the destinationLat to set
	 */
	public void setDestinationLat(Double destinationLat) {
		this.destinationLat = destinationLat;
	}
	/**
	 * @param destinationLon the destinationLon to set
	 */
	public void setDestinationLon(Double destinationLon) {
		this.destinationLon = destinationLon;
	}
	/**
	 * @param destinationMapURL the destinationMapURL to set
	 */
	public void setDestinationMapURL(String destinationMapURL) {
		this.destinationMapURL = destinationMapURL;
	}
	/**
	 * @param destinationLocation the destinationLocation to set
	 */
	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
	}
	/**
	 * @param destinationCity the destinationCity to set
	 */
	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}
	/**
	 * @param destinationStreet the destinationStreet to set
	 */
	public void setDestinationStreet(String destinationStreet) {
		this.destinationStreet = destinationStreet;
	}
	/**
	 * @param destinationPostalCode the destinationPostalCode to set
	 */
	public void setDestinationPostalCode(String destinationPostalCode) {
		this.destinationPostalCode = destinationPostalCode;
	}
	/**
	 * @param destinationCountry the destinationCountry to set
	 */
	public void setDestinationCountry(String destinationCountry) {
		this.destinationCountry = destinationCountry;
	}
	/**
	 * @param destinationAddress the destinationAddress to set
	 */
	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	/**
	 * @param destinationEMail the destinationEMail to set
	 */
	public void setDestinationEMail(String destinationEMail) {
		this.destinationEMail = destinationEMail;
	}
	/**
	 * @param destinationPhone the destinationPhone to set
	 */
	public void setDestinationPhone(String destinationPhone) {
		this.destinationPhone = destinationPhone;
	}
	/**
	 * @param destinationFax the destinationFax to set
	 */
	public void setDestinationFax(String destinationFax) {
		this.destinationFax = destinationFax;
	}
	/**
	 * @param beginDate the beginDate to set
	 */
	public void setBeginDate(XMLDate beginDate) {
		this.beginDate = beginDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(XMLDate endDate) {
		this.endDate = endDate;
	}
	/**
	 * @param isCustomerContract the isCustomerContract to set
	 */
	public void setIsCustomerContract(Boolean isCustomerContract) {
		this.isCustomerContract = isCustomerContract;
	}
	/**
	 * @param paymentInfoList the paymentInfoList to set
	 */
	public void setPaymentInfoList(List<BookingPaymentInfo> paymentInfoList) {
		// Stores the caller's list itself. Later changes to that list show up in
		// getPaymentInfoList copies.
		this.paymentInfoList = paymentInfoList;
	}
	/**
	 * @param termsAndConditionList the termsAndConditionList to set
	 */
	public void setTermsAndConditionList(
			List<BookingTermsCondition> termsAndConditionList) {
		// Keeps the passed list by reference, like setPaymentInfoList.
		this.termsAndConditionList = termsAndConditionList;
	}
	
	/**
	 * Both destinationLat and destinationLon must be set, because a null Double fails when unboxed
	 * into LatLng. LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so 200
	 * becomes -160.
	 */
	public LatLng getLatLon() {
		return new LatLng(getDestinationLat(),getDestinationLon());
	}
	
	/**
	 * Returns destinationCity, so the result is null whenever that field is unset.
	 */
	@Override
	public String toString() {
		return getDestinationCity();
	}

	/**
	 * Same value as toString.
	 */
	public String getLocationName() {
		return getDestinationCity();
	}
	
	/**
	 * The base class has no image and always returns null. CarBookingItem and HotelBookingItem
	 * override this.
	 */
	public String getImageURL() {
		return null;
	}
	
}
