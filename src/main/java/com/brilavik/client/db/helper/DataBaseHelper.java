/*
 * Opens the app's SQLite database through ORMLite, builds one table per persisted model class,
 * migrates an existing database when the configured schema version rises, and hands out one lazily
 * made Dao per table. Tables fall into two groups. One group is dropped outright by onUpgrade and
 * rebuilt by onCreate with createTable. The other is kept and extended column by column with raw
 * ALTER statements, and onCreate builds those only when absent. onUpgrade ends by calling
 * onCreate, so any table dropped along the way returns empty with its current layout, while the
 * Dao fields form a cache shared by the getters, onUpgrade and close.
 */
package com.brilavik.client.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brilavik.client.MTCProperties;
import com.brilavik.model.client.xml.ccenter.CCCPComponent;
import com.brilavik.model.client.xml.ccenter.CCCPLayout;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.checkinitem.CheckInItem;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;
import com.brilavik.model.client.xml.companydata.CompanyData;
import com.brilavik.model.client.xml.currency.Currency;
import com.brilavik.model.client.xml.itinerary.CarBooking;
import com.brilavik.model.client.xml.itinerary.Carrier;
import com.brilavik.model.client.xml.itinerary.CustomItem;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.OtherTripItem;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.Transfer;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.itinerary.poi.POIPicture;
import com.brilavik.model.client.xml.itinerary.transport.Transport;
import com.brilavik.model.client.xml.mybayer.Emergency;
import com.brilavik.model.client.xml.notification.TransportStatus;
import com.brilavik.model.client.xml.notification.TransportStatusHotel;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.Facility;
import com.brilavik.model.client.xml.sites.Property;
import com.brilavik.model.client.xml.sites.Service;
import com.brilavik.model.client.xml.sites.SiteSelection;
import com.brilavik.model.client.xml.travelGuard.TGClientRuleLink;
import com.brilavik.model.client.xml.travelGuard.TGRule;
import com.brilavik.model.client.xml.travelGuard.TGRuleAction;
import com.brilavik.model.client.xml.wallet.WalletEntry;
import com.brilavik.model.client.xml.weather.Weather;
import com.brilavik.model.client.xml.weather.WeatherData;
import com.brilavik.model.client.xml.weather.WeatherItemType;

import java.sql.SQLException;

/**
 * There are 34 tables and 34 matching Dao fields, and onCreate, reset and close each touch all 34,
 * so a new model class needs an entry in each of those places as well as its own field and getter.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name of the database; SQLiteOpenHelper opens the file under this name in the app's
	 * database directory, or creates it there if it is absent.
	 */
	private static final String DATABASE_NAME = "mtc.db";

	/**
	 * Cached Dao per table, null until its getter first runs and null again after close; onUpgrade
	 * also fills several of these by calling the getters.
	 */
	private Dao<CarBooking, Integer> carBookingDAO = null;
	private Dao<TrainBooking, Integer> trainBookingDAO = null;
	private Dao<Flight, Integer> flightBookingDAO = null;
	private Dao<HotelBooking, Integer> hotelBookingDAO = null;
	private Dao<CustomItem, Integer> customItemDAO = null;
	private Dao<OtherTripItem, Integer> otherItemDAO = null;
	private Dao<Transfer, Integer> transferDAO = null;
	private Dao<Trip, Integer> tripDAO = null;
	/**
	 * Currency rows are keyed by String, as are Carrier rows below, while most other tables use
	 * Integer keys.
	 */
	private Dao<Currency, String> currencyDAO = null;
	private Dao<CheckInItem, Integer> checkInDAO = null;
	private Dao<Weather, Integer> weatherDAO = null;
	private Dao<WeatherData, Integer> weatherDataDAO = null;
	private Dao<WeatherItemType, Integer> weatherItemTypeDAO = null;
	private Dao<TransportStatus, Integer> transportStatusDAO = null;
	private Dao<TransportStatusHotel, Integer> transportStatusHotelDAO = null;
	private Dao<CCCPMessage, Integer> cccpMessageDAO = null;
	private Dao<CCCPLayout, Integer> cccpLayoutDAO = null;
	private Dao<CCCPComponent, Integer> cccpComonentDAO = null;
	private Dao<CompanyData, Integer> companyDataDAO = null;
	private Dao<TGRuleAction, Integer> tgruleactionDAO = null;
	private Dao<TGRule, Integer> tgruleDAO = null;
	private Dao<TGClientRuleLink, Integer> tglinkDAO = null;
	private Dao<Emergency, Integer> emergencyDAO = null;
	private Dao<SiteSelection, Integer> siteSelectionDAO = null;
	private Dao<CompanySite, Integer> siteDAO = null;
	private Dao<Service, Integer> serviceDAO = null;
	private Dao<Facility, Integer> facilityDAO = null;
	private Dao<Property, Integer> propertyDAO = null;
	private Dao<WalletEntry, Integer> walletEntryDAO = null;
	private Dao<BookingInvoiceOffice, Integer> bookingInvoiceOfficeDAO = null;
	private Dao<Carrier, String> carrierDAO = null;
	/**
	 * POI, Transport and POIPicture use Long keys, the only tables here that do.
	 */
	private Dao<POI, Long> poiDAO = null;
	private Dao<Transport, Long> transportDAO = null;
	private Dao<POIPicture, Long> poiPictureDAO = null;

	/**
	 * The schema version comes from MTCProperties rather than a constant; SQLiteOpenHelper stores
	 * it in the file and, on open, calls onCreate for a new file or onUpgrade when this number is
	 * higher than the stored one. The null argument selects the default cursor factory.
	 */
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, MTCProperties.getInstance(context).getDBVersion());
	}

	/**
	 * Creates all 34 tables. The 21 built with createTable throw an SQLException if the table
	 * already exists, so this relies on them being absent. That holds on a new file, after the
	 * drops at the top of onUpgrade, and after reset. The 13 built with createTableIfNotExists are
	 * exactly the ones onUpgrade keeps, so a call from onUpgrade leaves them and their rows in
	 * place.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DataBaseHelper.class.getName(), "onCreate");

			// The booking and transfer tables survive upgrades, so they are created only when
			// missing.
			TableUtils.createTableIfNotExists(connectionSource, CarBooking.class);
			TableUtils.createTableIfNotExists(connectionSource, TrainBooking.class);
			TableUtils.createTableIfNotExists(connectionSource, Flight.class);
			TableUtils.createTableIfNotExists(connectionSource, HotelBooking.class);
			TableUtils.createTableIfNotExists(connectionSource, Transfer.class);
			// From here createTable is used; each of these tables is dropped unconditionally at
			// the start of onUpgrade, so none exists when onCreate runs from there.
			TableUtils.createTable(connectionSource, OtherTripItem.class);
			TableUtils.createTable(connectionSource, Trip.class);
			TableUtils.createTable(connectionSource, CheckInItem.class);
			TableUtils.createTable(connectionSource, Currency.class);
			TableUtils.createTable(connectionSource, Weather.class);
			TableUtils.createTable(connectionSource, WeatherData.class);
			TableUtils.createTable(connectionSource, WeatherItemType.class);
			TableUtils.createTable(connectionSource, TransportStatus.class);
			TableUtils.createTable(connectionSource, TransportStatusHotel.class);
			
			// The three CCCP tables are kept across upgrades; CCCPMessage gains columns in the
			// version 18 step.
			TableUtils.createTableIfNotExists(connectionSource, CCCPMessage.class);
			TableUtils.createTableIfNotExists(connectionSource, CCCPLayout.class);
			TableUtils.createTableIfNotExists(connectionSource, CCCPComponent.class);
			
			TableUtils.createTable(connectionSource, CompanyData.class);
			
			TableUtils.createTable(connectionSource, TGRuleAction.class);
			TableUtils.createTable(connectionSource, TGRule.class);
			TableUtils.createTable(connectionSource, TGClientRuleLink.class);
			
			TableUtils.createTable(connectionSource, Emergency.class);
			
			TableUtils.createTable(connectionSource, SiteSelection.class);
			TableUtils.createTable(connectionSource, CompanySite.class);
			TableUtils.createTable(connectionSource, Service.class);
			TableUtils.createTable(connectionSource, Facility.class);
			TableUtils.createTable(connectionSource, Property.class);
			
			// WalletEntry is kept and extended in the version 6 step, while BookingInvoiceOffice
			// and Carrier are rebuilt on every upgrade.
			TableUtils.createTableIfNotExists(connectionSource, WalletEntry.class);
			TableUtils.createTable(connectionSource, BookingInvoiceOffice.class);
			TableUtils.createTable(connectionSource, Carrier.class);
			
			// POI, POIPicture, Transport and CustomItem are kept across upgrades, and no ALTER
			// step touches them, so an existing copy is left as it is.
			TableUtils.createTableIfNotExists(connectionSource, POI.class);
			
			TableUtils.createTableIfNotExists(connectionSource, POIPicture.class);
			
			TableUtils.createTableIfNotExists(connectionSource, Transport.class);
			
			TableUtils.createTableIfNotExists(connectionSource, CustomItem.class);
			
		} catch (SQLException e) {
			// onCreate cannot throw a checked exception, so the SQLException is wrapped in a
			// RuntimeException to carry the failure out of the database open call instead of
			// swallowing it.
			Log.e(DataBaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Migrates a database whose stored version is below the configured one. It drops the 21
	 * rebuild-on-upgrade tables and their rows. It then runs, in ascending order, each version
	 * step whose threshold exceeds oldVersion, and finally calls onCreate to recreate whatever is
	 * missing. For oldVersion 10, the steps for below 11, 12, 14, 17, 18 and 19 run and those for
	 * 6, 7, 8 and 9 are skipped. Steps are chosen by oldVersion alone, since newVersion is never
	 * read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DataBaseHelper.class.getName(), "onUpgrade");

			// ignoreErrors true lets each drop pass quietly when its table is absent, so a
			// database missing some of these tables still upgrades.
			TableUtils.dropTable(connectionSource, OtherTripItem.class, true);
			TableUtils.dropTable(connectionSource, Trip.class, true);
			TableUtils.dropTable(connectionSource, Currency.class, true);
			TableUtils.dropTable(connectionSource, CheckInItem.class, true);
			TableUtils.dropTable(connectionSource, TransportStatus.class, true);
			TableUtils.dropTable(connectionSource, TransportStatusHotel.class, true);
			TableUtils.dropTable(connectionSource, Weather.class, true);
			TableUtils.dropTable(connectionSource, WeatherData.class, true);
			TableUtils.dropTable(connectionSource, WeatherItemType.class, true);
			TableUtils.dropTable(connectionSource, CompanyData.class, true);
			TableUtils.dropTable(connectionSource, TGRuleAction.class, true);
			TableUtils.dropTable(connectionSource, TGRule.class, true);
			TableUtils.dropTable(connectionSource, TGClientRuleLink.class, true);
			TableUtils.dropTable(connectionSource, Emergency.class, true);
			TableUtils.dropTable(connectionSource, SiteSelection.class, true);
			TableUtils.dropTable(connectionSource, Service.class, true);
			TableUtils.dropTable(connectionSource, Facility.class, true);
			TableUtils.dropTable(connectionSource, CompanySite.class, true);
			TableUtils.dropTable(connectionSource, Property.class, true);
			TableUtils.dropTable(connectionSource, BookingInvoiceOffice.class, true);
			TableUtils.dropTable(connectionSource, Carrier.class, true);

			// Each version step follows one pattern. It runs raw ALTER statements and, if any of
			// them throws, logs the failure and drops the affected tables so the closing onCreate
			// rebuilds them empty with every current column. SQLite rejects ADD COLUMN for a name
			// the table already has, and that failure also lands in the drop branch.
			if (oldVersion < 6) {
				try {
					// The Dao is fetched only to run raw SQL on the helper's connection; the row
					// count executeRaw returns is ignored.
					walletEntryDAO = getWalletEntryDAO();
					walletEntryDAO.executeRaw("ALTER table 'WalletEntry' ADD COLUMN lastName TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update WalletEntry!?", e);
					TableUtils.dropTable(connectionSource, WalletEntry.class, true);
				}
			}

			// Flight and TrainBooking share one try, so a failing statement on either table drops
			// both, even if the Flight ALTER already succeeded.
			if (oldVersion < 7) {
				try {
					flightBookingDAO = getFlightBookingDAO();
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN checkinLink TEXT;");

					trainBookingDAO = getTrainBookingDAO();
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN duration TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN seat TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Flight!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
					TableUtils.dropTable(connectionSource, TrainBooking.class, true);
				}
			}

			// Steps 8 and 9 both alter CarBooking; with oldVersion below 8 both run, adding
			// telephone first and then depMapURL and arrMapURL.
			if (oldVersion < 8) {
				try {
					carBookingDAO = getCarBookingDao();
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN telephone TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Carbooking!?", e);
					TableUtils.dropTable(connectionSource, CarBooking.class, true);
				}
			}

			if (oldVersion < 9) {
				try {
					carBookingDAO = getCarBookingDao();
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN depMapURL TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN arrMapURL TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Carbooking!?", e);
					TableUtils.dropTable(connectionSource, CarBooking.class, true);
				}
			}
			// If an earlier step already dropped Flight, this ALTER fails on the missing table and
			// the catch drops it again, which ignoreErrors lets pass, and onCreate still rebuilds
			// it at the end.
			if (oldVersion < 11) {
				try {
					flightBookingDAO = getFlightBookingDAO();
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN seat TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Flight!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
				}
			}
			if (oldVersion < 12) {
				try {
					flightBookingDAO = getFlightBookingDAO();
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN flightDetails TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Flight!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
				}
			}

			// add the nights column only if the table does not have it yet
			try {
				// LIMIT 0 returns no rows, but the cursor still reports the column names, so
				// getColumnIndex can test for the column; it returns -1 when the name is absent.
				Cursor cursor = db.rawQuery("SELECT * FROM 'HotelBooking' LIMIT 0", null);
				int nightsIndex;
				try {
					nightsIndex = cursor.getColumnIndex("nights");
				} finally {
					// Closing in finally releases the cursor even if getColumnIndex throws.
					cursor.close();
				}
				// Unlike the numbered steps, this check runs on every upgrade whatever oldVersion
				// is, and the lookup keeps the ALTER from meeting an existing nights column.
				if (nightsIndex != -1) {
					Log.d("", "Column nights exists - do nothing");
				} else {
					Log.d("", "Column nights does not exist - create");
					hotelBookingDAO = getHotelBookingDAO();
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN nights INTEGER;");
				}

			} catch (Exception e) {
				// A failure here is only logged. If an earlier step dropped HotelBooking, the
				// query throws and onCreate recreates the table later with its current columns.
				Log.e(DataBaseHelper.class.getName(), "Can't upgrade databases", e);
			}

			// Step 14 adds coordinate, emission and code columns to all four booking tables in one
			// try. If any single statement fails, all four tables are dropped and their rows lost,
			// including tables whose ALTERs had already gone through.
			if (oldVersion < 14) {
				try {
					flightBookingDAO = getFlightBookingDAO();
					trainBookingDAO = getTrainBookingDAO();
					hotelBookingDAO = getHotelBookingDAO();
					carBookingDAO = getCarBookingDao();

					// Under SQLite's type-name rules DOUBLE gives the column REAL affinity; the
					// declared type is only an affinity hint.
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN depLat DOUBLE;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN depLon DOUBLE;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN arrLat DOUBLE;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN arrLon DOUBLE;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN emission TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN miles TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN category TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN agencyCode TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN supplierCode TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN referenceCode TEXT;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN ticketNumber TEXT;");

					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN depLat DOUBLE;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN depLon DOUBLE;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN arrLat DOUBLE;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN arrLon DOUBLE;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN emission TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN miles TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN agencyCode TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN supplierCode TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN referenceCode TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN ticketNumber TEXT;");

					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN lat DOUBLE;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN lon DOUBLE;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN category TEXT;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN roomType TEXT;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN agencyCode TEXT;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN supplierCode TEXT;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN referenceCode TEXT;");

					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN depLat DOUBLE;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN depLon DOUBLE;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN arrLat DOUBLE;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN arrLon DOUBLE;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN emission TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN miles TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN agencyCode TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN supplierCode TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN referenceCode TEXT;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN ticketNumber TEXT;");

				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Tripitems!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
					TableUtils.dropTable(connectionSource, TrainBooking.class, true);
					TableUtils.dropTable(connectionSource, HotelBooking.class, true);
					TableUtils.dropTable(connectionSource, CarBooking.class, true);
				}
			}

			// LONG contains none of the substrings SQLite maps to INTEGER, TEXT, BLOB or REAL
			// affinity, so these columns get NUMERIC affinity, which still stores whole numbers as
			// integers.
			if (oldVersion < 17) {
				try {
					flightBookingDAO = getFlightBookingDAO();
					trainBookingDAO = getTrainBookingDAO();
					hotelBookingDAO = getHotelBookingDAO();
					carBookingDAO = getCarBookingDao();

					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN startPOI LONG;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN startPOI LONG;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN startPOI LONG;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN startPOI LONG;");
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN endPOI LONG;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN endPOI LONG;");
					hotelBookingDAO.executeRaw("ALTER table 'HotelBooking' ADD COLUMN endPOI LONG;");
					carBookingDAO.executeRaw("ALTER table 'CarBooking' ADD COLUMN endPOI LONG;");

				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Tripitems!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
					TableUtils.dropTable(connectionSource, TrainBooking.class, true);
					TableUtils.dropTable(connectionSource, HotelBooking.class, true);
					TableUtils.dropTable(connectionSource, CarBooking.class, true);
				}
			}
			
			// Only CCCPMessage changes in this step, so a failure drops just that table; the log
			// text is the same as in the trip-item steps.
			if (oldVersion < 18) {
				try {	
					cccpMessageDAO = getCCCPMessageDAO();
					cccpMessageDAO.executeRaw("ALTER table 'CCCPMessage' ADD COLUMN processingDateMillis LONG;");
					cccpMessageDAO.executeRaw("ALTER table 'CCCPMessage' ADD COLUMN processingDateString TEXT;");
					cccpMessageDAO.executeRaw("ALTER table 'CCCPMessage' ADD COLUMN messageType TEXT;");
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Tripitems!?", e);
					TableUtils.dropTable(connectionSource, CCCPMessage.class, true);
				}
			}
			
			// Each step fetches its Daos through the getters, which return the cached one when an
			// earlier step already filled the field, so the step works whether or not earlier
			// steps ran.
			if (oldVersion < 19) {
				try {
					
					flightBookingDAO = getFlightBookingDAO();
					trainBookingDAO = getTrainBookingDAO();
					
					flightBookingDAO.executeRaw("ALTER table 'Flight' ADD COLUMN gate TEXT;");
					trainBookingDAO.executeRaw("ALTER table 'TrainBooking' ADD COLUMN wagon TEXT;");
					
				} catch (Exception e) {
					Log.e(DataBaseHelper.class.getName(), "could not update Tripitems!?", e);
					TableUtils.dropTable(connectionSource, Flight.class, true);
					TableUtils.dropTable(connectionSource, TrainBooking.class, true);
				}
			}

			// Recreates the 21 dropped tables and any kept table that a failed step removed; kept
			// tables that survived keep their rows. A RuntimeException from onCreate passes
			// straight through, because the catch below takes only SQLException.
			onCreate(db, connectionSource);

		} catch (SQLException e) {
			// Reached when one of the dropTable calls throws; the exception is rethrown unchecked
			// for the same reason as in onCreate.
			Log.e(DataBaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wipes all stored data by dropping all 34 tables and rebuilding them empty through onCreate.
	 * Unlike close, it leaves the cached Dao fields untouched.
	 */
	public void reset() {
		try {
			Log.i(DataBaseHelper.class.getName(), "reset");

			TableUtils.dropTable(connectionSource, CarBooking.class, true);
			TableUtils.dropTable(connectionSource, TrainBooking.class, true);
			TableUtils.dropTable(connectionSource, Flight.class, true);
			TableUtils.dropTable(connectionSource, HotelBooking.class, true);
			TableUtils.dropTable(connectionSource, OtherTripItem.class, true);
			TableUtils.dropTable(connectionSource, Trip.class, true);
			TableUtils.dropTable(connectionSource, Currency.class, true);
			TableUtils.dropTable(connectionSource, CheckInItem.class, true);
			TableUtils.dropTable(connectionSource, CustomItem.class, true);
			TableUtils.dropTable(connectionSource, Transfer.class, true);
			TableUtils.dropTable(connectionSource, TransportStatus.class, true);
			TableUtils.dropTable(connectionSource, TransportStatusHotel.class, true);
			TableUtils.dropTable(connectionSource, Weather.class, true);
			TableUtils.dropTable(connectionSource, WeatherData.class, true);
			TableUtils.dropTable(connectionSource, WeatherItemType.class, true);
			TableUtils.dropTable(connectionSource, CCCPMessage.class, true);
			TableUtils.dropTable(connectionSource, CCCPLayout.class, true);
			TableUtils.dropTable(connectionSource, CCCPComponent.class, true);
			TableUtils.dropTable(connectionSource, CompanyData.class, true);
			TableUtils.dropTable(connectionSource, TGRuleAction.class, true);
			TableUtils.dropTable(connectionSource, TGRule.class, true);
			TableUtils.dropTable(connectionSource, TGClientRuleLink.class, true);
			TableUtils.dropTable(connectionSource, Emergency.class, true);
			TableUtils.dropTable(connectionSource, SiteSelection.class, true);
			TableUtils.dropTable(connectionSource, Service.class, true);
			TableUtils.dropTable(connectionSource, Facility.class, true);
			TableUtils.dropTable(connectionSource, CompanySite.class, true);
			TableUtils.dropTable(connectionSource, Property.class, true);
			TableUtils.dropTable(connectionSource, BookingInvoiceOffice.class, true);
			// Unlike onUpgrade, reset also drops the tables that upgrades keep, such as
			// WalletEntry, POI, POIPicture and Transport.
			TableUtils.dropTable(connectionSource, WalletEntry.class, true);
			TableUtils.dropTable(connectionSource, Carrier.class, true);
			TableUtils.dropTable(connectionSource, POI.class, true);
			TableUtils.dropTable(connectionSource, POIPicture.class, true);
			TableUtils.dropTable(connectionSource, Transport.class, true);

			// getWritableDatabase is passed only because onCreate's signature requires a database;
			// onCreate builds the tables through connectionSource and does not read that argument.
			onCreate(getWritableDatabase(), connectionSource);
			
		} catch (Exception e) {
			// Catching Exception rather than only SQLException means a RuntimeException from
			// onCreate is logged here and wrapped a second time.
			Log.e(DataBaseHelper.class.getName(), "Can't reset databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the connection through the superclass first, then clears every cached Dao field, so
	 * each getter calls getDao again the next time it is used.
	 */
	@Override
	public void close() {
		super.close();

		carBookingDAO = null;
		trainBookingDAO = null;
		flightBookingDAO = null;
		hotelBookingDAO = null;
		customItemDAO = null;
		otherItemDAO = null;
		transferDAO = null;
		tripDAO = null;
		currencyDAO = null;
		checkInDAO = null;
		weatherDAO = null;
		weatherDataDAO = null;
		weatherItemTypeDAO = null;
		transportStatusDAO = null;
		transportStatusHotelDAO = null;
		cccpMessageDAO = null;
		cccpLayoutDAO = null;
		cccpComonentDAO = null;
		companyDataDAO = null;
		tglinkDAO = null;
		tgruleactionDAO = null;
		tgruleDAO = null;
		emergencyDAO = null;
		siteSelectionDAO = null;
		siteDAO = null;
		serviceDAO = null;
		facilityDAO = null;
		propertyDAO = null;
		walletEntryDAO = null;
		bookingInvoiceOfficeDAO = null;
		carrierDAO = null;
		poiDAO = null;
		transportDAO = null;
		poiPictureDAO = null;

	}

	/**
	 * Lazy getter: the first call asks ORMLite's getDao for the CarBooking Dao and stores it, and
	 * later calls return the stored one until close clears it. A SQLException is logged and
	 * replaced by an Error that has no message or cause, so only the log entry holds the reason.
	 * The catch (Exception) blocks in onUpgrade do not catch that Error.
	 */
	public Dao<CarBooking, Integer> getCarBookingDao() {
		if (carBookingDAO == null) {
			try {
				carBookingDAO = getDao(CarBooking.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return carBookingDAO;

	}

	/**
	 * Same lazy pattern as getCarBookingDao; onUpgrade uses it in steps 7, 14, 17 and 19 to alter
	 * TrainBooking.
	 */
	public Dao<TrainBooking, Integer> getTrainBookingDAO() {
		if (trainBookingDAO == null) {
			try {
				trainBookingDAO = getDao(TrainBooking.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return trainBookingDAO;

	}

	/**
	 * Same lazy pattern; CustomItem is created only when missing and no onUpgrade step alters it.
	 */
	public Dao<CustomItem, Integer> getCustomItemDAO() {
		if (customItemDAO == null) {
			try {
				customItemDAO = getDao(CustomItem.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return customItemDAO;

	}

	/**
	 * onUpgrade uses this in steps 7, 11, 12, 14, 17 and 19, more than any other table here.
	 */
	public Dao<Flight, Integer> getFlightBookingDAO() {
		if (flightBookingDAO == null) {
			try {
				flightBookingDAO = getDao(Flight.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return flightBookingDAO;

	}

	/**
	 * Used by the nights check and by steps 14 and 17 of onUpgrade.
	 */
	public Dao<HotelBooking, Integer> getHotelBookingDAO() {
		if (hotelBookingDAO == null) {
			try {
				hotelBookingDAO = getDao(HotelBooking.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return hotelBookingDAO;

	}

	/**
	 * Transfer is kept across upgrades with no ALTER step, and only reset drops it.
	 */
	public Dao<Transfer, Integer> getTransferDAO() {
		if (transferDAO == null) {
			try {
				transferDAO = getDao(Transfer.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return transferDAO;

	}

	public Dao<OtherTripItem, Integer> getOtherItemDAO() {
		if (otherItemDAO == null) {
			try {
				otherItemDAO = getDao(OtherTripItem.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return otherItemDAO;

	}

	/**
	 * Trip is dropped and rebuilt empty on every upgrade, so rows stored through this Dao do not
	 * survive a version change.
	 */
	public Dao<Trip, Integer> getTripDAO() {
		if (tripDAO == null) {
			try {
				tripDAO = getDao(Trip.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return tripDAO;

	}

	/**
	 * Keyed by String; like Trip, the Currency table is rebuilt empty on every upgrade.
	 */
	public Dao<Currency, String> getCurrencyDao() {
		if (currencyDAO == null) {
			try {
				currencyDAO = getDao(Currency.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return currencyDAO;

	}

	public Dao<CheckInItem, Integer> getCheckinDAO() {
		if (checkInDAO == null) {
			try {
				checkInDAO = getDao(CheckInItem.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return checkInDAO;

	}

	public Dao<Weather, Integer> getWeatherDao() {
		if (weatherDAO == null) {
			try {
				weatherDAO = getDao(Weather.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return weatherDAO;

	}

	public Dao<WeatherData, Integer> getWeatherDataDAO() {
		if (weatherDataDAO == null) {
			try {
				weatherDataDAO = getDao(WeatherData.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return weatherDataDAO;

	}

	public Dao<WeatherItemType, Integer> getWeatherItemTypeDAO() {
		if (weatherItemTypeDAO == null) {
			try {
				weatherItemTypeDAO = getDao(WeatherItemType.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return weatherItemTypeDAO;

	}

	public Dao<TransportStatus, Integer> getTransportStatusDAO() {
		if (transportStatusDAO == null) {
			try {
				transportStatusDAO = getDao(TransportStatus.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return transportStatusDAO;

	}

	public Dao<TransportStatusHotel, Integer> getTransportStatusHotelDAO() {
		if (transportStatusHotelDAO == null) {
			try {
				transportStatusHotelDAO = getDao(TransportStatusHotel.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return transportStatusHotelDAO;

	}

	/**
	 * Step 18 of onUpgrade uses this to add the processingDateMillis, processingDateString and
	 * messageType columns.
	 */
	public Dao<CCCPMessage, Integer> getCCCPMessageDAO() {
		if (cccpMessageDAO == null) {
			try {
				cccpMessageDAO = getDao(CCCPMessage.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return cccpMessageDAO;

	}

	public Dao<CCCPLayout, Integer> getCCCPLayoutDAO() {
		if (cccpLayoutDAO == null) {
			try {
				cccpLayoutDAO = getDao(CCCPLayout.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return cccpLayoutDAO;

	}

	public Dao<CCCPComponent, Integer> getCCCPComponentDAO() {
		if (cccpComonentDAO == null) {
			try {
				cccpComonentDAO = getDao(CCCPComponent.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return cccpComonentDAO;

	}

	public Dao<CompanyData, Integer> getCompanyDataDAO() {
		if (companyDataDAO == null) {
			try {
				companyDataDAO = getDao(CompanyData.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return companyDataDAO;

	}

	/**
	 * getTgruleactionDAO, getTglinkDAO and getTgruleDAO each cache their own field; all three
	 * tables are rebuilt on every upgrade.
	 */
	public Dao<TGRuleAction, Integer> getTgruleactionDAO() {
		if (tgruleactionDAO == null) {
			try {
				tgruleactionDAO = getDao(TGRuleAction.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return tgruleactionDAO;

	}

	public Dao<TGClientRuleLink, Integer> getTglinkDAO() {
		if (tglinkDAO == null) {
			try {
				tglinkDAO = getDao(TGClientRuleLink.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return tglinkDAO;

	}

	public Dao<TGRule, Integer> getTgruleDAO() {
		if (tgruleDAO == null) {
			try {
				tgruleDAO = getDao(TGRule.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return tgruleDAO;

	}

	public Dao<Emergency, Integer> getEmergencyDAO() {
		if (emergencyDAO == null) {
			try {
				emergencyDAO = getDao(Emergency.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return emergencyDAO;

	}

	public Dao<SiteSelection, Integer> getSiteSelectionDAO() {
		if (siteSelectionDAO == null) {
			try {
				siteSelectionDAO = getDao(SiteSelection.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return siteSelectionDAO;

	}

	public Dao<CompanySite, Integer> getSiteDAO() {
		if (siteDAO == null) {
			try {
				siteDAO = getDao(CompanySite.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return siteDAO;

	}

	public Dao<Facility, Integer> getFacilityDAO() {
		if (facilityDAO == null) {
			try {
				facilityDAO = getDao(Facility.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return facilityDAO;

	}

	public Dao<Service, Integer> getServiceDAO() {
		if (serviceDAO == null) {
			try {
				serviceDAO = getDao(Service.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return serviceDAO;

	}

	public Dao<Property, Integer> getPropertyDAO() {
		if (propertyDAO == null) {
			try {
				propertyDAO = getDao(Property.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return propertyDAO;

	}
	
	/**
	 * Step 6 of onUpgrade uses this; WalletEntry is kept across upgrades unless that step fails
	 * and drops it.
	 */
	public Dao<WalletEntry, Integer> getWalletEntryDAO() {
		if (walletEntryDAO == null) {
			try {
				walletEntryDAO = getDao(WalletEntry.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return walletEntryDAO;

	}

	public Dao<BookingInvoiceOffice, Integer> getBookingInvoiceOfficeDAO() {
		if (bookingInvoiceOfficeDAO == null) {
			try {
				bookingInvoiceOfficeDAO = getDao(BookingInvoiceOffice.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return bookingInvoiceOfficeDAO;

	}

	/**
	 * Keyed by String; the Carrier table is rebuilt empty on every upgrade.
	 */
	public Dao<Carrier, String> getCarrierDAO() {
		if (carrierDAO == null) {
			try {
				carrierDAO = getDao(Carrier.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return carrierDAO;

	}
	
	/**
	 * Keyed by Long, as are Transport and POIPicture below; all three are kept across upgrades and
	 * no step alters them.
	 */
	public Dao<POI, Long> getPOIDAO() {
		if (poiDAO == null) {
			try {
				poiDAO = getDao(POI.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return poiDAO;

	}
	
	public Dao<Transport, Long> getTransportDAO() {
		if (transportDAO == null) {
			try {
				transportDAO = getDao(Transport.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return transportDAO;

	}
	
	/**
	 * POIPicture, like POI and Transport, appears in onCreate, reset and close but in no onUpgrade
	 * step.
	 */
	public Dao<POIPicture, Long> getPOIPictureDAO() {
		if (poiPictureDAO == null) {
			try {
				poiPictureDAO = getDao(POIPicture.class);
			} catch (SQLException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				throw new Error();
			}
		}

		return poiPictureDAO;

	}
}
