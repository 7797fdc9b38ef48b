package com.brilavik.model.client.xml.itinerary.transport;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A transport of a trip (Transports entries). Stored by its id, which comes from the XML.
 */
@DatabaseTable(tableName = "Transport")
@Root(name = "Transport")
public class Transport {

    @DatabaseField(columnName = "id", id = true)
    @Element(required = false)
    private Long id;
}
