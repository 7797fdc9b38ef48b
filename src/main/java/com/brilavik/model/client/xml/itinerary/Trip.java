/*
 * A trip is a single model object that Simple XML fills from a Trip element and ORMLite stores as
 * a row in the Trip table, with each booking kind held in its own collection. The collection
 * getters return fresh lists, and the derived views are built from those lists: ordered
 * itineraries, items grouped by day, a display name, begin and end dates, and lookups by id.
 * Transfers are usually merged first into TransferContainer groups by getTransferContainers. Begin
 * and end dates are cached in fields after the first computation. The travel date must be copied
 * into its own columns by prepareForDBInsert before the trip is stored.
 */
package com.brilavik.model.client.xml.itinerary;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.itinerary.transport.Transport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "Trip")
@Root(name = "Trip")
public class Trip implements Comparable<Trip> {

	/**
	 * Same string as the column name of the toDelete field below.
	 */
	public static final String DELETE = "toDelete";

	@DatabaseField(columnName = "name")
	@Element(name = "travelDestination", required = false)
	private String name = "";

	@DatabaseField(columnName = "amadeusCode")
	@Attribute(name = "amadeusCode", required = false)
	private String amadeusCode = "";

	/**
	 * Primary key of the row, taken from the XML id attribute, so the server id doubles as the
	 * database id; it stays 0 when the attribute is absent.
	 */
	@DatabaseField(columnName = "bmid", id = true)
	@Attribute(name = "id", required = false)
	private long bmid;
	
	/**
	 * Read from XML only and not a database column; prepareForDBInsert copies it into dateMillis
	 * and dateString, and getTravelDate rebuilds it from those.
	 */
	@Element(name = "travelDate", required = false)
	private XMLDate travelDate;

	/**
	 * With eager set, ORMLite loads these child rows whenever the trip row is queried.
	 */
	@ForeignCollectionField(eager = true)
	@ElementList(name = "FlightItems", required = false)
	private Collection<Flight> flights = new ArrayList<Flight>();
	
	@ForeignCollectionField(eager = true)
	@ElementList(name = "HotelItems", required = false)
	private Collection<HotelBooking> hotels = new ArrayList<HotelBooking>();
	
	@ForeignCollectionField(eager = true)
	@ElementList(name = "CarItems", required = false)
	private Collection<CarBooking> cars = new ArrayList<CarBooking>();
	
	@ForeignCollectionField(eager = true)
	@ElementList(name = "OtherItems", required = false)
	private Collection<OtherTripItem> others = new ArrayList<OtherTripItem>();

	@ForeignCollectionField(eager = true)
	@ElementList(name = "TrainItems", required = false)
	private Collection<TrainBooking> trains = new ArrayList<TrainBooking>();

	@ForeignCollectionField(eager = true)
	@ElementList(name = "TransferItems", required = false)
	private Collection<Transfer> transfers = new ArrayList<Transfer>();
	
    /**
     * POIs and transports carry no ORMLite annotation, so this class does not persist them with
     * the trip row.
     */
    @ElementList(name = "POIs", required = false)
    private Collection<POI> pois = new ArrayList<POI>();
    
    @ElementList(name = "Transports", required = false)
    private Collection<Transport> transports = new ArrayList<Transport>();

	@ForeignCollectionField(eager = true)
	@ElementList(name = "CustomItems", required = false)
	private Collection<CustomItem> customItems = new ArrayList<CustomItem>();

	@DatabaseField(columnName = "firstName")
	@Element(name = "firstName", required = false)
	private String firstName;
	
	@DatabaseField(columnName = "lastName")
	@Element(name = "lastName", required = false)
	private String lastName;
	
	@DatabaseField (columnName = "dateMillis")
	private long dateMillis;
	@DatabaseField (columnName = "dateString")
	private String dateString;
	
	/**
	 * Stored in the database but marked Transient, so it is neither read from nor written to XML.
	 */
	@DatabaseField (columnName = "toDelete")
	@Transient
	private boolean toDelete;
	
	/**
	 * Requires travelDate to be set, as after XML parsing; on a null travelDate this throws before
	 * any column changes.
	 */
	public void prepareForDBInsert() {
        this.dateMillis = travelDate.getMillis();
        this.dateString = travelDate.getInputDate();
    }
	
	public long getDateMillis() {
        return dateMillis;
    }
	
	public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }
	
	public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

	/**
	 * Each collection getter returns a new ArrayList, so adding to or removing from the result
	 * leaves the trip unchanged, while the elements themselves are shared; setters keep the given
	 * collection as is.
	 */
	public Collection<TrainBooking> getTrains() {
		return new ArrayList<TrainBooking>(trains);
	}

	public void setTrains(Collection<TrainBooking> trains) {
		this.trains = trains;
	}

	/**
	 * Declared as ArrayList so callers such as getLongestStay can index into it.
	 */
	public ArrayList<Flight> getFlights() {
		return new ArrayList<Flight>(flights);
	}

	public void setFlights(Collection<Flight> flights) {
		this.flights = flights;
	}

	public Collection<HotelBooking> getHotels() {
		return new ArrayList<HotelBooking>(hotels);
	}

	public void setHotels(Collection<HotelBooking> hotels) {
		this.hotels = hotels;
	}

	public Collection<CarBooking> getCars() {
		return new ArrayList<CarBooking>(cars);
	}

	public void setCars(Collection<CarBooking> cars) {
		this.cars = cars;
	}

	public Collection<OtherTripItem> getOthers() {
		return new ArrayList<OtherTripItem>(others);
	}
	public void setOthers(Collection<OtherTripItem> others) {
		this.others = others;
	}

	/**
	 * Same content as getTrains, another fresh copy.
	 */
	public Collection<TrainBooking> getTrainItems() {
		return new ArrayList<TrainBooking>(trains);
	}

	public Collection<CustomItem> getCustomItems() {
		return new ArrayList<CustomItem>(customItems);
	}

	public void setCustomItems(Collection<CustomItem> customItems) {
		this.customItems = customItems;
	}

	public Collection<Transfer> getTransfers() {
		return new ArrayList<Transfer>(transfers);
	}

	public void setTransfers(Collection<Transfer> transfers) {
		this.transfers = transfers;
	}
	
	// Groups consecutive transfers of the same supplier into one container.
	public Collection<TransferContainer> getTransferContainers() {
		// Walks transfers in stored order, not by date, and closes a group whenever the supplier
		// code changes. Suppliers A, A, B, null, null give the groups [A, A], [B], [null], [null],
		// because a null code never matches.
		List<TransferContainer> containers = new ArrayList<TransferContainer>();
		
		List<Transfer> transfers = new ArrayList<Transfer>(getTransfers());
		
		TransferContainer container = null;
		Transfer lastOne = null;
		for (Transfer _transfer : transfers) {
			if(lastOne == null) {
				container = new TransferContainer();
				container.getTransferList().add(_transfer);
				lastOne = _transfer;
				continue;
			}
			// Codes match case-insensitively, so "abc" and "ABC" share a group.
			if(lastOne.getSupplierCode() != null && _transfer.getSupplierCode() != null && lastOne.getSupplierCode().equalsIgnoreCase(_transfer.getSupplierCode())) {
				container.getTransferList().add(_transfer);
				lastOne = _transfer;
				continue;
			}
			// A differing supplier ends the open group, which is saved before a new one starts
			// with this transfer.
			containers.add(container);
			container = new TransferContainer();
			container.getTransferList().add(_transfer);
			lastOne = _transfer;
		}
		
		// Container is null only when there are no transfers; otherwise the last open group still
		// has to be added here.
		if(container != null) {
			containers.add(container);
		}
		
		return containers;
	}
	
	@SuppressWarnings("unused")
    private boolean isInTreshold(Transfer lastOne, Transfer nextOne){
        
        long endMillis = lastOne.getEndDate().getMillis();
        long startMillis = nextOne.getStartDate().getMillis();
        long result = startMillis - endMillis;
        return (result < 3600000 ? true : false);
    }
	
	public long getBmid() {
		return bmid;
	}
	public void setBmid(long bmid) {
		this.bmid = bmid;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmadeusCode() {
		return amadeusCode;
	}

	public void setAmadeusCode(String amadeusCode) {
		this.amadeusCode = amadeusCode;
	}
	/**
	 * After loading from the database travelDate is null, so it is rebuilt lazily from the stored
	 * string and millis.
	 */
	public XMLDate getTravelDate() {
	    if(travelDate == null) travelDate = new XMLDate(getDateString(), getDateMillis());
		return travelDate;
	}
	public void setTravelDate(XMLDate travelDate) {
		this.travelDate = travelDate;
	}
	
	/**
	 * Looks at flights in stored order and returns the arrival airport name of the flight followed
	 * by the largest gap before the next departure. Flights arriving at 10:00 and a next one
	 * leaving three days later beat a one-hour gap. It returns null with no flights, or when no
	 * gap is positive.
	 */
	public String getLongestStay() {
		String arrAirportLongestStay = null;
		Collection<Flight> flightArray = (Collection<Flight>) getFlights();
		if(flightArray.size() == 0) return null;
		// A single flight has no gap to measure, so its arrival airport is taken directly.
		if(getFlights().size() == 1) {
			arrAirportLongestStay = getFlights().get(0).getArrivalAirportName();
		} else {
			long maxDateDiff = 0;
			for (int i = 0; i < getFlights().size(); i++) {
				Flight f1 = getFlights().get(i);
				Flight f2 = null;
				if( i + 1 < getFlights().size() ) {
					f2 =  getFlights().get(i + 1);
				}
				if(f2 != null) {
					long diff = f2.getDepDate().getMillis() - f1.getArrDate().getMillis();
					if(maxDateDiff < diff) {
						maxDateDiff = diff;
						arrAirportLongestStay = f1.getArrivalAirportName();
					}
				}
			}
		
		}
		return arrAirportLongestStay;
	}

	// Returns the final destination if the earliest departure and the latest arrival
	// (flights and trains) are different places, otherwise null.
	private String checkIfOnlyOneWayTrip() {
		// Sentinels so that the first dated departure and the first dated arrival always replace
		// them.
		long dateLowest = Long.MAX_VALUE;
		long dateLast = -1;

		// Row 0 holds the code and name of the earliest departure, row 1 those of the latest
		// arrival; for trains both slots hold the station string.
		String [][] items = new String[2][2];
		
		Collection<TripItem> tripItems = getOrderedItineraries();
		for (TripItem tripItem : tripItems) {
			if(tripItem instanceof Flight) {
				Flight flight = (Flight) tripItem;
				if (flight.getDepDate() != null) {
		    		if(flight.getDepDate().getMillis() < dateLowest) {
		    			dateLowest = flight.getDepDate().getMillis();
		    			// A missing departure name on the earliest flight cancels the whole check,
		    			// not just this item.
		    			if(flight.getDepartureAirportName() == null) return null;
		    			if(flight.getDepartureAirport() != null) {
		    				items[0][0] = flight.getDepartureAirport();
		    				items[0][1] = flight.getDepartureAirportName();
		    			}
		    		}
				}
				if(flight.getArrDate() == null) {
					
				} else {
					if(flight.getArrDate().getMillis() > dateLast) {
						dateLast = flight.getArrDate().getMillis();
						if(flight.getArrivalAirportName() != null ) {
							if(flight.getArrivalAirport() != null) {
								items[1][0] = flight.getArrivalAirport();
								items[1][1] = flight.getArrivalAirportName();
							}
						} else {
							return null;
						}
					}
				}
				
			} else if(tripItem instanceof TrainBooking) {
				TrainBooking train = (TrainBooking) tripItem;
				if (train.getDepDate() != null) {
		    		if(train.getDepDate().getMillis() < dateLowest) {
		    			dateLowest = train.getDepDate().getMillis();
		    			// An empty station on the earliest train departure also makes the trip
		    			// count as not one-way.
		    			if(train.getDepStation().equals("")) return null;
		    			items[0][0] =  train.getDepStation();
		    			items[0][1] =  train.getDepStation();
		    		}
				}
				if(train.getArrDate() == null) {
					
				} else {
					if(train.getArrDate().getMillis() > dateLast) {
						dateLast = train.getArrDate().getMillis();
						if(!train.getArrStation().equals("")) {
			    			items[1][0] =  train.getArrStation();
			    			items[1][1] =  train.getArrStation();
			    		} else {
			    			return null;
			    		}
					}
				}
				
			} else {
				continue;
			}
		}
		
		// Compares codes, not names. FRA out and JFK last in returns the JFK name, while FRA to
		// JFK and back to FRA returns null.
		if(items[0][0] != null && items[1][0] != null ) {
			if(!items[0][0].equalsIgnoreCase(items[1][0]))
				return items[1][1];
			return null;
		}
		return null;
		
	}
	
	/**
	 * Contains flights, hotels, cars, trains, custom items and transfer groups, but no
	 * OtherTripItems, sorted by the natural order of TripItem; the cast is valid because the list
	 * is an ArrayList.
	 */
	public Collection<TripItem> getOrderedItineraries() {
		Collection<TripItem> itineraries = new ArrayList<TripItem>();
		itineraries.addAll(getFlights());
		itineraries.addAll(getHotels());
		itineraries.addAll(getCars());
		itineraries.addAll(getTrainItems());
		itineraries.addAll(getCustomItems());
		itineraries.addAll(getTransferContainers());
		Collections.sort((List<TripItem>) itineraries);
		return itineraries;
	}
	
	/**
	 * Keys keep the day strings in the order they are first met, and map holds the items for each
	 * day in that same iteration order.
	 */
	public class DayTripItems {
		
		public List<String> keys = new ArrayList<String>();
		
		public HashMap<String, List<TripItem>> map = new HashMap<String, List<TripItem>>();
		
		public DayTripItems() {
			
		}
	}
	
	public DayTripItems getTripItemsByDays() {
		DayTripItems dayTripItems = new DayTripItems();
		Collection<TripItem> orderedItems = getOrderedItineraries();
		List<TripItem> list;
		// Items come in sorted order, so each day's list keeps that order too.
		for (TripItem ti : orderedItems) {
			XMLDate date = ti.getBeginDate();
			// Grouping uses the day-month-year string of the item's begin date, so two items fall
			// together only when that string is equal.
			String dayMonth = date.getDateDayMonthYear();
			if(dayTripItems.map.get(dayMonth) != null) {
				list = dayTripItems.map.get(dayMonth);
			} else {
				list = new ArrayList<TripItem>();
				dayTripItems.keys.add(dayMonth);
			}
			list.add(ti);
			// Needed for a new day's list; for an existing list it just stores the same list
			// again.
			dayTripItems.map.put(dayMonth, list);
		}
		return dayTripItems;
	}
	
	/**
	 * Falls back in turn to the explicit name, the one-way destination, the longest flight stay,
	 * the longest train stay, the first hotel's city, the first car's pickup place, and finally
	 * "---".
	 */
	public String getTripName() {
		if(getName() != null && getName().length() > 0) return getName();
		String returnValue = "";
		String tmp1 = checkIfOnlyOneWayTrip();
		
		if(tmp1 != null) {
			return tmp1; 
		}
		else {
			tmp1 = getLongestStay();
			if(tmp1 == null) {
				Collection<TrainBooking> trainBookings = getTrainItems();
				if(trainBookings.size() > 0) {
					tmp1 = getLongestTrainStay(trainBookings);
					if(tmp1 != null) return tmp1;
				}
				Collection<HotelBooking> hotelBookings = getHotels();
				if(hotelBookings.size() > 0) {
					// Takes the first hotel in stored order, not the earliest by date.
					returnValue = ((ArrayList<HotelBooking>) hotelBookings).get(0).getCityName();
				} else {
					Collection<CarBooking> carBookings = getCars();
					if(carBookings.size() > 0 && !((ArrayList<CarBooking>) carBookings).get(0).getPickupPlace().equals("")) {
						returnValue = ((ArrayList<CarBooking>) carBookings).get(0).getPickupPlace();
					} else {
						returnValue = "---";
					}
				}
			} else {
				returnValue = tmp1;
			}
			
		}
		return returnValue;
	}
	
	/**
	 * Expects an ArrayList, as getTrainItems supplies. A single booking with a non-empty arrival
	 * station returns that station; otherwise the largest positive gap between consecutive
	 * bookings in stored order picks the station, skipping pairs with a missing date.
	 */
	public String getLongestTrainStay(Collection<TrainBooking> trainBookings) {
		ArrayList<TrainBooking> bookings = (ArrayList<TrainBooking>) trainBookings;
		if(bookings.size() == 1 && bookings.get(0) != null && !bookings.get(0).getArrStation().equals("")) return bookings.get(0).getArrStation();
		long maxDateDiff = 0;
		String arrStation = null;
		for (int i = 0; i < bookings.size(); i++) {
			TrainBooking t1 = bookings.get(i);
			TrainBooking t2 = null;
			if( i + 1 < bookings.size() ) {
				t2 = bookings.get(i + 1);
			}
			if(t2 != null) {
				if(t2.getDepDate() != null && t1.getArrDate() != null) {
					long diff = t2.getDepDate().getMillis() - t1.getArrDate().getMillis();
					if(maxDateDiff < diff) {
						maxDateDiff = diff;
						if(t1.getArrStation() != null) {
							arrStation = t1.getArrStation();
						} 
					}
				}
			}
		}
		
		// An empty station counts as no result, so getTripName moves on to hotels.
		if(arrStation !=null && !arrStation.equals("")) return arrStation;
		return null;
	}

	/**
	 * Cached after the first call to getBeginDate and not cleared when items change;
	 * setBeginDate(null) forces a new computation.
	 */
	private XMLDate beginDate;

	// Earliest begin date of all items; non-hotel dates at exactly midnight are treated as having no time and skipped.
	public XMLDate getBeginDate() {
		if(beginDate != null) return beginDate;
		XMLDate _beginDate;
		XMLDate lowestDate = null;
		Collection<TripItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			TripItem item = ((ArrayList<TripItem>) items).get(i);
			 _beginDate = getFirstOrLastDate(item,true);
			if(_beginDate != null) {
				Calendar  cal = Calendar.getInstance();
				cal.setTime(new Date(_beginDate.getMillis()));
				boolean isToApply = true;
				if(!(item instanceof HotelBooking)) {
					if(cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0  && cal.get(Calendar.SECOND) == 0) isToApply = false;
				}
				if(isToApply) {
					if(lowestDate == null) {
						lowestDate = _beginDate;
					} else if( (_beginDate != null) && (lowestDate.getMillis() > _beginDate.getMillis())) {
					    lowestDate = _beginDate;
					}
				}
			}
		}
		beginDate = lowestDate;
		return beginDate;
	}

	public void setBeginDate(XMLDate beginDate) {
		this.beginDate = beginDate;
	}

	private XMLDate endDate;

	public XMLDate getEndDate() {

		// The endDate field serves as the running maximum, so the result stays cached after the
		// first call; setEndDate(null) resets it.
		if(endDate != null) return endDate;
		XMLDate _endDate;
		Collection<TripItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			TripItem item = ((ArrayList<TripItem>) items).get(i);
			_endDate =  getFirstOrLastDate(item,false);
			// Takes the latest end date with no midnight filter; a null endDate accepts whatever
			// the item gives, even another null.
			if(endDate == null || ( (_endDate != null) && (endDate.getMillis() < _endDate.getMillis()) ) ) {
				endDate = _endDate;
			}
		}
		return endDate;
	}

	public void setEndDate(XMLDate endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Picks the start date when first is true and the end date otherwise. OtherTripItem and
	 * CustomItem have one date used for both, and any other type gives null.
	 */
	private XMLDate getFirstOrLastDate(TripItem item, boolean first) {
		XMLDate _date = null;
		if(item instanceof CarBooking) {
			CarBooking car = (CarBooking) item;
			_date = first ? car.getFromDate() : car.getToDate();
		} else if(item instanceof Flight) {
			Flight flight = (Flight) item;
			_date = first ? flight.getDepDate() : flight.getArrDate();
		} else if(item instanceof HotelBooking) {
			HotelBooking hb = (HotelBooking) item;
			_date = first ? hb.getFromDate() : hb.getToDate();
		} else if(item instanceof OtherTripItem) {
			OtherTripItem oti = (OtherTripItem) item;
			_date = oti.getDate();
		} else if(item instanceof TrainBooking) {
			TrainBooking train = (TrainBooking) item;
			_date = first ? train.getDepDate() : train.getArrDate();
		} else if(item instanceof Transfer) {
			Transfer transfer = (Transfer) item;
			_date = first ? transfer.getStartDate() : transfer.getEndDate();
		} else if(item instanceof CustomItem) {
	        CustomItem oti = (CustomItem) item;
	        _date = oti.getStartDate();
	    } else if(item instanceof TransferContainer) {
	    	TransferContainer oti = (TransferContainer) item;
	    	_date = first ? oti.getStartDate() : oti.getToDate();
	    }
		return _date;
	}
	
	/**
	 * Only flights and trains are checked; one observed item marks the whole trip as observed.
	 */
	public boolean isObserved() {
		for (Flight f: getFlights()) {
			if(f.isObserved()) return true;
		}
		for (TrainBooking h: getTrainItems()) {
			if(h.isObserved()) return true;
		}
		return false;
	}
	/**
	 * Loops over copied lists, but the copies hold the same objects, so the flag reaches the
	 * stored bookings.
	 */
	public void setTripObserved(boolean observed) {
		for (Flight f: getFlights()) {
			f.setObserved(observed);
		}
		for (TrainBooking h: getTrainItems()) {
			h.setObserved(observed);
		}
	}
	/**
	 * Only flights, hotels and cars are compared with equals; items of any other type give false.
	 */
	public boolean containsTripItem(TripItem ti) {
		if(ti instanceof Flight) {
			Flight f1 = (Flight) ti;
			for (Flight f : getFlights()) {
				if(f1.equals(f)) return true;
			}
		}
		if(ti instanceof HotelBooking) {
			HotelBooking f1 = (HotelBooking) ti;
			for (HotelBooking f : getHotels()) {
				if(f1.equals(f)) return true;
			}
		}
		if(ti instanceof CarBooking) {
			CarBooking f1 = (CarBooking) ti;
			for (CarBooking f : getCars()) {
				if(f1.equals(f)) return true;
			}
		}
		return false;
		
	}
	/**
	 * Matches the id in every kind except OtherTripItems, and returns true at the first hit.
	 */
	public boolean containsItem(long itemid) {
		for (Flight f: getFlights()) {
			if(f.getId() == itemid) return true;
		}
		for (TrainBooking t: getTrainItems()) {
			if(t.getId() == itemid) return true;
		}
		for (HotelBooking h: getHotels()) {
			if(h.getId() == itemid) return true;
		}
		for (CarBooking c: getCars()) {
			if(c.getId() == itemid) return true;
		}
		for (CustomItem c: getCustomItems()) {
			if(c.getId() == itemid) return true;
		}
		for (Transfer c: getTransfers()) {
			if(c.getId() == itemid) return true;
		}
		return false;
	}
	
	/**
	 * Unsorted, includes OtherTripItems, and merges transfers into supplier groups.
	 */
	public Collection<TripItem> getItems() {
		Collection<TripItem> items = new ArrayList<TripItem>();
		items.addAll(getFlights());
		items.addAll(getOthers());
		items.addAll(getHotels());
		items.addAll(getCars());
		items.addAll(getTrainItems());
		items.addAll(getCustomItems());
		items.addAll(getTransferContainers());
		return items;
	}

	
	/**
	 * Like getItems, but each transfer is listed on its own instead of grouped.
	 */
	public Collection<TripItem> getItemsDontSummarizeTransfer() {
		Collection<TripItem> items = new ArrayList<TripItem>();
		items.addAll(getFlights());
		items.addAll(getOthers());
		items.addAll(getHotels());
		items.addAll(getCars());
		items.addAll(getTrainItems());
		items.addAll(getCustomItems());
		items.addAll(getTransfers());
		return items;
	}
	/**
	 * These append to the stored collection itself, not a copy; a null argument is ignored.
	 */
	public void addFlights(Collection<Flight> _flights) {
		if(_flights!=null) flights.addAll(_flights);
	}
	public void addHotels(Collection<HotelBooking> _hotels) {
		if(_hotels!=null) hotels.addAll(_hotels);
	}
	public void addCars(Collection<CarBooking> _cars) {
		if(_cars!=null) cars.addAll(_cars);
	}
	public void addOther(Collection<OtherTripItem> other) {
		if(other!=null) others.addAll(other);
	}
	public void addTrains(Collection<TrainBooking> train) {
		if(train!=null) trains.addAll(train);
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * Gives "begin-end" as day-month strings, or an empty string when either date is missing.
	 */
	public String getDuration() {
		String duration = "";
		boolean isBeginDate = (getBeginDate() == null ? false : true);
		boolean isEndDate = (getEndDate() == null ? false : true);
		if(isBeginDate & isEndDate) {
			duration = getBeginDate().getDateDayMonth() + "-" + getEndDate().getDateDayMonth();
		}
		
		return duration;
	}
	
	public TrainBooking getTrainBooking(long tid) {
		for (TrainBooking tb : getTrainItems()) {
			if(tb.getId() == tid) {
				return tb;
			}
		}
		return null;
	}
	public CarBooking getCarBooking(long tid) {
		for (CarBooking tb : getCars()) {
			if(tb.getId() == tid) {
				return tb;
			}
		}
		return null;
	}
	public HotelBooking getHotelBookings(long tid) {
		for (HotelBooking tb : getHotels()) {
			if(tb.getId() == tid) {
				return tb;
			}
		}
		return null;
	}
	
	public Flight getFlight(long tid) {
		for (Flight tb : getFlights()) {
			if(tb.getId() == tid) {
				return tb;
			}
		}
		return null;
	}
	public Flight getTransfer(long tid) {
		for (Flight tb : getFlights()) {
			if(tb.getId() == tid) {
				return tb;
			}
		}
		return null;
	}
	/**
	 * Orders trips by begin date. A missing date on either side, or an exception while comparing
	 * (which is logged), gives 0, so such trips rank equal to all others.
	 */
	@Override
	public int compareTo(Trip trip) {
		try{
			if(getBeginDate() != null && trip.getBeginDate() != null) {
				return getBeginDate().compareTo(trip.getBeginDate());
			}
		} catch(Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return 0;
	}
	
	public boolean isToDelete() {
		return toDelete;
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
	}
	
	/**
	 * Returns the first item in sorted order whose end date is after now. If all are past it
	 * returns the last item, and null when there are none.
	 */
	public TripItem getNextTripItem() {
		XMLDate today = new XMLDate(System.currentTimeMillis());
		Collection<TripItem> tripItems = getOrderedItineraries(); 
		TripItem _lastItem = null;
		for (TripItem item: tripItems) {
			if(item instanceof OtherTripItem) continue;
			_lastItem = item;
			XMLDate xmldate = item.getToDate();
			if(xmldate.after(today)) {
				return item;
			}
		}
		return _lastItem;
	}

    /**
     * Unlike the other getters, these return the stored collection itself, so changes to it affect
     * the trip.
     */
    public Collection<POI> getPois() {
        return pois;
    }
    
    public void setPois(Collection<POI> pois) {
        this.pois = pois;
    }
    
    public Collection<Transport> getTransports() {
        return transports;
    }
    
    public void setTransports(Collection<Transport> transports) {
        this.transports = transports;
    }

}
