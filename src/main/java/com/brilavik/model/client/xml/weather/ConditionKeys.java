/*
 * Turns numeric weather codes into Android resource ids: one set of constants names condition
 * codes 1 to 20, another names wind-direction codes 0 to 16, and two static lookups map each set
 * to a drawable or a string resource. Both lookups return 0 for a code they do not list, which is
 * not a valid resource id, so callers must check for it.
 */
package com.brilavik.model.client.xml.weather;

import android.util.Log;

import com.brilavik.client.R;

public class ConditionKeys {
	public static final int		CLEAR			= 1;
	public static final int		PARTLY_SUNNY	= 2;
	public static final int		MOSTLY_SUNNY	= 3;
	public static final int		MOSTLY_CLOUDY	= 4;
	public static final int		CLOUDY			= 5;
	public static final int		RAIN			= 7;
	public static final int		SNOW			= 9;
	public static final int		THUNDERSTORM	= 11;
	public static final int		SHOWER			= 12;
	public static final int		FOG				= 13;
	public static final int		HAZE			= 14;
	public static final int		ICY				= 15;
	public static final int		SUNNY			= 17;
	public static final int		FLURRIES		= 16;
	public static final int		CHANCE_OF_SHOWERS	= 18;
	public static final int		MIST			= 19;
	public static final int		PARTLY_CLOUDY = 20;
	public static final int		CHANCE_OF_RAIN	= 6;
	public static final int		CHANCE_OF_SNOW	= 8;
	public static final int		CHANCE_OF_STORM	= 10;


	/**
	 * Direction codes do not follow compass order: E is 1, S is 2, W is 3, N is 4, and the
	 * intermediate points fill 5 to 16.
	 */
	public static final int	VAR				= 0;
	public static final int	N				= 4;
	public static final int	NNE				= 15;
	public static final int	NE				= 8;
	public static final int	ENE				= 16;
	public static final int	E				= 1;
	public static final int	ESE				= 9;
	public static final int	SE				= 5;
	public static final int	SSE				= 10;
	public static final int	S				= 2;
	public static final int	SSW				= 11;
	public static final int	SW				= 6;
	public static final int	WSW				= 12;
	public static final int	W				= 3;
	public static final int	WNW				= 13;
	public static final int	NW				= 7;
	public static final int	NNW				= 14;


	/**
	 * Logs the code, then sends groups of conditions to one of six drawables, for example code 18
	 * (CHANCE_OF_SHOWERS) to w_rain and code 3 (MOSTLY_SUNNY) to w_partly_cloudy; codes outside 1
	 * to 20 leave resource at 0.
	 */
	public static int getImageResource (int c) {
		int resource = 0;


		Log.d("Weather", "typecode: "+c);
		switch (c) {
			case CLEAR:
			case SUNNY:
				resource = R.drawable.w_sunny;
				break;
			case MIST:
			case CLOUDY:
				resource = R.drawable.w_cloudy;

				break;
			case SNOW:
			case FOG:
			case HAZE:
			case ICY:
			case CHANCE_OF_SNOW:
			case FLURRIES:
				resource = R.drawable.w_snow;
				break;
			case PARTLY_CLOUDY:
			case MOSTLY_CLOUDY:
			case PARTLY_SUNNY:
			case MOSTLY_SUNNY:
				resource = R.drawable.w_partly_cloudy;
				break;
			case SHOWER:
			case RAIN:
			case CHANCE_OF_RAIN:
			case CHANCE_OF_SHOWERS:
				resource = R.drawable.w_rain;
				break;
			case THUNDERSTORM:
			case CHANCE_OF_STORM:
				resource = R.drawable.w_thunderstorm;
				break;
		}
		return resource;
	}

	/**
	 * Each code selects the string wdN whose number equals the code, so NNE, which is 15, gives
	 * wd15; any other value returns 0.
	 */
	public static int getString4DirectionCode (int code) {
		int i = 0;
		switch (code) {
			case VAR: i = R.string.wd0; break;
			case E: i = R.string.wd1; break;
			case S: i = R.string.wd2; break;
			case W: i = R.string.wd3; break;
			case N: i = R.string.wd4; break;
			case SE: i = R.string.wd5; break;
			case SW: i = R.string.wd6; break;
			case NW: i = R.string.wd7; break;
			case NE: i = R.string.wd8; break;
			case ESE: i = R.string.wd9; break;
			case SSE: i = R.string.wd10; break;
			case SSW: i = R.string.wd11; break;
			case WSW: i = R.string.wd12; break;
			case WNW: i = R.string.wd13; break;
			case NNW: i = R.string.wd14; break;
			case NNE: i = R.string.wd15; break;
			case ENE: i = R.string.wd16; break;
		}
		return i;
	}

	public ConditionKeys() {
	}


}
