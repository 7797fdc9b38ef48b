/*
 * Replaces the locally stored itinerary with a new list of trips, and reads trips and their
 * bookings back through ORMLite DAOs obtained from the DataBaseHelper. insertTrips first wipes the
 * trip and booking tables via clearTrips. It then creates each Trip row and, for each non-null
 * child collection, runs a batch that links every child to its trip and creates it. The remaining
 * methods are thin readers and writers: list queries, id lookups, type-dispatched updates and
 * deletion of trips flagged toDelete. Most methods log an SQLException and return null or do
 * nothing, while the single-item getters throw it to the caller.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.itinerary.CarBooking;
import com.brilavik.model.client.xml.itinerary.Carrier;
import com.brilavik.model.client.xml.itinerary.CustomItem;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.OtherTripItem;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.Transfer;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.itinerary.poi.POIPicture;
import com.brilavik.model.client.xml.itinerary.transport.Transport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All members are static, and each obtains its DAOs through getDatabaseHelper with the given
 * Context.
 */
public class TripsDBController extends DatabaseController 
{
	

	
	/**
	 * Performs a full replace, not a merge: existing trips and bookings are deleted before any of
	 * the passed trips are written. Each trip row is created before its child collections, which
	 * are then linked to it with setTrip.
	 */
	public static void insertTrips(final ArrayList<Trip> trips, Context cxt)
	{
		DataBaseHelper dh = getDatabaseHelper(cxt);
		// clearTrips swallows its own errors, so insertion proceeds even if the old rows could not
		// all be removed.
		clearTrips(cxt);
		try {
			for (final Trip t : trips) 
			{
				
				
				t.prepareForDBInsert();

				getDatabaseHelper(cxt).getTripDAO().create(t);
				
				
				 
				
				// Each collection is written inside its own callBatchTasks call, which ORMLite
				// runs as one batch on that DAO; a null collection is skipped, and an empty one
				// gives an empty batch.
				if(t.getCars()!=null)
				{
					final Dao<CarBooking,Integer> dao = dh.getCarBookingDao();
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertsCar(dao,t.getCars(),t );
								return null;
							}
						});
					}
					catch (Exception e)
					{
						// A failure in one collection's batch is logged, and the remaining
						// collections and trips are still processed.
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
						
					}
				}
				if(t.getHotels()!=null)
				{
					final Dao<HotelBooking,Integer> dao = dh.getHotelBookingDAO();
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertsHotel(dao,t.getHotels(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				if(t.getFlights()!=null)
				{
					final Dao<Flight,Integer> dao = dh.getFlightBookingDAO();
					// Carriers are written alongside flights in the same batch callback, through
					// their own String-keyed DAO.
					final Dao<Carrier,String> carrierDao = dh.getCarrierDAO();
				
					
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{

							@Override
							public Void call() throws Exception
							{
								doInsertsFlight(dao,carrierDao,t.getFlights(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				if(t.getTrains()!=null)
				{
					final Dao<TrainBooking,Integer> dao = dh.getTrainBookingDAO();
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertsTrain(dao,t.getTrainItems(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				
				if(t.getCustomItems()!=null)
				{
					final Dao<CustomItem,Integer> dao = dh.getCustomItemDAO();
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertCustomItems(dao,t.getCustomItems(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				if(t.getTransfers()!=null)
				{
					final Dao<Transfer,Integer> dao = dh.getTransferDAO();
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertTransfers(dao,t.getTransfers(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				if(t.getPois()!=null)
				{
					final Dao<POI,Long> dao = dh.getPOIDAO();
					// Pictures are stored through a second DAO from within the POI batch.
					final Dao<POIPicture,Long> ppdao = dh.getPOIPictureDAO();
	
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertPOIs(dao,ppdao,t.getPois(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
				
				if(t.getTransports()!=null)
				{
					final Dao<Transport,Long> dao = dh.getTransportDAO();
					
					try
					{
						dao.callBatchTasks(new Callable<Void>()
						{
	
							@Override
							public Void call() throws Exception
							{
								doInsertTransports(dao,t.getTransports(),t);
								return null;
							}
						});
					}
					catch (Exception e)
					{
						Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
					}
				}
	
			}
		} catch (SQLException e) {
			// Only an SQLException from creating a Trip row reaches here; because the try encloses
			// the whole loop, it stops every trip after the failing one from being written.
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			
		}
	}
	/**
	 * Empties the trip, flight, train, car, hotel, custom item and transfer tables with
	 * unconditioned delete builders. POI, transport and carrier tables are not cleared here, and
	 * their inserts use createOrUpdate or createIfNotExists, which match existing rows by id.
	 */
	private static void clearTrips(Context c)
	{
		
		try {
			// The deletes share one try, so the first failing delete leaves all later tables
			// untouched.
			getDatabaseHelper(c).getTripDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getFlightBookingDAO().deleteBuilder().delete();
			
			getDatabaseHelper(c).getTrainBookingDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getCarBookingDao().deleteBuilder().delete();
			getDatabaseHelper(c).getHotelBookingDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getCustomItemDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getTransferDAO().deleteBuilder().delete();
		} catch (Exception e) {
			Log.e("",e.getMessage());
		}
	}
	/**
	 * Returns null when no trip has that id or the query fails.
	 */
	public static Trip getTrip(long bmid, Context c)
	{
		
		Trip trip = null;
		try
		{
			// The id is narrowed to int to match the Integer key of the trip DAO; values beyond
			// int range wrap, e.g. 4294967297L becomes 1.
			trip = getDatabaseHelper(c).getTripDAO().queryForId((int)bmid);
		}
		catch (SQLException e)
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			
		}
		return trip;
	}
	
	/**
	 * Returns trips whose toDelete column is true, or null (not an empty list) if the query fails.
	 */
	public static List<Trip> getTripsToDelete(Context c)
	{

		List<Trip> list = null;
		try {
			QueryBuilder<Trip,Integer> queryBuilder = getDatabaseHelper(c)
				.getTripDAO().queryBuilder();
			
			queryBuilder.where().eq("toDelete", true);

			PreparedQuery<Trip> preparedQuery = queryBuilder.prepare();
			list = getDatabaseHelper(c).getTripDAO().query(preparedQuery);
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			
		}
		return list;
	}
	public static List<Trip> getTrips(Context c)
	{

		List<Trip> list = null;
		try {
			QueryBuilder<Trip,Integer> queryBuilder = getDatabaseHelper(c)
				.getTripDAO().queryBuilder();
			
			// Trips flagged toDelete are left out; rows whose toDelete is null match neither this
			// query nor the one in getTripsToDelete.
			queryBuilder.where().eq("toDelete", false);
			PreparedQuery<Trip> preparedQuery = queryBuilder.prepare();
			list = getDatabaseHelper(c).getTripDAO().query(preparedQuery);
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			
		}
		return list;
	}



	/**
	 * This and the following list getters return every row of one table regardless of trip, or
	 * null when the query fails.
	 */
	public static List<Flight> getFlights(Context c) {
		List<Flight> list = null;
		try 
		{
			list = getDatabaseHelper(c).getFlightBookingDAO().queryForAll();
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
		
	}
	public static List<OtherTripItem> getOthers(Context c) {
		List<OtherTripItem> list = null;
		try {
			list = getDatabaseHelper(c).getOtherItemDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		return list;
	}


	public static List<CarBooking> getCars(Context c) {
		
		List<CarBooking> list = null;
		try {
			list = getDatabaseHelper(c).getCarBookingDao().queryForAll();
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
	}

	public static List<TrainBooking> getTrains(Context c) {
		List<TrainBooking> list = null;
		try 
		{
			list = getDatabaseHelper(c).getTrainBookingDAO().queryForAll();
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
	}
	

	public static List<CustomItem> getCustoms(Context c) {
		List<CustomItem> list = null;
		try 
		{
			list = getDatabaseHelper(c).getCustomItemDAO().queryForAll();
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
	}

	public static List<Transfer> getTransfers(Context c)
	{
		List<Transfer> list = null;
		try 
		{
			list = getDatabaseHelper(c).getTransferDAO().queryForAll();
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
	}


	
	
	public static List<HotelBooking> getHotels(Context c)
	{
		List<HotelBooking> list = null;
		try 
		{
			list = getDatabaseHelper(c).getHotelBookingDAO().queryForAll();
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
		return list;
	}


	/**
	 * Writes a changed item back to the table for its runtime type. The instanceof chain takes the
	 * first matching branch, and an item of any other type, or null, is silently ignored.
	 */
	public static void update(TripItem item, Context c) {
		
		try {
			if(item instanceof Flight)
			{
				getDatabaseHelper(c).getFlightBookingDAO().update((Flight)item);
			}
			else if(item instanceof HotelBooking)
			{
				getDatabaseHelper(c).getHotelBookingDAO().update((HotelBooking)item);
			}
			else if(item instanceof TrainBooking)
			{
				getDatabaseHelper(c).getTrainBookingDAO().update((TrainBooking)item);
			}
			else if(item instanceof OtherTripItem)
			{
				getDatabaseHelper(c).getOtherItemDAO().update((OtherTripItem)item);
			}
			else if(item instanceof CarBooking)
			{
				getDatabaseHelper(c).getCarBookingDao().update((CarBooking)item);
			}
			else if(item instanceof CustomItem)
			{
				getDatabaseHelper(c).getCustomItemDAO().update((CustomItem)item);
			}
			else if(item instanceof Transfer)
			{
				getDatabaseHelper(c).getTransferDAO().update((Transfer)item);
			}
		} catch (Exception e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		} 
		
	
		
	}

	public static void updateTrip(Trip t, Context c) {
		try {
			getDatabaseHelper(c).getTripDAO().update(t);
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
		}
		
	}
	/**
	 * Unlike the list getters, these single-row lookups propagate SQLException; Integer-keyed DAOs
	 * get the id narrowed to int, while the POI and transport lookups use the long directly.
	 */
	public static Flight getFlight(Context c,long tid) throws SQLException 
	{
		return getDatabaseHelper(c).getFlightBookingDAO().queryForId((int)tid);
	}
	public static HotelBooking getHotel(Context c,long hotelId) throws SQLException 
	{
		return getDatabaseHelper(c).getHotelBookingDAO().queryForId((int)hotelId);
	}
	public static CarBooking getCarbooking(Context c,long tid) throws SQLException 
	{
		return  getDatabaseHelper(c).getCarBookingDao().queryForId((int)tid);
	}
	public static TrainBooking getTrainbooking(Context c,long tid) throws SQLException 
	{
		return getDatabaseHelper(c).getTrainBookingDAO().queryForId((int)tid);
	}
	public static Carrier getCarrier(Context c,String id) throws SQLException 
	{
		return getDatabaseHelper(c).getCarrierDAO().queryForId(id);
	}
	public static POI getPOI(Context c,long tid) throws SQLException 
	{
		return  getDatabaseHelper(c).getPOIDAO().queryForId(tid);
	}

	public static Transport getTransport(Context c,long tid) throws SQLException 
	{
		return getDatabaseHelper(c).getTransportDAO().queryForId(tid);
	}
	/**
	 * Links and creates each flight, then ensures its carrier row exists; each flight has its own
	 * try, so one failed insert is logged and the loop continues.
	 */
	private static void doInsertsFlight(Dao<Flight,Integer> dao,Dao<Carrier,String> carrierDAO,Collection<Flight> list
			,Trip t)
	{
		for (Flight n : list)
		{
			n.prepareForDBInsert();
			n.setTrip(t);
			
			try
			{
				
				dao.create(n);
				// Runs only after the flight row was created; createIfNotExists leaves an existing
				// carrier with the same id unchanged.
				carrierDAO.createIfNotExists(n.getCarrier());
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	private static void doInsertsHotel(Dao<HotelBooking,Integer> dao,Collection<HotelBooking> list
			,Trip t)
	{
		for (HotelBooking n : list)
		{
			
			n.prepareForDBInsert();
			n.setTrip(t);
			
			try
			{
				dao.create(n);
				
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	private static void doInsertsCar(Dao<CarBooking,Integer> dao,Collection<CarBooking> list
			,Trip t)
	{
		for (CarBooking n : list)
		{
			
			n.prepareForDBInsert();
			n.setTrip(t);
			try
			{
				dao.create(n);
				
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	private static void doInsertsTrain(Dao<TrainBooking,Integer> dao,Collection<TrainBooking> list
			,Trip t)
	{
		for (TrainBooking n : list)
		{
			n.prepareForDBInsert();
			n.setTrip(t);
			try
			{
				dao.create(n);
				
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	private static void doInsertCustomItems(Dao<CustomItem,Integer> dao,Collection<CustomItem> list
			,Trip t)
	{
		for (CustomItem n : list)
		{
			
			n.prepareForDBInsert();
			n.setTrip(t);
			try
			{
				dao.create(n);
				
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	private static void doInsertTransfers(Dao<Transfer,Integer> dao,Collection<Transfer> list
			,Trip t)
	{
		for (Transfer n : list)
		{
			
			n.prepareForDBInsert();
			n.setTrip(t);
			try
			{
				dao.create(n);
				
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	/**
	 * Each POI is stored with createOrUpdate, which updates a row with the same id instead of
	 * failing as create would.
	 */
	private static void doInsertPOIs(Dao<POI,Long> dao,Dao<POIPicture,Long> ppdao,Collection<POI> list
			,Trip t)
	{
		for (POI n : list)
		{
			
		
			try
			{
				dao.createOrUpdate(n);
				if(n.getPoiPictures() != null)
				{
					for(POIPicture pp : n.getPoiPictures())
					{
						// Each picture is pointed back to its POI before being saved; a failure on
						// any picture skips the rest of that POI's pictures, since the try covers
						// the whole POI.
						pp.setPoi(n);
						ppdao.createOrUpdate(pp);
					}
				}
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	/**
	 * Transports are written with createOrUpdate one by one, each failure logged without stopping
	 * the loop.
	 */
	private static void doInsertTransports(Dao<Transport,Long> dao,Collection<Transport> list
			,Trip t)
	{
		for (Transport n : list)
		{

			try
			{
				dao.createOrUpdate(n);
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);
			}
		}
	}
	/**
	 * Deletes only the given Trip rows, and their bookings are not deleted here. A null list
	 * throws, while a failed delete is logged and the loop moves on.
	 */
	public static void deleteTripsToDelete(Context cxt, List<Trip> delTrips) {
		Dao<Trip,Integer> dao = getDatabaseHelper(cxt).getTripDAO();
		for (Trip tmp : delTrips)
		{
			
			try
			{
				dao.delete(tmp);
			}
			catch (SQLException e)
			{
				Log.e(DatabaseController.class.getSimpleName(),e.getMessage(),e);		
			}
			
		}
		
	}
	
}
