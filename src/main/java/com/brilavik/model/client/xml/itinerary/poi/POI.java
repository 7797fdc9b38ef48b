package com.brilavik.model.client.xml.itinerary.poi;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A point of interest of a trip (hotel, office, station, ...). Trip items refer to it by id as
 * their start or end POI. The id comes from the XML rather than being generated.
 */
@DatabaseTable(tableName = "POI")
@Root(name = "POI")
public class POI {

    @DatabaseField(columnName = "id", id = true)
    @Element(required = false)
    private Long id;

    @DatabaseField
    @Element(required = false)
    private String name;

    @DatabaseField
    @Element(required = false)
    private String address;

    @DatabaseField
    @Element(required = false)
    private String phone;

    @DatabaseField
    @Element(required = false)
    private String email;

    @DatabaseField
    @Element(required = false)
    private String webpage;

    @DatabaseField
    @Element(required = false)
    private String description;

    /**
     * Latitude and longitude stay null when unknown; navigation needs both.
     */
    @DatabaseField
    @Element(required = false)
    private Double lat;

    @DatabaseField
    @Element(required = false)
    private Double lon;

    /**
     * Loaded with the POI. Each picture refers back to it through column poiID.
     */
    @ForeignCollectionField(eager = true)
    @ElementList(name = "POIPictures", required = false)
    private Collection<POIPicture> poiPictures = new ArrayList<POIPicture>();

    /**
     * @return the pictures of the POI
     */
    public Collection<POIPicture> getPoiPictures() {
        return poiPictures;
    }

    /**
     * @return the name of the POI
     */
    public String getName() {
        return name;
    }

    /**
     * @return the postal address of the POI
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return the phone number of the POI
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @return the e-mail address of the POI
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the web address of the POI
     */
    public String getWebpage() {
        return webpage;
    }

    /**
     * @return the description of the POI
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the latitude, or null when unknown
     */
    public Double getLat() {
        return lat;
    }

    /**
     * @return the longitude, or null when unknown
     */
    public Double getLon() {
        return lon;
    }
}
