/*
 * Shows the stored notifications as a list of cells inside a fragment, loading them through
 * NotificationController on the first draw or when asked to and keeping them in a field between
 * redraws. A long press on any cell marks every loaded notification read, saves each one and
 * redraws the list from fresh data. update starts a pull-to-refresh only while sync is on.
 */
package com.brilavik.client.notifications;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.MyFragment;
import com.brilavik.client.R;
import com.brilavik.client.controller.HelpController;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.model.client.xml.notification.Notification;

import java.util.List;

public class NotificationCenterList extends MyFragment {
    /**
     * Null until the first createView; reloaded from the controller only when refreshContent is
     * true or the field is still null.
     */
    List<Notification> notifications;
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // One listener is shared by every cell, so pressing any single cell marks the whole
            // cached list read, not just the pressed notification; each redraw passes true, which
            // reloads the field.
            for(Notification notification : notifications){
                notification.setRead(true);
                NotificationController.update(notification, getActivity());
                createView(true);
            }

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void createView(boolean refreshContent) {
        // Nothing is drawn while the fragment is detached.
        if(isAdded()) {
            table.removeAllViews();
            if (refreshContent || notifications == null) {
                notifications = NotificationController.getNotifications(cxt);
            }

            // A null or empty result yields one placeholder cell and returns before typefaces are
            // applied.
            if (notifications == null || notifications.size() == 0) {
                table.addView(cellFactory.createNoNotificationCell());
                return;
            }

            // i is the cell's position handed to the factory; e.g. the third notification gets 2.
            int i = 0;
            for (Notification notification : notifications) {
                View v = cellFactory.createNotificationCell(notification, i,
                        true, 3);
                v.setOnLongClickListener(onLongClickListener);
                table.addView(v);
                i++;
            }

            CustomLayoutFactory.setTypefaces(table, getActivity());
        }
    }

    public void update() {
    	try {
	        if (Controller.getInstance(getActivity().getApplicationContext()).isSyncOn()) {
	            // setRefreshing is called only from API 14 upward, while the refresh itself still
	            // starts on older versions.
	            if (Build.VERSION.SDK_INT >= 14) {
	                mPullToRefreshLayout.setRefreshing(true);
	            }
	            onRefreshStarted(null);
	        }
    	} catch (Exception ex) {
    		// Any failure, such as a null getActivity when detached, is logged as a warning and
    		// not rethrown.
    		Log.w("", "", ex);
    	}
    }

    @Override
    public String getHelp(Context cxt) {
        return HelpController.getInstance(cxt).getHelpText("NotificationCenterList");
    }

    @Override
    public int getTitle() {
        return R.string.lbl_notifications;
    }
}
