package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Logo of a site. Only its id is kept (column "logo" of CompanySite); the image itself is loaded
 * by id when shown.
 */
@Root(name = "logo")
public class SiteLogo {

    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false, name = "id")
    private Long id;

    /**
     * @return the id of the logo image
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id of the logo image
     */
    public void setId(Long id) {
        this.id = id;
    }
}
