/*
 * Home tab fragment that lists the current or next trip, followed by up to five notifications, in
 * a table. Each onResume rebuilds the rows through createView and createList. The cached trip and
 * notifications are reused unless a reload is forced or five minutes have passed since the last
 * fetch. After the rows are built, it either opens the password-change screen once, or on the
 * first build starts a pull-to-refresh sync. table, cellFactory, cxt and mPullToRefreshLayout come
 * from MyFragment.
 */
package com.brilavik.client;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.brilavik.client.controller.HelpController;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.notification.Notification;

import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends MyFragment {

	private boolean firstStart = true;
    private static final int NOTIFICATION_LIMIT = 5;
    /**
     * -1 makes the first expiry check always pass, so the first build fetches data.
     */
    private long lastUpdate = -1;
	List<Notification> notifications;
    private Trip trip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// false keeps cached data unless the five-minute window has passed.
		createView(false);
	}

	protected void createToolbar() {}

	@Override
	protected void createView(boolean fromUpdate){
		// Skips the rebuild when the fragment is not attached, because the activity and resources
		// are needed.
		if(isAdded()){
			createList(fromUpdate);
			
			CustomLayoutFactory.setTypefaces(table,getActivity());
		}
	}

	@Override
	public String getHelp(Context cxt) {
		return HelpController.getInstance(cxt).getHelpText("HomeScreen");
	}
	
	@Override
	public int getTitle() {
		return R.string.mm_home;
	}

    /**
     * Gives a row full width, content height and zero margins.
     */
    private View setMargin(View tr){
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableRowParams.setMargins(0, 0, 0, 0);
        tr.setLayoutParams(tableRowParams);
        return tr;
    }

	private void createList(boolean forceReload){


		// Clears old rows so each call rebuilds the table from scratch.
		table.removeAllViews();

        boolean minutesExpired = false;
        // 1000 * 5 * 60 = 300000 ms. With lastUpdate at -1 the test is -1 < now - 300000, which is
        // true.
        if (lastUpdate < System.currentTimeMillis() - 1000 * 5 * 60) { //5 minuten
            minutesExpired = true;
        }

        // Only the trip fetch stamps lastUpdate. Notifications use the minutesExpired value
        // computed before that stamp, so both refresh together.
        if(forceReload || (trip == null || minutesExpired)){
            trip = TripController.getCurrentOrNextTrip(cxt);
            lastUpdate = System.currentTimeMillis();
        }

		if(forceReload || (notifications == null || minutesExpired)){
			// Asks for at most NOTIFICATION_LIMIT (5) entries; a null result shows no notification
			// rows.
			notifications = NotificationController.getNotifications(
					cxt, 
					NOTIFICATION_LIMIT);
		}


		List<View> rowList = new ArrayList<>();

        View v;
        if(trip != null){
            v = cellFactory.createCurrentTripCell(trip, 0);
            rowList.add(v);
        } else {
            // Without a trip, a no-trip cell is shown, with zero margins from setMargin.
            v = cellFactory.createNoTripCell();
            v = setMargin(v);
            rowList.add(v);
        }

		// The flag comes from a string resource. Only a case-insensitive "true" picks a plain
		// separator; anything else picks a notifications header with a 50 px top margin.
		if (Boolean.parseBoolean(getString(R.string.only_hs_seperator))) {
			rowList.add(cellFactory.createSeparator());
		} else {
			TableRow tr = (TableRow) cellFactory.createListHeader(R.string.lbl_notifications);
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			tableRowParams.setMargins(0, 50, 0, 0);// left, top, right, bottom
			tr.setLayoutParams(tableRowParams);
			rowList.add(tr);
		}

		if(notifications != null && notifications.size() > 0){
			int i =0;
			boolean first = true;
			for (Notification tt: notifications) {
				// i numbers the notifications from 0 in list order.
				TableRow tr =  (TableRow) cellFactory.createNotificationCell(tt, i++, true, 1);
				if(first){
					first = false;
				}

				rowList.add(setMargin(tr));
			}
		}
		
		// Rows are collected first, then added in one pass: trip, then separator or header, then
		// notifications.
		for (View row : rowList) {
			table.addView(row);
		}


		// This local cxt shadows the inherited field and holds the application context, used for
		// the singletons and the activity start.
		Context cxt = getActivity().getApplicationContext();
		if(	Controller.getInstance(cxt).showPWChangeDialog
				&& !PermissionController.getInstance(cxt).isAllowed("ssologin", cxt)){
			Bundle bundle = new Bundle();
			bundle.putBoolean("SHOW_CHANGE_PW", true);
			ActivityStarter.startActivity(cxt, 22, bundle, true);
			// Resetting the flag stops the screen from opening again on the next resume.
			Controller.getInstance(cxt).showPWChangeDialog = false;
		}else if(firstStart) {
			firstStart = false;	
			if(Controller.getInstance(getActivity().getApplicationContext()).isSyncOn()){
				// The spinner shows only on API 14 and above, but onRefreshStarted(null) runs on
				// every version.
				if(android.os.Build.VERSION.SDK_INT >= 14){
					mPullToRefreshLayout.setRefreshing(true);
				}
				onRefreshStarted(null);			
			}
		}
	}

	@Override
	protected void update() {
		try{
			// Same sync start as the first build, but failures such as a null activity are logged
			// as warnings instead of thrown.
			if(Controller.getInstance(getActivity().getApplicationContext()).isSyncOn()){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					mPullToRefreshLayout.setRefreshing(true);
				}
				onRefreshStarted(null);
			}
		}catch(Exception ex){
			Log.w("","",ex);
		}		
	}

}
