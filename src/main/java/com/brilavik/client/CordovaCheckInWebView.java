/*
 * Hosts a Cordova web view that opens a check-in page and, when the activity was launched for a
 * known flight, fills the page's form with booking data. launch packs a URL and a flight id into
 * the intent, and onCreate resolves them, shows a pull-to-refresh spinner and starts the load. The
 * web view reports back through the TMInterface callbacks. Each finished page stops the spinner
 * and calls autofill, which works on a background thread: it fetches a carrier mapping file and a
 * check-in script from the server, merges flight and trip data into the mapping, and sends the
 * combined script to the page. The built script is kept in javascriptCode, is saved with the
 * instance state, and is reused for later pages without fetching again.
 */
package com.brilavik.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.cordova.CustomCordovaView;
import com.brilavik.client.utils.android.AlertUtils;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.Trip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.brilavik.client.cordova.TMInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CordovaCheckInWebView extends AppCompatActivity implements OnRefreshListener, CustomActionBarInterface, TMInterface {

    /**
     * Intent extra key for the page address; onCreate normalises its value with checkUrl before
     * use.
     */
    private static final String URL_EXTRA = "com.brilavik.client.url_extra";

    /**
     * Intent extra key for the flight id, a long that launch stores only when it is positive.
     */
    private static final String FLIGHT_ID_EXTRA = "com.brilavik.client.fid_extra";

    /**
     * Bundle key under which the built autofill script is saved and restored when the activity is
     * recreated.
     */
    private static final String JAVASCRIPT_EXTRA = "com.brilavik.client.javascript_extra";

    /**
     * Appended to the server URL and followed directly by the carrier IATA code to fetch the field
     * mapping JSON.
     */
    private static final String MAPPING_FILE_ENDPOINT = "/core/checkInMapping?carrier=";

    /**
     * Fetched relative to the server URL and placed after the data assignments, so it runs once
     * clientData and requestData exist on window.
     */
    private static final String INSERT_DATA_FUNCTION_ENDPOINT = "/core/static/checkInLogicv2.min.js";

    private PullToRefreshLayout pptrloading;

    private CustomCordovaView customWebView;

    private String url;

    private Flight flight;

    /**
     * Null until autofill builds it or it is restored; once set, autofill skips all network
     * requests and only resends it.
     */
    private String javascriptCode;

    private CustomActionBar customActionBarHandler;

    @Deprecated
    private String loadJQuery = "if(typeof jQuery === 'undefined') { var jQ = document.createElement('script');jQ.type = 'text/javascript';jQ.src = 'https://ajax.googleapis.com/ajax/libs/jquery/1/jquery.min.js';document.body.appendChild(jQ);jQ.onload = insertData;} else {insertData(clientData, requestData)};";

    public static void launch(Context context) {
        launch(context, 0, null);
    }

    public static void launch(Context context, String url) {
        launch(context, 0, url);
    }

    /**
     * An fid of 0 or below leaves out the flight extra, so onCreate finds no flight and the page
     * loads without autofill; a null url leaves out the URL extra.
     */
    public static void launch(Context context, long fid, String url) {

        Intent mIntent = new Intent(context, CordovaCheckInWebView.class);

        if (url != null) {
            mIntent.putExtra(URL_EXTRA, url);
        }
        if (fid > 0)
            mIntent.putExtra(FLIGHT_ID_EXTRA, fid);

        context.startActivity(mIntent);
    }

    @Override
    public void onRefreshStarted(View view) {

    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = new ArrayList<ActionBarItem>();

        // The info button is added only when the controller allows it; otherwise the bar gets an
        // empty list.
        if (Controller.getInstance(getContext()).showInfoButton()) {
            actionBarItems.add(new ActionBarItem(R.drawable.info, getString(R.string.info), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtils.showInfo(CordovaCheckInWebView.this);
                }
            }));
        }

        return actionBarItems;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showHelp() {

    }

    public void createActionBar() {

        customActionBarHandler = new CustomActionBar();

        // The custom view replaces the standard title, which is why the home icon and the text
        // title are switched off below.
        View actionbar = customActionBarHandler.createActionBar(this, getResources().getString(R.string.flight_checkin));

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {

            supportActionBar.setDisplayShowHomeEnabled(false);

            supportActionBar.setDisplayShowCustomEnabled(true);

            supportActionBar.setDisplayShowTitleEnabled(false);

            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            supportActionBar.setCustomView(actionbar);

            // Relies on the custom view's parent being a Toolbar; zeroing its insets lets the
            // custom bar span the full width.
            Toolbar transformation = (Toolbar) actionbar.getParent();

            transformation.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova_check_in_web_view);

        // The spinner is turned on before loading and turned off by stopLoading when the page
        // finishes or fails.
        pptrloading = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .theseChildrenArePullable(new int[]{-1})
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(pptrloading);

        // Now set the Refreshing state
        pptrloading.setRefreshing(true);

        customWebView = (CustomCordovaView) findViewById(R.id.cordovaWebView);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(URL_EXTRA)) {
                url = checkUrl(extras.getString(URL_EXTRA));
                Log.d(getClass().getCanonicalName(), url);
            }
            if (extras.containsKey(FLIGHT_ID_EXTRA)) {
                // The flight is looked up through TripController; an unknown id leaves flight
                // null.
                flight = TripController.getFlight(extras.getLong(FLIGHT_ID_EXTRA), this);
            }
        }

        // With neither a URL nor a flight there is nothing to show, so the activity closes at
        // once.
        if (flight == null && url == null) {
            finish();
        } else if (url != null && flight == null) {
            // URL without a flight: the page loads, and autofill can only resend a script restored
            // from saved state.
            initCordovaWebViewWoInject();
        } else {
            // A flight was resolved: the page loads, and autofill later builds the script from
            // this flight.
            initCordovaWebView();
        }

        createActionBar();
    }

    public String checkUrl(String url) {

        Uri uriUrl;

        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            uriUrl = Uri.parse("http://" + url);
        } else {
            uriUrl = Uri.parse(url);
        }

        return uriUrl.toString();
    }

    private void initCordovaWebViewWoInject() {
        // Passing this as the listener routes page start, finish and error events back to this
        // activity.
        customWebView.loadUrl(url, this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Teardown errors are logged rather than thrown, so detaching from the window cannot fail
        // because of the web view.
        try {
            if (customWebView != null) {
                customWebView.handleDestroy();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), " ", e);
        }
    }

    private void initCordovaWebView() {
        customWebView.loadUrl(url, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (customWebView != null) {
                customWebView.handleDestroy();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), " ", e);
        }
    }

    @Override
    public void onPageStarted(String url) {
        //empty
    }

    @Override
    public void onPageFinishedLoading(String urlString) {

        // The spinner is stopped before autofill, so it ends even when no script gets built.
        stopLoading();

        autofill();
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

        stopLoading();
    }

    public void stopLoading() {
        pptrloading.setRefreshing(false);
    }


    /**
     * Called for every finished page. The background step either returns the cached script or
     * builds it, fetching the mapping file, merging client data and fetching the check-in logic in
     * that order; a missing mapping file ends the step with no script. onPostExecute runs on the
     * UI thread and sends the field rather than the result.
     */
    public void autofill() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                if (javascriptCode == null && flight != null) {
                    String mappingFile = requestMappingFile(flight.getCarrier().getIata());
                    if (mappingFile == null) {
                        return null;
                    }
                    String jsonClientDataString = mergeWithClientData(mappingFile);
                    String insertDataFunction = requestCheckInLogic();
                    // The merged JSON becomes window.clientData and the raw mapping becomes
                    // window.requestData, so the fetched logic can read both globals.
                    String clientDataScript = String.format("window.clientData = %s;", jsonClientDataString);
                    String requestDataScript = String.format("window.requestData = %s;", mappingFile);
                    javascriptCode = clientDataScript + requestDataScript + insertDataFunction;
                }
                return javascriptCode;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (javascriptCode != null) {
                    customWebView.sendJavaScript(javascriptCode);
                }
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the script lets a recreated activity autofill without repeating the requests.
        outState.putString(JAVASCRIPT_EXTRA, javascriptCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(JAVASCRIPT_EXTRA)) {
            javascriptCode = savedInstanceState.getString(JAVASCRIPT_EXTRA);
        }
    }

    /**
     * Writes booking values into the "value" field of each item in the "html_items" array, matched
     * by the item's "key"; unknown keys are left as they are. Returns the whole object as a
     * string, or null when the text is not JSON or has no "html_items" array. Needs flight to be
     * set.
     */
    public String mergeWithClientData(String mappingFileStringJSON) {
        String jsonObjectString = null;
        try {
            JSONObject jsonObject = new JSONObject(mappingFileStringJSON);

            JSONArray jsonArray = jsonObject.getJSONArray("html_items");

            // A null trip leaves the firstName and lastName items unfilled.
            Trip t = TripController.getTrip(flight.getTrip().getBmid(), getApplicationContext());
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);

                String jsonObjectItemKey = jsonObjectItem.getString("key");
                // The booking number falls back from supplier code to agency code to reservation
                // number, moving on whenever a value is null or empty. For example, supplier ""
                // and agency "AB12" give "AB12".
                String truePnr = flight.getSupplierCode();
                if (truePnr == null || truePnr.isEmpty()) {
                    truePnr = flight.getAgencyCode();

                    if (truePnr == null || truePnr.isEmpty()) {
                        truePnr = flight.getReservationNumber();
                    }
                }

                if (jsonObjectItemKey.equals("bookingNumber"))
                    jsonObjectItem.put("value", truePnr);
                if (jsonObjectItemKey.equals("firstName") && t != null)
                    jsonObjectItem.put("value", t.getFirstName());
                if (jsonObjectItemKey.equals("lastName") && t != null)
                    jsonObjectItem.put("value", t.getLastName());
                if (jsonObjectItemKey.equals("ticketNumber"))
                    jsonObjectItem.put("value", flight.getTicketNumber());
                if (jsonObjectItemKey.equals("depAirport"))
                    jsonObjectItem.put("value", flight.getDepartureAirport());
                // depCity gets the departure airport value, the same value as depAirport.
                if (jsonObjectItemKey.equals("depCity"))
                    jsonObjectItem.put("value", flight.getDepartureAirport());
                if (jsonObjectItemKey.equals("number"))
                    jsonObjectItem.put("value", flight.getNumber());
                if (jsonObjectItemKey.equals("carrier") && flight.getCarrier() != null)
                    jsonObjectItem.put("value", flight.getCarrier().getIata());
            }
            jsonObject.put("html_items", jsonArray);

            jsonObjectString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectString;
    }

    /**
     * Returns the mapping response body, or null when the request fails.
     */
    public String requestMappingFile(String carrier) {

        StringBuilder url = new StringBuilder();
        url.append(getString(R.string.serverURL));
        url.append(MAPPING_FILE_ENDPOINT);
        url.append(carrier);

        try {
            return httpGet(url.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            Log.e("requestMappingFile", "Error getting " + MAPPING_FILE_ENDPOINT);
        }
        return null;
    }

    /**
     * Returns the check-in script text, or null when the request fails.
     */
    public String requestCheckInLogic() {

        String url = getString(R.string.serverURL) + INSERT_DATA_FUNCTION_ENDPOINT;

        try {

            return httpGet(url);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            Log.e("requestCheckInLogic", "Error getting " + url);
        }

        return null;
    }

    /**
     * Reads the whole response body line by line and appends the platform line separator after
     * every line, so the result always ends with a separator. HttpURLConnection throws an
     * IOException from getInputStream for error statuses, and that exception reaches the caller.
     */
    public String httpGet(String urlString) throws IOException, URISyntaxException {

        BufferedReader in = null;
        String response = null;
        try {

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream urlResponse = new BufferedInputStream(connection.getInputStream());
            in = new BufferedReader(new InputStreamReader(urlResponse));
            StringBuffer sb = new StringBuffer("");
            String lineSeparator = System.getProperty("line.separator");
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line + lineSeparator);
            }

            // The reader is closed here and again below; closing a BufferedReader that is already
            // closed has no effect.
            in.close();
            response = sb.toString();

        } catch (Throwable t) {
            // Once the stream is open, a failure that still closes cleanly yields no data instead of an exception
            if (in != null) {
                try {
                    in.close();
                    return response;
                } catch (Exception e) {
                    Log.e("GetMethodEx", e.getMessage());
                }
            }
            // When no reader was opened, or when closing it failed, the original failure is passed
            // to the caller.
            throw t;
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Log.e("GetMethodEx", e.getMessage());
            }
        }
        return response;
    }

    public boolean onMenuItemSelected(int featureId, MenuItemCompat item) {
        // Any selected item acts as Back.
        onBackPressed();
        return true;
    }
}
