package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * A facility of a site (building, room, ...) with its owner. One row per facility, tied to its
 * site through column siteID.
 */
@DatabaseTable(tableName = "SiteFacility")
@Root(name = "Facility")
public class Facility implements SiteObject {
    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false, name = "id")
    private long id;

    @DatabaseField(columnName = "name")
    @Element(required = false, name = "name")
    private String name;

    @DatabaseField(columnName = "alias")
    @Element(required = false, name = "alias")
    private String alias;

    @DatabaseField(columnName = "ownerAlias")
    @Element(required = false, name = "ownerAlias")
    private String ownerAlias;

    @DatabaseField(columnName = "ownerName")
    @Element(required = false, name = "ownerName")
    private String ownerName;

    @DatabaseField(columnName = "description")
    @Element(required = false, name = "description")
    private String description;

    @DatabaseField(columnName = "address")
    @Element(required = false, name = "address")
    private String address;

    @DatabaseField(columnName = "mapURL")
    @Element(required = false, name = "mapURL")
    private String mapURL;

    @DatabaseField(columnName = "url")
    @Element(required = false, name = "url")
    private String url;

    /**
     * Not in the XML, so it must be set before saving, because the column cannot be null.
     */
    @DatabaseField(columnName = "siteID", canBeNull = false, foreign = true)
    @Transient
    private CompanySite companySite;

    /**
     * Not mapped to XML or the table: loaded or parsed facilities report "F", list section markers
     * the type given to the constructor.
     */
    private String stringType = "F";

    /**
     * For Simple XML and ORMLite.
     */
    public Facility() {

    }

    /**
     * @param type the type reported by getType, e.g. "DUMMY" for a list section marker
     */
    public Facility(String type) {
        stringType = type;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * @param id the id of the facility
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the facility
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the short name of the facility
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return the short name of the facility's owner
     */
    public String getOwnerAlias() {
        return ownerAlias;
    }

    /**
     * @return the name of the facility's owner
     */
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public String getMapURL() {
        return mapURL;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getType() {
        return stringType;
    }

    /**
     * @param companySite the site this facility belongs to
     */
    public void setCompanySite(CompanySite companySite) {
        this.companySite = companySite;
    }
}
