/*
 * Keeps up to two personal weather entries in shared preferences and a full weather snapshot in an
 * ORMLite database. Each personal entry lives in one of two fixed slots as an "id#name" string,
 * written by addPersonalWeather and decoded by stringToPw when read. The snapshot is replaced as a
 * whole: insert calls clear and then stores each Weather row followed by its WeatherData and
 * WeatherItemType children. SQL errors are logged rather than thrown, so a failed query returns
 * null.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.weather.PersonalWeather;
import com.brilavik.model.client.xml.weather.Weather;
import com.brilavik.model.client.xml.weather.WeatherData;
import com.brilavik.model.client.xml.weather.WeatherItemType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class WeatherDBController extends DatabaseController {

	/**
	 * Name of the preferences file that holds both personal weather slots.
	 */
	private static final String WEATHERSTORE = "WEATHERSTORE"; //$NON-NLS-1$
	private static final String PERSONAL_WEATHER_1 = "PERSONAL_WEATHER_1"; //$NON-NLS-1$
	private static final String PERSONAL_WEATHER_2 = "PERSONAL_WEATHER_2"; //$NON-NLS-1$
	
	/**
	 * Matches by id only; the name must be non-empty here but is never compared. If slot 1
	 * matches, slot 2 is not checked, so an entry stored in both slots loses only its first copy.
	 */
	public static void deletePersonalWeather(Context cxt, PersonalWeather pw) {
		if(pw != null && pw.getName() != null && pw.getName().length() > 0 && pw.getId() != null && pw.getId().length() > 0) {
			SharedPreferences settings = cxt.getSharedPreferences(WEATHERSTORE, 0);
			SharedPreferences.Editor editor = settings.edit();            

			PersonalWeather pw1 = stringToPw(settings.getString(PERSONAL_WEATHER_1, null));
			if (pw1 != null && pw1.getId().equals(pw.getId())) {
				editor.remove(PERSONAL_WEATHER_1);
				editor.commit();
			
			}
			else {
			PersonalWeather pw2 = stringToPw(settings.getString(PERSONAL_WEATHER_2, null));
				if (pw2 != null && pw2.getId().equals(pw.getId())) {
					editor.remove(PERSONAL_WEATHER_2);
					editor.commit();
				}
			}
				
		}
		
	}
	
	/**
	 * Returns true when the entry was written to a free slot, and false for an empty or null name
	 * or id, or when both slots are taken. Stored ids are not compared, so adding the same entry
	 * twice fills both slots.
	 */
	public static boolean addPersonalWeather(Context cxt, PersonalWeather pw) {
		if(pw != null && pw.getName() != null && pw.getName().length() > 0 && pw.getId() != null && pw.getId().length() > 0) {
			SharedPreferences settings = cxt.getSharedPreferences(WEATHERSTORE, 0);
			SharedPreferences.Editor editor = settings.edit();            
            // For id "12" and name "Oslo" this stores "12#Oslo". An id containing '#' would be
            // split at that character when read back.
            String entry = pw.getId() + "#" + pw.getName(); //$NON-NLS-1$

			PersonalWeather pw1 = stringToPw(settings.getString(PERSONAL_WEATHER_1, null));
			if (pw1 == null) {
	            editor.putString(PERSONAL_WEATHER_1, entry);
	            editor.commit();
				return true;
			}
			else {
			PersonalWeather pw2 = stringToPw(settings.getString(PERSONAL_WEATHER_2, null));
	            if (pw2 == null) {
	            	editor.putString(PERSONAL_WEATHER_2, entry);
	            	editor.commit();
					return true;
				}
			}
				
		}
		return false;
		
	}
	/**
	 * Returns slot 1 before slot 2 and leaves out empty slots, so the list holds zero to two items
	 * and is never null.
	 */
	public static ArrayList<PersonalWeather> getPersonalWeather(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(WEATHERSTORE, 0);
		PersonalWeather pw1 = stringToPw(settings.getString(PERSONAL_WEATHER_1, null));
		ArrayList<PersonalWeather> pw = new ArrayList<PersonalWeather>();
		if (pw1 != null) {
			pw.add(pw1);
		}
		PersonalWeather pw2 = stringToPw(settings.getString(PERSONAL_WEATHER_2, null));
		if (pw2 != null) {
			pw.add(pw2);
		}
		return pw;

		
	}

	/**
	 * Splits at the first '#': "12#Oslo#N" gives id "12" and name "Oslo#N". Null, or text without
	 * '#', yields null, which every caller treats as an empty slot.
	 */
	private static PersonalWeather stringToPw(String pw) {
		if (pw != null && pw.contains("#")) { //$NON-NLS-1$
			
			String id = pw.substring(0, pw.indexOf("#")); //$NON-NLS-1$
			String name = pw.substring(pw.indexOf("#")+1, pw.length()); //$NON-NLS-1$
			return new PersonalWeather(id, name);
		}
		return null;
	}
	
	/**
	 * Rows are sorted by city, ascending; an SQLException makes this return null rather than an
	 * empty list.
	 */
	public static List<Weather> getAll(Context cxt) {
		List<Weather> list = null;		
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			QueryBuilder<Weather, Integer> bQb = dbh.getWeatherDao().queryBuilder();
			bQb.orderBy("city", true); //$NON-NLS-1$
			list = bQb.query();				
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
		}
		return list;
	}
	
	/**
	 * Search a Weather item by its id
	 * @param weatherID
	 * @return null if there is no weather with the weatherID or the query fails, otherwise the Weather.
	 */
	public static Weather getWeatherByID(Integer weatherID, Context cxt) {
		Weather weather = null;		
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			Dao<Weather, Integer> weatherDAO = dbh.getWeatherDao();
			weather = weatherDAO.queryForId(weatherID);
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
		}
		return weather;			
	}
	
	/**
	 * A failure inside clear is only logged, so the insert still runs on top of any rows left
	 * behind. Children are added only when getWeatherdata is non-null, and that check also gates
	 * the item types. Both batches run through the WeatherData DAO, although the item types are
	 * written with their own DAO. A failed batch is logged and the loop moves on to the next
	 * Weather.
	 */
	public static void insert(ArrayList<Weather> weathers, Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		// Clear first
		WeatherDBController.clear(cxt);			
		Dao<Weather, Integer> dao;
		try {
			for (final Weather weather : weathers) {
				dao = getDatabaseHelper(cxt).getWeatherDao();
				// The parent row is created before its children, which point back to it.
				dao.create(weather);
				if (weather.getWeatherdata() != null) {					
					final Dao<WeatherData, Integer> dao2 = dh.getWeatherDataDAO();
					try {
						dao2.callBatchTasks(new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								doInsertWeatherData(dao2, weather.getWeatherdata(), weather );
								return null;
							}
						});
					} catch (Exception e) {
						Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
					}						
					final Dao<WeatherItemType, Integer> witDao = dh.getWeatherItemTypeDAO();
					try {
						dao2.callBatchTasks(new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								doInsertWeatherItemTypes(witDao, weather.getWeatherItemTypes(), weather );
								return null;
							}
						});
					} catch (Exception e) {
						Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
					}						
				}
				
			}
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
		}
	}	
	/**
	 * Sets the back-reference to the parent before each create. A failed row is logged and the
	 * remaining rows are still tried; a null collection throws, and insert logs it.
	 */
	protected static void doInsertWeatherItemTypes(Dao<WeatherItemType, Integer> dao,  Collection<WeatherItemType> weatherItemTypes, Weather w) {
		for (WeatherItemType  wid : weatherItemTypes) {
			wid.setWeather(w);
			try {
				dao.create(wid);
			} catch (SQLException e) {
				Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
			}
		}
	}
	
	/*
	 * Runs inside a batch task started by insert.
	 */
	private static void doInsertWeatherData(Dao<WeatherData, Integer> dao,  Collection<WeatherData> list, Weather w) {
		for (WeatherData wd : list) {
			// prepare links the row to its parent Weather before create.
			wd.prepare(w);
			try {
				dao.create(wd);
			} catch (SQLException e) {
				Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
			}
		}
	}

	
	/**
	 * Deletes all Weather rows, then all WeatherData rows, then all WeatherItemType rows. Errors are logged, not thrown.
	 */
	public static void clear(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		// All three deletes share one try, so if one fails the deletes after it are skipped.
		try {
			DeleteBuilder<Weather,Integer> deleteBuilder = dh.getWeatherDao().deleteBuilder();
			deleteBuilder.delete();
			DeleteBuilder<WeatherData,Integer> wdDeleteBuilder = dh.getWeatherDataDAO().deleteBuilder();
			wdDeleteBuilder.delete();
			DeleteBuilder<WeatherItemType,Integer> witDeleteBuilder = dh.getWeatherItemTypeDAO().deleteBuilder();
			witDeleteBuilder.delete();
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
