/*
 * Read-only view shared by properties, facilities and services, so lists can mix them.
 */
package com.brilavik.model.client.xml.sites;

public interface SiteObject {

    long getId();

    String getName();

    String getMapURL();

    String getAddress();

    String getDescription();

    String getUrl();

    String getType();
}
