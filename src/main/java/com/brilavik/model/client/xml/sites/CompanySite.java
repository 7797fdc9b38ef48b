/*
 * Maps a company site both to a Simple XML "Site" element and to an ORMLite "CompanySite" row, so
 * one object can be parsed from a server response and then stored locally. Most fields carry both
 * annotations. The nested XML country element is flattened through @Path into countryId and
 * countryName, while the SiteCountry foreign object is kept out of XML. Properties, facilities and
 * services are eager foreign collections that ORMLite fills when a site is loaded. The list
 * getters hand out copies, some typed as SiteObject, and the logo is exposed only through its id.
 */
package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "CompanySite")
@Root(name = "Site")
public class CompanySite {

    /**
     * Same string as the id field's columnName, so queries can name the key column without a
     * literal; getColId returns it too.
     */
    public static final String COL_ID = "id";

    /**
     * The XML attribute and the table's primary key are the same value; a Long stays null when the
     * attribute is absent.
     */
    @Attribute(required = false, name = "id")
    @DatabaseField(id = true, columnName = "id")
    private Long id;

    @Element(required = false, name = "name")
    @DatabaseField(columnName = "name")
    private String name;

    @Element(required = false, name = "comment")
    @DatabaseField(columnName = "comment")
    private String comment;

    /**
     * Primitive floats, so a missing latitude or longitude element leaves 0.0 rather than null.
     */
    @Element(required = false)
    @DatabaseField(columnName = "latitude")
    private float latitude;

    @Element(required = false)
    @DatabaseField(columnName = "longitude")
    private float longitude;

    @Element(required = false)
    @DatabaseField(columnName = "mapURL")
    private String mapURL;

    @Element(required = false)
    @DatabaseField(columnName = "city")
    private String city;

    @Element(required = false)
    @DatabaseField(columnName = "address")
    private String address;

    /**
     * As an ORMLite foreign field, only the logo's id is written to the "logo" column.
     */
    @Element(required = false)
    @DatabaseField(canBeNull = true, foreign = true, columnName = "logo")
    private SiteLogo logo;

    @Element(required = false)
    @DatabaseField(columnName = "sitemapId")
    private int sitemapId;

    /**
     * Has no XML annotation, so it is filled only from the database or through setImgIcon.
     */
    @DatabaseField(columnName = "imgIcon", dataType = DataType.BYTE_ARRAY)
    private byte[] imgIcon;

    @DatabaseField(columnName = "countryEN")
    @Element(required = false)
    private String countryEN;

    @DatabaseField(columnName = "countryDE")
    @Element(required = false)
    private String countryDE;

    /**
     * Eager foreign collections are loaded together with the site row, matched through each
     * child's foreign field back to CompanySite, such as Property.companySite.
     */
    @ElementList(required = false, name = "Properties")
    @ForeignCollectionField(eager = true)
    private Collection<Property> properties;

    @ElementList(required = false, name = "Facilities")
    @ForeignCollectionField(eager = true)
    private Collection<Facility> facilities;

    /**
     * Kept out of XML; the XML country data goes into countryId and countryName below instead.
     */
    @Transient
    @DatabaseField(canBeNull = true, foreign = true, columnName = "country")
    private SiteCountry country;

    @ElementList(required = false, name = "Services")
    @ForeignCollectionField(eager = true)
    private Collection<Service> services;

    /**
     * Both fields are read from one nested element, e.g. a country element with attribute id and a
     * name child.
     */
    @Path("country")
    @Attribute(required = false, name = "id")
    @DatabaseField(columnName = "countryId")
    public int countryId;

    @Path("country")
    @Element(required = false, name = "name")
    @DatabaseField(columnName = "countryName")
    public String countryName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Trims surrounding whitespace, then removes any newline left inside, e.g. " Main\nSite "
     * becomes "MainSite"; name must have been set first.
     */
    public String getName() {
        return name.trim().replace("\n", "");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getMapURL() {
        return mapURL;
    }

    public void setMapURL(String mapURL) {
        this.mapURL = mapURL;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns -1 as a sentinel when no logo object is attached.
     */
    public Long getLogo() {
        return logo != null ? logo.getId() : Long.valueOf(-1L);
    }

    /**
     * With no logo yet, creates a SiteLogo holding only this id so the foreign column gets a
     * value; otherwise it changes the id on the existing logo object.
     */
    public void setLogo(Long logo) {
        if (this.logo == null) {
            this.logo = new SiteLogo();
        }
        this.logo.setId(logo);
    }

    public int getSitemapId() {
        return sitemapId;
    }

    public void setSitemapId(int sitemapId) {
        this.sitemapId = sitemapId;
    }

    /**
     * The new list can be changed without touching the stored collection, but the elements are
     * shared; returns null, not an empty list, when unset.
     */
    public List<Facility> getFacilities() {
        return facilities != null ? new ArrayList<Facility>(facilities) : null;
    }

    /**
     * Same facilities typed as SiteObject, so they can be handled together with properties and
     * services.
     */
    public List<SiteObject> getSOFacilities() {
        return facilities != null ? new ArrayList<SiteObject>(facilities) : null;
    }

    /**
     * Stores the caller's list itself without copying; a List argument picks this overload over
     * the Collection one.
     */
    public void setFacilities(List<Facility> facilities) {
        this.facilities = facilities;
    }

    public List<Service> getServices() {
        return services != null ? new ArrayList<Service>(services) : null;
    }

    public List<SiteObject> getSOServices() {
        return services != null ? new ArrayList<SiteObject>(services) : null;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Unlike the list getters, returns the stored collection itself, so changes through it reach
     * this site.
     */
    public Collection<Property> getProperties() {
        return properties;
    }

    public List<SiteObject> getSOProperties() {
        return properties != null ? new ArrayList<SiteObject>(properties) : null;
    }

    public void setProperties(Collection<Property> properties) {
        this.properties = properties;
    }

    public void setFacilities(Collection<Facility> facilities) {
        this.facilities = facilities;
    }

    public void setServices(Collection<Service> services) {
        this.services = services;
    }

    public byte[] getImgIcon() {
        return imgIcon;
    }

    public void setImgIcon(byte[] imgIcon) {
        this.imgIcon = imgIcon;
    }

    public static String getColId() {
        return COL_ID;
    }

    public String getCountryDE() {
        return countryDE;
    }

    public void setCountryDE(String countryDE) {
        this.countryDE = countryDE;
    }

    public String getCountryEN() {
        return countryEN;
    }

    public void setCountryEN(String countryEN) {
        this.countryEN = countryEN;
    }

    public SiteCountry getCountry() {
        return country;
    }

    public void setCountry(SiteCountry country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
