/*
 * Shows a manual page and an FAQ page as two swipeable pages, each a WebView loading a URL
 * obtained from Controller. createView fetches both URLs, builds the pager adapter, then wires two
 * header buttons to the pager in both directions: a tap selects a page, and a page change restyles
 * the buttons so the current one is bold on the primary colour. The adapter creates one
 * MyWebViewFragment per page and hands it its URL. Each fragment keeps that URL in its saved state
 * so a recreated fragment loads the same page. Links tapped inside either page are sent to another
 * app instead of loading in place.
 */
package com.brilavik.client.lawtext;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.TableView;

/**
 * The lint check is suppressed because MyWebViewFragment has a constructor argument, which lint
 * rejects for fragments.
 */
@SuppressLint("ValidFragment")
public class ManualFAQActivity extends TableView {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * the fragments for the manual and the FAQ pages.
     */
    private AppSectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will display the manual and FAQ pages.
     */
    ViewPager mViewPager;

    /**
     * Returns null, so no view title is supplied.
     */
    @Override
    protected String getViewTitle() {
        return null;
    }

    @Override
    protected void createView() {
        Controller controller = Controller.getInstance(getApplicationContext());
        // Both URLs are resolved with this activity as context before any layout is set.
        final String faqPath = controller.getFAQURL(this);
        final String manualPath = controller.getManualURL(this);

        // A URL counts as present only if it is non-null and has at least one character.
        boolean faq = faqPath != null && faqPath.length() > 0;
        boolean manual = manualPath != null && manualPath.length() > 0;

        // If either URL is missing, the whole process exits instead of showing a single page, so
        // both pages always have a URL.
        if (!manual || !faq) {
            System.exit(0);
            return;
        }

        setContentView(R.layout.sectionpagerview);

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mSectionsPagerAdapter = new AppSectionsPagerAdapter(
                getSupportFragmentManager(), this);
        // The paths must be set before setAdapter, because getItem reads them when the pager first
        // builds its fragments.
        mSectionsPagerAdapter.update(manualPath, faqPath);

        mViewPager = (ViewPager) findViewById(R.id.pager2);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The starting styles mark the manual button as selected, matching page 0, which is
        // selected at the end.
        final Button btn0 = (Button) findViewById(R.id.first);
        btn0.setText(R.string.manual);
        btn0.setTypeface(null, Typeface.BOLD);
        btn0.setBackgroundColor(getResources().getColor(R.color.primary_color));
        btn0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        final Button btn1 = (Button) findViewById(R.id.last);
        btn1.setText(R.string.faq);
        btn1.setBackgroundColor(getResources().getColor(
                R.color.bgcelllite));
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        // Page changes from swipes and from the button taps both end here, so the two buttons are
        // restyled in one place.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                                               @Override
                                               public void onPageSelected(int position) {
                                                   Button btn0 = ((Button) findViewById(R.id.first));
                                                   Button btn1 = ((Button) findViewById(R.id.last));

                                                   // Only positions 0 and 1 exist, so the default
                                                   // branch is the FAQ page.
                                                   switch (position) {
                                                       case 0:
                                                           btn0.setTypeface(null, Typeface.BOLD);
                                                           btn1.setTypeface(null, Typeface.NORMAL);
                                                           btn0.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                                           btn1.setBackgroundColor(getResources().getColor(R.color.bgcelllite));

                                                           break;
                                                       default:
                                                           btn0.setTypeface(null, Typeface.NORMAL);
                                                           btn1.setTypeface(null, Typeface.BOLD);
                                                           btn0.setBackgroundColor(getResources().getColor(R.color.bgcelllite));
                                                           btn1.setBackgroundColor(getResources().getColor(R.color.primary_color));
                                                   }
                                               }
                                           }

        );

        mViewPager.setCurrentItem(0);
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment
     * showing either the manual or the FAQ.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both paths stay null until update is called, and getItem then hands a null URL to the
         * fragment.
         */
        private String manualPath = null;
        private String faqPath;

        private ManualFAQActivity parent;

        public AppSectionsPagerAdapter(FragmentManager fm, ManualFAQActivity parent) {
            super(fm);

            this.parent = parent;
        }

        public void update(String manualPath, String faqPath) {
            this.faqPath = faqPath;
            this.manualPath = manualPath;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment is stored under the page's tag, so
         * a restored fragment is reused instead of rebuilt here.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            if (i == 0) {
                fragment = new MyWebViewFragment(manualPath);
            } else {
                fragment = new MyWebViewFragment(faqPath);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at two, matching the two buttons and the switch in
            // onPageSelected.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? parent.getString(R.string.manual) : parent.getString(R.string.faq);
        }

        /**
         * Finds an already added page fragment by tag: for example, a pager with id 7 and position
         * 1 gives the tag android:switcher:7:1.
         */
        public Fragment getFragment(ViewPager container, int position, FragmentManager fm) {
            String name = makeFragmentName(container.getId(), position);
            return fm.findFragmentByTag(name);
        }

        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }

        /**
         * It is static and starts activities from the view's own context, which here is the
         * application context. That is why it adds FLAG_ACTIVITY_NEW_TASK.
         */
        static class MyWebViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("should override..");
                // Launch another Activity that handles URLs
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        }

        // Instances of this class are fragments representing a single
        // object in our collection.
        public static class MyWebViewFragment extends Fragment {
            String url;

            /**
             * The framework recreates fragments through this no-argument constructor, so after
             * recreation the URL comes only from the saved state read in onCreateView.
             */
            public MyWebViewFragment() {
            }

            public MyWebViewFragment(String url) {
                this.url = url;
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Stores the URL under the key "url" so onCreateView can recover it after
                // recreation.
                outState.putString("url", url);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                if (savedInstanceState != null) {
                    url = savedInstanceState.getString("url");
                }
                // The WebView is built on the application context, not the activity.
                final WebView myWebView = new WebView(getActivity().getApplicationContext());

                myWebView.setWebViewClient(new MyWebViewClient());
                myWebView.loadUrl(url);

                return myWebView;
            }
        }
    }
}
