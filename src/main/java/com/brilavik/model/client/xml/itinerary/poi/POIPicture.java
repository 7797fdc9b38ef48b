/*
 * Describes one picture attached to a POI, which is both parsed from XML and stored in the
 * POIPicture table.
 */
package com.brilavik.model.client.xml.itinerary.poi;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "POIPicture")
public class POIPicture {

    /**
     * Its id is read from XML and used as the primary key, so the same id maps to the same row.
     */
    @DatabaseField(columnName = "id", id = true)
    @Element(required = false)
    private Long id;

    @DatabaseField
    @Element(required = false)
    private Long tmmcID;

    public Long getTmmcID() {
        return tmmcID;
    }

    public void setTmmcID(Long tmmcID) {
        this.tmmcID = tmmcID;
    }

    @DatabaseField
    @Element(required = false)
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The poiID foreign column has no non-null constraint, so a picture can be stored without a
     * POI.
     */
    @DatabaseField(foreign = true, columnName = "poiID")
    private POI poi;

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }
}
