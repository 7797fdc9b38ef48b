/*
 * Feeds an expandable list with SiteContainer groups and their SiteSelection children. Each group
 * row shows a country name, a flag icon when a matching drawable exists, and a site count. Each
 * child row shows a site's name and city. With germanSites set, the count and city are hidden. The
 * adapter also acts as a SectionIndexer whose sections are the containers themselves.
 */
package com.brilavik.client.service.sites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSitesAdapter extends BaseExpandableListAdapter
        implements SectionIndexer {

    private Context context;
    private List<SiteContainer> sites;
    /**
     * Array copy of the containers taken in the constructor; later changes to the list are not
     * reflected in it.
     */
    private Object[] sections;
    private boolean germanSites;

    public ExpandableSitesAdapter(Context c, List<SiteContainer> sites, boolean germanSites) {
        this.context = c;
        this.sites = sites;
        // A null list is replaced with an empty one, so getGroupCount returns 0 instead of
        // failing.
        if (sites==null) this.sites = new ArrayList<SiteContainer>();
        this.germanSites = germanSites;
        this.sections = this.sites.toArray();
    }

    public int getGroupCount() {
        return sites.size();
    }

    public int getChildrenCount(int groupPosition) {
        return sites.get(groupPosition).siteCount();
    }

    public SiteContainer getGroup(int groupPosition) {
        return sites.get(groupPosition);
    }

    public SiteSelection getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSite(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSiteId(childPosition);
    }

    /**
     * Group and child ids come from SiteContainer.getId and getSiteId rather than from positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View selectorView,
                             ViewGroup parent) {
        SiteContainer container = getGroup(groupPosition);
        // Recycled views are reused as they are, so every branch below sets visibility explicitly
        // to clear state left from another row.
        if (selectorView==null)
            selectorView = View.inflate(context, R.layout.site_icon_text, null);
        TextView tv = (TextView) selectorView.findViewById(R.id.label);
        tv.setText(container.getCountryName());
        TextView countView = (TextView) selectorView.findViewById(R.id.count);
        if (!germanSites)
        try {
        	int count = container.getSites().size();
        	countView.setText(""+count);
        	countView.setVisibility(View.VISIBLE);
        } catch (Exception e) {countView.setVisibility(View.INVISIBLE);}
        else
        	countView.setVisibility(View.GONE);
        ImageView icon = (ImageView) selectorView.findViewById(R.id.icon);
        if (container.getCountryISO()!=null) {
            // The flag is looked up as a drawable named by the lowercased ISO code. getIdentifier
            // returns 0 when no such drawable exists, and the icon is then hidden.
            int resourceId = context.getResources().getIdentifier(container.getCountryISO().toLowerCase(), "drawable", context.getPackageName());
            if (resourceId > 0)  {
                icon.setImageResource(resourceId);
                icon.setVisibility(View.VISIBLE);
            }
            else
                icon.setVisibility(View.GONE);
        } else
            icon.setVisibility(View.GONE);
        return selectorView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View selectorView, ViewGroup parent) {
      SiteSelection container = getChild(groupPosition, childPosition);
        if (selectorView==null)
            selectorView = View.inflate(context, R.layout.site_row, null);
        TextView tv = (TextView) selectorView.findViewById(R.id.title);
        tv.setText(container.getName());
        TextView cityView = (TextView) selectorView.findViewById(R.id.date);
        if (!germanSites) {
	        cityView.setText(container.getCity());
	        cityView.setVisibility(View.VISIBLE);
        } else
        	cityView.setVisibility(View.GONE);
        return selectorView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object[] getSections() {
        return this.sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the container's index in sites. When sectionIndex is out of range, the array
        // access throws and the result stays -1.
        int result = -1;
        try {
            SiteContainer container = (SiteContainer) sections[sectionIndex];
            result = sites.indexOf(container);
        } catch (Exception e) {
            //The sectionIndex is not between 0 and this.sections.length
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int positionInAdapter) {
        // Every position maps to section 0.
        return 0;
    }
}
