/*
 * Hosts the app's main screen: four tab fragments (home, trip list, notification center, service
 * list) are paged by a ViewPager and linked to a TabLayout, and the action bar is a custom view
 * with help, optional info, import, settings and sync buttons. onCreate registers the device for
 * GCM push messages, starts Countly, builds the tabs and then acts on launch extras: it can show a
 * message dialog, jump to the notification tab or open a single unread notification. The field
 * selected tracks the visible tab so showHelp can pick that tab's text. The static refresh flag
 * lets other code request a rebuild of every tab on the next onResume, which also rebuilds the
 * optional side drawer of services and flight check-in.
 */
package com.brilavik.client;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.db.CheckinDBController;
import com.brilavik.client.itinerary.TripList;
import com.brilavik.client.notifications.NotificationCenterList;
import com.brilavik.client.notifications.NotificationCenterView;
import com.brilavik.client.service.ServiceList;
import com.brilavik.client.utils.DrawerLayoutEdgeToggle;
import com.brilavik.client.utils.android.AlertUtils;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.checkinitem.CheckInItem;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class MTCTabActivity extends AppCompatActivity implements CustomActionBarInterface {

    /**
     * Public and static, so any code can set it; onResume consumes it by rebuilding every tab once
     * and then clearing it.
     */
    public static boolean refresh = false;

    public static final String REFRESH = "REFRESH";
    /**
     * Serves both as the EXTRA_SELECTED_TAB value that triggers the jump and as the pager index of
     * the notification list, which is the third tab added in onCreate.
     */
    public static final int VIEW_ID_NOTIFICATION = 2;
    public static final int FROM_TRIP_LIST = 6125;
    /**
     * Int extra read in onCreate with -1 as the default; only the value VIEW_ID_NOTIFICATION
     * changes the page.
     */
    public static final String EXTRA_SELECTED_TAB = "SELECTED_TAB";

    private MenuListAdapter mMenuAdapter;
    /**
     * Passed to the drawer toggle's setVerticalTopOffset; CHEKIN_DRAWER_HEIGHT replaces it when a
     * check-in cell is shown.
     */
    private final int DEFAULT_DRAWER_HEIGHT = 62;
    private final int CHEKIN_DRAWER_HEIGHT = 95;

    DrawerLayout mDrawerLayout;
    DrawerLayoutEdgeToggle mDrawerToggle;

    ListView mDrawerList;

    private MyFragmentAdapter mAdapter;

    /**
     * Each help text is taken once in onCreate from its tab fragment; showHelp chooses among them
     * by selected.
     */
    private String homeScreenHelp;
    private String tripHelp;
    private String notificationHelp;
    private String serviceHelp;

    /**
     * Index of the visible tab. The tab listener updates it, and onCreate restores it from the
     * saved "tab" key; showHelp reads it.
     */
    private int selected = 0;

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = new ArrayList<>();

        actionBarItems.add(new ActionBarItem(R.drawable.hilfe, getString(R.string.cmd_help),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelp();
                    }
                }));

        // The info button is added only when the Controller reports that it should be shown.
        if (Controller.getInstance(getContext()).showInfoButton()) {
            actionBarItems.add(new ActionBarItem(R.drawable.info, getString(R.string.info), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtils.showInfo(MTCTabActivity.this);
                }
            }));
        }

        actionBarItems.add(new ActionBarItem(R.drawable.hinzufuegen, getString(R.string.lbl_importtrip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.startActivity(MTCTabActivity.this, MenuKeys.IMPORT_TRIP);
            }
        }));

        actionBarItems.add(new ActionBarItem(R.drawable.einstellungen, getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.startActivity(MTCTabActivity.this, MenuKeys.SETTINGS);
            }
        }));

        actionBarItems.add(new ActionBarItem(R.drawable.aktualisieren, getString(R.string.lbl_synchronize), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync acts only on the page currently shown; the instanceof check guards the cast
                // before update() is called.
                Fragment frag = mAdapter.getItem(mAdapter.getPager().getCurrentItem());
                if (frag instanceof MyFragment) {
                    ((MyFragment) frag).update();
                }
            }
        }));

        return actionBarItems;
    }

    /**
     * Rebuilds every tab with createView(true). The cast holds because all four tabs added in
     * onCreate go through addTab(MyFragment).
     */
    public void refreshChildren() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ((MyFragment) mAdapter.getItem(i)).createView(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        // createActionBar
        CustomActionBar ca = new CustomActionBar();
        View actionbar = ca.createActionBar(this, null);
        // With only DISPLAY_SHOW_CUSTOM set, the view from CustomActionBar takes the place of the
        // default title and home areas.
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbar);

        // create RegID
        try {
            // checkDevice throws UnsupportedOperationException on devices without GCM support,
            // which is logged as a warning, and registration is skipped; any other failure is
            // logged as an error.
            GCMRegistrar.checkDevice(this.getApplicationContext());
            GCMRegistrar.checkManifest(this.getApplicationContext());

            String regId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
            // An empty id means the device is not registered yet. GCMRegistrar.register works
            // asynchronously, so the id read again below may still be empty when it is logged.
            if (regId.equals("")) {
                GCMRegistrar.register(this.getApplicationContext(), MTCProperties
                        .getInstance(this.getApplicationContext()).getGCMKey());
                regId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
            }
            Log.i(MTCTabActivity.class.getSimpleName(), "RegID " + regId + " |");
        } catch (UnsupportedOperationException e) {
            Log.w(getClass().getName(), e.getMessage(), e);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        // createDrawer looks up drawer_layout and listview_drawer, so it only runs when useDrawer
        // picked the drawer layout here.
        if (useDrawer()) {
            setContentView(R.layout.main_with_drawer);
        } else {
            setContentView(R.layout.main);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter must exist before any addTab call, because addTab forwards straight to it.
        mAdapter = new MyFragmentAdapter((AppCompatActivity) this, pager);
        pager.setAdapter(mAdapter);
        // The limit of 5 exceeds the four tabs, so the pager keeps every tab fragment alive and
        // never destroys its view when the user swipes away.
        pager.setOffscreenPageLimit(+5);

        // This order fixes the indices 0 to 3 that showHelp, the tab icons below and
        // VIEW_ID_NOTIFICATION depend on.
        final HomeScreen hs = new HomeScreen();
        addTab(hs);
        homeScreenHelp = hs.getHelp(getApplicationContext());

        final TripList tl = new TripList();
        addTab(tl);
        tripHelp = tl.getHelp(getApplicationContext());

        final NotificationCenterList ncl = new NotificationCenterList();
        addTab(ncl);
        notificationHelp = ncl.getHelp(getApplicationContext());

        final ServiceList sl = new ServiceList();
        addTab(sl);
        serviceHelp = sl.getHelp(getApplicationContext());

        // setupWithViewPager creates one tab per adapter page, so the tabs must be added first for
        // getTabAt(0..3) to exist. The adapter does not override getPageTitle, so the icons are
        // what label the tabs.
        TabLayout indicator = (TabLayout) findViewById(R.id.sliding_tabs);
        indicator.setupWithViewPager(pager);

        indicator.getTabAt(0).setIcon(R.drawable.tab_home_selector);
        indicator.getTabAt(1).setIcon(R.drawable.tab_mytrips_selector);
        indicator.getTabAt(2).setIcon(R.drawable.tab_info_selector);
        indicator.getTabAt(3).setIcon(R.drawable.tab_services_selector);

        // Calling super keeps the pager following the chosen tab. The override also records the
        // index and tells the fragment it has become visible.
        indicator.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                selected = tab.getPosition();
                ((MyFragment) mAdapter.getItem(selected)).onResumeFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState; if the key is absent, the current
            // value 0 stays.
            selected = savedInstanceState.getInt("tab", selected);
        }

        //Countly
        String appKey = MTCProperties.getInstance(this).getCountlyAppKey();
        // Countly is initialised here, before onStart forwards lifecycle calls to it.
        Countly.sharedInstance().init(this, appKey);

        Intent launchIntent = getIntent();

        final String message = launchIntent.getStringExtra("message");
        final String dbid = launchIntent.getStringExtra("dbid");

        int selectedTab = launchIntent.getIntExtra(EXTRA_SELECTED_TAB, -1);

        // A non-empty "message" extra is shown at once in an info dialog that the user can dismiss
        // by tapping outside it.
        if (message != null && message.length() > 0) {
            Dialog d = DialogFactory.getAlert(getString(R.string.info), message, false, this);
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(true);
            d.show();
        }

        // Example: an extra of 2 moves the pager to index 2, the notification list; 1, 3 and the
        // default -1 leave the page unchanged.
        if (selectedTab > 0) {
            //jumps directly to notification screen
            if (selectedTab == VIEW_ID_NOTIFICATION) {
                pager.setCurrentItem(VIEW_ID_NOTIFICATION);
            }
        }

        // A notification is opened directly only when it is the single unread one. With zero or
        // several unread notifications, the user stays on the tabs. The dbid string is parsed with
        // new Long, so it must hold a decimal number.
        if (dbid != null) {
            int unreadMessageCount = NotificationController.getUnreadCount(getApplicationContext());
            if (unreadMessageCount == 1) {
                try {
                    Intent intent = new Intent(getApplicationContext(), NotificationCenterView.class);
                    intent.putExtra("dbid", dbid);
                    CCCPMessage m = CCCPDBController.getNotification(new Long(dbid), getApplicationContext());
                    intent.putExtra("NOTIFICATION", m);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (SQLException e) {
                    // On a database error, the stack trace is printed and no notification view
                    // opens.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The title comes from the fragment's string resource and is also used to build the fragment's
     * argument bundle.
     */
    private void addTab(MyFragment fragment) {
        final String title = getString(fragment.getTitle());
        addTab(title, fragment.getClass(), MyFragment.createBundle(title), fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is rebuilt on every resume so that the check-in cell follows the current or
        // next trip.
        createDrawer();

        if (refresh) {
            refreshChildren();
            refresh = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop are paired with Countly so that it can track sessions.
        Countly.sharedInstance().onStart();
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    /**
     * An index outside 0 to 3 leaves the help text empty, but the dialog still opens.
     */
    private void showHelp() {

        String helpText = "";

        if (selected == 0)
            helpText = homeScreenHelp;
        else if (selected == 1)
            helpText = tripHelp;
        else if (selected == 2)
            helpText = notificationHelp;
        else if (selected == 3)
            helpText = serviceHelp;

        Dialog d = DialogFactory.getAlert(getString(R.string.cmd_help), helpText, false, this);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.show();

    }

    // save the tab index on change
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's current page under "tab", the same key that onCreate reads back.
        outState.putInt("tab", mAdapter.getPager().getCurrentItem());
    }

    protected void addTab(int titleRes, Class fragmentClass, Bundle args, Fragment fragment) {
        mAdapter.addTab(getString(titleRes), fragmentClass, args, fragment);
    }

    protected void addTab(CharSequence title, Class fragmentClass, Bundle args, Fragment fragment) {
        mAdapter.addTab(title, fragmentClass, args, fragment);
    }

    /**
     * Rebuilds one page; onPageSelected in the adapter calls it with the selected index.
     */
    private void refreshPage(int i) {
        ((MyFragment) mAdapter.getItem(i)).createView(true);
    }

    /**
     * finishAffinity requires Jelly Bean (API 16), hence the lint suppression and the early return
     * on older versions. The first press sets the flag and shows a toast. A second press within
     * 2000 ms closes every activity of this task's affinity; otherwise the posted Runnable clears
     * the flag and the next press starts over.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // the second back button kills the app; below Jelly Bean back is ignored
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.app_press_back), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    }

    /**
     * Returns null unless the current or next trip's next item is a Flight with a check-in URL.
     * The carrier's own final URL wins. If it is null or empty, the URL stored for the carrier's
     * IATA code in the local check-in table is used instead.
     */
    private View createCheckinCell() {
        Trip trip = TripController.getCurrentOrNextTrip(getApplicationContext());

        CellFactory cf = new CellFactory(getApplicationContext());
        String checkinURL = null;

        if (trip != null) {
            TripItem ti = trip.getNextTripItem();

            if (ti instanceof Flight) {
                Flight f = (Flight) ti;

                if (f.getCarrier() != null) {
                    checkinURL = f.getCarrier().getFinalCheckinURL();
                }

                if ((checkinURL == null || checkinURL.length() == 0) && f.getCarrier() != null) {
                    CheckInItem checkinItem = CheckinDBController.get(getApplicationContext(), f.getCarrier().getIata());
                    if (checkinItem != null) {
                        checkinURL = checkinItem.getUrl();
                    }
                }

                if (checkinURL != null) {
                    final String url = checkinURL;

                    // Example: IATA "XY" and number "123" give "XY123" in the cell title.
                    String flightNumber = f.getCarrier().getIata() + f.getNumber();
                    View view = cf.createServiceCell(getString(R.string.flight_checkin) + ": " + flightNumber, R.drawable.ser_checkin_links, 1, -1);
                    ((TextView) view.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD);
                    // The cell carries its own click listener, which receives the URL and the
                    // flight id.
                    view.setOnClickListener(new OpenCheckinLinkListener(this, url, f.getId()));

                    return view;
                }
            }
        }
        return null;
    }

    /**
     * parseBoolean returns true only for "true" in any letter case; any other resource value
     * selects the layout without a drawer.
     */
    private boolean useDrawer() {
        String useDrawer = getContext().getString(R.string.useDrawer);
        return Boolean.parseBoolean(useDrawer);
    }

    /**
     * Builds the drawer rows as views. The services header is inserted at index 0 of ServiceList's
     * cells. When a check-in cell exists, its header goes in front at 0 and the cell at 1, giving:
     * check-in header, check-in cell, services header, services. The drawer icon and top offset
     * then switch to the check-in values.
     */
    private void createDrawer() {
        if (useDrawer()) {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.listview_drawer);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // Set the adapter for the list view
            CellFactory cf = new CellFactory(getApplicationContext());

            List<View> serviceList = ServiceList.createLayout(this);
            serviceList.add(0, cf.createFineListHeader(R.string.lbl_services));

            int drawerIcon = R.drawable.drawer_handle;
            int verticalPercentage = DEFAULT_DRAWER_HEIGHT;

            View checkinCell = createCheckinCell();
            if (checkinCell != null) {
                View v = cf.createFineListHeader(R.string.flight_checkin);
                serviceList.add(0, v);
                serviceList.add(1, checkinCell);
                drawerIcon = R.drawable.drawer_checkin;
                verticalPercentage = CHEKIN_DRAWER_HEIGHT;
            }

            // Pads whichever header ended up first, the check-in one or the services one.
            serviceList.get(0).setPadding(0, 10, 0, 10);

            mMenuAdapter = new MenuListAdapter(this, serviceList);
            mDrawerList.setAdapter(mMenuAdapter);
            // The divider fades from transparent through the separator color back to transparent
            // and is 1 pixel high.
            mDrawerList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, getResources().getColor(
                    R.color.seperatorcolor), 0}));
            mDrawerList.setDividerHeight(1);

            // Set the list's click listener
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // The toggle is created only on the first call. Later resumes rebuild the list but
            // keep the icon and offset chosen the first time.
            if (mDrawerToggle == null) {
                mDrawerToggle = new DrawerLayoutEdgeToggle(this,
                        mDrawerLayout,
                        drawerIcon,
                        drawerIcon,
                        true,
                        Gravity.START) {

                    /**
                     * Called when a drawer has settled in a completely closed state.
                     */
                    @Override
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                    }

                    /**
                     * Called when a drawer has settled in a completely open state.
                     */
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                    }

                    /**
                     * Called when a drawer's position changes.
                     */

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                    }
                };

                // Set the drawer toggle as the DrawerListener
                mDrawerLayout.setDrawerListener(mDrawerToggle);
                mDrawerToggle.setVerticalTopOffset(verticalPercentage);
            }
        }
    }

    /**
     * Serves the prebuilt drawer views as they are: getView returns the stored view and ignores
     * convertView, so no row is recycled.
     */
    public class MenuListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;

        List<View> views;

        public MenuListAdapter(Context _context, List<View> _views) {
            this.context = _context;
            this.views = _views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int arg0) {
            return views.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Each view's tag must be an Integer or null, or the cast fails. Rows that are
            // untagged or carry the header tag cannot be clicked.
            Object tag = ((View) getItem(position)).getTag();
            Integer type = (Integer) tag;
            // header cells are not clickable
            return type != null && type != CellFactory.HEADER_TAG;
        }

        @Override
        public View getView(int arg0, View convertview, ViewGroup arg2) {
            return views.get(arg0);
        }

    }

    /**
     * Holds fragment instances handed in by the activity, and getItem returns that same instance
     * every time. Because of this, the activity's own getItem calls for refresh, sync and help
     * reach the live fragments and not new ones.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<TabInfo> mTabs = new ArrayList<TabInfo>();

        private final ViewPager mPager;

        public MyFragmentAdapter(AppCompatActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mPager = pager;
        }

        public ViewPager getPager() {
            return mPager;
        }

        /**
         * Only the class, args and fragment are kept. notifyDataSetChanged lets the pager see the
         * new page count after each add.
         */
        public void addTab(CharSequence title, Class fragmentClass, Bundle args, Fragment fragment) {
            TabInfo tabInfo = new TabInfo(fragmentClass, args, fragment);
            mTabs.add(tabInfo);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = mTabs.get(position);
            return tabInfo.fragment;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        private class TabInfo {
            public final Class fragmentClass;
            public final Bundle args;
            public final Fragment fragment;

            public TabInfo(Class fragmentClass, Bundle args, Fragment fragment) {
                this.fragmentClass = fragmentClass;
                this.args = args;
                this.fragment = fragment;
            }
        }


        // region page change listener

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Rebuilds the page that has just become current.
            refreshPage(arg0);
        }

        // endregion

        private int getTabIconSelected(int index) {
            int i;
            switch (index) {
                case 0:
                    i = R.drawable.tab_home_selector;
                    break;
                case 1:
                    i = R.drawable.tab_mytrips_selector;
                    break;
                case 2:
                    i = R.drawable.tab_info_selector;
                    break;
                case 3:
                    i = R.drawable.tab_services_selector;
                    break;
                default:
                    i = -1;
            }
            return i;
        }


    }
}
