/*
 * Shows emergency contacts in a two-page ViewPager. Page 0 lists the current emergencies, and page
 * 1 lists country names in a fast-scrolling list. onCreate loads both data sets from
 * EmergencyController into fields. The pager adapter then hands them to each new fragment, and a
 * fragment created without that hand-off reads them from the hosting activity instead. Two header
 * buttons switch pages, and the page-change listener restyles them to mark the selected one.
 * Tapping an emergency calls its number, while tapping a country opens a dialog of that country's
 * entries where picking one places the call.
 */
package com.brilavik.client.service.emergency;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.CustomTableLayout;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.EmergencyController;
import com.brilavik.client.utils.TelephonyUtils;
import com.brilavik.model.client.xml.mybayer.Emergency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import ly.count.android.api.Countly;

public class EmergencyView extends TableView {
    /**
     * Current emergencies loaded in onCreate; a null or empty list makes createView open on the
     * countries page instead of page 0.
     */
    private List<Emergency> emergencies;

    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    ViewPager mViewPager;


    /**
     * Supplies the two pages. update must run before the pager asks for items, because getItem
     * passes the stored list and country content into each fragment it builds.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private Context cxt;
        private EmergencyController.EmergencyCountryContent countryContent = null;
        private List<Emergency> currentEmergency;

        private EmergencyView parent;


        public AppSectionsPagerAdapter(FragmentManager fm, Context c, EmergencyView parent) {
            super(fm);
            cxt = c;
            this.parent = parent;
        }

        /**
         * Only stores the data for fragments that getItem builds later; fragments already created
         * keep whatever they were given.
         */
        public void update(List<Emergency> currentEmergency, EmergencyController.EmergencyCountryContent countryContent) {
            this.currentEmergency = currentEmergency;
            this.countryContent = countryContent;
        }

        @Override
        public Fragment getItem(int i) {


            // Position 0 is the current-emergency list, and every other position is the country
            // list, which with getCount of 2 means position 1 only.
            if (i == 0) {
                Fragment view = new CurrentEmergencies();
                ((CurrentEmergencies) view).initialize(currentEmergency, parent);
                return view;

            }


            Fragment view = new AllCountries();
            ((AllCountries) view).initialize(countryContent, parent);
            return view;

        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two header buttons wired in createView.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String ret = cxt.getString(R.string.emergency);
            // Only position 0 gets the localized emergency title.
            if (position != 0) {
                ret = "xxx";
            }

            return ret;
        }

        public Fragment getFragment(ViewPager container, int position, FragmentManager fm) {
            // Looks up the fragment by the tag FragmentPagerAdapter assigns to it
            String name = makeFragmentName(container.getId(), position);
            return fm.findFragmentByTag(name);
        }

        /**
         * Builds the same tag format FragmentPagerAdapter gives the fragments it adds, for example
         * pager id 42 and index 1 give "android:switcher:42:1"; findFragmentByTag returns null for
         * a page not yet added.
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }
    }


    /**
     * Country names and their emergencies, loaded in onCreate and read by AllCountries and by
     * openCallDialogForCountry.
     */
    private EmergencyController.EmergencyCountryContent countryContent = null;

    /**
     * createView hands both fields to the pager adapter, so they are loaded here before the base
     * class's onCreate runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        emergencies = EmergencyController.getCurrentEmergencyContent(getApplicationContext());
        countryContent = EmergencyController.getEmergencyCountryContent(getApplicationContext());
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns the page fragment at pos if the pager has already added it, otherwise null;
     * createView must have set mViewPager and the adapter first.
     */
    public Fragment getFragmentbyPosition(int pos) {
        return mAppSectionsPagerAdapter.getFragment(mViewPager, pos, getSupportFragmentManager());
    }


    @Override
    protected int getContentView() {
        return R.layout.sectionpagerview;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.emergency);
    }

    @Override
    protected void createView() {
        Countly.sharedInstance().recordEvent("EMERGENCY_VIEW", 1);
        setContentView(R.layout.sectionpagerview);

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);

        // The adapter gets its data before setAdapter binds it to the pager, because binding can
        // make the pager request fragments right away.
        mAppSectionsPagerAdapter.update(emergencies, countryContent);


        mViewPager = (ViewPager) findViewById(R.id.pager2);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);


        // The first button selects page 0 and starts in the selected style: bold, black and dark
        // background.
        final Button bb = ((Button) findViewById(R.id.first));
        bb.setText(R.string.emergency);
        bb.setTypeface(CustomLayoutFactory.getBoldTypeFace(getContext()));
        bb.setTextColor(Color.BLACK);
        bb.setBackgroundResource(R.drawable.clickable_dark);


        bb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mViewPager.setCurrentItem(0);
            }
        });


        // The second button selects page 1 and starts in the unselected style; onPageSelected
        // swaps the two styles whenever the page changes.
        final Button countriesButton = ((Button) findViewById(R.id.last));


        countriesButton.setText(R.string.countries);
        countriesButton.setTypeface(CustomLayoutFactory.getTypeFace(getContext()));
        countriesButton.setTextColor(Color.GRAY);
        countriesButton.setBackgroundResource(R.drawable.clickable_lite);

        countriesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mViewPager.setCurrentItem(1);
            }
        });


        final Button i = bb;
        final Button l = countriesButton;

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Page 0 highlights the emergency button, and any other page, here only page 1,
                // highlights the countries button.
                switch (arg0) {
                    case 0:
                        i.setTypeface(CustomLayoutFactory.getBoldTypeFace(getContext()));
                        l.setTypeface(CustomLayoutFactory.getTypeFace(getContext()));

                        i.setTextColor(Color.BLACK);
                        l.setTextColor(Color.GRAY);

                        i.setBackgroundResource(R.drawable.clickable_dark);
                        l.setBackgroundResource(R.drawable.clickable_lite);
                        break;


                    default:
                        l.setTypeface(CustomLayoutFactory.getBoldTypeFace(getContext()));
                        i.setTypeface(CustomLayoutFactory.getTypeFace(getContext()));

                        l.setTextColor(Color.BLACK);
                        i.setTextColor(Color.GRAY);
                        l.setBackgroundResource(R.drawable.clickable_dark);
                        i.setBackgroundResource(R.drawable.clickable_lite);
                        break;
                }


            }
        });


        // With no current emergencies, for example a null or empty list, the screen opens on the
        // country list; otherwise it opens on page 0.
        if (emergencies == null || emergencies.size() <= 0) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }


    }


    /**
     * Page 0 fragment with one table row per current emergency; tapping a row calls that
     * emergency's phone number through the parent activity.
     */
    public static class CurrentEmergencies extends Fragment {
        private List<Emergency> content;
        private EmergencyView parent;
        private CustomTableLayout table;
        private LayoutInflater myInflater;
        private View view;

        /**
         * Meant to run before onCreateView; if it has not, onCreateView takes the list and parent
         * from the hosting activity.
         */
        public void initialize(List<Emergency> content, EmergencyView parent) {
            this.content = content;
            this.parent = parent;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Replaces the list and rebuilds the rows; usable only after createView has set table.
         */
        public void update(List<Emergency> content) {
            this.content = content;
            buildTable();
        }

        /**
         * Inflates the details layout without a parent and fills its table; onCreateView must
         * already have set myInflater.
         */
        public View createView() {
            this.view = myInflater.inflate(R.layout.details_view, null);

            this.table = (CustomTableLayout) view.findViewById(R.id.details_table);

            buildTable();
            return this.view;
        }

        private void buildTable() {

            // Clearing first means a second call from update replaces the rows instead of adding
            // duplicates; a null list leaves the table empty, and rows get indexes 0, 1, 2 in list
            // order.
            this.table.removeAllViews();
            if (content != null) {
                int i = 0;
                for (Emergency emerg : content) {


                    this.table.addView(createEmergencyCell(emerg, i++));
                }

            }


        }

        private View createEmergencyCell(Emergency emergency, int i) {
            // The parent activity builds the row, and the click goes through parent.call, which
            // also records an analytics event.
            View ret = parent.createOneLineCell(emergency.getName(), i++, true);
            ret.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {

                    parent.call(emergency.getPhoneNr());

                }
            });

            return ret;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            this.myInflater = inflater;
            // A fragment created without initialize, for example one the system restores, has no
            // parent, so the data comes from the hosting activity, which must be an EmergencyView.
            if (parent == null) {
                EmergencyView activity = (EmergencyView) getActivity();
                initialize(activity.emergencies, activity);
            }
            return createView();

        }

    }


    /**
     * Page 1 fragment showing a fast-scrolling ListView of country names backed by an
     * EmergencyAdapter.
     */
    public static class AllCountries extends Fragment {


        private EmergencyController.EmergencyCountryContent allCountries;
        private EmergencyView parent;
        private ListView list;
        private LayoutInflater myInflater;
        private View view;
        private EmergencyAdapter emergencyCountryAdapter;

        /**
         * Builds the adapter immediately, so allCountries must be non-null; EmergencyAdapter is an
         * inner class, so parent is its enclosing instance.
         */
        public void initialize(EmergencyController.EmergencyCountryContent allCountries, EmergencyView parent) {
            this.allCountries = allCountries;
            this.parent = parent;

            emergencyCountryAdapter = parent.new EmergencyAdapter(parent.getApplicationContext(), this.allCountries.countries);

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Swaps in a fresh adapter for the new data and reattaches it; usable only after
         * createView has set list.
         */
        public void update(EmergencyController.EmergencyCountryContent allCountries) {
            this.allCountries = allCountries;

            this.emergencyCountryAdapter = parent.new EmergencyAdapter(parent.getApplicationContext(), this.allCountries.countries);


            buildTable();
        }

        public View createView() {
            this.view = myInflater.inflate(R.layout.details_list, null);
            this.list = (ListView) view.findViewById(R.id.details_list);
            buildTable();
            return this.view;
        }

        private void buildTable() {
            // Fast scrolling uses the adapter's SectionIndexer for the letter sections.
            this.list.setFastScrollEnabled(true);
            list.setAdapter(emergencyCountryAdapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            this.myInflater = inflater;
            // Same fallback as CurrentEmergencies: without initialize, the country content and
            // parent come from the hosting EmergencyView.
            if (parent == null) {
                EmergencyView activity = (EmergencyView) getActivity();
                initialize(activity.countryContent, activity);
            }
            return createView();

        }
    }


    /**
     * Records an analytics event, then passes nr to TelephonyUtils.call with the application
     * context.
     */
    protected void call(String nr) {
        Countly.sharedInstance().recordEvent("EMERGENCY_CALL", 1);
        TelephonyUtils.call(getApplicationContext(), nr);
    }

    protected void openCallDialogForCountry(final String c) {
        // The dialog rows are the entries' titles in list order, so the row index in the click
        // handler maps straight back to the same Emergency.
        final List<Emergency> emergencies = this.countryContent.content.get(c);


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);


        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        for (Emergency e : emergencies) {
            arrayAdapter.add(e.getTitle());
        }

        builderSingle.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking row which calls emergencies.get(which); for example the second title
                // calls the second entry's number.
                Emergency emerg = emergencies.get(which);
                call(emerg.getPhoneNr());
            }
        });


        builderSingle.show();

    }


    /**
     * Country list adapter with an alphabetical section index for fast scrolling.
     */
    class EmergencyAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * Country adapter. alphaIndexer maps each upper-cased first letter to the first position
         * having that letter, because later entries are not stored. For example,
         * ["Austria","Belgium","Brazil"] gives A→0 and B→1, and sections ["A","B"]. Every country
         * name must be non-empty, or substring(0, 1) throws.
         */
        HashMap<String, Integer> alphaIndexer;
        /**
         * Sorted distinct first letters; a section index from the fast scroller indexes into this
         * array.
         */
        String[] sections;

        List<String> countries; // Values to be displayed.

        public EmergencyAdapter(Context _context, List<String> _countries) {
            super(_context, R.layout.details_oneline, _countries);
            countries = _countries;
            alphaIndexer = new HashMap<>();
            for (int x = 0; x < countries.size(); x++) {
                String ch = countries.get(x).substring(0, 1);
                ch = ch.toUpperCase();
                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, x);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<>(
                    sectionLetters);

            // HashMap keys have no defined order, so the letters are copied to a list and sorted
            // to give alphabetical sections.
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String c = countries.get(position);
            final View v = createOneLineCell(c, position);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    openCallDialogForCountry(c);

                }
            });

            return v;
        }


        @Override
        public int getPositionForSection(int section) {
            return alphaIndexer.get(sections[section]);
        }

        @Override
        public int getSectionForPosition(int pos) {
            // Returns 1 for every position, whatever its first letter.
            return 1;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }
    }
}
