/*
 * Base for fragments that show a details table with pull-to-refresh. onCreateView inflates the
 * shared layout, builds the table and cell factory, attaches the refresh gesture and then lets the
 * subclass fill the view through createView. A pull runs a synchronization on a background thread
 * and sends the resulting Message to myViewUpdateHandler. The handler shows error or status
 * dialogs, opens the CCCP screen, starts the Countly upload or calendar sync, and finally asks a
 * tab host to refresh its children.
 */
package com.brilavik.client;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brilavik.client.cccp.CCCPActivity;
import com.brilavik.client.connection.synch.CountlyConnection;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.utils.CalendarController;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.StatusResponse.Status;
import com.brilavik.model.client.xml.ccenter.CCCPResponse;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class MyFragment extends Fragment implements OnRefreshListener{
	
	/**
	 * Assigned only in onCreateView, and only when the SDK level is 14 or higher.
	 */
	public PullToRefreshLayout mPullToRefreshLayout;
	
	/**
	 * Taken from the runtime subclass, so log lines name the concrete fragment.
	 */
	protected String TAG = this.getClass().getSimpleName();

	protected CustomTableLayout table;

	protected CellFactory cellFactory;

	/**
	 * Called once from onCreateView with true, after table and cellFactory are set.
	 */
	protected abstract void createView(boolean initialLoad);

	/**
	 * Application context set in onCreateView; null before the view is first created.
	 */
	protected Context cxt;
	
	public abstract int getTitle();
	
	public abstract String getHelp(Context cxt);

	@SuppressLint("HandlerLeak")
	protected Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each element is checked in turn. A Status with a non-empty error message ends
			// handling at once, so msg.what is never examined and the tab host is not refreshed.
			if(msg.obj != null){
				List l = (List)msg.obj;
				Iterator<Object> it = l.iterator();
				while(it.hasNext()){
					Object o = it.next();
					if(o instanceof Status)
					{
						Status s = (Status)o;
						if(s.getErrorMsg() != null && s.getErrorMsg().length() > 0)
						{
							Dialog alert = DialogFactory.getAlert(R.string.warning, s.getErrorMsg(), true, getActivity());
							alert.setCancelable(false);
							alert.show();
							return;
						}
					}
					else if(o instanceof CCCPResponse)
					{
						// Passed through a static field, set before startActivity so the new
						// activity can read it.
						CCCPActivity.response = (CCCPResponse)o;
						Intent intent = new Intent(getActivity(),CCCPActivity.class);
				    	startActivity(intent);
					}
				}
			}
			// A new task is built for every message because an AsyncTask can be executed only
			// once; it runs only for codes 1, 1000 and 1100.
			CountlyTask ct = new CountlyTask();
			// -1 is set by onRefreshStarted when synchronization throws; the other codes come from
			// SynchController. Any other value takes no action here.
			switch(msg.what)
			{
				case -1:{
					Dialog alert = DialogFactory.getAlert(R.string.warning,
							R.string.msg_server_error, false, getActivity());
					alert.setCancelable(false);
					alert.show();
					break;
				}
				case 1:{
					ct.execute();
					break;
				}
				case 1000:{
					Dialog alert = DialogFactory.getAlert(R.string.warning,
							R.string.msg_downgrade, false, getActivity());
					alert.setCancelable(false);
					alert.show();
					ct.execute();
					break;
				}
				case 1100:{
					Dialog alert = DialogFactory.getAlert(R.string.lbl_success,
							R.string.msg_upgrade, false, getActivity());
					alert.setCancelable(false);
					alert.show();
					ct.execute();
					break;
				}
				case 2000:{
					CalendarController cc = CalendarController.getInstance(getActivity());
					cc.syncCalendar(getActivity(), null, false);
					break;
				}
			}
			// Runs for every message that does not stop on a Status error, whatever its code.
			FragmentActivity sfa = getActivity();
			if(sfa instanceof MTCTabActivity)
			{
				((MTCTabActivity) sfa).refreshChildren();
			}
		}
	};

	/**
	 * Stores the title under the key "title".
	 */
	public static Bundle createBundle(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls getActivity(), so it relies on the fragment already being attached in onCreate.
		setStatusBarBackgroundColor();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onResumeFragment()
	{
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
		
	/**
     * Sets StatusBar color
     * Works only for API >= 21
     */
    private void setStatusBarBackgroundColor() {
    	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
    		return;
    	}

        Log.i("StarterActivity", "setStatusBarBackgroundColor()");
        Window window = getActivity().getWindow();
        
        // The status bar color takes effect only when translucency is cleared and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
            // Looked up by reflection on the window's runtime class. A missing method is caught
            // and logged as a warning.
            Method m = window.getClass().getDeclaredMethod("setStatusBarColor", int.class);
            m.invoke(window, getResources().getColor(R.color.statusbarcolor));
        }
        catch( IllegalArgumentException e ) {
            Log.e( TAG, "Invalid hexString argument, use f.i. '#999999'");
        }
        catch( Exception e ) {
            Log.w( TAG, "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "OnCreate");
		cxt = getActivity().getApplicationContext();
		cellFactory = new CellFactory(getActivity());
		View rootView = inflater.inflate(R.layout.details_view, container, false);
		table = (CustomTableLayout) rootView.findViewById(R.id.details_table);
		table.setPadding(20, 4, 20, 4);
		LayoutInflater systemInflater = (LayoutInflater) cxt.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The return value is ignored; rootView is the view used.
		super.onCreateView(systemInflater, container, savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			mPullToRefreshLayout = (PullToRefreshLayout) rootView
					.findViewById(R.id.ptr_layout);

			// When an action bar exists, the refresh layout is at least as tall as the bar.
			if (getActivity().getActionBar() != null) {
				mPullToRefreshLayout.setMinimumHeight(getActivity().getActionBar()
						.getHeight());
			}
			// Every child starts a pull, and this fragment receives the onRefreshStarted callback.
			ActionBarPullToRefresh.from(getActivity())
					.allChildrenArePullable().listener(this)
					.setup(mPullToRefreshLayout);
		}
		createView(true);
		return rootView;
	}
	
	@Override
	public void onRefreshStarted(View view) {

		// doInBackground runs the network synchronization off the main thread; onPostExecute runs
		// on the main thread and hands the result to the handler.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message m = new Message();
				try {
					SynchController tmc = new SynchController();
					// The controller returns the Message to use, which replaces m.
					m = tmc.synchronize(getActivity(), m, 0);
				} catch (Exception e) {
					// Code -1 makes the handler show the server-error dialog.
					m.what = -1;
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				return m;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				
				Log.d(TAG,"done");
				if (android.os.Build.VERSION.SDK_INT >= 14){
					mPullToRefreshLayout.setRefreshComplete();
				} 
				// The refresh indicator is ended before the result is handled, so it stops even if
				// a dialog follows.
				mPullToRefreshLayout.setRefreshing(false);
				myViewUpdateHandler.sendMessage(result);
			}

		}.execute();

	}

	/**
	 * Uploads Countly events in the background; the returned Status is not used.
	 */
	public class CountlyTask extends AsyncTask<Void, Void, Status>{

		@Override
		protected StatusResponse.Status doInBackground(Void... params) {
			CountlyConnection cc = new CountlyConnection();
			return cc.synchCountlyEvents(getActivity());
		}

		@Override
		protected void onPostExecute(StatusResponse.Status m) {
		}
		
	}
	
	protected abstract void update();
	
}
