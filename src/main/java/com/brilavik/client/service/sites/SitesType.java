/*
 * Selects which set of sites a SitesPagerFragment shows, and in which list form.
 */
package com.brilavik.client.service.sites;

public enum SitesType {
	FAVORITES, GERMANY, ALL
}
