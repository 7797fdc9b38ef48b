package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * A service offered at a site (reception, IT help, ...) with its contact data. One row per
 * service, tied to its site through column siteID.
 */
@DatabaseTable(tableName = "SiteService")
@Root(name = "Service")
public class Service implements SiteObject {
    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false, name = "id")
    private long id;

    /**
     * The kind of service, shown above its name.
     */
    @DatabaseField(columnName = "serviceName")
    @Element(required = false, name = "serviceName")
    private String serviceName;

    @DatabaseField(columnName = "name")
    @Element(required = false, name = "name")
    private String name;

    @DatabaseField(columnName = "phone")
    @Element(required = false, name = "phone")
    private String phone;

    @DatabaseField(columnName = "mobile")
    @Element(required = false, name = "mobile")
    private String mobile;

    @DatabaseField(columnName = "email")
    @Element(required = false, name = "email")
    private String email;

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
     * Not mapped to XML or the table: loaded or parsed services report "S", list section markers
     * the type given to the constructor.
     */
    private String stringType = "S";

    /**
     * For Simple XML and ORMLite.
     */
    public Service() {

    }

    /**
     * @param type the type reported by getType, e.g. "DUMMY" for a list section marker
     */
    public Service(String type) {
        stringType = type;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * @return the id of the service
     */
    public Long getServiceId() {
        return id;
    }

    /**
     * Sets the id of the service (named like the facility's id setter).
     *
     * @param id the id of the service
     */
    public void setFacilityId(int id) {
        this.id = id;
    }

    /**
     * @return the kind of service
     */
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the service
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the phone number of the service
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @return the mobile number of the service
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * @return the e-mail address of the service
     */
    public String getEmail() {
        return email;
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
     * @param companySite the site this service belongs to
     */
    public void setCompanySite(CompanySite companySite) {
        this.companySite = companySite;
    }
}
