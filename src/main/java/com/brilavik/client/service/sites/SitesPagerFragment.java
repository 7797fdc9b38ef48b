/*
 * Shows one tab of sites, chosen by a SitesType stored in the fragment arguments. Favorites appear
 * as a flat list, while German or all sites appear as an expandable list of SiteContainer groups,
 * all loaded through SiteController. createFragment puts the type where onCreate reads it, and
 * onCreate falls back to ALL. onCreateView then builds one of the two adapters, and the click
 * handlers tell the modes apart by which adapter is non-null. A site click reaches openSite only
 * when the host activity is a CompanySitesList; favorites are reloaded on each resume.
 */
package com.brilavik.client.service.sites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;

import com.brilavik.client.R;
import com.brilavik.client.controller.SiteController;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.List;

public class SitesPagerFragment extends Fragment implements OnItemClickListener, OnChildClickListener {

	private static final String SITES_TYPE_EXTRA = "com.brilavik.sites_type_extra";
	private SitesType type;
	private SitesListAdapter adapter;
	private ExpandableSitesAdapter esAdapter;
	private ListView sitesList;
	private ExpandableListView exSitesList;

	public static SitesPagerFragment createFragment(final SitesType type) {
		SitesPagerFragment sFragment = new SitesPagerFragment();

		Bundle args = new Bundle();
		// SitesType is an enum, so it can be stored as a Serializable.
		args.putSerializable(SITES_TYPE_EXTRA, type);
		sFragment.setArguments(args);

		return sFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			type = (SitesType) args.getSerializable(SITES_TYPE_EXTRA);
		}
		// Missing arguments or a missing type default to ALL, so the switch in onCreateView never
		// receives null.
		if (type == null) {
			type = SitesType.ALL;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		boolean consumed = false;

		if (esAdapter != null) {
			// A child is a SiteSelection inside a SiteContainer group.
			SiteSelection sl = esAdapter.getChild(groupPosition, childPosition);
			if (sl != null) {
				if (getActivity() instanceof CompanySitesList) {
					CompanySitesList list = (CompanySitesList) getActivity();
					list.openSite(sl);
					// Returns true only when the host opened the site; otherwise the list handles
					// the click itself.
					consumed = true;
				}
			}
		}

		return consumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (getActivity() instanceof CompanySitesList) {
			CompanySitesList list = (CompanySitesList) getActivity();

			SiteSelection selection = null;
			// adapter is set only in favorites mode; in the expandable modes, position is used as
			// a group index and id selects the site inside that group.
			if (adapter != null) {
				selection = adapter.getItem(position);
			} else {
				selection = esAdapter.getGroup(position).getSiteWithId(Long.valueOf(id));
			}

			list.openSite(selection);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Favorites may have changed while the fragment was paused, so they are reloaded; the
		// expandable modes are not refreshed here.
		if ((type == SitesType.FAVORITES) && adapter != null) {

			List<SiteSelection> list = SiteController.getFavoriteSiteSelections(getActivity());
			adapter.replaceList(list);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = null;

		// FAVORITES returns at once from createViewFor; the other cases fall through to the shared
		// expandable-list setup below.
		switch (type) {
		case FAVORITES:
			List<SiteSelection> list = SiteController.getFavoriteSiteSelections(getActivity());
			rootView = createViewFor(list, inflater);
			return rootView;
		case GERMANY:
			List<SiteContainer> listSC = SiteController.getGermanSites(getActivity());
			rootView = inflater.inflate(R.layout.details_expand_list, null);
			exSitesList = (ExpandableListView) rootView.findViewById(R.id.details_list);
			esAdapter = new ExpandableSitesAdapter(getActivity(), listSC, true);
			break;
		case ALL:
			rootView = inflater.inflate(R.layout.details_expand_list, null);
			exSitesList = (ExpandableListView) rootView.findViewById(R.id.details_list);
			List<SiteContainer> containerList = SiteController.listAllSites(getActivity());
			esAdapter = new ExpandableSitesAdapter(getActivity(), containerList, false);
			break;
		default:
			break;
		}
		if (exSitesList != null) {
			exSitesList.setFastScrollEnabled(true);
			exSitesList.setOnItemClickListener(this);
			exSitesList.setOnChildClickListener(this);

			if (esAdapter != null) {
				exSitesList.setAdapter(esAdapter);
			}
		}
		return rootView;
	}

	public View createViewFor(List<SiteSelection> list, LayoutInflater inflater) {
		// Used only for favorites; it sets adapter, which onItemClick and onResume rely on to
		// detect this mode.
		View rootView = inflater.inflate(R.layout.details_list, null);
		sitesList = (ListView) rootView.findViewById(R.id.details_list);
		adapter = new SitesListAdapter(getActivity(), list);
		sitesList.setAdapter(adapter);
		sitesList.setOnItemClickListener(this);
		return rootView;
	}

}
