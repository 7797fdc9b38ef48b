/*
 * Entry activity for deep links. The data URI's host picks a target (TAN, PASSWORD or CHECKIN, in
 * any letter case), and its path segments carry the parameters. A target acts only when the
 * Controller's login and registration state fits; it then launches its screen in a new task and
 * finishes. No data, an unknown host, a state mismatch or an exception all fall through to
 * startAppNormally, so each path ends in finish().
 */
package com.brilavik.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brilavik.client.controller.TripController;
import com.brilavik.client.itinerary.FlightDetails;
import com.brilavik.client.start.LoginActivity;
import com.brilavik.client.start.TanCodeActivity;

import java.util.List;

public class URLIntentReceiver extends Activity
{
  private static final String TARGET_TAN = "TAN";
  private static final String TARGET_PASSWORD = "PASSWORD";
  private static final String TARGET_CHECKIN = "CHECKIN";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Controller controller = Controller.getInstance(getApplicationContext());

    Uri data = getIntent().getData();

    if (data != null)
    {
      try
      {
        String target = data.getHost();
        // Segments are read by position. A link with too few segments throws
        // IndexOutOfBoundsException, which the catch below turns into a normal start.
        List<String> params = data.getPathSegments();

        if (target != null && target.equalsIgnoreCase(TARGET_TAN))
        {
          if (!controller.isLoggedIn() && controller.isRegistered())
          {
            // registration with TAN CODE
            String tanCode = params.get(0);

            Intent tanCodeActivity = new Intent(getApplicationContext(), TanCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("tancode", tanCode);

            // Starting an activity from the application context rather than an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            tanCodeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we just started the activity
            tanCodeActivity.putExtras(bundle);
            getApplicationContext().startActivity(tanCodeActivity);

            // Returning here keeps control from reaching startAppNormally, which would launch the
            // starter screen as well.
            finish();
            return;
          }
        }
        else if (target != null && target.equalsIgnoreCase(TARGET_PASSWORD))
        {
          // Applies only when the user is neither logged in nor registered; segment 0 is the user
          // name and segment 1 the password.
          if (!controller.isLoggedIn() && !controller.isRegistered())
          {
            // register with new credentials

            String username = params.get(0);
            String password = params.get(1);

            Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("password", password);

            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we just started the activity
            loginActivity.putExtras(bundle);
            getApplicationContext().startActivity(loginActivity);

            finish();
            return;
          }
        }
        else if (target != null && target.equalsIgnoreCase(TARGET_CHECKIN))
        {
          if (controller.isLoggedIn())
          {
            // open the flight and do the check in
            Long flightID = Long.parseLong(params.get(0));

            // The first segment, e.g. 42, was parsed as the flight ID; a non-numeric one throws
            // NumberFormatException and ends in a normal start. An ID unknown to TripController
            // opens the intent ActivityStarter returns for 20 instead of the flight details.
            if (TripController.getFlight(flightID, this) == null)
            {
              Intent intent = ActivityStarter.getIntent(getApplicationContext(), 20);

              getApplicationContext().startActivity(intent);
              finish();
              return;
            }

            Intent itineraryActivity = new Intent(getApplicationContext(), FlightDetails.class);
            Bundle bundle = new Bundle();
            bundle.putLong(FlightDetails.IDENTIFIER_ITEMID, flightID);
            bundle.putBoolean(FlightDetails.IDENTIFIER_OPEN_CHECKIN, true);

            itineraryActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we just started the activity
            itineraryActivity.putExtras(bundle);
            getApplicationContext().startActivity(itineraryActivity);

            finish();
            return;
          }
        }
      }
      catch (Exception e)
      {
        // Failures are only logged, with an empty tag, and execution continues to the normal
        // start.
        Log.w("", e.getMessage());
      }
    }

    startAppNormally();
  }

  /**
   * Fallback launch of StarterActivity in a new task, used whenever no deep-link target was
   * handled.
   */
  private void startAppNormally()
  {
    Intent starter = new Intent(getApplicationContext(), StarterActivity.class);

    starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we just started the app
    getApplicationContext().startActivity(starter);

    finish();
  }
}
