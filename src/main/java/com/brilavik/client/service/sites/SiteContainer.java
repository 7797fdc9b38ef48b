/*
 * Groups SiteSelection entries under one country (name, id, ISO code) and a numeric container id.
 * The list is created lazily on the first addSite, so most readers treat a null list as empty or
 * return null. Equality and hashCode use only the numeric id, so two containers holding different
 * sites but sharing an id are equal.
 */
package com.brilavik.client.service.sites;

import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class SiteContainer - wrapper object for sites at one context
 * 
 */
public class SiteContainer {

	/** The country name. */
	private String countryName;

	/** The sites. */
	private List<SiteSelection> sites;

	/** id of the container. */
	private long id;

	/** The country id. */
	private String countryId;

	/** The country iso. */
	private String countryISO;

	/**
	 * Site count.
	 * 
	 * @return the int
	 */
	public int siteCount() {

		// A null list counts as zero sites; it stays null until addSite or setSites is called.
		return sites != null ? sites.size() : 0;

	}

	/**
	 * Gets the site.
	 * 
	 * @param pos
	 *            the pos
	 * @return the site
	 */
	public SiteSelection getSite(int pos) {

		// Returns null while no list exists; an out-of-range pos on an existing list throws from
		// List.get.
		return sites != null ? sites.get(pos) : null;

	}

	public long getSiteId(int pos) {

		SiteSelection tmp = getSite(pos);
		// A missing site yields 0 instead of an exception.
		return tmp != null ? tmp.getSiteId() : 0;

	}

	/**
	 * Adds the site.
	 * 
	 * @param selection
	 *            the site object
	 */
	public void addSite(SiteSelection selection) {

		if (sites == null) {
			sites = new ArrayList<SiteSelection>();
		}

		// Duplicates, judged by SiteSelection.equals, are skipped, so adding the same selection
		// twice keeps one entry.
		if (!sites.contains(selection)) {
			sites.add(selection);
		}

	}

	public SiteSelection getSiteWithId(Long id) {
		SiteSelection selection = null;
		// Requires the list to exist, meaning addSite or setSites has already been called.
		Iterator<SiteSelection> iterator = sites.iterator();
		while (iterator.hasNext()) {
			SiteSelection siteSelection = iterator.next();
			// Returns the first site whose id equals the given boxed id, or null when none
			// matches.
			if (siteSelection.getSiteId().equals(id)) {
				selection = siteSelection;
				break;
			}
		}
		return selection;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public List<SiteSelection> getSites() {
		return sites;
	}

	public void setSites(List<SiteSelection> sites) {
		this.sites = sites;
	}

	public String getCountryISO() {
		return countryISO;
	}

	public void setCountryISO(String countryISO) {
		this.countryISO = countryISO;
	}

	@Override
	public String toString() {
		String s = "a";
		try {
			// Yields the first letter plus a space, e.g. "Germany" gives "G "; a null or empty
			// name throws here and the fallback "a" is kept.
			s = countryName.charAt(0) + " ";
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SiteContainer that = (SiteContainer) o;

		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int, consistent with equals comparing only id.
		return (int) (id ^ (id >>> 32));
	}
}
