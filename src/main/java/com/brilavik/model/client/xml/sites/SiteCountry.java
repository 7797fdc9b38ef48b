package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Country of a site. Only its id is kept (column "country" of CompanySite); the site stores the
 * country's id and name in its own columns too.
 */
@Root(name = "country")
public class SiteCountry {

    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false, name = "id")
    private Long id;
}
