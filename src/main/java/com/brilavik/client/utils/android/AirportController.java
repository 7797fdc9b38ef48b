/*
 * Reads the airports raw resource once, turning each line into an ACAirport, and caches the list
 * in a lazily created shared instance so later calls skip the file read.
 */
package com.brilavik.client.utils.android;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AirportController
{

  private List<ACAirport> airportList;

  private static AirportController airportController = null;

  public AirportController()
  {
    airportList = null;
  }

  /**
   * Creates the shared instance on the first call and returns that same object afterwards; the
   * public constructor still allows separate instances with their own cache.
   */
  public static AirportController getInstance()
  {
    AirportController airportController;
    if (AirportController.airportController != null)
    {
      airportController = AirportController.airportController;
    }
    else
    {
      AirportController.airportController = new AirportController();
      airportController = AirportController.airportController;
    }
    return airportController;
  }

  public List<ACAirport> getAirportList(Context cxt)
  {
    List<ACAirport> airportList;
    // A non-null cached list is returned without touching cxt.
    if (this.airportList != null)
    {
      airportList = this.airportList;
    }
    else
    {
      BufferedReader br = null;
      try
      {
        this.airportList = new ArrayList<ACAirport>();

        ACAirport ap;

        InputStream is = cxt.getResources().openRawResource(R.raw.airports);
        br = new BufferedReader(new InputStreamReader(is));

        String data;

        while ((data = br.readLine()) != null)
        {
          // Each line is split on semicolons, and the resulting field count decides which
          // ACAirport fields get set.
          String[] parts = data.split(";");
          ap = new ACAirport(parts);
          this.airportList.add(ap);

        }
        airportList = this.airportList;
      }
      catch (Exception e)
      {
        // On any exception the error is logged and null is returned, so callers must handle a null
        // list.
        Log.e(getClass().getName(), e.getMessage(), e);
        airportList = null;
      }
      finally
      {
        // Closing the reader also closes the raw resource stream it wraps.
        if (br != null)
        {
          try
          {
            br.close();
          }
          catch (IOException e)
          {
            Log.e(getClass().getName(), e.getMessage(), e);
          }
        }
      }
    }
    return airportList;
  }

}
