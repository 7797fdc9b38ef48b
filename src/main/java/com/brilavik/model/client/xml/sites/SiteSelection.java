/*
 * Short summary of a site for selection lists, read from a "Site" element and cached in the
 * "SiteSelection" table keyed by siteId. Every field except siteId is an optional XML element
 * mapped to a column of the same name. Country data is kept flat as an id, an ISO code and three
 * name variants instead of a foreign reference.
 */
package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "SiteSelection")
@Root(name = "Site")
public class SiteSelection {
    /**
     * A required attribute, so a site entry without siteId fails the parse; as the primary key it
     * allows one row per site.
     */
    @DatabaseField(columnName = "siteId", id = true)
    @Attribute(name = "siteId")
    private Long siteId;
    @DatabaseField(columnName = "countryID")
    @Element(required = false, name = "countryID")
    private Long countryID;
    @DatabaseField(columnName = "name")
    @Element(required = false, name = "name")
    private String name;
    /**
     * Double wrappers, so a missing coordinate stays null, unlike the float coordinates in
     * CompanySite, which default to 0.
     */
    @DatabaseField(columnName = "lat")
    @Element(required = false, name = "lat")
    private Double lat;
    @DatabaseField(columnName = "lon")
    @Element(required = false, name = "lon")
    private Double lon;
    /**
     * Primitive, so a missing isOn element reads as false.
     */
    @DatabaseField(columnName = "isOn")
    @Element(required = false, name = "isOn")
    private boolean isOn;
    @DatabaseField(columnName = "city")
    @Element(required = false, name = "city")
    private String city;
    /**
     * Primitive, so a missing logoId gives 0, whereas CompanySite.getLogo reports -1 when there is
     * no logo.
     */
    @DatabaseField(columnName = "logoId")
    @Element(required = false, name = "logoId")
    private long logoId;
    @DatabaseField(columnName = "countryISO")
    @Element(required = false, name = "countryISO")
    private String countryISO;
    @DatabaseField(columnName = "countryName")
    @Element(required = false, name = "countryName")
    private String countryName;
    @DatabaseField(columnName = "countryNameDE")
    @Element(required = false, name = "countryNameDE")
    private String countryNameDE;
    @DatabaseField(columnName = "countryNameEN")
    @Element(required = false, name = "countryNameEN")
    private String countryNameEN;

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameEN() {
        return countryNameEN;
    }

    public void setCountryNameEN(String countryNameEN) {
        this.countryNameEN = countryNameEN;
    }

    public String getCountryNameDE() {
        return countryNameDE;
    }

    public void setCountryNameDE(String countryNameDE) {
        this.countryNameDE = countryNameDE;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Both setIsOn and setOn write this field; isOn and setOn form the bean getter and setter for
     * a property named "on".
     */
    public boolean isOn() {
        return isOn;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getLogoId() {
        return logoId;
    }

    public void setLogoId(long logoId) {
        this.logoId = logoId;
    }

    public void setOn(boolean on) {
        isOn = on;
    }
}
