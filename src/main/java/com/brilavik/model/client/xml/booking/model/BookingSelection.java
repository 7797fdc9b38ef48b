/*
 * Holds one selection made within a booking session: its type, the items offered, its insert time
 * and a reference to the owning session.
 */
package com.brilavik.model.client.xml.booking.model;

import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.enums.BookingSelectionType;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;

import java.util.List;

public class BookingSelection {

	private Long id;
	private XMLDate insertDate;
	private BookingSelectionType selectionType;
	private List<BookingItem> itemList;
	private BookingSession session;
	
}
