package com.brilavik.model.client.xml.booking.model.item;

/**
 * A place offered for the start or destination of a booking (Option entries of FromOptions and
 * ToOptions). It uses the destination fields of {@link BookingItem}: the city is its name
 * (getLocationName), itemId identifies it in the next request, lat/lon place it on the map.
 */
public class BookingLocationItem extends BookingItem {
}
